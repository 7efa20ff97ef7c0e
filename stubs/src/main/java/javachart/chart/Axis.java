/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

/**
 * An axis: its range (start and end, unless it scales itself to the data), ticks, label digits,
 * grid and line.
 */
public class Axis implements AxisInterface {
	boolean autoScale = true;
	double start = 0, end = 1;
	int numMajTicks = 10;
	int labelPrecision = 0;
	boolean gridVis = false;
	boolean lineVis = true;

	public void setAutoScale(boolean auto) {
		autoScale = auto;
	}

	public void setAxisStart(double start) {
		this.start = start;
	}

	public void setAxisEnd(double end) {
		this.end = end;
	}

	public double getAxisStart() {
		return start;
	}

	public double getAxisEnd() {
		return end;
	}

	public void setNumMajTicks(int ticks) {
		numMajTicks = ticks;
	}

	public void setLabelPrecision(int digits) {
		labelPrecision = digits;
	}

	public void setGridVis(boolean visible) {
		gridVis = visible;
	}

	public void setLineVis(boolean visible) {
		lineVis = visible;
	}
}
