package com.ctc.web.webmon.demo;

import com.ctc.web.webmon.comm.CommWidget;
import com.ctc.web.webmon.util.DateButton;
import com.ctc.webbean.controller.UserLogin;
import com.ctc.webbean.input.rbutton;
import com.ctc.webbean.visual.hmeter;
import com.ctc.webbean.visual.indicator;
import com.ctc.webbean.visual.meter;
import com.ctc.webbean.visual.segmented;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * <p>A JInternalFrame showing indicator, switch, segmented and meter widgets in action with a live controller.</p>
 *
 */
public class UserWidgets extends JInternalFrame implements ActionListener, InternalFrameListener {
	
	private JPanel meterPanel;		
    private JPanel indicatorPanel;	
	private JButton btnDisable;
	private JButton btnEnable;
	private Color background;
	private JPanel left;  // LEFT side filled with the segmented display, indicators & switches
	private JPanel right; // RIGHT side filled with the date, meter & hmeter
	private JSplitPane splitPane;
	/**
	 * This is the one height shared by both panel minimums and the split pane's preferred size.
	 */
	private int Ydim = 400;
	
	private boolean monitoring = false;
	
	private CommWidget monSession = null;
	
	/**
	 * This count is static, so it is shared by every UserWidgets frame. It is raised only for
	 * frames that connected, and lowered on closing.
	 */
	private static int openFrameCount = 0;
	private String host;
	private String path;
	private boolean running = false;
	private UserLogin login;
	
	protected int refreshRate = 500; // 500ms
	
	/**
	 * SIMULATION AND DEMO REGISTERS ARE SETUP HERE
	 */
	protected String ind1_RegSim = "1";
	protected String ind2_RegSim = "2";
	protected String ind3_RegSim = "3";
	protected String ind4_RegSim = "4";
	protected String btn1_RegSim = "5";
	protected String btn2_RegSim = "6";
	protected String btn3_RegSim = "7";
	protected String btn4_RegSim = "8";
	protected String meter1_RegSim = "9";
	/**
	 * This is the same register as meter1_RegSim, so the segmented display and the meter show one
	 * value.
	 */
	protected String seg1_RegSim = "9";
	protected String hmeter1_RegSim = "10";
	
	protected String ind1_RegDemo = "2001";
	protected String ind2_RegDemo = "2002";
	protected String ind3_RegDemo = "2003";
	protected String ind4_RegDemo = "2004";
	protected String btn1_RegDemo = "1001";
	protected String btn2_RegDemo = "1002";
	protected String btn3_RegDemo = "1003";
	protected String btn4_RegDemo = "1004";
	protected String meter1_RegDemo = "8501";
	/**
	 * This is the same register as meter1_RegDemo, for the same reason.
	 */
	protected String seg1_RegDemo = "8501";
	protected String hmeter1_RegDemo = "8001";
	
	
	// indicator widgets
	private indicator ind1;
    private indicator ind2;
    private indicator ind3;
    private indicator ind4;
    private rbutton btn1;
    private rbutton btn2;
    private rbutton btn3;
    private rbutton btn4;
	private segmented seg1;
    private meter meter1;
    private hmeter hmeter1;
	
	/**
	 * GUI FOR MENU ITEMS
	 */
	private JMenuItem SimRegistersItem;
	private JMenuItem DemoRegistersItem;
	
	/**
	 * The widgets are added in build order: ind1 to ind4, btn1 to btn4 and seg1 from the left
	 * panel, then meter1 and hmeter1. The list holds 11 entries once the constructor completes.
	 */
	ArrayList monWidgets = new ArrayList();
	
