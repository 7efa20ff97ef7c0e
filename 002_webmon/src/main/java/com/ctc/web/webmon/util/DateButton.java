package com.ctc.web.webmon.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * Shows the local time in a SimpleDateFormat pattern; once started it ticks every second.
 */
public class DateButton extends JButton implements ActionListener {
	SimpleDateFormat format;
	Timer timer;

	public DateButton(String pattern) {
		format = new SimpleDateFormat(pattern);
		timer = new Timer(1000, this);
		setText(getDateString());
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	/** The current local time in the pattern. */
	public String getDateString() {
		return format.format(new Date());
	}

	public void actionPerformed(ActionEvent e) {
		setText(getDateString());
	}
}
