package com.fenvilia.config.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The addresses of the network devices this app has found and connected to.
 */
public final class BXLNetwork {
	private static final Set<CharSequence> searchedAddress = new HashSet<CharSequence>();

	private BXLNetwork() {
	}

	public static synchronized void setSearchedAddress(Set<CharSequence> addresses) {
		searchedAddress.clear();
		searchedAddress.addAll(addresses);
	}
}
