/*
 * Adds the POSPrinter members of UPOS 1.5 to 1.13 on top of POSPrinterService12. The capability
 * and state getters read POSPrinterProperties directly. Setters that would change the cartridge,
 * print side, station or character mapping are refused. Mark feed, the page mode print area and
 * direction, clearing the print area and pageModePrint each check that the device is enabled, ask
 * the printer model for command bytes and pass them to inputData. The page mode settings are
 * stored in the properties first and sent only if the printer model returns bytes for them.
 */
package com.fenvilia.services.posprinter;

import com.bixolon.commonlib.log.LogService;

import jpos.JposConst;
import jpos.JposException;

/**
 * UnifiedPOS POSPrinter service members of the versions 1.3 to 1.13. Page mode, mark feed, power
 * notification and the character set mapping work through the printer model; what the models lack
 * is refused as POSPrinterService12 refuses it.
 */
public class POSPrinterService113 extends POSPrinterService12 implements jpos.services.POSPrinterService113 {

    private static final String TAG = POSPrinterService113.class.getSimpleName();

    private POSPrinterProperties properties() {
        return (POSPrinterProperties) getProperties();
    }

    /**
     * Used by every member here that sends printer commands, so a disabled device gets
     * JPOS_E_ILLEGAL before any other check.
     */
    private void checkEnabled() throws JposException {
        if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
    }

    // 1.3: the power members are CommonService's

    // 1.5

    @Override
    public int getCapJrnCartridgeSensor() throws JposException {
        // The cartridge and color members only report POSPrinterProperties values; nothing here
        // queries the printer.
        return properties().getCapJrnCartridgeSensor();
    }

    @Override
    public int getCapJrnColor() throws JposException {
        return properties().getCapJrnColor();
    }

    @Override
    public int getCapRecCartridgeSensor() throws JposException {
        return properties().getCapRecCartridgeSensor();
    }

    @Override
    public int getCapRecColor() throws JposException {
        return properties().getCapRecColor();
    }

    @Override
    public int getCapRecMarkFeed() throws JposException {
        return properties().getCapRecMarkFeed();
    }

    @Override
    public boolean getCapSlpBothSidesPrint() throws JposException {
        return properties().isCapSlpBothSidesPrint();
    }

    @Override
    public int getCapSlpCartridgeSensor() throws JposException {
        return properties().getCapSlpCartridgeSensor();
    }

    @Override
    public int getCapSlpColor() throws JposException {
        return properties().getCapSlpColor();
    }

    @Override
    public int getCartridgeNotify() throws JposException {
        return properties().getCartridgeNotify();
    }

    @Override
    public void setCartridgeNotify(int cartridgeNotify) throws JposException {
        // Notification is reported by the getter above but cannot be changed.
        throw notSupported();
    }

    @Override
    public int getJrnCartridgeState() throws JposException {
        return properties().getJrnCartridgeState();
    }

    @Override
    public int getJrnCurrentCartridge() throws JposException {
        return properties().getJrnCurrentCartridge();
    }

    @Override
    public void setJrnCurrentCartridge(int cartridge) throws JposException {
        // Cartridge selection is fixed; the getters report the values in the properties.
        throw notSupported();
    }

    @Override
    public int getRecCartridgeState() throws JposException {
        return properties().getRecCartridgeState();
    }

    @Override
    public int getRecCurrentCartridge() throws JposException {
        return properties().getRecCurrentCartridge();
    }

    @Override
    public void setRecCurrentCartridge(int cartridge) throws JposException {
        throw notSupported();
    }

    @Override
    public int getSlpCartridgeState() throws JposException {
        return properties().getSlpCartridgeState();
    }

    @Override
    public int getSlpCurrentCartridge() throws JposException {
        return properties().getSlpCurrentCartridge();
    }

    @Override
    public void setSlpCurrentCartridge(int cartridge) throws JposException {
        throw notSupported();
    }

    /**
     * Reports the side held in the properties, which changePrintSide below cannot change.
     */
    @Override
    public int getSlpPrintSide() throws JposException {
        return properties().getSlpPrintSide();
    }

    @Override
    public void changePrintSide(int side) throws JposException {
        // Printing on the other slip side is refused.
        throw notSupported();
    }

    /**
     * Models without mark feed (capRecMarkFeed 0, the POS printers) refuse it.
     */
    @Override
    public void markFeed(int type) throws JposException {
        LogService.LogI(2, TAG, "markFeed(" + type + ")");
        checkEnabled();
        // The enabled check runs first, so a disabled device gets JPOS_E_ILLEGAL even on a model
        // without mark feed.
        if (properties().getCapRecMarkFeed() == 0) throw notSupported();
        // Any type is passed to the printer model unchecked, and inputData takes the resulting
        // bytes like any other output.
        inputData(getPrinter().getMarkFeedData(type));
    }

    // 1.7

    @Override
    public boolean getCapMapCharacterSet() throws JposException {
        return properties().isCapMapCharacterSet();
    }

    @Override
    public boolean getMapCharacterSet() throws JposException {
        return properties().isMapCharacterSet();
    }

