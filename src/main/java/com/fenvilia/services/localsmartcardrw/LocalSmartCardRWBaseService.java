package com.fenvilia.services.localsmartcardrw;

import com.fenvilia.services.CommonService;
import com.fenvilia.services.smartcardrw.SmartCardRWProperties;

/**
 * The base type of a local smart card reader/writer service, as the reader thread knows it. No
 * such service is part of this library.
 */
public abstract class LocalSmartCardRWBaseService extends CommonService {
	protected LocalSmartCardRWBaseService() {
		super(new SmartCardRWProperties());
	}
}
