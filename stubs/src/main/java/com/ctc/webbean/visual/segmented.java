/*
 * Stand-in for the maker's visual beans, written from the project's callers: only the members
 * UserWidgets and CommWidget call.
 */
package com.ctc.webbean.visual;

import com.ctc.webbean.widget;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The value, divisor applied, in its digital format as seven-segment digits, with the label above.
 */
public class segmented extends widget {
	/** segments a..g of the digits 0-9, bit 0 for a */
	static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	public segmented() {
		setBackground(Color.black);
		setPreferredSize(new java.awt.Dimension(224, 90));
	}

	public String text() {
		return digitalFormat.format(shown());
	}

	protected void paintLabel(Graphics g) {
		g.setColor(Color.white);
		g.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, labelHeight));
		g.drawString(label, 6, labelHeight + 2);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintLabel(g);
		String s = text();
		int top = labelHeight + 8;
		int h = Math.max(10, getHeight() - top - 8);
		int w = h / 2;
		int t = Math.max(2, h / 10);
		int x = getWidth() - 8;
		for (int i = 0; i < s.length(); i++)
			x -= Character.isDigit(s.charAt(i)) || s.charAt(i) == '-' ? w + t * 2 : t * 3;
		g.setColor(Color.red);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '.' || c == ',') {
				g.fillRect(x, top + h - t, t, t);
				x += t * 3;
				continue;
			}
			int segs = c == '-' ? 0x40 : Character.isDigit(c) ? DIGITS[c - '0'] : 0;
			int half = h / 2;
			int[][] r = { { x, top, w, t }, { x + w - t, top, t, half }, { x + w - t, top + half, t, half },
					{ x, top + h - t, w, t }, { x, top + half, t, half }, { x, top, t, half }, { x, top + half - t / 2, w, t } };
			for (int sgm = 0; sgm < 7; sgm++)
				if ((segs & (1 << sgm)) != 0)
					g.fillRect(r[sgm][0], r[sgm][1], r[sgm][2], r[sgm][3]);
			x += w + t * 2;
		}
	}
}
