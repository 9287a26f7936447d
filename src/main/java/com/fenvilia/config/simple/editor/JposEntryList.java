package com.fenvilia.config.simple.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import jpos.config.JposEntry;

/**
 * The entries of a JposEntryManager, in the order they were added or loaded.
 */
public class JposEntryList {
	private final List<JposEntry> entries = new ArrayList<JposEntry>();

	/**
	 * Enumerates a snapshot, so the list may change while the enumeration is read.
	 */
	public Enumeration<JposEntry> getEntries() {
		return Collections.enumeration(new ArrayList<JposEntry>(entries));
	}

	public JposEntry getEntries(int index) {
		return entries.get(index);
	}

	public int size() {
		return entries.size();
	}

	void add(JposEntry entry) {
		entries.add(entry);
	}

	void remove(JposEntry entry) {
		entries.remove(entry);
	}

	void clear() {
		entries.clear();
	}
}
