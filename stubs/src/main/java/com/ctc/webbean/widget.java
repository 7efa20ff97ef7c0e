/*
 * Stand-in for the maker's visual beans (com.ctc.webbean.widget), written from the project's
 * callers: only the members UserWidgets and CommWidget call.
 */
package com.ctc.webbean;

import com.ctc.webbean.controller.Comm;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * What every bean shares: the register it shows (its CT fully qualified name), the polled value,
 * the label, the divisor applied before showing, the range, the four thresholds and their colours,
 * and the connection it writes through.
 */
public class widget extends JComponent {
	protected String ctfqn = "";
	protected double value = 0;
	protected String label = "";
	protected String unitLabel = "";
	protected int divisor = 1;
	protected DecimalFormat digitalFormat = new DecimalFormat("#0");
	protected DecimalFormat gaugeFormat = new DecimalFormat("#0");
	protected boolean digital = false;
	protected float rangeMin = 0, rangeMax = 100;
	protected float lowLow = Float.NaN, low = Float.NaN, high = Float.NaN, highHigh = Float.NaN;
	protected Color lowLowColor = Color.red, lowColor = Color.yellow, highColor = Color.yellow, highHighColor = Color.red;
	protected int labelHeight = 12;
	protected boolean fontAutoScale = false;
	protected Comm controller;

	public widget() {
		setOpaque(true);
		setBackground(Color.white);
		setPreferredSize(new java.awt.Dimension(120, 90));
	}

	public void setCTfqn(String name) {
		ctfqn = name;
	}

	public String getCTfqn() {
		return ctfqn;
	}

	/** The polled register value, a Number. */
	public void setValue(Object v) {
		value = ((Number) v).doubleValue();
		repaint();
	}

	/** The value to show: the register value over the divisor. */
	protected double shown() {
		return value / divisor;
	}

	/** The threshold colour for v, or normal when no threshold is passed. */
	protected Color thresholdColor(double v, Color normal) {
		if (!Float.isNaN(lowLow) && v <= lowLow)
			return lowLowColor;
		if (!Float.isNaN(low) && v <= low)
			return lowColor;
		if (!Float.isNaN(highHigh) && v >= highHigh)
			return highHighColor;
		if (!Float.isNaN(high) && v >= high)
			return highColor;
		return normal;
	}

	/** Writes v, times the divisor, to the register through the controller connection. */
	protected boolean write(double v) {
		if (controller == null || ctfqn.length() == 0)
			return false;
		controller.getLock();
		try {
			return controller.writeLine(ctfqn + "=" + Math.round(v * divisor) + "\r\n", true);
		} finally {
			controller.releaseLock();
		}
	}

	protected Font font(int size) {
		if (fontAutoScale)
			size = Math.max(size, getHeight() / 6);
		return new Font("Dialog", Font.BOLD, size);
	}

	protected void paintLabel(Graphics g) {
		g.setColor(Color.black);
		g.setFont(new Font("Dialog", Font.PLAIN, labelHeight));
		int w = g.getFontMetrics().stringWidth(label);
		g.drawString(label, (getWidth() - w) / 2, labelHeight + 4);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public void setLabel(String s) {
		label = s;
		repaint();
	}

	public void setUnitLabel(String s) {
		unitLabel = s;
	}

	public void setDivisor(int d) {
		divisor = d == 0 ? 1 : d;
	}

	public void setDigitalFormat(String f) {
		digitalFormat = new DecimalFormat(f);
	}

	public void setGaugeFormat(String f) {
		gaugeFormat = new DecimalFormat(f);
	}

	public void setDigital(Boolean b) {
		digital = b.booleanValue();
	}

	public void setRangeMax(Float f) {
		rangeMax = f.floatValue();
	}

	public void setRangeMin(Float f) {
		rangeMin = f.floatValue();
	}

	public void setLowLow(float f) {
		lowLow = f;
	}

	public void setLow(float f) {
		low = f;
	}

	public void setHigh(float f) {
		high = f;
	}

	public void setHighHigh(float f) {
		highHigh = f;
	}

	public void setLowLowColor(Color c) {
		lowLowColor = c;
	}

	public void setLowColor(Color c) {
		lowColor = c;
	}

	public void setHighColor(Color c) {
		highColor = c;
	}

	public void setHighHighColor(Color c) {
		highHighColor = c;
	}

	public void setLabelHeight(int h) {
		labelHeight = h;
	}

	public void setFontAutoScale(boolean b) {
		fontAutoScale = b;
	}

	public void setController(Comm c) {
		controller = c;
	}
}
