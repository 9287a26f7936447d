/*
 * Implements the UnifiedPOS POSPrinter service on top of POSPrinterBaseService. Property reads
 * come from the properties object returned by getProperties(), and print, cut, display and image
 * calls become byte blocks. Most action methods first require the device to be enabled. They then
 * ask the object from getPrinter() to build the bytes for the request and pass the result to
 * inputData. Calls that need an answer from the device instead clear the response queue, write
 * straight through connectivityManager and wait up to two seconds for a reply. Many optional
 * UnifiedPOS methods and setters are rejected, and each of those always throws JPOS_E_ILLEGAL.
 */
package com.fenvilia.services.posprinter;

import android.graphics.Bitmap;

import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.log.LogService;
import com.fenvilia.BXLConst;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * UnifiedPOS POSPrinter v1.12 service
 */
public class POSPrinterService12 extends POSPrinterBaseService implements jpos.services.POSPrinterService12 {

    /**
     * Tag used by every LogService call in this class; it is taken from the simple class name, so
     * renaming the class changes the tag seen in logs.
     */
    private static final String TAG = POSPrinterService12.class.getSimpleName();

    /**
     * Every getter in this class casts getProperties() to POSPrinterProperties, so a properties
     * object of any other type would fail here with ClassCastException rather than a
     * JposException.
     */
    @Override
    public int getPrinterStatus() throws JposException {
        return ((POSPrinterProperties) getProperties()).getPrinterStatus();
    }

    /**
     * The capability getters from here to getCapTransaction only read flags held in the properties
     * object. None of them checks DeviceEnabled or talks to the device, so they answer the same
     * way whether or not the device is enabled.
     */
    @Override
    public int getCapCharacterSet() throws JposException {
        return ((POSPrinterProperties) getProperties()).getCapCharacterSet();
    }