	/**
	 * Constructor for the UserWidgets frame.  Note, the frame is an internal frame and must
	 * be added to a desktop pane.
	 * @param user Login details for the controller
	 * @param host Host name for display
	 * @param path Path name for display
	 * @param logo Icon for the frame
	 */
	public UserWidgets(UserLogin user, String host, String path, ImageIcon logo) { 

		// The frame is resizable, closable, maximizable and iconifiable.
		super("Configure Monitor", true, true, true, true);
		background = Color.lightGray;
		monSession = null;
		this.host = host;
		this.path = path;
		this.login = user;
		if(logo!=null) setFrameIcon(logo);
		
		updateTitle("Web Page DemoPanel Monitor");

		// When the controller cannot be reached the constructor stops here. The frame then has
		// only its title and icon: no menu, panels or frame listener, it is not shown,
		// openFrameCount is not raised, and every widget field stays null.
		if(!connectController()){ // try to connect to the controller
			return;
		}
		
		// Setup the MENU 
		// MENU
		JMenu menuRegisters= new JMenu("Mode");
		menuRegisters.setMnemonic(KeyEvent.VK_M);
		JMenuItem item=null;
		
		// SIMULATED REGISTERS ITEM
		item=new JCheckBoxMenuItem("Simulation");
		item.setSelected(true);
		item.setMnemonic(KeyEvent.VK_R);
		item.setToolTipText("<html><pre>"+
				"Assigned registers for simulation.  Indicators registers 1-4, switches 5-8,\r\n"+
				"segmented 9, meter 9, and hmeter 10.</pre>");
		item.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				// This fires on both select and deselect, but acts only on select. Clearing the
				// other item fires that item's listener, which does nothing because its item is no
				// longer selected. Deselecting the checked item leaves neither checked and keeps
				// the current registers.
				if(SimRegistersItem.isSelected()){
					setMonitorRegistersSim();
					DemoRegistersItem.setSelected(false);
				}
			}
		});
		SimRegistersItem=item;
		menuRegisters.add(item);
		
		// DEMO REGISTERS ITEM
		item=new JCheckBoxMenuItem("CTC Demo Panel");
		item.setMnemonic(KeyEvent.VK_C);
		item.setToolTipText("<html><pre>"+
				"Assigned registers for CTC Demo Panel.  Indicators registers 2001-2004, switches 1001-1004,\r\n"+
				"segmented 8501, meter 8501, and hmeter 8001.</pre>");
		item.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				// This mirrors the Simulation listener, so the two items behave as a mutually
				// exclusive pair.
				if(DemoRegistersItem.isSelected()){
					setMonitorRegistersCTCDemo();
					SimRegistersItem.setSelected(false);
				}
			}
		});
		DemoRegistersItem=item;
		menuRegisters.add(item);

        
		// Setup menu bar
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menuRegisters);
		setJMenuBar(menuBar);
           
        
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The panels must be built after connectController succeeds, because the switches and the
        // hmeter take monSession.getController() while they are set up.
        left = setupUserWidgetsPanelLeft();
        right = setupUserWidgetsPanelRight();
        // These minimum widths, 200 on the left and 300 on the right, bound how far the divider
        // can be dragged.
        Dimension minimumSize = new Dimension(200, Ydim);
        left.setMinimumSize(minimumSize);
        minimumSize = new Dimension(300, Ydim);
        right.setMinimumSize(minimumSize);

        // Add the left & right panels a JSplitPane
        splitPane.setLeftComponent(left);
        splitPane.setRightComponent(right);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(.33);
        splitPane.setPreferredSize(new Dimension(600, Ydim));
        // Add the split pane to the content pane
        getContentPane().add(splitPane, BorderLayout.CENTER);
        // The closing event fires before disposal, so internalFrameClosing can still shut the
        // session down.
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
		// The listener is registered after the frame is shown. Closing events reach
		// internalFrameClosing only for frames that got this far.
		addInternalFrameListener(this);
		openFrameCount++;
		
		// This needs every widget created by the two panel setups. It matches the Simulation item,
		// which starts selected.
		setMonitorRegistersSim();		
		updateTitle("Web Page DemoPanel Monitor - ONLINE");
		running = true;
		// monitoring is still false here, so connectController runs again. monSession is already
		// set, so no second session is opened.
		setMonitoring(true);
	}

	
	/**
	 * Return the monWidgets array list that contains all of the widgets
	 * for this frame.
	 * @return the monitored widgets
	 */
	public ArrayList getMonWidgets()
	{
		return monWidgets;
	}
	
	/**
	 * Return the login details used by this frame.
	 * @return the login details
	 */
	public UserLogin getLogin()
	{
		return login;
	}
	
	/**
	 * Returns a boolean indicating whether the frame is running or not.
	 * @return true if the frame is running
	 */
	public boolean isRunning()
	{
		return running;
	}
	
	/**
	 * Return the host name used when creating the frame.
	 * @return the host name
	 */
	public String getHost()
	{
		return host;
	}
	
	/**
	 * Return the path name used when creating the frame.
	 * @return the path name
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Updates the title bar of the frame with the prependedTitle text
	 * followed by the host and path information.  The path is displayed
	 * if it has length > 0.  If the path is longer than zero the
	 * host is not displayed.
	 * @param prependedTitle
	 */
	void updateTitle(String prependedTitle){
		// path must be non-null. A non-empty path replaces the host in the title, e.g. "X (host)"
		// becomes "X (/p)" when path is "/p".
		if(getPath().length() == 0)
			setTitle(prependedTitle + " (" + getHost() + ")");
		else
			setTitle(prependedTitle + " (" + getPath() + ")");
	}
	
	/**
	 * Sets the assigned registers for the demo panel
	 */
	public void setMonitorRegistersCTCDemo(){
		
		// The register names are swapped and re-applied while the comm is locked, and unlockComm
		// comes last. monSession must be non-null, so this is only valid while the frame holds a
		// session, not after closing.
		monSession.lockComm();
		
		ind1.setCTfqn(ind1_RegDemo);
		ind2.setCTfqn(ind2_RegDemo);
		ind3.setCTfqn(ind3_RegDemo);
		ind4.setCTfqn(ind4_RegDemo);
		btn1.setCTfqn(btn1_RegDemo);
		btn2.setCTfqn(btn2_RegDemo);
		btn3.setCTfqn(btn3_RegDemo);
		btn4.setCTfqn(btn4_RegDemo);
		seg1.setCTfqn(seg1_RegDemo);
		meter1.setCTfqn(meter1_RegDemo);
		hmeter1.setCTfqn(hmeter1_RegDemo); 
		
		monSession.setRegistersToMonitor();
		monSession.unlockComm();
	}
	
	/**
	 * Sets the assigned registers for simulation.  Default initially.
	 */
	public void setMonitorRegistersSim(){
		
		// Same lock, assign, apply and unlock order as the demo set, using the simulation
		// registers.
		monSession.lockComm();

		ind1.setCTfqn(ind1_RegSim);
		ind2.setCTfqn(ind2_RegSim);
		ind3.setCTfqn(ind3_RegSim);
		ind4.setCTfqn(ind4_RegSim);
		btn1.setCTfqn(btn1_RegSim);
		btn2.setCTfqn(btn2_RegSim);
		btn3.setCTfqn(btn3_RegSim);
		btn4.setCTfqn(btn4_RegSim);
		seg1.setCTfqn(seg1_RegSim);
		meter1.setCTfqn(meter1_RegSim);
		hmeter1.setCTfqn(hmeter1_RegSim);
		
		monSession.setRegistersToMonitor();	
		monSession.unlockComm();
	}
	
	/**
	 * Try to connect to the Controller. If no connection, show an error message.
	 */
	private boolean connectController(){
		
		// A session is only created when none exists. An existing session is reused without
		// rechecking its online status. After shutdown has nulled it, the next call creates a new
		// CommWidget.
		if(monSession == null){
			// refreshRate is read only here, so changing it later does not affect a session that
			// already exists.
			monSession = new CommWidget(this, refreshRate); // maintain reference to controller
			if(monSession.getOnlineStatus() == false){
				javax.swing.JOptionPane.showMessageDialog(this, 
						"Attempted connection to Controller and timed out.",
						"Connection error", javax.swing.JOptionPane.ERROR_MESSAGE);				
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Enable/disable polling.  This method simply allows/disallows polling.
	 * A canonical connection is never closed until the window is closed.
	 * @param state
	 */
	public boolean setMonitoring(boolean state){
		return setMonitoring(state, false);
	}
	/**
	 * Enable/disable polling. This overload lets the monSession be
	 * closed when disabling with shutdown==true.
	 * @param state
	 * @return false if the controller could not be connected
	 */
	private boolean setMonitoring(boolean state, boolean shutdown){
		// A connect is attempted only on the false to true transition. Re-enabling while already
		// monitoring just keeps the flag set.
		if(state == true){
			if(monitoring == false){ // it's going from false to true
				if(connectController() == false)
					return false;
			}			
		}
		else{ // disabling
			if(monSession != null){
				if(shutdown){
					// The session is dropped after shutdown so that a later enable builds a fresh
					// one through connectController.
					monSession.shutdown();
					monSession = null;
				}
			}
		}
		monitoring = state;
		return true;
	}
	
	/**
	 * Get the monitoring status
	 * @return true if monitoring
	 */
	public boolean getMonitoring(){
		return monitoring;
	}
	
	/**
	 * Setup the right side with the date, the meter and the hmeter.
	 * @return the right panel
	 */
	private JPanel setupUserWidgetsPanelRight(){
		
		meterPanel = new JPanel(); // gauges and switches 
		meterPanel.setLayout(new BoxLayout(meterPanel, BoxLayout.Y_AXIS));
		meterPanel.setBackground(background);
		meterPanel.add(Box.createRigidArea(new Dimension(0,10)));
		
		// shows an example of how to use a meter widget to monitor a floating point register
		meter1 = new meter();
		meter1.setMinimumSize(new Dimension(304, 176));
        meter1.setMaximumSize(new Dimension(304, 176));
        meter1.setBorder(BorderFactory.createTitledBorder(""));
        meter1.setDrawInside(new Boolean(false));
        meter1.setDrawSolid(new Boolean(true));
        meter1.setGaugeFormat("#0.0");
        meter1.setDigitalFormat("#0.00");
        meter1.setDigital(new Boolean(true));
        // seg1 and meter1 share one register in both modes (9 and 8501) and both use divisor 1000
        // with a range of 10, so they show the same reading.
        meter1.setDivisor(1000);
        meter1.setRangeMax(new Float(10.0f));
        // The alarm thresholds rise in order across the 0 to 10 range.
        meter1.setLowLow(1.f);
        meter1.setLow(2.f);
        meter1.setHigh(8.f);
        meter1.setHighHigh(9.f);
        meter1.setLabelHeight(15);
        meter1.setGaugeType(new Integer(3));
        meter1.setLabel("5200 Analog Output Voltage");
        meter1.setUnitLabel("Volts");
        monWidgets.add(meter1);
        
        //the analog set point adjustor, so it looks nice
        JPanel tmpPanel = new JPanel();
        tmpPanel.setBackground(background);
        tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.Y_AXIS));
        tmpPanel.add(meter1);
        tmpPanel.add(Box.createRigidArea(new Dimension(0,10)));
        
        hmeter1 = new hmeter();     
        hmeter1.setMaximumSize(new Dimension(304, 176));
        hmeter1.setGaugeFormat("###0");
        hmeter1.setDigitalFormat("###0");
        hmeter1.setIntegerOnly(true);
        hmeter1.setMinorTicks(new Integer(3));
        hmeter1.setMajorTicks(new Integer(8));
        hmeter1.setRangeMax(new Float(10000.f));
        hmeter1.setRangeMin(new Float(0.f));
        hmeter1.setDigital(new Boolean(true));
        hmeter1.setFontAutoScale(true);
        hmeter1.setAdjustable(true);
        hmeter1.setDivisor(1);
        // The thresholds rise in order, 1000 < 2000 < 8000 < 9000 mV. They are the meter's 1, 2, 8
        // and 9 V scaled by 1000.
        hmeter1.setLowLow(1000.f);
        hmeter1.setLow(2000.f);
        hmeter1.setHigh(8000.f);
        hmeter1.setHighHigh(9000.f);
        hmeter1.setBorder(BorderFactory.createTitledBorder(""));
        hmeter1.setLabel("Set Voltage");
        hmeter1.setUnitLabel("mV");
        tmpPanel.add(hmeter1); // add horizontal slider to select the analog value written to the controller
        // Only the adjustable hmeter and the switches are given the controller. The indicators,
        // meter and segmented display are not.
        hmeter1.setController(monSession.getController());
        monWidgets.add(hmeter1);

        //the date view
        DateButton btnDate = new DateButton("MM/dd/yyyy hh:mm:ss a");
        btnDate.start();
        meterPanel.add(btnDate);
        meterPanel.add(Box.createRigidArea(new Dimension(0,10)));
        
        //add the set point panel to the right side of the page
        meterPanel.add(tmpPanel);
        meterPanel.add(Box.createRigidArea(new Dimension(0,10)));
        return meterPanel;
	}
	
	/**
	 * The action handler for the indicator frame is the enable/disable buttons only.
	 */
	public void actionPerformed(ActionEvent e){
			  
		Object source = e.getSource();
		if(source == btnDisable){
			// setMonitoring(false) always returns true, so the check only matters for enable. A
			// failed enable leaves the buttons and title as they were.
			if(setMonitoring(false) == false) return;
			btnEnable.setEnabled(true);
			btnDisable.setEnabled(false);
			updateTitle("Web Page DemoPanel Monitor - OFFLINE");
		}		
		else if(source == btnEnable){
			if(setMonitoring(true) == false) return;
			btnEnable.setEnabled(false);
			btnDisable.setEnabled(true);
			updateTitle("Web Page DemoPanel Monitor - ONLINE");
		}
	}	
	
	/*
	 * Render the indicator panel on the left side of the widget
	 */
	private JPanel setupUserWidgetsPanelLeft(){
		indicatorPanel = new JPanel(); 
		indicatorPanel.setLayout(new BoxLayout(indicatorPanel, BoxLayout.Y_AXIS));
		indicatorPanel.setBackground(background);
		
		indicatorPanel.add(Box.createRigidArea(new Dimension(0,10)));
		
		// setup 4 indicators
		JPanel indPanel = new JPanel();
		indPanel.setBackground(background);
		indPanel.setLayout(new BoxLayout(indPanel, BoxLayout.X_AXIS));		

		ind1 = new indicator(); // indicator for register a
		ind1.setMinimumSize(new Dimension(64, 64));
		ind1.setPreferredSize(new Dimension(64, 80));
		ind1.setBorder(BorderFactory.createTitledBorder(""));
		ind1.setLabel("Input 1");
		// The thresholds are 0 < 200 < 800 < 900. The same values and colours are repeated for
		// ind2 to ind4.
		ind1.setHigh(800.f);
		ind1.setHighHigh(900.f);
		ind1.setLow(200.f);
		ind1.setLowLow(0.f);
		ind1.setHighColor(Color.yellow);
		ind1.setHighHighColor(Color.red);
		ind1.setLowColor(Color.red);
		ind1.setLowLowColor(Color.green);
		monWidgets.add(ind1);	  

		ind2 = new indicator(); // indicator for register b
		ind2.setMinimumSize(new Dimension(64, 64));
		ind2.setPreferredSize(new Dimension(64, 80));
		ind2.setBorder(BorderFactory.createTitledBorder(""));
		ind2.setLabel("Input 2");
		ind2.setHigh(800.f);
		ind2.setHighHigh(900.f);
		ind2.setLow(200.f);
		ind2.setLowLow(0.f);
		ind2.setHighColor(Color.yellow);
		ind2.setHighHighColor(Color.red);
		ind2.setLowColor(Color.red);
		ind2.setLowLowColor(Color.green);
		monWidgets.add(ind2);	  

		ind3 = new indicator(); // indicator for register c
		ind3.setMinimumSize(new Dimension(64, 64));
		ind3.setPreferredSize(new Dimension(64, 80));
		ind3.setBorder(BorderFactory.createTitledBorder(""));
		ind3.setLabel("Input 3");
		ind3.setHigh(800.f);
		ind3.setHighHigh(900.f);
		ind3.setLow(200.f);
		ind3.setLowLow(0.f);
		ind3.setHighColor(Color.yellow);
		ind3.setHighHighColor(Color.red);
		ind3.setLowColor(Color.red);
		ind3.setLowLowColor(Color.green);
		monWidgets.add(ind3);	  

		ind4 = new indicator(); // indicator for register d
		ind4.setMinimumSize(new Dimension(64, 64));
		ind4.setPreferredSize(new Dimension(64, 80));
		ind4.setBorder(BorderFactory.createTitledBorder(""));
		ind4.setLabel("Input 4");
		ind4.setHigh(800.f);
		ind4.setHighHigh(900.f);
		ind4.setLow(200.f);
		ind4.setLowLow(0.f);
		ind4.setHighColor(Color.yellow);
		ind4.setHighHighColor(Color.red);
		ind4.setLowColor(Color.red);
		ind4.setLowLowColor(Color.green);
		monWidgets.add(ind4);

		indPanel.add(ind1);
		indPanel.add(ind2);
		indPanel.add(ind3);
		indPanel.add(ind4);

		// switches panel
		JPanel switchPanel = new JPanel();
		switchPanel.setLayout(new BoxLayout(switchPanel, BoxLayout.X_AXIS));
		switchPanel.setBackground(background);


		// create toggle switches 
		btn1 = new rbutton();
		btn1.setMinimumSize(new Dimension(64, 144));
		btn1.setMaximumSize(new Dimension(64, 144));
		btn1.setLabel("Switch 1");		
		btn1.setDivisor(1);
		btn1.setLatched(new Boolean(true));
		btn1.setReadBack(true);
		btn1.setValueOff(new Float(0.f));
		btn1.setValueOn(new Float(1.f));
		btn1.setAutoOffColor(true);
		btn1.setOnColor(Color.yellow);
		btn1.setToggleStyle(new Boolean(false));
		
		// The switch writes through this controller, so it must come from a live monSession.
		btn1.setController(monSession.getController());
		monWidgets.add(btn1);

		btn2 = new rbutton();
		btn2.setMinimumSize(new Dimension(64, 144));
		btn2.setMaximumSize(new Dimension(64, 144));
		btn2.setLabel("Switch 2");		
		btn2.setReadBack(true);
		btn2.setDivisor(1);
		btn2.setLatched(new Boolean(true));
		btn2.setValueOff(new Float(0.f));
		btn2.setValueOn(new Float(1.f));
		btn2.setToggleStyle(new Boolean(true));
		btn2.setOnColor(Color.yellow);
		btn2.setController(monSession.getController());
		monWidgets.add(btn2);
		
		btn3 = new rbutton();
		btn3.setMinimumSize(new Dimension(64, 144));
		btn3.setMaximumSize(new Dimension(64, 144));
		btn3.setLabel("Switch 3");	
		btn3.setDivisor(1);
		btn3.setReadBack(true);
		btn3.setLatched(new Boolean(true));
		btn3.setValueOff(new Float(0.f));
		btn3.setValueOn(new Float(1.f));
		btn3.setAutoOffColor(true);
		btn3.setToggleStyle(new Boolean(false));
		btn3.setOnColor(Color.yellow);
		btn3.setController(monSession.getController());
		monWidgets.add(btn3);
		
		btn4 = new rbutton();
		btn4.setMinimumSize(new Dimension(64, 144));
		btn4.setMaximumSize(new Dimension(64, 144));
		btn4.setLabel("Switch 4");	
		btn4.setDivisor(1);
		btn4.setReadBack(true);
		btn4.setLatched(new Boolean(true));
		btn4.setValueOff(new Float(0.f));
		btn4.setValueOn(new Float(1.f));
		btn4.setToggleStyle(new Boolean(true));
		btn4.setOffColor(Color.red);
		btn4.setOnColor(Color.yellow);
		btn4.setLatched(new Boolean(false));
		btn4.setController(monSession.getController());
		monWidgets.add(btn4);
		
		switchPanel.add(btn1);
		switchPanel.add(btn2);
		switchPanel.add(btn3);
		switchPanel.add(btn4);

		// add buttons to enable/disable connection
		btnEnable = new JButton("Enable Monitor");
		btnEnable.setToolTipText(
				"<html><pre>"+
				"<strong>Enable Monitor</strong>, actively collecting data\r\n"+
				" from the controller, in real time.</pre>");
		btnEnable.setMnemonic(KeyEvent.VK_E);
		btnEnable.addActionListener(this);	  	

		btnDisable = new JButton("Disable Monitor");
		btnDisable.setToolTipText("<html><pre>"+
				"<strong>Disable Monitor</strong> such that is is no longer actively\r\n"+
				"collecting data from the controller.</pre>");
		btnDisable.addActionListener(this);
		btnDisable.setMnemonic(KeyEvent.VK_D);
		btnDisable.setEnabled(false);
		
		//****************************************************
		// 7 SEGMENTED DISPLAY BLOCK
        //****************************************************
          
        seg1 = new segmented();          		 
        seg1.setMinimumSize(new Dimension(224,90));
        seg1.setMaximumSize(new Dimension(224,90));
        seg1.setBorder(BorderFactory.createTitledBorder(""));
        seg1.setLabel("Voltage");
        seg1.setFontAutoScale(true);
        seg1.setDigitalFormat("##0.00");
        seg1.setDivisor(1000);
        seg1.setRangeMax(10.f);
        seg1.setLabelHeight(12);    
        monWidgets.add(seg1);
        
         
        // Add all the widgets to the panel
		indicatorPanel.add(Box.createRigidArea(new Dimension(10, 35))); // create fixed space     
		indicatorPanel.add(seg1);
		indicatorPanel.add(Box.createRigidArea(new Dimension(10, 20))); // create fixed space     
		indicatorPanel.add(indPanel);
		indicatorPanel.add(Box.createRigidArea(new Dimension(10, 15))); // create fixed space         
		indicatorPanel.add(switchPanel);		
		indicatorPanel.add(Box.createRigidArea(new Dimension(10, 30))); // create fixed space      	

		btnEnable = null;
		return indicatorPanel;	  
	}
	  
     
    /**
	 * On closing, disable the monitor and close the communication session.
	 */
	public void internalFrameClosing(InternalFrameEvent e){
		// This prints the count before it is decremented.
		System.out.println("UserWidgets Frame Closing" + openFrameCount);
		openFrameCount--;
		// Shutdown is passed as true, so closing ends and nulls the session rather than only
		// pausing polling.
		setMonitoring(false, true);
	}
	
	public void internalFrameClosed(InternalFrameEvent e) {
		System.out.println("Frame Closed");
	}
	public void internalFrameOpened(InternalFrameEvent e) {}
	public void internalFrameIconified(InternalFrameEvent e) {}
	public void internalFrameDeiconified(InternalFrameEvent e) {}	
	public void internalFrameActivated(InternalFrameEvent e) {}
	public void internalFrameDeactivated(InternalFrameEvent e) {}
	   

}
