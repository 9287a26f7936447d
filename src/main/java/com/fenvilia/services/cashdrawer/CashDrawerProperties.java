package com.fenvilia.services.cashdrawer;

import com.fenvilia.services.CommonProperties;

/**
 * Cash drawer state. The printer's automatic status reports whether the drawer is open.
 */
public class CashDrawerProperties extends CommonProperties {
	private boolean drawerOpened;

	public boolean isDrawerOpened() {
		return drawerOpened;
	}

	public void setDrawerOpened(boolean drawerOpened) {
		this.drawerOpened = drawerOpened;
	}
}
