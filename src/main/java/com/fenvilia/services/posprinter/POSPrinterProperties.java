/*
 * Holds the capability flags, settings and live status of a receipt printer for a JavaPOS-style
 * printer service, with jpos.POSPrinterConst supplying the standard constant values. Most values
 * are final fields fixed at construction and exposed only through getters. A smaller set has
 * setters, so other code can record what it learns from the device: receipt paper-cut, near-end
 * and mark-feed support, paper and cover state, error details and page-mode position. The journal
 * and slip stations are reported absent, and every one of their settings is false, zero, empty or
 * unknown. setCharacterSet is the only setter that does more than assign: it translates the
 * requested value before storing it.
 */
package com.fenvilia.services.posprinter;

import com.fenvilia.BXLConst;
import com.fenvilia.services.CommonProperties;

import jpos.POSPrinterConst;

/**
 * Fields are grouped by station (shared, journal, receipt, slip), then settings and status. A
 * final field has no setter, so it reports the same value for the life of the object; only the
 * non-final fields change.
 */
public class POSPrinterProperties extends CommonProperties {
	/**
	 * POSPrinterBase Capabilities.
	 */
	protected final boolean capUpdateFirmware							= true;
	
	/**
	 * Reported character-set capability is fixed to the JavaPOS Unicode constant, independent of
	 * the characterSet value chosen through setCharacterSet.
	 */
	private final int capCharacterSet 									= POSPrinterConst.PTR_CCS_UNICODE;
	/**
	 * All four concurrent-printing flags are false, so no two stations, and no station together
	 * with page mode, are reported as printing at the same time.
	 */
	private final boolean capConcurrentJrnRec 							= false;
	private final boolean capConcurrentJrnSlp 							= false;
	private final boolean capConcurrentPageMode 						= false;
	private final boolean capConcurrentRecSlp 							= false;
	/**
	 * The cover sensor capability is true, which gives coverOpen a meaning; coverOpen itself
	 * changes only through setCoverOpen.
	 */
	private final boolean capCoverSensor 								= true;
	private final boolean capMapCharacterSet 							= true;
	/**
	 * Transaction support is reported true, while flagWhenIdle and asyncMode, further down, are
	 * separate settings.
	 */
	private final boolean capTransaction 								= true;

	/**
	 * Journal Capabilities
	 */
	private final boolean capJrnPresent 								= false;
	/**
	 * Every journal capability is false or zero, which matches capJrnPresent being false; the
	 * journal metrics further down are also zero or empty.
	 */
	private final boolean capJrn2Color 									= false;
	private final boolean capJrnBold 									= false;
	private final boolean capJrnDhigh 									= false;
	private final boolean capJrnDwide 									= false;
	private final boolean capJrnDwideDhigh 								= false;
	private final boolean capJrnEmptySensor 							= false;
	private final boolean capJrnItalic 									= false;
	private final boolean capJrnNearEndSensor 							= false;
	private final boolean capJrnUnderline 								= false;
	/**
	 * As an int capability, zero sets no sensor or colour bits for the journal.
	 */
	private final int capJrnCartridgeSensor 							= 0;
	private final int capJrnColor 										= 0;

	/**
	 * Receipt Capabilities
	 */
	private boolean capRecPresent;
	/**
	 * These receipt capabilities are fixed. Bar code, bitmap, bold, double-height, double-width
	 * and underline are true, while italic and every rotation are false.
	 */
	private final boolean capRec2Color 									= false;
	private final boolean capRecBarCode 								= true;
	private final boolean capRecBitmap 									= true;
	private final boolean capRecBold 									= true;
	private final boolean capRecDhigh 									= true;
	private final boolean capRecDwide 									= true;
	private final boolean capRecDwideDhigh 								= true;
	private final boolean capRecEmptySensor 							= true;
	private final boolean capRecItalic 									= false;
	private final boolean capRecLeft90 									= false;
	/**
	 * capRecNearEndSensor, capRecPapercut and capRecMarkFeed have no initializer, so they read
	 * false, false and 0 until their setters are called.
	 */
	private boolean capRecNearEndSensor;
	private boolean capRecPapercut;
	private final boolean capRecRight90 								= false;
	private final boolean capRecRotate180 								= false;
	private final boolean capRecStamp 									= false;
	private final boolean capRecUnderline 								= true;
	private final int capRecCartridgeSensor 							= 0;
	/**
	 * Unlike the other capability ints, receipt colour starts at PTR_COLOR_PRIMARY and can be
	 * replaced through setCapRecColor.
	 */
	private int capRecColor 											= POSPrinterConst.PTR_COLOR_PRIMARY;
	private int capRecMarkFeed;
	/**
	 * Page mode on the receipt starts enabled but can be switched off with setCapRecPageMode;
	 * pageModeStation stays fixed to the receipt either way.
	 */
	private boolean capRecPageMode 										= true;
	private final int capRecRuledLine 									= 0;

