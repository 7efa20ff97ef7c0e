package com.ctc.web.webmon.monitor;

import com.ctc.webbean.controller.UserLogin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/** Container for a RunChart
 *
 * For setting chart parameters, data scrolling and line plotting control
 */
public class MonChart extends JInternalFrame implements InternalFrameListener {
    RunChart chartPanel;
    Color background = Color.lightGray;
    int Ydim = 400;
    String host;
    String path;
    boolean running = false;
    UserLogin login;
    JButton btnStart, btnStop, btnZoom, btnResize;
	AssignResources monitor;
	String hashkey;
	JTextField txtWsize, txtBuffSize;
	
    /**
     * Construct a charting helper
     *
     * @param monitor owner notified when this chart closes
     * @param key key under which the owner stores this chart
     * @param params parameters describing what is plotted
     * @param user login of the user
     * @param path path shown in the title, empty to show the host
     * @param logo frame icon, may be null
     */
    public MonChart(AssignResources monitor, String key, PlottingParameters params, UserLogin user, String path, ImageIcon logo) {
	super("Configure Charting", true, true, true, true);

	// host and path must be set before updateTitle below, which reads both; a null path fails
	// there.
	host = params.getHost();
	this.path = path;
	login = user;

	if (logo != null)
	    setFrameIcon(logo);
	updateTitle("Plotting " + params.getType() + ", " + params.getResource());

	// Create a chart of data
	this.monitor = monitor;
	this.hashkey = key;
	chartPanel = new RunChart(params);

	// set up the controlbar for the scrollbar
	DataScroller scrollbar = new DataScroller();
	// The scroller and chart refer to each other. setScrollbar must run before any value arrives,
	// because adjustPosition uses the scrollbar without a null check.
	scrollbar.setPaintable(chartPanel);
	chartPanel.setScrollbar(scrollbar);
	JPanel scrollPanel = new JPanel();
	scrollPanel.setMaximumSize(new Dimension(2000, 80));
	scrollPanel.setLayout(new BoxLayout(scrollPanel, BoxLayout.LINE_AXIS));
	scrollPanel.add(scrollbar);

	// Set up the control buttons
	JPanel btnPanel = new JPanel();
	btnPanel.setMaximumSize(new Dimension(2000, 80));
	btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.LINE_AXIS));

	JLabel lblWsize = new JLabel("Window Size: ");
	JLabel lblBuffSize = new JLabel("Buffer Size: ");
	txtWsize = new JTextField(Integer.toString(params.getWinSize()));
	txtBuffSize = new JTextField(Integer.toString(params.getTotSize()));
	btnResize = new JButton("Resize");
	btnStart = new JButton("Start");
	btnStop = new JButton("Stop");
	btnZoom = new JButton("Reset Zoom");
	btnStart.setToolTipText("Begin plotting.");
	btnStop.setToolTipText("Stop plotting.");
	btnZoom.setToolTipText("Reset Zoom to normal mode.");

	btnResize.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The result is ignored. Non-numeric text leaves the parameters unchanged without
		    // notice, and the current window and buffer of the chart are not touched here.
		    chartPanel.newParameters(txtWsize.getText(), txtBuffSize.getText());
		    }
		});

	// While plotting, only Stop stays enabled, because each new value moves the window to the end
	// of the data.
	btnStart.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    chartPanel.enablePlot(true);
		    btnStop.setEnabled(true);
		    btnResize.setEnabled(false);
		    btnStart.setEnabled(false);
		    btnZoom.setEnabled(false);
		    }
		});

	btnStop.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    chartPanel.enablePlot(false);
		    btnStop.setEnabled(false);
		    btnStart.setEnabled(true);
		    btnZoom.setEnabled(true);
		    btnResize.setEnabled(true);
		    }
		});

	// redraw the chart in its normal position
	btnZoom.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    chartPanel.resetChart();
		    }
		});

	// Initial button states
	btnStop.setEnabled(true);
	btnStart.setEnabled(false);
	btnZoom.setEnabled(false);
	btnResize.setEnabled(false);

	btnPanel.add(Box.createRigidArea(new Dimension(0, 10)));
	btnPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
	btnPanel.add(lblWsize);
	btnPanel.add(txtWsize);
	btnPanel.add(Box.createRigidArea(new Dimension(20, 10)));
	btnPanel.add(lblBuffSize);
	btnPanel.add(txtBuffSize);
	btnPanel.add(Box.createRigidArea(new Dimension(20, 10)));
	btnPanel.add(btnResize);
	btnPanel.add(Box.createRigidArea(new Dimension(60, 10)));
	btnPanel.add(btnStart);
	btnPanel.add(Box.createRigidArea(new Dimension(10, 10)));
	btnPanel.add(btnStop);
	btnPanel.add(Box.createRigidArea(new Dimension(20, 10)));
	btnPanel.add(btnZoom);
	btnPanel.add(Box.createRigidArea(new Dimension(20, 20)));

	// Assemble the main window
	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
	mainPanel.add(chartPanel);
	mainPanel.add(scrollPanel);
	mainPanel.add(btnPanel);

	getContentPane().add(mainPanel, BorderLayout.CENTER);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	pack();
	setVisible(true);
	// The listener is added last, so closing the frame during construction does not notify the
	// owner.
	running = true;
	addInternalFrameListener(this);
    }

    /** Append an entry into the data set
     */
    public void addElement(double val) {
	// Any failure while adding a value is swallowed, and that value is dropped.
	try {
	    chartPanel.updateValue(val);
	} catch (Exception e) {
	}
    }

    public UserLogin getLogin() {
	return login;
    }

    /** Returns state of charting window on or off
     */
    public boolean isRunning() {
	return running;
    }

    /** Get the host being plotted
     *
     */
    public String getHost() {
	return host;
    }

    /** Get the path being plotted
     *
     */
    public String getPath() {
	return path;
    }

    // Give the chart a new name
    void updateTitle(String title) {
	// An empty path shows the host instead, e.g. "Plotting cpu, load (hostA)". The path must not
	// be null.
	if (getPath().length() == 0)
	    setTitle(title + " (" + getHost() + ")");
	else
	    setTitle(title + " (" + getPath() + ")");
    }

    /** Notification to close down a chart,
     *  Tell parent to remove it from inventory
     */
	public void internalFrameClosing(InternalFrameEvent e) {
    	running = false;
    	try{
    		// The owner removes the chart stored under hashkey. Errors are ignored so that closing
    		// still proceeds.
    		this.monitor.chartClosing(this.hashkey,this);
		} catch (Exception tt) {}
	}
	public void internalFrameClosed(InternalFrameEvent e) {}
	public void internalFrameOpened(InternalFrameEvent e) {}
	public void internalFrameIconified(InternalFrameEvent e) {}
	public void internalFrameDeiconified(InternalFrameEvent e) {}
	public void internalFrameActivated(InternalFrameEvent e) {}
	public void internalFrameDeactivated(InternalFrameEvent e) {}
}
