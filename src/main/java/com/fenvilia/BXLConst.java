/*
 * Gathers the fixed values the SDK shares: bus and property names, printer model and service
 * identifiers, line widths and font cell sizes, code page numbers and names, smart card codes,
 * format strings for device descriptions, error messages and service class names. Every field in
 * an interface is implicitly public static final, so any class that implements or references it
 * sees the same values. Nothing here holds mutable state or runs code; the interface and its
 * nested enum only supply constants.
 */
package com.fenvilia;

/**
 * Define Constant Value
 */
public interface BXLConst {
    String SDK_VERSION = "V2.1.3P02";

    /**
     * In UnifiedPOS an int version is major times 1000000 plus minor times 1000 plus build, so
     * 1014000 is 1.14.0 and 1014110 is 1.14.110, in line with JPOS_VERSION "1.14" below.
     */
    int DEVICE_VERSION114 = 1014000;
    int DEVICE_SERVICE_VERSION = 1014110;

    /**
     * These are keys under which a setting is named, not the setting itself; they are lowercase
     * and must match exactly wherever they are looked up.
     */
    String ADDRESS_PROP_NAME = "address";

    String SECURE_PROP_NAME = "secure";

    String WIFI_DIRECT_PINCODE = "pincode";

    /**
     * Bus names contain spaces and hyphens and are compared as whole strings; "Wi-Fi" is a prefix
     * of "Wi-Fi Direct", so a startsWith or contains test for Wi-Fi would match both buses.
     */
    String DEVICE_BUS_BLUETOOTH = "Bluetooth";

    String DEVICE_BUS_WIFI = "Wi-Fi";

    String DEVICE_BUS_WIFI_DIRECT = "Wi-Fi Direct";

    String DEVICE_BUS_ETHERNET = "Ethernet";

    String DEVICE_BUS_USB = "USB";
    String DEVICE_BUS_BLUETOOTH_LE = "Bluetooth Low Energy";

    // Printer model
    String SPP_100II = "SPP-100II";
    String SPP_R200 = "SPP-R200";
    String SPP_R210 = "SPP-R210";
    String SPP_R215 = "SPP-R215";
    String SPP_R220 = "SPP-R220";
    String SPP_R200II = "SPP-R200II";
    String SPP_R200III = "SPP-R200III";
    String SPP_R310 = "SPP-R310";
    String SPP_R318 = "SPP-R318";
    String SPP_R300 = "SPP-R300";
    String SPP_R400 = "SPP-R400";
    String SPP_R410 = "SPP-R410";
    String SPP_R418 = "SPP-R418";
    String SRP_350IIOBE = "SRP-350IIOBE";
    String SRP_350III = "SRP-350III";
    String SRP_352III = "SRP-352III";
    /**
     * The plus models use a lowercase "plus" in their value, so a case-sensitive comparison with
     * an all-caps model string will not match.
     */
    String SRP_350PLUSIII = "SRP-350plusIII";
    String SRP_352PLUSIII = "SRP-352plusIII";
    String STP_103III = "STP-103III";
    String SRP_380 = "SRP-380";
    String SRP_382 = "SRP-382";
    String SRP_383 = "SRP-383";
    String SRP_340II = "SRP-340II";
    String SRP_342II = "SRP-342II";
    String SRP_Q200 = "SRP-Q200";
    String SRP_Q300 = "SRP-Q300";
    String SRP_Q302 = "SRP-Q302";
    String SRP_QE300 = "SRP-QE300";
    String SRP_QE302 = "SRP-QE302";
    String SRP_E300 = "SRP-E300";
    String SRP_E302 = "SRP-E302";
    String SRP_B300 = "SRP-B300";
    String SRP_330II = "SRP-330II";
    String SRP_332II = "SRP-332II";
    String SRP_S200 = "SRP-S200";
    String SRP_S300 = "SRP-S300";
    String SRP_S320 = "SRP-S320";
    String SRP_S3000 = "SRP-S3000";
    String SRP_F310 = "SRP-F310";
    String SRP_F312 = "SRP-F312";
    String SRP_F310II = "SRP-F310II";
    String SRP_F312II = "SRP-F312II";
    String SRP_F313II = "SRP-F313II";
    String SRP_275III = "SRP-275III";


    String BK3_2 = "BK3-2";
    String BK3_3 = "BK3-3";

    String SMB6350 = "SMB6350";

