package com.fenvilia.services.msr;

import com.fenvilia.services.CommonService;

/**
 * The base of the card reader service, which reads cards through the mobile printer it is built
 * into.
 */
public abstract class MSRBaseService extends CommonService {
	/**
	 * While set, every reply of the printer goes to the card reader's response queue: the service
	 * is waiting for the answer to one of its setting queries.
	 */
	private volatile boolean awaitingSettingReply;

	protected MSRBaseService() {
		super(new MSRProperties());
	}

	public boolean isAwaitingSettingReply() {
		return awaitingSettingReply;
	}

	protected void setAwaitingSettingReply(boolean awaitingSettingReply) {
		this.awaitingSettingReply = awaitingSettingReply;
	}
}
