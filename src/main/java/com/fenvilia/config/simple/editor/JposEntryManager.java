package com.fenvilia.config.simple.editor;

import com.fenvilia.config.editor.PropertiesEditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;

import jpos.JavaPOSContext;
import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;

/**
 * Keeps the device entries in memory and reads and writes them as the JavaPOS XML entries file
 * in the app's files folder.
 */
public class JposEntryManager {
	private static final String ENTRIES_FILE_NAME = "jpos.xml";

	private final JposEntryList jposEntryList = new JposEntryList();

	/**
	 * The entries file, in the files folder of the context given to JavaPOSContext.
	 */
	private static File getEntriesFile() {
		return new File(JavaPOSContext.getInstance().getContext().getFilesDir(), ENTRIES_FILE_NAME);
	}

	public JposEntryList getJposEntryList() {
		return jposEntryList;
	}

	/**
	 * Replaces the entries in memory with those of the entries file.
	 */
	public void openFile() throws Exception {
		final File file = getEntriesFile();
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		final JposRegPopulator populator = PropertiesEditor.getInstance().getJposRegPopulator();
		populator.load(file.getPath());
		if (populator.getLastLoadException() != null) {
			throw populator.getLastLoadException();
		}
		jposEntryList.clear();
		final Enumeration<?> entries = populator.getEntries();
		while (entries.hasMoreElements()) {
			jposEntryList.add((JposEntry) entries.nextElement());
		}
	}

	/**
	 * Starts an empty set of entries; the file is written by saveFile.
	 */
	public void newFile() {
		jposEntryList.clear();
	}

	public void saveFile() throws Exception {
		PropertiesEditor.getInstance().getJposRegPopulator()
				.save(jposEntryList.getEntries(), getEntriesFile().getPath());
	}

	public void addJposEntry(JposEntry entry) {
		jposEntryList.add(entry);
	}

	public void removeJposEntry(JposEntry entry) {
		jposEntryList.remove(entry);
	}
}
