/*
 * Stand-in for the maker's visual beans, written from the project's callers: only the members
 * UserWidgets and CommWidget call.
 */
package com.ctc.webbean.visual;

import com.ctc.webbean.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A horizontal bar over the range with major and minor ticks and the threshold bands, the label
 * and the digital value. When adjustable, dragging along it sets a new value, written to the
 * register through the controller connection when the mouse is released.
 */
public class hmeter extends widget {
	boolean integerOnly = false;
	int minorTicks = 0, majorTicks = 4;
	boolean adjustable = false;
	boolean dragging = false;
	static final int MARGIN = 12;

	public hmeter() {
		setPreferredSize(new java.awt.Dimension(300, 90));
		MouseAdapter drag = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (adjustable) {
					dragging = true;
					moveTo(e.getX());
				}
			}

			public void mouseDragged(MouseEvent e) {
				if (dragging)
					moveTo(e.getX());
			}

			public void mouseReleased(MouseEvent e) {
				if (dragging) {
					moveTo(e.getX());
					dragging = false;
					write(shown());
				}
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
	}

	/** Shows the value under pixel x, as the register value. */
	void moveTo(int x) {
		double f = (x - MARGIN) / (double) Math.max(1, getWidth() - 2 * MARGIN);
		double v = rangeMin + Math.max(0, Math.min(1, f)) * (rangeMax - rangeMin);
		if (integerOnly)
			v = Math.round(v);
		value = v * divisor;
		repaint();
	}

	/** A polled value is not shown while the bar is being dragged. */
	public void setValue(Object v) {
		if (!dragging)
			super.setValue(v);
	}

	public void setIntegerOnly(boolean b) {
		integerOnly = b;
	}

	public void setMinorTicks(Integer n) {
		minorTicks = n.intValue();
	}

	public void setMajorTicks(Integer n) {
		majorTicks = Math.max(1, n.intValue());
	}

	public void setAdjustable(boolean b) {
		adjustable = b;
	}

	int x(double v) {
		double f = (v - rangeMin) / (rangeMax - rangeMin);
		return MARGIN + (int) (Math.max(0, Math.min(1, f)) * (getWidth() - 2 * MARGIN));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintLabel(g);
		int top = labelHeight + 10, barH = 16;
		g.setColor(Color.lightGray);
		g.fillRect(MARGIN, top, getWidth() - 2 * MARGIN, barH);
		float[] from = { rangeMin, lowLow, high, highHigh };
		float[] to = { lowLow, low, highHigh, rangeMax };
		Color[] colors = { lowLowColor, lowColor, highColor, highHighColor };
		for (int i = 0; i < 4; i++)
			if (!Float.isNaN(from[i]) && !Float.isNaN(to[i]) && to[i] > from[i]) {
				g.setColor(colors[i]);
				g.fillRect(x(from[i]), top + barH - 4, x(to[i]) - x(from[i]), 4);
			}
		g.setColor(Color.blue);
		g.fillRect(MARGIN, top + 2, x(shown()) - MARGIN, barH - 6);
		g.setColor(Color.black);
		g.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		int ticks = majorTicks * (minorTicks + 1);
		for (int i = 0; i <= ticks; i++) {
			double v = rangeMin + (rangeMax - rangeMin) * i / ticks;
			boolean major = i % (minorTicks + 1) == 0;
			g.drawLine(x(v), top + barH, x(v), top + barH + (major ? 8 : 4));
			if (major) {
				String s = gaugeFormat.format(v);
				g.drawString(s, x(v) - g.getFontMetrics().stringWidth(s) / 2, top + barH + 20);
			}
		}
		if (adjustable)
			g.fillRect(x(shown()) - 3, top - 3, 6, barH + 6);
		if (digital) {
			String s = digitalFormat.format(shown()) + " " + unitLabel;
			g.setFont(font(14));
			g.drawString(s, (getWidth() - g.getFontMetrics().stringWidth(s)) / 2, Math.min(getHeight() - 4, top + barH + 40));
		}
	}
}
