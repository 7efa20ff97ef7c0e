/*
 * Builds an internal frame for debugging tasks on a controller. The constructor opens a task
 * connection (CommTasks) and a break connection (CommBreak) and stops early if either one fails.
 * It then lays out a task tree, a source pane with a register watch table, and a four-row
 * breakpoint table. A left click on a task node parses that node's label into selectedTask and
 * selectedStep, which highlights the step's header line in the loaded source and sets the task
 * that the Step, Run and Restart commands act on. Symbol names in register queries and breakpoint
 * rows only resolve after File > Load Source has read a source file and then a symbol file.
 * Closing the frame shuts down both connections.
 */
package com.ctc.web.webmon.debugger;

import com.ctc.web.webmon.comm.CommBreak;
import com.ctc.web.webmon.comm.CommTasks;
import com.ctc.web.webmon.comm.Discovery;
import com.ctc.web.webmon.monitor.MonitorTableModel;
import com.ctc.web.webmon.monitor.Symbols;
import com.ctc.web.webmon.util.ExcelAdapter;
import com.ctc.web.webmon.util.SourceFilter;
import com.ctc.web.webmon.util.TableSorter;
import com.ctc.webbean.controller.Mutex;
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
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The constructor hands this frame to both connection objects, and the nested listener classes
 * read and write its fields directly, so the field names and types are shared with them.
 */