    /**
     * Characters are always mapped to the character set, so only true is accepted.
     */
    @Override
    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
        // Passing the current value is a no-op that sends nothing.
        if (mapCharacterSet != properties().isMapCharacterSet()) throw notSupported();
    }

    @Override
    public String getRecBitmapRotationList() throws JposException {
        // Returned as stored in the properties; there is no setter here.
        return properties().getRecBitmapRotationList();
    }

    @Override
    public String getSlpBitmapRotationList() throws JposException {
        return properties().getSlpBitmapRotationList();
    }

    // 1.9 (the statistics and firmware members are CommonService's)

    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        // Reads the capUpdateFirmware field of the properties directly.
        return properties().capUpdateFirmware;
    }

    @Override
    public boolean getCapConcurrentPageMode() throws JposException {
        return properties().isCapConcurrentPageMode();
    }

    @Override
    public boolean getCapRecPageMode() throws JposException {
        return properties().isCapRecPageMode();
    }

    @Override
    public boolean getCapSlpPageMode() throws JposException {
        return properties().isCapSlpPageMode();
    }

    @Override
    public String getPageModeArea() throws JposException {
        return properties().getPageModeArea();
    }

    @Override
    public int getPageModeDescriptor() throws JposException {
        return properties().getPageModeDescriptor();
    }

    @Override
    public int getPageModeHorizontalPosition() throws JposException {
        return properties().getPageModeHorizontalPosition();
    }

    /**
     * Applies to the next item printed in page mode.
     */
    @Override
    public void setPageModeHorizontalPosition(int position) throws JposException {
        // Stored without a range check or an enabled check; no command is sent here.
        properties().setPageModeHorizontalPosition(position);
    }

    @Override
    public int getPageModeVerticalPosition() throws JposException {
        return properties().getPageModeVerticalPosition();
    }

    @Override
    public void setPageModeVerticalPosition(int position) throws JposException {
        // Like the horizontal position, only stored.
        properties().setPageModeVerticalPosition(position);
    }

    @Override
    public String getPageModePrintArea() throws JposException {
        return properties().getPageModePrintArea();
    }

    /**
     * "x,y,width,height"; sent to the printer at once while in page mode.
     */
    @Override
    public void setPageModePrintArea(String area) throws JposException {
        LogService.LogI(2, TAG, "setPageModePrintArea(" + area + ")");
        checkEnabled();
        // The area is stored before the command is built. getPageModePrintArea takes no argument,
        // and a null result sends nothing.
        properties().setPageModePrintArea(area);
        try {
            sendIfAny(getPrinter().getPageModePrintArea());
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
        }
    }

    @Override
    public int getPageModePrintDirection() throws JposException {
        return properties().getPageModePrintDirection();
    }

    /**
     * Sent to the printer at once while in page mode.
     */
    @Override
    public void setPageModePrintDirection(int direction) throws JposException {
        LogService.LogI(2, TAG, "setPageModePrintDirection(" + direction + ")");
        checkEnabled();
        properties().setPageModePrintDirection(direction);
        // There is no range check here; whatever the printer model returns, if anything, is sent
        // as it is.
        sendIfAny(getPrinter().getPageModePrintDirection());
    }

    @Override
    public int getPageModeStation() throws JposException {
        return properties().getPageModeStation();
    }

    /**
     * Only the receipt station has a page mode.
     */
    @Override
    public void setPageModeStation(int station) throws JposException {
        // Only the current station is accepted, and accepting it changes nothing.
        if (station != properties().getPageModeStation()) throw notSupported();
    }

    @Override
    public void clearPrintArea() throws JposException {
        LogService.LogI(2, TAG, "clearPrintArea()");
        checkEnabled();
        // Unlike the page mode setters, this always passes the clear command to inputData.
        inputData(getPrinter().getClearPrintAreaData());
    }

    /**
     * 1 enters page mode, 3 prints the page and returns to standard mode, 4 drops the page. While
     * in page mode the jobs wait in the print queue until the page is printed.
     */
    @Override
    public void pageModePrint(int control) throws JposException {
        LogService.LogI(2, TAG, "pageModePrint(" + control + ")");
        checkEnabled();
        // The control value is passed to the printer model unchecked; the model decides which
        // values have command bytes.
        byte[] data = getPrinter().getPageModePrintData(control);
        // A control for which the printer model returns no bytes becomes JPOS_E_ILLEGAL "Invalid
        // parameter" instead of an empty send.
        if (data == null) throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
        inputData(data);
    }

    private void sendIfAny(byte[] data) throws JposException {
        // Null means there is nothing to send, for instance outside page mode, and is not treated
        // as an error.
        if (data != null) {
            inputData(data);
        }
    }

    // 1.10

    @Override
    public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
        // Printing a bitmap held in memory is refused.
        throw notSupported();
    }

    // 1.13

    @Override
    public int getCapRecRuledLine() throws JposException {
        // The ruled line capabilities come from the properties; drawRuledLine below is refused
        // whatever they report.
        return properties().getCapRecRuledLine();
    }

    @Override
    public int getCapSlpRuledLine() throws JposException {
        return properties().getCapSlpRuledLine();
    }

    @Override
    public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle, int lineColor) throws JposException {
        throw notSupported();
    }
}
