/*
 * Builds a desktop internal frame for choosing controller registers to watch. The chosen registers
 * appear in a sortable five-column table (Alias, Register, Type, Description, Value) beside a tree
 * of resource categories. Double-clicking a tree node adds fixed register rows, opens a picker
 * dialog, or loads or saves a configuration, either as a local tab-separated file headed by
 * [MONITOR_DATA] or through the CommMonitor session. Enable Monitor hides the tree and sets the
 * monitoring flag; from then on an edit to the selected Value cell is written out through the
 * session, and run() rewrites Value cells every two seconds. Plot opens one MonChart per register,
 * kept in a map that plotValue feeds and chartClosing prunes, and closing the frame shuts the
 * session down.
 */
package com.ctc.web.webmon.monitor;

import com.ctc.web.webmon.comm.CommMonitor;
import com.ctc.web.webmon.util.ExcelAdapter;
import com.ctc.web.webmon.util.Printing;
import com.ctc.web.webmon.util.SourceFilter;
import com.ctc.web.webmon.util.TableSorter;
import com.ctc.webbean.controller.UserLogin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Serves as its own listener for buttons, frame events and table-model changes, and as the
 * Runnable whose run() loop updates the table. run() reads only the shared fields, so it just
 * sleeps while monitoring is false.
 */
