package com.fenvilia.services.smartcardrw;

import com.fenvilia.services.CommonService;

/**
 * The base type of a smart card reader/writer service, as the reader and event threads know it.
 * No such service is part of this library.
 */
public abstract class SmartCardRWBaseService extends CommonService {
	protected SmartCardRWBaseService() {
		super(new SmartCardRWProperties());
	}
}
