package com.fenvilia.printer;

import android.graphics.Bitmap;

import com.bixolon.commonlib.emul.DisplayEmul;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.barcode.PosBarcode;
import com.bixolon.commonlib.emul.image.BCDImage;
import com.bixolon.commonlib.log.LogService;
import com.fenvilia.services.cashdrawer.CashDrawerProperties;
import com.fenvilia.services.posprinter.POSPrinterProperties;

import jpos.POSPrinterConst;

/**
 * Printer
 */
public abstract class POSPrinter extends Printer
{
    private static final String TAG						= POSPrinter.class.getSimpleName();      //  Debug Tag

    // CashDrawer Implementation
    protected CashDrawerProperties cashDrawerProperties;

    /**
     * Runs after the base constructor. Unlike MobilePrinter, mark feed is set to 0. Page mode is
     * advertised in both. properties must be non-null.
     */
    public POSPrinter(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName)
    {
        super(deviceName, properties, codePage, bluetoothDeviceName);

        // POS Printer properties
        properties.setCapRecMarkFeed(0);
        properties.setCapRecPageMode(true);
        properties.setCapRecPresent(true);
        properties.setCapRecPapercut(true);
        properties.setCapRecNearEndSensor(true);
    }

    /**
     * Keeps the caller's object and overwrites its four description strings using deviceName and
     * codePage. A later call replaces the stored reference.
     */
    public void addCashDrawer( CashDrawerProperties properties )
    {
        cashDrawerProperties = properties;

        cashDrawerProperties.setDeviceControlDescription( String.format("%s UnifiedPOS compatible Control, (C) 2014 BIXOLON", "CashDrawer") );
        cashDrawerProperties.setDeviceServiceDescription( String.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 BIXOLON", deviceName) );
        cashDrawerProperties.setPhysicalDeviceDescription( String.format("BIXOLON %s Printer, %s Version", deviceName, codePage) );
        cashDrawerProperties.setPhysicalDeviceName( String.format("BIXOLON %s Printer, %s", deviceName, codePage) );
    }

    /**
     * GetBarCodeData for POS Printer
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
    public byte[] getBarCodeData( String barcode_data, int barcode_symbology, int barcode_height, int barcode_width, int alignment, int text_position ) throws IllegalArgumentException
    {
        // Same mapping as the mobile version, except that 120 and 203 are rejected with null and
        // 204 uses the POS DataMatrix builder. Unsupported codes return null rather than throwing.
        LogService.LogD(2, TAG, "++ getBarCodeData(POS)");
        LogService.LogD(2, TAG, "   -> symbology : " + barcode_symbology);
        LogService.LogD(2, TAG, "   -> height : " + barcode_height);
        LogService.LogD(2, TAG, "   -> width : " + barcode_width);
        LogService.LogD(2, TAG, "   -> alignment : " + alignment);
        LogService.LogD(2, TAG, "   -> textPosition : " + text_position);
        LogService.LogD(2, TAG, "   -> data : " + barcode_data);

        byte[] barcode = null;
        boolean ret = false;

        PosBarcode posBarcode;
        int hriPosition = 0;
        int hriFont = 0;

        // ***************************************
        // PosBarcode Generate Barcode Command
        // ***************************************
        // Factory method to generate an reference of emulation class
        posBarcode = PosBarcode.getInstance();
        // Cleared so PopAll returns only this barcode's commands and nothing left over on the
        // instance.
        posBarcode.BufferClear();

        // Set the align value of Barcode image
        switch ( alignment )
        {
            // Only -1, -2 and -3 add an alignment command (0, 1, 2). Other values add none.
            case POSPrinterConst.PTR_BC_LEFT:      posBarcode.AddBarAlignment((byte) 0);                  break;
            case POSPrinterConst.PTR_BC_CENTER:    posBarcode.AddBarAlignment((byte) 1);                  break;
            case POSPrinterConst.PTR_BC_RIGHT:     posBarcode.AddBarAlignment((byte) 2);                  break;
        }

        // Convert HRI character position to printer command value
        switch(text_position)
        {
            // Values other than -11..-13 keep hriPosition at 0, the same as -11. The HRI font is
            // always 0.
            case POSPrinterConst.PTR_BC_TEXT_NONE:      hriPosition = 0;  break;
            case POSPrinterConst.PTR_BC_TEXT_ABOVE:     hriPosition = 1;  break;
            case POSPrinterConst.PTR_BC_TEXT_BELOW:     hriPosition = 2;  break;
        }

        // Convert specific JPOS barcode type to specific ESC/POS barcode param
        switch ( barcode_symbology )
        {
            // Codes 101 to 109 map to 65 to 73 (for example, 103 gives 67). 110 maps to 75, so 74
            // is never produced.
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

            case 201 : ret = posBarcode.AddPDF417(barcode_data, 0, 0, barcode_width, barcode_height, 48);   break;
            // The QR builder receives width but not height. barcode_height has no effect for 202.
            case 202 : ret = posBarcode.AddQRCode(barcode_data, 50, barcode_width, 48);   break;
            case 204 : ret = posBarcode.AddDataMatrixPOS(barcode_data, barcode_width);                                                                    break;

            default:
                LogService.LogE(2, TAG, "Not supported barcode : "  + barcode_symbology);
                return null;
        }

        if ( ret )
        {
            barcode = posBarcode.PopAll();
            if ( barcode != null && barcode.length > 0 )
            {
                // Position data is inserted only into non-empty output and replaces the popped
                // array.
                barcode = insertPageModePositionData(barcode);
                return barcode;
            }
        }

        LogService.LogE(2, TAG, "Fail create barcode data!");
        return null;
    }

    /**
     * GetDisplayStoreImageData for POS Printer
     *
     * @param image     graphic image bitmap class
     * @param destWidth  destination image width
     * @param destHeight destination image height
     * @param position  position to display image
     * @return POS Display command data
     */
    @Override
    public byte[] getDisplayStoreImageData( Bitmap image, int destWidth, int destHeight, int position )
    {
        // Display output is produced only when the physical device name contains the model string
        // below. Every other device gets null. getPhysicalDeviceName() must not return null, or
        // contains() throws.
        LogService.LogD(2, TAG, "++ getDisplayStoreImageData(BITMAP)");

        String physicalDeviceName = properties.getPhysicalDeviceName();
        if (!physicalDeviceName.contains("SRP-Q30")) return null;

        // Fixed conversion settings: no compression, threshold 0x7F (127), cut ratio 50. The
        // file-path overload uses cut ratio 30, so the two inputs convert differently.
        int compress = 0;
        int threshold = 0x7F;
        int cutratio = 50;

        BCDImage bcdImage = BCDImage.getInstance();
        bcdImage.BufferClear();

        if ( bcdImage.Load(image) )
        {
            // The result is judged by BufferSize rather than a return value. A failed conversion
            // therefore shows up as an empty buffer and a null result.
            bcdImage.MakeESCI(position, destWidth, destHeight, compress, threshold, cutratio);
            if ( bcdImage.BufferSize() > 0 )
            {
                DisplayEmul displayEmul = DisplayEmul.getInstance();
                displayEmul.BufferClear();
                // Every display command in this class is wrapped between select-device 32 and
                // select-device 48. Keep the pair intact so each returned block ends with the same
                // device selected.
                displayEmul.AddESCEqual_SelectDevice((byte) 32);
                displayEmul.PushBack(bcdImage.Buffer(), bcdImage.BufferSize());
                displayEmul.AddESCEqual_SelectDevice((byte) 48);
                return displayEmul.PopAll();
            }
        }

        return null;
    }

    /**
     * GetDisplayStoreImageData for POS Printer
     *
     * @param fileName     graphic image filename class
     * @param destWidth  destination image width
     * @param destHeight destination image height
     * @param position  position to display image
     * @return POS Display command data
     */
    @Override
    public byte[] getDisplayStoreImageData( String fileName, int destWidth, int destHeight, int position )
    {
        LogService.LogD(2, TAG, "++ getDisplayStoreImageData(PATH)");

        String physicalDeviceName = properties.getPhysicalDeviceName();
        if (!physicalDeviceName.contains("SRP-Q30")) return null;

        int compress = 0;
        int threshold = 0x7F;
        // Cut ratio is 30 here, not the 50 used by the Bitmap overload.
        int cutratio = 30;

        BCDImage bcdImage = BCDImage.getInstance();
        bcdImage.BufferClear();

        // A file that cannot be loaded yields null, with no exception.
        if ( bcdImage.Load(fileName) )
        {
            bcdImage.MakeESCI(position, destWidth, destHeight, compress, threshold, cutratio);
            if ( bcdImage.BufferSize() > 0 )
            {
                DisplayEmul displayEmul = DisplayEmul.getInstance();
                displayEmul.BufferClear();
                displayEmul.AddESCEqual_SelectDevice((byte) 32);
                displayEmul.PushBack(bcdImage.Buffer(), bcdImage.BufferSize());
                displayEmul.AddESCEqual_SelectDevice((byte) 48);
                return displayEmul.PopAll();
            }
        }

        return null;
    }

    /**
     * Get Display StringData for POS Printer
     *
     * @param data      character string data for send to display
     * @return          POS Display command data
     */
    @Override
    public byte[] getDisplayStringData( String data )
    {
        LogService.LogD(2, TAG, "++ getDisplayStringData");

        String physicalDeviceName = properties.getPhysicalDeviceName();
        if (!physicalDeviceName.contains("SRP-Q30")) return null;

        // getBytes() encodes with the platform default charset, which is UTF-8 on Android. A null
        // data throws.
        byte[] utf8data = data.getBytes();
        int len = utf8data.length;

        DisplayEmul displayEmul = DisplayEmul.getInstance();
        displayEmul.BufferClear();
        displayEmul.AddESCEqual_SelectDevice((byte) 32);
        // The display is initialized and cleared before the text, so each call replaces whatever
        // was shown.
        displayEmul.AddESCAt_Initialize();
        displayEmul.AddFF_ClearScreen();
        displayEmul.PushBack(utf8data, len);
        displayEmul.AddESCEqual_SelectDevice((byte) 48);

        if ( displayEmul.BufferSize() > 0 )
        {
            return displayEmul.PopAll();
        }

        return null;
    }

    /**
     * Get Display StringData at Line for POS Printer
     *
     * @param line      line number
     * @param data      character string data for send to display
     * @return          POS Display command data
     */
    @Override
    public byte[] getDisplayStringAtLineData( int line, String data )
    {
        LogService.LogD(2, TAG, "++ getDisplayStringAtLineData");

        String physicalDeviceName = properties.getPhysicalDeviceName();
        if (!physicalDeviceName.contains("SRP-Q30")) return null;

        DisplayEmul displayEmul = DisplayEmul.getInstance();
        displayEmul.BufferClear();
        displayEmul.AddESCEqual_SelectDevice((byte) 32);
        displayEmul.AddESCAt_Initialize();
        displayEmul.AddFF_ClearScreen();
        // The length passed is data.length(), a count of Java chars, whereas getDisplayStringData
        // passes the encoded byte count.
        displayEmul.AddESCQ_WriteCharacters(line, data, data.length());
        displayEmul.AddESCEqual_SelectDevice((byte) 48);

        if ( displayEmul.BufferSize() > 0 )
        {
            return displayEmul.PopAll();
        }

        return null;
    }

    /**
     * Get DisplayClearScreenData
     *
     * @return POS Display command data
     */
    @Override
    public byte[] getDisplayClearScreenData()
    {
        LogService.LogD(2, TAG, "++ getDisplayClearScreenData");

        String physicalDeviceName = properties.getPhysicalDeviceName();
        if (!physicalDeviceName.contains("SRP-Q30")) return null;

        DisplayEmul displayEmul = DisplayEmul.getInstance();
        displayEmul.BufferClear();
        displayEmul.AddESCEqual_SelectDevice((byte) 32);
        displayEmul.AddESCAt_Initialize();
        displayEmul.AddFF_ClearScreen();
        displayEmul.AddESCEqual_SelectDevice((byte) 48);

        if ( displayEmul.BufferSize() > 0 )
        {
            return displayEmul.PopAll();
        }

        return null;
    }

    /**
     * Get Display Data for POS Printer
     *
     * @param position  position to display image
     * @param x start X coordinate
     * @param y start Y coordinate
     * @return POS Display command data
     */
    @Override
    public byte[] getDisplayImageData( int position, int x, int y )
    {
        // Shows an image already stored at position. Nothing is sent to store it.
        LogService.LogD(2, TAG, "++ getDisplayImageData");

        String physicalDeviceName = properties.getPhysicalDeviceName();
        if (!physicalDeviceName.contains("SRP-Q30")) return null;

        DisplayEmul displayEmul = DisplayEmul.getInstance();
        displayEmul.BufferClear();
        displayEmul.AddESCEqual_SelectDevice((byte) 32);
        displayEmul.AddESCI_ImageDisplay(position, x, y);
        displayEmul.AddESCEqual_SelectDevice((byte) 48);

        if ( displayEmul.BufferSize() > 0 )
        {
            return displayEmul.PopAll();
        }

        return null;
    }

    /**
     * Get Display Clear Image Data for POS Printer
     *
     * @param isAll should we clear all image, position to clear is ignored
     * @param position  position to clear
     * @return POS Display command data
     */
    @Override
    public byte[] getDisplayImageClearData( boolean isAll, int position )
    {
        LogService.LogD(2, TAG, "++ getDisplayImageClearData");

        String physicalDeviceName = properties.getPhysicalDeviceName();
        if (!physicalDeviceName.contains("SRP-Q30")) return null;

        DisplayEmul displayEmul = DisplayEmul.getInstance();
        displayEmul.BufferClear();
        displayEmul.AddESCEqual_SelectDevice((byte) 32);

        // When isAll is true, position is ignored.
        if ( isAll )
        {
            displayEmul.AddESCI_ImageClearAll();
        }
        else
        {
            displayEmul.AddESCI_ImageClear(position);
        }

        displayEmul.AddESCEqual_SelectDevice((byte) 48);

        if ( displayEmul.BufferSize() > 0 )
        {
            return displayEmul.PopAll();
        }

        return null;
    }

    @Override
    public byte[] getOpenDrawerData()
    {
        // Returns null if AddESCp_GeneratePulse reports 0 or less. The pulse arguments are fixed
        // and do not depend on any property.
        LogService.LogD(2, TAG, "++ getOpenDrawerData");
        // Factory method to generate an reference of emulation class
        EscPosEmul escPosEmul = EscPosEmul.getInstance();
        escPosEmul.BufferClear();

        // Generate pulse to open drawer
        long ret;

        ret = escPosEmul.AddESCp_GeneratePulse(0, 255, 255);

        if( 0 < ret )
        {
            return escPosEmul.PopAll();
        }

        return null ;
    }

    @Override
    public byte[] getCutPaperData(int percentage) {
        // Any percentage other than exactly 100 selects the partial cut, mode 1.
        LogService.LogD(2, TAG, "++ getCutPaperData(POS) : " + percentage);
        // Factory method to generate an reference of emulation class
        EscPosEmul escPosEmul = EscPosEmul.getInstance();
        escPosEmul.BufferClear();

        // Cut mode 0 (full) for 100 percent, 1 (partial) otherwise
        if ( percentage == POSPrinterConst.PTR_CP_FULLCUT )
        {
            escPosEmul.AddBSV_Cutting((byte) 0);
        }
        else
        {
            escPosEmul.AddBSV_Cutting((byte) 1);
        }

        if ( 0 < escPosEmul.BufferSize() )
        {
            return escPosEmul.PopAll();
        }

        return null;
    }

    /**
     * Eject and presenter status are unsupported on this class and return null.
     */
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

    /**
     * Smart card commands are unsupported on this class. Each returns null whatever the argument.
     */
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
