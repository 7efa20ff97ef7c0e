/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

import java.awt.Point;
import java.util.Vector;

/** What the last drawing of a chart put where: finds the datums drawn under a point. */
public class DisplayList {
	LineChart chart;

	DisplayList(LineChart chart) {
		this.chart = chart;
	}

	/** Adds to list each datum drawn under p; true when there was one. */
	public boolean contains(Point p, Vector list) {
		return chart.datumsAt(p, list);
	}
}