	/** 
	 * Slip Capabilities
	 */
	private final boolean capSlpPresent 								= false;
	/**
	 * The slip station is entirely absent: each flag is false, each count is zero, and the
	 * rotation lists below are empty strings.
	 */
	private final boolean capSlpFullslip 								= false;
	private final boolean capSlp2Color 									= false;
	private final boolean capSlpBarCode 								= false;
	private final boolean capSlpBitmap 									= false;
	private final boolean capSlpBold 									= false;
	private final boolean capSlpDhigh 									= false;
	private final boolean capSlpDwide 									= false;
	private final boolean capSlpDwideDhigh 							= false;
	private final boolean capSlpEmptySensor								= false;
	private final boolean capSlpItalic 									= false;
	private final boolean capSlpLeft90 									= false;
	private final boolean capSlpNearEndSensor 							= false;
	private final boolean capSlpRight90 								= false;
	private final boolean capSlpRotate180 								= false;
	private final boolean capSlpUnderline 								= false;
	private final boolean capSlpBothSidesPrint 							= false;
	private final int capSlpCartridgeSensor 							= 0;
	private final int capSlpColor 										= 0;
	private final boolean capSlpPageMode 								= false;
	private final int capSlpRuledLine 									= 0;

	/**
	 * asyncMode starts false and is only a stored flag; nothing in this class changes behaviour
	 * based on it.
	 */
	private boolean asyncMode 											= false;
	/**
	 * The encoding starts at BXLConst.CE_ASCII and setCharacterEncoding stores any int without
	 * checking it.
	 */
	private int characterEncoding 										= BXLConst.CE_ASCII;
	private final int cartridgeNotify 									= POSPrinterConst.PTR_CN_DISABLED;
	/**
	 * The initial 437 equals the fallback of setCharacterSet, so a fresh object and one given an
	 * unknown value report the same characterSet.
	 */
	private int characterSet 											= 437;
	/**
	 * displayCharacterSet is separate from characterSet: it starts at 0 and is stored exactly as
	 * given, with no translation.
	 */
	private int displayCharacterSet 									= 0;
	private boolean isPresenter 										= false;
	/**
	 * A comma-separated list of the requested values setCharacterSet accepts. setCharacterSet also
	 * accepts 2312, 5601, 6605 and 8374, which this list does not name.
	 */
	private final String characterSetList 								= "437,737,775,850,852,855,857,858,860,862,863,864,865,866,928,1250,1251,1252,1253,1254,1255,1256,1257,1258,7065,7565,7572,8411,8414,8416,8418,8442,3031,3032";
	/**
	 * coverOpen, offline and errorLevel have no initializer, so they start false, false and 0
	 * until their setters record device state.
	 */
	private boolean coverOpen;
	private boolean offline;
	private int errorLevel;
	private boolean batteryLow 											= false;
	/**
	 * Errors are always attributed to the receipt station, the only one reported present.
	 */
	private final int errorStation 										= POSPrinterConst.PTR_S_RECEIPT;
	/**
	 * errorString is null until setErrorString is called, so callers reading it early must handle
	 * null.
	 */
	private String errorString;
	private final String fontTypefaceList 								= "Gothic";
	private final boolean flagWhenIdle 									= false;
	private final boolean mapCharacterSet 								= true;
	/**
	 * Map mode is fixed to dots and has no setter, so position and size values stored here are not
	 * converted between units.
	 */
	private final int mapMode 											= POSPrinterConst.PTR_MM_DOTS;
	/**
	 * pageModeArea starts null and is stored as the caller's string, with no parsing or format
	 * check.
	 */
	private String pageModeArea;
	private final int pageModeDescriptor 								= 15;
	/**
	 * Horizontal position, vertical position and print direction start at -1. pageModePrintArea
	 * starts null, and setters replace these values without range checks.
	 */
	private int pageModeHorizontalPosition 								= -1;
	private int pageModeVerticalPosition								= -1;
	private String pageModePrintArea 									= null;
	private int pageModePrintDirection 									= -1;
	private final int pageModeStation 									= POSPrinterConst.PTR_S_RECEIPT;
	private final int rotateSpecial 									= POSPrinterConst.PTR_RP_NORMAL;

