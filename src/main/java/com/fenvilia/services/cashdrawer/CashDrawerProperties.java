package com.fenvilia.services.cashdrawer;

import com.fenvilia.services.CommonProperties;

/**
 * Cash drawer state. The printer's automatic status reports whether the drawer is open.
 */
public class CashDrawerProperties extends CommonProperties {
	private final boolean capStatus = true;
	private final boolean capStatusMultiDrawerDetect = false;
	private boolean drawerOpened;

	public boolean isCapStatus() {
		return capStatus;
	}

	public boolean isCapStatusMultiDrawerDetect() {
		return capStatusMultiDrawerDetect;
	}

	public boolean isDrawerOpened() {
		return drawerOpened;
	}

	public void setDrawerOpened(boolean drawerOpened) {
		this.drawerOpened = drawerOpened;
	}
}
