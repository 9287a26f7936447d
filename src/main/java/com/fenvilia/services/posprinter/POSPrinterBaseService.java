/*
 * Implements the base of a JavaPOS printer service: claim opens a Bluetooth, network, USB or
 * Bluetooth LE connection, checks the device by querying its model name and code page, then starts
 * the input, print and event workers and routes port-read callbacks to a reader. Print data enters
 * through inputData as PrintJob objects on inputQueue. A synchronous caller then blocks on a
 * latch, and countDown releases these latches in first-in, first-out order. directIO and
 * setTransactionControl build command bytes with the shared emulator singleton and send them along
 * the same path. release writes a final command, disconnects and stops the workers, so the sending
 * methods rely on the connection that claim sets up.
 */
package com.fenvilia.services.posprinter;

import android.os.Build;
import android.util.Log;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.connectivity.BluetoothLEService;
import com.bixolon.commonlib.connectivity.BluetoothService;
import com.bixolon.commonlib.connectivity.NetworkService;
import com.bixolon.commonlib.connectivity.USBService;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.pdflib.PdfCore;
import com.fenvilia.BXLConst;
import com.fenvilia.config.util.BXLNetwork;
import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.MobilePrinter;
import com.fenvilia.printer.POSPrinter;
import com.fenvilia.printer.Printer;
import com.fenvilia.printer.UnicodePOSPrinter;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.runnable.EventRunnable;
import com.fenvilia.services.runnable.InputRunnable;
import com.fenvilia.services.runnable.PrintRunnable;
import com.fenvilia.services.runnable.ReaderRunnable;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import jpos.JavaPOSContext;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**
 * Receives both power-state and port-read callbacks from the connection; claim registers this
 * object for them only after validation succeeds.
 */
