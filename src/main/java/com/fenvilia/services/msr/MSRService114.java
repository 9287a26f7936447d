/*
 * Implements the UnifiedPOS MSR service on top of the service of a claimed mobile printer.
 * validateDevice finds that service. claim registers the properties with the printer model and
 * hands responseQueue to the printer's reader runnable. Enabling then asks four setting queries in
 * turn through ask, whose replies arrive in responseQueue while the base class's awaiting flag is
 * set. Events share the printer service's event queue. Members beyond the ISO track, sentinel and
 * encryption reads are refused with notSupported.
 */
package com.fenvilia.services.msr;

import com.bixolon.commonlib.log.LogService;
import com.fenvilia.BXLConst;
import com.fenvilia.printer.MobilePrinter;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.JposEvent;

/**
 * The UnifiedPOS MSR service (UPOS version 1.14) of the card reader built into a mobile printer.
 * It works through the POS printer service claimed at the same address: the setting queries go out
 * through that printer, and the printer's reader turns a card swipe into the track properties and
 * a DataEvent.
 *
 * The printer answers each setting query with 0x37, 0x80 plus the query's number, the value and
 * 0x00: the read mode ('A' is the automatic trigger), the encryption ('1' triple DES), the sentinel
 * mode ('1' the printer sends its own sentinels) and the sentinel values (start and end of tracks
 * 1, 2 and 3, one byte each).
 */
public class MSRService114 extends MSRBaseService implements jpos.services.MSRService114 {
	private static final String TAG = MSRService114.class.getSimpleName();

	/**
	 * Milliseconds that ask waits for each reply. When the first three queries succeed and the
	 * last gets no answer, enabling can take about eight seconds.
	 */
	private static final int REPLY_TIMEOUT = 2000;

	/**
	 * Handed to the reader runnable on claim and detached on release; the printer's replies land
	 * here while the awaiting flag is set.
	 */
	private final BlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();
	/**
	 * Set by validateDevice and cleared by release; every printer access in this class goes
	 * through it.
	 */
	private POSPrinterBaseService printerService;

	private MSRProperties properties() {
		return (MSRProperties) getProperties();
	}

	/**
	 * Finds the POS printer claimed at this reader's address; only the mobile printers have one.
	 */
	@Override
	protected boolean validateDevice() {
		// Null when no mobile printer service is claimed at this address, and then validation
		// fails.
		printerService = findPrinterService(MobilePrinter.class);
		return printerService != null;
	}

	@Override
	public BlockingQueue<JposEvent> getEventQueue() {
		// The reader's events share the printer service's queue, so this needs validateDevice to
		// have run.
		return printerService.getEventQueue();
	}

	@Override
	public void claim(int timeout) throws JposException {
		LogService.LogI(2, TAG, "claim(" + timeout + ")");
		// The order matters: the properties go to the printer model and responseQueue goes to the
		// reader before Claimed turns true, and setDeviceEnabled queries the printer only once
		// Claimed is true.
		claimThroughPrinter();
		((MobilePrinter) printerService.getPrinter()).addMSR(properties());
		printerService.getReaderRunnable().setMSRService(this, responseQueue);
		properties().setClaimed(true);
		setPowerState(JposConst.JPOS_PS_ONLINE, false);
	}

