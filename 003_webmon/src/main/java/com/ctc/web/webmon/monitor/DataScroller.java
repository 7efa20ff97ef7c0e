/*
 * Moves a RunChart's X-axis window as this horizontal scrollbar changes. Each adjustment takes the
 * scroll value as the window's right edge, sets the axis to a span of the chart's window size
 * ending there, then tells the chart to adjust and repaint. setPaintable must be called before any
 * scroll event, because the handler reads the chart without a null check.
 */
package com.ctc.web.webmon.monitor;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javachart.chart.AxisInterface;

import javax.swing.JScrollBar;

public class DataScroller extends JScrollBar implements AdjustmentListener {
	RunChart paintable;
	double axisStartX, axisEndX;

	public DataScroller() {
		super(JScrollBar.HORIZONTAL);
		addAdjustmentListener(this);
	}

	public void adjustmentValueChanged(AdjustmentEvent evt) {
		int pos;
		if (evt == null) {
			return;
		}

		double ptXMin = paintable.getMinX();

		// A minimum X of -1 or an axis end at or below zero means there is nothing to show yet, so
		// the axis is left alone.
		if (ptXMin == -1) {
			return;
		}

		AxisInterface axisX = paintable.chart.getXAxis();
		axisStartX = axisX.getAxisStart(); // start of the current window
		axisEndX = axisX.getAxisEnd(); // end data line of the current window

		if (axisEndX <= 0) {
			return;
		}

		if (axisStartX <= 0) {
			if (evt.getAdjustmentType() == AdjustmentEvent.BLOCK_DECREMENT || evt.getAdjustmentType() == AdjustmentEvent.UNIT_DECREMENT)
				return;
		}

		pos = getValue();

		// With window 100 and minimum 0, a value of 500 gives 400..500, while a value of 50 is
		// clamped to 0..100.
		if ((pos - (paintable.getWindowSize())) >= ptXMin) {
			axisX.setAxisStart(pos - (paintable.getWindowSize()));
			axisX.setAxisEnd(pos);
		} else {
			axisX.setAxisStart(ptXMin);
			axisX.setAxisEnd(ptXMin + (paintable.getWindowSize()));
		}

		System.out.println("Scroll " + axisX.getAxisStart() + ", end " + axisX.getAxisEnd());
		paintable.adjustWindow(axisX.getAxisStart(), axisX.getAxisEnd());

		if (paintable != null) {
			paintable.repaint();
		}

	}

	/**
	 * Sets range and value to 0; the null event makes the handler return before touching the
	 * chart.
	 */
	public void setData() {
		setMinimum(0);
		setMaximum(0);
		setValue(getMinimum());
		adjustmentValueChanged(null);
	}

	public void setPaintable(RunChart p) {
		paintable = p;
		setData();
	}

}
