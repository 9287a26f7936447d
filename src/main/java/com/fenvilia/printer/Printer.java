/*
 * Builds the printer command bytes that a POS printer service sends for self-test, code pages,
 * text, images, NV image storage and page-mode control. At construction it also fills the shared
 * POSPrinterProperties with descriptions and a character set. Most builders follow one pattern:
 * clear the shared EscPosEmul or PosImage instance, add one command, then pop the whole buffer,
 * returning null when nothing was queued. Text and image output passes through
 * insertPageModePositionData, which prepends any pending page-mode position once and then clears
 * it. In this class isPageMode is changed only by getPageModePrintData, and it gates the position,
 * area and direction output.
 */
package com.fenvilia.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.image.PosImage;
import com.bixolon.commonlib.log.LogService;
import com.caverock.androidsvg.SVG;
import com.fenvilia.BXLConst;
import com.fenvilia.printer.builder.EscapeSequenceBuilder;
import com.fenvilia.services.posprinter.POSPrinterProperties;

import java.io.FileInputStream;

import jpos.POSPrinterConst;

public abstract class Printer {
	private static final String TAG = Printer.class.getSimpleName();
	public static boolean isLoadLibrary = false;

	protected final String deviceName;
	protected final POSPrinterProperties properties;
	/**
	 * Code page name as given; the constructor matches substrings of it to choose the numeric
	 * character set and puts it into the physical device description.
	 */
	protected final String codePage;

	/**
	 * Public and mutable; read by insertPageModePositionData, getSvgBitmapData,
	 * getPageModePrintArea and getPageModePrintDirection to decide what to emit.
	 */
	public boolean isPageMode = false;

	/**
	 * Writes descriptions and defaults into the properties object it receives, so the caller's
	 * object is changed; subclass constructors then add their line-width settings after this
	 * returns.
	 */
	public Printer(String deviceName, POSPrinterProperties properties,
			String codePage, String bleDeviceName) {
		this.deviceName = deviceName;
		this.properties = properties;
		this.codePage = codePage;
		
		properties
				.setDeviceControlDescription(String
						.format("%s UnifiedPOS compatible Control, (C) 2014 BIXOLON",
								"POSPrinter"));
		properties
				.setDeviceServiceDescription(String
						.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 BIXOLON",
								deviceName));
		properties.setPhysicalDeviceDescription(String.format(
				"BIXOLON %s Printer, %s Version", deviceName, this.codePage));
		
		// Both branches store a string equal to bleDeviceName, so the physical device name always
		// follows that argument.
		if(deviceName.equals(bleDeviceName)) {
			properties.setPhysicalDeviceName(deviceName);
		} else {
			properties.setPhysicalDeviceName(bleDeviceName);
		}
		this.properties.setRecLineHeight(24);

