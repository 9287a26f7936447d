/*
 * Turns a JavaPOS entry into a running service: the class name is the entry's serviceClass plus
 * its version digits, and the new service gets the entry before it is returned.
 */
package com.fenvilia.loader;

import com.fenvilia.services.CommonService;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Builds the service an entry names: its serviceClass followed by its JavaPOS version without the
 * dot, such as com.fenvilia.services.posprinter.POSPrinterService114 for version 1.14.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {
	@Override
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		final String serviceClass = entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME)
				+ ((String) entry.getPropertyValue(JposEntry.JPOS_VERSION_PROP_NAME)).replace(".", "");
		try {
			final Object service = Class.forName(serviceClass).getDeclaredConstructor().newInstance();
			((CommonService) service).setJposEntry(entry);
			return (JposServiceInstance) service;
		} catch (ReflectiveOperationException | ClassCastException e) {
			// A missing class, a class without a no-argument constructor, and one that is not both
			// a CommonService and a JposServiceInstance all end as JPOS_E_NOSERVICE, with the
			// cause kept.
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "No service for " + logicalName + ": " + serviceClass, e);
		}
	}
}