    @Override
    public boolean getCapConcurrentJrnRec() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapConcurrentJrnRec();
    }

    @Override
    public boolean getCapConcurrentJrnSlp() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapConcurrentJrnSlp();
    }

    @Override
    public boolean getCapConcurrentRecSlp() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapConcurrentRecSlp();
    }

    @Override
    public boolean getCapCoverSensor() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapCoverSensor();
    }

    /**
     * Journal station capability flags begin here; the receipt (Rec) and slip (Slp) groups further
     * down follow the same one-line read pattern.
     */
    @Override
    public boolean getCapJrn2Color() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrn2Color();
    }

    @Override
    public boolean getCapJrnBold() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnBold();
    }

    @Override
    public boolean getCapJrnDhigh() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnDhigh();
    }

    @Override
    public boolean getCapJrnDwide() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnDwide();
    }

    @Override
    public boolean getCapJrnDwideDhigh() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnDwideDhigh();
    }

    @Override
    public boolean getCapJrnEmptySensor() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnEmptySensor();
    }

    @Override
    public boolean getCapJrnItalic() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnItalic();
    }

    @Override
    public boolean getCapJrnNearEndSensor() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnNearEndSensor();
    }

    @Override
    public boolean getCapJrnPresent() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnPresent();
    }

    @Override
    public boolean getCapJrnUnderline() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapJrnUnderline();
    }

    /**
     * Receipt station capability flags; these are read-only here, as no setter for any Cap
     * property exists in this class.
     */
    @Override
    public boolean getCapRec2Color() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRec2Color();
    }

    @Override
    public boolean getCapRecBarCode() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecBarCode();
    }

    @Override
    public boolean getCapRecBitmap() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecBitmap();
    }

    @Override
    public boolean getCapRecBold() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecBold();
    }

    @Override
    public boolean getCapRecDhigh() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecDhigh();
    }

    @Override
    public boolean getCapRecDwide() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecDwide();
    }

    @Override
    public boolean getCapRecDwideDhigh() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecDwideDhigh();
    }

    @Override
    public boolean getCapRecEmptySensor() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecEmptySensor();
    }

    @Override
    public boolean getCapRecItalic() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecItalic();
    }

    @Override
    public boolean getCapRecLeft90() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecLeft90();
    }

    @Override
    public boolean getCapRecNearEndSensor() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecNearEndSensor();
    }

    @Override
    public boolean getCapRecPapercut() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecPapercut();
    }

    @Override
    public boolean getCapRecPresent() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecPresent();
    }

    @Override
    public boolean getCapRecRight90() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecRight90();
    }

    @Override
    public boolean getCapRecRotate180() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecRotate180();
    }

    @Override
    public boolean getCapRecStamp() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecStamp();
    }

    @Override
    public boolean getCapRecUnderline() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapRecUnderline();
    }

    /**
     * Slip station capability flags, answered from the properties object in the same way as the
     * journal and receipt groups.
     */
    @Override
    public boolean getCapSlp2Color() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlp2Color();
    }

    @Override
    public boolean getCapSlpBarCode() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpBarCode();
    }

    @Override
    public boolean getCapSlpBitmap() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpBitmap();
    }

    @Override
    public boolean getCapSlpBold() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpBold();
    }

    @Override
    public boolean getCapSlpDhigh() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpDhigh();
    }

    @Override
    public boolean getCapSlpDwide() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpDwide();
    }

    @Override
    public boolean getCapSlpDwideDhigh() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpDwideDhigh();
    }

    @Override
    public boolean getCapSlpEmptySensor() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpEmptySensor();
    }

    @Override
    public boolean getCapSlpFullslip() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpFullslip();
    }

    @Override
    public boolean getCapSlpItalic() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpItalic();
    }

    @Override
    public boolean getCapSlpLeft90() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpLeft90();
    }

    @Override
    public boolean getCapSlpNearEndSensor() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpNearEndSensor();
    }

    @Override
    public boolean getCapSlpPresent() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpPresent();
    }

    @Override
    public boolean getCapSlpRight90() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpRight90();
    }

    @Override
    public boolean getCapSlpRotate180() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpRotate180();
    }

    @Override
    public boolean getCapSlpUnderline() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapSlpUnderline();
    }

    @Override
    public boolean getCapTransaction() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCapTransaction();
    }

    /**
     * AsyncMode is read from and written to the properties object only; neither accessor sends
     * anything to the device.
     */
    @Override
    public boolean getAsyncMode() throws JposException {
        return ((POSPrinterProperties) getProperties()).isAsyncMode();
    }

    /**
     * Unlike setCharacterSet, this stores the flag without an enabled check and sends no bytes, so
     * it works while the device is disabled.
     */
    @Override
    public void setAsyncMode(boolean asyncMode) throws JposException {
        ((POSPrinterProperties) getProperties()).setAsyncMode(asyncMode);
    }

    @Override
    public int getCharacterSet() throws JposException {
        return ((POSPrinterProperties) getProperties()).getCharacterSet();
    }

    /**
     * The enabled check runs before the value is stored, so a disabled device keeps its old
     * CharacterSet and the call throws without side effects.
     */
    @Override
    public void setCharacterSet(int characterSet) throws JposException {
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        ((POSPrinterProperties) getProperties()).setCharacterSet(characterSet);

        // When the builder returns null, the property already holds the new value but nothing
        // reaches the device, so the stored CharacterSet and the set in use on the printer can
        // differ.
        byte[] data = getPrinter().getCharacterSetData(characterSet);
        if (null != data) {
            inputData(data);
        }
    }

    /**
     * Stores the encoding in the properties object only: no enabled check and no bytes sent to the
     * device.
     */
    @Override
    public void setCharacterEncoding(int characterEncoding) throws JposException {
        ((POSPrinterProperties) getProperties()).setCharacterEncoding(characterEncoding);
    }

    @Override
    public int getCharacterEncoding() throws JposException {
        return ((POSPrinterProperties) getProperties()).getCharacterEncoding();
    }

    @Override
    public String getCharacterSetList() throws JposException {
        return ((POSPrinterProperties) getProperties()).getCharacterSetList();
    }

    @Override
    public boolean getCoverOpen() throws JposException {
        return ((POSPrinterProperties) getProperties()).isCoverOpen();
    }

    @Override
    public int getErrorLevel() throws JposException {
        return ((POSPrinterProperties) getProperties()).getErrorLevel();
    }

    @Override
    public int getErrorStation() throws JposException {
        return ((POSPrinterProperties) getProperties()).getErrorStation();
    }

    @Override
    public String getErrorString() throws JposException {
        return ((POSPrinterProperties) getProperties()).getErrorString();
    }

    @Override
    public boolean getFlagWhenIdle() throws JposException {
        return ((POSPrinterProperties) getProperties()).isFlagWhenIdle();
    }

    /**
     * FlagWhenIdle can be read but never changed; this setter throws JPOS_E_ILLEGAL whatever the
     * argument or device state.
     */
    @Override
    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public String getFontTypefaceList() throws JposException {
        return ((POSPrinterProperties) getProperties()).getFontTypefaceList();
    }

    @Override
    public boolean getJrnEmpty() throws JposException {
        return ((POSPrinterProperties) getProperties()).isJrnEmpty();
    }

    @Override
    public boolean getJrnLetterQuality() throws JposException {
        return ((POSPrinterProperties) getProperties()).isJrnLetterQuality();
    }

    /**
     * This and the other journal setters that follow (line chars, line height, line spacing)
     * always throw JPOS_E_ILLEGAL, so those journal properties are read-only through this service.
     */
    @Override
    public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getJrnLineChars() throws JposException {
        return ((POSPrinterProperties) getProperties()).getJrnLineChars();
    }

    @Override
    public void setJrnLineChars(int jrnLineChars) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public String getJrnLineCharsList() throws JposException {
        return ((POSPrinterProperties) getProperties()).getJrnLineCharsList();
    }

    @Override
    public int getJrnLineHeight() throws JposException {
        return ((POSPrinterProperties) getProperties()).getJrnLineHeight();
    }

    @Override
    public void setJrnLineHeight(int jrnLineHeight) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getJrnLineSpacing() throws JposException {
        return ((POSPrinterProperties) getProperties()).getJrnLineSpacing();
    }

    @Override
    public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getJrnLineWidth() throws JposException {
        return ((POSPrinterProperties) getProperties()).getJrnLineWidth();
    }

    @Override
    public boolean getJrnNearEnd() throws JposException {
        return ((POSPrinterProperties) getProperties()).isJrnNearEnd();
    }

    @Override
    public int getMapMode() throws JposException {
        return ((POSPrinterProperties) getProperties()).getMapMode();
    }

    /**
     * MapMode is read-only here. Coordinates given to printLine and printBox are not converted by
     * this class; they pass to the builders as given.
     */
    @Override
    public void setMapMode(int mapMode) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getOutputID() throws JposException {
        return ((POSPrinterProperties) getProperties()).getOutputID();
    }

    @Override
    public String getRecBarCodeRotationList() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecBarCodeRotationList();
    }

    @Override
    public boolean getRecEmpty() throws JposException {
        return ((POSPrinterProperties) getProperties()).isRecEmpty();
    }

    @Override
    public boolean getRecLetterQuality() throws JposException {
        return ((POSPrinterProperties) getProperties()).isRecLetterQuality();
    }

    /**
     * Receipt letter quality is read-only; the call throws even when the device is enabled.
     */
    @Override
    public void setRecLetterQuality(boolean recLetterQuality) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getRecLineChars() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecLineChars();
    }

    /**
     * One of the few writable receipt properties: the value goes to the properties object
     * unchanged, with no enabled check in this method and no command sent to the device.
     */
    @Override
    public void setRecLineChars(int recLineChars) throws JposException {
        ((POSPrinterProperties) getProperties()).setRecLineChars(recLineChars);
    }

    @Override
    public String getRecLineCharsList() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecLineCharsList();
    }

    @Override
    public int getRecLineHeight() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecLineHeight();
    }

    /**
     * Like setRecLineChars, this only forwards the value to the properties object; no bytes are
     * queued and the device need not be enabled.
     */
    @Override
    public void setRecLineHeight(int recLineHeight) throws JposException {
        ((POSPrinterProperties) getProperties()).setRecLineHeight(recLineHeight);
    }

    @Override
    public int getRecLineSpacing() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecLineSpacing();
    }

    /**
     * Receipt line spacing cannot be set even though line height can; callers get JPOS_E_ILLEGAL.
     */
    @Override
    public void setRecLineSpacing(int recLineSpacing) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getRecLinesToPaperCut() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecLinesToPaperCut();
    }

    @Override
    public int getRecLineWidth() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecLineWidth();
    }

    @Override
    public boolean getRecNearEnd() throws JposException {
        return ((POSPrinterProperties) getProperties()).isRecNearEnd();
    }

    @Override
    public int getRecSidewaysMaxChars() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecSidewaysMaxChars();
    }

    @Override
    public int getRecSidewaysMaxLines() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRecSidewaysMaxLines();
    }

    @Override
    public int getRotateSpecial() throws JposException {
        return ((POSPrinterProperties) getProperties()).getRotateSpecial();
    }

    /**
     * RotateSpecial is read-only, and rotatePrint further down is also rejected, so rotation
     * cannot be changed through this service.
     */
    @Override
    public void setRotateSpecial(int rotateSpecial) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public String getSlpBarCodeRotationList() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpBarCodeRotationList();
    }

    @Override
    public boolean getSlpEmpty() throws JposException {
        return ((POSPrinterProperties) getProperties()).isSlpEmpty();
    }

    @Override
    public boolean getSlpLetterQuality() throws JposException {
        return ((POSPrinterProperties) getProperties()).isSlpLetterQuality();
    }

    /**
     * Every slip setter from here on (letter quality, line chars, line height, line spacing)
     * throws JPOS_E_ILLEGAL, so slip properties can only be read.
     */
    @Override
    public void setSlpLetterQuality(boolean slpLetterQuality) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getSlpLineChars() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpLineChars();
    }

    @Override
    public void setSlpLineChars(int slpLineChars) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public String getSlpLineCharsList() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpLineCharsList();
    }

    @Override
    public int getSlpLineHeight() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpLineHeight();
    }

    @Override
    public void setSlpLineHeight(int slpLineHeight) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getSlpLinesNearEndToEnd() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpLinesNearEndToEnd();
    }

    @Override
    public int getSlpLineSpacing() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpLineSpacing();
    }

    @Override
    public void setSlpLineSpacing(int slpLineSpacing) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public int getSlpLineWidth() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpLineWidth();
    }

    @Override
    public int getSlpMaxLines() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpMaxLines();
    }

    @Override
    public boolean getSlpNearEnd() throws JposException {
        return ((POSPrinterProperties) getProperties()).isSlpNearEnd();
    }

    @Override
    public int getSlpSidewaysMaxChars() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpSidewaysMaxChars();
    }

    @Override
    public int getSlpSidewaysMaxLines() throws JposException {
        return ((POSPrinterProperties) getProperties()).getSlpSidewaysMaxLines();
    }

    /**
     * beginInsertion, beginRemoval, endInsertion and endRemoval all throw JPOS_E_ILLEGAL before
     * looking at their arguments, so a timeout value is never examined.
     */
    @Override
    public void beginInsertion(int timeout) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void beginRemoval(int timeout) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Output handed to inputData cannot be withdrawn through this call; it always throws
     * JPOS_E_ILLEGAL.
     */
    @Override
    public void clearOutput() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * This throws while disabled. Otherwise it queues two byte blocks through inputData, described
     * below.
     */
    @Override
    public void cutPaper(int partialCut) throws JposException {
        // Logging happens before the enabled check, so attempts made while the device is disabled
        // still appear in the log.
        LogService.LogI(2, TAG, "cutPaper(" + partialCut + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        // The block from getSecurityCode(getProductName()) is handed over first and the cut
        // command second, so the device receives them in that order.
        inputData(getPrinter().getSecurityCode(getProductName()));
        // partialCut is passed unchanged to getCutPaperData; any interpretation of its value
        // happens in the builder.
        inputData(getPrinter().getCutPaperData(partialCut));
    }

    /**
     * After the enabled check, station goes unchanged to getEjectPaperData and the returned bytes
     * are passed to inputData.
     */
    @Override
    public void ejectPaper(int station) throws JposException {
        LogService.LogI(2, TAG, "ejectPaper(" + station + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        inputData(getPrinter().getEjectPaperData(station));
    }

    /**
     * Queries the device for a presenter status byte and waits for the reply inside this call,
     * rather than queuing output as the print methods do.
     */
    @Override
    public byte getPresenterStatus() throws JposException {
        LogService.LogI(2, TAG, "getPresenterStatus");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        // If the builder returns null, no request is sent and the method falls through to return
        // -1.
        byte[] data = getPrinter().getPresenterStatusData();
        if (null != data) {
            try {
                // The queue is emptied before writing, so the byte read below answers this request
                // and not one left over from an earlier call.
                getResponseQueue().clear();
                // The request goes straight through connectivityManager instead of inputData, so
                // it is sent now and the reply can be awaited in the same call.
                connectivityManager.write(data);

                // poll waits at most 2000 ms and returns null on timeout, which also leads to the
                // -1 result.
                byte[] byRsp = getResponseQueue().poll(2000, TimeUnit.MILLISECONDS);
                if (null != byRsp && byRsp.length > 0) {
                    // Only the first reply byte is returned; any further bytes in the same reply
                    // are dropped.
                    return byRsp[0];
                }
            } catch (InterruptedException ex) {
                // An interrupt while waiting is logged and reported as JPOS_E_ILLEGAL with the
                // message "Command is invalid".
                LogService.LogE(2, TAG, "getPresenterStatus : " + ex.toString());
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
            }
        }
        // -1 means no request bytes were built, the wait timed out or the reply was empty. A real
        // status byte of 0xFF also reads as -1 in a Java byte, so the two cases look the same to
        // the caller.
        return -1;
    }

    @Override
    public void endInsertion() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void endRemoval() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * The barcode arguments go to getBarCodeData unchanged. An IllegalArgumentException raised
     * while building is logged and rethrown as JPOS_E_ILLEGAL with the same message, so callers
     * only ever see JposException.
     */
    @Override
    public void printBarCode(int station, String barCodeData, int barCodeSymbology, int barCodeHeight, int barCodeWidth, int barCodeAlignment, int barCodeTextPosition) throws JposException {
        LogService.LogI(2, TAG, "printBarCode(" + station + ", " + barCodeData + ", " + barCodeSymbology + ", " + barCodeHeight + ", " + barCodeWidth + ", " + barCodeAlignment + ", " + barCodeTextPosition + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        try {
            byte[] data = getPrinter().getBarCodeData(barCodeData, barCodeSymbology, barCodeHeight, barCodeWidth, barCodeAlignment, barCodeTextPosition);
            inputData(data);
        } catch (IllegalArgumentException ex) {
            LogService.LogE(2, TAG, ex.toString());
            throw new JposException(JposConst.JPOS_E_ILLEGAL, ex.getMessage());
        }
    }

    @Override
    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
        // The logged station value is the whole packed int, including the option bytes read below.
        LogService.LogI(2, TAG, "printBitmap(" + station + ", " + fileName + ", " + width + ", " + alignment + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        // the upper bytes of station carry brightness, compress and dither options
        ByteBuffer buf = ByteBuffer.allocate(4);
        // ByteBuffer is big-endian by default, so index 0 holds bits 24-31 and index 3 holds bits
        // 0-7. Example: station 0x00320102 gives bytes 00 32 01 02, so brightness is 0x32 = 50,
        // compress is 1 and dither is 2.
        buf.putInt(station);
        // ByteBuffer.get returns a signed byte, so option bytes from 0x80 to 0xFF arrive as -128
        // to -1 rather than 128 to 255.
        int brightness = buf.get(1);
        int compress = buf.get(2);
        int dither = buf.get(3);

        try {
            // The three options go to getBitmapData with fileName, width and alignment; errors
            // from loading or converting the image surface as IllegalArgumentException and are
            // translated below.
            byte[] data = getPrinter().getBitmapData(fileName, width, alignment, brightness, compress, dither);
            inputData(data);
        } catch (IllegalArgumentException ex) {
            // Same translation as in printBarCode: logged, then rethrown as JPOS_E_ILLEGAL with
            // the original message.
            LogService.LogE(2, TAG, ex.toString());
            throw new JposException(JposConst.JPOS_E_ILLEGAL, ex.getMessage());
        }
    }

    @Override
    public void printImmediate(int station, String data) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * The enabled check comes before the text check, so a disabled device reports "not enabled"
     * even when the text is also empty.
     */
    @Override
    public void printNormal(int station, String data) throws JposException {
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        // Both null and "" are rejected; a string of only spaces passes and is sent.
        if (null == data || 0 == data.length()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Specified text is null or length is zero");
        }

        // The whole string is converted by getNormalData and handed to inputData as one block.
        inputData(getPrinter().getNormalData(data));
    }

    /**
     * Delegates to printNormal for the receipt station, so it has the same enabled check and the
     * same rejection of null or empty text.
     */
    @Override
    public void printRawData(String text) throws JposException {
        printNormal(POSPrinterConst.PTR_S_RECEIPT, text);
    }

    @Override
    public void printTwoNormal(int stations, String data1, String data2) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void rotatePrint(int station, int rotation) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Stores an image on the device under bitmapNumber instead of printing it; the bytes are
     * queued through inputData like print output.
     */
    @Override
    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
        LogService.LogI(2, TAG, "setBitmap(" + bitmapNumber + ", " + station + ", " + fileName + ", " + width + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        // the second byte of station carries the brightness option
        ByteBuffer buf = ByteBuffer.allocate(4);
        // Only index 1 (bits 16-23) is read here. Example: station 0x00460002 gives brightness
        // 0x46 = 70; values of 0x80 and above come out negative, as in printBitmap.
        buf.putInt(station);
        int brightness = buf.get(1);

        try {
            // bitmapNumber, fileName, width and brightness go to getStoreNvImageData; build errors
            // are translated to JPOS_E_ILLEGAL as in printBitmap.
            byte[] data = getPrinter().getStoreNvImageData(bitmapNumber, fileName, width, brightness);
            inputData(data);
        } catch (IllegalArgumentException ex) {
            LogService.LogE(2, TAG, ex.toString());
            throw new JposException(JposConst.JPOS_E_ILLEGAL, ex.getMessage());
        }
    }

    @Override
    public void setLogo(int location, String data) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    /**
     * Forwards control to setTransactionControl from the base service; this method has no enabled
     * check of its own.
     */
    @Override
    public void transactionPrint(int station, int control) throws JposException {
        setTransactionControl(control);
    }

    @Override
    public void validateData(int station, String data) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    @Override
    public void displayString(String data) throws JposException {
        // The full text is logged before any check, so even rejected null or empty calls leave a
        // log line.
        LogService.LogI(2, TAG, "displayString(" + data + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        if (null == data || 0 == data.length()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Specified text is null or length is zero");
        }

        // Text for the display goes through getDisplayStringData rather than getNormalData, so it
        // is built separately from printer text.
        inputData(getPrinter().getDisplayStringData(data));
    }

    @Override
    public void displayStringAtLine(int line, String data) throws JposException {
        LogService.LogI(2, TAG, "displayStringAtLine(" + line + ", " + data + ")");
        // Checks run in the order enabled, then line, then text, which decides which error a
        // caller sees when several arguments are wrong.
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        // only lines '1' and '2' are accepted
        if (line != 49 && line != 50) {
            // Passing the plain number 1 is rejected; the caller must pass the character '1',
            // which as an int is 49, and likewise '2' for the second line.
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
        }

        if (null == data || 0 == data.length()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Specified text is null or length is zero");
        }

        // The line value reaches the builder still as a character code, 49 or 50, not converted to
        // 1 or 2.
        inputData(getPrinter().getDisplayStringAtLineData(line, data));
    }

    @Override
    public void clearScreen() throws JposException {
        // Clearing the display is queued through inputData like any other output, so it happens in
        // order with earlier display and print data.
        LogService.LogI(2, TAG, "clearScreen");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        inputData(getPrinter().getDisplayClearScreenData());
    }

    @Override
    public void setTextEncoding(int textEncoding) throws JposException {
        LogService.LogI(2, TAG, "setTextEncoding(" + textEncoding + ")");
    }

    @Override
    public void setDisplayCharacterset(int characterset) throws JposException {
        LogService.LogI(2, TAG, "setDisplayCharacterset(" + characterset + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
    }

    @Override
    public void setDisplayInternationalCharacterset(int internationalCharset) throws JposException {
        LogService.LogI(2, TAG, "setDisplayInternationalCharacterset(" + internationalCharset + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
    }

    /**
     * Coordinates and width go to getPrintLine unchanged; this method does no range or ordering
     * checks on xStart/xStop or yStart/yStop.
     */
    @Override
    public void printLine(int xStart,int yStart,int xStop,int yStop, int width) throws JposException {
        LogService.LogI(2, TAG, "PrintLine(" + xStart + ", " + yStart + ", " + xStop + ", " + yStop + ", " + width + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        inputData(getPrinter().getPrintLine(xStart, yStart, xStop, yStop, width));
    }

    /**
     * Same pass-through as printLine, using getPrintBox to build the bytes for a rectangle.
     */
    @Override
    public void printBox(int xStart,int yStart,int xStop,int yStop, int width) throws JposException {
        LogService.LogI(2, TAG, "PrintBox(" + xStart + ", " + yStart + ", " + xStop + ", " + yStop + ", " + width + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        inputData(getPrinter().getPrintBox(xStart, yStart, xStop, yStop, width));
    }

    /**
     * Sends a lock command, then asks the device for its lock state and checks the reply. It
     * writes directly rather than through inputData because it needs the answer before returning.
     */
    @Override
    public void setPrinterLock() throws JposException {
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
        // Available only when BXLConst.customService equals the one custom-service constant
        // compared here; any other configuration gets the not-supported error even with the device
        // enabled.
        if (BXLConst.customService != BXLConst.CUSTOM_SERVICE.PAX) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");

        try {
            // The emulator is obtained through getInstance rather than constructed, so its buffer
            // is cleared first to keep bytes from earlier use out of the lock command.
            EscPosEmul emul = EscPosEmul.getInstance();
            emul.BufferClear();

            // A positive return is taken as the command having been added; otherwise nothing is
            // written and the method returns without error.
            if(0 < emul.AddGSFiveAL_PrinterLock()) {
                // The queue is emptied before the lock command goes out, so the reply read later
                // belongs to the state query that follows.
                getResponseQueue().clear();
                connectivityManager.write(emul.PopAll());

                // A 100 ms pause separates the lock command from the state query; an interrupt
                // here or during poll becomes JPOS_E_ILLEGAL.
                Thread.sleep(100);

                if(0 < emul.AddGSFiveAS_PrinterLockState()) {
                    // PopAll hands over the state query bytes added just above; the lock command
                    // bytes were already written by the earlier PopAll call.
                    connectivityManager.write(emul.PopAll());

                    // Waits up to 2000 ms for the state reply; a null result from the timeout
                    // skips the check below.
                    byte[] byRsp = getResponseQueue().poll(2000, TimeUnit.MILLISECONDS);
                    if (null != byRsp && byRsp.length > 0) {
                        // Only a reply whose first byte is 'L' counts as locked. A timeout or
                        // empty reply is not treated as failure, and the method returns normally.
                        if (byRsp[0] != 'L') {
                            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
                        }
                    }
                }
            }
        }catch (InterruptedException ex) {
            LogService.LogE(2, TAG, "setPrinterLock : " + ex.toString());
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
        }
    }

    /**
     * Mirrors setPrinterLock: same custom-service and enabled checks, buffer clearing, 100 ms
     * pause and 2000 ms wait, but it sends the unlock command.
     */
    @Override
    public void setPrinterUnlock() throws JposException {
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
        if (BXLConst.customService != BXLConst.CUSTOM_SERVICE.PAX) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");

        try {
            EscPosEmul emul = EscPosEmul.getInstance();
            emul.BufferClear();

            if(0 < emul.AddGSFiveAU_PrinterUnlock()) {
                getResponseQueue().clear();
                connectivityManager.write(emul.PopAll());

                Thread.sleep(100);

                if(0 < emul.AddGSFiveAS_PrinterLockState()) {
                    connectivityManager.write(emul.PopAll());

                    byte[] byRsp = getResponseQueue().poll(2000, TimeUnit.MILLISECONDS);
                    if (null != byRsp && byRsp.length > 0) {
                        // The state reply must start with 'U'. As with locking, no reply within
                        // 2000 ms lets the method return without error.
                        if (byRsp[0] != 'U') {
                            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
                        }
                    }
                }
            }
        }catch (InterruptedException ex) {
            LogService.LogE(2, TAG, "setPrinterUnlock : " + ex.toString());
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
        }
    }

    @Override
    public void storeImage(Bitmap bitmap, int horizontalSize, int verticalSize, int imageNumber) throws JposException {
        // Only horizontalSize and imageNumber are logged; the bitmap and verticalSize do not
        // appear in the log.
        LogService.LogI(2, TAG, "storeImage(" + horizontalSize + ", " + imageNumber + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        // Accepted range is horizontalSize 0 to 160 inclusive and imageNumber up to 5. For
        // example, 160 passes and 161 throws; verticalSize is not checked here and goes to the
        // builder as given.
        if (horizontalSize < 0 || horizontalSize > 160 || imageNumber > 5) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
        }

        // The null check comes after the range check, so a call with both a bad size and a null
        // bitmap reports "Invalid parameter".
        if (null == bitmap) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Specified text is null or length is zero");
        }

        byte[] buffer = getPrinter().getDisplayStoreImageData(bitmap, horizontalSize, verticalSize, imageNumber);
        // A null buffer from getDisplayStoreImageData is turned into JPOS_E_ILLEGAL instead of
        // being handed to inputData.
        if (null == buffer) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "An invalid parameter value was used.");
        }

        inputData(buffer);
    }

    /**
     * Same as storeImage, but the image is named by a file path; the same size and number limits
     * apply, and null or empty names are rejected.
     */
    @Override
    public void storeImageFile(String fileName, int horizontalSize, int verticalSize, int imageNumber) throws JposException {
        LogService.LogI(2, TAG, "storeImageFile(" + horizontalSize + ", " + imageNumber + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        if (horizontalSize < 0 || horizontalSize > 160 || imageNumber > 5) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
        }

        if (null == fileName || 0 == fileName.length()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Specified text is null or length is zero");
        }

        // The String overload of getDisplayStoreImageData is used here; a null result again means
        // nothing is queued and the call throws.
        byte[] buffer = getPrinter().getDisplayStoreImageData(fileName, horizontalSize, verticalSize, imageNumber);
        if (null == buffer) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "An invalid parameter value was used.");
        }

        inputData(buffer);
    }

    /**
     * Shows an image stored earlier by storeImage or storeImageFile. imageNumber, xPos and yPos
     * pass unchecked here, unlike the range check done when storing.
     */
    @Override
    public void displayImage(int imageNumber, int xPos, int yPos) throws JposException {
        LogService.LogI(2, TAG, "displayImage(" + imageNumber + ", " + xPos + ", " + yPos + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        inputData(getPrinter().getDisplayImageData(imageNumber, xPos, yPos));
    }

    /**
     * Both clearAll and imageNumber go to getDisplayImageClearData, but only imageNumber is
     * logged; how clearAll and imageNumber interact is decided by that builder.
     */
    @Override
    public void clearImage(boolean clearAll, int imageNumber) throws JposException {
        LogService.LogI(2, TAG, "clearImage(" + imageNumber + ")");
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");

        inputData(getPrinter().getDisplayImageClearData(clearAll, imageNumber));
    }
}
