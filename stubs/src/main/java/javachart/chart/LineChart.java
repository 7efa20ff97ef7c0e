/*
 * Stand-in for the javachart chart library (javachart.chart), which no registry serves: only the
 * members RunChart and DataScroller call. The drawing is handed on to JFreeChart.
 */
package javachart.chart;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Vector;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A line chart of one or more datasets. The x axis shows the range its start and end set; each
 * paint draws the chart through JFreeChart into an image kept for getImage, pointToDatum and the
 * display list.
 */
public class LineChart {
	String name;
	Vector datasets = new Vector();
	Axis xAxis = new Axis();
	Axis yAxis = new Axis();
	Background background = new Background();
	boolean legendVisible = false;
	boolean useDisplayList = false;
	int width = 200, height = 200;
	BufferedImage image;
	JFreeChart lastChart;
	ChartRenderingInfo lastInfo;
	DisplayList displayList = new DisplayList(this);

	public LineChart(String name) {
		this.name = name;
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setLegendVisible(boolean visible) {
		legendVisible = visible;
	}

	public void setUseDisplayList(boolean use) {
		useDisplayList = use;
	}

	public void addDataset(Dataset d) {
		datasets.addElement(d);
	}

	public void deleteAllDatasets() {
		datasets.removeAllElements();
	}

	public Dataset[] getDatasets() {
		Dataset[] all = new Dataset[datasets.size()];
		datasets.copyInto(all);
		return all;
	}

	public Background getBackground() {
		return background;
	}

	public AxisInterface getXAxis() {
		return xAxis;
	}

	public AxisInterface getYAxis() {
		return yAxis;
	}

	public void setXAxis(AxisInterface axis) {
		xAxis = (Axis) axis;
	}

	public DisplayList getDisplayList() {
		return displayList;
	}

	public Image getImage() {
		if (image == null)
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		return image;
	}

	static NumberAxis axis(Axis a) {
		NumberAxis axis = new NumberAxis();
		boolean finite = !Double.isInfinite(a.start) && !Double.isInfinite(a.end) && !Double.isNaN(a.start)
				&& !Double.isNaN(a.end);
		if (!a.autoScale && finite)
			axis.setRange(a.start, a.end > a.start ? a.end : a.start + 1);
		else
			axis.setAutoRangeIncludesZero(false);
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(a.labelPrecision);
		format.setMaximumFractionDigits(a.labelPrecision);
		axis.setNumberFormatOverride(format);
		if (a.labelPrecision == 0)
			axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		axis.setAxisLineVisible(a.lineVis);
		return axis;
	}

	JFreeChart build() {
		XYSeriesCollection collection = new XYSeriesCollection();
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setUseFillPaint(true);
		Object[] all = datasets.toArray();
		for (int i = 0; i < all.length; i++) {
			Dataset d = (Dataset) all[i];
			XYSeries series = new XYSeries(d.name + (i > 0 ? " " + (i + 1) : ""), false, true);
			Object[] points = d.data.toArray();
			for (int j = 0; j < points.length; j++)
				series.add(((Datum) points[j]).x, ((Datum) points[j]).y);
			collection.addSeries(series);
			double s = d.gc.markerSize;
			renderer.setSeriesShapesVisible(i, d.gc.markerStyle != 0);
			renderer.setSeriesShape(i, new Ellipse2D.Double(-s / 2, -s / 2, s, s));
			renderer.setSeriesPaint(i, d.gc.lineColor);
			renderer.setSeriesFillPaint(i, d.gc.fillColor);
		}
		XYPlot plot = new XYPlot(collection, axis(xAxis), axis(yAxis), renderer);
		plot.setDomainGridlinesVisible(xAxis.gridVis);
		plot.setRangeGridlinesVisible(yAxis.gridVis);
		return new JFreeChart(background.title, JFreeChart.DEFAULT_TITLE_FONT, plot, legendVisible);
	}

	/** Draws the chart over the whole component. */
	public void paint(Component c, Graphics g) {
		int w = c.getWidth() > 0 ? c.getWidth() : width;
		int h = c.getHeight() > 0 ? c.getHeight() : height;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics();
		JFreeChart chart = build();
		ChartRenderingInfo info = new ChartRenderingInfo();
		chart.draw(g2, new Rectangle2D.Double(0, 0, w, h), info);
		g2.dispose();
		image = img;
		lastChart = chart;
		lastInfo = info;
		g.drawImage(img, 0, 0, null);
	}

	Datum pointToDatum(Point p) {
		if (lastChart == null)
			return new Datum(0, 0, null);
		XYPlot plot = lastChart.getXYPlot();
		Rectangle2D area = lastInfo.getPlotInfo().getDataArea();
		return new Datum(plot.getDomainAxis().java2DToValue(p.x, area, plot.getDomainAxisEdge()),
				plot.getRangeAxis().java2DToValue(p.y, area, plot.getRangeAxisEdge()), null);
	}

	boolean datumsAt(Point p, Vector list) {
		if (!useDisplayList || lastChart == null)
			return false;
		XYPlot plot = lastChart.getXYPlot();
		Rectangle2D area = lastInfo.getPlotInfo().getDataArea();
		boolean found = false;
		Object[] all = datasets.toArray();
		for (int i = 0; i < all.length; i++) {
			Dataset d = (Dataset) all[i];
			double r = Math.max(3, d.gc.markerSize / 2.0);
			Object[] points = d.data.toArray();
			for (int j = 0; j < points.length; j++) {
				Datum dat = (Datum) points[j];
				double x = plot.getDomainAxis().valueToJava2D(dat.x, area, plot.getDomainAxisEdge());
				double y = plot.getRangeAxis().valueToJava2D(dat.y, area, plot.getRangeAxisEdge());
				if (Math.abs(x - p.x) <= r && Math.abs(y - p.y) <= r) {
					list.addElement(dat);
					found = true;
				}
			}
		}
		return found;
	}
}
