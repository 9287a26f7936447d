package com.fenvilia.services.cashdrawer;

import com.fenvilia.services.CommonService;

/**
 * The base of the cash drawer service, which works through the POS printer it is connected to.
 */
public abstract class CashDrawerBaseService extends CommonService {
	protected CashDrawerBaseService() {
		super(new CashDrawerProperties());
	}
}