    // Label printer model
    String SLP_X_SERIES = "SLP X-Series";
    String SLP_DX420 = "SLP-DX420";
    /**
     * The value begins with "SLP-" although the constant name begins with SPP_, so code that
     * groups models by the prefix of the value treats it as a label model.
     */
    String SPP_L410II = "SLP-L410II";

    // Smart Printer model
    String XM7_40 = "XM7-40";

    // Service
    String CASH_DRAWER = "CashDrawer";
    String MSR = "MSR";
    String POS_PRINTER = "POSPrinter";
    String SMART_CARD_RW = "SmartCardRW";
    String LOCAL_SMART_CARD_RW = "LocalSmartCardRW";

    /**
     * Printable widths in dots per line for each paper size and resolution; one 3-inch width has a
     * separate 604-dot variant, so width cannot be derived from paper size alone.
     */
    int LINE_WIDTH_2INCH = 384;
    int LINE_WIDTH_2INCH_203DPI = 432;

    int LINE_WIDTH_3INCH_180DPI = 512;
    int LINE_WIDTH_3INCH_203DPI = 576;
    int LINE_WIDTH_3INCH_300DPI = 864;
    int LINE_WIDTH_3INCH_203DPI_604DOT = 604;
    int LINE_WIDTH_4INCH = 832;
    int LINE_WIDTH_3INCH_80DPI = 400;

    /**
     * Font cell sizes in dots; dividing a line width by a cell width gives characters per line,
     * for example 576 / 12 = 48 Font A or 576 / 9 = 64 Font B characters at the 3-inch 203 dpi
     * width.
     */
    int FONT_A_WIDTH = 12;
    int FONT_A_HEIGHT = 24;

    int FONT_B_WIDTH = 9;
    int FONT_B_HEIGHT = 17;

    int FONT_C_WIDTH = 9;
    int FONT_C_HEIGHT = 24;

    /**
     * The 300 dpi cells are larger in dots so text keeps a similar printed size, for example 864 /
     * 18 = 48 Font A characters, the same count as at 203 dpi.
     */
    int FONT_A_WIDTH_300DPI = 18;
    int FONT_A_HEIGHT_300DPI = 32;

    int FONT_B_WIDTH_300DPI = 12;
    int FONT_B_HEIGHT_300DPI = 24;

    // Default line spacing
    int DEFAULT_LINE_SPACING = 30;


    /**
     * Format strings for String.format; the %s takes the model or service name, and passing fewer
     * arguments than placeholders throws MissingFormatArgumentException.
     */
    String DEVICE_CONTROL_DESCRYPTION = "%s UnifiedPOS compatible Control, (C) 2014 EXAMPLEPOS";

    String DEVICE_SERVICE_DESCRIPTION = "%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 EXAMPLEPOS";

    /**
     * Takes two arguments in order, first the model and then the version text.
     */
    String PHYSICAL_DEVICE_DESCRYPTION = "EXAMPLEPOS %s Printer, %s Version";

    String PHYSICAL_DEVICE_NAME = "EXAMPLEPOS %s Printer, %s";

    // Code page number
    int CS_437_USA_STANDARD_EUROPE = 437;
    /**
     * For these code pages the int equals the number in the constant name.
     */
    int CS_737_GREEK = 737;
    int CS_775_BALTIC = 775;
    int CS_850_MULTILINGUAL = 850;
    int CS_852_LATIN2 = 852;
    int CS_855_CYRILLIC = 855;
    int CS_857_TURKISH = 857;
    int CS_858_EURO = 858;
    int CS_860_PORTUGUESE = 860;
    int CS_862_HEBREW_DOS_CODE = 862;
    int CS_863_CANADIAN_FRENCH = 863;
    int CS_864_ARABIC = 864;
    int CS_865_NORDIC = 865;
    int CS_866_CYRILLIC2 = 866;
    int CS_928_GREEK = 928;
    int CS_1250_CZECH = 1250;
    int CS_1251_CYRILLIC = 1251;
    int CS_1252_LATIN1 = 1252;
    int CS_1253_GREEK = 1253;
    int CS_1254_TURKISH = 1254;
    int CS_1255_HEBREW_NEW_CODE = 1255;
    int CS_1256_ARABIC = 1256;
    int CS_1257_BALTIC = 1257;
    int CS_1258_VIETNAM = 1258;

