package com.ctc.web.webmon.monitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Vector;

import javachart.chart.AxisInterface;
import javachart.chart.DataTransform;
import javachart.chart.Dataset;
import javachart.chart.Datum;
import javachart.chart.LineChart;

import javax.swing.JPanel;

/**
 * Plots a sliding window of windowSize points taken from totData, which keeps at most maxStorage
 * points. Drag to zoom in X; the meta button resets.
 */
public class RunChart extends JPanel implements MouseListener, MouseMotionListener {

  // status
  public LineChart chart = new LineChart("5X00");
  double[] newData = new double[1];
  /**
   * Also the X value given to the next datum. It only increases, so X values in totData run from i
   * - totData.size() to i - 1.
   */
  int i = 0; // index of current value
  boolean running = true; // status of collecting data
  NumberFormat formatter;
  Font font = new Font("Dialog", Font.PLAIN, 10);
  Point mousePressed; // zoom
  Point mouseReleased;
  int lastX, lastY;           // outlining rectangle for zoom
  DataTransform dataTransform;
  DataScroller scrollbar;

  // Storage for data
  double[] newdata = { 0.0 };
  int windowSize;             // full size of window
  int windowMax; // constraint on window, based on initial size
  int maxStorage; // size limit to totData
  Vector totData = new Vector();
  String name; // dataset name
  PlottingParameters params; // parameters for chart characteristics

