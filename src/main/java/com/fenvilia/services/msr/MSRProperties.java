/*
 * Holds the card reader's settings and the last card's tracks for MSRService114. The service fills
 * the encryption, sentinel capability and sentinel values while it is being enabled, serves the
 * other values through these getters and setters, and resets the tracks in clearInputProperties.
 * No setter checks its value. Every array is kept by reference, so a getter returns the very array
 * that was last stored.
 */
package com.fenvilia.services.msr;

import com.fenvilia.services.CommonProperties;

import jpos.MSRConst;

/**
 * Card reader state: the tracks to read, the sentinel and encryption settings, and the tracks of
 * the last card.
 */
public class MSRProperties extends CommonProperties {
	/**
	 * Defaults to all three tracks; the setter stores any int unchecked.
	 */
	private int tracksToRead = MSRConst.MSR_TR_1_2_3;
	/**
	 * False by default, and settable whatever capTransmitSentinels says.
	 */
	private boolean transmitSentinels;
	private boolean capTransmitSentinels;
	/**
	 * Stays MSR_DE_NONE until enabling reads the printer's encryption mode.
	 */
	private int dataEncryptionAlgorithm = MSRConst.MSR_DE_NONE;

	/**
	 * Zero-length until the first setSentinels, so these getters never return null before then.
	 */
	private byte[] track1SentinelHeader = new byte[0];
	private byte[] track1SentinelTail = new byte[0];
	private byte[] track2SentinelHeader = new byte[0];
	private byte[] track2SentinelTail = new byte[0];
	private byte[] track3SentinelHeader = new byte[0];
	private byte[] track3SentinelTail = new byte[0];

	/**
	 * Zero-length at start and again after clearInputProperties.
	 */
	private byte[] track1Data = new byte[0];
	private byte[] track2Data = new byte[0];
	private byte[] track3Data = new byte[0];

	public int getTracksToRead() {
		return tracksToRead;
	}

	public void setTracksToRead(int tracksToRead) {
		this.tracksToRead = tracksToRead;
	}

	public boolean isTransmitSentinels() {
		return transmitSentinels;
	}

	public void setTransmitSentinels(boolean transmitSentinels) {
		this.transmitSentinels = transmitSentinels;
	}

	public boolean isCapTransmitSentinels() {
		return capTransmitSentinels;
	}

	public void setCapTransmitSentinels(boolean capTransmitSentinels) {
		this.capTransmitSentinels = capTransmitSentinels;
	}

	public int getDataEncryptionAlgorithm() {
		return dataEncryptionAlgorithm;
	}

	public void setDataEncryptionAlgorithm(int dataEncryptionAlgorithm) {
		this.dataEncryptionAlgorithm = dataEncryptionAlgorithm;
	}

	/**
	 * The start and end sentinels of tracks 1 to 3, as the printer reports them.
	 */
	public void setSentinels(byte[][] headers, byte[][] tails) {
		// Each array needs at least three entries or this throws ArrayIndexOutOfBoundsException.
		// Entry i belongs to track i+1, and the inner arrays are stored as given, not copied.
		track1SentinelHeader = headers[0];
		track2SentinelHeader = headers[1];
		track3SentinelHeader = headers[2];
		track1SentinelTail = tails[0];
		track2SentinelTail = tails[1];
		track3SentinelTail = tails[2];
	}

	public byte[] getTrack1SentinelHeader() {
		return track1SentinelHeader;
	}

	public byte[] getTrack1SentinelTail() {
		return track1SentinelTail;
	}

	public byte[] getTrack2SentinelHeader() {
		return track2SentinelHeader;
	}

	public byte[] getTrack2SentinelTail() {
		return track2SentinelTail;
	}

	public byte[] getTrack3SentinelHeader() {
		return track3SentinelHeader;
	}

	public byte[] getTrack3SentinelTail() {
		return track3SentinelTail;
	}

	public byte[] getTrack1Data() {
		return track1Data;
	}

	public void setTrack1Data(byte[] track1Data) {
		this.track1Data = track1Data;
	}

	public byte[] getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(byte[] track2Data) {
		this.track2Data = track2Data;
	}

	public byte[] getTrack3Data() {
		return track3Data;
	}

	public void setTrack3Data(byte[] track3Data) {
		this.track3Data = track3Data;
	}
}
