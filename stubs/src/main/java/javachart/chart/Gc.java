/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

import java.awt.Color;

/** How a dataset is drawn: marker style (0 none) and size, line and fill colours. */
public class Gc {
	int markerStyle = 0;
	int markerSize = 5;
	Color lineColor = Color.black;
	Color fillColor = Color.black;

	public void setMarkerStyle(int style) {
		markerStyle = style;
	}

	public void setMarkerSize(int size) {
		markerSize = size;
	}

	public void setLineColor(Color c) {
		lineColor = c;
	}

	public void setFillColor(Color c) {
		fillColor = c;
	}
}