  /**
   * Constructor
   *
   * Sets up a dataset in the chart
   *
   */
  public RunChart (PlottingParameters params) {
    initChart(params, true);
    chart.resize(200, 200);
    setPreferredSize(new Dimension(300, 250));
    formatter = NumberFormat.getInstance();
    chart.setLegendVisible(true);
    chart.setUseDisplayList(true);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  // setup the chart with initial values
  public void initChart(PlottingParameters params, boolean initialize) {
    this.params = params;

    // initialize some data for this item
    name = params.getDescription() + " (" + params.getResource() + ")";
    // A single (0,0) placeholder gives the chart something to draw; the first updateValue discards
    // it.
    Dataset winData = allocateDataset();          // allocate a dataset
    Datum dat = new Datum(0.0,0.0, null);
    winData.addDatum(dat);

    // windowMax keeps the initial size so resetChart can undo zooms that change windowSize.
    windowSize = windowMax = params.getWinSize();
    maxStorage = params.getTotSize();
    chart.addDataset(winData);                    // load the data

    // set ranges for the X and Y axes
    chart.getBackground().
    setTitleString(params.getDescription() + " (" + params.getResource() + ")");
    AxisInterface axis = chart.getXAxis();
    axis.setAutoScale(false);
    // set axis for first display
    axis.setAxisStart(0.0);
    // One major tick per point, e.g. a window of 50 gives ticks 0 through 49.
    axis.setNumMajTicks(windowSize);
    axis.setAxisEnd(windowSize - 1.0);

    axis = chart.getYAxis();
    axis.setAutoScale(true);

    setPrecision(0,0);
  }

  // Set the precisions for the axis
  public void setPrecision(int X, int Y) {
    AxisInterface axis = chart.getXAxis();
    axis.setLabelPrecision(X);
    axis = chart.getYAxis();
    axis.setLabelPrecision(Y);
  }

  /** Specify a scrollbar for use with the class
   */
  public void setScrollbar(DataScroller bar) {
    scrollbar = bar;
  }

  /** Mouseover with point, prepares a tooltip
   *
   */
  protected void doToolTip(Point p) {
    // get the hot object
    Vector list = new Vector();
    // Fills list with the drawn objects under p; this relies on setUseDisplayList(true) from the
    // constructor.
    chart.getDisplayList().contains(p, list);
    Graphics g = getGraphics();

    // For each element under mouse
    for (int i = 0; i < list.size(); i++) {
      Object myObj = list.elementAt(i);

      // If a Datum, make a tooltip
      if (myObj instanceof Datum) {
        // Redrawing the cached image first erases the previous tooltip.
        g.drawImage(chart.getImage(), 0, 0, this);
        Datum dat = (Datum) myObj;

        // Build the tooltip text from the Y value
        String s = "Value:" + formatter.format(dat.getY());

        // Compute where to put rectangle
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int width = fm.stringWidth(s);
        int height = fm.getMaxAscent() + 2;
        // Moves the box above the cursor, e.g. a max ascent of 10 shifts it up 12 pixels. This
        // changes the caller's Point.
        p.y -= height;

        // Background rectangle
        g.setColor(Color.white);
        g.fillRect(p.x, p.y, width, height);
        g.setColor(Color.black);
        g.drawRect(p.x, p.y, width, height);

        // The text within
        g.drawString(s, p.x, p.y + height - 1);
        // Only the first datum found gets a tooltip.
        return;
      }
    }

    // Nothing under the mouse, repaint the image
    g.drawImage(chart.getImage(), 0, 0, this);
  }

  /** Turns on or off plotting
   * @param flag turns on or off plotting
   */
  public void enablePlot(boolean flag) {
    // Repositions before the flag changes, so both Start and Stop jump to the latest data.
    adjustPosition();  // move the chart to end of data
    running = flag;
  }

  /** Provides new parameters for window
   */
  public boolean newParameters(String txtWsize, String txtBuffSize) {
    try {
      int wsize = Integer.parseInt(txtWsize);
      int bsize = Integer.parseInt(txtBuffSize);
      // Small or negative sizes are raised to the minimums, e.g. "5" and "10" become a window of
      // 16 and a buffer of 80.
      if (bsize < 80)
	bsize = 80;
      if (wsize < 16)
	wsize = 16;
      params.setWindow(wsize, bsize);
    } catch (Exception e) {
      // Non-numeric input leaves params untouched.
      return false;
    }
    return true;
  }

  /** Reset the zoom to its default setting
   */
  public void resetZoom() {
    resetChart();
  }

  /**
   * Called when a new value is available
   *
   * @param val the new value to add to the data stream
   */
  public void updateValue(double val) {
    // ignore values while plotting is stopped
    if (!running)
      return;
    Dataset dataset = chart.getDatasets()[0];

    // Our new datum to add then setup memory
    Datum dat = new Datum((double) i, val, null);
    // The first value replaces the placeholder and clears totData.
    if (i == 0) {
      dataset.getData().removeAllElements();
      dataset.getData().addElement(dat);
      totData.removeAllElements();
      totData.addElement(dat);
      AxisInterface axis = chart.getYAxis();
      axis.setAxisStart(Double.NEGATIVE_INFINITY);
      axis.setAxisEnd(Double.NEGATIVE_INFINITY);
      axis = chart.getXAxis();
      axis.setAxisEnd(windowSize - 1.0);
      chart.getXAxis().setGridVis(true);
      chart.getYAxis().setGridVis(true);
      axis.setLineVis(true);
      chart.setXAxis(axis);
    } else {                // store new values
      dataset.getData().addElement(dat);
      totData.addElement(dat);        // total entry
    }
    // i is incremented first, so adjustPosition sees i as one past the newest X.
    i++;
    adjustPosition();
    repaint();
  }

  /**
   * update the position of the chart to end of data, used when running
   */
  public void adjustPosition() {
    // get the data to add to
    Dataset dataset = chart.getDatasets()[0];
    int size = dataset.getData().size();
    AxisInterface axis = chart.getXAxis();

    // Don't remove oldest values unless storage is exceeded
    size = totData.size();
    // Once totData reaches maxStorage, the oldest point is dropped. After each call totData holds
    // at most maxStorage - 1 points.
    if (size >= maxStorage) {
      dataset.getData().removeElementAt(0);
      scrollbar.setMaximum(i);
      // e.g. i = 100 and maxStorage = 80 give a scroll range of 20 to 100.
      scrollbar.setMinimum(i - maxStorage);
      scrollbar.setValue(i);
      totData.removeElementAt(0);
      size--;
    } else { // dataset less than storage size
	      scrollbar.setMaximum(i);// correct scrollbar
	      scrollbar.setMinimum(0);
	      scrollbar.setValue(i);
    }

    // keep moving the axis forward until a full window of data
    if (size >= windowSize) {
      // update the position of the x axis
      axis.setAxisStart(i-windowSize);
      // e.g. i = 100 and windowSize = 50 show X from 50 to 100.
      axis.setAxisEnd(i);
      chart.setXAxis(axis);
      // put proper data in the chart window
      int j = size - windowSize;
      // Rebuilds the window from the newest windowSize points. e.g. size 79 and window 50 copy
      // entries 29 through 78.
      Dataset winData = allocateDataset();
      // This loop variable hides the field i, which is not changed. The enclosing check keeps j
      // within totData.
      for (int i = 0; i!=windowSize; i++) {
	winData.getData().addElement(totData.elementAt(j));
	j++;
      }
      chart.deleteAllDatasets();
      chart.addDataset(winData);
    }
  }

  // Chart parameters, create and return a dataset
  private Dataset allocateDataset() {
    Dataset winData = new Dataset();
    winData.setName(name);
    winData.getGc().setMarkerStyle(1);                                  //marker style
    winData.getGc().setMarkerSize(7);                                   //...size
    winData.getGc().setLineColor(Color.BLUE);                           //...color
    winData.getGc().setFillColor(Color.BLUE);                           //...fill
    return winData;
  }

  /** Gets the currently lowest index in total to plot
   *
   */
  public double getMinX() {
    // Use the stored data to establish range
    int size = totData.size();
    // -1 signals that no data is stored.
    if (size == 0)
      return -1;
    Datum dat = (Datum) totData.elementAt(0);
    return dat.getX();
  }

  /** Gets the currently highest index in the total to plot
   *
   */
  public double getMaxX() {
    // Use the stored data to establish range
    int size = totData.size();
    if (size == 0)
      return -1;
    Datum dat = (Datum) totData.elementAt(size - 1);
    return dat.getX();
  }

  /** Use the values of Xstart to Xend to index into the dataset and reset
   *
   * Move the X axis to new positions and change window, may be larger or smaller
   * @param Xstart start index of data
   * @param Xend end index of data
   */
  public void adjustWindow(double Xstart, double Xend) {
    // End and starting indices
    int first = 0;
    int last = maxStorage - 1;

    // make sure we have enough data to use
    int size = totData.size();
    // With fewer stored points than a full window, zoom and reset leave the plotted data
    // unchanged.
    if (size < windowSize)
      return;

    // check some special cases
    try {
      // When storage is full, a request starting before the oldest stored X is ignored.
      if (size == maxStorage) {
        Datum dat = (Datum) totData.elementAt(first);
        double pt = dat.getX();
        if (pt > Xstart)
	  return;
        dat = (Datum) totData.elementAt(last);
        pt = dat.getX();
        if (pt > Xend)
	  return;
      }
    } catch (Exception e) {
      System.out.println("adj1");
    }

    // Return all values within requested X window
    Dataset winData = allocateDataset();
    try {
      // totData is in increasing X order, so the scan stops at the first point past Xend.
      for (int i=0; i!=size; i++) {
        Datum dat = (Datum) totData.elementAt(i);
        double pt = dat.getX();
        if (pt> Xend)
	  break;
        if (pt >= Xstart)
	  winData.getData().addElement(dat);
      }
    } catch (Exception e) {
      System.out.println("adj2");
    }
    // The window dataset replaces every dataset on the chart.
    chart.deleteAllDatasets();
    chart.addDataset(winData);
  }

  /** Get the current window size
   */
  public int getWindowSize() {
    return windowSize;
  }

  /**Overrides standard since we do double buffering
   *@param g Graphics context where to draw
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Draw the chart to the graphicsContext
   *
   * @param g the graphics context being drawn to
   */
  public void paint(Graphics g) {
    try {
      chart.paint(this, g);
    } catch (Exception e) {
    }
  }

  // MouseListener interface
  public void mouseClicked(MouseEvent e) {
  }

  // MouseMotionListener interface
  public void mouseDragged(MouseEvent e) {
    // a press that reset the chart starts no outline
    if (null == mousePressed)
      return;
    // store coordinates of the mouse
    Point p = e.getPoint();

    // erase the previous rectangle and draw the new one

    Graphics g = getGraphics();
    // In XOR mode, drawing a line twice erases it. The first four lines erase the outline at
    // lastX/lastY and the next four draw the new one. This relies on a prior mousePressed call.
    g.setXORMode(Color.white);
    g.drawLine(mousePressed.x, mousePressed.y, mousePressed.x, lastY);
    g.drawLine(mousePressed.x, lastY, lastX, lastY);
    g.drawLine(lastX, lastY, lastX, mousePressed.y);
    g.drawLine(mousePressed.x, mousePressed.y, lastX, mousePressed.y);
    g.drawLine(mousePressed.x, mousePressed.y, mousePressed.x, p.y);
    g.drawLine(mousePressed.x, p.y, p.x, p.y);                           g.drawLine(p.x, p.y, p.x, mousePressed.y);
    g.drawLine(mousePressed.x, mousePressed.y, p.x, mousePressed.y);
    lastX = p.x;
    lastY = p.y;
  }

  // MouseListener interface
  public void mouseEntered(MouseEvent e) {
  }

  // MouseListener interface
  public void mouseExited(MouseEvent e) {
  }

  // MouseMotionListener interface
  public void mouseMoved(MouseEvent e) {
    // display tool tip if over a datum
    doToolTip(e.getPoint());
  }

  // MouseListener interface
  public void mousePressed(MouseEvent e) {
    // meta (or the right) button resets the chart, otherwise store coordinates of the mouse
    if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3) {
      // resetChart clears mousePressed, so the following release does not zoom.
      resetChart();
      return;
    }
    mousePressed = e.getPoint();
    // Starting the corner at the press point makes the first drag erase a zero-size outline.
    lastX = mousePressed.x;      // last corner of rectangle
    lastY = mousePressed.y;
  }

