package com.fenvilia.services.cashdrawer;

import com.bixolon.commonlib.log.LogService;
import com.fenvilia.BXLConst;
import com.fenvilia.printer.POSPrinter;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.services.posprinter.POSPrinterProperties;

import java.util.concurrent.BlockingQueue;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.JposEvent;

/**
 * The UnifiedPOS CashDrawer service (UPOS version 1.14) of a drawer on a POS printer's drawer
 * port. It works through the POS printer service claimed at the same address: the drawer pulse
 * goes out through that printer, and the drawer state comes in with its automatic status.
 */
public class CashDrawerService114 extends CashDrawerBaseService implements jpos.services.CashDrawerService114 {
	private static final String TAG = CashDrawerService114.class.getSimpleName();

	private POSPrinterBaseService printerService;

	private CashDrawerProperties properties() {
		return (CashDrawerProperties) getProperties();
	}

	private void checkEnabled() throws JposException {
		if (!getDeviceEnabled()) throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_DEVICE_NOT_ENABLED);
	}

	/**
	 * Finds the POS printer claimed at this drawer's address; only a POS printer has a drawer port.
	 */
	@Override
	protected boolean validateDevice() {
		printerService = findPrinterService(POSPrinter.class);
		return printerService != null;
	}

	@Override
	public BlockingQueue<JposEvent> getEventQueue() {
		return printerService.getEventQueue();
	}

	@Override
	public void claim(int timeout) throws JposException {
		LogService.LogI(2, TAG, "claim(" + timeout + ")");
		claimThroughPrinter();
		((POSPrinter) printerService.getPrinter()).addCashDrawer(properties());
		// The printer keeps the last drawer state it reported: 0x10 open, 0x08 closed.
		properties().setDrawerOpened((((POSPrinterProperties) printerService.getProperties()).getPrinterStatus() & 0x10) != 0);
		printerService.getReaderRunnable().setCashDrawerService(this);
		properties().setClaimed(true);
		setPowerState(JposConst.JPOS_PS_ONLINE, false);
	}

	@Override
	public void release() throws JposException {
		LogService.LogI(2, TAG, "release()");
		if (!getClaimed()) throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_NOT_HAVE_EXCLUSIVE_ACCESS);
		setPowerState(JposConst.JPOS_PS_OFF_OFFLINE, false);
		printerService.getReaderRunnable().setCashDrawerService(null);
		printerService = null;
		setDeviceEnabled(false);
		properties().setClaimed(false);
	}

	@Override
	public boolean getCapStatus() throws JposException {
		return properties().isCapStatus();
	}

	@Override
	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		return properties().isCapStatusMultiDrawerDetect();
	}

	@Override
	public boolean getDrawerOpened() throws JposException {
		return properties().isDrawerOpened();
	}

	/**
	 * Sends the printer's drawer pulse through the printer service, which must be enabled.
	 */
	@Override
	public void openDrawer() throws JposException {
		LogService.LogI(2, TAG, "openDrawer()");
		checkEnabled();
		printerService.directIO(0, null, printerService.getPrinter().getOpenDrawerData());
	}

	/**
	 * Waits until the printer reports the drawer closed. There is no beeper, so the beep settings
	 * have no effect.
	 */
	@Override
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
			throws JposException {
		LogService.LogI(2, TAG, "waitForDrawerClose(" + beepTimeout + ")");
		checkEnabled();
		try {
			while (properties().isDrawerOpened()) {
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.toString());
		}
	}

	@Override
	public void checkHealth(int level) throws JposException {
		throw notSupported();
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw notSupported();
	}
}
