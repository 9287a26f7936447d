/*
 * Runs ReaderRunnable directly, with no connection: status frames go in through setStatusUpdate
 * and replies through dispatch, and the results are read from the properties of a
 * POSPrinterService114 and from the queues passed to the reader. The test fills the job and output
 * ID queues itself, since the reader raises errors only while a job waits and completes output IDs
 * in queue order. Some tests add a response queue or a card reader service to see where each reply
 * goes.
 */
package com.fenvilia.services.runnable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvilia.BXLConst;
import com.fenvilia.services.msr.MSRProperties;
import com.fenvilia.services.msr.MSRService114;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.posprinter.POSPrinterProperties;
import com.fenvilia.services.posprinter.POSPrinterService114;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jpos.JposConst;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/** The reader alone: status frames and replies in, properties and events out. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRunnableTest {
    /**
     * Fresh objects per test, since JUnit builds a new instance for each test method; the reader
     * writes into the same properties object the test reads.
     */
    private final POSPrinterService114 service = new POSPrinterService114();
    private final POSPrinterProperties properties = (POSPrinterProperties) service.getProperties();
    private final BlockingQueue<JposEvent> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> outputIDs = new LinkedBlockingQueue<>();
    private final BlockingQueue<PrintJob> jobs = new LinkedBlockingQueue<>();
    private final ReaderRunnable reader = new ReaderRunnable(service, events, outputIDs, jobs);

    /** The queued events in order: S and the status, E and the extended error, O and the output ID. */
    private String drain() {
        // Empties the event queue into a compact string such as "S53 E217", so a test can check
        // events and their order in one comparison.
        StringBuilder s = new StringBuilder();
        for (JposEvent e; (e = events.poll()) != null; ) {
            if (e instanceof StatusUpdateEvent) {
                s.append(" S").append(((StatusUpdateEvent) e).getStatus());
            } else if (e instanceof ErrorEvent) {
                s.append(" E").append(((ErrorEvent) e).getErrorCodeExtended());
            } else if (e instanceof OutputCompleteEvent) {
                s.append(" O").append(((OutputCompleteEvent) e).getOutputID());
            }
        }
        return s.toString().trim();
    }

    @Test
    public void statusBitsGiveTheirPropertiesEventsAndOneErrorWhileJobsWait() throws Exception {
        // One waiting job, without which the status frame below would raise no error event.
        jobs.add(new PrintJob(-1, new byte[] {'x'}, false, false));
        // offline and cover open, paper end and near end, battery low; drawer pin low
        reader.setStatusUpdate(new byte[] {0x38, 0, 0x0F, 0x01});
        // Expected in this order: offline (53), then an error, cover, battery low (56), paper end
        // and near end.
        assertEquals("S53 E217 S11 S56 S24 S25", drain());
        assertTrue(properties.isOffline() && properties.isCoverOpen() && properties.isBatteryLow()
                && properties.isRecEmpty() && properties.isRecNearEnd());
        assertEquals(JposConst.JPOS_S_ERROR, properties.getState());
        // 0x37 carries the cover, paper end, near end and offline bits named in the status test.
        assertEquals(0x37, properties.getPrinterStatus());

        // all cleared but the feed button held: offline is kept while the button is down
        reader.setStatusUpdate(new byte[] {0x50, 0, 0, 0});
        assertEquals("S12 S55 S26 S26", drain());
        assertTrue(properties.isOffline());
        // Releasing the button lets offline clear, giving 54 and an idle state.
        reader.setStatusUpdate(new byte[] {0x10, 0, 0, 0});
        assertEquals("S54", drain());
        assertEquals(JposConst.JPOS_S_IDLE, properties.getState());
        assertEquals(0x10, properties.getPrinterStatus());

        // the all-clear status lets the next error through again
        reader.setStatusUpdate(new byte[] {0x34, 0, 0, 0});
        // The job queued at the start is still waiting, so reopening the cover brings another
        // error event.
        assertEquals("S11 E201", drain());
        assertEquals(0x09, properties.getPrinterStatus());
    }

    /** The 8-byte reply, the value in its first two bytes, read here in two halves. */
    private int headTemperature(int adc) throws Exception {
        // The command stays at 5 after the first four bytes and resets to 0 only after all eight,
        // when the event is queued.
        service.setDirectIOCommand(5);
        // The reading goes in low byte first, so 809 becomes the bytes 0x29 and 0x03.
        reader.dispatch(new byte[] {(byte) adc, (byte) (adc >> 8), 0, 0});
        assertEquals(5, service.getDirectIOCommand());
        reader.dispatch(new byte[4]);
        assertEquals(0, service.getDirectIOCommand());
        DirectIOEvent event = (DirectIOEvent) events.poll();
        // The event object must be the decimal text of its data value.
        assertArrayEquals(Integer.toString(event.getData()).getBytes(StandardCharsets.US_ASCII), (byte[]) event.getObject());
        return event.getData();
    }

    @Test
    public void headTemperatureReplyIsConvertedByTheTable() throws Exception {
        // Higher readings mean lower temperatures: 809 gives 20, 800 gives 21, 1016 gives -40 and
        // 180 gives 99.
        assertEquals(20, headTemperature(809));
        assertEquals(21, headTemperature(800));
        assertEquals(-40, headTemperature(1016));
        assertEquals(99, headTemperature(180));
        // readings beyond the table's ends take its end values
        assertEquals(100, headTemperature(150));
        assertEquals(-40, headTemperature(1020));
    }

    @Test
    public void outputCompleteReplyTakesTheNextOutputIDUnlessOffline() throws Exception {
        BlockingQueue<byte[]> responses = new LinkedBlockingQueue<>();
        reader.setPosPrinterResponseQueue(responses);
        // The manufacturer name followed by a zero byte is the reply the reader treats as an
        // output-complete.
        byte[] done = (BXLConst.MANUFACTURER + "\0").getBytes(StandardCharsets.US_ASCII);
        outputIDs.add(7);
        outputIDs.add(8);
        // The reply takes the oldest queued ID, 7, and leaves 8.
        reader.dispatch(done);
        assertEquals("O7", drain());

        // While offline the same reply raises no event and leaves 8 queued.
        properties.setOffline(true);
        reader.dispatch(done);
        assertEquals("", drain());
        assertEquals(1, outputIDs.size());

        // A reply of another kind passes unchanged to the response queue.
        reader.dispatch(new byte[] {0x37, 0x20, 0});
        assertArrayEquals(new byte[] {0x37, 0x20, 0}, responses.poll());
    }

    @Test
    public void anEncryptedSwipeIsDecryptedForTheCardReaderAloneWithADataEvent() throws Exception {
        BlockingQueue<byte[]> responses = new LinkedBlockingQueue<>();
        reader.setPosPrinterResponseQueue(responses);
        MSRService114 msr = new MSRService114();
        MSRProperties msrProperties = (MSRProperties) msr.getProperties();
        // Tracks 1 and 2, sentinels and data events on, so the swipe can be split at '%', ';' and
        // '?' and reported.
        msrProperties.setTracksToRead(MSRConst.MSR_TR_1_2);
        msrProperties.setTransmitSentinels(true);
        msrProperties.setCapTransmitSentinels(true);
        msrProperties.setDataEncryptionAlgorithm(2);
        msrProperties.setSentinels(new byte[][] {{'%'}, {';'}, {';'}}, new byte[][] {{'?'}, {'?'}, {'?'}});
        msrProperties.setDataEventEnabled(true);
        msrProperties.setDeviceEnabled(true);
        reader.setMSRService(msr, new LinkedBlockingQueue<>());

        // the tracks as the reader sends them, encrypted with the key the code holds
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[24], "DESede"));
        // Each track is 16 ASCII bytes, two whole 8-byte DESede blocks, which NoPadding needs or
        // doFinal throws.
        byte[] track1 = "B411111111111111".getBytes(StandardCharsets.US_ASCII);
        byte[] track2 = "4111111111111111".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream swipe = new ByteArrayOutputStream();
        swipe.write('%');
        swipe.write(cipher.doFinal(track1));
        swipe.write(new byte[] {'?', 0x0D, 0x0A, ';'});
        swipe.write(cipher.doFinal(track2));
        swipe.write(new byte[] {'?', 0x0D, 0x0A});
        // Each track is framed by its start sentinel, then '?' and CR LF, as the card reader sends
        // it.
        reader.dispatch(swipe.toByteArray());

        // A UnifiedPOS card reader data event holds track 1's length in the low byte and track 2's
        // in the next, so 16 | 16 << 8 is 4112.
        assertEquals(16 | 16 << 8, ((DataEvent) events.poll()).getStatus());
        // The stored tracks equal the plaintext, without sentinels.
        assertArrayEquals(track1, msrProperties.getTrack1Data());
        assertArrayEquals(track2, msrProperties.getTrack2Data());
        // A swipe goes only to the card reader, never into the printer's response queue.
        assertTrue("the printer got the card's data", responses.isEmpty());
    }
}