		// The first matching substring wins, so the broad tests near the end, contains("GB") and
		// contains("JIS"), must stay after the more specific names. A code page name that matches
		// none of the tests leaves the character set in properties unchanged.
		if (codePage.contains("PC437")) {
			this.properties.setCharacterSet(437);
		} else if (codePage.contains("PC737")) {
			this.properties.setCharacterSet(737);
		} else if (codePage.contains("PC775")) {
			this.properties.setCharacterSet(775);
		} else if (codePage.contains("PC850")) {
			this.properties.setCharacterSet(850);
		} else if (codePage.contains("PC852")) {
			this.properties.setCharacterSet(852);
		} else if (codePage.contains("PC855")) {
			this.properties.setCharacterSet(855);
		} else if (codePage.contains("PC857")) {
			this.properties.setCharacterSet(857);
		} else if (codePage.contains("PC858")) {
			this.properties.setCharacterSet(858);
		} else if (codePage.contains("PC860")) {
			this.properties.setCharacterSet(860);
		} else if (codePage.contains("PC862")) {
			this.properties.setCharacterSet(862);
		} else if (codePage.contains("PC863")) {
			this.properties.setCharacterSet(863);
		} else if (codePage.contains("PC864")) {
			this.properties.setCharacterSet(864);
		} else if (codePage.contains("PC865")) {
			this.properties.setCharacterSet(865);
		} else if (codePage.contains("PC866")) {
			this.properties.setCharacterSet(866);
		} else if (codePage.contains("PC928")) {
			this.properties.setCharacterSet(928);
		} else if (codePage.contains("WPC1250")) {
			this.properties.setCharacterSet(1250);
		} else if (codePage.contains("WPC1251")) {
			this.properties.setCharacterSet(1251);
		} else if (codePage.contains("WPC1252")) {
			this.properties.setCharacterSet(1252);
		} else if (codePage.contains("WPC1253")) {
			this.properties.setCharacterSet(1253);
		} else if (codePage.contains("WPC1254")) {
			this.properties.setCharacterSet(1254);
		} else if (codePage.contains("WPC1255")) {
			this.properties.setCharacterSet(1255);
		} else if (codePage.contains("WPC1256")) {
			this.properties.setCharacterSet(1256);
		} else if (codePage.contains("WPC1257")) {
			this.properties.setCharacterSet(1257);
		} else if (codePage.contains("WPC1258")) {
			this.properties.setCharacterSet(1258);
		} else if (codePage.contains("FARSI")) {
			this.properties.setCharacterSet(7065);
		} else if (codePage.contains("KATAKANA")) {
			this.properties.setCharacterSet(7565);
		} else if (codePage.contains("KHMER")) {
			this.properties.setCharacterSet(7572);
		} else if (codePage.contains("THAI11")) {
			this.properties.setCharacterSet(8411);
		} else if (codePage.contains("THAI14")) {
			this.properties.setCharacterSet(8414);
		} else if (codePage.contains("THAI16")) {
			this.properties.setCharacterSet(8416);
		} else if (codePage.contains("THAI18")) {
			this.properties.setCharacterSet(8418);
		} else if (codePage.contains("THAI42")) {
			this.properties.setCharacterSet(8442);
		} else if (codePage.contains("KS5601")) {
			this.properties.setCharacterSet(5601);
		} else if (codePage.contains("BIG5")) {
			this.properties.setCharacterSet(6605);
		} else if (codePage.contains("GB2312") || codePage.contains("GB")) {
			this.properties.setCharacterSet(2312);
		} else if (codePage.contains("SHIFT-JIS") || codePage.contains("JIS")) {
			this.properties.setCharacterSet(8374);
		} else if (codePage.contains("TCVN-3(1)")) {
			this.properties.setCharacterSet(3031);
		} else if (codePage.contains("TCVN-3(2)")) {
			this.properties.setCharacterSet(3032);
		}
	}

	public boolean isPageMode() {
		return isPageMode;
	}

	public byte[] getSelfTestData() {
		LogService.LogD(2, TAG,
				"++ getSelfTestData ++");
		long ret = 0L;

		// EscPosEmul is a shared instance, so its buffer is cleared first to drop leftovers from
		// an earlier builder. A positive return from the add call means bytes were queued;
		// otherwise the method returns null.
		EscPosEmul emul = EscPosEmul.getInstance();
		emul.BufferClear();

		ret = emul.AddGSBRKA_SelfTest();
		if (0L < ret) {
			return emul.PopAll();
		} else {
			return null;
		}
	}

	public byte[] getCharacterSetData(int characterSet) {
		LogService.LogD(2, TAG,
				"++ getCharacterSetData ++");
		long ret = 0L;

		EscPosEmul emul = EscPosEmul.getInstance();
		emul.BufferClear();
		// characterSet is passed straight to the emulator; it is not checked against the
		// constructor's table.
		ret = emul.AddESCt_Codepage(characterSet);

		if (0L < ret) {
			return emul.PopAll();
		} else {
			return null;
		}
	}

	/**
	 * Loads an image file and converts it to a raster command with the chosen compression. Returns
	 * null if loading fails or the conversion produces no bytes.
	 */
	public byte[] getBitmapData(String sBitmap, int width, int alignment,
			int nScale, int compress, int dither)
			throws IllegalArgumentException {
		LogService.LogD(2, TAG,
				"++ getBitmapData(PATH) ++");
		int nAlignment = 0;
		int nRotate = 0;
		int nThreshold = 127;
		int nScaleH = -1;

		// -1: left, -2: center, -3: right
		switch (alignment) {
		case POSPrinterConst.PTR_BM_CENTER:
			nAlignment = 1;
			break;
		case POSPrinterConst.PTR_BM_RIGHT:
			nAlignment = 2;
			break;
		case POSPrinterConst.PTR_BM_LEFT:
			nAlignment = 0;
			break;
		}

		PosImage posImage = PosImage.getInstance();
		posImage.BufferClear();
		// A compress value outside 0..2 selects no converter, so the buffer stays empty and the
		// method returns null.
		if (posImage.Load(sBitmap)) {
			// 0: none, 1: RLE, 2: LZMA
			switch (compress) {
			case 0:
				posImage.MakeGSv0(width, nAlignment, nScale, nRotate,
						nThreshold, dither, nScaleH);
				break;
			case 1:
				posImage.MakeRLE(width, nAlignment, nScale, nRotate, nThreshold,
						dither, nScaleH);
				break;
			case 2:
				posImage.MakeLzma(width, nAlignment, nScale, nRotate,
						nThreshold, dither, nScaleH);
				break;
			}

			if (0 < posImage.BufferSize()) {

				// The position prefix is added only in page mode; PosImage's buffer has already
				// been popped when insertPageModePositionData clears EscPosEmul.
				return insertPageModePositionData(posImage.PopAll());
			}
		}

		return null;
	}

	/**
	 * Same conversion as the file-path overload, but starting from an in-memory Bitmap.
	 */
	public byte[] getBitmapData(Bitmap bitmap, int width, int alignment,
			int nScale, int compress, int dither) {
		LogService.LogD(2, TAG,
				"++ getBitmapData(BITMAP) ++");
		int nAlignment = 0;
		int nRotate = 0;
		int nThreshold = 127;
		int nScaleH = -1;

		// -1: left, -2: center, -3: right
		switch (alignment) {
		case POSPrinterConst.PTR_BM_CENTER:
			nAlignment = 1;
			break;
		case POSPrinterConst.PTR_BM_RIGHT:
			nAlignment = 2;
			break;
		case POSPrinterConst.PTR_BM_LEFT:
			nAlignment = 0;
			break;
		}

		PosImage posImage = PosImage.getInstance();
		posImage.BufferClear();
		if (posImage.Load(bitmap)) {
			// 0: none, 1: RLE, 2: LZMA
			switch (compress) {
			case 0:
				posImage.MakeGSv0(width, nAlignment, nScale, nRotate,
						nThreshold, dither, nScaleH);
				break;
			case 1:
				posImage.MakeRLE(width, nAlignment, nScale, nRotate, nThreshold,
						dither, nScaleH);
				break;
			case 2:
				posImage.MakeLzma(width, nAlignment, nScale, nRotate,
						nThreshold, dither, nScaleH);
				break;
			}

			if (0 < posImage.BufferSize()) {
				return insertPageModePositionData(posImage.PopAll());
			}
		}

		return null;
	}

	/**
	 * Renders an SVG file to a bitmap and converts it with dither fixed at 0; unlike the other
	 * image builders, the rotation comes from the caller.
	 */
	public byte[] getSvgBitmapData(String svgFile, int width, int alignment,
			int nScale, int compress, int nRotate) {
		LogService.LogD(2, TAG,
				"++ getSvgBitmapData() ++");

		// Any nonzero compress selects RLE, but page mode turns compression off, so in page mode
		// compress=2 still gives uncompressed GSv0 output.
		boolean bCompress = 0 != compress && !isPageMode;
		int nAlignment = 0;
		int nDither = 0;
		int nThreshold = 127;
		int nScaleH = -1;

		// -1: left, -2: center, -3: right
		switch (alignment) {
		case POSPrinterConst.PTR_BM_CENTER:
			nAlignment = 1;
			break;
		case POSPrinterConst.PTR_BM_RIGHT:
			nAlignment = 2;
			break;
		case POSPrinterConst.PTR_BM_LEFT:
			nAlignment = 0;
			break;
		}

		try {
			FileInputStream fis = new FileInputStream(svgFile);
			SVG svg = SVG.getFromInputStream(fis);
			Picture picture = svg.renderToPicture();

			PictureDrawable pd = new PictureDrawable(picture);
			// The bitmap takes the SVG's intrinsic size; width is only passed on to the converter
			// afterwards.
			Bitmap bm = Bitmap.createBitmap(pd.getIntrinsicWidth(),
					pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawPicture(pd.getPicture());

			PosImage posImage = PosImage.getInstance();
			posImage.BufferClear();
			if (posImage.Load(bm)) {
				if (bCompress) {
					posImage.MakeRLE(width, nAlignment, nScale, nRotate, nThreshold,
							nDither, nScaleH);
				} else {
					posImage.MakeGSv0(width, nAlignment, nScale, nRotate, nThreshold,
							nDither, nScaleH);
				}

				return insertPageModePositionData(posImage.PopAll());
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts an image file with MakeNVStore under bitmapnumber, using the caller's scale and sub
	 * color; dither, rotation and threshold are fixed.
	 */
	public byte[] getStoreNvImageData(int bitmapnumber, String bitmapfile,
			int nScale, int nSubColor) throws IllegalArgumentException {
		LogService.LogD(2, TAG,
				"++ getStoreNvImageData() ++");
		int nDither = 0;
		int nRotate = 0;
		int nThreshold = 127;

		PosImage posImage = PosImage.getInstance();

		posImage.BufferClear();
		if (posImage.Load(bitmapfile)) {
			posImage.MakeNVStore(bitmapnumber, nScale, nDither, nRotate,
					nThreshold, 0, nSubColor);

			if (0 < posImage.BufferSize()) {
				return insertPageModePositionData(posImage.PopAll());
			}
		}

		return null;
	}

	/**
	 * Encodes the text with the character encoding set in properties, then puts any pending
	 * page-mode position in front of it.
	 */
	public byte[] getNormalData(String data) {
		EscapeSequenceBuilder escapeSequenceBuilder = new EscapeSequenceBuilder();
		byte[] trans = null;

		// 1: UTF-8 (65001), 2: Unicode (997), otherwise the current character set
		if (properties.getCharacterEncoding() == BXLConst.CE_UTF8) {
			trans = escapeSequenceBuilder.build(data, 65001); 
		} else if (properties.getCharacterEncoding() == BXLConst.CE_UTF16BE) {
			trans = escapeSequenceBuilder.build(data, POSPrinterConst.PTR_CS_UNICODE);
		} else {
			trans = escapeSequenceBuilder.build(data, properties.getCharacterSet());
		}

		return insertPageModePositionData(trans);
	}

	/**
	 * The data string is logged as-is before it is turned into a security-code command.
	 */
	public byte[] getSecurityCode(String data) {
		LogService.LogD(2, TAG,
				"++ getSecurityCode (" + data + ")++");
		long ret = 0L;

		EscPosEmul emul = EscPosEmul.getInstance();
		emul.BufferClear();
		ret = emul.AddSecurityCode(data);

		if (0L < ret)
			return emul.PopAll();
		else
			return null;
	}

	/**
	 * fType does not change the result; the bytes are the same command that getPageModePrintData
	 * emits for PTR_PM_NORMAL.
	 */
	public byte[] getMarkFeedData(int fType) {
		EscPosEmul emul = EscPosEmul.getInstance();
		emul.BufferClear();
		long ret = emul.AddFF_StandardMode();
		if (0L < ret)
			return emul.PopAll();
		return null;
	}

	/**
	 * In page mode, prefixes origBuf with any pending absolute horizontal position and then
	 * vertical position from properties, and resets each to -1 so it applies to one piece of
	 * output only. Example: horizontal 100 and vertical -1 give the horizontal command for 100
	 * followed by origBuf, and the next call adds nothing. Outside page mode origBuf is returned
	 * unchanged; in page mode it must be non-null because its length is read.
	 */
	protected byte[] insertPageModePositionData(byte[] origBuf) {
		if (isPageMode) {
			long nHPos = 0, nVPos = 0;
			EscPosEmul emul = EscPosEmul.getInstance();
			// Clearing here discards whatever a caller left in EscPosEmul, so callers must pop
			// their own output before calling.
			emul.BufferClear();

			if (properties.getPageModeHorizontalPosition() != -1) {
				nHPos = properties.getPageModeHorizontalPosition();

				emul.AddESCDollar_AbsolutePosition(nHPos);
				properties.setPageModeHorizontalPosition(-1);
			}
			if (properties.getPageModeVerticalPosition() != -1) {
				nVPos = properties.getPageModeVerticalPosition();

				emul.AddGS_PMAbsolutePosition(nVPos);
				properties.setPageModeVerticalPosition(-1);
			}

			emul.PushBack(origBuf, origBuf.length);
			if (0 < emul.BufferSize()) {
				return emul.PopAll();
			}
		}

		return origBuf;
	}

	/**
	 * Emits only the page-mode cancel command and leaves isPageMode as it is, unlike PTR_PM_CANCEL
	 * in getPageModePrintData.
	 */
	public byte[] getClearPrintAreaData() {
		LogService.LogD(2, TAG,
				"++ getClearPrintAreaData");
		
		long ret = 0L;

		EscPosEmul emul = EscPosEmul.getInstance();
		emul.BufferClear();

		/* CAN */
		ret = emul.AddCAN_CancelDataInPM();
		if (0L < ret)
			return emul.PopAll();
		else
			return null;
	}

	/**
	 * isPageMode is updated before the command is built, so later page-mode helpers see the new
	 * mode. An unknown control returns null and leaves the mode unchanged.
	 */
	public byte[] getPageModePrintData(int control) {
		long ret = 0L;
		EscPosEmul emul = EscPosEmul.getInstance();
		emul.BufferClear();

		switch (control) {
		/* PTR_PM_PAGE_MODE */
		case POSPrinterConst.PTR_PM_PAGE_MODE:
			isPageMode = true;
			ret = emul.AddESCL_PageMode();
			break;
		/* PTR_PM_NORMAL */
		case POSPrinterConst.PTR_PM_NORMAL:
			isPageMode = false;
			ret = emul.AddFF_StandardMode();
			break;
		/* PTR_PM_CANCEL */
		case POSPrinterConst.PTR_PM_CANCEL:
			isPageMode = false;
			ret = emul.AddCAN_CancelDataInPM();
			break;
		default:
			return null;
		}

		// Success is judged by buffer size here; ret is not consulted.
		if (0 < emul.BufferSize()) {
			return emul.PopAll();
		}

		return null;
	}

	/**
	 * Expects the area as four comma-separated numbers x,y,dx,dy; fewer fields throw
	 * ArrayIndexOutOfBoundsException. Each value is sent as a low byte followed by a high byte, so
	 * 576 becomes 0x40 then 0x02, and bits above 16 are dropped.
	 */
	public byte[] getPageModePrintArea() {
		if (isPageMode && properties.getPageModePrintArea() != null) {
			String area = properties.getPageModePrintArea();
			String[] arrStr = area.split(",");
			int value = 0;

			value = BXLHelper.ToInt(arrStr[0]);
			byte xL = (byte) (value & 0xFF);
			byte xH = (byte) (value >>> 8 & 0xFF);

			value = BXLHelper.ToInt(arrStr[1]);
			byte yL = (byte) (value & 0xFF);
			byte yH = (byte) (value >>> 8 & 0xFF);

			value = BXLHelper.ToInt(arrStr[2]);
			byte dxL = (byte) (value & 0xFF);
			byte dxH = (byte) (value >>> 8 & 0xFF);

			value = BXLHelper.ToInt(arrStr[3]);
			byte dyL = (byte) (value & 0xFF);
			byte dyH = (byte) (value >>> 8 & 0xFF);

			EscPosEmul emul = EscPosEmul.getInstance();
			emul.BufferClear();

			if (0L < emul.AddESCW_PMArea(xL, xH, yL, yH, dxL, dxH, dyL, dyH)) {
				return emul.PopAll();
			}
		}

		return null;
	}

	public byte[] getPageModePrintDirection() {
		// -1 means no direction is set. A value not covered by the switch adds nothing, so the
		// empty buffer leads to null.
		if (isPageMode && properties.getPageModePrintDirection() != -1) {
			EscPosEmul emul = EscPosEmul.getInstance();
			emul.BufferClear();

			// Print direction 1..4 maps to ESC T parameter 0..3
			switch (properties.getPageModePrintDirection()) {
			case POSPrinterConst.PTR_PD_LEFT_TO_RIGHT:
				emul.AddESCT_PMDirection((byte) 0x00);
				break;
			case POSPrinterConst.PTR_PD_BOTTOM_TO_TOP:
				emul.AddESCT_PMDirection((byte) 0x01);
				break;
			case POSPrinterConst.PTR_PD_RIGHT_TO_LEFT:
				emul.AddESCT_PMDirection((byte) 0x02);
				break;
			case POSPrinterConst.PTR_PD_TOP_TO_BOTTOM:
				emul.AddESCT_PMDirection((byte) 0x03);
				break;
			}

			if (0 < emul.BufferSize()) {
				return emul.PopAll();
			}
		}

		return null;
	}

	/**
	 * These drawing and display defaults return null here, meaning no bytes; subclasses can
	 * override them.
	 */
	public byte[] getPrintLine(int startX, int startY, int stopX, int stopY,
			int thickness) {
		return null;
	}

	public byte[] getPrintBox(int startX, int startY, int stopX, int stopY,
			int thickness) {
		return null;
	}

	public byte[] getDisplayStringData(String data) {
		return null;
	}

	public byte[] getDisplayStringAtLineData(int line, String data) {
		return null;
	}

	public byte[] getDisplayClearScreenData() {
		return null;
	}

	public byte[] getDisplayStoreImageData(Bitmap image, int width,
			int height, int imageNumber) {
		return null;
	}

	public byte[] getDisplayStoreImageData(String fileName, int width,
			int height, int imageNumber) {
		return null;
	}

	public byte[] getDisplayImageData(int imageNumber, int x, int y) {
		return null;
	}

	public byte[] getDisplayImageClearData(boolean clearAll, int imageNumber) {
		return null;
	}

	/**
	 * Model-specific commands that each concrete printer class must supply.
	 */
	public abstract byte[] getBarCodeData(String data, int symbology,
			int height, int width, int alignment, int hriPosition)
			throws IllegalArgumentException;

	public abstract byte[] getCutPaperData(int percentage);

	public abstract byte[] getEjectPaperData(int fType);

	public abstract byte[] getPresenterStatusData();

	public abstract byte[] getOpenDrawerData();

	public abstract byte[] getSCReadData(byte[] cmd);

	public abstract byte[] getSCSlotsData(int slots);

	public abstract byte[] getSCPowerUpData();

	public abstract byte[] getSCPowerDownData();

	public abstract byte[] getSCStatusData();

	public abstract byte[] getSCIsoEmvModeData(int emvMode);
}