	/**
	 * Journal metrics are zero or empty, consistent with the journal being absent.
	 */
	private final int jrnLineChars 										= 0;
	private final String jrnLineCharsList 								= "";
	private final int jrnLineHeight 									= 0;
	private final int jrnLineSpacing 									= 0;
	private final int jrnLineWidth 										= 0;
	private final boolean jrnLetterQuality 								= false;
	private final boolean jrnEmpty 										= false;
	private final boolean jrnNearEnd 									= false;
	private final int jrnCartridgeState 								= POSPrinterConst.PTR_CART_UNKNOWN;
	private final int jrnCurrentCartridge 								= 0;

	/**
	 * Receipt line metrics have no initializer. recLineChars, recLineHeight and recLineWidth read
	 * 0, and recLineCharsList reads null rather than empty, until set. The journal and slip lists
	 * use "" instead.
	 */
	private int recLineChars;
	private String recLineCharsList;
	private int recLineHeight;
	/**
	 * Line spacing is fixed to BXLConst.DEFAULT_LINE_SPACING and has only a getter, unlike the
	 * other receipt line metrics.
	 */
	private final int recLineSpacing 									= BXLConst.DEFAULT_LINE_SPACING;
	private int recLineWidth;
	private final boolean recLetterQuality 								= false;
	private boolean recEmpty;
	private boolean recNearEnd;
	/**
	 * Sideways limits are zero, matching capRecLeft90 and capRecRight90 being false.
	 */
	private final int recSidewaysMaxLines 								= 0;
	private final int recSidewaysMaxChars 								= 0;
	private final int recLinesToPaperCut								= 0;
	/**
	 * Each rotation list holds only "0", matching the false rotation capabilities above.
	 */
	private final String recBarCodeRotationList							= "0";
	private final String recBitmapRotationList 							= "0";
	private final int recCartridgeState 								= POSPrinterConst.PTR_CART_UNKNOWN;
	private final int recCurrentCartridge 								= 0;

	/**
	 * Slip metrics are all zero, empty or unknown, so slip getters return the same values whatever
	 * else changes.
	 */
	private final int slpLineChars 										= 0;
	private final String slpLineCharsList 								= "";
	private final int slpLineHeight 									= 0;
	private final int slpLineSpacing 									= 0;
	private final int slpLineWidth 										= 0;
	private final boolean slpLetterQuality 								= false;
	private final boolean slpEmpty 										= false;
	private final boolean slpNearEnd 									= false;
	private final int slpSidewaysMaxLines 								= 0;
	private final int slpSidewaysMaxChars 								= 0;
	private final int slpMaxLines 										= 0;
	private final int slpLinesNearEndToEnd 								= 0;
	private final String slpBarCodeRotationList 						= "";
	private final String slpBitmapRotationList 							= "";
	private final int slpPrintSide 										= POSPrinterConst.PTR_PS_UNKNOWN;
	private final int slpCartridgeState 								= POSPrinterConst.PTR_CART_UNKNOWN;
	private final int slpCurrentCartridge 								= 0;

	/**
	 * printerStatus starts at 0 and holds whatever int the caller stores; no bits are interpreted
	 * here.
	 */
	private int printerStatus 											= 0;
	
	/**
	 * Receipt presence starts false. It reads true only after setCapRecPresent(true), even though
	 * the other receipt capabilities are already populated.
	 */
	public boolean isCapRecPresent() {
		return capRecPresent;
	}

	public void setCapRecPresent(boolean capRecPresent) {
		this.capRecPresent = capRecPresent;
	}

	public boolean isCapRecNearEndSensor() {
		return capRecNearEndSensor;
	}

	public void setCapRecNearEndSensor(boolean capRecNearEndSensor) {
		this.capRecNearEndSensor = capRecNearEndSensor;
	}

	public boolean isCapRecPapercut() {
		return capRecPapercut;
	}