public abstract class POSPrinterBaseService extends CommonService implements
                                                                          PortReadListener,
                                                                          PowerStateListener {
    private static final String TAG = POSPrinterBaseService.class.getSimpleName();

    /**
     * Last nonzero directIO command that produced bytes; command 0 leaves it unchanged, so a later
     * reader sees the previous value.
     */
    private int directIOCommand;

    /**
     * Written only by validateDeviceForOther, which also returns it.
     */
    private boolean chkDeviceResult = false;

    /**
     * Starts in normal mode; setTransactionControl compares the old value with the new one to
     * detect the end of a transaction.
     */
    protected int transactionControl = POSPrinterConst.PTR_TP_NORMAL;
    /**
     * Model string read from the device in validateDevice, kept with its leading underscore; other
     * methods test it with contains, so they expect validation to have set it.
     */
    protected String printerModel = null;
    /**
     * Code page reply text, reset to null at the start of each validation; a null after the query
     * loop fails validation.
     */
    private String codePage = null;

    /**
     * Handed to the reader in claim through setPosPrinterResponseQueue, and exposed to subclasses
     * by getResponseQueue.
     */
    protected LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();

    protected BlockingQueue<byte[]> getResponseQueue() {
        return responseQueue;
    }

    /**
     * Holds one latch per waiting synchronous caller, in the order they called await; countDown
     * always releases the head of this queue.
     */
    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

    protected PdfCore pdfCore = null;
    protected boolean isPDFAvailable = false;

    protected POSPrinterBaseService() {
        super(new POSPrinterProperties());
    }

    @Override
    public void claim(final int timeout) throws JposException {
        if (getClaimed()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This device is already claimed");
        }

        LogService.LogI(Log.DEBUG, TAG, "++ claim(" + timeout + ")");

        this.timeout = timeout;

        JposEntry jposEntry = getJposEntry();

        setDeviceBus((String) jposEntry.getPropertyValue("deviceBus"));
        setAddress((String) jposEntry.getPropertyValue("address"));

        // A missing or empty secure entry counts as false; any other text goes through
        // Boolean.valueOf, so only a case-insensitive "true" enables it.
        String secureEntry = (String) jposEntry.getPropertyValue("secure");

        if (secureEntry == null
            || secureEntry.length() == 0) {
            secureEntry = Boolean.toString(false);
        }

        boolean secure = Boolean.valueOf(secureEntry);

        String wifiDirectPin = (String) jposEntry.getPropertyValue("pincode");
        if (wifiDirectPin == null) {
            wifiDirectPin = "12345678";
        }

        try {

            String deviceBus = getDeviceBus();
            String address = getAddress();

            int port = BXLConst.DEFAULT_PORT;

            // deviceBus must match one of four literal names exactly; a null entry makes equals
            // throw inside the try, and the catch rethrows that as a JposException.
            if (deviceBus.equals("Bluetooth")) {
                connectivityManager = new BluetoothService(JavaPOSContext.getInstance().getContext());

            } else if (deviceBus.equals("Ethernet")
                       || deviceBus.equals("Wi-Fi")) {
                // Network addresses may carry a port after a colon: for "host:9100" the address
                // becomes "host" and "9100" goes to BXLHelper.ToInt. Text after a second colon is
                // ignored, and a throw while parsing keeps the default port.
                String[] splitAddress = address.split(":");

                if (splitAddress.length > 1) {

                    try {
                        address = splitAddress[0];

                        port = BXLHelper.ToInt(splitAddress[1]);

                    } catch (Exception e) {
                        port = BXLConst.DEFAULT_PORT;
                    }
                }

                connectivityManager = new NetworkService(JavaPOSContext.getInstance().getContext());

            } else if (deviceBus.equals("USB")) {
                connectivityManager = new USBService(JavaPOSContext.getInstance().getContext());

            } else if (deviceBus.equals("Bluetooth Low Energy")) {
                connectivityManager = new BluetoothLEService(JavaPOSContext.getInstance().getContext());
            }

            // When no bus name matched above, nothing was assigned, and the field being null here
            // reports the bus as unsupported.
            if (connectivityManager == null) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "The specified method is not supported by the UnifiedPOS Service.");
            }

            // A nonzero return from connect is a failure; the field is cleared first so the catch
            // below skips disconnect for a connection that never opened.
            int ret = connectivityManager.connect(address, port, timeout, secure);
            if (0 != ret) {
                connectivityManager = null;
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This device cannot be claimed for exclusive access.");
            }

            // When getConnectionType() returns 4 the whole block is skipped: no validation, no
            // worker threads, the claimed flag is not set, and claim returns normally.
            if (connectivityManager.getConnectionType() != 4) {
                // Validation uses direct read calls before the parser and listeners are attached
                // below. On failure the connection is closed here and nulled, so the catch does
                // not close it again.
                if (!validateDevice()) {
                    connectivityManager.disconnect();
                    connectivityManager = null;
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,
                            "This device cannot be claimed for exclusive access.");
                }

                // Records the claimed address as the only searched address in BXLNetwork.
                Set<CharSequence> addressSet = new HashSet<CharSequence>();
                addressSet.add(getAddress());
                BXLNetwork.setSearchedAddress(addressSet);

                // The event runnable is created first because PrintRunnable receives it, but it is
                // started only after the other workers.
                EventRunnable eventRunnable = new EventRunnable(eventQueue);

                getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
                getThreadPoolExecutor().execute(
                        new PrintRunnable(this, printQueue, eventQueue, outputIDQueue,
                                connectivityManager, eventRunnable));

                // The reader is not started on the pool; portReadOccurred drives it instead, so it
                // must be assigned before addPortReadListener below or the first read callback
                // would fail.
                readerRunnable = new ReaderRunnable(this, eventQueue, outputIDQueue, printQueue);
                readerRunnable.setPosPrinterResponseQueue(responseQueue);

                getThreadPoolExecutor().execute(eventRunnable);

                // Claimed is set and power reported online before the listeners are added, so
                // power events from then on update a claimed device.
                getProperties().setClaimed(true);
                setPowerState(JposConst.JPOS_PS_ONLINE, false);

                BXLParser bxlParser = new BXLParser(1);
                bxlParser.SetAsbMode(true);
                connectivityManager.setBxlParserEnable(bxlParser);
                connectivityManager.addPowerStateListener(this);
                connectivityManager.addPortReadListener(this);

                // The security code for the product name is written last, once the listeners are
                // in place.
                byte[] security = getPrinter().getSecurityCode(getProductName());
                connectivityManager.write(security);

                LogService.LogD(Log.VERBOSE, TAG, "SDK Version : V2.1.3P02");
            }

        } catch (Exception e) {
            LogService.LogE(Log.DEBUG, TAG, e.toString());

            // A connection still held here was opened by this claim: it and its threads go.
            if (connectivityManager != null) {
                connectivityManager.disconnect();
                connectivityManager = null;
                shutdownThreadPool();
                getProperties().setClaimed(false);
            }

            // JposExceptions thrown inside the try also land here and are rethrown with their own
            // message by the last line; only a TimeoutException gets the fixed timeout message.
            if (e instanceof TimeoutException) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "Another application has exclusive access to the device, and did not relinquish control before timeout milliseconds expired.");
            }

            throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
        }
    }

    /**
     * Bluetooth increase the speed by the firmware V3.0.
     */
    public void setBtDataSize() {
        // Each chunk read is appended to this buffer, so the framing test looks at the whole reply
        // so far rather than at a single chunk.
        ByteBuffer reply = ByteBuffer.allocate(128);
        int readTimeout = 2000;
        byte[] read = null;
        byte[] data = new byte[8];

        boolean btv30 = false;

        // The 2000 ms window starts before the query is written and covers all reads.
        long startTime = System.currentTimeMillis();
        long endTime = 0L;

        // Tuning depends on the Android release string being exactly "11" and on printerModel
        // containing one of the listed names. printerModel must already be set, which
        // validateDevice does before calling here.
        if (Build.VERSION.RELEASE.equals("11")) {

            if (printerModel.contains("SPP-R210")
                || printerModel.contains("SPP-R215")
                || printerModel.contains("SPP-R200II")
                || printerModel.contains("SPP-R300")
                || printerModel.contains("SPP-R310")
                || printerModel.contains("SPP-R400")) {

                byte[] btFwVersion = new byte[] { 29, 40, 69, 2, 0, 4, 80 };
                connectivityManager.write(btFwVersion);

                do {
                    read = connectivityManager.read(readTimeout);
                    if (read != null && read.length > 0) {
                        reply.put(read);

                        // A reply counts as complete only when it begins with these two bytes and
                        // ends with 0x00. The 8 bytes after the header are copied for the version
                        // check below.
                        if (reply.get(0) == 0x37 && reply.get(1) == 0x21
                            && reply.get(reply.position() - 1) == 0x00) {
                            System.arraycopy(reply.array(), 2, data, 0, 8);
                            break;
                        }
                    }
                    endTime = System.currentTimeMillis();

                } while ((endTime - startTime) < readTimeout);
            }

            // For an unlisted model, or a reply that never completes in time, data keeps its zero
            // bytes, so this test fails.
            if (data[5] == 0x30 && data[7] == 0x31) {
                btv30 = true;
            }
        }

        // Only a matching version reply selects these packet, delay and per-line settings; every
        // other path, including an Android release other than "11", takes the else branch.
        if (btv30) {
            connectivityManager.setMaxPacketSize(495);
            connectivityManager.setDelayTime(200);
            connectivityManager.setMaxPacketPerLine(100);
            connectivityManager.setDelayLine(30);

        } else {
            connectivityManager.setMaxPacketSize(500);
            connectivityManager.setDelayTime(50);
        }
    }

    @Override
    public void checkHealth(final int level) throws JposException {
        // Both supported levels first rebuild CheckHealthText from cached properties. The external
        // level also queues self-test data, and through inputData(byte[]) that can block until
        // printed in synchronous mode.
        if (!getDeviceEnabled()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
        }
        switch (level) {
            case JposConst.JPOS_CH_INTERNAL:
                executeCheckHealth(level);
                break;
            case JposConst.JPOS_CH_EXTERNAL:
                executeCheckHealth(level);
                inputData(getPrinter().getSelfTestData());
                break;
            // The interactive level and any unknown level share the unsupported path.
            case JposConst.JPOS_CH_INTERACTIVE:
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "The specified health check level is not supported by the UnifiedPOS Service.");
        }
    }

    @Override
    public void release() throws JposException {
        LogService.LogI(Log.DEBUG, TAG, "release()");

        // The shared emulator buffer is cleared even when the check below then throws.
        EscPosEmul escPosEmul = EscPosEmul.getInstance();
        escPosEmul.BufferClear();

        if (!getClaimed()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "The application does not have exclusive access to the device.");
        }

        // For the one custom-service value tested here, the auto-status-back command is bracketed
        // by unlock and lock commands, all written before disconnect.
        if (BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX) {
            escPosEmul.AddGSFiveAU_PrinterUnlock();
            connectivityManager.write(escPosEmul.PopAll());
        }

        escPosEmul.AddGSa_AutoStatusBack(false);
        connectivityManager.write(escPosEmul.PopAll());

        if (BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX) {
            escPosEmul.AddGSFiveAL_PrinterLock();
            connectivityManager.write(escPosEmul.PopAll());
        }


        // Power goes offline before the disconnect, then the worker pool stops; the device is
        // disabled and unclaimed last.
        setPowerState(JposConst.JPOS_PS_OFF_OFFLINE, false);
        connectivityManager.disconnect();
        connectivityManager = null;

        shutdownThreadPool();

        setDeviceEnabled(false);
        getProperties().setClaimed(false);
    }

    @Override
    public void directIO(final int command, final int[] data, final Object object)
            throws JposException {
        if (!getDeviceEnabled()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
        }

        // Every case builds into buffer; a null or empty buffer at the end sends nothing and still
        // returns normally.
        EscPosEmul escPosEmul = EscPosEmul.getInstance();
        escPosEmul.BufferClear();
        byte[] buffer = null;

        switch (command) {
            // Commands 0 and 1 pass the caller's byte array through unchanged; command 0 is also
            // the one value not recorded by setDirectIOCommand.
            case 0:
            case 1: {

                // Check null-check
                if (object == null || !(object instanceof byte[])) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
                }

                // Check empty-check
                if (((byte[]) object).length == 0) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
                }

                buffer = (byte[]) object;

                break;
            }
            case 2: {
                // The query is sent only when AddGSI_Information reports a positive count;
                // otherwise buffer stays null and nothing is sent.
                if (0L < escPosEmul
                        .AddGSI_Information((byte) 98)) {
                    buffer = escPosEmul.PopAll();
                }

                break;
            }
            case 3: {
                if (data == null || data.length < 1) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
                }
                if (data[0] < 0
                    || data[0] > 90) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
                }

                // data[0] is limited to 0..90, so its binary form has at most 7 digits and always
                // fits the 8 slots. Example: 90 gives "1011010", which follows one '0'.
                // Example: 5 gives "101", which follows five '0's. The 9 in the capacity
                // is the byte 5 plus these 8 bytes.
                String binaryString = Integer.toBinaryString(data[0]);
                LogService.LogD(Log.DEBUG, TAG, "binaryString: " + binaryString);
                byte[] binary = binaryString.getBytes();

                int capacity = MobileCommand.MEMORY_SWITCH_START_SETTING.length
                               + MobileCommand.MEMORY_SWITCH_CHANGE.length
                               + 9
                               + MobileCommand.MEMORY_SWITCH_TERMINATE_SETTING.length;

                ByteBuffer switchCommand = ByteBuffer.allocate(capacity);
                switchCommand.put(MobileCommand.MEMORY_SWITCH_START_SETTING);
                switchCommand.put(MobileCommand.MEMORY_SWITCH_CHANGE);
                switchCommand.put((byte) 5);

                // Pad the binary value to 8 digits
                for (int i = binary.length; i < 8; i++) {
                    switchCommand.put((byte) '0');
                }

                switchCommand.put(binary);

                switchCommand.put(MobileCommand.MEMORY_SWITCH_TERMINATE_SETTING);

                buffer = switchCommand.array();

                break;
            }
            case 4: {
                // The query argument depends on the printer class: 114 for POSPrinter instances,
                // 112 for the rest.
                if (getPrinter() instanceof POSPrinter) {
                    escPosEmul.AddGSI_Information((byte) 114);
                } else {
                    escPosEmul.AddGSI_Information((byte) 112);
                }

                if (0 < escPosEmul.BufferSize()) {
                    buffer = escPosEmul.PopAll();
                }

                break;
            }
            case 5: {
                // Temperature queries exist only for MobilePrinter; other printers get the
                // unsupported error.
                if (getPrinter() instanceof MobilePrinter) {
                    buffer = MobileCommand.TPH_TEMPERATURE;
                } else {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,
                            "The specified method is not supported by the UnifiedPOS Service.");
                }

                break;
            }
            case 6: {
                if (getPrinter() instanceof MobilePrinter) {
                    buffer = MobileCommand.TPH_TEMPERATURE_DETAIL;
                } else {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,
                            "The specified method is not supported by the UnifiedPOS Service.");
                }

                break;
            }
            default: {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "Command is invalid");
            }
        }

        // Direct IO jobs are queued without an output ID and without waiting; the recorded command
        // stays readable through getDirectIOCommand.
        if (buffer != null && buffer.length > 0) {
            if (command > 0) {
                setDirectIOCommand(command);
            }
            inputData(buffer, false, false);
        }
    }

    /**
     * Increase OutputID and Return this Value.
     * 
     * @return Incremented OutputID.
     */
    private int increaseAndGetOutputID() {
        // Pre-increments the stored ID: 7 becomes 8, which is both stored and returned.
        int outputID = getProperties().getOutputID();
        outputID++;
        getProperties().setOutputID(outputID);

        return outputID;
    }

    public int getTransactionControl() {
        return transactionControl;
    }

    protected void setTransactionControl(final int transactionControl) throws JposException {
        // True only on a change from transaction to normal; other changes, including normal to
        // normal, just store the new value.
        boolean outputComplete =
                (POSPrinterConst.PTR_TP_TRANSACTION == this.transactionControl)
                && (POSPrinterConst.PTR_TP_NORMAL == transactionControl);

        // Stored before sending because inputData allocates an output ID only when
        // transactionControl is normal; with the old value still in place, the closing job would
        // carry -1.
        this.transactionControl = transactionControl;

        if (outputComplete) {
            EscPosEmul escPosEmul = EscPosEmul.getInstance();
            escPosEmul.BufferClear();

            // For one model the query is prefixed with a DLE byte; this needs printerModel to have
            // been set by validation.
            if (printerModel.contains("SRP-S3000")) {
                escPosEmul.AddDLE();
            }

            escPosEmul.AddGSI_Information((byte) 66);
            // Sent with an output ID and waited for, so the caller returns after the print worker
            // counts it down.
            inputData(escPosEmul.PopAll(), true, true);
        }
    }

    @Override
    protected boolean validateDevice() {
        EscPosEmul escPosEmul = EscPosEmul.getInstance();
        escPosEmul.BufferClear();

        int readTimeout = 2000;
        // Both fields are cleared first, so a failed validation leaves them null, and each loop
        // below stops as soon as its field is filled.
        printerModel = null;
        codePage = null;
        byte[] read = null;

        try {

            // A 500 ms pause is taken only on classic Bluetooth, before the first write.
            if (connectivityManager instanceof BluetoothService) {
                Thread.sleep(500);
            }

            if (BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX) {
                escPosEmul.BufferClear();
                escPosEmul.AddGSFiveAU_PrinterUnlock();
                connectivityManager.write(escPosEmul.PopAll());
            }

            // Auto status back is turned off before the queries and turned on again only at the
            // end. On any false return it stays off.
            escPosEmul.AddGSa_AutoStatusBack(false);
            connectivityManager.write(escPosEmul.PopAll());
            int i = 0;
            int retry = 2;
            long startTime = 0L;
            long endTime = 0L;

            BXLQueue bxlQueue = new BXLQueue();

            escPosEmul.AddGSI_Information((byte) 67);

            // Up to two attempts are made; each clears the port buffer, resends the query and
            // reads in 1000 ms slices until 2000 ms pass. bxlQueue is not cleared between
            // attempts, so getModelName rescans all bytes collected so far.
            for (i = 0; (i < retry) && (printerModel == null); i++) {
                connectivityManager.bufferClear();
                connectivityManager.write(escPosEmul.Buffer());

                startTime = System.currentTimeMillis();
                endTime = 0L;

                do {
                    read = connectivityManager.read(1000);
                    if (read != null && read.length > 0) {

                        bxlQueue.pushBack(read);

                        printerModel = getModelName(bxlQueue);

                        if (printerModel != null && !printerModel.isEmpty()) {
                            break;
                        }

                    }
                    endTime = System.currentTimeMillis();

                } while ((endTime - startTime) < readTimeout);
            }

            if (printerModel == null) {
                LogService.LogE(Log.DEBUG, TAG, "[Error] Not read the model name");
                return false;
            }

            // Get CodePage
            retry = 2;

            escPosEmul.BufferClear();
            escPosEmul.AddGSI_Information((byte) 69);

            // The code page reply is accepted when the collected bytes begin with '_' and end with
            // a zero byte; the string keeps the underscore and drops the zero, so '_','A','\0'
            // gives "_A".
            for (i = 0; (i < retry) && (codePage == null); i++) {
                connectivityManager.bufferClear();
                bxlQueue.clearQueue();

                connectivityManager.write(escPosEmul.Buffer());

                startTime = System.currentTimeMillis();
                endTime = 0L;

                do {
                    read = connectivityManager.read(1000);
                    if (read != null && read.length > 0) {

                        bxlQueue.pushBack(read);

                        if (bxlQueue.getAt(0) == '_'
                            && bxlQueue.getAt(bxlQueue.size() - 1) == '\0') {
                            codePage =
                                    new String(
                                            BXLHelper.Copy(bxlQueue.getBuffer(), bxlQueue.size() - 1));
                            break;
                        }
                    }

                    endTime = System.currentTimeMillis();

                } while ((endTime - startTime) < readTimeout);
            }

            if (codePage == null) {
                LogService.LogE(Log.DEBUG,
                        TAG,
                        "[Error] Not read the code page");
                return false;
            }

            String deviceName = connectivityManager.getBluetoothDeviceName();

            String name = "deviceName: " + deviceName + ", productName:" + getProductName();
            LogService.LogD(Log.DEBUG, TAG, name);

            // The model reply must contain the configured product name, e.g. "_ABC" contains
            // "ABC"; a mismatch fails even though both queries succeeded.
            if (printerModel.contains(getProductName()) == false) {
                LogService.LogE(Log.DEBUG,
                        TAG,
                        "Invalid printer model - " + printerModel + " : " + getProductName());
                return false;
            }

            // A missing Bluetooth name, or one containing the generic text, is replaced by the
            // product name before the printer object is created.
            if (deviceName == null
                || deviceName.contains("BLUETOOTH PRINTER")) {
                deviceName = getProductName();
            }

            createPrinter(getProductName(), codePage, deviceName);

            Printer printer = getPrinter();

            if (printer == null) {
                return false;
            }

            // UnicodePOSPrinter_encoding
            if (printer instanceof UnicodePOSPrinter) {
                // Makes a single read with the full timeout; only the first byte sets the
                // encoding, and no reply leaves the printer's encoding as it was.
                final UnicodePOSPrinter unicodePosPrinter = (UnicodePOSPrinter) printer;

                escPosEmul.BufferClear();
                escPosEmul.AddGSI_Information((byte) -6);
                connectivityManager.write(escPosEmul.PopAll());

                read = connectivityManager.read(readTimeout);

                if (read != null && read.length > 0) {
                    unicodePosPrinter.setEncodingType(read[0]);
                }

            }

            /**
             * If BK3-3, set presenter.
             */
            POSPrinterProperties properties = (POSPrinterProperties) getProperties();
            // For one physical device name, presenter support is taken from bit 0x08 of the first
            // reply byte: a first byte of 0x0C has that bit set, 0x04 does not.
            if (properties != null
                && properties.getPhysicalDeviceName().equals("BK3-3")) {

                escPosEmul.BufferClear();
                escPosEmul.AddGSI_Information((byte) 2);
                connectivityManager.write(escPosEmul.PopAll());

                read = connectivityManager.read(readTimeout);
                if (read != null && read.length > 0) {
                    int bit = read[0] & 0x08;
                    if (bit == 0x08) {
                        LogService.LogD(Log.DEBUG, TAG, "Supported presenter accessory");
                        properties.setPresenter(true);
                    }
                }
            }

            // Line width is checked only for one model name.
            if (properties != null && printerModel.contains("SRP-B300")) {
                checkCharactersPerLine(properties);
            }

            // Packet tuning applies only to a MobilePrinter over classic Bluetooth.
            if (getPrinter() instanceof MobilePrinter) {
                if (connectivityManager instanceof BluetoothService) {
                    setBtDataSize();
                }
            }

            // Reached only on success, turning auto status back on again.
            escPosEmul.BufferClear();
            escPosEmul.AddGSa_AutoStatusBack(true);
            connectivityManager.write(escPosEmul.PopAll());

            return true;

        } catch (InterruptedException e) {
            LogService.LogE(Log.DEBUG, TAG, e.toString());
        }

        return false;
    }

    public String getPrinterModel() {
        return printerModel;
    }

    protected void checkCharactersPerLine(final POSPrinterProperties properties) {
        ByteBuffer reply = ByteBuffer.allocate(128);
        int readTimeout = 2000;
        byte[] read = null;

        int i = 0;
        int retry = 2;

        long startTime = 0L;
        long endTime = 0L;

        byte[] msw4 = new byte[] { 29, 40, 69, 2, 0, 4, 4 };

        startTime = System.currentTimeMillis();
        // A retry happens only when the first attempt read nothing at all, since any put moves the
        // position, and reply.clear resets it per attempt. The 2000 ms window is timed from before
        // the first attempt, so it also bounds the retry.
        for (i = 0; (i < retry) && (reply.position() == 0); i++) {
            reply.clear();
            connectivityManager.write(msw4);
            do {
                read = connectivityManager.read(2000);
                if (read != null && read.length > 0) {
                    reply.put(read);
                    if (reply.get(0) == 0x37
                        && reply.get(1) == 0x21
                        && reply.get(reply.position() - 1) == 0x00) {
                        // Within a framed reply, a byte at index 5 equal to '1' sets the receipt
                        // line width; any other value leaves the width unchanged.
                        if (reply.get(0x05) == '1') {
                            properties.setRecLineWidth(546);
                        }
                        break;
                    }
                }
                endTime = System.currentTimeMillis();
            } while ((endTime - startTime) < readTimeout);
        }
    }

    /**
     * Validation other model.
     * @return result.
     */
    protected boolean validateDeviceForOther() {
        chkDeviceResult = true;

        // Model and code page come from fixed strings rather than device replies, so only the
        // product-name check can fail.
        printerModel = "_SRP-350III";
        codePage = "_PC437";

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LogService.LogE(Log.DEBUG, TAG, e.toString());
        }

        // The match uses indexOf, so the product name may appear anywhere in the fixed model
        // string.
        if (printerModel.indexOf(getProductName()) >= 0) {

            String deviceName = connectivityManager.getBluetoothDeviceName();

            String name = "deviceName: " + deviceName + ", productName:" + getProductName();
            LogService.LogD(Log.DEBUG, TAG, name);

            if (deviceName == null || deviceName.indexOf("BLUETOOTH PRINTER") >= 0) {
                deviceName = getProductName();
            }
            createPrinter(getProductName(), codePage, deviceName);
        } else {
            chkDeviceResult = false;
        }

        return chkDeviceResult;
    }

    private void executeCheckHealth(final int level) {
        POSPrinterProperties posPrinterProperties = (POSPrinterProperties) getProperties();

        // Status lines come from cached properties, not a fresh device query, and the header is
        // inserted at the front afterwards. Example: the internal level with cover open and paper
        // low gives the header line, then the cover line, then the low-paper line.
        StringBuffer buffer = new StringBuffer();
        if (posPrinterProperties.isCoverOpen()) {
            buffer.append("The printer cover is open.\n");
        }

        if (posPrinterProperties.isRecEmpty()) {
            buffer.append("The receipt is out of paper.\n");
        }

        if (posPrinterProperties.isRecNearEnd()) {
            buffer.append("The receipt paper is low.\n");
        }

        if (level == JposConst.JPOS_CH_INTERNAL) {
            buffer.insert(0, "Internal HCheck: Complete\n");
        } else if (level == JposConst.JPOS_CH_EXTERNAL) {
            buffer.insert(0, "External HCheck: Complete\n");
        }

        getProperties().setCheckHealthText(buffer.toString());
    }

    protected void inputData(final byte[] data) throws JposException {
        if (data == null) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "The specified method is not supported by the UnifiedPOS Service.");
        }

        POSPrinterProperties properties = (POSPrinterProperties) getProperties();

        // Check Asynchronous Process
        // Check Page Mode
        boolean countDown =
                !properties.isAsyncMode() && !getPrinter().isPageMode()
                        && (getTransactionControl() != POSPrinterConst.PTR_TP_TRANSACTION);

        // If true, increaseOutputID & outputCompleteEvent
        boolean increaseOutputID =
                properties.isAsyncMode()
                        && (getTransactionControl() != POSPrinterConst.PTR_TP_TRANSACTION);

        inputData(data, increaseOutputID, countDown);
    }

    /**
     * Input and Run.
     * 
     * @param data printer command.
     * @param increaseOutputID outputID.
     * @param countDown count latch.
     * @throws JposException JAVAPOS exception.
     */
    protected void inputData(final byte[] data, boolean increaseOutputID, boolean countDown)
            throws JposException {
        if (data == null) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "The specified method is not supported by the UnifiedPOS Service.");
        }

        // PrintRunnable drops an empty job without counting down, so nobody may wait for one
        countDown = countDown && data.length > 0;

        try {
            int outputID = -1;

            // Outside normal transaction control the job carries -1, even when an ID was
            // requested.
            if (increaseOutputID
                && transactionControl == POSPrinterConst.PTR_TP_NORMAL) {
                outputID = increaseAndGetOutputID();
            }

            // The job goes to inputQueue, which the input worker started in claim moves on to the
            // print worker's queue.
            inputQueue.put(new PrintJob(outputID,
                    data,
                    countDown,
                    getPrinter().isPageMode()));

            // The latch is registered after the job is queued; countDown's take waits for it, so a
            // completion that arrives first is not lost.
            if (countDown) {
                await();
            }
        } catch (InterruptedException e) {
            LogService.LogE(Log.DEBUG, TAG, e.toString());
            throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
        }
    }

    /*
     * Block the thread until the latch has been counted down to zero.
     */
    private void await() {
        try {
            // Each call makes a fresh latch; an interrupt is only logged, and the caller then
            // returns as if the job had finished.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            latchQueue.put(countDownLatch);
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogService.LogE(Log.DEBUG, TAG, e.toString());
        }
    }

    /*
     * Decrements the count of the latch, releasing all waiting threads if the count reaches zero.
     */
    public void countDown() {
        try {
            // take blocks until a latch is queued, so each call releases exactly one waiting
            // caller in FIFO order, and a call with no waiter pending stays blocked until one
            // arrives.
            CountDownLatch countDownLatch = latchQueue.take();
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        } catch (InterruptedException e) {
            LogService.LogE(Log.DEBUG, TAG, e.toString());
        }
    }

    public void setDirectIOCommand(final int directIOCommand) {
        this.directIOCommand = directIOCommand;
    }

    public int getDirectIOCommand() {
        return directIOCommand;
    }

    /**
     * Extracts the model name from the printer response.
     * 
     * @param bxlQueue BXLQueue
     * @return String
     */
    private String getModelName(BXLQueue bxlQueue) {
        int len = bxlQueue.size();
        if (len <= 0) {
            return null;
        }

        String[] prefix =
                { "_SRP",
                 "_SPP",
                 "_BK",
                 "_SMB",
                 "_SLP",
                 "_XM7" };

        // Scans for runs that start at '_' and end at a zero byte; the first run whose text,
        // underscore kept and zero dropped, starts with a listed prefix is returned, and other
        // runs are discarded. A run with no closing zero yet gives null, so the caller keeps
        // reading.
        boolean inName = false;
        BXLQueue nameQueue = new BXLQueue();

        for (int i = 0; i < len; i++) {
            if (inName) {
                nameQueue.pushBack(bxlQueue.getAt(i));

                if (bxlQueue.getAt(i) == '\0') {
                    String name = new String(BXLHelper.Copy(nameQueue.getBuffer(), nameQueue.size() - 1));

                    for (int j = 0; j < prefix.length; j++) {
                        if (name.startsWith(prefix[j])) {
                            return name;
                        }
                    }
                    nameQueue.clearQueue();
                    inName = false;
                }
            } else {
                // Outside a run, any byte other than '_' is skipped; inside a run, a further '_'
                // is kept as part of the name. Example: bytes '_','Z','\0' give "_Z", which
                // matches no prefix, so scanning continues.
                inName = (bxlQueue.getAt(i) == '_');

                if (inName) {
                    nameQueue.pushBack(bxlQueue.getAt(i));
                }
            }
        }
        return null;
    }

    @Override
    public void powerStateOccurred(final PowerStateEvent powerStateEvent) {
        try {
            // Locks this, the same monitor as portReadOccurred, so the two callbacks never run at
            // once; only state 1001 changes the power state, and other values are just logged.
            synchronized (this) {
                LogService.LogD(1, TAG,
                        "PowerState : " + powerStateEvent.getPowerState());

                if (powerStateEvent.getPowerState() == 1001) {
                    setPowerState(JposConst.JPOS_PS_OFF_OFFLINE,
                            powerStateEvent.getThreadException());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void portReadOccurred(final PortReadEvent portReadEvent) {
        try {
            synchronized (this) {
                int dataType = portReadEvent.getDataType();
                byte[] object = (byte[]) portReadEvent.getObject();

                // Type 0 goes to the reader as a status update and type 1 is dispatched as data;
                // other types and null payloads are ignored. A payload that is not a byte[] throws
                // on the cast and is logged by the catch.
                if (dataType == 0) {
                    if (object != null) {
                        readerRunnable.setStatusUpdate(object);
                    }
                } else if (dataType == 1) {
                    if (object != null) {
                        readerRunnable.dispatch(object);
                    }
                }
            }
        } catch (Exception e) {
            LogService.LogE(Log.DEBUG, TAG, "portReadOccurred : " + e.toString());
        }
    }
}