  // MouseListener interface
  public void mouseReleased(MouseEvent e) {
    // Store coordinates of mouse up
    mouseReleased = e.getPoint();

    // set boundaries of the chart again
    zoomChart();
    // Repainting also removes the XOR outline.
    repaint();
  }

  /** Reset the chart
   *
   */
  protected void resetChart() {
    // return if not ready to render
    if (null == chart)
      return;

    // recompute
    double axisStartX = 0.0;
    double axisEndX = 0.0;
    // Restores the initial window size, undoing any zoom.
    windowSize = windowMax;

    // setup axis
    AxisInterface axisX = chart.getXAxis();
    int size = totData.size();
    int num = windowSize;
    // e.g. 79 stored points with a window of 50 give an axis of 28 to 78. 30 points give 0 to 29,
    // and no data gives 0 to 0. A full window ends at the newest point's X, which runs ahead of
    // the count once the oldest points have been dropped.
    if (size<windowSize) {
      if (size!=0)
	axisEndX = size - 1;
    } else {
      axisEndX = getMaxX();
      axisStartX = axisEndX - windowSize;
    }
    axisX.setAxisStart(axisStartX);
    axisX.setAxisEnd(axisEndX);

    // adjust the window
    adjustWindow(axisStartX, axisEndX);

    // Clear the zoom start point
    mousePressed = null;
    repaint();
    return;
  }