	public void setCapRecPapercut(boolean capRecPapercut) {
		this.capRecPapercut = capRecPapercut;
	}

    /**
     * Mark-feed capability is an int rather than a flag and starts at 0 until set.
     */
    public int getCapRecMarkFeed() {
        return capRecMarkFeed;
    }

    public void setCapRecMarkFeed(int capRecMarkFeed) {
        this.capRecMarkFeed = capRecMarkFeed;
    }

	public boolean isAsyncMode() {
		return asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) {
		this.asyncMode = asyncMode;
	}

	public int getCharacterEncoding() {
		return characterEncoding;
	}

	/**
	 * Stores the encoding as given; characterEncoding and characterSet are kept independently and
	 * neither setter updates the other.
	 */
	public void setCharacterEncoding(int encoding) {
		this.characterEncoding = encoding;
	}

	/**
	 * Returns the translated value, not necessarily the one passed in. For example, after
	 * setCharacterSet(7565) this returns 1, and after setCharacterSet(437) it returns 437.
	 */
	public int getCharacterSet() {
		return characterSet;
	}

	// Maps the requested character set to the printer's internal code; unknown values fall back to 437
	public void setCharacterSet(int characterSet) {
        // Values from 437 through 1258 are stored unchanged. From 2312 onward, each accepted value
        // is replaced by a different stored code.
        switch (characterSet) {
        case 437:
            this.characterSet = 437;
            break;
        case 737:
            this.characterSet = 737;
            break;
        case 775:
            this.characterSet = 775;
            break;
        case 850:
            this.characterSet = 850;
            break;
        case 852:
            this.characterSet = 852;
            break;
        case 855:
            this.characterSet = 855;
            break;
        case 857:
            this.characterSet = 857;
            break;
        case 858:
            this.characterSet = 858;
            break;
        case 860:
            this.characterSet = 860;
            break;
        case 862:
            this.characterSet = 862;
            break;
        case 863:
            this.characterSet = 863;
            break;
        case 864:
            this.characterSet = 864;
            break;
        case 865:
            this.characterSet = 865;
            break;
        case 866:
            this.characterSet = 866;
            break;
        case 928:
            this.characterSet = 928;
            break;
        case 1250:
            this.characterSet = 1250;
            break;
        case 1251:
            this.characterSet = 1251;
            break;
        case 1252:
            this.characterSet = 1252;
            break;
        case 1253:
            this.characterSet = 1253;
            break;
        case 1254:
            this.characterSet = 1254;
            break;
        case 1255:
            this.characterSet = 1255;
            break;
        case 1256:
            this.characterSet = 1256;
            break;
        case 1257:
            this.characterSet = 1257;
            break;
        case 1258:
            this.characterSet = 1258;
            break;
        // In this translated group, the value passed in is not what getCharacterSet returns. For
        // example, 2312 is stored as 936 and 3031 is stored as 49.
        case 2312:
            this.characterSet = 936;
            break;
        case 3031:
            this.characterSet = 49;
            break;
        case 3032:
            this.characterSet = 50;
            break;
        case 5601:
            this.characterSet = 949;
            break;
        case 6605:
            this.characterSet = 950;
            break;
        case 7065:
            this.characterSet = 27;
            break;
        case 7565:
            this.characterSet = 1;
            break;
        case 7572:
            this.characterSet = 42;
            break;
        case 8374:
            this.characterSet = 932;
            break;
        case 8411:
            this.characterSet = 34;
            break;
        case 8414:
            this.characterSet = 31;
            break;
        case 8416:
            this.characterSet = 39;
            break;
        case 8418:
            this.characterSet = 35;
            break;
        case 8442:
            this.characterSet = 23;
            break;
        // Any value not listed, including 0 and negatives, silently becomes 437. The call raises
        // no error, so a caller cannot tell a fallback from a real selection of 437.
        default:
            this.characterSet = 437;
            break;
        }
    }

	public int getDisplayCharacterSet() {
		return displayCharacterSet;
	}

	/**
	 * Stored without going through the setCharacterSet translation, so 3031 stays 3031 here.
	 */
	public void setDisplayCharacterSet(int characterSet) {
		this.displayCharacterSet = characterSet;
	}

	public boolean isCoverOpen() {
		return coverOpen;
	}

