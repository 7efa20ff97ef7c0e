/*
 * Builds a Swing internal frame for reading and changing a networked controller's settings across
 * ten tabs. The constructor opens a CommSetup bound to this frame and stops early when it is not
 * online. Otherwise it builds every tab and then calls refreshSetup, which pulls each settings
 * group through comm and refills the tree and security controls. Each update button commits
 * pending cell edits, calls one comm setter and reports the outcome through updateFailed or
 * updateSuccessful. The security tab keeps its state in four SecurityInfo records in
 * securityArray; checkbox clicks update them, getSecuritySettings reads them and
 * processSecurityArray writes them back. Closing the frame shuts comm down, sets it to null and
 * stops the local clock button.
 */
package com.ctc.web.webmon.setup;

import com.ctc.web.webmon.comm.CommSetup;
import com.ctc.web.webmon.monitor.AssignResources;
import com.ctc.web.webmon.util.DateButton;
import com.ctc.webbean.controller.UserLogin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Setup5200 extends JInternalFrame implements InternalFrameListener, ActionListener 
{
	JPanel programPanel;
	/**
	 * The three network tables and the serial table are public fields; stopEditting commits any
	 * open cell edit in them before their contents are read or sent.
	 */
	public JTable tableNetwork;
	public JTable tableSNTP;
	public JTable tableCOMM;
	public JTable tablePOP3;
    JButton btnNetwork;
    JButton btnSNTP;
    JButton btnCOMM;
    JButton btnPOP3;
	/**
	 * comboBaud through comboProtocol become cell editors for serial table columns 1 to 5, and
	 * comboEthernet edits the Mode column of the network table. comboMemory and comboMounted are
	 * standalone pickers on the Disks tab, filled from outside this class.
	 */
	public JComboBox comboCOMM;
	public JComboBox comboBaud;
	public JComboBox comboData;
	public JComboBox comboParity;
	public JComboBox comboStop;
	public JComboBox comboProtocol;
	public JComboBox comboEthernet;
	public JComboBox comboMemory;
	public JComboBox  comboMounted;

    /**
     * Holds one SecurityInfo per access group, added in GROUP0 to GROUP3 order by
     * createAccessPanel, so the digit in a checkbox action command is also its index here. Every
     * loop over it assumes exactly four entries.
     */
    ArrayList securityArray = new ArrayList();
    Color background;
	/**
	 * Live local clock on the RTC tab; started when that tab is built and stopped in
	 * internalFrameClosed, so the frame must have built its tabs before it is closed.
	 */
	private DateButton startDateButton;
    private Date startDate;
	DefaultTableModel tablemodelCOMM;
	JTabbedPane tabctlSetup;
    /**
     * Preferred pixel sizes: the tabbed pane is XDim by YDim, and each single-row settings table
     * shows YtableDim pixels of rows (the two-row serial table gets 30 more).
     */
    int XDim = 700;
	int YDim = 500;
    int YtableDim = 30;
	/**
	 * Read-only text areas: editorPane shows the configuration summary, threadsPane the thread
	 * list and mountPane the mounted disks; the threads tab also has txtThreadsMemory for heap
	 * use.
	 */
	public JTextArea editorPane;
	public JTextArea threadsPane;
	public JTextArea mountPane;
	public JTextField txtThreadsMemory;
    public SetupEmail emailTab;

	/**
	 * Category nodes under the "Controller" root, made by createNodes; the clear and add methods
	 * change their children directly.
	 */
	DefaultMutableTreeNode categoryPrograms = null;
	DefaultMutableTreeNode categoryUserPrograms = null;
	DefaultMutableTreeNode categoryScripts = null;
	JTree treePrograms;
	
	/**
	 * Connection to the controller; created in the constructor and set to null by
	 * internalFrameClosing, which is why button handlers check it before use.
	 */
	public CommSetup comm = null;
	public JLabel controllerTime;
	JButton btnProgram;
	/**
	 * Self reference so anonymous listeners can pass this frame as a dialog parent, where this
	 * would name the listener.
	 */
	Setup5200 setup;
	JFileChooser fc=null;
	/**
	 * Header above the network table; refreshSetup appends the current Ethernet mode to it
	 * whenever comm reports a non-empty mode.
	 */
	JLabel NetworkLabel;
    /**
     * Group name shown in txtGroup; setGroupName stores it and refreshSetup copies it into the
     * text field.
     */
    String groupName;
    JTextField txtGroup;

	String host;
    String path;
	/**
	 * Becomes true only at the end of the constructor, so it stays false when the controller was
	 * unreachable and the constructor returned early.
	 */
	boolean running = false;

    /**
     * Shared by all Setup5200 frames; the constructor increments it and internalFrameClosed sets
     * it back to 0 instead of decrementing.
     */
    static int openFrameCount = 0;

	UserLogin login;

/**
 * Header tooltips per model column of the network table: eight entries matching the eight columns
 * of NetworkTableModel, looked up by the header's getToolTipText.
 */
protected String[] columnToolTipsNetwork = 
{     
"<html><pre>Name controller is to be known as on the\r\n" +
"network.  Registered with DHCP server.</pre>",
"<html><pre>TCP/IP address controller is to be known\r\n" +
"as on network (#.#.#.#).  If DHCP is enabled will\r\n" +
"show current address.</pre>",
"<html><pre>Network subnet mask, class A, B, C...\r\n" +
"EX: 255.255.255.0 for class C.</pre>",
"<html><pre>Network gateway if this controller must route\r\n" +
"over an external network, else set to 0.0.0.0.</pre>",
"<html><pre>Global Modbus address to use.\r\n" +
"Modbus/TCP and virtual serial ports.\r\n" +
"Factory Setting = 2.</pre>",
"<html><pre>CTC Binary protocol controller address to respond\r\n" +
"to, 1 to 32767, 0 to disable.  Factory Setting = 0.</pre>",
"<html><pre>Ethernet adapter communcations mode.  Set to 10M/Half\r\n" +
"if noisy environment or if heavy network traffic\r\n" +
"otherwise use AutoNegotiate.  Factory Setting = AUTO.</pre>",
"<html><pre>Enable DHCP by checking the box.  Causes the\r\n" +
"controller to request an IP address, subnet mask\r\n" +
"and gateway from a server, requires reboot.</pre>"
};

/**
 * Header tooltips for the five SNTP table columns, in SNTPTableModel column order.
 */
protected String[] columnToolTipsSNTP = 
{     
"<html><pre>SNTP Server for time synchronization.  Typically either\r\n" +
"a designated onsite server or public internet server.\r\n" +
"Reference www.boulder.nist.gov for an available list.</pre>",
"<html><pre>SNTP Server port.  Factory Setting = 123.</pre>",
"<html><pre>Time to wait in seconds prior to\r\n" +
"requesting a new synchronization time.\r\n" +
"Factory Setting = 86400 (24 hours)</pre>",
"<html><pre>SNTP delivers time using Greenwich Mean Time as its\r\n" +
"reference.  You must specify how many seconds ahead\r\n" +
"our behind GMT you are.  This is 3600 seconds times\r\n" +
"the number of time zones, use a '-' for negative.</pre>",
"<html><pre>Enable SNTP by checking the box.</pre>"
};

/**
 * Header tooltips for the seven POP3 table columns, in POP3TableModel column order.
 */
protected String[] columnToolTipsPOP3 = 
{     
"<html><pre>POP3 Mail server which has your email account,\r\n" +
"enter IP Address.</pre>",
"<html><pre>Server port POP3 is available on.\r\n" +
"Factory Setting = 110.</pre>",
"<html><pre>Rate in milliseconds to check and process\r\n" +
"any available mail in your Inbox.\r\n" +
"Factory Setting = 10000</pre>",
"<html><pre>Timeout in milliseconds to wait for a host \r\n" +
"response, after sending a request.\r\n" +
"Factory Setting = 2000</pre>",
"<html><pre>Mailbox User account name.  This may be\r\n" +
"different than the mailbox address.</pre>",
"<html><pre>Mailbox User password for security access</pre>",
"<html><pre>Enable POP3 by checking the box.</pre>"
};

/**
 * Header tooltips for the seven serial table columns added in setupCOMMPanel, in the same order.
 */
protected String[] columnToolTipsCOMM = 
{     
"<html><pre>Serial ports available for configurating.\r\n" +
"Note that all settings become powerup defaults.</pre>",
"<html><pre>Baud rate selectable via pull down comboBox.  Note that the\r\n" +
"controller performance can be effected by higher baud rates.\r\n" +
"Factory Default = 19200.</pre>",
"<html><pre>Number of data bits in a serial character, 7 or 8.\r\n" +
"Factory Default = 8.</pre>",
"<html><pre>Parity.  Factory Default = None.</pre>",
"<html><pre>Stop bits.  Factory Default = 1.</pre>",
"<html><pre>Protocol is selectable via individual serial ports\r\n" +
"Factory Default = CTC Binary.</pre>",
"<html><pre>Address to use for selected protocol, if applicable.\r\n" +
"Factory Default = 2.</pre>"
};

/**
 * One tooltip per tab, in the exact order the constructor adds the tabs; the constructor's loop
 * pairs entry i with tab i.
 */
protected String[] columnToolTipsTabs = 
{     
"<html><pre>Setup and configure Ethernet Network protocols,\r\n" +
"speed, and Ip information</pre>",
"<html><pre>Setup and configure Serial communications ports</pre>",
"<html><pre>Overview of controller firmware versions, modules\r\n" +
"installed, thermocouple algorithms, and network settings/naming.</pre>",
"<html><pre>Mount, un-mount, and format FLASH and RAM disks</pre>",
"<html><pre>Dynamically select scripts, Quickstep, and\r\n" +
"user programs to run immediately.  Upload\r\n" +
"new programs to the controller.</pre>",
"<html><pre>Synchronize the Controller Real Time Clock to your PC.</pre>",
"<html><pre>Create/Delete Email SMTP Message Scripts\r\n" +
"for pre-formatted messages/alarms</pre>",
"<html><pre>Change access password and define Network Discovery Group Name</pre>",
"<html><pre>Define network security, restricting access by IP\r\n" +
"Address and protocol types, default is all enabled.</pre>",
"<html><pre>View memory usage and threads executing/state</pre>"
};

	
	/**
	 * Connects first and builds the UI only after that succeeds. The menu, ten tabs and listeners
	 * are assembled, then refreshSetup fills them with controller values before the frame is
	 * shown. logo may be null, in which case the default frame icon stays.
	 */
	public Setup5200( UserLogin user, String host, String path, ImageIcon logo) 
	{
		super("Setup",
		      true, //resizable
		      true, //closable
		      true, //maximizable
		      true);//iconifiable
		setup = this;
		
		background = Color.lightGray;
		this.host = host;
        this.path = path;
		login = user;
		if (logo != null)
			setFrameIcon( logo);
		// The title starts as OFFLINE; refreshSetup switches it to ONLINE and back to OFFLINE if
		// any fetch fails.
		updateTitle( "Setup - OFFLINE");

		// CommSetup receives this frame before any tab exists, so the constructor checks isOnline
		// right away and gives up if the connection or login failed.
		comm = new CommSetup(this);
		if (!comm.isOnline())
		{
			JOptionPane.showMessageDialog( this,
										   "Attempted connection to Controller " +
										     "and timed out or bad userID/Password.",
										   "Setup Connection error",
										   JOptionPane.ERROR_MESSAGE);
			// Returning here leaves a frame with no tabs, no menu and running still false; it is
			// also never made visible here.
			return;
		}
		// menu
        JMenu menu = new JMenu("System");
        menu.setMnemonic( KeyEvent.VK_S);

        JMenuItem item = new JMenuItem("refresh");
        item.setMnemonic(KeyEvent.VK_R);
        // Manual refresh re-reads everything from the controller; the success dialog appears only
        // when refreshSetup returns true, since refreshSetup shows its own error dialog on
        // failure.
        item.addActionListener( new ActionListener()
		{ 
	    	public void actionPerformed( ActionEvent e)
		   	{ 
				// Commit any cell being typed into first so the refresh does not collide with an
				// open editor.
				stopEditting();
				if (refreshSetup())
				{
					JOptionPane.showMessageDialog( setup,
												  "Refresh Successful.",
												  "Setup Parameter Refresh",
												  JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
        menu.add( item);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add( menu);
		setJMenuBar( menuBar);
		
		//Create the tabbed pane and add tabs.
		tabctlSetup = new JTabbedPane();
		tabctlSetup.setPreferredSize( new Dimension( XDim, YDim));
		tabctlSetup.add( "Ethernet", setupEthernetPanel());
		tabctlSetup.add( "Serial", setupCOMMPanel());
		tabctlSetup.add( "Summary", setupSummaryPanel());
		tabctlSetup.add( "Disks", setupFileSystemPanel());
		tabctlSetup.add( "Run Programs", setupProgramPanel());
		tabctlSetup.add( "RTC Setup", setupRTCPanel());
        // The email tab is kept in a field because refreshSetup stops its edits and both setEmail
        // methods read from it.
        emailTab = new SetupEmail(this);
		tabctlSetup.add( "Email Notification", emailTab);
		tabctlSetup.add( "Authentication", setupPasswordPanel());
		tabctlSetup.add( "Security", setupSecurityPanel());
		tabctlSetup.add( "System", setupThreadsPanel());

		// Exactly ten tabs were added above and columnToolTipsTabs has ten entries; adding or
		// removing a tab means changing this count and that array together.
		for( int i=0; i!=10; i++)
			tabctlSetup.setToolTipTextAt( i, columnToolTipsTabs[i]);

		getContentPane().add( tabctlSetup, BorderLayout.CENTER);

		// Listener registration, pack and refreshSetup must follow tab creation: refreshSetup
		// touches treePrograms, NetworkLabel, txtGroup and every table through stopEditting, all
		// of which are created by the setup methods.
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		addInternalFrameListener( this);
        pack();        
        validate();
        refreshSetup();
		setVisible( true);

        // JFileChooser construction is tried twice; if both attempts throw, fc stays null and the
        // user is told to reopen the frame, but construction still finishes.
        try
        {
		    fc = new JFileChooser();
		}
        catch( Exception err)
        {
		    System.out.println( "JFileChooser1 exception, try again..." +
                                 err.getMessage());
            try
            {
		        fc = new JFileChooser();
		    }
            catch( Exception err1)
            {
		        System.out.println( "JFileChooser2 exception, try again..." +
                                     err1.getMessage());
                JOptionPane.showMessageDialog( this,
				                           	  "ERROR Occurred",
				                           	  "Please close Setup and try again.",
				                           	  JOptionPane.ERROR_MESSAGE);
            }
        }
        // Reached whether or not the file chooser was created, so running is true for any frame
        // that got past the online check.
        openFrameCount++;
		running = true;
	}
 
    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName( String name)
    {
        groupName = name;
    }

	public boolean isRunning()
	{
		return running;
	}
	
	public UserLogin getLogin()
	{
		return login;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public String getPath()
	{
		return path;
	}
	
	void updateTitle( String title)
	{
        // An empty path shows the host in the title; otherwise the path is shown. For example,
        // with path "" and host "ctl1" the title becomes "Setup - ONLINE (ctl1)".
        if( getPath().length() == 0)
		    setTitle( title + " (" + getHost() + ")");
        else
		    setTitle( title + " (" + getPath() + ")");
	}
	
	/**
	 * Returns true only when every fetch from the controller and the security decode succeed. Each
	 * comm getter refills its own part of the UI, so a partial failure can leave earlier groups
	 * updated and later ones stale.
	 */
	public boolean refreshSetup()
	{
		boolean status = false;
		
		// Both the main tables and the email tab stop editing first so an open editor does not
		// hold old text while fresh values arrive.
		stopEditting();
		setup.emailTab.stopEditting();
		
		if( comm != null)
		{
			updateTitle( "Setup - ONLINE");
			
			// The && chain stops at the first getter that returns false, so the later groups are
			// not requested at all after a failure. Both serial ports are read, port 1 before port
			// 2.
			if( comm.getSummary() && 
				comm.getFileSystem() && 
				comm.getRTC() && 
				comm.getNetwork() && 
				comm.getSerial( 1) &&
				comm.getSerial( 2) && 
				comm.getSNTP() && 
				comm.getPOP3() &&
				comm.getPrograms() && 
				comm.getUserPrograms() && 
				comm.getScripts() &&
				comm.getEmail() &&
		    	comm.getThreads() &&
                comm.getGroup())
            {
                ArrayList sec = comm.getSecurity();
                // processSecurityArray reads indices 0 to 3, so fewer than four entries, or null,
                // counts as a failed refresh instead of an index error.
                if( (sec != null) && (sec.size() >= 4))
                {
				    if( processSecurityArray( sec))
					    status = true;
                }
            }
		}
		
		// The program lists were refilled node by node; the tree shows them once its model reloads.
		((DefaultTreeModel)treePrograms.getModel()).reload();
		// On any failure the title reverts to OFFLINE and a single generic communications dialog
		// appears, whichever step failed.
		if( status == false) 
		{
			updateTitle( "Setup - OFFLINE");
			JOptionPane.showMessageDialog( this,
										   "Initialization failed, " +
											"communications error!",
											"Initialization error",
											JOptionPane.ERROR_MESSAGE);
		}
		
		// An empty mode string leaves the label with its earlier text, so the label can show a
		// mode from a previous refresh.
		if( comm.currentEthernetMode.length() > 0)
			NetworkLabel.setText( "Current Ethernet Settings: (Current Mode - " +
				                   comm.currentEthernetMode + ")");
      // The group text field is overwritten with groupName on every refresh, discarding unsent
      // edits in it.
      txtGroup.setText(  groupName);
		return status;
	}
	
	/**
	 * Lays out four access groups and an update button. securityArray is cleared first so its four
	 * records line up with GROUP0 to GROUP3 in creation order.
	 */
	private JPanel setupSecurityPanel()
	{
		securityArray.clear();

		JPanel securityPanel = new JPanel();
		securityPanel.setBackground( background);
	    securityPanel.setLayout(new BoxLayout(securityPanel,
	    		                              BoxLayout.PAGE_AXIS));
		securityPanel.add( Box.createRigidArea( new Dimension( 0, 10)));

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout( headerPanel,
		    		                         BoxLayout.LINE_AXIS));
		JLabel lblIPSec = new JLabel( "IP Security Access Control (default = all):");
		lblIPSec.setAlignmentX( Component.LEFT_ALIGNMENT);
		headerPanel.add( lblIPSec);
		securityPanel.add( headerPanel);
		lblIPSec.setAlignmentX( Component.LEFT_ALIGNMENT);
	    // Group0
		securityPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		// Each call appends one SecurityInfo to securityArray; the group strings must stay "GROUP"
		// plus one digit because actionPerformed reads that digit at fixed character positions.
		createAccessPanel( securityPanel, "GROUP0");
	    // Group1
		securityPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		securityPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
		createAccessPanel( securityPanel, "GROUP1");
	    // Group2
		securityPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		securityPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
		createAccessPanel( securityPanel, "GROUP2");
		// Group3
		securityPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		securityPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
		createAccessPanel( securityPanel, "GROUP3");
		// Update
		securityPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		securityPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
		JButton btnSecurity = new JButton("Update Security");
		btnSecurity.setToolTipText(
"<html><pre>Clear existing security settings and set them as\r\n" +
"defined above.  Changes will take effect immediately for\r\n" +
"all new connections.  Should you lock yourself out you may\r\n" +
"restore factory defaults by writing a 1 to register 20097\r\n" +
"via the serial port.</pre>");
	    securityPanel.add( btnSecurity);
        btnSecurity.addActionListener( new ActionListener() 
		{ 
			// Validates and sends the settings, then reads them back from the controller and
			// redisplays them, so the screen shows what the controller stored and not only what
			// was typed.
			public void actionPerformed( ActionEvent e)
			{
		        String sec = getSecuritySettings();
		        if( sec == null)
		        {
        			// getSecuritySettings returns null when any group's start or end fails its
        			// length or dot check; nothing is sent then.
        			showErrorMessageBox("Security Format Error", 
        				                "IP Address format is bad in one of the text boxes!");
        		}
		        else if( !comm.setSecurity( sec))
		        {
                    updateFailed();
		        }
		        else
		        {
		            // The update counts as successful only if the read-back returns at least four
		            // entries and they decode; any earlier step that fails shows the same failure
		            // dialog.
		            ArrayList secArray = comm.getSecurity();
                    if( secArray == null)
                        updateFailed();
                    else if( secArray.size() < 4)
                        updateFailed();
                    else if( !processSecurityArray( secArray))
                        updateFailed();
                    else
                        updateSuccessful();
                }
		    }
		});
		return securityPanel;
	}
	
	/**
	 * UI state for one access group: checks holds the All box at index 0 and nine protocol boxes
	 * at 1 to 9. mode is a bitmask where bit j-1 mirrors checks[j], and 0 means all protocols are
	 * allowed.
	 */
	class SecurityInfo
	{
	    JTextField txtStart = null;
	    JTextField txtEnd = null;
        ArrayList checks = new ArrayList();
        JCheckBox chkAll = null;
        int mode = 0;
    }

    /**
     * Each of the first four strings must hold space-separated start, end and mode tokens; fewer
     * than three tokens throws an index error and a non-numeric mode throws NumberFormatException.
     * It returns true whenever it finishes.
     */
    private boolean processSecurityArray( ArrayList sec)
    {
        for( int i=0; i!=4; i++)
        {
            String[] valueSet = ((String)sec.get(i)).split( " ");
            SecurityInfo infoGrp  = (SecurityInfo)securityArray.get( i);

            infoGrp.txtStart.setText( valueSet[0]);
            infoGrp.txtEnd.setText( valueSet[1]);
            infoGrp.mode = Integer.parseInt( valueSet[2]);
            
            // Mode 0 means unrestricted: All is ticked and every protocol box cleared, which is
            // the same state actionPerformed produces for a click on All.
            if( infoGrp.mode == 0)
            {
                infoGrp.chkAll.setSelected( true);
                for( int q=1; q!=10; q++)
                {
                    ((JCheckBox)infoGrp.checks.get(q)).setSelected( false);
                }
            }
            else
            {
                infoGrp.chkAll.setSelected( false);
                // Bits map to boxes one lower than their index. For example, mode 5 has bits 0 and
                // 2 set, so boxes 1 and 3 are ticked and the other seven cleared.
                for( int j=1; j!=10; j++)
                {
                    int mask = (1 << (j-1));
                
                    if( (mask & infoGrp.mode) != 0)
                    {
                        ((JCheckBox)infoGrp.checks.get( j)).setSelected( true);
                    }
                    else
                    {
                        ((JCheckBox)infoGrp.checks.get( j)).setSelected( false);
                    }
                }
            }
        }
        return true;
    }
    
	/**
	 * Builds one group's row of address fields and checkboxes and records them in a new
	 * SecurityInfo appended to securityArray. Each checkbox gets the action command Group + "-" +
	 * index, 0 for All and 1 to 9 in the order the boxes are added, and this frame as its
	 * listener.
	 */
	private void createAccessPanel( JPanel panel, String Group)
	{
		SecurityInfo info = new SecurityInfo();
		
	    JPanel ipAccessPanel1 = new JPanel();
	    ipAccessPanel1.add( new JLabel( "Start:"));
	    JTextField txtStart = new JTextField( 14);
	    txtStart.setToolTipText(
"<html><pre>Enter either a single IP Address or the first\r\n" +
"in a range which is allowed access.  If 0.0.0.###\r\n" + 
"CTC Binary Protocol nodes can be restricted.\r\n" +
"EX:  203.0.113.1</pre>");
	    txtStart.setMaximumSize( new Dimension( 100, 22));
	    ipAccessPanel1.add( txtStart);
	    info.txtStart = txtStart;
	    ipAccessPanel1.add( Box.createRigidArea( new Dimension( 10, 0)));
	    ipAccessPanel1.add( new JLabel( "End:"));
	    JTextField txtEnd = new JTextField( 14);
	    txtEnd.setToolTipText(
"<html><pre>(Optional) Enter the ending IP Address when designating\r\n" +
"a range of allowed accesses.  If 0.0.0.### CTC Binary\r\n" +
"Protocol nodes can be restricted.\r\n" +
"EX:  203.0.113.255</pre>");
	    txtEnd.setMaximumSize( new Dimension( 100, 22));
	    ipAccessPanel1.add( txtEnd);
	    info.txtEnd = txtEnd;
	    ipAccessPanel1.add( Box.createRigidArea( new Dimension( 10, 0)));
	    JCheckBox chkAll = new JCheckBox( "All");
	    // A new group starts as All with mode 0, matching the "default = all" label until
	    // refreshSetup loads controller values.
	    chkAll.setSelected( true);
	    chkAll.addActionListener( this);
	    chkAll.setActionCommand( Group + "-0");
	    info.chkAll = chkAll;
	    info.checks.add( chkAll);
	    ipAccessPanel1.add( chkAll);
	    panel.add( ipAccessPanel1);
        
		JPanel ipAccessPanel2 = new JPanel();
	    JCheckBox chkCTCRaw = new JCheckBox( "CTC-RAW");
	    ipAccessPanel2.add( chkCTCRaw);
	    chkCTCRaw.addActionListener( this);
	    chkCTCRaw.setActionCommand( Group + "-1");
	    info.checks.add( chkCTCRaw);
	    JCheckBox chkCTCUdp = new JCheckBox( "CTC-UDP");
	    ipAccessPanel2.add( chkCTCUdp);
	    chkCTCUdp.addActionListener( this);
	    chkCTCUdp.setActionCommand( Group + "-2");
	    info.checks.add( chkCTCUdp);
	    JCheckBox chkCTCTcp = new JCheckBox( "CTC-TCP");
	    ipAccessPanel2.add( chkCTCTcp);
	    chkCTCTcp.addActionListener( this);
	    chkCTCTcp.setActionCommand( Group + "-3");
	    info.checks.add( chkCTCTcp);
	    JCheckBox chkFTP = new JCheckBox( "FTP");
	    ipAccessPanel2.add( chkFTP);
	    chkFTP.addActionListener( this);
	    chkFTP.setActionCommand( Group + "-4");
	    info.checks.add( chkFTP);
	    JCheckBox chkHttp = new JCheckBox( "HTTP");
	    ipAccessPanel2.add( chkHttp);
	    chkHttp.addActionListener( this);
	    chkHttp.setActionCommand( Group + "-5");
	    info.checks.add( chkHttp);
	    JCheckBox chkModbus = new JCheckBox( "MODBUS-TCP");
	    ipAccessPanel2.add( chkModbus);
	    chkModbus.addActionListener( this);
	    chkModbus.setActionCommand( Group + "-6");
	    info.checks.add( chkModbus);
	    JCheckBox chkPeer = new JCheckBox( "PEER-UDP");
	    ipAccessPanel2.add( chkPeer);
	    chkPeer.addActionListener( this);
	    chkPeer.setActionCommand( Group + "-7");
	    info.checks.add( chkPeer);
	    JCheckBox chkRaw = new JCheckBox( "RAW-TCP");
	    ipAccessPanel2.add( chkRaw);
	    chkRaw.addActionListener( this);
	    chkRaw.setActionCommand( Group + "-8");
	    info.checks.add( chkRaw);
	    JCheckBox chkTelnet = new JCheckBox( "TELNET");
	    ipAccessPanel2.add( chkTelnet);
	    chkTelnet.addActionListener( this);
	    chkTelnet.setActionCommand( Group + "-9");
	    info.checks.add( chkTelnet);
	    panel.add( ipAccessPanel1);
		panel.add( ipAccessPanel2);
		
		securityArray.add( info);
	}
	
    /**
     * Handles every security checkbox. The command "GROUPn-m" gives group n from character 5 and
     * box m from character 7; for "GROUP2-5" that is group 2 and box 5, whose bit is 1 << 4 = 16.
     * Only single-digit groups and boxes fit these positions.
     */
    public void actionPerformed( ActionEvent e)
    {
        String group = e.getActionCommand();
        JCheckBox cntl = (JCheckBox)e.getSource();
  	    int securityIndex = Integer.parseInt( group.substring( 5, 6));
	    int checkboxIndex = Integer.parseInt( group.substring( 7, 8));
	    SecurityInfo infoGrp = (SecurityInfo)securityArray.get( securityIndex);
	    
	    // Clicking All always leaves it ticked, even when the click unticked it, and clears every
	    // protocol box and the mask.
	    if( checkboxIndex == 0)
	    {
	        cntl.setSelected( true);
	        for( int i=1; i!=10; i++)
	        {
                ((JCheckBox)infoGrp.checks.get( i)).setSelected( false);
	        }
	        infoGrp.mode = 0;
            return;
	    }
	    checkboxIndex--;
	    int mask = (1 << checkboxIndex);
	    
	    // Unticking a protocol clears its bit; if no protocol box is left ticked, the group falls
	    // back to All with mode 0 so it never ends with nothing selected.
	    if( !cntl.isSelected())
	    {
	        infoGrp.mode &= ~mask;
	        for( int i=1; i!=10; i++)
	        {
	            if( ((JCheckBox)infoGrp.checks.get( i)).isSelected())
	                return;
	        }
	        infoGrp.chkAll.setSelected( true);
            infoGrp.mode = 0;
            return;
	    }
	    // Ticking a protocol turns All off and adds its bit; with mode 0 and box 3 ticked, mode
	    // becomes 4.
	    infoGrp.chkAll.setSelected( false);
        infoGrp.mode |= mask;
    }

    /**
     * Builds the "set security " command with exactly four "start end mode" triples separated by
     * ", ". Returns null at the first group whose addresses fail the checks. The checks are
     * lengths of at least seven characters, the shortest dotted quad, and at least three dots in
     * each address; digits and octet ranges are not checked.
     */
    public String getSecuritySettings()
    {
    	String security="set security ";
    	SecurityInfo infoGrp = null;
        int offsetChk = 0;
        int offsetText = 0;

        for( int i=0; i!=4; i++)
        {
            infoGrp = (SecurityInfo)securityArray.get( i);
        	
        	// A group with an empty start is sent as the all-zero range with mode 0, ignoring its
        	// checkboxes and end field.
        	if( infoGrp.txtStart.getText().length() != 0)
        	{
        		// This branch is taken when an end was given, or when the start is too short to
        		// stand alone; a start of six characters lands here and then fails the length test
        		// below.
        		if( (infoGrp.txtEnd.getText().length() != 0) ||
                        (infoGrp.txtStart.getText().length() < 7))
        		{
                    if( (infoGrp.txtEnd.getText().length() < 7) ||
                            (infoGrp.txtStart.getText().length() < 7))
        			    return null;
                
        		    String start = infoGrp.txtStart.getText();
        		    int offset = 0;
        		    for( int j=0; j!=3; j++)
        		    {
        			    offset = start.indexOf( '.', offset);
                    
        			    if( offset < 0)
        				    return null;
        			    offset++;
        		    }
        		    String end = infoGrp.txtEnd.getText();
        		    offset = 0;
        		    for( int j=0; j!=3; j++)
        		    {
        			    offset = end.indexOf( '.', offset);
        			    if( offset < 0)
        				    return null;
        			    offset++;
        		    }
        		    security += infoGrp.txtStart.getText() + " " +
        				        infoGrp.txtEnd.getText() + " " +
                                infoGrp.mode;
                }
        		else
        		{
        		    // With no end, a valid start is sent as both start and end, a range of one
        		    // address.
        		    String start = infoGrp.txtStart.getText();
        		    int offset = 0;
        		    for( int j=0; j!=3; j++)
        		    {
        			    offset = start.indexOf( '.', offset);
                    
        			    if( offset < 0)
        				    return null;
        			    offset++;
        		    }
        		    security += infoGrp.txtStart.getText() + " " +
        				        infoGrp.txtStart.getText() + " " +
                                infoGrp.mode;
        		}
            }
            else
                security += "0.0.0.0 0.0.0.0 0";
            
        	// No separator after the fourth group, so the string ends with the last mode.
        	if( i!= 3)
        		security += ", ";
        }
   		return security;
    }
    
	/**
	 * Builds the System tab: a heap-use field, two confirmed danger buttons for factory defaults
	 * and hardware reset, and a read-only thread list. refreshSetup fills the text components
	 * through comm.
	 */
	private JPanel setupThreadsPanel()
	{
		JPanel firmwarePanel = new JPanel();
		firmwarePanel.setBackground( background);
	    firmwarePanel.setLayout(new BoxLayout( firmwarePanel,
	    		                               BoxLayout.PAGE_AXIS));
	    
	    firmwarePanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		firmwarePanel.add( new JLabel( "Memory Heap Used:"));
	    firmwarePanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		
	    txtThreadsMemory = new JTextField( 10);
	    txtThreadsMemory.setToolTipText( 
"<html><pre>Dynamically allocated memory currently being used\r\n" + 
"by the controller, 500K available.</pre>");
	    txtThreadsMemory.setMaximumSize( new Dimension( 150, 20));
	    txtThreadsMemory.setAlignmentX( Component.LEFT_ALIGNMENT);
	    firmwarePanel.add( txtThreadsMemory);

	    firmwarePanel.add( Box.createRigidArea( new Dimension( 0, 10)));
	    firmwarePanel.add( new JSeparator( SwingConstants.HORIZONTAL));
	    JPanel resetPanel = new JPanel();
		resetPanel.setBackground( background);
	    resetPanel.setLayout(new BoxLayout( resetPanel, 
	    		                            BoxLayout.LINE_AXIS));
		JButton btnFDefaults = new JButton( "Restore Factory Defaults");
		btnFDefaults.setBackground( Color.red);
		btnFDefaults.repaint();
	    btnFDefaults.setToolTipText(
	    		"Restore Controller to factory defaults and deletes _startup.ini file.");
	    btnFDefaults.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed( ActionEvent e)
		    {
				// showInternalOptionDialog returns 0 (OK_OPTION) only for OK, so Cancel or closing
				// the dialog sends nothing. Nothing happens at all when comm is null after
				// closing.
				if( (comm != null) && (promptFactoryDefaults() == 0))
					if( !comm.setFactoryDefaults())
                        updateFailed();
					else 
                        updateSuccessful();
		    }
		});
	    JButton btnRESET = new JButton( "Hardware Reset");
		btnRESET.setBackground( Color.red);
		btnRESET.repaint();
	    btnRESET.setToolTipText(
"<html><pre>Generates a hardware reset, resetting the entire controller.\r\n" +
"All connections will be lost!</pre>");
	    btnRESET.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed( ActionEvent e)
		    {
				if( (comm != null) && (promptHardwareReset() == 0))
					if( !comm.setRESET())
                        updateFailed();
					else 
                        updateSuccessful();
		    }
		});
		resetPanel.add( btnFDefaults);
	    resetPanel.add( Box.createRigidArea( new Dimension( 40, 100)));
		resetPanel.add( btnRESET);
		firmwarePanel.add( resetPanel);       
	    
	    firmwarePanel.add( new JSeparator( SwingConstants.HORIZONTAL));
	    firmwarePanel.add( new JLabel( "Active Threads Summary:"));
		threadsPane = new JTextArea( 15, 64);
		threadsPane.setToolTipText(
"Controller program threads currently executing and their state.\r\n");
		threadsPane.setEditable( false);
		threadsPane.setAlignmentX( Component.LEFT_ALIGNMENT);
   		JScrollPane threadsScrollPane = new JScrollPane( threadsPane);
		threadsScrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		threadsPane.setLineWrap( false);
		threadsScrollPane.setPreferredSize( new Dimension( 250, 300));
		firmwarePanel.add( threadsScrollPane);
		return firmwarePanel;
	}
	/**
	 * Builds a tab that only shows text: editorPane is read-only and filled from outside this
	 * method during a refresh.
	 */
	private JPanel setupSummaryPanel()
	{
		JPanel firmwarePanel = new JPanel();
		firmwarePanel.setBackground( background);
	    firmwarePanel.setLayout(new BoxLayout( firmwarePanel,
	    		                               BoxLayout.Y_AXIS));
	    
	    firmwarePanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		firmwarePanel.add( new JLabel( "Current Controller Configuration Summary:"));
		editorPane = new JTextArea( 15, 64);
		editorPane.setEditable( false);
   		JScrollPane editorScrollPane = new JScrollPane( editorPane);
		editorScrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		editorPane.setLineWrap( false);
		editorScrollPane.setPreferredSize( new Dimension( 250, 145));
		firmwarePanel.add( editorScrollPane);
		return firmwarePanel;
	}
	
	/**
	 * Builds the Disks tab: a mounted-disk summary, unmount and format actions on the disk chosen
	 * in comboMounted, and a mount form whose limits come from the chosen comboMemory entry.
	 */
	private JPanel setupFileSystemPanel()
	{
		JPanel mountPanel = new JPanel();
		mountPanel.setBackground( background);
	    mountPanel.setLayout(new BoxLayout( mountPanel,
	    		                            BoxLayout.PAGE_AXIS));
	    
	    mountPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		mountPanel.add( new JLabel( "Current Controller File System Summary:"));
		mountPane = new JTextArea( 5, 60);
		mountPane.setEditable( false);
		mountPane.setToolTipText( 
				"Detailed information about each mounted drive in the controller");
   		JScrollPane mountScrollPane = new JScrollPane( mountPane);
		mountPane.setLineWrap( false);
	    mountPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		mountPanel.add( mountScrollPane);

		JPanel fileSystemPanel = new JPanel();
		fileSystemPanel.setBackground( background);
	    fileSystemPanel.setLayout(new BoxLayout( fileSystemPanel,
												 BoxLayout.PAGE_AXIS));
		fileSystemPanel.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.RAISED));
	    fileSystemPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		fileSystemPanel.add( new JLabel( "Select Disk:"));
		comboMounted = new JComboBox();
		comboMounted.setToolTipText( "Disk Drives available for access");
		comboMounted.setAlignmentX( Component.LEFT_ALIGNMENT);
		comboMounted.setMaximumSize( new Dimension( 480, 20));
		fileSystemPanel.add( comboMounted);		

		JButton btnUnMount = new JButton( "Un-Mount Disk");
		btnUnMount.setToolTipText(
		"Remove drive from mounted (accessible) list, data is not destroyed if re-mounted same");
	    btnUnMount.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed( ActionEvent e)
		   	{ 
				// An empty combo means nothing to act on; the check runs before getSelectedItem,
				// which would be null on an empty list.
				if (comboMounted.getItemCount() > 0)
				{
				    // Only the first space-separated token of the entry, the drive name, is sent
				    // to the controller.
				    String[] valueSet = ((String)comboMounted.getSelectedItem()).split( " ");
		            
		          if( !comm.setUMount( valueSet[0]))
                    updateFailed();
		          else
                    updateSuccessful();
		        }
		        else
		        {
					showErrorMessageBox( "UnMount failed",
										 "UnMount failed, there are no drives available to remove.");
				}
			}
		});

		JButton btnFormat = new JButton( "Format Disk");
		btnFormat.setToolTipText(
		"Format the drive selected in the above combo box, all data will be destroyed!");
	    btnFormat.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed( ActionEvent e)
		   	{ 
				if (comboMounted.getItemCount() > 0)
				{
				    String[] valueSet = ((String)comboMounted.getSelectedItem()).split( " ");
				    // Formatting proceeds only on OK (0) from the confirmation dialog.
				    int selection = promptFormat( valueSet[0]);
					if( selection != 0)
						return;

		            if( !comm.setFormat( valueSet[0]))
                        updateFailed();
		            else
                        updateSuccessful();
				}
				else
				{
					showErrorMessageBox( "Format failed",
										 "Format failed, there are no drives available to Format.");
				}
			}
		});

	    fileSystemPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
	    fileSystemPanel.add( btnUnMount);
	    fileSystemPanel.add( btnFormat);

	    fileSystemPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
	    fileSystemPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
		fileSystemPanel.add( new JLabel( "Select Memory Region for Disk:"));
		comboMemory = new JComboBox();	
		comboMemory.setAlignmentX( Component.LEFT_ALIGNMENT);
		comboMemory.setMaximumSize( new Dimension( 300, 20));
		fileSystemPanel.add( comboMemory);
	    fileSystemPanel.add( Box.createRigidArea( new Dimension( 0, 10)));

		JLabel lblAddress = new JLabel( "Set Start Address in HEX (EX: 00100000)");
		lblAddress.setAlignmentX( Component.LEFT_ALIGNMENT);
		fileSystemPanel.add( lblAddress);
		JTextField txtMemoryAddress = new JTextField( 10);
		txtMemoryAddress.setToolTipText(
"<html><pre>The Start Address is the desired start address within\r\n" +
"the memory chip to create the disk drive.  This\r\n" +
"will be adjusted, lower, to a Word boundry for RAM\r\n" +
"and the beginning of a BLOCK in FLASH.</pre>");
	    txtMemoryAddress.setMaximumSize( new Dimension( 100, 20));
		txtMemoryAddress.setAlignmentX( Component.LEFT_ALIGNMENT);
		fileSystemPanel.add( txtMemoryAddress);
		JLabel lblDiskSize = new JLabel( "Set Disk Size in Decimal (EX: 1024000)");
		lblDiskSize.setAlignmentX( Component.LEFT_ALIGNMENT);
		fileSystemPanel.add( lblDiskSize);
		JTextField txtDiskSize = new JTextField( 10);
		txtDiskSize.setToolTipText(
"<html><pre>The Disk Size is the unformated capacity desired for\r\n" +
"the disk drive.  Do not exceed boundries specified!</pre>");
		txtDiskSize.setAlignmentX( Component.LEFT_ALIGNMENT);
	    txtDiskSize.setMaximumSize( new Dimension( 100, 20));
		fileSystemPanel.add( txtDiskSize);
		
		JLabel lblDiskName = new JLabel( "Set Disk Name (EX: flashdrive)");
		lblDiskName.setAlignmentX( Component.LEFT_ALIGNMENT);
		fileSystemPanel.add( lblDiskName);
		JTextField txtDiskName = new JTextField( 10);
		txtDiskName.setToolTipText(
"<html><pre>The Disk Name is what the disk will be referenced as in the\r\n" +
"root directory of the disk.</pre>");
	    txtDiskName.setMaximumSize( new Dimension( 100, 20));
		txtDiskName.setAlignmentX( Component.LEFT_ALIGNMENT);
		fileSystemPanel.add( txtDiskName);
	    fileSystemPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		JButton btnCreate = new JButton( "Mount Disk");
		btnCreate.setToolTipText(
"<html><pre>Create a new disk drive and mount it off the root\r\n" +
"directory for access.  If the drive is new it will\r\n" +
"be formatted prior to use.</pre>");
	    btnCreate.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed(ActionEvent e)
		   	{ 
				// Pre-checks: the address must be exactly eight characters, the size at least
				// seven characters and the name non-empty. With these checks, a size such as
				// "999999" is rejected before any parsing.
				if( (comboMemory.getItemCount() > 0) &&
						 (txtMemoryAddress.getText().length() == 8) &&
						 (txtDiskSize.getText().length() > 6) &&
						 (txtDiskName.getText().length() > 0))
				{
					// The memory entry is split into at most six space-separated fields. Field 3
					// is a "prefix+hex-prefix+hex" range, each side losing its first two
					// characters before hex parsing, and field 4 is the available size in decimal.
					String[] valueSet =  ((String)comboMemory.getSelectedItem()).split( " ", 6);
					String[] rangeSet = valueSet[3].split( "-", 2);
					long start, end, desired, size, available;

                    // Any missing field, bad hex or bad decimal throws and ends in one "conversion
                    // failed" message, with nothing sent.
                    try{
					    start = Long.parseLong(  rangeSet[0].substring( 2), 16);
					    end = Long.parseLong(  rangeSet[1].substring( 2), 16);
					    desired = Long.parseLong( txtMemoryAddress.getText(), 16);
					    size = Long.parseLong( txtDiskSize.getText(), 10);
					    available = Long.parseLong( valueSet[4]);
					} 
					catch( final Exception e1)
					{
						showErrorMessageBox( "Improper Numeric",
											 "Bad field value, conversion failed.");
						return;
					}
					if( size > available)
					{
						showErrorMessageBox( "Improper parameter",
											 "Size requested larger than available.");
					}
					else if( (desired < start) || (desired > end) || 
						     (desired > (end - size - 1)) || (size < 100000))
					{
						showErrorMessageBox( "Improper parameter",
											 "Either address out of range or improper size.");
					}
					else
					{
			    		JOptionPane.showMessageDialog( setup,
									   				   "This operation may take up to 20 seconds, " +
									   					"do not do anything until response!",
									   				   "Warning",
									   				   JOptionPane.INFORMATION_MESSAGE);
						// The name is sent rooted: "flashdrive" becomes "/flashdrive", while a
						// name already starting with "/" is kept. The address gets "0x" and the
						// size goes as typed, in decimal.
						String root = "";
						if( !txtDiskName.getText().startsWith( "/"))
							root = "/";
		            	if( !comm.setMount( root + txtDiskName.getText(),
		            			                "0x" + txtMemoryAddress.getText(), 
		            			                txtDiskSize.getText())) 
                            updateFailed();
		            	else 
                            updateSuccessful();
					}
				}
				else
				{
					showErrorMessageBox( "Mount failed",
										 "Mount failed, bad parameter information.");
			    }
		    }
		});
		fileSystemPanel.add( btnCreate);
		mountPanel.add( fileSystemPanel);

		return mountPanel;
	}
	
	/**
	 * Builds the Authentication tab with password change and group-name update. The Current
	 * Password field is read by neither handler here; only the confirmed new password is sent.
	 */
	private JPanel setupPasswordPanel()
	{
		JPanel passwordPanel = new JPanel();
		passwordPanel.setBackground( background);
	    passwordPanel.setLayout(new BoxLayout( passwordPanel,
	    		                               BoxLayout.Y_AXIS));
		
	    passwordPanel.add( Box.createRigidArea( new Dimension( 0, 10)));

		passwordPanel.add( new JLabel( "UserID:"));
		JTextField txtUserID = new JTextField( 10);
		passwordPanel.add( txtUserID);
	    txtUserID.setMaximumSize( new Dimension( 300, 20));

		passwordPanel.add( new JLabel( "Current Password:"));
		JPasswordField txtPassword = new JPasswordField( "", 10);
		passwordPanel.add( txtPassword);
	    txtPassword.setMaximumSize( new Dimension( 300, 20));

	    passwordPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		passwordPanel.add( new JLabel( "New Password:"));
		JPasswordField txtNew = new JPasswordField( "", 10);
		passwordPanel.add( txtNew);
	    txtNew.setMaximumSize( new Dimension( 300, 20));
		passwordPanel.add( new JLabel( "Confirm New Password:"));
		JPasswordField txtConfirm = new JPasswordField( "", 10);
		passwordPanel.add( txtConfirm);
	    txtConfirm.setMaximumSize( new Dimension( 300, 20));

	    passwordPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
	    JButton btnUpdate= new JButton( "Update Password");
	    btnUpdate.setToolTipText( "Save new password to Nonvolatile Memory and make immediately active.");
		passwordPanel.add( btnUpdate);
	    passwordPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
	    passwordPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
	    passwordPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		passwordPanel.add( new JLabel( "Group Name:"));
		txtGroup = new JTextField( "", 80);
	    txtGroup.setToolTipText( 
"<html><pre>Group Name is the hierarchy used to group your controller,\r\n" +
"in the network, when using Network Discovery.  If blank\r\n" +
"the controller will appear in the CTC root otherwise\r\n" +
"each period, '.' will designate a group level.  The\r\n" +
"DNS System Name is the controller name.\r\n" +
"EX:  workcell1.flowcontrol.node3</pre>");
		passwordPanel.add( txtGroup);
	    txtGroup.setMaximumSize( new Dimension( 400, 20));
	    passwordPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
	    JButton btnGroup= new JButton( "Update Group");
	    btnGroup.setToolTipText( "Write the group name to Nonvolatile Memory and make immediately active.");
		passwordPanel.add( btnGroup);
	    btnGroup.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed( ActionEvent e)
		   	{ 
				// The group text is sent as typed, with no check on its format or length.
				if( comm != null)
	          if( !comm.setGroup( txtGroup.getText()))
	              updateFailed();
	          else 
              updateSuccessful();
		   }
		});

		btnUpdate.addActionListener( new ActionListener() 
		{ 
			public void actionPerformed( ActionEvent e)
			{ 
				// New and Confirm must be equal and non-empty; since they are compared as equal
				// strings, testing Confirm for "" also rules out an empty New.
				String Confirm = String.copyValueOf( txtConfirm.getPassword());
				String New = String.copyValueOf( txtNew.getPassword());
				
				if( !Confirm.equals( New) || Confirm.equals( ""))
				{
					showErrorMessageBox( "New Password failed",
										 "Password Update failed, " +
										    "New/Confirm Password different or empty!");
				}
				else
				{
					if( comm != null)
						if( !comm.setPassword( Confirm))
                            updateFailed();
						else 
                            updateSuccessful();
				}
			}
		});
        
		passwordPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		return passwordPanel;
	}

	/**
	 * Builds the RTC tab: the controller's time label, filled when comm.getRTC succeeds, a live
	 * local clock and a synchronize button.
	 */
	private JPanel setupRTCPanel()
	{
		JPanel RTCPanel = new JPanel();
		RTCPanel.setBackground( background);
	    RTCPanel.setLayout(new BoxLayout( RTCPanel,
	    		                          BoxLayout.Y_AXIS));
		
	    RTCPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
	    RTCPanel.add( new JLabel( "Controller Time:"));
	    // Placeholder text until the first successful getRTC call replaces it.
	    controllerTime = new JLabel("XXX, 00/00/0000, 00:00:00, -0000 GMT");
  		RTCPanel.add( controllerTime);
		JButton updateController = new JButton( "Refresh");
		updateController.setToolTipText(
		    "Refresh, displays the current time from the controller, at this moment.");
		updateController.addActionListener( new ActionListener() 
		{ 
			public void actionPerformed( ActionEvent e)
			{ 
				if( comm != null)
					if( !comm.getRTC())
                        updateFailed();
					else 
                        updateSuccessful();
			}
		});
		RTCPanel.add( updateController);
	    RTCPanel.add( Box.createRigidArea( new Dimension( 10, 10)));
	    
	  	RTCPanel.add( new JLabel( "Local Time:"));
	    // The pattern matches the placeholder layout of controllerTime, so both clocks read alike;
	    // start begins its updates, which internalFrameClosed stops.
	    startDateButton = new DateButton( "EEE, MM/dd/yyyy HH:mm:ss, Z 'GMT'");
	    startDateButton.start();
	    RTCPanel.add( startDateButton);
	    RTCPanel.add( Box.createRigidArea( new Dimension( 10, 10)));
		JButton updateRTC = new JButton( "Synchronize Controller");
		updateRTC.setToolTipText(
"The controller's time parameters will immediately be synchronize to this computer.");
		updateRTC.addActionListener( new ActionListener() 
		{ 
			public void actionPerformed( ActionEvent e)
			{ 
				if( comm != null)
					if( !comm.setRTC())
                        updateFailed();
					else 
                        updateSuccessful();
			}
		});
		RTCPanel.add( updateRTC);
		RTCPanel.add( Box.createRigidArea( new Dimension( 10, 260)));

		return RTCPanel;
	}
	
	/**
	 * Builds the Run Programs tab: a single-selection tree of three file categories, Load/Run and
	 * Delete buttons, and a right-click delete menu. All three routes go through
	 * processTreeSelection with the current selection.
	 */
	private JPanel setupProgramPanel()
	{
		programPanel = new JPanel();
		programPanel.setBackground( background);
	    programPanel.setLayout(new BoxLayout( programPanel,
	    		                              BoxLayout.PAGE_AXIS));
	    programPanel.add( Box.createRigidArea( new Dimension( 0, 10)));

		//Create a tree that allows one selection at a time.
		programPanel.add( new JLabel( "Select File:"));
		
		DefaultMutableTreeNode topPrograms = new DefaultMutableTreeNode( "Controller");
		createNodes( topPrograms);
	    // The tree is built on the root from createNodes, and the category fields stay bound to it
	    // for later refills.
	    treePrograms = new JTree( topPrograms);
		treePrograms.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		treePrograms.setVisibleRowCount( 15);
		ToolTipManager.sharedInstance().registerComponent( treePrograms);
		treePrograms.setCellRenderer( new treeProgramRenderer( this));
	    JScrollPane treeView = new JScrollPane( treePrograms);
	    programPanel.add( treeView);

	    btnProgram = new JButton( "Load/Run");
	    btnProgram.setToolTipText( "Load Program or run selected Script.");
	    programPanel.add( btnProgram);
		JButton btnDelete = new JButton( "Delete");
		btnDelete.setToolTipText( "Delete selected file.");
		programPanel.add( btnDelete);
		
		JPanel btnPanel = new JPanel();
		btnPanel.setBackground( background);
	    btnPanel.setLayout(new BoxLayout( btnPanel,
	    		                          BoxLayout.LINE_AXIS));
	    btnPanel.add( btnProgram);
	    btnPanel.add( Box.createRigidArea( new Dimension( 20, 20)));
        btnPanel.add( btnDelete);
        programPanel.add( btnPanel);

	    btnProgram.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed( ActionEvent e)
		    { 
	    		TreePath selPath = treePrograms.getSelectionPath();

	    	    processTreeSelection( selPath, treePrograms, false);
	    	}
	    });
		
	    btnDelete.addActionListener( new ActionListener() 
		{ 
	    	public void actionPerformed( ActionEvent e)
		    { 
	    		TreePath selPath = treePrograms.getSelectionPath();

	    	    processTreeSelection( selPath, treePrograms, true);
	    	}
	    });
		
		// Right click pops up a delete menu for the entry under the pointer.
		MouseListener ml = new MouseAdapter()
		{
		   // getModifiers is compared for equality, so only a plain right click matches; a right
		   // click with Shift or Ctrl held down does not open the menu.
		   public void mouseClicked(MouseEvent e)
			{
				// right mouse button?
				if (e.getModifiers() == MouseEvent.BUTTON3_MASK)
				{
					// Delete menu item
					JPopupMenu popupMenu = new JPopupMenu();
					// A new popup and item are built on each right click, and the item's listener
					// reads the selection when chosen, which the click has already moved to the
					// node under the pointer.
					JMenuItem menuItemDelete = new JMenuItem("Delete");
					popupMenu.add( menuItemDelete);
				
					// mouse click?
					if( e.getID() == MouseEvent.MOUSE_CLICKED)
					{
						int x = e.getX();
						int y = e.getY();

						// A click on empty space gives a null path, so no menu is shown and the
						// selection is unchanged.
						TreePath path = treePrograms.getPathForLocation(x, y);
						if (path != null)
						{ 
							// select entry under mouse pointer
							treePrograms.setSelectionPath( path);
							// pop up menu
								  
							popupMenu.show( treePrograms, x, y);
						}
					}
					// popup menu item selected?
					menuItemDelete.addActionListener(
					    new ActionListener()
						{
							public void actionPerformed( ActionEvent ae)
							{
								TreePath selPath = treePrograms.getSelectionPath();
								processTreeSelection( selPath, treePrograms, true);
							}
						});
				}
			}
		};
		treePrograms.addMouseListener(ml);
		return programPanel;
	}
	
	/**
	 * Acts only on a leaf three levels deep, root then category then file name. The category label
	 * picks the matching comm delete or run call, and deletion first asks for confirmation. Empty
	 * or shallower selections, such as a category node, fall through to the "No valid selection"
	 * dialog.
	 */
	private void processTreeSelection( TreePath selPath, JTree treePrograms, boolean delFlag)
	{
		if( selPath == null)
        {
        	JOptionPane.showMessageDialog( this,
        								   "No valid selection!",
        								   "Program Load error",
        								   JOptionPane.ERROR_MESSAGE);
        		return;
        }

        int pathCount = 0;
		Object[] path = selPath.getPath();
	    pathCount = selPath.getPathCount();
		if( pathCount > 0)
        {
        	String param = (String)path[0].toString();
        	
        	// The root text must be "Controller" as made in setupProgramPanel, and comm must still
        	// be open. pathCount above 2 means a file node under a category.
        	if( param.equals( "Controller") && (pathCount > 2) && (comm != null))
        	{
            	boolean result = false;

            	param = (String)path[1].toString();
            	
            	// These labels must match those made in createNodes exactly; a depth-3 path under
            	// any other label leaves result false and reports a failure.
            	if( param.equals( "Quickstep Programs (.dso)"))
            	{
            		param = (String)path[2].toString();
                	if( delFlag)
                	{
                		// Cancelling the confirmation returns quietly with no message.
                		if( !promptDelete( param))
                			return;
                    	result = comm.deleteProgram( param);
                	}
                	else
                		result = comm.runProgram( param);
            	}
            	else if( param.equals( "Scripts (.ini)"))
            	{
            		param = (String)path[2].toString();
                	if( delFlag)
                	{
                		if( !promptDelete( param))
                			return;
                    	result = comm.deleteScript( param);
                	}
                	else
                		result = comm.runScript( param);
            	}
            	else if( param.equals( "User Programs (.sr)"))
            	{
            		param = (String)path[2].toString();
                	if( delFlag)
                	{
                		if( !promptDelete( param))
                			return;
                    	result = comm.deleteUserProgram( param);
                	}
                	else
                		result = comm.runUserProgram( param);
            	}
        		// The result and the last comm error decide which of four messages appears; after
        		// a handled three-level path the method returns without the invalid-selection
        		// dialog.
        		if( result)
        		{
                	if( delFlag)
                	{
                		// the deleted file leaves the list as it leaves the controller
                		((DefaultTreeModel)treePrograms.getModel()).removeNodeFromParent(
                			(DefaultMutableTreeNode)selPath.getLastPathComponent());
                		JOptionPane.showMessageDialog( this,
 								                       "Requested file deleted.",
								                       "File Deleted",
								                       JOptionPane.INFORMATION_MESSAGE);
                	}
                	else
		        		JOptionPane.showMessageDialog( this,
		        									   "Requested program loaded and running.",
		        									   "Program Info",
		        									   JOptionPane.INFORMATION_MESSAGE);
	            } 
        		else
        		{
                	if( delFlag)
                		JOptionPane.showMessageDialog( this,
                				                       "File deletion failed!\r\n" +
													   comm.getLastError(),
                				                       "File Deleted error",
                				                       JOptionPane.ERROR_MESSAGE);
                	else
		        		JOptionPane.showMessageDialog( this,
		        									   "Program failed to load and execute!\r\n" +
		        									   comm.getLastError(),
		        									   "Program Load error",
		        									   JOptionPane.ERROR_MESSAGE);
	            }
    			return;
	        }
	    }
		JOptionPane.showMessageDialog( this,
		   							   "No valid selection!",
		   							   "Program Load error",
		   							   JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns true only for OK (0); Cancel or closing the dialog returns false.
	 */
	boolean promptDelete( String fname)
	{
		int selection = JOptionPane.showInternalOptionDialog(
							this,
							"Deleting file:  '" + fname + "'?",
							"Delete File",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null, 
							null);
		if( selection != 0) 
			return false;
		return true;
	}
	
	/**
	 * Sends the email tab's contents to the controller through comm; throws if called after close
	 * set comm to null.
	 */
	public boolean setEmail()
	{
		return comm.setEmail( emailTab);
	}
	
	/**
	 * Writes the email tab to a local file as an [SMTP] section of KEY=value lines followed by an
	 * [SMTP_MESSAGE] section with the raw message text. Returns false if any write or the close
	 * throws; close is still attempted after a failed write, so the file may be left partly
	 * written.
	 */
	public boolean setEmail( File file)
	{
		boolean result = true;
		BufferedWriter out = null;
		
		try
		{
			out = new BufferedWriter( new FileWriter( file));
			out.write( "[SMTP]\r\n");
			out.write( "IP=" + emailTab.getIP() + "\r\n");
			out.write( "PORT=" + emailTab.getPORT() + "\r\n");
			out.write( "HELO=" + emailTab.getHELO() + "\r\n");
			out.write( "TO=" + emailTab.getTO() + "\r\n");
			out.write( "FROM=" + emailTab.getFROM() + "\r\n");
			out.write( "CC=" + emailTab.getCC() + "\r\n");
			out.write( "SUBJECT=" + emailTab.getSUBJECT() + "\r\n");
			out.write( "[SMTP_MESSAGE]\r\n");
			out.write( emailTab.getMESSAGE().getText());
		} 
		catch( IOException err) 
		{
			result = false;
		}
		
		if( out != null)
		{
			try
			{
				out.close();
			}
			catch( IOException err)
			{ 
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Returns the local clock's formatted date text, in the pattern given when the RTC tab was
	 * built.
	 */
	public String getDate()
	{
	    return startDateButton.getDateString();
	}
	
	/**
	 * These calls change the tree nodes directly, which does not notify the JTree's model, so
	 * refreshSetup reloads the model after them. They need setupProgramPanel to have run, since
	 * createNodes makes the category nodes.
	 */
	public void clearPrograms()
	{
		categoryPrograms.removeAllChildren();
	}

	/**
	 * Appends one file-name leaf to the first category; each call adds a node, so duplicate names
	 * produce duplicate entries.
	 */
	public void addProgramNode( String node)
	{
		DefaultMutableTreeNode book = null;
		    
		book = new DefaultMutableTreeNode( node);
		categoryPrograms.add( book);
	}
	
	public void clearScripts()
	{
		categoryScripts.removeAllChildren();
	}

	public void addScriptNode( String node)
	{
		DefaultMutableTreeNode book = null;
		    
		book = new DefaultMutableTreeNode( node);
		categoryScripts.add( book);
	}

	public void clearUserPrograms()
	{
		categoryUserPrograms.removeAllChildren();
	}

	public void addUserProgramNode( String node)
	{
		DefaultMutableTreeNode book = null;
		    
		book = new DefaultMutableTreeNode( node);
		categoryUserPrograms.add( book);
	}

	/**
	 * Makes the three category nodes in a fixed order. Their label strings are also matched in
	 * processTreeSelection and in the tree renderer, so all three must change together.
	 */
	private void createNodes( DefaultMutableTreeNode top)
	{
		categoryPrograms = new DefaultMutableTreeNode( "Quickstep Programs (.dso)");
		top.add( categoryPrograms);
		categoryScripts = new DefaultMutableTreeNode( "Scripts (.ini)");
		top.add( categoryScripts);
		categoryUserPrograms = new DefaultMutableTreeNode( "User Programs (.sr)");
		top.add( categoryUserPrograms);
	}
	
	/**
	 * Builds the single-row network table with per-column header tooltips and a hover hint on any
	 * row, sizes its columns, and gives the Mode column a combo-box editor.
	 */
	private JScrollPane setupNetworkPanel()
	{
		comboEthernet = new JComboBox();
		comboEthernet.addItem("Auto");
		comboEthernet.addItem("10/Half");
		comboEthernet.addItem("10/Full");
		comboEthernet.addItem("100/Half");
		comboEthernet.addItem("100/Full");
		  
		NetworkTableModel myNetworkModel = new NetworkTableModel( this);
		tableNetwork = new JTable( myNetworkModel) 
		{
			//Implement table cell tool tips.
			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader( columnModel) 
			    {
					public String getToolTipText(MouseEvent e)
					{
						String tip = null;
						java.awt.Point p = e.getPoint();
						// The header position is mapped to the model column index so the tooltip
						// follows the model column rather than the on-screen position.
						int index = columnModel.getColumnIndexAtX( p.x);
						int realIndex = columnModel.getColumn( index).getModelIndex();
						return columnToolTipsNetwork[realIndex];
					}
				     };
			}
			// Any point over a row gets the same hint; points below the last row get null, which
			// shows no tooltip.
			public String getToolTipText( MouseEvent e)
			{
				java.awt.Point p = e.getPoint();
				    int rowIndex = rowAtPoint( p);
					String tip = null;
					  
					if( rowIndex != -1)
					{
					    tip = "Right click to autofill this line with your machine's current network settings";
					}
					return tip;
			}
		};
  		tableNetwork.setPreferredScrollableViewportSize( new Dimension( XDim, YtableDim));
		//Create the scroll pane and add the table to it.
		JScrollPane scrollPaneNetwork = new JScrollPane( tableNetwork);
		initNetworkColumnSizes( tableNetwork);

		// Set up the editor for the Mode name cells.
		TableColumn MODEColumn = tableNetwork.getColumnModel().getColumn( 6);
		MODEColumn.setCellEditor( new DefaultCellEditor( comboEthernet));
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText( "Click for desired Ethernet Mode");
		MODEColumn.setCellRenderer( renderer);
		return scrollPaneNetwork;
	}       
	
	/**
	 * Sets each of the first seven column widths to the larger of the header's preferred width and
	 * the rendered width of the matching longValues sample. The eighth column, the DHCP checkbox,
	 * keeps its default width.
	 */
	private void initNetworkColumnSizes( JTable table)
	{
	    NetworkTableModel model = (NetworkTableModel)table.getModel();
	    TableColumn column = null;
	    Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		Object[] longValues = model.longValues;
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		  
		for( int i = 0; i < 7; i++)
		{
		    column = table.getColumnModel().getColumn( i);
		    comp = headerRenderer.getTableCellRendererComponent(
		                                 null, column.getHeaderValue(),
		                                 false, false, 0, 0);
		    headerWidth = comp.getPreferredSize().width;
		    comp = table.getDefaultRenderer( model.getColumnClass( i)).
					     getTableCellRendererComponent( table, longValues[i],
					                                          false, false, 0, i);
		    cellWidth = comp.getPreferredSize().width;
		    column.setPreferredWidth( Math.max( headerWidth, cellWidth));
	        }
	} 
	
	/**
	 * Builds the Ethernet tab by stacking the network, SNTP and POP3 tables, each followed by its
	 * update button. Each button commits cell edits and sends that one group through comm.
	 */
	private JPanel setupEthernetPanel()
	{
		btnNetwork = new JButton( "Update Network");
		btnNetwork.setToolTipText(
"<html><pre>Store all parameters to non-volatile Memory.\r\n" +
"Make active immediately, where possible.</pre>");
		btnSNTP = new JButton( "Update SNTP");
		btnSNTP.setToolTipText(
"<html><pre>Store all parameters to non-volatile Memory.\r\n" +
"Make active immediately, where possible.</pre>");
		btnPOP3 = new JButton( "Update POP3");
		btnPOP3.setToolTipText(
"<html><pre>Store all parameters to non-volatile Memory.\r\n" +
"Make active immediately, where possible.</pre>");
		
		// The network table must exist before the shared layout and reordering settings below
		// refer to tableNetwork.
		JScrollPane scrollPaneNetwork = setupNetworkPanel();
		SNTPTableModel mySNTPModel = new SNTPTableModel( this);
		tableSNTP = new JTable( mySNTPModel) 
		{
			//Implement table cell tool tips.
			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader( columnModel) 
			    {
					public String getToolTipText(MouseEvent e)
					{
						String tip = null;
						java.awt.Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX( p.x);
						int realIndex = columnModel.getColumn( index).getModelIndex();
						return columnToolTipsSNTP[realIndex];
					}
				     };
			}
		};
		tableSNTP.setPreferredScrollableViewportSize( new Dimension( XDim, YtableDim));
		//Create the scroll pane and add the table to it.
		JScrollPane scrollPaneSNTP = new JScrollPane( tableSNTP);
		POP3TableModel myPOP3Model = new POP3TableModel( this);
		tablePOP3 = new JTable( myPOP3Model) 
		{
			//Implement table cell tool tips.
			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader( columnModel) 
			    {
					public String getToolTipText(MouseEvent e)
					{
						String tip = null;
						java.awt.Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX( p.x);
						int realIndex = columnModel.getColumn( index).getModelIndex();
						return columnToolTipsPOP3[realIndex];
					}
				     };
			}
		};
		tablePOP3.setPreferredScrollableViewportSize( new Dimension( XDim, YtableDim));
		//Create the scroll pane and add the table to it.
		JScrollPane scrollPanePOP3 = new JScrollPane( tablePOP3);
		NetworkLabel = new JLabel( "Ethernet Network Settings:  ");

		JPanel commPanel = new JPanel();
		commPanel.setBackground( background);
	    commPanel.setLayout(new BoxLayout( commPanel,
	    		                           BoxLayout.PAGE_AXIS));
		commPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		commPanel.add( NetworkLabel);
		commPanel.add( scrollPaneNetwork);
		commPanel.add( btnNetwork);
	    commPanel.add( new Box.Filler( new Dimension(1,5), new Dimension(1,5),new Dimension(1,5)));
	    commPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
	    commPanel.add( new Box.Filler( new Dimension(1,5), new Dimension(1,5),new Dimension(1,5)));
		commPanel.add( new JLabel( "SNTP Time Server Settings:"));
		commPanel.add( scrollPaneSNTP);
		commPanel.add( btnSNTP);
	    commPanel.add( new Box.Filler( new Dimension(1,5), new Dimension(1,5),new Dimension(1,5)));
	    commPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
	    commPanel.add( new Box.Filler( new Dimension(1,5), new Dimension(1,5),new Dimension(1,5)));
		commPanel.add( new JLabel( "POP3 Mail Inbox Server Settings:"));
		commPanel.add( scrollPanePOP3);
		commPanel.add( btnPOP3);
		// Column dragging is disabled on all three tables, so on-screen positions keep matching
		// the model positions that code such as getColumn(6) relies on.
		tableNetwork.getTableHeader().setReorderingAllowed( false);
		tableSNTP.getTableHeader().setReorderingAllowed( false);
		tablePOP3.getTableHeader().setReorderingAllowed( false);

		btnNetwork.addActionListener( new ActionListener() 
		{ 
			public void actionPerformed( ActionEvent e)
			{ 
				// Edits still open in a cell would not be in the model yet, so they are committed
				// before comm reads the table to send it.
				stopEditting();
				if( comm != null)
					if( !comm.setNetwork())
                        updateFailed();
					else 
                        updateSuccessful();
				else 
                    updateFailed();
			}
		});
		btnSNTP.addActionListener( new ActionListener() 
		{ 
			public void actionPerformed( ActionEvent e)
			{ 
				stopEditting();
				if( comm != null)
					if( !comm.setSNTP())
                        updateFailed();
					else 
                        updateSuccessful();
				else 
                    updateFailed();
			}
		});
		btnPOP3.addActionListener( new ActionListener() 
		{ 
			public void actionPerformed( ActionEvent e)
			{ 
				stopEditting();
				if( comm != null)
					if( !comm.setPOP3())
                        updateFailed();
					else 
                        updateSuccessful();
				else 
                    updateFailed();
			}
		});
		return commPanel;
	}

	/**
	 * Builds the Serial tab: a two-row table, one row per port, using a DefaultTableModel with
	 * combo editors on five columns. The update button sends port 1 and then port 2.
	 */
	private JPanel setupCOMMPanel()
	{
	    // Initial rows shown until refreshSetup replaces them with controller values; the seven
	    // entries follow the column order added below.
	    Object[][] commdata = {
	    					{"1", "19200", "8", "None", "1", "CTC Binary", "1"},
	    					{"2", "19200", "8", "None", "1", "CTC Binary", "1"}
	                           };

		comboCOMM = new JComboBox();
		comboCOMM.addItem( "1");
		comboCOMM.addItem( "2");
		comboBaud = new JComboBox();
		comboBaud.addItem( "1200");
		comboBaud.addItem( "2400");
		comboBaud.addItem( "4800");
		comboBaud.addItem( "9600");
		comboBaud.addItem( "19200");
		comboBaud.addItem( "38400");
		comboBaud.addItem( "57600");
		comboBaud.addItem( "115200");
		comboData = new JComboBox();
		comboData.addItem( "7");
		comboData.addItem( "8");
		comboParity = new JComboBox();
		comboParity.addItem( "None");
		comboParity.addItem( "Odd");
		comboParity.addItem( "Even");
		comboStop = new JComboBox();
		comboStop.addItem( "1");
		comboStop.addItem( "2");
		comboProtocol = new JComboBox();
		comboProtocol.addItem( "CTC Binary");
		comboProtocol.addItem( "Modbus Master/RTU");
		comboProtocol.addItem( "Modbus Master/ASCII");
		comboProtocol.addItem( "Modbus Slave/RTU");
		comboProtocol.addItem( "Modbus Slave/ASCII");
		btnCOMM = new JButton( "Update COMM");
		btnCOMM.setToolTipText(
"<html><pre>Store all parameters to non-volatile Memory.\r\n" +
"Changes will take effect immediatly.</pre>");

		  // COMM Ports
		tableCOMM = new JTable() 
		{
			//Implement table cell tool tips.
			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader( columnModel) 
			    {
					public String getToolTipText(MouseEvent e)
					{
						String tip = null;
						java.awt.Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX( p.x);
						int realIndex = columnModel.getColumn( index).getModelIndex();
						return columnToolTipsCOMM[realIndex];
					}
				     };
			}
		};
  		
		tablemodelCOMM = new DefaultTableModel();
		tableCOMM.setModel( tablemodelCOMM);
		tableCOMM.setPreferredScrollableViewportSize( new Dimension( XDim, YtableDim+30));
		tablemodelCOMM.addColumn( "COMM");
		  tablemodelCOMM.addColumn( "Baud Rate");
		tablemodelCOMM.addColumn( "Data Bits");
		tablemodelCOMM.addColumn( "Parity");
		tablemodelCOMM.addColumn( "Stop Bits");
		tablemodelCOMM.addColumn( "Protocol");
		tablemodelCOMM.addColumn( "Address");
		TableColumn COMMColumn = tableCOMM.getColumnModel().getColumn( 0);
		TableColumn baudColumn = tableCOMM.getColumnModel().getColumn( 1);
		TableColumn dataColumn = tableCOMM.getColumnModel().getColumn( 2);
		TableColumn parityColumn = tableCOMM.getColumnModel().getColumn( 3);
		TableColumn stopColumn = tableCOMM.getColumnModel().getColumn( 4);
		TableColumn protocolColumn = tableCOMM.getColumnModel().getColumn( 5);
		TableColumn addressColumn = tableCOMM.getColumnModel().getColumn( 6);
		// Columns 1 to 5 can only be edited through their combos. Column 0, the port number, and
		// column 6, the address, fall back to plain text editing.
		baudColumn.setCellEditor( new DefaultCellEditor( comboBaud));
		dataColumn.setCellEditor( new DefaultCellEditor( comboData));
		parityColumn.setCellEditor( new DefaultCellEditor( comboParity));
		stopColumn.setCellEditor( new DefaultCellEditor( comboStop));
		protocolColumn.setCellEditor( new DefaultCellEditor( comboProtocol));
		// Rows are added after the columns exist so each seven-value row lines up with the seven
		// columns.
		tablemodelCOMM.addRow( commdata[0]);
		tablemodelCOMM.addRow( commdata[1]);
		COMMColumn.setPreferredWidth( 20);
		baudColumn.setPreferredWidth( 30);
		dataColumn.setPreferredWidth( 30);
		parityColumn.setPreferredWidth( 30);
		stopColumn.setPreferredWidth( 30);
		protocolColumn.setPreferredWidth( 90);
		addressColumn.setPreferredWidth( 30);
		//Set up tool tips for the protocol cells.
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText( "Click for desired protocol");
		protocolColumn.setCellRenderer( renderer);
		//Set up tool tip for the protocol column header.
		TableCellRenderer headerRenderer = protocolColumn.getHeaderRenderer();
		if( headerRenderer instanceof DefaultTableCellRenderer)
			((DefaultTableCellRenderer)headerRenderer).setToolTipText(
				"Select desired protocol");

		//Create the scroll pane and add the table to it.
		JScrollPane scrollPaneCOMM = new JScrollPane( tableCOMM);
		JPanel commPanel = new JPanel();
		commPanel.setBackground( background);
	    commPanel.setLayout(new BoxLayout( commPanel,
	    		                           BoxLayout.PAGE_AXIS));
		commPanel.add( Box.createRigidArea( new Dimension( 0, 10)));
		commPanel.add( new JLabel( "Serial Port Settings:"));
		commPanel.add( scrollPaneCOMM);
		commPanel.add( btnCOMM);
	    commPanel.add( new Box.Filler( new Dimension(1,5), new Dimension(1,5),new Dimension(1,5)));
	    commPanel.add( new JSeparator( SwingConstants.HORIZONTAL));
	    commPanel.add( new Box.Filler( new Dimension(1,5), new Dimension(1,5),new Dimension(1,5)));
		tableCOMM.getTableHeader().setReorderingAllowed( false);

		btnCOMM.addActionListener( new ActionListener() 
		{ 
			public void actionPerformed( ActionEvent e)
			{ 
				stopEditting();
				if( comm != null)
				{
					// Port 2 is sent only after port 1 succeeds; a port 1 failure shows one
					// failure dialog and leaves port 2 unsent.
					int port = 1;
					if( !comm.setSerial( port)) 
                        updateFailed();
					else
					{
						port++;
						if( !comm.setSerial( port)) 
                            updateFailed();
						else 
                            updateSuccessful();
				    }
				}
				else 
                    updateFailed();
			}
		});
		return commPanel;
	}
	
	/**
	 * Commits any cell editor in progress on each table by stopping the default String and Integer
	 * editors. Without this, typed text still in an editor is not in the model when values are
	 * sent or refreshed. Exceptions are ignored so one failing table does not keep the others from
	 * stopping. Column-specific combo editors are not default editors and are not stopped here.
	 */
	private void stopEditting()
	{
		TableCellEditor tce;
	
		tce = this.tableCOMM.getDefaultEditor( String.class);
	
		if( tce != null)
		{
			try
			{
				tce.stopCellEditing();
			}
			catch( Exception err)
			{
			}
		}

		tce = this.tablePOP3.getDefaultEditor( String.class);
	
		if( tce != null)
		{
			try
			{
				tce.stopCellEditing();
			}
			catch( Exception err)
			{
			}
		}
		
		tce = this.tableSNTP.getDefaultEditor( String.class);
	
		if( tce != null)
		{
			try
			{
				tce.stopCellEditing();
			}
			catch( Exception err)
			{
			}
		}

		tce = this.tableSNTP.getDefaultEditor( Integer.class);
	
		if( tce != null)
		{
			try
			{
				tce.stopCellEditing();
			}
			catch( Exception err)
			{
			}
		}

		// the Network and POP3 tables have Integer columns too (Modbus, CTCNode, Port, ...)
		tce = this.tableNetwork.getDefaultEditor( Integer.class);
	
		if( tce != null)
		{
			try
			{
				tce.stopCellEditing();
			}
			catch( Exception err)
			{
			}
		}

		tce = this.tablePOP3.getDefaultEditor( Integer.class);
	
		if( tce != null)
		{
			try
			{
				tce.stopCellEditing();
			}
			catch( Exception err)
			{
			}
		}
		
		tce = this.tableNetwork.getDefaultEditor( String.class);
		if( tce != null)
		{
			try
			{
				tce.stopCellEditing();
			}
			catch( Exception err)
			{
			}
		}
	}
	
	/**
	 * One generic failure message shared by every update action, whatever the cause.
	 */
	public void updateFailed()
	{
		JOptionPane.showMessageDialog( this,
									   "Update failed, offline or disconnected.",
									   "Update failed",
									   JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the raw JOptionPane choice; callers go ahead only on 0 (OK).
	 */
	public int promptFormat( String drive)
	{
		int selection = JOptionPane.showInternalOptionDialog(
							this,
							"About to format drive - '" + drive + "', all data will be lost!",
							"Format Drive",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null, 
							null);
		return selection;
	}
	
	/**
	 * Returns the dialog choice; the System tab handler sends the request only on 0.
	 */
	public int promptFactoryDefaults()
	{
		int selection = JOptionPane.showInternalOptionDialog(
							this,
							"About to restore factory defaults, all changed\r\n" +
							     "settings will be lost, including _startup.ini file!",
							"Restore Factory Defaults",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null, 
							null);
		return selection;
	}
	
	/**
	 * Returns the dialog choice; only 0 leads to the reset request.
	 */
	public int promptHardwareReset()
	{
		int selection = JOptionPane.showInternalOptionDialog(
							this,
							"About to generate a HARDWARE RESET, this is not a controlled shutdown\r\n" +
							   "and should be used with extreme caution!",
							"HARDWARE RESET",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null, 
							null);
		return selection;
	}
	
	public void showErrorMessageBox( String title, String message)
	{
		JOptionPane.showMessageDialog( this,
									   message,
									   title,
									   JOptionPane.ERROR_MESSAGE);
	}
	public void updateSuccessful()
	{
		JOptionPane.showMessageDialog( this,
									   "Update successful.",
									   "Update",
									   JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Backing model for the single network row: eight columns whose cell types come from the
	 * initial row. Every cell is editable, and integer columns only accept text that parses as an
	 * integer.
	 */
	static class NetworkTableModel extends AbstractTableModel 
	{
		Object[][] data;
		String[] columnNames;
		/**
		 * Widest sample value per column, used only by initNetworkColumnSizes to size columns.
		 */
		public final Object[] longValues;
		final Setup5200 owner;

		NetworkTableModel( Setup5200 setup)
		{
			owner = setup;
			data = new Object[][] {
								{ "", "0.0.0.0", "255.255.255.0", "0.0.0.0",
					                  new Integer(2), new Integer(133), "AUTO", 
					                  new Boolean( false) }
					                };
			columnNames = new String[] {
								"DNS Name",
		    					"IP Address",
		    					"Subnet Mask",
		    					"Gateway IP",
		    					"Modbus",
		    					"CTCNode",
		    					"Mode",
		    					"DHCP Enabled" };
			longValues = new Object[] { "CTC_BF_12345678",
										"255.255.255.255", "255.255.255.255", "255.255.255.255",
										new Integer( 999999999), new Integer( 999999999),
										"EtherMode",
					    				Boolean.TRUE };
		}

		public int getColumnCount() 
		{
		    return columnNames.length;
		}

		public int getRowCount() 
		{
		    return data.length;
		}

		public String getColumnName( int col) 
		{
		    return columnNames[col];
		}

		public Object getValueAt( int row, int col) 
		{
		    return data[row][col];
		}

		/**
		 * The class comes from row 0's value, so JTable picks a checkbox for the Boolean column
		 * and its number editor for Integer columns, which is why stopEditting also stops the
		 * Integer editors.
		 */
		public Class getColumnClass( int c)
		{
			return getValueAt( 0, c).getClass();
		}

		public boolean isCellEditable( int row, int col) 
		{
		    return true;
		}

		/**
		 * For an Integer column given a non-Integer value, the text is parsed: "12" is stored as
		 * 12. Text such as "12a" throws NumberFormatException, which shows a dialog and leaves the
		 * cell unchanged with no update event. Other values are stored as given.
		 */
		public void setValueAt( Object value, int row, int col) 
		{
			if( (data[0][col] instanceof Integer) && !(value instanceof Integer))
			{
			    try
		                {
			    	data[row][col] = new Integer( value.toString());
				fireTableCellUpdated( row, col);
			    }
			    catch( NumberFormatException e) 
			    {
				JOptionPane.showMessageDialog( owner, "The \"" + 
						getColumnName( col) + "\" column accepts only " +
						"integer values.");
			    }
			}
			else
			{
			    data[row][col] = value;
		            fireTableCellUpdated( row, col);
			}
		}		      
	}
	
	/**
	 * Backing model for the single SNTP row of five columns: server, port, refresh seconds, GMT
	 * offset seconds and enabled flag. Every cell is editable, and integer columns are kept as
	 * Integer.
	 */
	static class SNTPTableModel extends AbstractTableModel 
	{
		Object[][] data;
		String[] columnNames;
		final Setup5200 owner;
		
		SNTPTableModel( Setup5200 setup)
		{
			owner = setup;
			data = new Object[][] {
								{ "203.0.113.158", 
					                  new Integer(123), new Integer(3600), new Integer(-14400),
					                  new Boolean( false) }
					                };
			columnNames = new String[] {
										"Server IP",
						    			"Port",
						    			"Refresh Rate",
						    			"Offset GMT",
						    			"SNTP Enabled" };
		}

		public int getColumnCount() 
		{
		    return columnNames.length;
		}

		public int getRowCount() 
		{
		    return data.length;
		}

		public String getColumnName( int col) 
		{
		    return columnNames[col];
		}

		public Object getValueAt( int row, int col) 
		{
		    return data[row][col];
		}

		public Class getColumnClass( int c)
		{
			return getValueAt( 0, c).getClass();
		}

		public boolean isCellEditable( int row, int col) 
		{
		    return true;
		}

		/**
		 * Same conversion as the network model: integer columns parse text into Integer or reject
		 * it with a dialog, leaving the old value.
		 */
		public void setValueAt( Object value, int row, int col) 
		{
			if( (data[0][col] instanceof Integer) && !(value instanceof Integer))
			{
			    try
		                {
						    data[row][col] = new Integer( value.toString());
						    fireTableCellUpdated( row, col);
					    }
			    catch( NumberFormatException e) 
			    {
				JOptionPane.showMessageDialog( owner, "The \"" + 
						getColumnName( col) + "\" column accepts only " +
						"integer values.");
			    }
			}
			else
			{
			    data[row][col] = value;
			    fireTableCellUpdated( row, col);
			}
			}		      
	}

	/**
	 * Backing model for the single POP3 row of seven columns: server, port, poll rate, host
	 * timeout, account, password and enabled flag. The password is an ordinary visible string
	 * cell.
	 */
	static class POP3TableModel extends AbstractTableModel 
	{
		Object[][] data;
		String[] columnNames;
		final Setup5200 owner;
		
		POP3TableModel( Setup5200 setup)
		{
			owner = setup;
			data = new Object[][] {
					           		  { "0.0.0.0", new Integer(110), new Integer(30000),
										new Integer(5000), "NONE", "NONE",
										new Boolean( false) }
					                };
			columnNames = new String[] {
										"Pop3 Server",
						    			"Port",
						    			"Poll Rate",
						    			"Host Timeout",
						    			"User Account",
								    	"Password",
								    	"POP3 Enabled"};
		}

		public int getColumnCount() 
		{
		    return columnNames.length;
		}

		public int getRowCount() 
		{
		    return data.length;
		}

		public String getColumnName( int col) 
		{
		    return columnNames[col];
		}

		public Object getValueAt( int row, int col) 
		{
		    return data[row][col];
		}

		public Class getColumnClass( int c)
		{
			return getValueAt( 0, c).getClass();
		}

		public boolean isCellEditable( int row, int col) 
		{
		    return true;
		}

		/**
		 * Integer columns (port, poll rate, host timeout) parse text and reject non-numbers with a
		 * dialog; other cells store the value unchanged.
		 */
		public void setValueAt( Object value, int row, int col) 
		{
			if( (data[0][col] instanceof Integer) && !(value instanceof Integer))
			{
			    try
		                {
						    data[row][col] = new Integer( value.toString());
						    fireTableCellUpdated( row, col);
					    }
			    catch( NumberFormatException e) 
			    {
				JOptionPane.showMessageDialog( owner, "The \"" + 
						getColumnName( col) + "\" column accepts only " +
						"integer values.");
			    }
			}
			else
			{
			    data[row][col] = value;
		            fireTableCellUpdated( row, col);
			}
		}		      
	}

	/**
	 * Draws the program tree with its own icon for the root and each category label. File leaves
	 * keep the icon chosen by DefaultTreeCellRenderer.
	 */
	private static class treeProgramRenderer extends DefaultTreeCellRenderer
	{
	    ImageIcon rootIcon;
	    ImageIcon scriptsIcon;
	    ImageIcon quickIcon;
	    ImageIcon userIcon;
	    final Setup5200 owner;
	    
	    public treeProgramRenderer( Setup5200 setup)
	    {
	    	owner = setup;
	        // Icons load once per renderer; any that fail to load are null.
	        rootIcon = createImageIcon( "/com/ctc/web/webmon/images/device16.png");
	        scriptsIcon = createImageIcon( "/com/ctc/web/webmon/images/History16.gif");
            quickIcon = createImageIcon( "/com/ctc/web/webmon/images/Movie16.gif");
            userIcon = createImageIcon( "/com/ctc/web/webmon/images/databaseuser16.png");
	    }

	    public Component getTreeCellRendererComponent(
	    									   JTree tree,
	                                           Object value,
	                                           boolean sel,
	                                           boolean expanded,
	                                           boolean leaf,
	                                           int row,
	                                           boolean hasFocus)
	    {
	        super.getTreeCellRendererComponent(tree, value, sel,
	                                           expanded, leaf, row,
	                                           hasFocus);
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
	        // The node with no parent is the root; it gets no tooltip. If the root icon is
	        // missing, the root falls through to the label checks instead.
	        if (node.getParent() == null && rootIcon != null)
	        {
	            setToolTipText(null); //no tool tip
	            setIcon(rootIcon);
	        }
	        else if (value.toString().equals( "Quickstep Programs (.dso)")) 
	        {
	        	setIcon( quickIcon);
	        } 
	        else if (value.toString().equals( "User Programs (.sr)")) 
	        {
	        	setIcon( userIcon);
	        } 
	        else if (value.toString().equals( "Scripts (.ini)")) 
	        {
	        	setIcon( scriptsIcon);
	        } 
	        return this;
	    }
	
	    /**
	     * Resolves the path against the classpath through AssignResources.class. A missing
	     * resource prints a message to stderr and returns null, not an exception.
	     */
	    ImageIcon createImageIcon( String path)
	    {
	        URL imgURL = AssignResources.class.getResource( path);
	        if (imgURL != null) 
	        {
	            return new ImageIcon(imgURL);
	        } 
	        else
	        {
	            System.err.println("Couldn't find file: " + path);
	            return null;
	        }
	    }
	}

	  /*************************************************************************************
	   * Internal frame callbacks, onClose shuts down the controller connection
	   ************************************************************************************/
	public void internalFrameClosing( InternalFrameEvent e)
	{
		// Shutting comm down while closing and then setting it to null makes every later handler
		// take its null branch instead of using a closed connection.
		System.out.println( "Closing");
		if( comm != null)
		{
			comm.shutdown();
			comm = null;
		}
    }
	public void internalFrameClosed( InternalFrameEvent e)
	{
        // Stops the clock thread started in setupRTCPanel; on a frame that returned early from the
        // constructor, startDateButton was never created.
        openFrameCount = 0;
		startDateButton.stop();
		System.out.println( "Closed");
	}
	public void internalFrameOpened( InternalFrameEvent e)
	{
	}

	public void internalFrameIconified( InternalFrameEvent e)
	{
		System.out.println( "Iconified");
	}
	public void internalFrameDeiconified( InternalFrameEvent e)
	{
	}

	public void internalFrameActivated( InternalFrameEvent e)
	{
	}
	public void internalFrameDeactivated( InternalFrameEvent e)
	{
	}
}