public class AssignResources extends JInternalFrame
	implements Runnable, ActionListener, InternalFrameListener, TableModelListener
{
	/**
	 * Shows the sorter, not the model, so its row indices are view indices and must pass through
	 * TableSorter.modelRow before they are used on tablemodelResources.
	 */
	JTable tableResource;
	JPanel resourcePanel;
	JPanel treePanel;

	JButton btnDelete;
	JButton btnDisable;
	JButton btnEnable;
	/**
	 * Holds the rows in insertion order; the sorter wraps it and tableChanged listens on it.
	 */
	MonitorTableModel tablemodelResources;
	protected DefaultTreeModel treeModelMonitor;

	Color background = Color.lightGray;

	JPanel left, right;
	JSplitPane splitPane;
	int Ydim=400;
	/**
	 * Changed only through setMonitoring; tableChanged and the run() loop read it to decide
	 * whether to write or update values.
	 */
	boolean monitoring = false;
	/**
	 * Created lazily by connectController and set back to null only by setMonitoring(false, true)
	 * when the frame closes.
	 */
	CommMonitor monSession=null;
	/**
	 * Points at the Open node under Configurations/Controller, set in createNodes; controller-side
	 * configuration names become its children, so double-clicking one gives a five-element tree
	 * path.
	 */
	DefaultMutableTreeNode treeNodeConfiguration=null;
	/**
	 * Points at the Controller node under Symbols, set in createNodes; addSymbolNode and
	 * clearSymbolTree work on it.
	 */
	DefaultMutableTreeNode treeSymbols=null;
	
	JTree treeMonitor;
	/**
	 * Name of the last configuration loaded or saved, empty for none; it appears in titles and,
	 * with .cfg appended, is the default name for a local save.
	 */
	String activeMonitorFile="";
	
    // keep track of open frames
    static int openFrameCount = 0;
    
	JButton btnPrint,btnCut,btnInsert,btnPlot;
	// open charts, kept by register
	HashMap charts = new HashMap();

	/**
	 * One chooser serves the frame's whole life, so the directory last browsed carries over
	 * between the Open, Save and symbol dialogs.
	 */
	JFileChooser fc=null;
	/**
	 * Rows removed by Cut, in the order they were removed, waiting for Insert; Insert empties it.
	 */
	ArrayList cutList = new ArrayList();

	/**
	 * Check items kept mutually exclusive by their listeners; only hexItem is read, by hexEnabled.
	 */
	JMenuItem hexItem, decimalItem;
    
	String host, path;
	/**
	 * Set to true only as the last step of the constructor, so it stays false when the controller
	 * connection fails and the constructor returns early.
	 */
	boolean running=false;

	UserLogin login;

	/**
	 * Indexed by model column 0 to 4, in the same order as the addColumn calls in
	 * setupResourcesPanel; both the cell tooltips and the header tooltips read from it.
	 */
	protected String[] columnToolTipsMonitor = {
		"<html><pre><strong>Alias</strong> is a symbolic reference assigned to a\r\n" +
			"particular resource.  It may be a default name,\r\n" +
			"loaded from a Quickstep Symbol file, or\r\n" +
			"manually entered.</pre>",
		"<html><pre><strong>Register</strong> is the actual register number for\r\n" +
			"the desired resource.  Almost all resources\r\n" +
			"can be access by registers.</pre>",
		"<html><pre><strong>Type</strong> is the category (Group) assigned to a resource.\r\n" +
			"Note that your can sort by selecting the table header.</pre>",
		"<html><pre><strong>Description</strong> details the resource selected, for\r\n" +
			"example, which input, output, etc...</pre>",
		"<html><pre><strong>Value</strong> is the current contents of the register when\r\n" +
			"monitoring or the last read when disabled.\r\n" +
			"The cell may be edited to write a new value.</pre>"};

    /**
     *  Setup Monitor interface for the desired X/Y layout on the screen.
     */
    public AssignResources(UserLogin user, String host, String path, ImageIcon logo)
    {
        // The four true flags make the frame resizable, closable, maximizable and iconifiable.
        // Without a connection nothing else is built: the frame stays empty and running stays
        // false. Both panels are built before any button can fire, because the handlers in
        // actionPerformed reach buttons in both panels.
        super("Configure Monitor", true, true, true, true);

		this.host = host;
		this.path = path;
		this.login = user;
        activeMonitorFile="";
        if (logo != null) {
        	setFrameIcon(logo);
        }
        updateTitle("Configure Monitor");
		        
 		if (!connectController()) {
			return;
		}
 		
		JMenu menu = new JMenu("View");
		menu.setMnemonic(KeyEvent.VK_V);
		
		JMenuItem item = new JCheckBoxMenuItem("Decimal");
		item.setSelected(true);
		item.setMnemonic(KeyEvent.VK_D);
		menu.add(item);
		item.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Selecting Decimal clears Hexadecimal, but clearing it does not select the other,
				// so both can end up unchecked and hexEnabled then returns false. The listener
				// reads decimalItem, which is assigned below; it only runs on a later user action,
				// by which time the field is set.
				if (decimalItem.isSelected()) {
					hexItem.setSelected(false);
				}
			}
		});
		decimalItem = item;
		
		item = new JCheckBoxMenuItem("Hexadecimal");
		item.setMnemonic(KeyEvent.VK_H);
		menu.add(item);
		item.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (hexItem.isSelected()) {
					decimalItem.setSelected(false);
				}
			}
		});
		hexItem = item;
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);		
		setJMenuBar(menuBar);
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT); 
		
		left = setupResourceTree();
        right = setupResourcesPanel();
  
        // Minimum widths of 200 and 300 keep both sides visible when the divider is dragged; the
        // Disable handler restores these same sizes after Enable has shrunk the tree side to zero.
        Dimension minimumSize = new Dimension(200, Ydim);
		left.setMinimumSize(minimumSize);
        minimumSize = new Dimension(300, Ydim);
		right.setMinimumSize(minimumSize);
        
        splitPane.setLeftComponent(left);
        splitPane.setRightComponent(right);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(0.33);
        
        splitPane.setPreferredSize(new Dimension(600, Ydim));
                
		getContentPane().add(splitPane, BorderLayout.CENTER);
		
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The frame is packed and shown before the session is asked for configurations, so the
        // error dialog below opens over a visible frame.
        pack();
        setVisible(true);
        addInternalFrameListener(this);
        // Counts frames that got past the connection check; internalFrameClosing decrements it.
        // The field is static, so every instance shares the one count.
        openFrameCount++;
        
		// A failed request only shows a warning; construction carries on and running is still set.
		if (!monSession.getConfigurations())
		{
			JOptionPane.showMessageDialog(this, 
				"Attempted communication to Controller and timed out.\r\n" +
					"Close Monitor and re-open.", "Read error",
				JOptionPane.ERROR_MESSAGE);
		}
		
		fc = new JFileChooser();
		
		running=true;
    }
    
    public UserLogin getLogin()
    {
    	return login;
    }
    
	public boolean isRunning()
	{
		return running;
	}
    
	public String getHost()
	{
		return host;
	}
    
	public String getPath()
	{
		return path;
	}
    
    void updateTitle(String title)
    {
    	// Puts the path in parentheses after the title and falls back to the host when the path is
    	// empty; for example, title T with an empty path and host H gives T (H).
    	if (getPath().length() == 0) {	
    		setTitle(title + " (" + getHost() + ")");
    	} else {
    		setTitle(title + " (" + getPath() + ")");
    	}
    }
    
    public boolean hexEnabled() {
		// Hex display is on only while Hexadecimal is checked; with both items unchecked this
		// returns false, the same as when Decimal is checked.
		return hexItem.isSelected();
    }
    
	public void tableChanged(TableModelEvent e)
	{
		int row = e.getFirstRow();
		int column = e.getColumn();

		int activeRow = tableResource.getSelectedRow();
		int activeColumn = tableResource.getSelectedColumn();
		// Only an edit to the Value column (4) of the selected row is written to the controller,
		// and only while monitoring. The check compares the event's first row with the model row
		// of the table's selected row (a header click sorts the table). The poll and run() leave
		// the selected Value cell alone, so their updates do not pass this test. CommMonitor reads
		// the register from the selected row on screen.
		if (monitoring && (activeColumn==4)
			&& (((TableSorter) tableResource.getModel()).modelRow(activeRow) == row)) {
			Object data = tablemodelResources.getValueAt(row, column);	
			monSession.writeValue(data, activeRow, column);
		}
	}


	private boolean setMonitoring(boolean state)
	{
		// A plain enable or disable keeps the session open, so turning monitoring off and on again
		// reuses the same connection.
		return setMonitoring(state, false);
	}
	
	private boolean connectController()
	{		
		// Creates a session only when none exists; once one exists, later calls return true
		// without asking for its online status again.
		if (monSession == null) {
			monSession = new CommMonitor(this);
			if (!monSession.getOnlineStatus()) {
				JOptionPane.showMessageDialog(this, 
					"Attempted connection to Controller and timed out.", "Connection error",
					JOptionPane.ERROR_MESSAGE);
				return false;
			}		
		} 
		return true;
	}
	
	private boolean setMonitoring(boolean state, boolean shutdown)
	{		
		// Enabling connects only on the change from off to on and does not look at
		// connectController's result. Disabling tears the session down only when shutdown is true,
		// which internalFrameClosing passes. The flag and the model state are set on every path,
		// and each path returns true.
		if (state) {
			if (!monitoring) {
				connectController();
			}
		} else if (monSession != null) {
			if (shutdown) {
				monSession.shutdown();
				monSession = null;
			}
		}

		monitoring=state;
		// Keeps the table model's own monitoring state in step with this frame's flag.
		tablemodelResources.setMonitoring(state);
		return true;
	}
	
	public boolean getMonitoring()
	{
		return monitoring;
	}
	
	public JTable getTable()
	{
		return tableResource;
	}

	/**
	 * Hands a polled value to the chart kept for its register, if one is open.
	 */
	public void plotValue(String reg, String value)
	{
		// The key is the Register column text as Plot stored it, so reg must match that string
		// exactly; a register with no open chart is ignored.
		MonChart chart = (MonChart)charts.get(reg);
		if (chart != null) {
			try {
				// Non-numeric values, such as the initial ?, are dropped rather than plotted.
				chart.addElement(Double.parseDouble(value));
			} catch (NumberFormatException e) {}
		}
	}

	/**
	 * Called by a chart as it closes: it is no longer kept for its register.
	 */
	public void chartClosing(String key, MonChart chart)
	{
		// Removes the entry only if it still maps to this very chart, so a different chart stored
		// under the same key is left in place.
		if (charts.get(key) == chart)
			charts.remove(key);
	}
       
    //---------------------------------------------------------------------------
    // Setup Resources table for monitoring.
    //---------------------------------------------------------------------------
    private JPanel setupResourcesPanel()
    {
        tablemodelResources = new MonitorTableModel();
        
        TableSorter sorter = new TableSorter(tablemodelResources);
        tableResource = new JTable(sorter)
                {
            		//Implement table cell tool tips.					
                    public String getToolTipText(MouseEvent e)
                    {
                        String tip = null;
                        Point p = e.getPoint();
                        int rowIndex = rowAtPoint(p);
                        int colIndex = columnAtPoint(p);
                        // The tip depends only on the column under the pointer, converted to a
                        // model index; the row is not used, so every cell in a column shows the
                        // same text as its header.
                        int realColumnIndex = convertColumnIndexToModel(colIndex);

                        if (realColumnIndex == 0) { //Alias
                            tip = columnToolTipsMonitor[0];
                        } else if (realColumnIndex == 1) { //Register
                            tip = columnToolTipsMonitor[1];
                        } else if (realColumnIndex == 2) { //Type
                            tip = columnToolTipsMonitor[2];
                        } else if (realColumnIndex == 3) { //Description
                            tip = columnToolTipsMonitor[3];
                        } else if (realColumnIndex == 4) { //Value
                            tip = columnToolTipsMonitor[4];
                        }
                        return tip;
                    }
                    
                    //Implement table header tool tips.
                    protected JTableHeader createDefaultTableHeader()
                    {
                        return new JTableHeader(columnModel)
                        {
                            public String getToolTipText(MouseEvent e)
                            {
                                Point p = e.getPoint();
                                // getColumnIndexAtX gives a view index, and the column's model
                                // index picks the tip; the two are equal here because column
                                // reordering is turned off below.
                                int index = columnModel.getColumnIndexAtX(p.x);
                                int realIndex = columnModel.getColumn(index).getModelIndex();
                                return columnToolTipsMonitor[realIndex];
                            }
                        };
                    }
                 
				};
		
		sorter.addMouseListenerToHeaderInTable(tableResource);
        tableResource.setPreferredScrollableViewportSize(new Dimension(600, 800));
        JScrollPane scrollPane = new JScrollPane(tableResource);
                        
		tablemodelResources.addColumn("Alias");
		tablemodelResources.addColumn("Register");
		tablemodelResources.addColumn("Type");
		tablemodelResources.addColumn("Description");
		tablemodelResources.addColumn("Value");

		// With column dragging off, view column numbers equal model column numbers, so Plot, run()
		// and saveConfiguration can read columns 1 to 4 by those fixed numbers.
		tableResource.getTableHeader().setReorderingAllowed(false);
		// Listening on the model rather than on the sorter means tableChanged receives model row
		// indices.
		tablemodelResources.addTableModelListener(this);
		new ExcelAdapter(tableResource);
		
		resourcePanel = new JPanel();
		resourcePanel.setLayout(new BoxLayout(resourcePanel, BoxLayout.Y_AXIS));
		resourcePanel.setBackground(background);

        resourcePanel.add(Box.createRigidArea(new Dimension(0, 10)));

		JPanel tmpPanel = new JPanel();
		tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));

		btnDelete = new JButton("Delete");
        btnDelete.setToolTipText(
        	"<html><pre><strong>Delete</strong> the highlighted rows, permanently.</pre>");
		btnDelete.setMnemonic(KeyEvent.VK_E);
        btnDelete.addActionListener(this);

		btnPrint = new JButton("Print");
		btnPrint.setToolTipText(
			"<html><pre><strong>Print</strong> the Monitor table to a printer,\r\n" +
				"producing a hard copy.</pre>");
		btnPrint.addActionListener(this);
		btnPrint.setMnemonic(KeyEvent.VK_P);

		btnCut = new JButton(" Cut ");
		btnCut.setToolTipText(
			"<html><pre><strong>Cut</strong> the highlighted rows, placing them\r\n" +
				"into temporary storage for later insertion elsewhere.</pre>");
		btnCut.setMnemonic(KeyEvent.VK_C);
		btnCut.addActionListener(this);

		btnInsert = new JButton("Insert");
		btnInsert.setToolTipText(
			"<html><pre><strong>Insert</strong> any Cut Resources above the presently selected row.</pre>");
		btnInsert.setMnemonic(KeyEvent.VK_I);
		btnInsert.addActionListener(this);
		// Insert stays disabled until a Cut fills cutList, and it is disabled again once the list
		// has been inserted.
		btnInsert.setEnabled(false);

		btnPlot = new JButton("Plot");
		btnPlot.setToolTipText(
			"<html><pre><strong>Plot</strong> the highlighted resource while it is monitored.</pre>");
		btnPlot.addActionListener(this);
		
		tmpPanel.add(btnDelete);
        tmpPanel.add(btnPrint);
        tmpPanel.add(btnPlot);
        tmpPanel.add(btnCut);
        tmpPanel.add(btnInsert);
		
        btnDisable = new JButton("Disable Monitor");
		btnDisable.setToolTipText(
			"<html><pre><strong>Disable Monitor</strong> such that is is no longer actively\r\n" +
				"collecting data from the controller.</pre>");
        btnDisable.addActionListener(this);
        btnDisable.setMnemonic(KeyEvent.VK_D);
        // Disable starts off; only the Enable handler turns it on.
        btnDisable.setEnabled(false);
        
		resourcePanel.add(scrollPane);
        resourcePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        resourcePanel.add(tmpPanel);
        resourcePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        resourcePanel.add(btnDisable);
        return resourcePanel;
    }
	
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == btnDelete)
		{
			// Each pass removes the first selected row, converted from view to model index, then
			// reads the selection again; the loop ends once no selected row remains. The
			// conversion is redone on every pass because the sort order maps view rows to
			// different model rows.
			int rowSelected = tableResource.getSelectedRow();
			while (rowSelected >= 0)
			{
				tablemodelResources.removeRow(((TableSorter) tableResource.getModel()).modelRow(rowSelected)); 
				rowSelected = tableResource.getSelectedRow();		
			}
			return;
		}
		
		if (source == btnInsert)
		{
			Iterator iter = cutList.iterator();
			// The selected view row is first turned into a model row, and the cut rows then go in
			// at consecutive indices from there, keeping their cut order. For example, three cut
			// rows with model row 5 selected land at 5, 6 and 7, and the old row 5 moves to 8.
			int rowSelected = ((TableSorter) tableResource.getModel()).modelRow(tableResource.getSelectedRow());	
			// with no row selected (Cut clears the selection) they go in at the end
			if (rowSelected < 0)
				rowSelected = tablemodelResources.getRowCount();
			while (iter.hasNext())
			{
				Vector row = (Vector) iter.next();
				tablemodelResources.insertRow(rowSelected, row);
				rowSelected++;
			}
			cutList.clear();
			btnInsert.setEnabled(false);
			return;
		}
		
		if (source == btnCut)
		{
			int rowSelected = tableResource.getSelectedRow();
			while (rowSelected >= 0)
			{
				// The model's own row vector is taken before removeRow, so Insert can put the same
				// row back. Rows enter cutList from the top of the selection down, in view order.
				int modelRow = ((TableSorter) tableResource.getModel()).modelRow(rowSelected);
				cutList.add((Vector)tablemodelResources.getDataVector().elementAt(modelRow));
				tablemodelResources.removeRow(modelRow);  
				rowSelected = tableResource.getSelectedRow();				
			}
			btnInsert.setEnabled(true);
			return;
		}
		
		if (source == btnPlot)
		{
			// One chart per register; a second Plot of the same register brings its chart forward.
			int rowSelected = tableResource.getSelectedRow();
			if (rowSelected < 0)
				return;
			// Columns 1 to 3 (register, type, description) are read from the view by fixed number.
			// The register text becomes the chart's key in charts and must match what plotValue is
			// later given.
			String reg = tableResource.getValueAt(rowSelected, 1).toString();
			MonChart chart = (MonChart)charts.get(reg);
			if (chart == null)
			{
				chart = new MonChart(this, reg, new PlottingParameters(host,
					tableResource.getValueAt(rowSelected, 2).toString(), reg,
					tableResource.getValueAt(rowSelected, 3).toString(), 50, 500), login, path, null);
				charts.put(reg, chart);
				// The chart is added to this frame's desktop pane, so the frame must sit in a
				// JDesktopPane when Plot is pressed.
				getDesktopPane().add(chart);
			}
			chart.toFront();
			return;
		}
		
		if (source == btnPrint)
		{
			JLabel lbl = new JLabel("Monitor");
			Printing prn = new Printing(tableResource, tablemodelResources, lbl);			
			prn.print();
		}
		else if (source == btnDisable)
		{
			// Disable restores the configuring layout: Cut and Delete come back, the tree side
			// gets its 200-pixel width again, the frame returns to 600 by Ydim and the title once
			// more names the active configuration.
			if (!setMonitoring(false))
				return;
			btnCut.setEnabled(true);
			btnEnable.setEnabled(true);
			btnDisable.setEnabled(false);
			btnDelete.setEnabled(true);
			
	        Dimension minimumSize = new Dimension(200, Ydim);
	        left.setMaximumSize(minimumSize);
			left.setMinimumSize(minimumSize);

		    minimumSize = new Dimension(300, Ydim);
			right.setMinimumSize(minimumSize);
		    splitPane.setDividerLocation(0.33);
			splitPane.setDividerSize(5);

	        this.setSize(new Dimension(600, Ydim));
	        splitPane.setDividerLocation(0.33);
			setActiveConfigTitle(activeMonitorFile);
		}
		else if(source == btnEnable)
		{
			// Enabling hides the tree side completely, with zero size and a zero-width divider,
			// then shrinks the frame to the table side's minimum of 300 by Ydim. Cut and Delete
			// stay disabled until Disable is pressed.
			if (!setMonitoring(true))
				return;
			btnCut.setEnabled(false);
			btnEnable.setEnabled(false);
			btnDisable.setEnabled(true);
			btnDelete.setEnabled(false);
			
	        Dimension minimumSize = new Dimension(0, 0); 
		    left.setMinimumSize(minimumSize);
	    	left.setMaximumSize(minimumSize);
	    	
	    	splitPane.setDividerLocation(0);
			splitPane.setDividerSize(0);
			this.setSize(right.getMinimumSize());	        
	        updateTitle("Monitoring " + activeMonitorFile);
		}
	}

    //---------------------------------------------------------------------------
    // Setup Monitor Configuration for saving and restoring configurations.
    //---------------------------------------------------------------------------
    private JPanel setupResourceTree()
    {
    	//Setup Monitor Tree
        DefaultMutableTreeNode monitorNodes = new DefaultMutableTreeNode("Resources");
        createNodes(monitorNodes);
        treeModelMonitor = new DefaultTreeModel(monitorNodes);
        treeMonitor = new JTree(treeModelMonitor);
        CustomCellRenderer renderer = new CustomCellRenderer(this);
        treeMonitor.setCellRenderer(renderer);        
        treeMonitor.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);	
        MouseListener ml = new MouseAdapter() {
        	public void mousePressed(MouseEvent e) {
        	    // Only a double-click on an actual node does anything; getRowForLocation returns
        	    // -1 for a click on empty space, and a single click just selects.
        	    int selRow = treeMonitor.getRowForLocation(e.getX(), e.getY());
        	    TreePath selPath = treeMonitor.getPathForLocation(e.getX(), e.getY());
        	    if(selRow != -1) {
        	        if(e.getClickCount() == 2) {
        	            processTreeAdd(selPath, treeMonitor);
        	        }
        	    }
        	}
        	};
        treeMonitor.addMouseListener(ml);
        treeMonitor.setDragEnabled(false);

		treePanel = new JPanel();
		treePanel.setLayout(new BoxLayout(treePanel, BoxLayout.Y_AXIS));
		treePanel.setBackground(background);
        treePanel.add(Box.createRigidArea(new Dimension(0, 10)));

        // Enable sits in the tree panel, so hiding that panel while monitoring also hides this
        // button; Disable, in the table panel, is the way back.
        btnEnable = new JButton("Enable Monitor");
        btnEnable.setToolTipText(
        	"<html><pre><strong>Enable Monitor</strong>, actively collecting data\r\n " +
        		"from the controller, in real time.</pre>");
		btnEnable.setMnemonic(KeyEvent.VK_E);
        btnEnable.addActionListener(this);

        JScrollPane treeView = new JScrollPane(treeMonitor);
  		treePanel.add(treeView);
        treePanel.add(btnEnable);
        return treePanel;
    }
	        
	 /**
	  * Picks an icon from each node's text and position, and keeps the default leaf or folder icon
	  * when no rule matches or the image failed to load.
	  */
	 static class CustomCellRenderer extends DefaultTreeCellRenderer
    {
        ImageIcon rootIcon;
        ImageIcon registerIcon;
        ImageIcon configIcon;
        ImageIcon symbolIcon;
        ImageIcon ioIcon;
        ImageIcon flagsIcon;
        ImageIcon remoteIcon;
        ImageIcon localIcon;
        ImageIcon openIcon;
        ImageIcon saveIcon;
        final AssignResources owner;

        public CustomCellRenderer(AssignResources resources)
        {
            super();
            owner = resources;
            // Icons load from the classpath; a missing image leaves its field null, which switches
            // off the matching rule below.
            rootIcon = createImageIcon("/com/ctc/web/webmon/images/logo16.png");
            registerIcon = createImageIcon("/com/ctc/web/webmon/images/register16.png");
            configIcon = createImageIcon("/com/ctc/web/webmon/images/Preferences16.gif");
            symbolIcon = createImageIcon("/com/ctc/web/webmon/images/comp16.png");
            ioIcon = createImageIcon("/com/ctc/web/webmon/images/do16.png");	
            flagsIcon = createImageIcon("/com/ctc/web/webmon/images/flag16.png");
            remoteIcon = createImageIcon("/com/ctc/web/webmon/images/device16.png");
            localIcon = createImageIcon("/com/ctc/web/webmon/images/Host16.gif");
            openIcon = createImageIcon("/com/ctc/web/webmon/images/Open16.gif");
            saveIcon = createImageIcon("/com/ctc/web/webmon/images/Save16.gif");
        }
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The superclass sets the text, default icon and selection colours first; the branches
            // below only swap the icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            node.getUserObject();
                 
            // The root is the one node without a parent.
            if ((node.getParent()==null) && (rootIcon != null))
            {
            	setIcon(rootIcon);
            	setText(value.toString());
            }
            else if (node.toString().equals("Registers") && (registerIcon != null) && (!leaf))
            {
            	setIcon(registerIcon);
            }
            else if (node.toString().equals("Symbols") && ((symbolIcon != null) && (!leaf)))
            {
            	setIcon(symbolIcon);
            }
            else if (node.toString().equals("I/O") && ((ioIcon != null) && (!leaf)))
            {
            	setIcon(ioIcon);
            }
            else if (node.toString().equals("Configurations") && ((configIcon != null) && (!leaf)))
            {
            	setIcon(configIcon);
            }
            else if (node.toString().equals("Flags") && ((flagsIcon != null) && (!leaf)))
            {
            	setIcon(flagsIcon);
            }
            else if (node.toString().equals("Local") && ((localIcon != null) && (node.getParent().toString().equals("Symbols"))))
            {
            	setIcon(localIcon);
            }
            else if (node.toString().equals("Controller") && ((remoteIcon != null) && (node.getParent().toString().equals("Symbols"))))
            {
            	setIcon(remoteIcon);
            }
            else if (node.toString().equals("Local") && ((localIcon != null) && (!leaf)))
            {
            	setIcon(localIcon);
            }
            else if (node.toString().equals("Controller") && ((remoteIcon != null) && (!leaf)))
            {
            	setIcon(remoteIcon);
            }            	
            else if (node.toString().equals("Open") &&(openIcon != null))
            {
            	setIcon(openIcon);
            }
            else if (node.toString().equals("Save") &&(saveIcon != null))
            {
            	setIcon(saveIcon);
            }

            return this;     
        }
        	
        /** Returns an ImageIcon, or null if the path was invalid. */
        ImageIcon createImageIcon(String path)
        {
			// The leading slash makes the path absolute within the classpath rather than relative
			// to this class's package.
			URL imgURL = AssignResources.class.getResource(path);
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
	
	final void processTreeAdd(TreePath selPath, JTree treeMonitor)
	{	
		int selection;
	    // The path runs from the root: path[0] is Resources, path[1] the category and path[2] the
	    // item, and only Configurations has deeper entries. Paths shorter than three elements fall
	    // through with no action.
	    Object[] path = selPath.getPath();
		int pathCount = selPath.getPathCount();
		String param;
		
		System.out.println("processTreeAdd");
		if (pathCount <= 0) {
			return;
		}
		
		param = path[0].toString();
		if (param.equals("Resources") && (pathCount >2))
		{
			param = path[1].toString();
			if (param.equals("I/O"))
			{
				// Third level two click to process		
				param = path[2].toString();
				if (param.equals("Analog"))
				{
					// The dialog panel collects the choices; JOptionPane returns 0, OK_OPTION, for
					// OK, and only then are the chosen points added to the model.
					AnalogSelection input = new AnalogSelection();
					selection = JOptionPane.showInternalOptionDialog(
						AssignResources.this,
						input,
						"Analog Points to Monitor", 
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,     //do not use a custom Icon
						null,  //the titles of buttons
						null); //default button title
					if (selection == 0)
					{
						input.processAnalog(tablemodelResources);
					}
					return;
				}
				if (param.equals("Digital"))
				{
					DigitalSelection input = new DigitalSelection();
					selection = JOptionPane.showInternalOptionDialog(
						AssignResources.this,
						input,
						"Digital Points to Monitor", 
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,     //do not use a custom Icon
						null,  //the titles of buttons
						null); //default button title
					if (selection == 0)
					{
						input.processDigital(tablemodelResources);
					}
					return;
				}
			}
			else if (param.equals("Registers"))
			{
				// Third level two click to process
				param = path[2].toString();
				if (param.equals("Timer TIC"))
				{
					// Each fixed entry appends model rows with an empty alias and ? in Value until
					// a poll or run() replaces it; nothing checks for an existing row, so repeated
					// double-clicks add duplicates.
					tablemodelResources.addRow(new String[] {"", "13002", "TIC", "Timer Tic", "?"});
					return;
				}
				
				if (param.equals("Soft Counters"))
				{
					tablemodelResources.addRow(new String[] {"", "5821", "SoftCntr", "Cntr1", "?"});
					tablemodelResources.addRow(new String[] {"", "5822", "SoftCntr", "Cntr2", "?"});
					tablemodelResources.addRow(new String[] {"", "5823", "SoftCntr", "Cntr3", "?"});
					tablemodelResources.addRow(new String[] {"", "5824", "SoftCntr", "Cntr4", "?"});
					tablemodelResources.addRow(new String[] {"", "5825", "SoftCntr", "Cntr5", "?"});
					tablemodelResources.addRow(new String[] {"", "5826", "SoftCntr", "Cntr6", "?"});
					tablemodelResources.addRow(new String[] {"", "5827", "SoftCntr", "Cntr7", "?"});
					tablemodelResources.addRow(new String[] {"", "5828", "SoftCntr", "Cntr8", "?"});
					return;
				}
	
				if (param.equals("HSpeed Counters"))
				{
					tablemodelResources.addRow(new String[] {"", "5001", "HSCntr", "HSCntr1", "?"});
					tablemodelResources.addRow(new String[] {"", "5002", "HSCntr", "HSCntr2", "?"});
					return;
				}
				
				if (param.equals("RTC"))
				{
					tablemodelResources.addRow(new String[] {"", "13014", "RTC", "Seconds", "?"});
					tablemodelResources.addRow(new String[] {"", "13015", "RTC", "Minutes", "?"});
					tablemodelResources.addRow(new String[] {"", "13016", "RTC", "Hours", "?"});
					tablemodelResources.addRow(new String[] {"", "13017", "RTC", "Day of Month", "?"});
					tablemodelResources.addRow(new String[] {"", "13018", "RTC", "Month of Year", "?"});
					tablemodelResources.addRow(new String[] {"", "13019", "RTC", "Year", "?"});
					tablemodelResources.addRow(new String[] {"", "13020", "RTC", "Day of Week", "?"});
					return;
				}
				
				if (param.equals("Tasks"))
				{
					tablemodelResources.addRow(new String[] {"", "13011", "Tasks", "Priority", "?"});
					tablemodelResources.addRow(new String[] {"", "13012", "Tasks", "Current", "?"});
					tablemodelResources.addRow(new String[] {"", "13032", "Tasks", "Fault Status", "?"});
					tablemodelResources.addRow(new String[] {"", "13033", "Tasks", "Fault Step", "?"});
					tablemodelResources.addRow(new String[] {"", "13034", "Tasks", "Fault Task", "?"});
					tablemodelResources.addRow(new String[] {"", "13035", "Tasks", "Fault Data", "?"});
					tablemodelResources.addRow(new String[] {"", "13040", "Tasks", "Fault Mask Reg", "?"});
					tablemodelResources.addRow(new String[] {"", "13041", "Tasks", "Fault Clr Reg", "?"});
					return;
				}
					
				if (param.equals("Serial Port"))
				{
					tablemodelResources.addRow(new String[] {"", "12000", "Serial", "Port-W (Status-R)", "?"});
					tablemodelResources.addRow(new String[] {"", "12302", "Serial", "RX Count-R, Clr-W", "?"});
					tablemodelResources.addRow(new String[] {"", "12303", "Serial", "Parsing, 0-off/1-on", "?"});
					tablemodelResources.addRow(new String[] {"", "12001", "Serial", "RX Buf 1", "?"});
					tablemodelResources.addRow(new String[] {"", "12002", "Serial", "RX Buf 2", "?"});
					tablemodelResources.addRow(new String[] {"", "12003", "Serial", "RX Buf 3", "?"});
					tablemodelResources.addRow(new String[] {"", "12004", "Serial", "RX Buf 4", "?"});
					tablemodelResources.addRow(new String[] {"", "12005", "Serial", "RX Buf 5", "?"});
					tablemodelResources.addRow(new String[] {"", "12006", "Serial", "RX Buf 6", "?"});
					tablemodelResources.addRow(new String[] {"", "12007", "Serial", "RX Buf 7", "?"});
					tablemodelResources.addRow(new String[] {"", "12008", "Serial", "RX Buf 8", "?"});
					tablemodelResources.addRow(new String[] {"", "12009", "Serial", "RX Buf 9", "?"});
					tablemodelResources.addRow(new String[] {"", "12010", "Serial", "RX Buf 10", "?"});
					return;
				}
				
				if (param.equals("PWM"))
				{
					tablemodelResources.addRow(new String[] {"", "5901", "PWM", "Out Count1", "?"});
					tablemodelResources.addRow(new String[] {"", "5902", "PWM", "Time Out1", "?"});
					tablemodelResources.addRow(new String[] {"", "5903", "PWM", "On Time1", "?"});
					tablemodelResources.addRow(new String[] {"", "5904", "PWM", "Period1", "?"});
					tablemodelResources.addRow(new String[] {"", "5905", "PWM", "Out Count2", "?"});
					tablemodelResources.addRow(new String[] {"", "5906", "PWM", "Time Out2", "?"});
					tablemodelResources.addRow(new String[] {"", "5907", "PWM", "On Time2", "?"});
					tablemodelResources.addRow(new String[] {"", "5908", "PWM", "Period2", "?"});
					return;
				}
	
				if (param.equals("Scripts"))
				{
					tablemodelResources.addRow(new String[] {"", "12311", "Scripts", "Execute", "?"});
					tablemodelResources.addRow(new String[] {"", "12312", "Scripts", "Result, 1=OK", "?"});
					return;
				}
				
				if (param.equals("Flash Disk"))
				{
					tablemodelResources.addRow(new String[] {"", "12315", "Flash Disk", "Free Space", "?"});
					return;
				}
				
				if (param.equals("Motion"))
				{
					// Motion registers are not handled
					return;
				}
					
				if (param.equals("Enter Manually"))
				{
					// The text must parse as an int: 5821 or -3 is accepted, while 12a or a number
					// beyond the int range is rejected with a warning. The typed string, not the
					// parsed number, goes into the Register column, so 007 stays 007.
					String s = (String)JOptionPane.showInputDialog(
									this,
									"Enter desired Register",
									"Input",
									JOptionPane.QUESTION_MESSAGE);
	
					if ((s != null) && (s.length() > 0))
					{
						try {
							Integer.parseInt(s);
							tablemodelResources.addRow(new String[] {"", s, "Register", "Manual Entry", "?"});
						} catch (NumberFormatException ex) {
							JOptionPane.showMessageDialog(
								this, "Invalid Register Value, numeric only accepted.",
								"Invalid", JOptionPane.WARNING_MESSAGE);
						}
					}
					return;
				}
			}
			else if (param.equals("Modules"))
			{
				// Modules are not handled
			}
			else if (param.equals("Configurations"))
			{
				// path[2] is Local or Controller, and reaching Open or Save takes four or more
				// elements, so double-clicking Local or Controller itself does nothing.
				param = path[2].toString();
				if (pathCount > 3)
				{
					if (param.equals("Controller"))
					{
						param = path[3].toString();
						if (param.equals("Save"))
						{
							// The session is checked first because saving and loading under
							// Controller go through it.
							if (!connectController()) return;
							String s = (String)JOptionPane.showInputDialog(
								this,
								"Save this Monitor Configuration to:",
								"Input",
								JOptionPane.QUESTION_MESSAGE);
			
							// A cancelled or empty name does nothing; a failed save also clears
							// the active name and resets the title.
							if ((s != null) && (s.length() > 0))
							{
								if (monSession.saveConfiguration(s)) {							
									setActiveConfigTitle(s);  // Saves most recent activity by user.
									JOptionPane.showMessageDialog(this, "Configuration " +
										s + " Saved.", 
										"Monitor Setup", JOptionPane.INFORMATION_MESSAGE);
								} else {
									setActiveConfigTitle("");
									JOptionPane.showMessageDialog(this, "Configuration " +
										s + " Not Saved.",
										"Monitor Setup", JOptionPane.ERROR_MESSAGE);
								}
							}
							return;
						}
						else if (param.equals("Open"))
						{
							if (!connectController()) return;
							// Double-clicking Open itself (four elements) does nothing; a
							// configuration name added under it by addConfigurationNode supplies
							// the fifth element. The name must contain a dot: for pump.cfg the
							// whole name goes to the session and pump becomes the active name.
							if (pathCount <= 4) return;
							
							String fname = path[4].toString();					
							StringBuffer buf = new StringBuffer(fname);
							int pos = buf.indexOf(".");
							if (pos < 0)
								return;
							String s = buf.substring(0, pos);
			
							if ((s != null) && (s.length() > 0))
							{
								if (monSession.loadConfigurationFile(fname)) {
									setActiveConfigTitle(s);
									JOptionPane.showMessageDialog(this, "Configuration " +
										s + " Loaded.", 
										"Monitor Setup", JOptionPane.INFORMATION_MESSAGE);
								} else {
									setActiveConfigTitle("");
									JOptionPane.showMessageDialog(this, "Configuration " +
										s + " Not Loaded.",
										"Monitor Setup", JOptionPane.ERROR_MESSAGE);
								}
							}
							return;
						}
						return;
					}
					
					else if (param.equals("Local"))
					{
						param =  path[3].toString();
						if (param.equals("Open"))
						{
							// Before it opens, the chooser is set to offer only .cfg files under a
							// custom approve label, and the * name pre-fills its file field.
							String defaultFileName = "*";
							fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + "\\" + defaultFileName));
							fc.addChoosableFileFilter(new SourceFilter("cfg", "Monitor Config"));
							fc.setAcceptAllFileFilterUsed(false);
							fc.setApproveButtonText("Load Monitor Configuration");
							fc.updateUI();
							int returnVal = fc.showDialog(this, "Select Monitor Config File");
							if (returnVal == JFileChooser.APPROVE_OPTION)
							{
								File file = fc.getSelectedFile();
								String fname = file.getName();					
								StringBuffer buf = new StringBuffer(fname);
								// A name without a dot is ignored before anything is loaded;
								// otherwise the part before the first dot, pump for pump.cfg,
								// becomes the active name.
								int pos = buf.indexOf(".");
								if (pos < 0)
									return;
								String s = buf.substring(0, pos);
								if(!loadConfigurationFile(file))
								{
									JOptionPane.showMessageDialog(this, "Configuration Not Loaded!",
										"Monitor Setup", JOptionPane.ERROR_MESSAGE);
								}
								else
								{
									setActiveConfigTitle(s);
									JOptionPane.showMessageDialog(this, "Configuration Loaded.",
										"Monitor Setup", JOptionPane.INFORMATION_MESSAGE);
								}
							}
						}

						else if (param.equals("Save"))
						{
							//Setup for a default file name
							if(!activeMonitorFile.equals(""))
							{
								String defaultFileName = activeMonitorFile + ".cfg";
								fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + "\\" + defaultFileName));
								fc.updateUI();
							}
							int returnVal = fc.showSaveDialog(this);
							if (returnVal == JFileChooser.APPROVE_OPTION)
							{
								File file = fc.getSelectedFile();
								if(!saveConfiguration(file))
								{
									JOptionPane.showMessageDialog(this, "Configuration Not Saved.",
										"Monitor Setup", JOptionPane.ERROR_MESSAGE);
								}
								else
								{
									// The title and later default names use the full file name
									// including the extension, unlike Open, which strips it.
									setActiveConfigTitle(file.getName());
									JOptionPane.showMessageDialog(this, "Configuration Saved.",
										"Monitor Setup", JOptionPane.INFORMATION_MESSAGE);
								}
							}
						}
					}
				}
			}
			
			else if (param.equals("Symbols"))
			{
				param = path[2].toString();
				if (param.equals("Controller"))
				{
					// Nothing is loaded from the controller
				} else if (param.equals("Local")) {
					String defaultFileName = "*";
					fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + "\\" + defaultFileName));
					fc.addChoosableFileFilter(new SourceFilter("sym", "Quickstep Symbols"));
					fc.setAcceptAllFileFilterUsed(false);
					fc.setApproveButtonText("Load Quickstep Symbols");
					fc.updateUI();
					int returnVal = fc.showDialog(this, "Select Quickstep Symbol File");
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						File file = fc.getSelectedFile();
						String fname = file.getName();					
						StringBuffer buf = new StringBuffer(fname);
						int pos = buf.indexOf(".");
						if (pos < 0)
							return;
						String s = buf.substring(0, pos);
						//Then parse out the symbol file and provide the dropdown choices
						// the loader lists the file's symbols; its Apply buttons copy them here
						Symbols loader = new Symbols(file, tablemodelResources);
						getDesktopPane().add(loader);
						loader.toFront();
					}
				}
				return;
			}
			
			else if (param.equals("Flags"))
			{
				if (pathCount <= 2) 
				{
					tablemodelResources.addRow(new String[] {"", "13005", "Flags", "Flag Group (32 bit)", "?"});
					for (int i=0; i!=32; i++)
					{
						tablemodelResources.addRow(new String[] {new StringBuffer("Flag").append(i + 1).toString(),
							new Integer(13201 + i).toString(), "Flags", new StringBuffer("Bit ").append(i + 1).toString(), "?"});						
					}
					return;
				}
				// A numbered node under Flags stands for bit n of the 32-bit group: register 13200
				// plus n, alias Flag n and description Bit n. For node 5 that gives register
				// 13205, alias Flag5 and description Bit 5, while Group (32 bit) adds register
				// 13005 instead.
				param = path[2].toString();
				if (param.equals("Group (32 bit)"))
				{
					tablemodelResources.addRow(new String[] {"", "13005", "Flags", "Flag Group (32 bit)", "?"});
				}
				else
				{
					tablemodelResources.addRow(new String[] {new StringBuffer("Flag").append(param).toString(),
						new StringBuffer().append(13200 + Integer.parseInt(param)).toString(), "Flags",
						new StringBuffer("Bit ").append(param).toString(), "?"});					
				}
				return;
			}
		}
		
	}
    
	private void setActiveConfigTitle(String fname)
    {
    	// The stored name and the title always change together; Disable calls this to bring back
    	// the configuring title after monitoring.
    	activeMonitorFile = fname;
        updateTitle("Configure Monitor Session " + activeMonitorFile);
    }
	

	public boolean loadConfigurationFile(String fname)
	{
		// A line holding only the EOT character (0x04) marks the end of the transfer.
		char eot = 0x04;
		boolean inMessage=false;
		
		// Any pending cell edit is stopped before the table is cleared, so a half-typed value is
		// not committed into a row that is about to be removed.
		TableCellEditor editor = tableResource.getDefaultEditor(String.class);
		
		if (editor!=null)
		{
			// Stop editor if active.
			try{editor.stopCellEditing();} catch (Exception ex){}
		}
		
		// selectAll followed by repeatedly removing the first selected row empties the table; the
		// loop reads the selection again after each removal and stops when none is left.
		if (tableResource.getRowCount() > 0)
		{
			tableResource.selectAll();
			// Delete current table.
			int rowSelected = tableResource.getSelectedRow();
			// Remove selected rows from the table if any are selected
			while (rowSelected >= 0)
			{
				tablemodelResources.removeRow(rowSelected);  
				rowSelected = tableResource.getSelectedRow();		
			}
		}
		
		// Load said controller file into table  
		while(true) 
		{
			// Unlike the file version, a null or blank line ends the read here with false, and
			// only the EOT line gives true; rows already added stay in the table either way.
			String Instr = monSession.controller.readLine();
			if (Instr == null) {
				return false; 
			}
			if (Instr.equals("")) {
				return false;
			}
			if (Instr.equals(String.valueOf(eot))) {
				return true;
			}
			
			if (!inMessage) {
				if (Instr.equals("[MONITOR_DATA]")) {
					inMessage = true;
				}
				continue;
			}
		
			// Lines before the [MONITOR_DATA] header are skipped. Each later line is split on tabs
			// into at most five fields, the fifth keeping any further tabs, and lines with fewer
			// than five fields are dropped; for example, Flag1, 13201, Flags, Bit 1 and ?
			// separated by tabs make one row.
			String valueSet[] = Instr.split("\t", 5);
			int i = valueSet.length;
			if(i >= 5)
			{
				tablemodelResources.addRow(new String[] {valueSet[0], 
				valueSet[1], valueSet[2], valueSet[3], valueSet[4]});
			}
		}
	}
	
    public boolean loadConfigurationFile(File file)
    {
    	// Reads the format that saveConfiguration writes. The reader is opened before anything
    	// else, so a missing file throws before the table is touched, leaves it as it was and
    	// gives false.
    	char eot = 0x04;
    	boolean inMessage=false, result=false;
    	BufferedReader in=null;
    	
		TableCellEditor editor = tableResource.getDefaultEditor(String.class);
		
    	try
    	{
            in = new BufferedReader(new FileReader(file));
                        
			if (editor!=null)
			{
				// Stop editor if active.
				try{editor.stopCellEditing();} catch (Exception ex){}
			}					
			if (tableResource.getRowCount() > 0)
			{
				tableResource.selectAll();
				// Delete current table.
				int rowSelected = tableResource.getSelectedRow();
				// Remove selected rows from the table if any are selected
				while (rowSelected >= 0)
				{
					tablemodelResources.removeRow(rowSelected);  
					rowSelected = tableResource.getSelectedRow();		
				}
			}
        
			// Load said file into table        	
			while (true)
			{
				// End of file and an EOT line both count as success, and blank lines are skipped,
				// so a file with no [MONITOR_DATA] header still returns true and leaves an empty
				// table.
				String Instr = in.readLine();
				if (Instr == null) {
					result = true;
					break;
				}
                if (Instr.equals("")) {
					continue;
				}
				if (Instr.equals(String.valueOf(eot))) {
					result = true;
					break;
				}
               			
                if (!inMessage) {
					if (Instr.equals("[MONITOR_DATA]")) {
						inMessage = true;
					}
					continue;
				}
                
				String valueSet[] = Instr.split("\t", 5);
                int i = valueSet.length;
                if(i >= 5)
                {
                	tablemodelResources.addRow(new String[] {valueSet[0], 
                	valueSet[1], valueSet[2], valueSet[3], valueSet[4]});
                }
        	}
		}
		catch(IOException err)
    	{
			// A read error partway through keeps any rows already added, and the result is false.
			result = false;
    	}
    	if (in != null) {
    		try { in.close(); } catch(IOException ignore){};
    	}
        return result;
    }
    
    public boolean saveConfiguration(File file)
    {
		boolean result = true;
		BufferedWriter out=null;
		
		JTable monTable = this.getTable();

		TableCellEditor editor = monTable.getDefaultEditor(String.class);

		try
		{
            // The file is opened, and so created or emptied, before the row count is checked.
            out = new BufferedWriter(new FileWriter(file));
            
			if (editor!=null)
			{
				// Stop editor if active.
				try{editor.stopCellEditing();} catch (Exception ex){}
			}
			
			// Rows are written in view order, as currently sorted, because they are read from the
			// JTable rather than the model.
			int rows = monTable.getRowCount();
			if (rows == 0) 
			{
				out.close();
				return false;
			}
			
			String s = null;
			// A header line is followed by one line per row with five tab-separated fields and
			// CRLF endings, which both loaders read back.
			out.write("[MONITOR_DATA]\r\n");
			String sep = "\t";
			for (int i = 0; i!= rows; i++)
			{
				// Each value goes through append(Object), so a cell holding null is written as the
				// text null.
				s = new StringBuffer()
				   	.append(monTable.getValueAt(i, 0)).append(sep)
				   	.append(monTable.getValueAt(i, 1)).append(sep)
				   	.append(monTable.getValueAt(i, 2)).append(sep)
				   	.append(monTable.getValueAt(i, 3)).append(sep)
				   	.append(monTable.getValueAt(i, 4)).append("\r\n").toString();
				out.write(s);
			}
		}
		catch(IOException err)
    	{
			result = false;
    	}

    	if (out != null) {
    		try { out.close(); } catch(IOException ignore){};
    	}
		return result;
    }
    
	public void clearConfigurationTree()
	{
		// Nodes changed directly must be followed by reload for the JTree to redraw; here clearing
		// and reloading happen together.
		treeNodeConfiguration.removeAllChildren();
		treeModelMonitor.reload();
	}
	
	public void clearSymbolTree()
	{
		treeSymbols.removeAllChildren();
		treeModelMonitor.reload();
	}
	
	public void addConfigurationNode(String node)
	{
        // Nothing is reloaded here, so a caller adding names should call refreshConfigurationTree
        // after the last one for them to appear.
        DefaultMutableTreeNode book = new DefaultMutableTreeNode(node);
        treeNodeConfiguration.add(book);
	}
	
	public void addSymbolNode(String node)
	{
	    DefaultMutableTreeNode book = new DefaultMutableTreeNode(node);
        treeSymbols.add(book);
	}
	
	public void refreshConfigurationTree()
	{
		treeModelMonitor.reload();
	}
			
    private void createNodes(DefaultMutableTreeNode top) 
    {
        DefaultMutableTreeNode category = null;
        DefaultMutableTreeNode book = null;
        DefaultMutableTreeNode book1 = null;
        DefaultMutableTreeNode book2 = null;
        
		// Builds the fixed tree under the Resources root. processTreeAdd and the renderer compare
		// against these node texts, so renaming a node means changing those checks as well.
		category = new DefaultMutableTreeNode("Configurations");
		top.add(category);
					
		book1 = new DefaultMutableTreeNode("Local");
        category.add(book1);
        
        book2 = new DefaultMutableTreeNode("Controller");
        category.add(book2);

        book =  new DefaultMutableTreeNode("Open");
        book1.add(book);
        book =  new DefaultMutableTreeNode("Save");
        book1.add(book);
        
        book =  new DefaultMutableTreeNode("Open");
        book2.add(book);
        // The Controller side's Open node is kept so that configuration names from the controller
        // can be added under it.
        treeNodeConfiguration = book;
        book =  new DefaultMutableTreeNode("Save");
        book2.add(book);
        
		//--------------------------------------------------------------------------
        category = new DefaultMutableTreeNode("I/O");
        top.add(category);    
        book = new DefaultMutableTreeNode("Analog");
        category.add(book);
        book = new DefaultMutableTreeNode("Digital");
        category.add(book);

		//--------------------------------------------------------------------------
        category = new DefaultMutableTreeNode("Flags");
        top.add(category);
        book = new DefaultMutableTreeNode("Group (32 bit)");
        category.add(book);
        String flg = "Flag";
        // Bit nodes are labelled 1 to 32; processTreeAdd turns a label into register 13200 plus
        // that number.
        for (int i=0; i!=32; i++)
        {
	        book = new DefaultMutableTreeNode(new StringBuffer()
	            .append(i+1).toString());
	        category.add(book);
        }
        
		//--------------------------------------------------------------------------
        category = new DefaultMutableTreeNode("Registers");
        top.add(category);
        book = new DefaultMutableTreeNode("Enter Manually");
        category.add(book);
        book = new DefaultMutableTreeNode("Flash Disk");
        category.add(book);
        book = new DefaultMutableTreeNode("HSpeed Counters");
        category.add(book);
        book = new DefaultMutableTreeNode("Motion");
        category.add(book);
        book = new DefaultMutableTreeNode("PWM");
        category.add(book);
        book = new DefaultMutableTreeNode("RTC");
        category.add(book);
        book = new DefaultMutableTreeNode("Scripts");
        category.add(book);
        book = new DefaultMutableTreeNode("Serial Port");
        category.add(book);
        book = new DefaultMutableTreeNode("Soft Counters");
        category.add(book);
        book = new DefaultMutableTreeNode("Tasks");
        category.add(book);
        book = new DefaultMutableTreeNode("Timer TIC");
        category.add(book);


        //--------------------------------------------------------------------------
        category = new DefaultMutableTreeNode("Symbols");
        top.add(category);
        book1 = new DefaultMutableTreeNode("Local");
        category.add(book1);
        book2 = new DefaultMutableTreeNode("Controller");
        category.add(book2);
        treeSymbols = book2;
   }

    //---------------------------------------------------------------------------
    // Internal frame events.
    //---------------------------------------------------------------------------

    public void internalFrameClosing(InternalFrameEvent e)
    {
    	System.out.println("AssignResources Frame Closing" + openFrameCount);
	    // Closing counts the frame out and shuts the session down, dropping it so any later
	    // connection starts fresh; this runs while the frame is closing, before it is disposed.
	    openFrameCount--;
	    setMonitoring(false, true);
    }
	
    public void internalFrameClosed(InternalFrameEvent e)
    {
    	System.out.println("Frame Closed");
    }
    
    public void internalFrameOpened(InternalFrameEvent e) {}
    
    public void internalFrameIconified(InternalFrameEvent e) {}
    
    public void internalFrameDeiconified(InternalFrameEvent e) {}
    
    public void internalFrameActivated(InternalFrameEvent e) {}
  
    public void internalFrameDeactivated(InternalFrameEvent e) {}
    
	//--------------------------------------------------------------------------
	// Run Updating
 	//--------------------------------------------------------------------------
 	
	public void run()
	{
	    // Every 2 seconds, while monitoring, every Value cell is increased by one, with "?" or any
	    // other non-integer text counted as 0 and becoming "1". The selected Value cell is left
	    // alone, as CommMonitor's poll does, so tableChanged does not write it to the controller.
	    // Monitoring is checked again between steps so a Disable stops the pass partway through.
	    // Interrupting the thread ends the loop.
	    try
	    {
	    	for (;;)
			{
				Thread.sleep(2000);
				if (!getMonitoring()) continue;
				// The row count is taken once per pass, and cells are read and written by view
				// index, with column 4 being Value because column reordering is off; a value of 41
				// becomes 42 on the next pass.
				int i = tableResource.getRowCount();
				int row = 0;
				while (i > 0)
				{
					Object obj = tableResource.getValueAt(row,1);
					obj = tableResource.getValueAt(row,4);
					int value = 0;
					if (!obj.toString().equals("?"))
                    {
                        try { value = Integer.parseInt(obj.toString()); } catch (NumberFormatException e) {}
                    }
					value++;
					if (!getMonitoring()) break;
					if (!(row == tableResource.getSelectedRow() && tableResource.getSelectedColumn() == 4))
						tableResource.setValueAt(Integer.toString(value), row, 4);
					if (!getMonitoring()) break;
					i--;
					row++;
				}
			}
	    }
	    catch (InterruptedException ex)
	    {
	        Thread.currentThread().interrupt(); //preserve the interrupt status
	        System.out.println("Monitor Thread shutting down");
	        return;
	    }
	}
	
}
