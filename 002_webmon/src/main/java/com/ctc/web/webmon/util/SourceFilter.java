package com.ctc.web.webmon.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files ending in one extension.
 */
public class SourceFilter extends FileFilter {
	String extension;
	String description;

	public SourceFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	public String getDescription() {
		return description + " (*." + extension + ")";
	}
}