    /**
     * From here on the ints are not the numbers in the names, so code must use the constants and
     * not compute a value from a code page's label.
     */
    int CS_FARSI = 7065;
    int CS_KATAKANA = 7565;
    int CS_KHMER_CAMBODIA = 7572;
    int CS_THAI11 = 8411;
    int CS_THAI14 = 8414;
    int CS_THAI16 = 8416;
    int CS_THAI18 = 8418;
    int CS_THAI42 = 8442;
    int CS_KS5601 = 5601;
    int CS_BIG5 = 6605;
    int CS_GB2312 = 2312;
    int CS_SHIFT_JIS = 8374;
    int CS_TCVN_3_1 = 3031;
    int CS_TCVN_3_2 = 3032;

    // Character Encoding
    int CE_ASCII = 0;
    /**
     * Small consecutive selectors starting at zero, distinct from the code page numbers above, so
     * an encoding value cannot be mistaken for a code page.
     */
    int CE_UTF8 = 1;
    int CE_UTF16BE = 2;

    /**
     * String names that pair by suffix with the CS_ ints above; nothing in this interface links a
     * number to its name, so a new code page needs both an int and a string added.
     */
    String CODE_PAGE_437_USA_STANDARD_EUROPE = "PC437";
    String CODE_PAGE_737_GREEK = "PC737";
    String CODE_PAGE_775_BALTIC = "PC775";
    String CODE_PAGE_850_MULTILINGUAL = "PC850";
    String CODE_PAGE_852_LATIN2 = "PC852";
    String CODE_PAGE_855_CYRILLIC = "PC855";
    String CODE_PAGE_857_TURKISH = "PC857";
    String CODE_PAGE_858_EURO = "PC858";
    String CODE_PAGE_860_PORTUGUESE = "PC860";
    String CODE_PAGE_862_HEBREW_DOS_CODE = "PC862";
    String CODE_PAGE_863_CANADIAN_FRENCH = "PC863";
    String CODE_PAGE_864_ARABIC = "PC864";
    String CODE_PAGE_865_NORDIC = "PC865";
    String CODE_PAGE_866_CYRILLIC2 = "PC866";
    String CODE_PAGE_928_GREEK = "PC928";
    String CODE_PAGE_1250_CZECH = "WPC1250";
    String CODE_PAGE_1251_CYRILLIC = "WPC1251";
    String CODE_PAGE_1252_LATIN1 = "WPC1252";
    String CODE_PAGE_1253_GREEK = "WPC1253";
    String CODE_PAGE_1254_TURKISH = "WPC1254";
    String CODE_PAGE_1255_HEBREW_NEW_CODE = "WPC1255";
    String CODE_PAGE_1256_ARABIC = "WPC1256";
    String CODE_PAGE_1257_BALTIC = "WPC1257";
    String CODE_PAGE_1258_VIETNAM = "WPC1258";
    String CODE_PAGE_FARSI = "FARSI";
    String CODE_PAGE_KATAKANA = "KATAKANA";
    String CODE_PAGE_KHMER_CAMBODIA = "KHMER";
    String CODE_PAGE_THAI11 = "THAI11";
    String CODE_PAGE_THAI14 = "THAI14";
    String CODE_PAGE_THAI16 = "THAI16";
    String CODE_PAGE_THAI18 = "THAI18";
    String CODE_PAGE_THAI42 = "THAI42";
    String CODE_PAGE_KS5601 = "KS5601";
    String CODE_PAGE_BIG5 = "BIG5";
    String CODE_PAGE_GB2312 = "GB2312";
    String CODE_PAGE_SHIFT_JIS = "SHIFT-JIS";
    String CODE_PAGE_TCVN3_1 = "TCVN-3(1)";
    String CODE_PAGE_TCVN3_2 = "TCVN-3(2)";

    /**
     * Three consecutive codes, one for the card and two for the SAM slots.
     */
    int SC_SMART_CARD = 0x30;

    int SC_SAM1 = 0x31;

    int SC_SAM2 = 0x32;

    /**
     * Each slot is a single bit in the top three bits of an int, so slots can be ORed into one
     * mask; SLOT1 is Integer.MIN_VALUE and reads as negative when the mask is printed or compared
     * with less than.
     */
    int SMART_CARD_SLOT1 = 0x80000000;
    int SMART_CARD_SLOT2 = 0x40000000;
    int SMART_CARD_SLOT3 = 0x20000000;

    // CheckHealth return value
    String INTERNAL_CHECK_HEALTH_COMPLETE = "Internal HCheck: Complete";
    /**
     * Fixed texts for internal and external health check results.
     */
    String EXTERNAL_CHECK_HEALTH_COMPLETE = "External HCheck: Complete";

