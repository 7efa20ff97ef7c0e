/*
 * Stand-in for the maker's panel renderer (com.ctc.webbean.controller.Panels), which is not
 * rebuilt: it holds a project's panels and, when one is chosen, shows in the panel screen which
 * panel is open on which controller.
 */
package com.ctc.webbean.controller;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Panels {
	String projectName;
	/** panel name to its file, from entries "Name:File.xml" (or ":File.xml") separated by ";" */
	HashMap panels = new HashMap();
	JPanel screen;

	public Panels(String projectName, String files, JPanel screen) {
		this.projectName = projectName;
		this.screen = screen;
		String[] entries = files.split(";");
		for (int i = 0; i < entries.length; i++) {
			int idx = entries[i].indexOf(':');
			int idxXML = entries[i].indexOf(".xml");
			if (idx < 0 || idxXML < 0)
				continue;
			String name = idx == 0 ? entries[i].substring(1, idxXML) : entries[i].substring(0, idx);
			panels.put(name, entries[i].substring(idx + 1));
		}
	}

	/** Whether this entry holds that panel of that project. */
	public boolean findOwner(String project, String panelName) {
		return projectName.equals(project) && panels.containsKey(panelName);
	}

	/** Shows which panel is open on which controller. */
	public void changeScreen(String ip, String panelName, String path) {
		screen.removeAll();
		screen.add(new JLabel("<html><h2>" + projectName + ": " + panelName + "</h2>" + panels.get(panelName) + " open on "
				+ path + " (" + ip + ")</html>", JLabel.CENTER), BorderLayout.CENTER);
		screen.revalidate();
		screen.repaint();
	}
}
