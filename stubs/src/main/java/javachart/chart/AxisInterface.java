/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

public interface AxisInterface {
	void setAutoScale(boolean auto);

	void setAxisStart(double start);

	void setAxisEnd(double end);

	double getAxisStart();

	double getAxisEnd();

	void setNumMajTicks(int ticks);

	void setLabelPrecision(int digits);

	void setGridVis(boolean visible);

	void setLineVis(boolean visible);
}
