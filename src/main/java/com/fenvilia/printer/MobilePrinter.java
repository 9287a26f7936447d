/*
 * Builds printer command bytes for mobile-class printers on top of the Printer base class. The
 * constructor sets receipt capabilities on the shared POSPrinterProperties. getBarCodeData,
 * getPrintLine and getPrintBox each clear a library buffer, add commands, pop the bytes and pass
 * them through insertPageModePositionData, returning null on any failure. Line and box drawing
 * work only in page mode. addMSR attaches MSR properties and fills their description strings from
 * the device name and code page. The MSR getters return fixed command arrays, while cutting,
 * ejection, presenter status, drawer and every smart-card request return null.
 */
package com.fenvilia.printer;

import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.barcode.PosBarcode;
import com.bixolon.commonlib.log.LogService;
import com.fenvilia.services.msr.MSRProperties;
import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.services.smartcardrw.SmartCardRWProperties;

import jpos.POSPrinterConst;

/**
 * MobilePrinter
 */
public abstract class MobilePrinter extends Printer implements MobileCommand
{
    /**
     * Tag passed to every LogService call in this class.
     */
    private static final String TAG                             = MobilePrinter.class.getSimpleName();      //  Debug Tag

    // MSR Feature
    protected MSRProperties msrProperties;

    // SmartCardRW Feature
    protected SmartCardRWProperties smartCardRWProperties;

    /**
     * Runs after the base constructor and sets receipt capabilities on the same properties
     * object. Mark feed is set to 1 here and to 0 for POS printers. properties must be non-null.
     */
    public MobilePrinter(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName)
    {
        super(deviceName, properties, codePage, bluetoothDeviceName);

        // Mobile Printer properties
        properties.setCapRecMarkFeed(1);
        properties.setCapRecPageMode(true);
        properties.setCapRecPresent(true);
        properties.setCapRecNearEndSensor(true);
    }

