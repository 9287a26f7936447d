package com.fenvilia.services;

import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.log.LogService;
import com.fenvilia.BXLConst;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.SMB6350;
import com.fenvilia.printer.SPP_100II;
import com.fenvilia.printer.SPP_L410II;
import com.fenvilia.printer.SPP_R200II;
import com.fenvilia.printer.SPP_R200III;
import com.fenvilia.printer.SRP_F310;
import com.fenvilia.printer.SRP_F310II;
import com.fenvilia.printer.SRP_F312;
import com.fenvilia.printer.SRP_F312II;
import com.fenvilia.printer.SRP_F313II;
import com.fenvilia.printer.SRP_Q200;
import com.fenvilia.printer.SRP_Q300;
import com.fenvilia.printer.SRP_Q302;
import com.fenvilia.printer.SRP_QE300;
import com.fenvilia.printer.SRP_QE302;
import com.fenvilia.printer.SRP_S200;
import com.fenvilia.printer.SRP_S300;
import com.fenvilia.printer.SRP_S3000;
import com.fenvilia.printer.SRP_S320;
import com.fenvilia.printer.STP_103III;
import com.fenvilia.printer.XM7_40;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.services.runnable.ReaderRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * The base of every UnifiedPOS service: the BaseService members, the properties, the event
 * callbacks, the entry the service was built from, its bus and address, the printer model, and the
 * queues and threads that carry jobs to the printer and events back.
 */
public abstract class CommonService implements BaseService, JposServiceInstance {
	private static final String TAG = CommonService.class.getSimpleName();

	/**
	 * The open services, so that a device working through a printer can find that printer.
	 */
	private static final List<CommonService> openServices = new ArrayList<CommonService>();

	private final CommonProperties properties;
	private EventCallbacks eventCallbacks;
	private JposEntry jposEntry;
	private String deviceBus;
	private String address;
	private Printer printer;
	private ThreadPoolExecutor threadPoolExecutor;

	protected ConnectivityManager connectivityManager;
	protected ReaderRunnable readerRunnable;
	protected int timeout;

	protected final BlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected final BlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected final BlockingQueue<JposEvent> eventQueue = new LinkedBlockingQueue<JposEvent>();
	protected final BlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

	protected CommonService(CommonProperties properties) {
		this.properties = properties;
	}

	/**
	 * Checks that the connected device is the configured one and creates its printer model.
	 */
	protected abstract boolean validateDevice();

