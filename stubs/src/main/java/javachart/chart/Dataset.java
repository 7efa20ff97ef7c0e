/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

import java.util.Vector;

/** A named series of Datum points, drawn as a line with markers. */
public class Dataset {
	String name = "";
	Vector data = new Vector();
	Gc gc = new Gc();

	public void setName(String name) {
		this.name = name;
	}

	public void addDatum(Datum d) {
		data.addElement(d);
	}

	public Vector getData() {
		return data;
	}

	public Gc getGc() {
		return gc;
	}
}
