/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

/** The chart's background, which carries its title. */
public class Background {
	String title = "";

	public void setTitleString(String title) {
		this.title = title;
	}
}
