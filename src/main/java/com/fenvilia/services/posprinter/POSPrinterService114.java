/*
 * Adds bitmap, PDF and SVG printing and PDF license activation to the UPOS 1.13 printer service.
 * The image calls take brightness, compress and dither from the upper bytes of the station
 * argument. They turn the image into printer data through getPrinter() and queue it with
 * inputData. PDF printing checks that the device is enabled and that isPDFAvailable is set,
 * creates pdfCore on first use and validates the request against getCountPDFPages. It then renders
 * each page through getRenderPage into a bitmap that goes the same way. Within this class only
 * setPDFLicenseKey sets isPDFAvailable to true, after exchanging commands with the printer and
 * reading its replies from responseQueue.
 */
package com.fenvilia.services.posprinter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.pdflib.PdfCore;
import com.bixolon.pdflib.PdfDocument;
import com.bixolon.pdflib.util.Size;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import jpos.JavaPOSContext;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;

/**
 * The UnifiedPOS POSPrinter service (UPOS version 1.14).
 */
public class POSPrinterService114 extends POSPrinterService113 implements
		jpos.services.POSPrinterService114 {

	private static final String TAG = POSPrinterService114.class
			.getSimpleName();

	/**
	 * Shared by getCountPDFPages and getRenderPage. Every call reopens the document, overwrites
	 * this field and closes the document when it is done with it.
	 */
	private PdfDocument pdfDoc;
	/**
	 * Size of the page last opened by getRenderPage, read straight after to size the bitmap.
	 */
	private Size pageSize;

	/**
	 * Prints an in-memory bitmap; the call fails unless the device is enabled.
	 */
	@Override
	public void printBitmap(int station, Bitmap source, int width, int alignment)
			throws JposException {
		LogService.LogI(2, TAG, "printBitmap("
				+ station + ", " + source + ", " + width + ", " + alignment
				+ ")");
		if (!this.getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		// Bytes 1..3 of the station value carry brightness, compress and dither
		ByteBuffer buffer = ByteBuffer.allocate(4);
		// ByteBuffer writes big-endian, so index 1 is the second-highest byte: station 0x00320102
		// gives brightness 50, compress 1 and dither 2. Byte 0 is not read here, and get returns a
		// signed byte, so a byte above 127 comes out negative.
		buffer.putInt(station);
		int brightness = buffer.get(1);
		int compress = buffer.get(2);
		int dither = buffer.get(3);
		try {
			// An IllegalArgumentException from the conversion is logged and rethrown as
			// JPOS_E_ILLEGAL with the same message; nothing is queued in that case.
			byte[] imageData = this.getPrinter().getBitmapData(source, width,
					alignment, brightness, compress, dither);
			this.inputData(imageData);
		} catch (IllegalArgumentException e) {
			LogService.LogE(2, TAG, e.toString());
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
		}
	}

	/**
	 * Always throws JPOS_E_ILLEGAL, whatever the arguments.
	 */
	@Override
	public void printBitmap(int station, String fileName, int width,
			int alignment, POSPrinter.BitmapOptions options) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * Prints one 1-based page of a PDF. Each check below throws JPOS_E_ILLEGAL before anything is
	 * rendered.
	 */
	@Override
	public void printPDFFile(int station, Uri pdfUri, int width, int alignment,
			int page) throws JposException {
		LogService.LogI(
				2,
				TAG,
				"printPDFFile(" + station + ", " + pdfUri + ", " + width + ", "
						+ alignment + ", " + page + ")");
		if (!this.getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		// Stays false until setPDFLicenseKey has activated PDF support.
		if (!isPDFAvailable) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The specified method is not supported by the UnifiedPOS Service.");
		}

		if (pdfCore == null) {
			pdfCore = new PdfCore(JavaPOSContext.getInstance().getContext());
		}

		// A count of 0 means the file could not be opened. The -1 that getCountPDFPages returns
		// when support is off cannot arrive here, because isPDFAvailable was checked above.
		int pageCount = getCountPDFPages(pdfUri);
		if (pageCount == 0) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Count pages failed.");
		}

		// Accepts 1 to pageCount; for a 3-page file, pages 1, 2 and 3 pass, while 0 and 4 throw.
		if (page <= 0 || page > pageCount) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid selected page number.");
		}

		// Same byte unpacking as printBitmap.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(station);
		int brightness = buffer.get(1);
		int compress = buffer.get(2);
		int dither = buffer.get(3);
		printPDFFile(pdfUri, page, width, alignment, brightness, compress,
				dither);
	}

	/**
	 * Renders one page at its own size into an RGB_565 bitmap. page is 1-based and the library
	 * takes a 0-based index, hence page - 1 in each call. The document is opened again here, which
	 * replaces pdfDoc. Returns null when the file cannot be opened.
	 */
	public Bitmap getRenderPage(Uri pdfUri, int page) {
		LogService.LogI(2, TAG, "getRenderPage("
				+ pdfUri + ", " + page + ")");
		try {
			ParcelFileDescriptor pfdParcel = JavaPOSContext.getInstance()
					.getContext().getContentResolver()
					.openFileDescriptor(pdfUri, "r");

			// Opens the file again and overwrites the shared pdfDoc.
			pdfDoc = pdfCore.newDocument(pfdParcel, null);
			pageSize = pdfCore.getPageSize(pdfDoc, page - 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The bitmap has exactly the page's reported width and height, and the whole page is
		// rendered from the origin.
		Bitmap bitmap = Bitmap.createBitmap(pageSize.getWidth(),
				pageSize.getHeight(), Bitmap.Config.RGB_565);
		pdfCore.openPage(pdfDoc, page - 1);
		pdfCore.renderPageBitmap(pdfDoc, bitmap, page - 1, 0, 0,
				pageSize.getWidth(), pageSize.getHeight());
		// The document is closed after each page, so the next call opens it afresh.
		pdfCore.closeDocument(pdfDoc);

		return bitmap;
	}

	/**
	 * Prints an inclusive page range, one page at a time.
	 */
	@Override
	public void printPDFFile(int station, Uri pdfUri, int width, int alignment,
			int startPage, int endPage) throws JposException {
		LogService.LogI(2, TAG, "printPDFFile("
				+ station + ", " + pdfUri + ", " + width + ", " + alignment
				+ ", " + startPage + ", " + endPage + ")");
		if (!this.getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		if (!isPDFAvailable) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The specified method is not supported by the UnifiedPOS Service.");
		}

		if (pdfCore == null) {
			pdfCore = new PdfCore(JavaPOSContext.getInstance().getContext());
		}

		int pageCount = getCountPDFPages(pdfUri);
		if (pageCount == 0) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Count pages failed.");
		}

		// With pageCount 5, start 2 and end 4 passes. Start 4 with end 2 fails the next check, and
		// end 6 fails the one after it.
		if (startPage <= 0 || endPage <= 0) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid selected page number.");
		}

		if (startPage > endPage) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid selected page number.");
		}

		if (endPage > pageCount) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid selected page number.");
		}

		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(station);
		int brightness = buffer.get(1);
		int compress = buffer.get(2);
		int dither = buffer.get(3);
		// Each page is rendered and queued in turn. If one page throws, the pages before it are
		// already queued and the later ones are not sent.
		for (int i = startPage; i <= endPage; i++) {
			printPDFFile(pdfUri, i, width, alignment, brightness, compress,
					dither);
		}
	}

	/**
	 * Renders one page, converts it with the unpacked image settings and queues the result through
	 * inputData(data, true, true).
	 */
	private void printPDFFile(Uri pdfUri, int page, int width, int alignment,
			int brightness, int compress, int dither) throws JposException {
		LogService.LogI(2, TAG, "printPDFFile("
				+ pdfUri + ", " + page + ", " + width + ", " + alignment + ", "
				+ brightness + ", " + compress + ", " + dither + ")");
		try {
			if (isPDFAvailable) {
				Bitmap source = getRenderPage(pdfUri, page);
				byte[] data = this.getPrinter().getBitmapData(source, width,
						alignment, brightness, compress, dither);
				// Null conversion output becomes an exception with an empty message.
				if (data == null) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "");
				}
				this.inputData(data, true, true);
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"The specified method is not supported by the UnifiedPOS Service.");
			}
		} catch (Exception e) {
			// Every failure, including the JposExceptions thrown above, is rethrown with
			// JPOS_E_ILLEGAL and only the original message.
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
		}
	}

	/**
	 * Returns -1 without opening the file when PDF support is off, and 0 when the file cannot be
	 * opened. Otherwise it creates pdfCore on first use and counts the pages of the opened file.
	 */
	@Override
	public int getCountPDFPages(Uri pdfUri) throws JposException {
		LogService.LogI(2, TAG, "getCountPDFPages("
				+ pdfUri + ")");
		try {
			if (isPDFAvailable) {
				if (pdfCore == null) {
					LogService.LogI(
							1,
							TAG,
							"context : " + JavaPOSContext.getInstance().getContext());
					pdfCore = new PdfCore(JavaPOSContext.getInstance()
							.getContext());
					LogService.LogI(1, TAG,
							"pdfCore : " + pdfCore);
				}

				ParcelFileDescriptor pfdParcel = JavaPOSContext.getInstance()
						.getContext().getContentResolver()
						.openFileDescriptor(pdfUri, "r");

				// Overwrites pdfDoc; the count is read before the document is closed, so pdfDoc
				// refers to a closed document afterwards.
				pdfDoc = pdfCore.newDocument(pfdParcel, null);
				LogService.LogI(1, TAG,
						"pdfDoc : " + pdfDoc);
			} else {
				return -1;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		int count = pdfCore.getPageCount(pdfDoc);
		pdfCore.closeDocument(pdfDoc);
		return count;
	}

	/**
	 * Returns 0 when PDF support is already on or becomes active, and -1 otherwise.
	 */
	@Override
	public long setPDFLicenseKey(String key) throws JposException {
		LogService.LogI(2, TAG, "setPDFLicenseKey()");
		// A key passes only if it is non-empty, starts with "PDF_" and is at least 16 characters.
		// "PDF_" plus 12 characters passes; "PDF_ABC" is rejected.
		if (key == null || key.length() == 0) {
			return -1L;
		}

		if (!key.startsWith("PDF_") || key.length() < 16) {
			return -1L;
		}

		// The emulator is a shared instance; each PopAll takes what was just added so that it can
		// be sent on its own.
		EscPosEmul emul = EscPosEmul.getInstance();
		byte[] response;
		// Sends PDF command code 3, then blocks on responseQueue until a reply arrives. An
		// interrupt leaves the empty array set just before.
		emul.AddBSI_PDF((byte) 3);
		this.inputData(emul.PopAll(), false, false);
		response = new byte[0];
		try {
			response = this.responseQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A reply starting with '1' sets the flag, so the key is never sent and the method returns
		// 0.
		if (response != null && response[0] == '1') {
			isPDFAvailable = true;
		}

		if (isPDFAvailable == false) {
			if (key == null) {
				return -1L;
			}
			// Sends the key with code 2 and then code 1, and waits for a second reply.
			emul.AddBSI_PDF((byte) 2, key.getBytes(), key.length());
			this.inputData(emul.PopAll(), false, false);
			emul.AddBSI_PDF((byte) 1);
			this.inputData(emul.PopAll(), false, false);

			response = new byte[0];
			try {
				response = this.responseQueue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (response != null) {
				String result = new String(response);
				// The key counts as accepted only if the reply text contains it. The printer is
				// then sent code 4 with "1".
				if (result.indexOf(key) >= 0) {
					isPDFAvailable = true;
				} else {
					return -1L;
				}

				emul.AddBSI_PDF((byte) 4, "1".getBytes(), 1);
				this.inputData(emul.PopAll(), false, false);
			} else {
				return -1L;
			}
		}

		return 0;
	}

	/**
	 * Prints an SVG file with the brightness and compress taken from station bytes 1 and 2. Byte 3
	 * is not read; rotation comes from the rotate argument.
	 */
	@Override
	public void printSvg(int station, String fileName, int width,
			int alignment, int rotate) throws JposException {
		LogService.LogI(2, TAG, "printSvg("
				+ station + ", " + fileName + ", " + width + ", " + alignment
				+ ", " + rotate + ")");
		if (!this.getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"The device is not enabled.");
		}

		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(station);
		int brightness = buffer.get(1);
		int compress = buffer.get(2);

		try {
			byte[] imageData = this.getPrinter().getSvgBitmapData(fileName,
					width, alignment, brightness, compress, rotate);
			this.inputData(imageData);
		} catch (IllegalArgumentException e) {
			LogService.LogE(2, TAG, e.toString());
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
		}
	}

}
