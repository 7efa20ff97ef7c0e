/*
 * Stand-in for the maker's visual beans, written from the project's callers: only the members
 * UserWidgets and CommWidget call.
 */
package com.ctc.webbean.visual;

import com.ctc.webbean.widget;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A lamp whose colour follows the value against its low-low, low, high and high-high thresholds
 * (green between them), with its label above.
 */
public class indicator extends widget {

	public indicator() {
		setPreferredSize(new java.awt.Dimension(64, 80));
	}

	public Color lampColor() {
		return thresholdColor(shown(), Color.green);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintLabel(g);
		int top = labelHeight + 8;
		int d = Math.max(8, Math.min(getWidth() - 12, getHeight() - top - 6));
		int x = (getWidth() - d) / 2;
		g.setColor(lampColor());
		g.fillOval(x, top, d, d);
		g.setColor(Color.darkGray);
		g.drawOval(x, top, d, d);
	}
}