    /**
     * GetBarCodeData for Mobile Printer
     *
     * @param barcode_data     barcode data to print
     * @param barcode_symbology   barcode symbology
     * @param barcode_height      barcode height
     * @param barcode_width       barcode width
     * @param alignment   barcode alignment
     * @param text_position HRI text position
     * @return PRINT command data
     */
    @Override
    public byte[] getBarCodeData(String barcode_data, int barcode_symbology, int barcode_height, int barcode_width, int alignment, int text_position) throws IllegalArgumentException
    {
        // Every argument, including the raw barcode data, is logged at level 2 before any command
        // is built.
        LogService.LogD(2, TAG, "++ getBarCodeData(Mobile)");
        LogService.LogD(2, TAG, "   -> symbology : " + barcode_symbology);
        LogService.LogD(2, TAG, "   -> height : " + barcode_height);
        LogService.LogD(2, TAG, "   -> width : " + barcode_width);
        LogService.LogD(2, TAG, "   -> alignment : " + alignment);
        LogService.LogD(2, TAG, "   -> textPosition : " + text_position);
        LogService.LogD(2, TAG, "   -> data : " + barcode_data);

        // Both start in the failure state; only a true result from a symbology case can make the
        // method return bytes.
        byte[] barcode = null;
        boolean ret = false;

        PosBarcode posBarcode;
        // hriPosition stays 0 when text_position matches no case, the same as no HRI text; hriFont
        // is fixed at 0 for every 1D symbology.
        int hriPosition = 0;
        int hriFont = 0;

        // ***************************************
        // PosBarcode Generate Barcode Command
        // ***************************************
        // Factory method to generate an reference of emulation class
        posBarcode = PosBarcode.getInstance();
        // The buffer is cleared before the alignment and barcode commands are added, so the later
        // PopAll holds only what this call adds.
        posBarcode.BufferClear();

        // Set the align value of Barcode image
        switch ( alignment )
        {
            // Left, center and right become 0, 1 and 2; any other alignment value adds no
            // alignment command and the barcode is still built.
            case POSPrinterConst.PTR_BC_LEFT:      posBarcode.AddBarAlignment((byte) 0);                  break;
            case POSPrinterConst.PTR_BC_CENTER:    posBarcode.AddBarAlignment((byte) 1);                  break;
            case POSPrinterConst.PTR_BC_RIGHT:     posBarcode.AddBarAlignment((byte) 2);                  break;
        }

        // Convert HRI character position to printer command value
        switch(text_position)
        {
            case POSPrinterConst.PTR_BC_TEXT_NONE:      hriPosition = 0;  break;
            case POSPrinterConst.PTR_BC_TEXT_ABOVE:     hriPosition = 1;  break;
            case POSPrinterConst.PTR_BC_TEXT_BELOW:     hriPosition = 2;  break;
        }

        // Convert specific JPOS barcode type to specific ESC/POS barcode param
        switch ( barcode_symbology )
        {
            // Codes 101 to 109 map in order to type values 65 to 73 (for example 104 to 68), and
            // 110 maps to 75. Only these 1D cases use width, height, HRI position and font.
            case 101 : ret = posBarcode.Add1DBarcode(65, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 102 : ret = posBarcode.Add1DBarcode(66, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 103 : ret = posBarcode.Add1DBarcode(67, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 104 : ret = posBarcode.Add1DBarcode(68, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 105 : ret = posBarcode.Add1DBarcode(69, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 106 : ret = posBarcode.Add1DBarcode(70, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 107 : ret = posBarcode.Add1DBarcode(71, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 108 : ret = posBarcode.Add1DBarcode(72, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 109 : ret = posBarcode.Add1DBarcode(73, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;
            case 110 : ret = posBarcode.Add1DBarcode(75, barcode_data, barcode_width, barcode_height, hriPosition, hriFont);  break;

            // Symbology 120 uses the mobile-specific GS1 call, which takes only the data and
            // height, so width, alignment-independent HRI position and font are ignored.
            case 120 : ret = posBarcode.AddGS1EAN128CCABMobile(barcode_data, barcode_height);                                    break;
            // The 2D cases pass fixed literal arguments regardless of caller input: 201 uses width
            // and height, 202 and 204 use width only, and 203 uses the data alone.
            case 201 : ret = posBarcode.AddPDF417(barcode_data, 0, 0, barcode_width, barcode_height, 48);   break;
            case 202 : ret = posBarcode.AddQRCode(barcode_data, 50, barcode_width, 48);   break;
            case 203 : ret = posBarcode.AddMaxiCode(barcode_data, 52);                                           break;
            case 204 : ret = posBarcode.AddDataMatrixMobile(barcode_data, barcode_width);                                                                    break;

            // An unsupported symbology returns null at once, without popping the buffer or logging
            // the generic failure message.
            default:
                LogService.LogE(2, TAG, "Not supported barcode : "  + barcode_symbology);
                return null;
        }

        // A false result from the library or an empty or null pop both fall through to the logged
        // failure and a null return, so callers must check for null.
        if ( ret )
        {
            barcode = posBarcode.PopAll();
            if ( barcode != null && barcode.length > 0 )
            {
                // Barcode bytes go through insertPageModePositionData, the same step used for
                // lines and boxes, so page-mode positioning applies to them as well.
                barcode = insertPageModePositionData(barcode);
                return barcode;
            }
        }

        LogService.LogE(2, TAG, "Fail create barcode data!");
        return null;
    }

    /**
     * Get Print Line for Mobile Printer
     *
     * @param startX
     * @param startY
     * @param stopX
     * @param stopY
     * @param thickness
     * @return PRINT command data
     */
    @Override
    public byte[] getPrintLine( int startX, int startY, int stopX, int stopY, int thickness )
    {
        LogService.LogD(2, TAG, "++ getPrintLine : " + isPageMode());
        // Outside page mode nothing is built and null is returned rather than an error.
        if ( isPageMode() )
        {
            // Factory method to generate an reference of emulation class
            EscPosEmul escPosEmul = EscPosEmul.getInstance();
            escPosEmul.BufferClear();

            long ret = escPosEmul.AddFSD_Line(startX, startY, stopX, stopY, thickness);
            // AddFSD_Line reports a long result; only a positive value counts as success, so zero
            // or a negative value yields null.
            if ( 0 < ret )
            {
                return insertPageModePositionData(escPosEmul.PopAll());
            }
        }

        return null;
    }

    /**
     * Get Print Box for Mobile Printer
     *
     * @param startX
     * @param startY
     * @param stopX
     * @param stopY
     * @param thickness
     * @return PRINT command data
     */
    @Override
    public byte[] getPrintBox( int startX, int startY, int stopX, int stopY, int thickness )
    {
        LogService.LogD(2, TAG, "++ getPrintBox : " + isPageMode());
        // Like getPrintLine, a box is produced only in page mode; otherwise the result is null.
        if ( isPageMode() )
        {
            // Factory method to generate an reference of emulation class
            EscPosEmul escPosEmul = EscPosEmul.getInstance();
            escPosEmul.BufferClear();

            long ret = escPosEmul.AddFSD_Box(startX, startY, stopX, stopY, thickness);
            // Success again requires a positive result from AddFSD_Box before the popped bytes are
            // positioned.
            if ( 0 < ret )
            {
                return insertPageModePositionData(escPosEmul.PopAll());
            }
        }

        return null;
    }

    /**
     * Stores the given reference and overwrites its four description strings using the inherited
     * deviceName and codePage; properties must be non-null or the first setter call throws.
     */
    public void addMSR( MSRProperties properties )
    {
        msrProperties = properties;

        msrProperties.setDeviceControlDescription( String.format("%s UnifiedPOS compatible Control, (C) 2014 BIXOLON", "MSR") );
        msrProperties.setDeviceServiceDescription( String.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 BIXOLON", deviceName) );
        msrProperties.setPhysicalDeviceDescription( String.format("BIXOLON %s Printer, %s Version", deviceName, codePage) );
        msrProperties.setPhysicalDeviceName( String.format("BIXOLON %s Printer, %s", deviceName, codePage) );
    }

    public byte[] getMSRSettingValueData()
    {
        // Returns the MobileCommand constant array itself, not a copy, so callers must not modify
        // it; the three getters below follow the same rule.
        return MSR_TRANSMIT_MSR_SETTING_VALUE;
    }

    public byte[] getEncryptionModeData()
    {
        return MSR_GET_ENCRYPTION_MODE;
    }

    public byte[] getSentinelModeData()
    {
        return MSR_GET_SENTINEL_MODE;
    }

    public byte[] getSentinelValueData()
    {
        return MSR_GET_SENTINEL_VALUE;
    }

    /**
     * Returns null for every percentage, so no cut command is built for mobile printers;
     * POSPrinter builds one instead.
     */
    @Override
    public byte[] getCutPaperData(int percentage) {
        return null;
    }

    @Override
    public byte[] getEjectPaperData( int paperControl )
    {
        return null;
    }

    @Override
    public byte[] getPresenterStatusData()
    {
        return null;
    }

    @Override
    public byte[] getOpenDrawerData()
    {
       return null;
    }

    @Override
    public byte[] getSCReadData( byte[] request )
    {
        return null;
    }

    @Override
    public byte[] getSCSlotsData( int slots )
    {
        return null;
    }

    @Override
    public byte[] getSCPowerUpData()
    {
        return null;
    }

    @Override
    public byte[] getSCPowerDownData()
    {
        return null;
    }

    @Override
    public byte[] getSCStatusData()
    {
        return null;
    }

    @Override
    public byte[] getSCIsoEmvModeData( int mode )
    {
        return null;
    }
}