	public void setCoverOpen(boolean coverOpen) {
		this.coverOpen = coverOpen;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isBatteryLow() {
		return batteryLow;
	}

	public void setBatteryLow(boolean batteryLow) {
		this.batteryLow = batteryLow;
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	/**
	 * Stores any int; nothing here ties errorLevel to errorString or errorStation.
	 */
	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getPageModeArea() {
		return pageModeArea;
	}

	/**
	 * Stores the string reference as given, including null.
	 */
	public void setPageModeArea(String area) {
		this.pageModeArea = area;
	}

	public int getPageModeHorizontalPosition() {
		return pageModeHorizontalPosition;
	}

	/**
	 * Page-mode position and direction setters accept any int, including -1 or values beyond the
	 * printable area.
	 */
	public void setPageModeHorizontalPosition(int position) {
		this.pageModeHorizontalPosition = position;
	}

	public String getPageModePrintArea() {
		return pageModePrintArea;
	}

	public void setPageModePrintArea(String pageModePrintArea) {
		this.pageModePrintArea = pageModePrintArea;
	}

	public int getPageModePrintDirection() {
		return pageModePrintDirection;
	}

	public void setPageModePrintDirection(int direction) {
		this.pageModePrintDirection = direction;
	}

	public int getPageModeVerticalPosition() {
		return pageModeVerticalPosition;
	}

	public void setPageModeVerticalPosition(int position) {
		this.pageModeVerticalPosition = position;
	}

	public int getRecLineChars() {
		return recLineChars;
	}

	/**
	 * recLineChars, recLineWidth and recLineCharsList are set independently, and nothing here
	 * keeps them consistent with each other.
	 */
	public void setRecLineChars(int recLineChars) {
		this.recLineChars = recLineChars;
	}

	public String getRecLineCharsList() {
		return recLineCharsList;
	}

	public void setRecLineCharsList(String recLineCharsList) {
		this.recLineCharsList = recLineCharsList;
	}

	public int getRecLineHeight() {
		return recLineHeight;
	}

	public void setRecLineHeight(int recLineHeight) {
		this.recLineHeight = recLineHeight;
	}

	/**
	 * Always returns the fixed default spacing, because recLineSpacing has no setter.
	 */
	public int getRecLineSpacing() {
		return recLineSpacing;
	}

	public int getRecLineWidth() {
		return recLineWidth;
	}

	public void setRecLineWidth(int recLineWidth) {
		this.recLineWidth = recLineWidth;
	}

	/**
	 * recEmpty and recNearEnd are status flags set by callers. The near-end flag is recorded even
	 * when capRecNearEndSensor is false.
	 */
	public boolean isRecEmpty() {
		return recEmpty;
	}

	public void setRecEmpty(boolean recEmpty) {
		this.recEmpty = recEmpty;
	}

	public boolean isRecNearEnd() {
		return recNearEnd;
	}

	public void setRecNearEnd(boolean recNearEnd) {
		this.recNearEnd = recNearEnd;
	}

	/**
	 * From here, the capability getters return final fields, so their results cannot be changed
	 * after construction.
	 */
	public int getCapCharacterSet() {
		return capCharacterSet;
	}

	public boolean isCapConcurrentJrnRec() {
		return capConcurrentJrnRec;
	}

	public boolean isCapConcurrentJrnSlp() {
		return capConcurrentJrnSlp;
	}

	public boolean isCapConcurrentPageMode() {
		return capConcurrentPageMode;
	}

	public boolean isCapConcurrentRecSlp() {
		return capConcurrentRecSlp;
	}

	public boolean isCapCoverSensor() {
		return capCoverSensor;
	}

	public boolean isCapMapCharacterSet() {
		return capMapCharacterSet;
	}

	public boolean isCapTransaction() {
		return capTransaction;
	}

	public boolean isCapJrnPresent() {
		return capJrnPresent;
	}

	public boolean isCapJrn2Color() {
		return capJrn2Color;
	}

	public boolean isCapJrnBold() {
		return capJrnBold;
	}

	public boolean isCapJrnDhigh() {
		return capJrnDhigh;
	}

	public boolean isCapJrnDwide() {
		return capJrnDwide;
	}

	public boolean isCapJrnDwideDhigh() {
		return capJrnDwideDhigh;
	}

	public boolean isCapJrnEmptySensor() {
		return capJrnEmptySensor;
	}

	public boolean isCapJrnItalic() {
		return capJrnItalic;
	}

	public boolean isCapJrnNearEndSensor() {
		return capJrnNearEndSensor;
	}

	public boolean isCapJrnUnderline() {
		return capJrnUnderline;
	}

	public int getCapJrnCartridgeSensor() {
		return capJrnCartridgeSensor;
	}

	public int getCapJrnColor() {
		return capJrnColor;
	}

	public boolean isCapRec2Color() {
		return capRec2Color;
	}

	public boolean isCapRecBarCode() {
		return capRecBarCode;
	}

	public boolean isCapRecBitmap() {
		return capRecBitmap;
	}

	public boolean isCapRecBold() {
		return capRecBold;
	}

	public boolean isCapRecDhigh() {
		return capRecDhigh;
	}

	public boolean isCapRecDwide() {
		return capRecDwide;
	}

	public boolean isCapRecDwideDhigh() {
		return capRecDwideDhigh;
	}

	public boolean isCapRecEmptySensor() {
		return capRecEmptySensor;
	}

	public boolean isCapRecItalic() {
		return capRecItalic;
	}

	public boolean isCapRecLeft90() {
		return capRecLeft90;
	}

	public boolean isCapRecRight90() {
		return capRecRight90;
	}

	public boolean isCapRecRotate180() {
		return capRecRotate180;
	}

	public boolean isCapRecStamp() {
		return capRecStamp;
	}

	public boolean isCapRecUnderline() {
		return capRecUnderline;
	}

	public int getCapRecCartridgeSensor() {
		return capRecCartridgeSensor;
	}

	/**
	 * capRecColor is one of the few capability fields with both getter and setter.
	 */
	public int getCapRecColor() {
		return capRecColor;
	}

	public void setCapRecColor(int capRecColor) {
		this.capRecColor = capRecColor;
	}

	/**
	 * Returns the current page-mode capability, which starts true.
	 */
	public boolean isCapRecPageMode() {
		return capRecPageMode;
	}

	public void setCapRecPageMode(boolean capRecPageMode) {
		this.capRecPageMode = capRecPageMode;
	}

	public int getCapRecRuledLine() {
		return capRecRuledLine;
	}

	public boolean isCapSlpPresent() {
		return capSlpPresent;
	}

	public boolean isCapSlpFullslip() {
		return capSlpFullslip;
	}

	public boolean isCapSlp2Color() {
		return capSlp2Color;
	}

	public boolean isCapSlpBarCode() {
		return capSlpBarCode;
	}

	public boolean isCapSlpBitmap() {
		return capSlpBitmap;
	}

	public boolean isCapSlpBold() {
		return capSlpBold;
	}

	public boolean isCapSlpDhigh() {
		return capSlpDhigh;
	}

	public boolean isCapSlpDwide() {
		return capSlpDwide;
	}

	public boolean isCapSlpDwideDhigh() {
		return capSlpDwideDhigh;
	}

	public boolean isCapSlpEmptySensor() {
		return capSlpEmptySensor;
	}

	public boolean isCapSlpItalic() {
		return capSlpItalic;
	}

	public boolean isCapSlpLeft90() {
		return capSlpLeft90;
	}

	public boolean isCapSlpNearEndSensor() {
		return capSlpNearEndSensor;
	}

	public boolean isCapSlpRight90() {
		return capSlpRight90;
	}

	public boolean isCapSlpRotate180() {
		return capSlpRotate180;
	}

	public boolean isCapSlpUnderline() {
		return capSlpUnderline;
	}

	public boolean isCapSlpBothSidesPrint() {
		return capSlpBothSidesPrint;
	}

	public int getCapSlpCartridgeSensor() {
		return capSlpCartridgeSensor;
	}

	public int getCapSlpColor() {
		return capSlpColor;
	}

	public boolean isCapSlpPageMode() {
		return capSlpPageMode;
	}

	public int getCapSlpRuledLine() {
		return capSlpRuledLine;
	}

	/**
	 * Cartridge notification is fixed to PTR_CN_DISABLED and has no setter.
	 */
	public int getCartridgeNotify() {
		return cartridgeNotify;
	}

	/**
	 * Returns the fixed list of requested values; it does not reflect the translated codes that
	 * getCharacterSet returns.
	 */
	public String getCharacterSetList() {
		return characterSetList;
	}

	public int getErrorStation() {
		return errorStation;
	}

	public String getFontTypefaceList() {
		return fontTypefaceList;
	}

	public boolean isFlagWhenIdle() {
		return flagWhenIdle;
	}

	/**
	 * Character-set mapping is always reported on, matching capMapCharacterSet.
	 */
	public boolean isMapCharacterSet() {
		return mapCharacterSet;
	}

	public int getMapMode() {
		return mapMode;
	}

	public int getPageModeDescriptor() {
		return pageModeDescriptor;
	}

	public int getPageModeStation() {
		return pageModeStation;
	}

	public int getRotateSpecial() {
		return rotateSpecial;
	}

	/**
	 * Journal getters from here return constants, because the journal is reported absent.
	 */
	public int getJrnLineChars() {
		return jrnLineChars;
	}

	public String getJrnLineCharsList() {
		return jrnLineCharsList;
	}

	public int getJrnLineHeight() {
		return jrnLineHeight;
	}

	public int getJrnLineSpacing() {
		return jrnLineSpacing;
	}

	public int getJrnLineWidth() {
		return jrnLineWidth;
	}

	public boolean isJrnLetterQuality() {
		return jrnLetterQuality;
	}

	public boolean isJrnEmpty() {
		return jrnEmpty;
	}

	public boolean isJrnNearEnd() {
		return jrnNearEnd;
	}

	public int getJrnCartridgeState() {
		return jrnCartridgeState;
	}

	public int getJrnCurrentCartridge() {
		return jrnCurrentCartridge;
	}

	/**
	 * Letter quality is fixed false for the receipt, and the receipt sideways and paper-cut line
	 * counts below are fixed at zero.
	 */
	public boolean isRecLetterQuality() {
		return recLetterQuality;
	}

	public int getRecSidewaysMaxLines() {
		return recSidewaysMaxLines;
	}

	public int getRecSidewaysMaxChars() {
		return recSidewaysMaxChars;
	}

	public int getRecLinesToPaperCut() {
		return recLinesToPaperCut;
	}

	public String getRecBarCodeRotationList() {
		return recBarCodeRotationList;
	}

	public String getRecBitmapRotationList() {
		return recBitmapRotationList;
	}

	public int getRecCartridgeState() {
		return recCartridgeState;
	}

	public int getRecCurrentCartridge() {
		return recCurrentCartridge;
	}

	/**
	 * Slip getters from here return constants: zero, empty strings or the PTR_PS_UNKNOWN and
	 * PTR_CART_UNKNOWN codes.
	 */
	public int getSlpLineChars() {
		return slpLineChars;
	}

	public String getSlpLineCharsList() {
		return slpLineCharsList;
	}

	public int getSlpLineHeight() {
		return slpLineHeight;
	}

	public int getSlpLineSpacing() {
		return slpLineSpacing;
	}

	public int getSlpLineWidth() {
		return slpLineWidth;
	}

	public boolean isSlpLetterQuality() {
		return slpLetterQuality;
	}

	public boolean isSlpEmpty() {
		return slpEmpty;
	}

	public boolean isSlpNearEnd() {
		return slpNearEnd;
	}

	public int getSlpSidewaysMaxLines() {
		return slpSidewaysMaxLines;
	}

	public int getSlpSidewaysMaxChars() {
		return slpSidewaysMaxChars;
	}

	public int getSlpMaxLines() {
		return slpMaxLines;
	}

	public int getSlpLinesNearEndToEnd() {
		return slpLinesNearEndToEnd;
	}

	public String getSlpBarCodeRotationList() {
		return slpBarCodeRotationList;
	}

	public String getSlpBitmapRotationList() {
		return slpBitmapRotationList;
	}

	public int getSlpPrintSide() {
		return slpPrintSide;
	}

	public int getSlpCartridgeState() {
		return slpCartridgeState;
	}

	public int getSlpCurrentCartridge() {
		return slpCurrentCartridge;
	}

	/**
	 * Stores the raw status int unchanged; getPrinterStatus returns it as stored.
	 */
	public void setPrinterStatus(int status) {
		this.printerStatus = status;
	}
	
	public int getPrinterStatus() { 
		 return printerStatus;
	}

	/**
	 * Uses a get prefix although it returns a boolean; the backing field is named isPresenter and
	 * starts false.
	 */
	public boolean getPresenter() { 
		 return isPresenter;
	}

	public void setPresenter(boolean presenter) { 
		isPresenter = presenter;
	}
}