	@Override
	public void release() throws JposException {
		LogService.LogI(2, TAG, "release()");
		// Releasing an unclaimed device is refused before anything changes.
		if (!getClaimed()) throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_NOT_HAVE_EXCLUSIVE_ACCESS);
		setPowerState(JposConst.JPOS_PS_OFF_OFFLINE, false);
		// The reader is detached while printerService is still set, because the detach goes
		// through it. The disable call below then runs with printerService null, which works
		// because the override touches the printer only when enabling.
		printerService.getReaderRunnable().setMSRService(null, null);
		printerService = null;
		setDeviceEnabled(false);
		properties().setClaimed(false);
	}

	/**
	 * Enabling reads the reader's settings from the printer: only the automatic trigger read mode
	 * is accepted, and the encryption and sentinel settings go into the properties.
	 */
	@Override
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		LogService.LogI(2, TAG, "setDeviceEnabled(" + deviceEnabled + ")");
		// Disabling, or enabling without a claim, skips the queries and goes straight to the base
		// class.
		if (deviceEnabled && getClaimed()) {
			final MobilePrinter printer = (MobilePrinter) printerService.getPrinter();
			// Set before the first query so that the replies land in responseQueue; the finally
			// block clears it even when a query throws.
			setAwaitingSettingReply(true);
			try {
				// ask never returns an empty value: a reply has at least four bytes, so its value
				// has at least one, and index 0 is always present. Any read mode other than 'A'
				// refuses enabling.
				if (ask(printer.getMSRSettingValueData())[0] != 'A') {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, BXLConst.ERROR_MSR_NOT_AUTO);
				}
				// '1' maps to MSR_DE_3DEA_DUKPT; any other byte maps to MSR_DE_NONE.
				properties().setDataEncryptionAlgorithm(ask(printer.getEncryptionModeData())[0] == '1' ? MSRConst.MSR_DE_3DEA_DUKPT : MSRConst.MSR_DE_NONE);
				// '1' sets capTransmitSentinels and any other byte clears it.
				properties().setCapTransmitSentinels(ask(printer.getSentinelModeData())[0] == '1');
				final byte[] sentinels = ask(printer.getSentinelValueData());
				// The sentinel reply must carry six value bytes, a start and an end for each of
				// three tracks; a nine-byte reply gives exactly six.
				if (sentinels.length < 6) throw new JposException(JposConst.JPOS_E_FAILURE, BXLConst.ERROR_COMMAND_INVALID);
				// The bytes alternate start and end. For example, a value {s1, e1, s2, e2, s3, e3}
				// gives headers {s1}, {s2}, {s3} and tails {e1}, {e2}, {e3}, each a one-byte
				// array.
				properties().setSentinels(
						new byte[][] { { sentinels[0] }, { sentinels[2] }, { sentinels[4] } },
						new byte[][] { { sentinels[1] }, { sentinels[3] }, { sentinels[5] } });
			} finally {
				setAwaitingSettingReply(false);
			}
		}
		// Reached only when every query succeeded or no query was needed; a failed query throws
		// first, so the enabled state stays as it was.
		super.setDeviceEnabled(deviceEnabled);
	}

	/**
	 * Sends a setting query through the printer and returns the value of its reply.
	 */
	private byte[] ask(byte[] query) throws JposException {
		// Drops any reply left over from an earlier, timed-out query, so that it is not taken as
		// this query's answer.
		responseQueue.clear();
		printerService.directIO(0, null, query);
		try {
			// Waits up to REPLY_TIMEOUT milliseconds; poll returns null on timeout.
			final byte[] reply = responseQueue.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
			// A missing reply and a badly framed one both end as JPOS_E_TIMEOUT. A well-framed
			// reply has at least four bytes, with 0x37 first and 0x00 last.
			if (reply == null || reply.length < 4 || reply[0] != 0x37 || reply[reply.length - 1] != 0x00) {
				throw new JposException(JposConst.JPOS_E_TIMEOUT, BXLConst.ERROR_COMMAND_INVALID);
			}
			// The value lies between the two header bytes and the closing 0x00. For example, the
			// reply {0x37, 0x80+n, 'A', 0x00} has length 4, so the value is 4 - 3 = 1 byte, copied
			// from index 2, which gives {'A'}.
			final byte[] value = new byte[reply.length - 3];
			System.arraycopy(reply, 2, value, 0, value.length);
			return value;
		} catch (InterruptedException e) {
			// An interrupted wait is reported as JPOS_E_ILLEGAL.
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.toString());
		}
	}

	@Override
	public int getTracksToRead() throws JposException {
		return properties().getTracksToRead();
	}

	@Override
	public void setTracksToRead(int tracksToRead) throws JposException {
		// Stored without a range check.
		properties().setTracksToRead(tracksToRead);
	}

	@Override
	public boolean getCapTransmitSentinels() throws JposException {
		return properties().isCapTransmitSentinels();
	}

	@Override
	public boolean getTransmitSentinels() throws JposException {
		return properties().isTransmitSentinels();
	}

	@Override
	public void setTransmitSentinels(boolean transmitSentinels) throws JposException {
		// Accepted whether or not capTransmitSentinels is true.
		properties().setTransmitSentinels(transmitSentinels);
	}

	@Override
	public int getDataEncryptionAlgorithm() throws JposException {
		// Comes from the printer's encryption mode as read at enable; the setter further down is
		// refused.
		return properties().getDataEncryptionAlgorithm();
	}

	@Override
	public byte[] getTrack1Data() throws JposException {
		return properties().getTrack1Data();
	}

	@Override
	public byte[] getTrack2Data() throws JposException {
		return properties().getTrack2Data();
	}

	@Override
	public byte[] getTrack3Data() throws JposException {
		return properties().getTrack3Data();
	}

	@Override
	public boolean getAutoDisable() throws JposException {
		// AutoDisable and DataEventEnabled are kept in the shared CommonProperties.
		return properties().isAutoDisable();
	}

	@Override
	public void setAutoDisable(boolean autoDisable) throws JposException {
		properties().setAutoDisable(autoDisable);
	}

	@Override
	public boolean getDataEventEnabled() throws JposException {
		return properties().isDataEventEnabled();
	}

	@Override
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
		properties().setDataEventEnabled(dataEventEnabled);
	}

	@Override
	public void clearInputProperties() throws JposException {
		// Puts back fresh zero-length arrays rather than null, the same state the properties start
		// with.
		properties().setTrack1Data(new byte[0]);
		properties().setTrack2Data(new byte[0]);
		properties().setTrack3Data(new byte[0]);
	}

	// The reader reports ISO tracks 1 to 3 and decodes nothing itself; everything else is refused.

	@Override
	public boolean getCapISO() throws JposException {
		return true;
	}

	@Override
	public boolean getCapJISOne() throws JposException {
		return false;
	}

	@Override
	public boolean getCapJISTwo() throws JposException {
		return false;
	}

	@Override
	public boolean getDecodeData() throws JposException {
		return false;
	}

	@Override
	public boolean getParseDecodeData() throws JposException {
		return false;
	}

	@Override
	public boolean getCapTrackDataMasking() throws JposException {
		return false;
	}

	@Override
	public int getCapWritableTracks() throws JposException {
		return 0;
	}

	@Override
	public void checkHealth(int level) throws JposException {
		throw notSupported();
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw notSupported();
	}

	/**
	 * The account and name fields are refused, in line with DecodeData always reading false.
	 */
	@Override
	public String getAccountNumber() throws JposException {
		throw notSupported();
	}

	@Override
	public int getDataCount() throws JposException {
		throw notSupported();
	}

	@Override
	public void setDecodeData(boolean decodeData) throws JposException {
		throw notSupported();
	}

	@Override
	public int getErrorReportingType() throws JposException {
		throw notSupported();
	}

	@Override
	public void setErrorReportingType(int errorReportingType) throws JposException {
		throw notSupported();
	}

	@Override
	public String getExpirationDate() throws JposException {
		throw notSupported();
	}

	@Override
	public String getFirstName() throws JposException {
		throw notSupported();
	}

	@Override
	public String getMiddleInitial() throws JposException {
		throw notSupported();
	}

	@Override
	public void setParseDecodeData(boolean parseDecodeData) throws JposException {
		throw notSupported();
	}

	@Override
	public String getServiceCode() throws JposException {
		throw notSupported();
	}

	@Override
	public String getSuffix() throws JposException {
		throw notSupported();
	}

	@Override
	public String getSurname() throws JposException {
		throw notSupported();
	}

	@Override
	public String getTitle() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getTrack1DiscretionaryData() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getTrack2DiscretionaryData() throws JposException {
		throw notSupported();
	}

	/**
	 * Only clearInputProperties is supported; clearInput is refused.
	 */
	@Override
	public void clearInput() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getTrack4Data() throws JposException {
		throw notSupported();
	}

	@Override
	public int getEncodingMaxLength() throws JposException {
		throw notSupported();
	}

	@Override
	public int getTracksToWrite() throws JposException {
		throw notSupported();
	}

	@Override
	public void setTracksToWrite(int tracksToWrite) throws JposException {
		throw notSupported();
	}

	/**
	 * Writing is refused, matching getCapWritableTracks, which reports no writable track.
	 */
	@Override
	public void writeTracks(byte[][] data, int timeout) throws JposException {
		throw notSupported();
	}

	@Override
	public String getCapCardAuthentication() throws JposException {
		throw notSupported();
	}

	@Override
	public int getCapDataEncryption() throws JposException {
		throw notSupported();
	}

	@Override
	public int getCapDeviceAuthentication() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getAdditionalSecurityInformation() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getCardAuthenticationData() throws JposException {
		throw notSupported();
	}

	@Override
	public int getCardAuthenticationDataLength() throws JposException {
		throw notSupported();
	}

	@Override
	public String getCardPropertyList() throws JposException {
		throw notSupported();
	}

	@Override
	public String getCardType() throws JposException {
		throw notSupported();
	}

	@Override
	public String getCardTypeList() throws JposException {
		throw notSupported();
	}

	/**
	 * The algorithm is set only from the printer's encryption mode while enabling.
	 */
	@Override
	public void setDataEncryptionAlgorithm(int dataEncryptionAlgorithm) throws JposException {
		throw notSupported();
	}

	@Override
	public boolean getDeviceAuthenticated() throws JposException {
		throw notSupported();
	}

	@Override
	public int getDeviceAuthenticationProtocol() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getTrack1EncryptedData() throws JposException {
		throw notSupported();
	}

	@Override
	public int getTrack1EncryptedDataLength() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getTrack2EncryptedData() throws JposException {
		throw notSupported();
	}

	@Override
	public int getTrack2EncryptedDataLength() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getTrack3EncryptedData() throws JposException {
		throw notSupported();
	}

	@Override
	public int getTrack3EncryptedDataLength() throws JposException {
		throw notSupported();
	}

	@Override
	public byte[] getTrack4EncryptedData() throws JposException {
		throw notSupported();
	}

	@Override
	public int getTrack4EncryptedDataLength() throws JposException {
		throw notSupported();
	}

	@Override
	public String getWriteCardType() throws JposException {
		throw notSupported();
	}

	@Override
	public void setWriteCardType(String writeCardType) throws JposException {
		throw notSupported();
	}

	@Override
	public void authenticateDevice(byte[] response) throws JposException {
		throw notSupported();
	}

	@Override
	public void deauthenticateDevice(byte[] response) throws JposException {
		throw notSupported();
	}

	@Override
	public void retrieveCardProperty(String name, String[] value) throws JposException {
		throw notSupported();
	}

	@Override
	public void retrieveDeviceAuthenticationData(byte[] challenge) throws JposException {
		throw notSupported();
	}

	@Override
	public void retrieveDeviceAuthenticationData(byte[][] challenge) throws JposException {
		throw notSupported();
	}

	@Override
	public void updateKey(String key, String keyName) throws JposException {
		throw notSupported();
	}
}