	public CommonProperties getProperties() {
		return properties;
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	public JposEntry getJposEntry() {
		return jposEntry;
	}

	/**
	 * The service factory hands over the entry the service was built from before open.
	 */
	public void setJposEntry(JposEntry jposEntry) {
		this.jposEntry = jposEntry;
	}

	public String getProductName() {
		return (String) jposEntry.getPropertyValue("productName");
	}

	public String getDeviceBus() {
		return deviceBus;
	}

	public void setDeviceBus(String deviceBus) {
		this.deviceBus = deviceBus;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Printer getPrinter() {
		return printer;
	}

	public ReaderRunnable getReaderRunnable() {
		return readerRunnable;
	}

	/**
	 * The POS printer service claimed at this device's address, when its model is of the given
	 * type; otherwise null. The devices that work through a printer find it with this.
	 */
	protected POSPrinterBaseService findPrinterService(Class<? extends Printer> model) {
		final String address = (String) jposEntry.getPropertyValue(BXLConst.ADDRESS_PROP_NAME);
		synchronized (openServices) {
			for (CommonService service : openServices) {
				if (service instanceof POSPrinterBaseService && service.properties.isClaimed()
						&& address.equals(service.address) && model.isInstance(service.printer)) {
					return (POSPrinterBaseService) service;
				}
			}
		}
		return null;
	}

	/**
	 * The checks and settings a device that works through a printer claims with; validateDevice
	 * finds the printer.
	 */
	protected void claimThroughPrinter() throws JposException {
		if (getClaimed()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");
		}
		if (!validateDevice()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_CANNOT_BE_CLAIMED);
		}
		setDeviceBus((String) jposEntry.getPropertyValue("deviceBus"));
		setAddress((String) jposEntry.getPropertyValue(BXLConst.ADDRESS_PROP_NAME));
	}

	/**
	 * Creates the command builder of the product, or none when the product has no model class.
	 */
	protected void createPrinter(String productName, String codePage, String deviceName) {
		POSPrinterProperties p = (POSPrinterProperties) properties;
		switch (productName) {
			case BXLConst.SPP_100II: printer = new SPP_100II(productName, p, codePage, deviceName); break;
			case BXLConst.SPP_R200II: printer = new SPP_R200II(productName, p, codePage, deviceName); break;
			case BXLConst.SPP_R200III: printer = new SPP_R200III(productName, p, codePage, deviceName); break;
			case BXLConst.SPP_L410II: printer = new SPP_L410II(p, codePage, deviceName); break;
			case BXLConst.SRP_F310: printer = new SRP_F310(p, codePage, deviceName); break;
			case BXLConst.SRP_F310II: printer = new SRP_F310II(p, codePage, deviceName); break;
			case BXLConst.SRP_F312: printer = new SRP_F312(p, codePage, deviceName); break;
			case BXLConst.SRP_F312II: printer = new SRP_F312II(p, codePage, deviceName); break;
			case BXLConst.SRP_F313II: printer = new SRP_F313II(p, codePage, deviceName); break;
			case BXLConst.SRP_Q200: printer = new SRP_Q200(p, codePage, deviceName); break;
			case BXLConst.SRP_Q300: printer = new SRP_Q300(p, codePage, deviceName); break;
			case BXLConst.SRP_Q302: printer = new SRP_Q302(p, codePage, deviceName); break;
			case BXLConst.SRP_QE300: printer = new SRP_QE300(p, codePage, deviceName); break;
			case BXLConst.SRP_QE302: printer = new SRP_QE302(p, codePage, deviceName); break;
			case BXLConst.SRP_S200: printer = new SRP_S200(p, codePage, deviceName); break;
			case BXLConst.SRP_S300: printer = new SRP_S300(p, codePage, deviceName); break;
			case BXLConst.SRP_S320: printer = new SRP_S320(p, codePage, deviceName); break;
			case BXLConst.SRP_S3000: printer = new SRP_S3000(p, codePage, deviceName); break;
			case BXLConst.STP_103III: printer = new STP_103III(p, codePage, deviceName); break;
			case BXLConst.SMB6350: printer = new SMB6350(p, codePage, deviceName); break;
			case BXLConst.XM7_40: printer = new XM7_40(p, codePage, deviceName); break;
			default: printer = null; break;
		}
	}

	/**
	 * The pool the worker threads of a claim run on; a new one after each release.
	 */
	protected ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			threadPoolExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		}
		return threadPoolExecutor;
	}

	/**
	 * Stops the worker threads and drops what they had not yet handled.
	 */
	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();
			threadPoolExecutor = null;
		}
		inputQueue.clear();
		printQueue.clear();
		outputIDQueue.clear();
		eventQueue.clear();
	}

	/**
	 * The queue this service's events go on; a device that works through a printer uses that
	 * printer's, whose event thread delivers them.
	 */
	public BlockingQueue<JposEvent> getEventQueue() {
		return eventQueue;
	}

	/**
	 * Stores the power state and, while power notification is enabled, reports a change as a
	 * StatusUpdateEvent (the JPOS_SUE_POWER_* values equal the JPOS_PS_* ones).
	 */
	protected void setPowerState(int powerState, boolean threadException) {
		if (threadException) {
			LogService.LogE(2, TAG, "The connection to the device was lost.");
		}
		if (properties.getPowerState() == powerState) {
			return;
		}
		properties.setPowerState(powerState);
		if (properties.getPowerNotify() == JposConst.JPOS_PN_ENABLED) {
			getEventQueue().offer(new StatusUpdateEvent(this, powerState));
		}
	}

	@Override
	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		LogService.LogI(2, TAG, "open(" + logicalName + ")");
		if (jposEntry == null || !jposEntry.getLogicalName().equals(logicalName)) {
			throw new JposException(JposConst.JPOS_E_NOEXIST, BXLConst.ERROR_INVALID_LOGICCAL_NAME);
		}
		this.eventCallbacks = eventCallbacks;
		properties.setState(JposConst.JPOS_S_IDLE);
		synchronized (openServices) {
			openServices.add(this);
		}
	}

	@Override
	public void close() throws JposException {
		LogService.LogI(2, TAG, "close()");
		if (getClaimed()) {
			release();
		}
		properties.setState(JposConst.JPOS_S_CLOSED);
		synchronized (openServices) {
			openServices.remove(this);
		}
	}

	@Override
	public void deleteInstance() throws JposException {
		if (properties.getState() != JposConst.JPOS_S_CLOSED) {
			close();
		}
	}

	protected static JposException notSupported() {
		return new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_METHOD_NOT_SUPPORTED);
	}

	/**
	 * The UnifiedPOS 1.8 statistics and 1.9 firmware members: no device here supports them.
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw notSupported();
	}

	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		throw notSupported();
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw notSupported();
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		return false;
	}

	public boolean getCapUpdateFirmware() throws JposException {
		return false;
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw notSupported();
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		throw notSupported();
	}

	/**
	 * The UnifiedPOS 1.3 power reporting members of every device.
	 */
	public int getCapPowerReporting() throws JposException {
		return properties.getCapPowerReporting();
	}

	public int getPowerNotify() throws JposException {
		return properties.getPowerNotify();
	}

	/**
	 * Only while the device is disabled, as UnifiedPOS asks.
	 */
	public void setPowerNotify(int powerNotify) throws JposException {
		if (getDeviceEnabled()) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is enabled.");
		}
		properties.setPowerNotify(powerNotify);
	}

	public int getPowerState() throws JposException {
		return properties.getPowerState();
	}

	@Override
	public String getCheckHealthText() throws JposException {
		return properties.getCheckHealthText();
	}

	@Override
	public boolean getClaimed() throws JposException {
		return properties.isClaimed();
	}

	@Override
	public boolean getDeviceEnabled() throws JposException {
		return properties.isDeviceEnabled();
	}

	@Override
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		if (!getClaimed()) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, BXLConst.ERROR_NOT_HAVE_EXCLUSIVE_ACCESS);
		}
		properties.setDeviceEnabled(deviceEnabled);
	}

	@Override
	public String getDeviceServiceDescription() throws JposException {
		return properties.getDeviceServiceDescription();
	}

	@Override
	public int getDeviceServiceVersion() throws JposException {
		return BXLConst.DEVICE_SERVICE_VERSION;
	}

	@Override
	public boolean getFreezeEvents() throws JposException {
		return properties.isFreezeEvents();
	}

	@Override
	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		properties.setFreezeEvents(freezeEvents);
	}

	@Override
	public String getPhysicalDeviceDescription() throws JposException {
		return properties.getPhysicalDeviceDescription();
	}

	@Override
	public String getPhysicalDeviceName() throws JposException {
		return properties.getPhysicalDeviceName();
	}

	@Override
	public int getState() throws JposException {
		return properties.getState();
	}
}
