/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

public class Datum {
	double x, y;
	Object label;

	public Datum(double x, double y, Object label) {
		this.x = x;
		this.y = y;
		this.label = label;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