    /**
     * Fully qualified class names kept as strings rather than class literals, so renaming or
     * moving one of these classes is not caught at compile time.
     */
    String SERVICE_CLASS_CASH_DRAWER = "com.fenvilia.services.cashdrawer.CashDrawerService";
    String SERVICE_CLASS_MSR = "com.fenvilia.services.msr.MSRService";
    String SERVICE_CLASS_POS_PRINTER = "com.fenvilia.services.posprinter.POSPrinterService";
    String SERVICE_CLASS_SMART_CARD_RW = "com.fenvilia.services.smartcardrw.SmartCardRWService";
    String SERVICE_CLASS_LOCAL_SMART_CARD_RW = "com.fenvilia.services.localsmartcardrw.LocalSmartCardRWService";

    String SERVICE_INSTANCE_FACTORY_CLASS = "com.fenvilia.loader.ServiceInstanceFactory";

    String JPOS_VERSION = "1.14";

    String VENDOR_NAME = "EXAMPLEPOS";

    String VENDOR_URL = "http://www.vendor.example";

    /**
     * Messages for the exceptions the services raise; the bar code and bitmap alignment messages
     * share the same text, so the message alone does not tell which call failed.
     */
    String ERROR_INVALID_LOGICCAL_NAME = "Invalid logical name.";

    String ERROR_INVALID_DEVICE_BUS = "Invalid device bus.";

    String ERROR_INVALID_DEVICE_CATEGORY = "Invalid device category.";

    String ERROR_INVALID_PRODUCT_NAME = "Invalid product name.";

    String ERROR_METHOD_NOT_SUPPORTED = "The specified method is not supported by the UnifiedPOS Service.";

    String ERROR_CANNOT_BE_CLAIMED = "This device cannot be claimed for exclusive access.";

    String ERROR_NOT_HAVE_EXCLUSIVE_ACCESS = "The application does not have exclusive access to the device.";

    String ERROR_CLAIM_TIMEOUT = "Another application has exclusive access to the device, and did not relinquish control before timeout milliseconds expired.";

    String ERROR_DEVICE_NOT_ENABLED = "The device is not enabled.";

    String ERROR_HEALTH_CHECK_LEVEL_NOT_SUPPORTED = "The specified health check level is not supported by the UnifiedPOS Service.";

    String ERROR_TEXT_NULL_OR_LENGTH_ZERO = "Specified text is null or length is zero";

    String ERROR_BAR_CODE_DATA = "Not all characters in data are supported by symbology";

    String ERROR_BAR_CODE_HEIGHT_WIDTH = "Height or width is zero or too big";

    String ERROR_BAR_CODE_SYMBOLOGY = "Symbology is not supported";

    String ERROR_BAR_CODE_ALIGNMENT = "Alignment is invalid or too big";

    String ERROR_BAR_CODE_TEXT_POSITION = "textPosition is invalid";

    String ERROR_BITMAP_FILE_NAME = "fileName was not found";

    String ERROR_BITMAP_WIDTH = "width parameter is invalid or too big";

    String ERROR_BITMAP_ALIGNMENT = "Alignment is invalid or too big";

    String ERROR_INVALID_PARAMETER = "Invalid parameter";

    String ERROR_COMMAND_INVALID = "Command is invalid";

    String ERROR_MSR_NOT_AUTO = "MSR setting value is not read mode AUTO trigger";

    String ERROR_SCR_NOT_VALID_COUNT = "The count value is not valid for the smart card present in the SCR/W.";

    String ERROR_SCR_NOT_VALID_ACTION = "The action is not valid for the type of smart card present in the SCR/W.";

    String ERROR_SCR_BUFFER_NOT_ENOUGH = "Buffer not large enough";

    String ERROR_SCR_RESPONSE_INVALID = "The response of SCR/W is invalid";

    String ERROR_FILE_NOT_EXIST_OR_DIRECTORY = "File does not exist or File is a directory.";

    String ERROR_ILLEGAL_PARAMETER = "An invalid parameter value was used.";

    /**
     * A nested enum in an interface is implicitly static, so its values are used without any
     * instance.
     */
    enum CUSTOM_SERVICE {
        NONE,
        SECTOR,
        PAX
    }
    /**
     * A separator and a default port number for network addresses.
     */
    String PORT_DELIMITER = ":";
    int DEFAULT_PORT = 9100;
    String MANUFACTURER = "_BIXOLON";

    /**
     * As an interface field this is implicitly final, so it stays NONE at run time and selecting
     * another custom service needs this line edited.
     */
    CUSTOM_SERVICE customService = CUSTOM_SERVICE.NONE;
}