public class Quickstep extends JInternalFrame
	implements InternalFrameListener, TableModelListener
{
    /**
     * Holds one step header from the loaded source: its number, where its line starts in
     * sourcePane, an optional name, and the header length, which is used as the highlight span.
     */
    class Step
    {

	int stepNum;
	/**
	 * Document length just before the header line was appended, which is the start of that line in
	 * sourcePane.
	 */
	int offset;
	String stepName;
	/**
	 * Length of the header text without the appended CRLF, so a highlight covers only the header.
	 */
	int lineLength;

	Step(int stepNum, int offset, String stepName, int lineLength)
	{
	    this.stepNum = stepNum;
	    this.offset = offset;
	    this.stepName = stepName;
	    this.lineLength = lineLength;
	}
    }

    /**
     * Maps step numbers to Step records, keyed by the decimal string of the number. Adding a
     * number that is already present replaces the earlier record, so size() counts distinct step
     * numbers.
     */
    class StepCollection
    {

	private HashMap steps = new HashMap();

	public void add(Step stp)
	{
	    // For example, step 12 is stored under the key "12", and a second "[12]" header replaces
	    // it.
	    steps.put(Integer.toString(stp.stepNum), stp);
	}

	public Step get(int stepNum)
	{
	    // Returns null when no header with that number was loaded.
	    return (Step)steps.get(Integer.toString(stepNum));
	}

	public void remove(int stepNum)
	{
	    steps.remove(Integer.toString(stepNum));
	}

	public void clear()
	{
	    steps.clear();
	}

	public int size()
	{
	    return steps.size();
	}
    }

    /**
     * Mouse listener on the task tree. A right click opens the task popup, and a left single click
     * parses the selected node's label into the frame's selected task and step.
     */
    static class PopupTrigger extends MouseAdapter
    {

	final Quickstep quickstep;

	public void mouseReleased(MouseEvent e)
	{
	    // Double and triple clicks are ignored; only a click count of 1 is handled.
	    if(e.getClickCount() != 1)
		return;
	    boolean rightClick = SwingUtilities.isRightMouseButton(e);
	    int x = e.getX();
	    int y = e.getY();
	    if(rightClick)
	    {
		// The popup only appears once a left click has chosen a task; selectedTask starts at -1
		// and "Clear Selected" sets it back to -1.
		if(quickstep.selectedTask <= 0)
		    return;
		quickstep.m_popup.show(quickstep.treeTasks, x, y);
		return;
	    }
	    // A click on empty space gives row -1 or a null path and returns before any state changes.
	    int selRow = quickstep.treeTasks.getRowForLocation(e.getX(), e.getY());
	    TreePath path = quickstep.treeTasks.getPathForLocation(x, y);
	    if(path == null || selRow == -1)
		return;
	    quickstep.m_clickedPath = path;
	    String selection = path.toString();
	    // The label is read from the tree's current selection rather than from the clicked path,
	    // and the method returns when nothing is selected.
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)quickstep.treeTasks.getLastSelectedPathComponent();
	    if(node == null)
		return;
	    // path text has the form "[root, node, ...]"; strip the brackets and split into nodes
	    String valueSet[] = selection.split(", ");
	    int num = path.getPathCount();
	    int offset = 0;
	    String group = "";
	    // For a three-node path, the text "[root, a, b]" splits into "[root", "a", "b]", and these
	    // two trims leave {"root", "a", "b"}.
	    valueSet[0] = valueSet[0].substring(1);
	    int lgth = valueSet.length - 1;
	    valueSet[lgth] = valueSet[lgth].substring(0, valueSet[lgth].length() - 1);
	    // A path holding only the root (count 1) stops here, so clicking the root never changes
	    // the selected task.
	    if(num < 2)
		return;
	    num--;
	    // With num 3, num becomes 2 and the loop runs for offset 0 and 1, joining "root.a" into
	    // group; offset ends at 2, the index of the clicked node.
	    for(; num != offset; offset++)
	    {
		if(group.length() > 0)
		    group += ".";
		group += valueSet[offset];
	    }

	    // the clicked task label holds the task number and its current "line:step.xxx" position
	    quickstep.activeTask = valueSet[offset];
	    // The first five characters of the label are dropped. For example, a remainder "3 12:7.0"
	    // splits into {"3", "12:7.0"}, then {"12", "7.0"}, then {"7", "0"}, giving task 3 and step
	    // 7.
	    String tsk = quickstep.activeTask.substring(5);
	    String tskSet[] = tsk.split(" ");
	    // A label without the space and colon fields throws here, after activeTask was already set
	    // but before selectedTask and selectedStep change.
	    String stpLineSet[] = tskSet[1].split(":");
	    // "\\x2e" is the regex escape for a literal dot; a bare "." would match every character.
	    String stpSet[] = stpLineSet[1].split("\\x2e");
	    quickstep.selectedTask = Integer.parseInt(tskSet[0]);
	    quickstep.selectedStep = Integer.parseInt(stpSet[0]);
	    // When that step number was never loaded, sourceCodeUpdate returns false and the earlier
	    // highlight stays.
	    quickstep.sourceCodeUpdate(quickstep.selectedStep);
	}

	PopupTrigger(Quickstep quickstep)
	{
	    this.quickstep = quickstep;
	}
    }

    /**
     * Chooses an icon for each tree row from its label. The checks run in priority order: root,
     * breakpoint, executing, the selected task, then a plain leaf. Other rows keep the icon set by
     * the superclass.
     */
    static class CustomCellRenderer extends DefaultTreeCellRenderer
    {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, 
		boolean hasFocus)
	{
	    // -2 differs from the -1 that selectedTask holds when no task is chosen, so rows whose
	    // label is not parsed never get the attached icon.
	    int currentTask = -2;
	    boolean executing = false;
	    boolean breakpt = false;
	    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
	    String line = node.getUserObject().toString();
	    // task labels carry the task number after a five character prefix, then step and state fields
	    if(line != null && line.length() > 10)
	    {
		String tsk = line.substring(5);
		String tskSet[] = tsk.split(" ");
		currentTask = Integer.parseInt(tskSet[0]);
		if(tskSet[2].startsWith("BREAK"))
		    breakpt = true;
		else
		if(tskSet[1].startsWith("(*"))
		    executing = true;
	    }
	    // The root is tested first, so it never shows a task state icon. Only the root and leaf
	    // icons are checked for null; a missing break, executing or attached image is passed to
	    // setIcon as null.
	    if(node.getParent() == null && rootIcon != null)
		setIcon(rootIcon);
	    else
	    if(breakpt)
		setIcon(breakIcon);
	    else
	    if(executing)
		setIcon(executingIcon);
	    else
	    if(currentTask == quickstep.selectedTask)
		setIcon(attachedIcon);
	    else
	    if(leaf && leafIcon != null)
		setIcon(leafIcon);
	    // Returns the same renderer component for every row, configured for the current one.
	    return this;
	}

	/**
	 * Looks up the image through the class loader of Discovery. A missing resource is reported on
	 * the error stream and gives null instead of an exception.
	 */
	ImageIcon createImageIcon(String path)
	{
	    // The leading "/" in each path makes it absolute on the classpath.
	    URL imgURL = Discovery.class.getResource(path);
	    if(imgURL != null)
	    {
		return new ImageIcon(imgURL);
	    } else
	    {
		System.err.println("Couldn't find file: " + path);
		return null;
	    }
	}

	final Quickstep quickstep;
	ImageIcon rootIcon;
	ImageIcon leafIcon;
	ImageIcon breakIcon;
	ImageIcon attachedIcon;
	ImageIcon executingIcon;

	/**
	 * All five icons are loaded once, when the renderer is created.
	 */
	public CustomCellRenderer(Quickstep quickstep)
	{
	    this.quickstep = quickstep;
	    rootIcon = createImageIcon("/com/ctc/web/webmon/images/logo16.png");
	    leafIcon = createImageIcon("/com/ctc/web/webmon/images/device16.png");
	    attachedIcon = createImageIcon("/com/ctc/web/webmon/images/ZoomIn16.gif");
	    breakIcon = createImageIcon("/com/ctc/web/webmon/images/Stop16.gif");
	    executingIcon = createImageIcon("/com/ctc/web/webmon/images/FastForward16.gif");
	}
    }

    /**
     * Right-click listener on the source pane that queries the selected text. A number from 1 to
     * 32767 is read directly as a register. Any other text is resolved through the loaded symbols
     * and can then be added to the watch table.
     */
    static class RegisterTrigger extends MouseAdapter
    {

	final Quickstep quickstep;

	public void mouseReleased(MouseEvent e)
	{
	    if(e.getClickCount() != 1)
		return;
	    if(!SwingUtilities.isRightMouseButton(e))
	    {
		return;
	    } else
	    {
		// getSelectedText returns null when nothing is highlighted in the source.
		String regQuery = quickstep.sourcePane.getSelectedText();
		if(regQuery == null)
		{
		    System.out.println("Not a valid register");
		}
		System.out.println("Register '" + regQuery + "' selected");
		// Until a symbol file has loaded, no dialog appears, even for a numeric register.
		if(quickstep.regs == null)
		    return;
		try
		{
		    int val = Integer.parseInt(regQuery);
		    // The bounds exclude both ends: "100" queries register "100", while "0" and "40000"
		    // both get the invalid range message.
		    if(val < 32768 && val > 0)
		    {
			JOptionPane.showMessageDialog(quickstep.setup, "Symbol = " + val + "\r\nType  = Register\r\nValue  = " + quickstep.comm.getRegister(String.valueOf(val)) + "\r\n", "Resource Query", JOptionPane.INFORMATION_MESSAGE);
		    } else
		    {
			JOptionPane.showMessageDialog(quickstep.setup, "Symbol '" + regQuery + "' not found (Invalid range)?", "Resource Query", JOptionPane.INFORMATION_MESSAGE);
		    }
		}
		catch(Exception err)
		{
		    // not a plain register number, look it up as a symbol
		    Symbols.regEntry reg = quickstep.regs.getRegister(regQuery);
		    if(reg == null)
		    {
			JOptionPane.showMessageDialog(quickstep.setup, "Symbol '" + regQuery + "' not found?", "Resource Query", JOptionPane.INFORMATION_MESSAGE);
		    } else
		    {
			// The order of these two entries decides the index that showOptionDialog returns, so
			// swapping them would change which answer adds a watch.
			Object options[] = {
			    "No", "Add Watch"
			};
			String val = quickstep.comm.getRegister(reg.register);
			// A "?" reply means the register could not be read, so only the error is shown and no
			// watch is offered.
			if(val.equals("?"))
			{
			    JOptionPane.showMessageDialog(quickstep.setup, "Symbol '" + regQuery + "' references invalid or undefined Resource (input/output not plugged in)?", "Resource Query", JOptionPane.INFORMATION_MESSAGE);
			} else
			{
			    // The returned index points into options, so 1 means "Add Watch". Closing the dialog
			    // returns -1 and adds nothing.
			    int n = JOptionPane.showOptionDialog(quickstep.setup, "Alias   = " + reg.alias + "\r\nRegister= " + reg.register + "\r\nType    = " + reg.type + "\r\nValue    = " + val + "\r\n\r\nAdd to Watch Window?", "Resource Query", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
			    // The array order matches the watch columns Alias, Register, Type and Value added
			    // in setupSourcePanel.
			    if(n == 1)
				quickstep.tablemodelWatchWindow.addRow(new String[] {
				    reg.alias, reg.register, reg.type, val
				});
			}
		    }
		}
		return;
	    }
	}

	RegisterTrigger(Quickstep quickstep)
	{
	    this.quickstep = quickstep;
	}
    }

    /**
     * A distinct painter subclass, so removeHighlights can find and remove only the step highlight
     * and leave any other highlights in the text area alone.
     */
    static class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter
    {

	final Quickstep quickstep;

	public MyHighlightPainter(Quickstep quickstep, Color color)
	{
	    super(color);
	    this.quickstep = quickstep;
	}
    }


    /**
     * Each connection must come up before the UI is built. If either one fails, the constructor
     * returns with no menus or panels, the frame is never shown, and running stays false. The path
     * argument must not be null, because updateTitle calls its length().
     */
    public Quickstep(UserLogin user, String host, String path, ImageIcon logo)
    {
        super("Task Debugger", true, true, true, true);
        // setup is the parent component that RegisterTrigger uses for its dialogs.
        this.setup = this;
        background = Color.lightGray;
        this.host = host;
        this.path = path;
        login = user;
        if(logo != null)
            setFrameIcon(logo);
        // sourcePath is still "" at this point, so the title ends with a blank source name.
        updateTitle("Task Debugger - OFFLINE");
        comm = new CommTasks(this);
        if(!comm.isOnline())
        {
            JOptionPane.showMessageDialog(this, "Attempted Main connection to Controller and timed out.", "Tasks Connection error", JOptionPane.ERROR_MESSAGE);
            // A caller can tell this failed construction apart by isRunning() returning false.
            return;
        }
        commBreak = new CommBreak(this);
        if(!commBreak.isOnline())
        {
            JOptionPane.showMessageDialog(this, "Attempted Break connection to Controller and timed out.", "Break Connection error", JOptionPane.ERROR_MESSAGE);
            // The task connection is shut down when the break connection fails, so neither
            // connection stays open for a frame that will not be shown.
            comm.shutdown();
            return;
        }
        JMenu menuFile = new JMenu("File");
        menuFile.setMnemonic(KeyEvent.VK_F);
        JMenuItem itemLoad = new JMenuItem("Load Source");
        itemLoad.setMnemonic(KeyEvent.VK_L);
        menuFile.add(itemLoad);
        itemLoad.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Loading happens only once: regs becomes non-null only after both files are
                // chosen. If the symbol chooser is cancelled, regs stays null and Load Source can
                // be used again.
                if(regs != null)
                {
                    showErrorMessageBox("Source Load Error", "You may not re-load source once already loaded, exit Task Monitor first and restart.");
                    return;
                }
                File fileDsp = openFileChooser("loadDSP");
                if(fileDsp == null)
                    return;
                String localPath;
                if((localPath = fileDsp.getPath()) != null)
                    System.out.println(localPath);
                // A failed source read returns before the symbol chooser is shown.
                if(!loadQuickstep(fileDsp, localPath))
                    return;
                System.out.println("get symbols");
                File fileSym = openFileChooser("loadSYM");
                if(fileSym == null)
                    return;
                // Setting regs completes loading. Symbol lookups in RegisterTrigger and
                // updateBreakpoints depend on it being non-null.
                regs = new Symbols(fileSym);
            }

        });
        JMenuItem itemQuit = new JMenuItem("Quit");
        itemQuit.setMnemonic(KeyEvent.VK_Q);
        menuFile.add(itemQuit);
        itemQuit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // If a listener vetoes the close, the exception is dropped and the frame stays
                // open.
                try
                {
                    setClosed(true);
                }
                catch(PropertyVetoException err) { }
            }

        });
        JMenu menuBreak = new JMenu("Task Execution");
        menuBreak.setMnemonic(KeyEvent.VK_B);
        JMenuItem itmStep = new JMenuItem("Single Step");
        menuBreak.add(itmStep);
        // These three commands act on selectedTask, which only a left click on a task node sets;
        // with no task chosen (-1) they do nothing. They also do nothing once closing has set
        // commBreak to null.
        itmStep.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(commBreak != null && selectedTask > 0)
                    commBreak.setStep(selectedTask);
            }

        });
        JMenuItem itmRun = new JMenuItem("Continue/Run");
        menuBreak.add(itmRun);
        itmRun.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(commBreak != null && selectedTask > 0)
                    commBreak.setContinue(selectedTask);
            }

        });
        JMenuItem itmRestart = new JMenuItem("Restart Task");
        menuBreak.add(itmRestart);
        itmRestart.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(commBreak != null && selectedTask > 0)
                    commBreak.setRestartTask(selectedTask);
            }

        });
        menuBreak.addSeparator();
        JMenuItem itemAttached = new JMenuItem("Clear Selected");
        itemAttached.setMnemonic(KeyEvent.VK_A);
        menuBreak.add(itemAttached);
        itemAttached.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Clearing only resets the field. The tree shows no attached icon for that task
                // the next time its rows are rendered.
                selectedTask = -1;
            }

        });
        JMenu menuState = new JMenu("Controller Execution");
        menuState.setMnemonic(KeyEvent.VK_S);
        JMenuItem itemRun = new JMenuItem("Cancel Stop (Run)");
        itemRun.setMnemonic(KeyEvent.VK_C);
        menuState.add(itemRun);
        itemRun.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Each controller command calls cmdFailed when the connection reports false, and
                // does nothing at all once comm has been set to null on closing.
                if(comm != null && !comm.setRunning())
                    cmdFailed();
            }

        });
        JMenuItem itemStop = new JMenuItem("Stop All");
        itemStop.setMnemonic(KeyEvent.VK_C);
        menuState.add(itemStop);
        itemStop.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(comm != null && !comm.setStop())
                    cmdFailed();
            }

        });
        JMenuItem itemRestart = new JMenuItem("Restart All");
        itemRestart.setMnemonic(KeyEvent.VK_C);
        menuState.add(itemRestart);
        itemRestart.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(comm != null && !comm.setRestart())
                    cmdFailed();
            }

        });
        JMenuItem itemSoftReset = new JMenuItem("Soft Reset");
        itemSoftReset.setMnemonic(KeyEvent.VK_C);
        menuState.add(itemSoftReset);
        itemSoftReset.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(comm != null && !comm.setSoftReset())
                    cmdFailed();
            }

        });
        JMenu menuRefresh = new JMenu("Refresh");
        menuRefresh.setMnemonic(KeyEvent.VK_R);
        JMenuItem itemRefresh = new JMenuItem("Tasks");
        itemRefresh.setMnemonic(KeyEvent.VK_T);
        menuRefresh.add(itemRefresh);
        itemRefresh.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                refreshTasks();
            }

        });
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menuFile);
        menuBar.add(menuBreak);
        menuBar.add(menuState);
        menuBar.add(menuRefresh);
        setJMenuBar(menuBar);
        // The three panel builders create the tree, tables and text areas that the listeners and
        // refreshTasks use, so they must run before the first refresh below.
        tabctlQuickstep = new JPanel();
        tabctlQuickstep.setLayout(new BorderLayout());
        tabctlQuickstep.setBackground(background);
        tabctlQuickstep.add(setupTasksPanel(), BorderLayout.PAGE_START);
        tabctlQuickstep.add(setupSourcePanel(), BorderLayout.CENTER);
        tabctlQuickstep.add(setupBreakpointPanel(), BorderLayout.PAGE_END);
        getContentPane().add(tabctlQuickstep, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addInternalFrameListener(this);
        pack();
        validate();
        // Construction of the chooser is tried twice. If both attempts fail, fc stays null after
        // the error dialog, and the Load Source dialogs depend on it.
        try {
            fc = new JFileChooser();
        } catch (Exception err) {
            System.out.println("JFileChooser1 exception, try again..." + err.getMessage());
            try
            {
                fc = new JFileChooser();
            }
            catch(Exception err2)
            {
                System.out.println("JFileChooser2 exception, try again..." + err2.getMessage());
                JOptionPane.showMessageDialog(this, "ERROR Occurred", "Please close Tasks Monitor and try again.", JOptionPane.ERROR_MESSAGE);
            }
        }
        // A failed first fetch shows its own error dialog, but the frame is still made visible and
        // marked running.
        refreshTasks();
        setVisible(true);
        running = true;
    }

    public boolean isRunning()
    {
        return running;
    }

    public UserLogin getLogin()
    {
        return login;
    }

    public int getSelectedTask()
    {
        return selectedTask;
    }

    public String getHost()
    {
        return host;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * An empty path shows the host in the title instead. The source path is appended, and it stays
     * empty until a source file loads without error.
     */
    void updateTitle(String title)
    {
        if(getPath().length() == 0)
            setTitle(title + " (" + getHost() + ") " + sourcePath);
        else
            setTitle(title + " (" + getPath() + ") " + sourcePath);
    }

    public void cmdFailed()
    {
        JOptionPane.showMessageDialog(this, "Command failed, offline or disconnected.", "Command failed", JOptionPane.ERROR_MESSAGE);
    }

    public void showErrorMessageBox(String title, String message)
    {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void cmdSuccessful()
    {
        JOptionPane.showMessageDialog(this, "Command successful.", "Command", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * comm.getTasks fills quickstepTasks, which wraps the tree's root node. The title is set to
     * ONLINE before the fetch and back to OFFLINE on failure. A null comm, as after closing, also
     * counts as a failure and shows the dialog.
     */
    public boolean refreshTasks()
    {
        boolean status = false;
        if(comm != null)
        {
            updateTitle("Task Debugger - ONLINE");
            if(comm.getTasks(quickstepTasks))
                status = true;
        }
        if(!status)
        {
            updateTitle("Task Debugger - OFFLINE");
            JOptionPane.showMessageDialog(this, "Initialization failed, communications error!", "Initialization error", JOptionPane.ERROR_MESSAGE);
        }
        return status;
    }

    /**
     * faultStatus 0 means no fault. Otherwise it is used directly as an index into faultCodes, so
     * it must be 0 to 58. Both step fields are shown one-based: faultStep 4 displays "Error Step:
     * 5".
     */
    public void updateFaultInfo()
    {
        if(faultStatus == 0)
        {
            lblfaultTask.setText("Fault Task : None");
            lblfaultStatus.setText("Fault Status:");
            lblfaultData.setText("Fault Data :");
        } else
        {
            lblfaultTask.setText("Fault Task : " + faultTask + "  Start Step: " + (faultTaskFirstStep + 1) + "  Error Step: " + (faultStep + 1));
            lblfaultStatus.setText("Fault Status: " + faultCodes[faultStatus]);
            lblfaultData.setText("Fault Data : " + faultData);
        }
    }

    /**
     * The root node has an empty label, which the renderer leaves unparsed. Tasks is given the
     * same root node that the tree model uses, so task nodes added under it belong to this tree.
     */
    private JSplitPane setupTasksPanel()
    {
        taskNodes = new DefaultMutableTreeNode("");
        treeModelMonitor = new DefaultTreeModel(taskNodes);
        treeTasks = new JTree(treeModelMonitor);
        treeTasks.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeTasks.setVisibleRowCount(10);
        treeTasks.setScrollsOnExpand(true);
        CustomCellRenderer renderer = new CustomCellRenderer(this);
        treeTasks.setCellRenderer(renderer);
        // setupTree needs treeTasks to exist, because it attaches the popup and the click listener
        // to it.
        setupTree();
        quickstepTasks = new Tasks(taskNodes);
        // At this point the tree holds only the root row, so only the root is expanded.
        expandAll(treeTasks);
        JScrollPane treeView = new JScrollPane(treeTasks, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left, BoxLayout.PAGE_AXIS));
        left.setBackground(background);
        left.add(treeView);
        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.PAGE_AXIS));
        right.setBackground(background);
        breakPane = new JTextArea(10, 20);
        breakPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        breakPane.setEditable(false);
        JScrollPane breakScrollPane = new JScrollPane(breakPane);
        breakScrollPane.setPreferredSize(new Dimension(100, 150));
        breakPane.setLineWrap(false);
        right.add(new JLabel("Attached Task Execution Information:"));
        right.add(breakScrollPane);
        lblfaultTask = new JLabel("Fault Task : None");
        lblfaultStatus = new JLabel("Fault Status:");
        lblfaultData = new JLabel("Fault Data :");
        right.add(lblfaultTask);
        right.add(lblfaultStatus);
        right.add(lblfaultData);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        splitPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        return splitPane;
    }

    /**
     * Source text is read-only, and a right click on selected text goes to RegisterTrigger. The
     * watch table displays a TableSorter over MonitorTableModel, so after a header click the row
     * numbers on screen differ from the model's row numbers. The Remove handler converts between
     * them with modelRow.
     */
    private JSplitPane setupSourcePanel()
    {
        sourcePane = new JTextArea(7, 80);
        sourcePane.setAlignmentX(Component.LEFT_ALIGNMENT);
        sourcePane.setEditable(false);
        JScrollPane sourceScrollPane = new JScrollPane(sourcePane);
        sourceScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        sourcePane.addMouseListener(new RegisterTrigger(this));
        sourcePane.setLineWrap(false);
        sourcePane.setText("");
        JPanel watchPanel = new JPanel();
        watchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        watchPanel.setBackground(background);
        watchPanel.setLayout(new BoxLayout(watchPanel, BoxLayout.PAGE_AXIS));
        tablemodelWatchWindow = new MonitorTableModel();
        TableSorter sorter = new TableSorter(tablemodelWatchWindow);
        // columnAtPoint gives a screen column index. Column reordering is disabled below, so it
        // equals the model column and can index columnToolTipsWatch. Outside any column it is -1,
        // the array access throws, and the default tooltip is used.
        tableWatchWindow = new JTable(sorter) {

            public String getToolTipText(MouseEvent e)
            {
                String tip = null;
                java.awt.Point p = e.getPoint();
                int column = columnAtPoint(p);
                try
                {
                    tip = columnToolTipsWatch[column];
                }
                catch(RuntimeException e1) { }
                if(tip == null)
                    tip = super.getToolTipText(e);
                return tip;
            }

        };
        sorter.addMouseListenerToHeaderInTable(tableWatchWindow);
        tableWatchWindow.setPreferredScrollableViewportSize(new Dimension(150, 150));
        JScrollPane scrollWatchPane = new JScrollPane(tableWatchWindow);
        scrollWatchPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        tablemodelWatchWindow.addColumn("Alias");
        tablemodelWatchWindow.addColumn("Register");
        tablemodelWatchWindow.addColumn("Type");
        tablemodelWatchWindow.addColumn("Value");
        tableWatchWindow.getTableHeader().setReorderingAllowed(false);
        // Registers tableChanged, which decides which edits are written back to the controller.
        tablemodelWatchWindow.addTableModelListener(this);
        new ExcelAdapter(tableWatchWindow);
        watchPanel.add(scrollWatchPane);
        watchPanel.setPreferredSize(new Dimension(250, 250));
        watchPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        watchPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        watchPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        JButton btnRefresh = new JButton("Refresh");
        btnRefresh.setAlignmentX(Component.LEFT_ALIGNMENT);
        JButton btnRemove = new JButton("Remove");
        btnRemove.setAlignmentX(Component.LEFT_ALIGNMENT);
        btnRemove.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // The selection is read again after each removal, so every selected row is removed
                // one at a time until none is selected. Each screen row is converted to its model
                // row first.
                for(int rowSelected = tableWatchWindow.getSelectedRow(); rowSelected >= 0; rowSelected = tableWatchWindow.getSelectedRow())
                    tablemodelWatchWindow.removeRow(((TableSorter)tableWatchWindow.getModel()).modelRow(rowSelected));

            }

        });
        btnRefresh.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Each row's register number is read from column 1 on screen, and the controller's
                // reply is placed in column 3 of the same row.
                for(int rowSelected = 0; rowSelected < tableWatchWindow.getRowCount(); rowSelected++)
                {
                    String val = comm.getRegister((String)tableWatchWindow.getValueAt(rowSelected, 1));
                    tableWatchWindow.setValueAt(val, rowSelected, 3);
                }

            }

        });
        watchPanel.add(btnRefresh);
        watchPanel.add(btnRemove);
        JScrollPane watchScrollPane = new JScrollPane(watchPanel);
        watchScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sourceScrollPane, watchScrollPane);
        splitPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        return splitPane;
    }

    public JTable getWatchTable()
    {
        return tableWatchWindow;
    }

    public boolean hexEnabled()
    {
        return false;
    }

    public void tableChanged(TableModelEvent e)
    {
        int row = e.getFirstRow();
        int column = e.getColumn();
        int activeRow = tableWatchWindow.getSelectedRow();
        int activeColumn = tableWatchWindow.getSelectedColumn();
        // Only a change in the selected cell of the Value column is written back. Changes to other
        // cells, such as rows added by code, and rows added or removed are not sent. The event
        // names a model row, the selection a row on screen (a header click sorts the table);
        // CommTasks reads the screen row.
        if(e.getType() == TableModelEvent.UPDATE && activeColumn == 3
            && ((TableSorter)tableWatchWindow.getModel()).modelRow(activeRow) == row)
        {
            Object data = tablemodelWatchWindow.getValueAt(row, column);
            comm.writeValue(data, activeRow, column);
        }
    }

    private boolean loadQuickstep(File file, String localPath)
    {
        // Rejects a null file or path before anything is cleared.
        if(localPath == null || file == null)
            return false;
        boolean result = false;
        BufferedReader in = null;
        // The pane, step map and source path are cleared before reading. If the load fails, the
        // pane and steps keep whatever was read up to the failure, while sourcePath stays "".
        sourcePane.setText("");
        stepArray.clear();
        sourcePane.setCaretPosition(0);
        sourcePath = "";
        updateTitle("Task Debugger - Online");
        try
        {
            in = new BufferedReader(new FileReader(file));
            do
            {
                String Instr;
                // Reaching the end of the file is the only way result becomes true.
                if((Instr = in.readLine()) == null)
                {
                    result = true;
                    break;
                }
                // Blank lines are not appended at all, so they take no space in the pane and do
                // not count toward later offsets.
                if(!Instr.equals(""))
                {
                    // The caret is kept at the end of the document, so this is the current length.
                    // For example, "[1] start" is stored at offset 0 with length 9, and the next
                    // line starts at 11 because of the two CRLF characters.
                    int offset = sourcePane.getCaretPosition();
                    sourcePane.append(Instr + "\r\n");
                    // step header lines look like "[number]" or "[number] name"
                    if(Instr.startsWith("["))
                    {
                        String stepName = "";
                        if(!Instr.endsWith("]"))
                        {
                            // Only the first word after the brackets becomes the name: "[3] init"
                            // gives name "init" and number "3", while "[3]" gives an empty name.
                            String strSet[] = Instr.split(" ");
                            stepName = strSet[1];
                        }
                        int idx = Instr.indexOf(']');
                        String stepNum = Instr.substring(1, idx);
                        // The text between the brackets must be an integer. Otherwise the load
                        // fails as a read error does. A repeated step number keeps the later line.
                        int stp = Integer.parseInt(stepNum);
                        Step newStep = new Step(stp, offset, stepName, Instr.length());
                        stepArray.add(newStep);
                    }
                    sourcePane.setCaretPosition(sourcePane.getDocument().getLength());
                }
            } while(true);
        }
        catch(Exception err)
        {
            result = false;
        }
        // The reader is closed whether the loop ended normally or by an exception.
        if(in != null)
            try
            {
                in.close();
            }
            catch(IOException err) { }
        if(result)
        {
            // sourcePath is recorded only on success, and the title is rebuilt so that it shows
            // the path.
            sourcePath = localPath;
            updateTitle("Task Debugger - Online");
        }
        return result;
    }

    /**
     * Accepts only step numbers from 1 up to the count of distinct loaded steps. For example, with
     * five headers loaded, step 7 returns false even if "[7]" exists. It returns true after
     * highlighting the header and scrolling to it.
     */
    public boolean sourceCodeUpdate(int stepnum)
    {
        int count = stepArray.size();
        if(stepnum > count || stepnum <= 0)
            return false;
        Step stp = stepArray.get(stepnum);
        if(stp == null)
            return false;
        if(stp.stepNum == stepnum)
        {
            highlight(sourcePane, stp.offset, stp.lineLength);
            // Moving the caret to the start of the header scrolls the source pane so that the line
            // is in view.
            sourcePane.setCaretPosition(stp.offset);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The earlier step highlight is removed before the new one is added, so at most one step is
     * highlighted. An invalid range is swallowed and leaves no highlight.
     */
    public void highlight(JTextArea textComp, int start, int length)
    {
        removeHighlights(textComp);
        try
        {
            Highlighter hilite = textComp.getHighlighter();
            hilite.addHighlight(start, start + length, myHighlightPainter);
        }
        catch(Exception err) { }
    }

    /**
     * Only highlights drawn by MyHighlightPainter are removed; other highlights, such as the text
     * selection, are kept.
     */
    public void removeHighlights(JTextArea textComp)
    {
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight hilites[] = hilite.getHighlights();
        for(int i = 0; i < hilites.length; i++)
            if(hilites[i].getPainter() instanceof MyHighlightPainter)
                hilite.removeHighlight(hilites[i]);

    }

    /**
     * The table always has four rows; updateBreakpoints sends row i as breakpoint number i + 1.
     * Each row starts as task 1 with an empty step and register, access "R/W", logic and value
     * "NOT USED", and disabled.
     */
    private JPanel setupBreakpointPanel()
    {
        Object breakdata[][] = {
            {
                new Integer(1), "", "", "R/W", "NOT USED", "NOT USED", Boolean.FALSE
            }, {
                new Integer(1), "", "", "R/W", "NOT USED", "NOT USED", Boolean.FALSE
            }, {
                new Integer(1), "", "", "R/W", "NOT USED", "NOT USED", Boolean.FALSE
            }, {
                new Integer(1), "", "", "R/W", "NOT USED", "NOT USED", Boolean.FALSE
            }
        };
        JComboBox comboAccess = new JComboBox();
        comboAccess.addItem("NOT USED");
        comboAccess.addItem("R/W");
        comboAccess.addItem("Read");
        comboAccess.addItem("Write");
        JComboBox comboLogic = new JComboBox();
        comboLogic.addItem("NOT USED");
        comboLogic.addItem("=");
        comboLogic.addItem("<");
        comboLogic.addItem("<=");
        comboLogic.addItem(">");
        comboLogic.addItem(">=");
        tableBreak = new JTable() {

            protected JTableHeader createDefaultTableHeader()
            {
                // The header tooltip converts the screen column to its model index before indexing
                // columnToolTipsBreak.
                return new JTableHeader(columnModel) {

                    public String getToolTipText(MouseEvent e)
                    {
                        java.awt.Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX(p.x);
                        int realIndex = columnModel.getColumn(index).getModelIndex();
                        return columnToolTipsBreak[realIndex];
                    }

                };
            }

        };
        JScrollPane breakScrollPane = new JScrollPane(tableBreak);
        breakScrollPane.setPreferredSize(new Dimension(100, 100));
        tablemodelBreak = new DefaultTableModel();
        tableBreak.setModel(tablemodelBreak);
        tablemodelBreak.addColumn("Task");
        tablemodelBreak.addColumn("Step");
        tablemodelBreak.addColumn("Register");
        tablemodelBreak.addColumn("Access");
        tablemodelBreak.addColumn("Logic");
        tablemodelBreak.addColumn("Value");
        tablemodelBreak.addColumn("Enabled");
        TableColumn accessColumn = tableBreak.getColumnModel().getColumn(3);
        TableColumn logicColumn = tableBreak.getColumnModel().getColumn(4);
        TableColumn enableColumn = tableBreak.getColumnModel().getColumn(6);
        // Access and Logic are edited through combo boxes whose entries are the strings that
        // updateBreakpoints translates. The Enabled column uses the Boolean check-box renderer and
        // editor.
        accessColumn.setCellEditor(new DefaultCellEditor(comboAccess));
        logicColumn.setCellEditor(new DefaultCellEditor(comboLogic));
        DefaultTableCellRenderer renderer1 = new DefaultTableCellRenderer();
        renderer1.setToolTipText("Click for desired Access Type to Break on");
        accessColumn.setCellRenderer(renderer1);
        DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer();
        renderer2.setToolTipText("Click for desired Logic to use for Break");
        logicColumn.setCellRenderer(renderer2);
        logicColumn.setCellEditor(new DefaultCellEditor(comboLogic));
        enableColumn.setCellRenderer(tableBreak.getDefaultRenderer(Boolean.class));
        enableColumn.setCellEditor(tableBreak.getDefaultEditor(Boolean.class));
        tablemodelBreak.addRow(breakdata[0]);
        tablemodelBreak.addRow(breakdata[1]);
        tablemodelBreak.addRow(breakdata[2]);
        tablemodelBreak.addRow(breakdata[3]);
        JPanel breakPanel = new JPanel();
        breakPanel.setPreferredSize(new Dimension(100, 100));
        breakPanel.setBackground(background);
        breakPanel.setLayout(new BoxLayout(breakPanel, BoxLayout.LINE_AXIS));
        breakPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        breakPanel.add(breakScrollPane);
        JPanel btnPanel = new JPanel();
        btnPanel.setBackground(background);
        btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.PAGE_AXIS));
        JButton btnUpdate = new JButton("Update");
        btnPanel.add(btnUpdate);
        JButton btnClearAll = new JButton("Clear ");
        btnPanel.add(btnClearAll);
        btnUpdate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // An open cell edit is committed first, so the table holds the typed value when it
                // is read.
                stopEditting();
                if(commBreak != null)
                    updateBreakpoints();
            }

        });
        btnClearAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // The Enabled boxes are unchecked only after the controller confirms the clear, so
                // the table does not show breakpoints as off when the clear failed.
                stopEditting();
                if(comm != null)
                    if(comm.setClearAllBreakpoints(true))
                    {
                        for(int i = 0; i != 4; i++)
                            tableBreak.setValueAt(Boolean.FALSE, i, 6);

                    } else
                    {
                        cmdFailed();
                    }
            }

        });
        breakPanel.add(btnPanel);
        tableBreak.getTableHeader().setReorderingAllowed(false);
        return breakPanel;
    }

    /**
     * Clears all breakpoints on the controller, then sends each enabled row in order. If a row
     * fails after at least one was sent, the breakpoints already sent are cleared again before
     * returning false, so no partial set is left. It shows a success dialog and returns true when
     * every enabled row was sent, and also when no row was enabled, in which case all breakpoints
     * are simply cleared.
     */
    public boolean updateBreakpoints()
    {
        boolean didOne = false;
        if(!comm.setClearAllBreakpoints(false))
        {
            showErrorMessageBox("Breakpoint Error", "Communications failure, offline?\r\n");
            return false;
        }
        for(int i = 0; i != 4; i++)
        {
            // Enabled is compared by its text, so only the Boolean TRUE from the check box counts
            // as on.
            String enabled = tableBreak.getValueAt(i, 6).toString();
            if(enabled.equals("true"))
                try
                {
                    String Task = tableBreak.getValueAt(i, 0).toString();
                    if(Task == null)
                        return false;
                    // A non-numeric task throws here and goes to the outer catch, which reports a
                    // table read error.
                    int tsk = Integer.parseInt(Task);
                    if(tsk <= 0)
                    {
                        if(didOne)
                            comm.setClearAllBreakpoints(true);
                        showErrorMessageBox("Breakpoint Error", "Bad Task number listed in table.\r\n");
                        return false;
                    }
                    String Step = tableBreak.getValueAt(i, 1).toString();
                    if(Step == null)
                        Step = "";
                    else
                    if(!Step.equals(""))
                        try {
                            // A numeric step is sent as typed, e.g. "12". Any other text is taken
                            // as a step symbol and replaced by its step number from the symbol
                            // file.
                            Integer.parseInt(Step);
                        }  catch (Exception err2) {
                            // not numeric, resolve it as a step symbol
                            if(regs == null)
                            {
                                if(didOne)
                                    comm.setClearAllBreakpoints(true);
                                JOptionPane.showMessageDialog(this, "Must load source code to use symbols!", "Breakpoint Step Query", JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            }
                            Symbols.stepEntry stp = regs.getStep(Step);
                            if(stp == null)
                            {
                                if(didOne)
                                    comm.setClearAllBreakpoints(true);
                                JOptionPane.showMessageDialog(this, "Symbol '" + Step + "' not found?", "Breakpoint Step Query", JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            } else
                            {
                                Step = stp.step;
                            }
                        }
                        
                    String Register = tableBreak.getValueAt(i, 2).toString();
                    if(Register == null)
                        Register = "";
                    else
                    if(!Register.equals(""))
                    	try {
                    		// Registers follow the same rule as steps: a number is kept, and a
                    		// name is replaced by its register from the symbol file.
                    		Integer.parseInt(Register);
                    	} catch (Exception err1) {
                            // not numeric, resolve it as a register symbol
                            if(regs == null)
                            {
                                if(didOne)
                                    comm.setClearAllBreakpoints(true);
                                JOptionPane.showMessageDialog(this, "Must load source code to use symbols!", "Breakpoint Register Query", JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            }
                            Symbols.regEntry reg = regs.getRegister(Register);
                            if(reg == null)
                            {
                                if(didOne)
                                    comm.setClearAllBreakpoints(true);
                                JOptionPane.showMessageDialog(this, "Symbol '" + Register + "' not found?", "Breakpoint Register Query", JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            } else
                            {
                                Register = reg.register;
                            }
                    	}
                    // A breakpoint needs a step or a register; a row with neither is rejected.
                    if(Step.length() == 0 && Register.length() == 0)
                    {
                        if(didOne)
                            comm.setClearAllBreakpoints(true);
                        showErrorMessageBox("Breakpoint Error", "Must have either Step or Register set.\r\n");
                        return false;
                    }
                    // "R/W" and "NOT USED" are both sent as an empty access, while "Read" and
                    // "Write" are sent as shown.
                    String Access = tableBreak.getValueAt(i, 3).toString();
                    if(Access == null)
                        Access = "";
                    else
                    if(Access.equals("R/W"))
                        Access = "";
                    if(Access.equals("NOT USED"))
                        Access = "";
                    String Logic = tableBreak.getValueAt(i, 4).toString();
                    if(Logic == null)
                        Logic = "";
                    if(Logic.equals("NOT USED"))
                        Logic = "";
                    // "NOT USED" means no value. Any other text must parse as an integer and is
                    // normalized, so "007" is sent as "7". An empty cell fails the parse and stops
                    // the update.
                    String Value = tableBreak.getValueAt(i, 5).toString();
                    if(Value != null)
                        if(Value.equals("NOT USED"))
                        {
                            Value = "";
                        } else
                        {
                            try
                            {
                                int val = Integer.parseInt(Value);
                                Value = String.valueOf(val);
                            }
                            catch(Exception err1)
                            {
                                if(didOne)
                                    comm.setClearAllBreakpoints(true);
                                showErrorMessageBox("Breakpoint Error", "Value must be valid integer!\r\n");
                                return false;
                            }
                        }
                    else
                        Value = "";
                    // Without a logic operator the value is dropped: Logic "NOT USED" with Value
                    // "5" sends an empty value.
                    if(Logic.length() == 0)
                        Value = "";
                    boolean result = commBreak.setBreakpoint(i + 1, tsk, Step, Register, Access, Logic, Value);
                    if(!result)
                    {
                        if(didOne)
                            commBreak.setClearAllBreakpoints();
                        showErrorMessageBox("Breakpoint Error", "Communications failure, offline?\r\n");
                        return false;
                    }
                    // From here on, a failure in a later row must clear the breakpoints this one
                    // set.
                    didOne = true;
                }
                catch(Exception err)
                {
                    // This catches parse errors and null cells from any row, and returns without
                    // sending the clear.
                    showErrorMessageBox("Breakpoint Error", "Error reading Breakpoint table!\r\n" + err.getMessage());
                    return false;
                }
        }

        cmdSuccessful();
        return true;
    }

    /**
     * Stops the table's default String editor so that a pending text edit is stored in the model;
     * any exception is ignored.
     */
    private void stopEditting()
    {
        TableCellEditor editor = tableBreak.getDefaultEditor(String.class);
        if(editor != null)
            try
            {
                editor.stopCellEditing();
            }
            catch(Exception err) { }
    }

    public void expandAll(JTree tree)
    {
        // getRowCount is read on every pass, and expanding a row adds its children below it, so
        // rows revealed during the loop are expanded as well.
        for(int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);

    }

    public void expandAll2Last(JTree tree)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        // scrollPathToVisible expands the ancestors of the last leaf as needed and scrolls it into
        // view.
        tree.scrollPathToVisible(new TreePath(root.getLastLeaf().getPath()));
    }

    public void collapseAll(JTree tree)
    {
        // Rows are collapsed from the bottom up, so collapsing a row never shifts the indices of
        // rows not yet visited.
        for(int row = tree.getRowCount() - 1; row >= 0; row--)
            tree.collapseRow(row);

    }

    /**
     * The popup offers the same Step, Continue and Restart commands as the Task Execution menu,
     * under the same rules. PopupTrigger shows it at the click position.
     */
    private void setupTree()
    {
        m_popup = new JPopupMenu();
        m_popup.addSeparator();
        itemStep = new JMenuItem("Step");
        itemStep.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(commBreak != null && selectedTask > 0)
                    commBreak.setStep(selectedTask);
            }

        }
);
        m_popup.add(itemStep);
        itemRun = new JMenuItem("Continue/Run");
        itemRun.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(commBreak != null && selectedTask > 0)
                    commBreak.setContinue(selectedTask);
            }

        }
);
        m_popup.add(itemRun);
        itemRestart = new JMenuItem("Restart Task");
        itemRestart.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(commBreak != null && selectedTask > 0)
                    commBreak.setRestartTask(selectedTask);
            }

        }
);
        m_popup.add(itemRestart);
        treeTasks.add(m_popup);
        treeTasks.addMouseListener(new PopupTrigger(this));
    }

    /**
     * The type string selects the dialog: "save", "loadDSP" or "loadSYM". Any other string, or a
     * cancelled dialog, returns null. Each load call adds its filter to the one shared chooser fc,
     * and preselects "*" in the chooser's current directory with a backslash separator.
     */
    private File openFileChooser(String type)
    {
        if(type.equals("save"))
        {
            String defaultFileName = "*.*";
            fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + "\\" + defaultFileName));
            fc.updateUI();
            int returnVal = fc.showSaveDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                return fc.getSelectedFile();
            } else
            {
                return null;
            }
        }
        if(type.equals("loadDSP"))
        {
            String defaultFileName = "*";
            fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + "\\" + defaultFileName));
            fc.addChoosableFileFilter(new SourceFilter("dsp", "Quickstep Source"));
            fc.setAcceptAllFileFilterUsed(false);
            fc.setApproveButtonText("Load Quickstep Program");
            fc.updateUI();
            int returnVal = fc.showDialog(this, "Select Quickstep Source File");
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                return fc.getSelectedFile();
            } else
            {
                return null;
            }
        }
        if(type.equals("loadSYM"))
        {
            String defaultFileName = "*";
            fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + "\\" + defaultFileName));
            fc.addChoosableFileFilter(new SourceFilter("sym", "Quickstep Symbols"));
            fc.setAcceptAllFileFilterUsed(false);
            fc.setApproveButtonText("Load Quickstep Symbols");
            fc.updateUI();
            int returnVal = fc.showDialog(this, "Select Quickstep Symbol File");
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                return fc.getSelectedFile();
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Shuts down both connections and sets them to null. The menu and button handlers check for
     * null, so they do nothing after this.
     */
    public void internalFrameClosing(InternalFrameEvent e)
    {
        System.out.println("Closing");
        if(comm != null)
        {
            comm.shutdown();
            comm = null;
        }
        if(commBreak != null)
        {
            commBreak.shutdown();
            commBreak = null;
        }
    }

    public void internalFrameClosed(InternalFrameEvent e)
    {
        System.out.println("Closed");
    }

    public void internalFrameOpened(InternalFrameEvent e)
    {
    }

    public void internalFrameIconified(InternalFrameEvent e)
    {
        System.out.println("Iconified");
    }

    public void internalFrameDeiconified(InternalFrameEvent e)
    {
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
    }

    public void internalFrameDeactivated(InternalFrameEvent e)
    {
    }

    public JTree treeTasks;
    public DefaultTreeModel treeModelMonitor;
    JTable tableBreak;
    JTable tableWatchWindow;
    MonitorTableModel tablemodelWatchWindow;
    DefaultTableModel tablemodelBreak;
    public JTextArea breakPane;
    JTextArea sourcePane;
    String sourceFile = "";
    /**
     * Filled by loadQuickstep and read by sourceCodeUpdate; it is empty until a source file has
     * been read.
     */
    StepCollection stepArray = new StepCollection();
    Highlighter.HighlightPainter myHighlightPainter = new MyHighlightPainter(this, Color.cyan);
    String sourcePath = "";
    /**
     * Null until a symbol file is chosen. A non-null value blocks reloading and enables symbol
     * lookups.
     */
    public Symbols regs;
    JPanel left;
    JPanel right;
    JLabel lblAttachedTask;
    protected JPopupMenu m_popup;
    protected TreePath m_clickedPath;
    protected DefaultMutableTreeNode taskNodes;
    JMenuItem itemStep;
    JMenuItem itemRun;
    JMenuItem itemRestart;
    /**
     * -1 means no task is chosen. PopupTrigger sets it from the task number in the clicked label,
     * and all task commands and the attached icon use it.
     */
    int selectedTask = -1;
    int selectedStep = -1;
    /**
     * Full label of the last clicked task node, including the prefix that is stripped when
     * parsing.
     */
    String activeTask = "";
    JLabel lblfaultTask;
    JLabel lblfaultStatus;
    JLabel lblfaultData;
    public Mutex breakWindowLock = new Mutex();
    /**
     * Fault fields are shown by updateFaultInfo: faultStatus indexes faultCodes, and both step
     * fields are zero-based and displayed plus one.
     */
    public int faultTask;
    public int faultStep;
    public int faultData;
    public int faultStatus;
    public int faultTaskFirstStep;
    Color background;
    public Tasks quickstepTasks;
    UserLogin login;
    JPanel tabctlQuickstep;
    int XDim = 700;
    int YDim = 600;
    int YtableDim = 30;
    public CommTasks comm;
    public CommBreak commBreak;
    JFileChooser fc;
    String host;
    String path;
    boolean running;
    Quickstep setup;
    /**
     * One entry for each of the seven breakpoint columns, indexed by model column.
     */
    protected String columnToolTipsBreak[] = {
        "<html><pre>Quickstep Task number to set Breakpoint for.</pre>", "<html><pre>Optional Task Step to break on prior to execution.</pre>", "<html><pre>Optional Register Access to monitor @ Step, if set.</pre>", "<html><pre>Register access method to monitor for.</pre>", "<html><pre>Logic to use when comparing Register to Value.</pre>", "<html><pre>Value to use as comparison to Register.</pre>", "<html><pre>Enabled if checked.</pre>"
    };
    /**
     * One entry for each of the four watch columns, in the order the columns are added.
     */
    protected String columnToolTipsWatch[] = {
        "<html><pre><strong>Alias</strong> is a symbolic reference assigned to a\r\nparticular resource.  It may be a default name,\r\nloaded from a Quickstep Symbol file, or\r\nmanually entered.</pre>", "<html><pre><strong>Register</strong> is the actual register number for\r\nthe desired resource.  Almost all resources\r\ncan be access by registers.</pre>", "<html><pre><strong>Type</strong> is the category (Group) assigned to a resource.\r\nNote that your can sort by selecting the table header.</pre>", "<html><pre><strong>Value</strong> is the current contents of the register when\r\nmonitoring or the last read when disabled.\r\nThe cell may be edited to write a new value.</pre>"
    };
    /**
     * Indexed by fault status: entry 0 is "SUCCESS", and the 59 entries cover statuses 0 to 58.
     */
    protected String faultCodes[] = {
        "SUCCESS", "ERROR_ILLEGAL_INST = 1, illegal instruction opcode", "ERROR_CORRUPT = 2, corrupt program data", "ERROR_NO_STEP = 3, dest. step doesnt exist", "ERROR_BAD_THUMB = 4, bad data from thumbwheel", "ERROR_NO_STEP_1 = 5, step#1 doesnt exist", "ERROR_MAX_TASKS = 6, too many tasks", "ERROR_NO_STEPPER_MOTOR\t= 7, no such stepping motor #", "ERROR_STEPPER_NOT_READY = 8, stepping motor not ready", "ERROR_NOT_PROF = 9, stepping motor not profiled", 
        "ERROR_NO_SERVO = 10, no such servo #", "ERROR_SERVO_NOT_READY = 11, servo not ready", "ERROR_SERVO = 12, servo error, n.e.c.", "ERROR_NO_REG = 13, no such register exists", "ERROR_NO_COL = 14, no such data table col", "ERROR_NO_ROW = 15, no such data table row", "ERROR_NO_PROTO = 16, no such prototype board", "ERROR_SAMPLE_T = 17, illegal sample time", "ERROR_NO_AIN = 18, no such analog input #", "ERROR_NO_AOUT = 19, no such analog output #", 
        "ERROR_NO_DISP = 20, no such display #", "ERROR_DIG_INP = 21, no such digital input #", "ERROR_DIG_OUT = 22, no such digital output #", "ERROR_NO_THUMB = 23, no such thumbwheel #", "ERROR_ILLEGAL_VAL = 24, illegal (data table) value", "ERROR_XMIT = 25, transmitter busy", "ERROR_DIV_ZERO = 26, divide-by-zero error", "ERROR_OO_RANGE = 27, generic data-out-of-range", "ERROR_HARDWARE = 28, hardware fault", "ERROR_NET_ACCESS = 29, network access problem", 
        "ERROR_NET_TIMEOUT = 30, network access timeout", "ERROR_NET_BUSY = 31, network access busy", "ERROR_NET_RQST_LOST = 32, network request lost", "ERROR_NET_BAD_RESPONSE = 33, network bad response", "ERROR_NET_BAD_MSG = 34, network bad return message", "ERROR_NO_COMM_PORT = 35, no such communications port", "ERROR_COMM_PROTOCOL = 36, error in request/reply handshake", "ERROR_NO_FLAG = 37, bad flag number selected", "ERROR_NO_DELAYTIMER = 38, bad delaytimer selected", 
        "ERROR_OUT_OF_SOFTCNTRS = 39, Out-of-softcounters", "ERROR_AIN_SCALING = 40, Error in fetching or calculating analog scaling", "ERROR_NOT_CALIBRATED = 41, Analog stick not calibrated, later servo too", "ERROR_ATMEL_ISP = 42, problem programming Atmel chip", "ERROR_FILE_OPEN = 43, error trying to open file requested, not exist?", "ERROR_FILE_FGETS = 44, fgets returned null pointer, not found", "ERROR_MALLOC = 45, malloc failed", "ERROR_ANALOG_NOT_READY = 46, Analog stick not responding", "ERROR_AOUT_SCALING = 47, Error in fetching or calculating analog scaling", 
        "ERROR_INVALID_PCA = 48, Illigal build of an Atmel board.", "ERROR_VIRTUALIO_CONNECTION = 49, Lost connection with Virtual Controller", "ERROR_TASK", "ERROR_TASK_STATUS", "ERROR_DELAY_REJECTED, Time delay not accepted not necessarily an error", "ERROR_IOACCESS, Error Accessing Hardware I/O", "ERROR_IODRIVER, Generic Error in IODRIVER", "INVALID_PARAMETER, Invalid parameter was passed, should never occur", "ERROR_EXT_DATA_DESC Invalid extended data descriptor", "ERROR_SPI_OVERRUN", 
        "ERROR_SPI_TIMEOUT"
    };
}