  /** Zooms the chart in X direction
   */
  protected void zoomChart() {

    // return if zoomed is not defined
    if (null == mousePressed)
      return;

    // get datum of the mouse pressed and released
    if (null == dataTransform)
      dataTransform = new DataTransform(chart);
    // Converts pixel positions to data coordinates. The transform is created once and then reused.
    Datum mouseDownDatum = dataTransform.pointToDatum(mousePressed);
    Datum mouseUpDatum = dataTransform.pointToDatum(mouseReleased);

    // order the points
    double axisStartX = Math.min(mouseDownDatum.getX(),
			    mouseUpDatum.getX());
    double axisEndX =   Math.max(mouseDownDatum.getX(),
			    mouseUpDatum.getX());
    AxisInterface axisX = chart.getXAxis();
    // A selection lying entirely left of the current axis start is ignored, as is a click
    // without a drag, which selects no width.
    if (axisEndX<axisX.getAxisStart()) // points are in invalid region
      return;
    if ((int)(axisEndX-axisStartX) == 0)
      return;

    // set the axis to the zoomed range
    axisX.setAxisStart(axisStartX);
    axisX.setAxisEnd(axisEndX);

    // The width is truncated, e.g. 12.7 to 30.2 gives a window of 17. Later updates while running
    // use this zoomed size.
    windowSize = (int)(axisEndX-axisStartX);
    adjustWindow(axisStartX, axisEndX);

    return;
  }
}
