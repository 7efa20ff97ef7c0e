/*
 * Stand-in for the maker's visual beans, written from the project's callers: only the members
 * UserWidgets and CommWidget call.
 */
package com.ctc.webbean.visual;

import com.ctc.webbean.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * A round gauge: the range on a half-circle dial with the threshold bands, a needle at the value,
 * the label above and the digital value with its unit below.
 */
public class meter extends widget {
	boolean drawInside = false;
	boolean drawSolid = true;
	int gaugeType = 3;

	public void setDrawInside(Boolean b) {
		drawInside = b.booleanValue();
	}

	public void setDrawSolid(Boolean b) {
		drawSolid = b.booleanValue();
	}

	public void setGaugeType(Integer t) {
		gaugeType = t.intValue();
	}

	/** The angle, in degrees from the right-hand end of the dial, of value v. */
	double angle(double v) {
		double f = (v - rangeMin) / (rangeMax - rangeMin);
		return 180 - 180 * Math.max(0, Math.min(1, f));
	}

	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		Graphics2D g = (Graphics2D) g0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintLabel(g);
		int top = labelHeight + 10;
		int r = Math.max(10, Math.min(getWidth() / 2 - 10, getHeight() - top - 30));
		int cx = getWidth() / 2, cy = top + r;
		g.setColor(Color.lightGray);
		g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 180);
		// the threshold bands on the rim
		float[] from = { rangeMin, low, high, highHigh };
		float[] to = { lowLow, lowLow, highHigh, rangeMax };
		Color[] colors = { lowLowColor, lowColor, highColor, highHighColor };
		if (!Float.isNaN(low))
			to[1] = low;
		if (!Float.isNaN(lowLow))
			from[1] = lowLow;
		for (int i = 0; i < 4; i++) {
			if (Float.isNaN(from[i]) || Float.isNaN(to[i]) || to[i] <= from[i])
				continue;
			double a1 = angle(from[i]), a2 = angle(to[i]);
			g.setColor(colors[i]);
			g.fillArc(cx - r, cy - r, 2 * r, 2 * r, (int) a2, (int) Math.ceil(a1 - a2));
		}
		int inner = (int) (r * 0.8);
		g.setColor(drawSolid ? Color.white : getBackground());
		g.fillArc(cx - inner, cy - inner, 2 * inner, 2 * inner, 0, 180);
		g.setColor(Color.darkGray);
		g.setFont(font(10));
		g.drawString(gaugeFormat.format(rangeMin), cx - r, cy + 12);
		String max = gaugeFormat.format(rangeMax);
		g.drawString(max, cx + r - g.getFontMetrics().stringWidth(max), cy + 12);
		double a = Math.toRadians(angle(shown()));
		g.setColor(Color.black);
		g.drawLine(cx, cy, cx + (int) (Math.cos(a) * r * 0.95), cy - (int) (Math.sin(a) * r * 0.95));
		g.fillOval(cx - 4, cy - 4, 8, 8);
		if (digital) {
			String s = digitalFormat.format(shown()) + " " + unitLabel;
			g.setFont(font(14));
			g.setColor(Color.black);
			g.drawString(s, cx - g.getFontMetrics().stringWidth(s) / 2, Math.min(getHeight() - 4, cy + 28));
		}
	}
}
