/*
 * Shows a controller's data table in a Swing internal frame and lets the user edit it through a
 * `CommDatatable` session. The constructor connects first, reads the table size and clamps it, and
 * only then builds the View menu, the info panels, the buttons and a `JTable` that holds one page
 * of rows. The `viewRowStart` and `viewRowNum` fields are shared by the paging handlers and the
 * edit listener. The paging handlers move the page start and relabel the row header.
 * `tableChanged` adds the page start to each edited row index before writing the value back while
 * monitoring is on. Closing the frame ends monitoring and shuts the session down.
 */
package com.ctc.web.webmon.monitor;

import com.ctc.web.webmon.comm.CommDatatable;
import com.ctc.web.webmon.util.ExcelAdapter;
import com.ctc.webbean.controller.UserLogin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * The frame is the listener for its own buttons, its row entry field and its table model, so all
 * user actions arrive in `actionPerformed` or `tableChanged`.
 */
public class Datatable extends JInternalFrame implements ActionListener, InternalFrameListener, TableModelListener {
    public JTable tableResource;
    public JTextField totalRows, totalCols, viewRow, viewDepth;
    JButton btnEnable, btnDisable, btnNextRowSet, btnPrevRowSet;
    DefaultTableModel tablemodelResources;
    Color background;
    DefaultListModel listModel;
    /**
     * Gates writes in `tableChanged`; it is changed only through `setMonitoring`.
     */
    boolean monitoring = false;
    int rows, cols;
    /**
     * `viewRowStart` is the zero-based controller row shown in the first table row; `viewRowNum`
     * is the page depth, fixed once the constructor has run.
     */
    int viewRowStart, viewRowNum;
    JMenuItem hexItem, decimalItem, ASCIIItem;
    CommDatatable dTableSession = null;
    String host, path;
    /**
     * Becomes true only after the window has been built and shown. It stays false when the
     * controller reports zero rows or the connection fails.
     */
    boolean running = false;
    /**
     * Shared by all instances: raised when a frame is shown and lowered in `internalFrameClosing`.
     */
    static int openFrameCount = 0;
    UserLogin login;

    /**
     * The controller is contacted before any UI is built; if that fails, `rows` and `cols` are
     * zero and the frame is never packed or shown.
     */
    public Datatable(UserLogin user, String host, String path, ImageIcon logo) {
        // resizable, closable, maximizable, iconifiable
        super("Datatable", true, true, true, true); // top title	
        this.host = host;
        this.path = path;
        this.login = user;
        updateTitle("Datatable");
        background = Color.lightGray;
        if (logo != null) {
            setFrameIcon(logo);
        }
        // open datatable connection
        if (connectController()) {
            rows = dTableSession.maxRows;
            cols = dTableSession.maxCols;
            // For example, a reported 300 columns shows an error dialog and then works with 255;
            // rows and columns are checked independently, so both dialogs can appear.
            if ((cols > 255) || (rows > 32767)) {
                if (cols > 255) {
                    JOptionPane.showMessageDialog(this, new StringBuffer("DataTable corrupted, Column > 255 (").append(cols).
                            append("), restricting access to 255.").toString(),
                            "Datatable error", JOptionPane.ERROR_MESSAGE);
                    cols = 255;
                }
                if (rows > 32767) {
                    JOptionPane.showMessageDialog(this,
                            new StringBuffer("DataTable corrupted, Rows > 32767 (").append(rows).
                            append("), restricting access to 32767.").toString(),
                            "Datatable error", JOptionPane.ERROR_MESSAGE);
                    rows = 32767;
                }
            }
            // Hands the clamped limits back to the session, so it and this frame agree on the
            // table size.
            dTableSession.setMaxRows(rows);
            dTableSession.setMaxCols(cols);
            if (rows != 0) {
                viewRowStart = 0;
                // range of pages
                viewRowNum = (1024 / cols); // rows that can view from origin
                // Small tables fit on one page, e.g. 50 rows with 10 columns gives 102, which is
                // cut down to 50.
                if (viewRowNum > rows) {
                    viewRowNum = rows;		// rows of the datatable
                }
                // start display
                getContentPane().add(setupDataTable(viewRowNum, cols), BorderLayout.CENTER);
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                pack();
                setVisible(true);
                openFrameCount++;
                running = true;
            } else {
                // With no table to show, the session is closed and dropped, so `isOnline` then
                // reports false.
                if (dTableSession != null) {
                    dTableSession.shutdown();
                    dTableSession = null;
                }
                JOptionPane.showMessageDialog(this, "No Data Table present in the controller.", "Datatable error", JOptionPane.ERROR_MESSAGE);
                running = false;
            }
        } else {
            // Connection failed: the size getters report 0 and `running` stays false.
            rows = 0;
            cols = 0;
        }
    }

