package com.fenvilia.services;

/**
 * One block of printer command bytes on its way from the service to the printer.
 */
public class PrintJob {
	private final int outputID;
	private final byte[] output;
	private final boolean countDown;

	/**
	 * @param outputID the output ID to report when the block is printed, or -1 for none.
	 * @param output the command bytes.
	 * @param countDown whether the caller waits until the block has been sent.
	 * @param pageMode whether the block was built in page mode; PrintRunnable reads the mode from
	 *            the printer itself, so it is not kept.
	 */
	public PrintJob(int outputID, byte[] output, boolean countDown, boolean pageMode) {
		this.outputID = outputID;
		this.output = output;
		this.countDown = countDown;
	}

	public int getOutputID() {
		return outputID;
	}

	public byte[] getOutput() {
		return output;
	}

	public boolean isCountDown() {
		return countDown;
	}
}
