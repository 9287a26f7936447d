/*
 * Holds the UnifiedPOS state every service shares as plain fields with getters and setters; the
 * setters store values unchecked, and CommonService does the checking before it reads or writes
 * them.
 */
package com.fenvilia.services;

import jpos.JposConst;

/**
 * The properties every UnifiedPOS service shares. Each device's properties extend this class.
 */
public class CommonProperties {
	/**
	 * Fixed, with no setter, so getCapPowerReporting always reports JPOS_PR_STANDARD.
	 */
	private final int capPowerReporting = JposConst.JPOS_PR_STANDARD;

	private boolean autoDisable;
	private String checkHealthText = "";
	/**
	 * CommonService.setDeviceEnabled refuses while this is false, and findPrinterService matches
	 * only printer services that have it set.
	 */
	private boolean claimed;
	private boolean dataEventEnabled;
	private boolean deviceEnabled;
	private boolean freezeEvents;
	private int outputID;
	/**
	 * Starts disabled; CommonService.setPowerNotify changes it only while the device is disabled,
	 * and setPowerState queues a StatusUpdateEvent only when it is JPOS_PN_ENABLED.
	 */
	private int powerNotify = JposConst.JPOS_PN_DISABLED;
	/**
	 * Starts unknown, so the first setPowerState with a known state counts as a change and is
	 * reported if notification is on.
	 */
	private int powerState = JposConst.JPOS_PS_UNKNOWN;
	/**
	 * Starts closed; CommonService.open sets idle, close sets closed again, and deleteInstance
	 * calls close only when the state is not closed.
	 */
	private int state = JposConst.JPOS_S_CLOSED;

	private String deviceControlDescription;
	private String deviceServiceDescription;
	private String physicalDeviceDescription;
	private String physicalDeviceName;

	public int getCapPowerReporting() {
		return capPowerReporting;
	}

	public boolean isAutoDisable() {
		return autoDisable;
	}

	public void setAutoDisable(boolean autoDisable) {
		this.autoDisable = autoDisable;
	}

	public String getCheckHealthText() {
		return checkHealthText;
	}

	public void setCheckHealthText(String checkHealthText) {
		this.checkHealthText = checkHealthText;
	}

	public boolean isClaimed() {
		return claimed;
	}

	public void setClaimed(boolean claimed) {
		this.claimed = claimed;
	}

	public boolean isDataEventEnabled() {
		return dataEventEnabled;
	}

	public void setDataEventEnabled(boolean dataEventEnabled) {
		this.dataEventEnabled = dataEventEnabled;
	}

	public boolean isDeviceEnabled() {
		return deviceEnabled;
	}

	public void setDeviceEnabled(boolean deviceEnabled) {
		this.deviceEnabled = deviceEnabled;
	}

	public boolean isFreezeEvents() {
		return freezeEvents;
	}

	public void setFreezeEvents(boolean freezeEvents) {
		this.freezeEvents = freezeEvents;
	}

	public int getOutputID() {
		return outputID;
	}

	public void setOutputID(int outputID) {
		this.outputID = outputID;
	}

	public int getPowerNotify() {
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) {
		this.powerNotify = powerNotify;
	}

	public int getPowerState() {
		return powerState;
	}

	public void setPowerState(int powerState) {
		this.powerState = powerState;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDeviceControlDescription() {
		return deviceControlDescription;
	}

	public void setDeviceControlDescription(String deviceControlDescription) {
		this.deviceControlDescription = deviceControlDescription;
	}

	public String getDeviceServiceDescription() {
		return deviceServiceDescription;
	}

	public void setDeviceServiceDescription(String deviceServiceDescription) {
		this.deviceServiceDescription = deviceServiceDescription;
	}

	public String getPhysicalDeviceDescription() {
		return physicalDeviceDescription;
	}

	public void setPhysicalDeviceDescription(String physicalDeviceDescription) {
		this.physicalDeviceDescription = physicalDeviceDescription;
	}

	public String getPhysicalDeviceName() {
		return physicalDeviceName;
	}

	public void setPhysicalDeviceName(String physicalDeviceName) {
		this.physicalDeviceName = physicalDeviceName;
	}
}
