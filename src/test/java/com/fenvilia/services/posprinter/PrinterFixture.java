package com.fenvilia.services.posprinter;

import com.fenvilia.config.editor.BXLConfigLoader;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import jpos.BaseControl;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;
import standin.StandInPrinter;

/**
 * The stand-in printer, its saved entry, and the service built from that entry through the
 * entry's factory, as a JavaPOS host builds it. The fixture is also the host's event callbacks.
 */
public final class PrinterFixture implements EventCallbacks, AutoCloseable {
    public static final String NAME = "printer";

    public final StandInPrinter printer;
    public final POSPrinterService114 service;
    public final List<JposEvent> events = new CopyOnWriteArrayList<>();

    public PrinterFixture(String product) throws Exception {
        this(product, product);
    }

    /** A printer that reports model while the entry names product. */
    PrinterFixture(String model, String product) throws Exception {
        printer = new StandInPrinter(model);
        int port = printer.start();
        BXLConfigLoader loader = new BXLConfigLoader(RuntimeEnvironment.getApplication());
        loader.newFile();
        loader.addEntry(NAME, BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, product,
                BXLConfigLoader.DEVICE_BUS_ETHERNET, "127.0.0.1:" + port);
        loader.saveFile();
        service = (POSPrinterService114) build(NAME);
        service.open(NAME, this);
    }

    /** Reads the saved entries and builds the named service through its factory. */
    public static Object build(String logicalName) throws Exception {
        BXLConfigLoader loader = new BXLConfigLoader(RuntimeEnvironment.getApplication());
        loader.openFile();
        for (JposEntry entry : loader.getEntries()) {
            if (entry.getLogicalName().equals(logicalName)) {
                String factory = (String) entry.getPropertyValue(JposEntry.SI_FACTORY_CLASS_PROP_NAME);
                return ((JposServiceInstanceFactory) Class.forName(factory).getDeclaredConstructor().newInstance())
                        .createInstance(logicalName, entry);
            }
        }
        throw new AssertionError(logicalName);
    }

    /**
     * Saves an entry of another device at the printer's address, builds its service from it and
     * opens it with these callbacks.
     */
    public <T extends BaseService> T openDevice(String logicalName, int category, String product) throws Exception {
        BXLConfigLoader loader = new BXLConfigLoader(RuntimeEnvironment.getApplication());
        loader.openFile();
        loader.addEntry(logicalName, category, product, BXLConfigLoader.DEVICE_BUS_ETHERNET, loader.getAddress(NAME));
        loader.saveFile();
        @SuppressWarnings("unchecked")
        T device = (T) build(logicalName);
        device.open(logicalName, this);
        return device;
    }

    /** Waits up to five seconds for the condition. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call()) {
            throw new AssertionError("condition not met");
        }
    }

    public PrinterFixture enabled() throws Exception {
        service.claim(1000);
        service.setDeviceEnabled(true);
        return this;
    }

    /** Waits up to five seconds for an event of the type that passes the test. */
    public <T extends JposEvent> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (JposEvent event : events) {
                if (type.isInstance(event) && test.test(type.cast(event))) {
                    return type.cast(event);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    StatusUpdateEvent awaitStatus(int status) throws InterruptedException {
        return await(StatusUpdateEvent.class, e -> e.getStatus() == status);
    }

    /** Whether the stand-in printer gets these bytes within three seconds. */
    public boolean received(int... values) throws InterruptedException {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return printer.waitFor(bytes, 3000);
    }

    @Override
    public void close() throws Exception {
        service.close();
        printer.close();
    }

    @Override
    public BaseControl getEventSource() {
        return null;
    }

    @Override
    public void fireDataEvent(DataEvent e) {
        events.add(e);
    }

    @Override
    public void fireDirectIOEvent(DirectIOEvent e) {
        events.add(e);
    }

    @Override
    public void fireErrorEvent(ErrorEvent e) {
        events.add(e);
    }

    @Override
    public void fireOutputCompleteEvent(OutputCompleteEvent e) {
        events.add(e);
    }

    @Override
    public void fireStatusUpdateEvent(StatusUpdateEvent e) {
        events.add(e);
    }
}