    public UserLogin getLogin() {
        return login;
    }

    public int getMaxRows() {
        return rows;
    }

    public int getMaxCols() {
        return cols;
    }

    public int getRowStart() {
        return viewRowStart;
    }

    public int getRowViewableNum() {
        return viewRowNum;
    }

    public boolean isRunning() {
        return running;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    /**
     * The path wins over the host when it is non-empty, so the title reads e.g. "Monitoring
     * Datatable (path)" rather than showing the host.
     */
    void updateTitle(String title) {
        if (getPath().length() == 0) {
            setTitle(new StringBuffer(title).append(" (").append(getHost()).append(")").toString());
        } else {
            setTitle(new StringBuffer(title).append(" (").append(getPath()).append(")").toString());
        }
    }

    /**
     * Without a session, e.g. after closing or after an empty table, this is false without asking
     * the controller.
     */
    public boolean isOnline() {
        if (dTableSession != null) {
            return dTableSession.getOnlineStatus();
        }
        return false;
    }

    /**
     * Builds the View menu of three check items that act as one choice: checking any item clears
     * the other two. Unchecking the current item leaves none selected. Then builds the table
     * panel.
     */
    private JPanel setupDataTable(int maxRows, int maxCols) {

        // view menu
        JMenu mnuFilters = new JMenu("View");
        mnuFilters.setMnemonic(KeyEvent.VK_V);
        JMenuItem mnuitm = new JCheckBoxMenuItem("ASCII");
        mnuitm.setMnemonic(KeyEvent.VK_A);
        mnuFilters.add(mnuitm);
        mnuitm.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                // Reads fields that are assigned only after this listener is registered. That
                // works because item events arrive only from later user clicks.
                if (ASCIIItem.isSelected()) {
                    hexItem.setSelected(false);
                    decimalItem.setSelected(false);
                }
            }
        });
        ASCIIItem = mnuitm;
        JMenuItem mnuitm2 = new JCheckBoxMenuItem("Decimal");
        // Decimal is selected before its listener is added, so no listener runs while `hexItem`
        // and `ASCIIItem` are still null.
        mnuitm2.setSelected(true);
        mnuitm2.setMnemonic(KeyEvent.VK_D);
        mnuFilters.add(mnuitm2);
        mnuitm2.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (decimalItem.isSelected()) {
                    hexItem.setSelected(false);
                    ASCIIItem.setSelected(false);
                }
            }
        });
        decimalItem = mnuitm2;
        JMenuItem mnuitm3 = new JCheckBoxMenuItem("Hexadecimal");
        mnuitm3.setMnemonic(KeyEvent.VK_H);
        mnuFilters.add(mnuitm3);
        mnuitm3.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                if (hexItem.isSelected()) {
                    decimalItem.setSelected(false);
                    ASCIIItem.setSelected(false);
                }
            }
        });
        hexItem = mnuitm3;
        JMenuBar mnuBar = new JMenuBar();
        mnuBar.add(mnuFilters);
        setJMenuBar(mnuBar);
        return createDataTable(maxRows, maxCols);
    }

    /**
     * Report the View menu state; all three can be false if the user unchecks the selected item.
     */
    public boolean hexEnabled() {
        return hexItem.isSelected();
    }

    public boolean decimalEnabled() {
        return decimalItem.isSelected();
    }

    public boolean ASCIIEnabled() {
        return ASCIIItem.isSelected();
    }

    /**
     * Creates the model with `maxCols` columns C1..Cn and `maxRows` rows filled with "0", the
     * R-numbered row header, the size and view panels, and the buttons. It returns them stacked
     * vertically.
     */
    public JPanel createDataTable(int maxRows, int maxCols) {
        tableResource = new JTable();
        tablemodelResources = new DefaultTableModel();
        tableResource.setModel(tablemodelResources);
        tableResource.setPreferredScrollableViewportSize(new Dimension(500, 200));
        // Rows added below also fire `tableChanged`, but insert events carry `ALL_COLUMNS` (-1) as
        // the column, which never matches a selected column, and monitoring is still false at this
        // point.
        tablemodelResources.addTableModelListener(this); // data changed
        tableResource.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // allows the use of horizontal scroll bar
        // The adapter is built for its effect on the table; the instance is not kept.
        new ExcelAdapter(tableResource);
        JScrollPane dataScrollPane = new JScrollPane(tableResource);
        // Create the row headers
        listModel = new DefaultListModel();
        // Initial labels run R1..R`maxRows`, matching page start 0.
        for (int i = 0; i != maxRows; i++) {
            listModel.addElement(new StringBuffer("R").append(i + 1).toString());
        }
        JList rowHeader = new JList(listModel);
        rowHeader.setFixedCellWidth(50);
        // Matching the table's row height keeps each label level with its row.
        rowHeader.setFixedCellHeight(tableResource.getRowHeight());
        // Use the renderer for the header
        rowHeader.setCellRenderer(new RowHeaderRenderer(this, tableResource));
        // Install in the scroll pane
        dataScrollPane.setRowHeaderView(rowHeader);
        for (int i = 0; i != maxCols; i++) {
            tablemodelResources.addColumn(new StringBuffer("C").append(i + 1).toString());
        }
        // make data rows
        for (int i = 0; i != maxRows; i++) {
            // `DefaultTableModel.addRow` resizes the row to the model's column count, so only the
            // first `maxCols` entries, all "0", are kept; 256 slots cover the 255-column cap.
            Object[] newRow = new Object[256]; // auto-fills with null
            for (int j = 0; j != maxCols; j++) {
                newRow[j] = "0"; // data of row
            }
            tablemodelResources.addRow(newRow);
        }
        // With columns fixed in place, the view column from `getSelectedColumn` equals the model
        // column in `tableChanged` events, which the write check depends on.
        tableResource.getTableHeader().setReorderingAllowed(false);
        JPanel dPanel = new JPanel();
        dPanel.setLayout(new BoxLayout(dPanel, BoxLayout.PAGE_AXIS));
        dPanel.setSize(500, 200);
        dPanel.setBackground(background);
        dPanel.add(Box.createRigidArea(new Dimension(10, 10)));   // separator
        // row/column view tools
        JPanel sizePanel = new JPanel();
        sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.LINE_AXIS));
        sizePanel.add(new JLabel("Size:  Rows  "));
        totalRows = new JTextField(5);
        totalCols = new JTextField(5);
        Dimension size = new Dimension(100, 40);
        totalCols.setMaximumSize(size);
        totalRows.setMaximumSize(size);
        // Shows the clamped controller size, not the page depth passed in as `maxRows`; both
        // fields are read-only.
        totalRows.setText(new StringBuffer().append(rows).toString());
        totalCols.setText(new StringBuffer().append(cols).toString());
        totalRows.setEnabled(false);
        totalCols.setEnabled(false);
        sizePanel.add(totalRows);
        sizePanel.add(new JLabel(" Columns    "));
        sizePanel.add(totalCols);
        dPanel.add(sizePanel);
        dPanel.add(Box.createRigidArea(new Dimension(10, 10)));   // separator	
        // view panel
        JPanel viewPanel = new JPanel();
        viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.LINE_AXIS));
        viewPanel.add(new JLabel("View:  Row  "));
        viewRow = new JTextField(5);
        viewDepth = new JTextField(5);
        size = new Dimension(100, 40);
        viewRow.setMaximumSize(size);
        viewRow.setText(new StringBuffer().append(viewRowStart).toString());
        viewRow.addActionListener(this);
        viewRow.setEnabled(true);
        viewDepth.setMaximumSize(size);
        // Page depth is shown but not editable; it is fixed by the 1024-cell rule.
        viewDepth.setText(new StringBuffer().append(viewRowNum).toString());
        viewDepth.setEnabled(false);
        viewPanel.add(viewRow);
        viewPanel.add(new JLabel(" DepthMax  "));
        viewPanel.add(viewDepth);
        // Overrides the zero-based start set above, because the entry field counts rows from 1.
        viewRow.setText("1");
        dPanel.add(sizePanel);
        dPanel.add(viewPanel);
        // buttons
        dPanel.add(Box.createRigidArea(new Dimension(10, 10)));   // separator
        // add monitor buttons to data table
        JPanel monitorPanel = new JPanel();
        monitorPanel.setLayout(new BoxLayout(monitorPanel, BoxLayout.LINE_AXIS));
        btnEnable = new JButton("Enable Monitoring");
        btnDisable = new JButton("Disable Monitoring");
        btnNextRowSet = new JButton("Next Row Set");
        btnPrevRowSet = new JButton("Prev Row Set");
        size = new Dimension(40, 200);
        // Monitoring starts off, so only Enable is clickable at first.
        btnDisable.setEnabled(false);
        btnEnable.addActionListener(this);
        btnDisable.addActionListener(this);
        btnNextRowSet.addActionListener(this);
        btnPrevRowSet.addActionListener(this);
        monitorPanel.add(btnEnable);
        monitorPanel.add(btnDisable);
        monitorPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        monitorPanel.add(new JSeparator(javax.swing.SwingConstants.VERTICAL));
        monitorPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        monitorPanel.add(btnPrevRowSet);
        monitorPanel.add(btnNextRowSet);
        dPanel.add(monitorPanel);
        // separator
        dPanel.add(Box.createRigidArea(new Dimension(10, 10)));   // separator
        // add table
        dPanel.add(dataScrollPane);
        return dPanel;
    }

    // table update listener
    // writes the edited cell to the controller while monitoring
    public void tableChanged(TableModelEvent e) {
        // `row` is relative to the page. Adding `getRowStart` gives the controller row, e.g. page
        // start 102 and page row 5 write controller row 107.
        int row = e.getFirstRow();
        int column = e.getColumn();
        int activeRow = tableResource.getSelectedRow();
        int activeColumn = tableResource.getSelectedColumn();
        // Only an edit of the currently selected cell is sent, and only while monitoring; other
        // model changes are ignored.
        if (monitoring && ((activeRow == row) && (activeColumn == column))) {
            Object data = tablemodelResources.getValueAt(row, column);
            System.out.println(new StringBuffer("dtable write R").append(row + getRowStart()).append(" C").append(column).append(" = ").append(data).toString());
            dTableSession.writeValue(data, row + getRowStart(), column);
        }
    }

    // action events
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        System.out.println(e);
        // Enable and Disable swap which button is clickable and retitle the frame. Disabling keeps
        // the session open for a later Enable.
        if (source == btnEnable) {
            if (!setMonitoring(true)) {
                return;
            }
            btnDisable.setEnabled(true);
            btnEnable.setEnabled(false);
            updateTitle("Monitoring Datatable");
        } else if (source == btnDisable) {
            if (!setMonitoring(false)) {
                return;
            }
            btnDisable.setEnabled(false);
            btnEnable.setEnabled(true);
            updateTitle("Configure Datatable");
        } else if (source == btnNextRowSet) {
            // Steps forward one page but never past the last full page, e.g. rows 300 and depth
            // 102 step 0, 102, then 198: the page after 102 would run past the end.
            if ((viewRowStart + viewRowNum + viewRowNum) >= rows) {
                viewRowStart = rows - viewRowNum; // top range
            } else {
                viewRowStart += viewRowNum; // next view page
            }
            // The header is rebuilt for the new start; the list keeps `viewRowNum` entries.
            listModel.removeAllElements();
            for (int i = 0; i != viewRowNum; i++) {
                // Labels count from 1, as the initial labels do (R1 is controller row 1).
                listModel.addElement(new StringBuffer("R").append(viewRowStart + i + 1).toString());
            }
        } else if (source == btnPrevRowSet) {
            // Steps back one page, stopping at 0, e.g. rows 300 and depth 102 step back 198, 96,
            // 0, so backward pages need not line up with forward ones.
            if (viewRowStart != 0) {
                if ((viewRowStart - viewRowNum) <= 0) {
                    viewRowStart = 0;					// bottom range
                } else {
                    viewRowStart -= viewRowNum;		// next view page
                }
            }
            listModel.removeAllElements();
            for (int i = 0; i != viewRowNum; i++) {
                listModel.addElement(new StringBuffer("R").append(viewRowStart + i + 1).toString());
            }
        } else if (source == viewRow) {
            int newrow = Integer.parseInt(viewRow.getText());
            // The entry counts rows from 1. One past the last full page is pulled back so the page
            // fits, e.g. rows 300 and depth 102 turn 250 (or 400) into 199; zero or negative
            // becomes 1.
            if (newrow > 0) {
                if ((newrow + viewRowNum) > rows) {
                    newrow = rows - viewRowNum + 1;		// reset start location for end of data
                }
            }
            if (newrow <= 0) {
                newrow = 1;
            }
            // Converts the one-based entry to the zero-based page start used by `tableChanged`.
            viewRowStart = newrow - 1;
            listModel.removeAllElements();
            for (int i = 0; i != viewRowNum; i++) {
                listModel.addElement(new StringBuffer("R").append(viewRowStart + i + 1).toString());
            }
        }
    }

    /**
     * Used by the buttons, so disabling never closes the session; only `internalFrameClosing`
     * passes `shutdown`.
     */
    private boolean setMonitoring(boolean state) {
        return setMonitoring(state, false);
    }

    // connect to the controller
    private boolean connectController() {
        // Reuses an existing session without rechecking it. A new session is given this frame. If
        // it is offline, an error dialog is shown and false is returned, but the offline session
        // stays assigned.
        if (dTableSession == null) {
            // attempt to connect controller to get datatable details etc
            dTableSession = new CommDatatable(this);
            if (!dTableSession.getOnlineStatus()) {
                JOptionPane.showMessageDialog(this, "Attempted connection to Controller and timed out.", "Connection error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    // shutdown the data table session when monitoring stops and shutdown is requested
    private boolean setMonitoring(boolean state, boolean shutdown) {
        // Enabling connects only when monitoring was off. Disabling closes and drops the session
        // only when `shutdown` is set.
        if (state) {
            if (!monitoring) {
                // start monitoring process
                connectController();
            }
        } else {
            if (dTableSession != null) {
                if (shutdown) { // window is going down or exiting entirely
                    dTableSession.shutdown();
                    dTableSession = null;
                }
            }
        }
        // Every path ends here and reports true.
        monitoring = state;
        return true;
    }

    public boolean getMonitoring() {
        return monitoring;
    }

    public JTable getTable() {
        return tableResource;
    }

    /**
     * Draws row-header labels with the table header's border, colours and font. One label instance
     * is reused for every list cell.
     */
    static class RowHeaderRenderer extends JLabel implements ListCellRenderer {
        final Datatable owner;

        RowHeaderRenderer(Datatable datatable, JTable table) {
            owner = datatable;
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // A null list value shows as an empty label.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }

    /**
     * Lowers the shared frame count and ends monitoring with shutdown, so the session is released
     * and `isOnline` returns false afterwards.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
        System.out.println(new StringBuffer("Datatable Frame Closing").append(openFrameCount).toString());
        openFrameCount--;
        setMonitoring(false, true);
    }

    /**
     * The remaining frame events need no action.
     */
    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameOpened(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    public void internalFrameActivated(InternalFrameEvent e) {
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
}
