/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

import java.awt.Point;

/** Maps a pixel of the last drawing of a chart back to data coordinates. */
public class DataTransform {
	LineChart chart;

	public DataTransform(LineChart chart) {
		this.chart = chart;
	}

	public Datum pointToDatum(Point p) {
		return chart.pointToDatum(p);
	}
}
