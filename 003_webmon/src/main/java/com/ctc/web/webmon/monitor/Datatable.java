/*
 * Shows a controller's data table, or a variant register when vEnabled is set, as an editable grid
 * holding one row set at a time. The constructor connects a session, reads and clamps the table
 * size, writes the clamped size back to the session, then builds the menu, the grid and the
 * controls. The JTable has only viewRowNum rows, and viewRowStart is the zero-based controller row
 * that the grid's first row maps to. Buttons and fields move that offset and relabel the row
 * header, and edits to the selected cell are written through the session while monitoring is on.
 * Closing the frame shuts the session down.
 */
package com.ctc.web.webmon.monitor;

import com.ctc.web.webmon.comm.CommDatatable;
import com.ctc.web.webmon.comm.CommVariant;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class Datatable extends JInternalFrame implements ActionListener, InternalFrameListener, TableModelListener {
	public JTable tableResource;
	public JTextField totalRows;
	public JTextField totalCols;
	public JTextField viewRow;
	public JTextField viewDepth;
	public JTextField vReg;
	public JTextField vScan;
	JButton btnEnable;
	JButton btnDisable;
	JButton btnNextRowSet;
	JButton btnPrevRowSet;
	DefaultTableModel tablemodelResources;
	Color background;

	DefaultListModel listModel;

	boolean monitoring = false;
	int rows; // Total size of table. Not individual members
   int cols; // Total size of table.
	/**
	 * Zero-based controller row shown in the grid's first row; viewRowNum is how many rows one set
	 * holds.
	 */
	int viewRowStart;
	int viewRowNum;

	JMenuItem hexItem;
	JMenuItem decimalItem;
	JMenuItem ASCIIItem;
	/**
	 * Only the session matching vEnabled is ever created; the other stays null.
	 */
	CommDatatable dTableSession = null;
	CommVariant vTableSession = null;

	String host;
	String path;

	boolean running = false;

	/**
	 * Shared by every frame; it is raised only when a table is built and lowered on closing.
	 */
	static int openFrameCount = 0;

   UserLogin login;

   boolean vEnabled;

   String titleString;

   JScrollPane dataScrollPane;
   JPanel dPanel;

	public Datatable(UserLogin l, String host, String path, ImageIcon logo, String title, boolean vEnabled) {
      super("Datatable", true, true, true, true);
		this.host = host;
		this.path = path;
      this.login = l;
      titleString = title;
      updateTitle(titleString);
      background = Color.lightGray;
      this.vEnabled = vEnabled;
		if (logo != null) {
			setFrameIcon(logo);
		}



		// If the connection times out, rows and cols stay 0 and no content, listener or visibility
		// is set up.
		if (connectController()) {
         if (!vEnabled) {
			   rows = dTableSession.maxRows;
				cols = dTableSession.maxCols;
         } else {
            rows = vTableSession.maxRows;
				cols = vTableSession.maxCols;
         }
			// Column counts above 255 and row counts above 32767 are treated as corrupt and cut
			// down to those limits after warning the user.
			if (cols > 255 || rows > 32767) {

				if (cols > 255) {
					JOptionPane.showMessageDialog(this, "DataTable corrupted, Column > 255 (" + cols + "), restricting access to 255.",
							"Datatable error", JOptionPane.ERROR_MESSAGE);
					cols = 255;
				}
				if (rows > 32767) {
					JOptionPane.showMessageDialog(this, "DataTable corrupted, Rows > 32767 (" + rows + "), restricting access to 32767.",
							"Datatable error", JOptionPane.ERROR_MESSAGE);
					rows = 32767;
				}
			}

         // The clamped sizes go back to the session so it never addresses beyond them.
         if (!vEnabled) {
			    dTableSession.setMaxRows(rows);
   			dTableSession.setMaxCols(cols);
         } else {
            vTableSession.setMaxRows(rows);
			   vTableSession.setMaxCols(cols);
         }

			if (rows != 0) {
				viewRowStart = 0;
				// Holds a row set to about 1024 cells: 10 columns give 102 rows, and a table of
				// only 50 rows then caps the set at 50.
				viewRowNum = 1024 / cols;
				if (viewRowNum > rows) {
					viewRowNum = rows;
				}
				getContentPane().add(setupDataTable(viewRowNum, cols), BorderLayout.CENTER);
				setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
				this.pack();
				this.setVisible(true);
				// closing the frame ends its polling session (internalFrameClosing)
				addInternalFrameListener(this);
				openFrameCount++; // used to keep track of OpenWindows.
				running = true;
			} else {
				// An empty table releases whichever session was opened and reports the error; the
				// frame is never made visible.
				if (dTableSession != null) {
					dTableSession.shutdown();
					dTableSession = null;
				}
				if (vTableSession != null) {
					vTableSession.shutdown();
					vTableSession = null;
				}
            if (vEnabled) {
               JOptionPane.showMessageDialog(this, "Variant Register not present in the controller.", "Variant error", JOptionPane.ERROR_MESSAGE);
            } else {
				   JOptionPane.showMessageDialog(this, "No Data Table present in the controller.", "Datatable error", JOptionPane.ERROR_MESSAGE);
            }
				running = false;
			}
		} else {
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
    * Prefers the path in the title and falls back to the host when the path is empty.
    */
   void updateTitle(String title) {
		if (getPath().length() == 0) {
			this.setTitle(title + " (" + getHost() + ")");
		} else {
			this.setTitle(title + " (" + getPath() + ")");
		}
	}
	/**
	 * Asks whichever session exists, and reports offline when neither does.
	 */
	public boolean isOnline() {
      if (dTableSession != null) {
         return dTableSession.getOnlineStatus();
      } else if (vTableSession != null) {
         return vTableSession.getOnlineStatus();
      }
      return false;
	}

	/**
	 * Adds the View menu only for data tables, so hexItem, decimalItem and ASCIIItem stay null in
	 * variant mode. The three check items act as a group: selecting one clears the other two,
	 * while unchecking leaves none selected. Decimal starts selected.
	 */
	private JPanel setupDataTable(int rows, int cols) {
      if (!vEnabled) {
   		JMenu menu = new JMenu("View");
   		menu.setMnemonic(KeyEvent.VK_V);

   		JMenuItem menuItem = new JCheckBoxMenuItem("ASCII");
   		menuItem.setMnemonic(KeyEvent.VK_A);
   		menu.add(menuItem);
   		menuItem.addItemListener(new ItemListener() {

   			// The listener reads the field assigned just below; it only runs after setup has
   			// finished, so the field is set by then.
   			public void itemStateChanged(ItemEvent evt) {
   				if (ASCIIItem.isSelected()) {
   					hexItem.setSelected(false);
   					decimalItem.setSelected(false);
   				}
   			}
   		});
   		ASCIIItem = menuItem;

   		menuItem = new JCheckBoxMenuItem("Decimal");
   		menuItem.setSelected(true);
   		menuItem.setMnemonic(KeyEvent.VK_D);
   		menu.add(menuItem);
   		menuItem.addItemListener(new ItemListener() {

   			public void itemStateChanged(ItemEvent evt) {
   				if (decimalItem.isSelected()) {
   					hexItem.setSelected(false);
   					ASCIIItem.setSelected(false);
   				}
   			}
   		});
   		decimalItem = menuItem;

   		menuItem = new JCheckBoxMenuItem("Hexadecimal");
   		menuItem.setMnemonic(KeyEvent.VK_H);
   		menu.add(menuItem);
   		menuItem.addItemListener(new ItemListener() {
   			public void itemStateChanged(ItemEvent evt) {
   				if (hexItem.isSelected()) {
   					decimalItem.setSelected(false);
   					ASCIIItem.setSelected(false);
   				}
   			}
   		});
   		hexItem = menuItem;

   		JMenuBar menuBar = new JMenuBar();
   		menuBar.add(menu);
   		setJMenuBar(menuBar);
      }

		return createDataTable(rows, cols);
	}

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
    * Builds a fresh table, model and scroll pane every time; with remove true the old scroll pane
    * is taken out of dPanel first, and the new one is appended at the end of dPanel. Data tables
    * label rows and columns from R1 and C1, variants from Y0 and X0.
    */
   public void createJTable(int rows, int cols, boolean remove) {
      int i, z;

      if (remove) {
         dPanel.remove(dataScrollPane);
      }
      tableResource = new JTable();
      tablemodelResources = new DefaultTableModel();
      tableResource.setModel(tablemodelResources);
      tableResource.setPreferredScrollableViewportSize(new Dimension(500, 200));
      tablemodelResources.addTableModelListener(this);
      tableResource.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      new ExcelAdapter(tableResource);
      dataScrollPane = new JScrollPane(tableResource);

      // Row numbers.
      listModel = new DefaultListModel();
      for (i = 0; i != rows; i++) {
         if(!vEnabled) {
            listModel.addElement("R" + (i + 1));
         } else {
            listModel.addElement("Y" + (i));
         }
      }

      JList rowHeader = new JList(listModel);
      rowHeader.setFixedCellWidth(50);
      // Matching the table's row height keeps the header labels level with their rows.
      rowHeader.setFixedCellHeight(tableResource.getRowHeight());
      rowHeader.setCellRenderer(new RowHeaderRenderer(this, tableResource));
      dataScrollPane.setRowHeaderView(rowHeader);

      // Add values
      for (i = 0; i != cols; i++) {
         if(!vEnabled) {
            tablemodelResources.addColumn("C" + (i + 1));
         } else {
            tablemodelResources.addColumn("X" + (i));
         }
      }

      Object[] newRow;
      for (i = 0; i != rows; i++) {
         newRow = new Object[256]; // Large enough for the maximum of 255 columns.
         for (z = 0; z != cols; z++) {
            // Cells start as the string "0" until real values are set.
            newRow[z] = "0";
         }
         tablemodelResources.addRow(newRow);
      }

      // Column order must stay fixed because a column index is passed straight to writeValue as
      // the controller column.
      tableResource.getTableHeader().setReorderingAllowed(false);

      dPanel.add(dataScrollPane);
   }

	/**
	 * createJTable has already added the scroll pane; re-adding a component that already has a
	 * parent moves it, so the later adds of colRowPanel and the scroll pane set the final order.
	 * That order is the spacers, size row, view row, optional variant row, buttons, and the grid
	 * last.
	 */
	public JPanel createDataTable(int rows, int cols) {
		JPanel colRowPanel = null, panelSubRowView = null, panelMonitor = null;
		JLabel lblRows = null;
		JLabel lblCols = null;
		JLabel lblRowView = null;
		JLabel lblDepth = null;

		dPanel = new JPanel();

      createJTable(rows, cols, false);

		dPanel.setLayout(new BoxLayout(dPanel, BoxLayout.PAGE_AXIS));
		dPanel.setSize(500, 200);
		dPanel.setBackground(background);

		dPanel.add(Box.createRigidArea(new Dimension(10, 10)));


		colRowPanel = new JPanel();
		colRowPanel.setLayout(new BoxLayout(colRowPanel, BoxLayout.LINE_AXIS));
		lblRows = new JLabel("Size:  Rows  ");
		colRowPanel.add(lblRows);

		totalRows = new JTextField(5);
		totalCols = new JTextField(5);
		Dimension addnameMaximumSize = new Dimension(100, 40);
		totalCols.setMaximumSize(addnameMaximumSize);
		totalRows.setMaximumSize(addnameMaximumSize);
		totalRows.setText(this.rows+"");
		totalCols.setText(this.cols+"");
		totalRows.setEnabled(false);
		totalCols.setEnabled(false);
		colRowPanel.add(totalRows);
		lblCols = new JLabel(" Columns    ");
		colRowPanel.add(lblCols);
		colRowPanel.add(totalCols);

		dPanel.add(colRowPanel);

		dPanel.add(Box.createRigidArea(new Dimension(10, 10)));

		panelSubRowView = new JPanel();
		panelSubRowView.setLayout(new BoxLayout(panelSubRowView, BoxLayout.LINE_AXIS));
		lblRowView = new JLabel("View:  Row  ");
		panelSubRowView.add(lblRowView);

		viewRow = new JTextField(5);
		viewDepth = new JTextField(5);
		addnameMaximumSize = new Dimension(100, 40);
		viewRow.setMaximumSize(addnameMaximumSize);
		viewRow.setText(viewRowStart + "");
		viewRow.addActionListener(this);
		viewRow.setEnabled(true);
		viewDepth.setMaximumSize(addnameMaximumSize);
		viewDepth.setText(viewRowNum + "");
		viewDepth.setEnabled(false);

		panelSubRowView.add(viewRow);
		lblDepth = new JLabel(" DepthMax  ");
		panelSubRowView.add(lblDepth);
		panelSubRowView.add(viewDepth);

      // The field counts from 1, overriding the zero-based start written above; the viewRow
      // handler subtracts one.
      viewRow.setText("1");

      dPanel.add(colRowPanel);
		dPanel.add(panelSubRowView);

      if (vEnabled) {
         JPanel vPanel = new JPanel();
         vPanel.setLayout(new BoxLayout(vPanel, BoxLayout.LINE_AXIS));
         JLabel vLabel = new JLabel("Variant: " + "Reg");
         vPanel.add(vLabel);

         vReg = new JTextField(5);
         vScan = new JTextField(5);
         addnameMaximumSize = new Dimension(100, 40);
         vReg.setMaximumSize(addnameMaximumSize);
         // The variant view starts on register 36701 in both the field and the session.
         vReg.setText("36701");
         vTableSession.setVRegister(36701);
         vReg.addActionListener(this);
         vReg.setEnabled(true);
         vScan.setMaximumSize(addnameMaximumSize);
         vScan.setText("2000");
		   vScan.addActionListener(this);
		   vScan.setEnabled(true);
		   vPanel.add(vReg);
		   vPanel.add(new JLabel("  msScan    "));
		   vPanel.add(vScan);
         dPanel.add(vPanel);
      }

		dPanel.add(Box.createRigidArea(new Dimension(10, 10)));

		panelMonitor = new JPanel();
		panelMonitor.setLayout(new BoxLayout(panelMonitor, BoxLayout.LINE_AXIS));

		btnEnable = new JButton("Enable Monitoring");
		btnDisable = new JButton("Disable Monitoring");
		btnNextRowSet = new JButton("Next Row Set");
		btnPrevRowSet = new JButton("Prev Row Set");
		addnameMaximumSize = new Dimension(40, 200);

		// Disable starts off because monitoring begins off; the two buttons are toggled as a pair.
		btnDisable.setEnabled(false);
		btnEnable.addActionListener(this);
		btnDisable.addActionListener(this);
		btnNextRowSet.addActionListener(this);
		btnPrevRowSet.addActionListener(this);

		panelMonitor.add(btnEnable);
		panelMonitor.add(btnDisable);
		panelMonitor.add(Box.createRigidArea(new Dimension(10, 0)));
		panelMonitor.add(new JSeparator(SwingConstants.VERTICAL));
		panelMonitor.add(Box.createRigidArea(new Dimension(10, 0)));
		panelMonitor.add(btnPrevRowSet);
		panelMonitor.add(btnNextRowSet);
      dPanel.add(panelMonitor);

		dPanel.add(Box.createRigidArea(new Dimension(10, 10)));

		dPanel.add(dataScrollPane);

		return dPanel;
	}

	/**
	 * Draws row labels with the table header's border, colours and font so they look like header
	 * cells.
	 */
	static class RowHeaderRenderer extends JLabel implements ListCellRenderer {
      final Datatable idt;
		RowHeaderRenderer(Datatable dt, JTable table) {
         idt = dt;
			JTableHeader header = table.getTableHeader();
			setOpaque(true);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			setText((value == null) ? "" : value.toString());
			return this;
		}
	}

	/**
	 * Only a change to the currently selected cell is written, and only while monitoring. Updates
	 * touching other cells, and whole-row events whose column is -1, are not sent. The grid row is
	 * shifted by the row-set start to get the controller row.
	 */
	@SuppressWarnings("static-access")
	public void tableChanged(TableModelEvent e) {
		int row = e.getFirstRow();
		int column = e.getColumn();
		int activeRow = this.tableResource.getSelectedRow();
		int activeColumn = this.tableResource.getSelectedColumn();
		Object data = null;

		if (monitoring && activeRow == row && activeColumn == column) {
			data = tablemodelResources.getValueAt(row, column);

         if (!vEnabled) {
				dTableSession.writeValue(data, row + this.getRowStart(), column);
         } else {
            vTableSession.writeValue(data, row + this.getRowStart(), column);
         }
		}
	}

	/**
	 * Dispatches on the event source. The register, scan and row fields parse their text with
	 * Integer.parseInt, so non-numeric input throws NumberFormatException out of this handler.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
      int i, newrow;

      System.out.println(evt);
		if (source == btnEnable) {
			if (!setMonitoring(true)) {
				return;
			}
			btnDisable.setEnabled(true);
			btnEnable.setEnabled(false);
			updateTitle("Monitoring "+titleString);
         // vReg exists only in variant mode; register and scan rate are locked while monitoring.
         if (vReg != null) {
            vReg.setEnabled(false);
		      vScan.setEnabled(false);
         }
		} else if (source == btnDisable) {
			if (!setMonitoring(false)) {
				return;
			}
			btnDisable.setEnabled(false);
			btnEnable.setEnabled(true);
			updateTitle("Configure "+titleString);
         if (vReg != null) {
            vReg.setEnabled(true);
		      vScan.setEnabled(true);
         }
		} else if (source == btnNextRowSet) {
			// Steps forward one row set but never past the last full set. With 100 rows and depth
			// 30, a start of 60 becomes 70, not 90: the set after it would pass the end.
			if ((viewRowStart + viewRowNum + viewRowNum) >= rows) {
				viewRowStart = rows - viewRowNum;
			} else {
				viewRowStart = viewRowStart + viewRowNum;
			}
			// Only the row-header labels are rebuilt here; the table model keeps its rows. Data
			// table labels count from 1 (R1 is controller row 1), variant labels from 0.
			listModel.removeAllElements();
			for (i = 0; i != viewRowNum; i++) {
				if (vEnabled) {
               listModel.addElement("Y" + (viewRowStart + i));
            } else {
               listModel.addElement("R" + (viewRowStart + i + 1));
            }
			}
		} else if (source == btnPrevRowSet) {
			// At 0 the start stays put, but the labels are still rebuilt. From a start of 20 with
			// depth 30, the start goes to 0.
			if (viewRowStart == 0) { // Prevent underextending.
			} else {
				if ((viewRowStart - viewRowNum) <= 0) {
					viewRowStart = 0;
				} else {
					viewRowStart = viewRowStart - viewRowNum;
				}
			}
			listModel.removeAllElements();
			for (i = 0; i != viewRowNum; i++) {
				if (vEnabled) {
               listModel.addElement("Y" + (viewRowStart + i));
            } else {
 			      listModel.addElement("R" + (viewRowStart + i + 1));
           }
			}
		} else if (source == vReg) {
         int newReg = Integer.parseInt(vReg.getText());
         int existingReg = vTableSession.getVRegister();
         // Accepts registers 36101 through 36800 only, and rejects re-entering the current one.
         if ((newReg < 36101) || (newReg > 36800) || (newReg == existingReg)) {
            JOptionPane.showMessageDialog(this, "Variant Register not valid.", "Variant error", JOptionPane.ERROR_MESSAGE);
         } else {
            vTableSession.setVRegister(newReg);
            // A register that reports a size replaces rows and cols, and the grid is rebuilt for a
            // new row set starting at 0.
            if (vTableSession.updateSize()) {      // Test if this variant register has data
               rows = vTableSession.maxRows;
				   cols = vTableSession.maxCols;
               if (rows + cols > 0) {
         			viewRowStart = 0;
         			viewRowNum = 1024 / cols;
         			if (viewRowNum > rows) {
         				viewRowNum = rows;
         			}
                  // a row set holds viewRowNum rows, as the constructor builds it
                  createJTable(viewRowNum, cols, true);
                  totalRows.setText(rows + "");
                  totalCols.setText(cols + "");
                  viewDepth.setText(viewRowNum + "");
                  // Forces the panel to lay out again so the replacement scroll pane appears.
                  dPanel.updateUI();
               } else {
                  JOptionPane.showMessageDialog(this, "Variant Register contains no data.", "Variant error", JOptionPane.ERROR_MESSAGE);
                  // Rolls back to the previous register and re-reads its size, so the session
                  // matches the field again.
                  vTableSession.setVRegister(existingReg);
                  vTableSession.updateSize();
                  vReg.setText(existingReg + "");
                  rows = vTableSession.maxRows;
                  cols = vTableSession.maxCols;
               }
            } else {
               JOptionPane.showMessageDialog(this, "Variant Register contains no data.", "Variant error", JOptionPane.ERROR_MESSAGE);
               vTableSession.setVRegister(existingReg);
               vTableSession.updateSize();
               vReg.setText(existingReg + "");
            }
         }
      } else if (source == vScan) {
         int newrate = Integer.parseInt(vScan.getText());
         // Scan rates below 1500 ms are raised to 1500, and the field shows the value actually
         // used.
         if (newrate < 1500) {
            newrate = 1500;
            vScan.setText(newrate + "");
         }
         vTableSession.setScanRate(newrate);
      } else if (source == viewRow) {
         newrow = Integer.parseInt(viewRow.getText());
         // The entry counts rows from 1. A positive entry is pulled back so a full set fits. With
         // 100 rows and depth 30, an entry of 90 (or 200) gives 71, showing rows 71 to 100. Zero
         // or negative entries become 1.
         if (newrow > 0) {
            if ((newrow + viewRowNum) > rows) {
               newrow = rows - viewRowNum + 1;
            }
         }
         if (newrow <= 0) {
            newrow = 1;
         }
			// Converts the one-based entry to the zero-based start.
			viewRowStart = newrow - 1;
			listModel.removeAllElements();
			for (i = 0; i != viewRowNum; i++) {
				if (vEnabled) {
               listModel.addElement("Y" + (viewRowStart + i));
            } else {
               listModel.addElement("R" + (viewRowStart + i + 1));
            }
			}
		}
	}

	/**
	 * Turning off this way keeps the session open; only frame closing passes true to shut it down.
	 */
	private boolean setMonitoring(boolean value) {
		return setMonitoring(value, false);
	}

   /**
    * Creates a session only when none exists and returns true for an existing one. A new session
    * that reports offline shows an error and returns false, but stays assigned.
    */
   private boolean connectController() {
      if (!vEnabled) {
         if (dTableSession == null) {
            dTableSession = new CommDatatable(this);
            if (!dTableSession.getOnlineStatus()) {
               JOptionPane.showMessageDialog(this, "Attempted connection to Controller and timed out.", "Connection error", JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
      } else {
         if (vTableSession == null) {
            vTableSession = new CommVariant(this);
            if (!vTableSession.getOnlineStatus()) {
               JOptionPane.showMessageDialog(this, "Attempted connection to Controller and timed out.", "Connection error", JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
      }
      return true;
   }

	/**
	 * Turning on connects only when not already monitoring. Turning off shuts down and clears at
	 * most one session, and only when shutdownDataTable is set. The flag is always stored and true
	 * is always returned.
	 */
	private boolean setMonitoring(boolean value, boolean shutdownDataTable) {
		if (value) {
			if (monitoring) {
			} else {
            connectController();
			}
		} else { // Turn monitoring off
			if (dTableSession != null && shutdownDataTable == true) {
            dTableSession.shutdown();
				dTableSession = null;
			} else if (vTableSession != null && shutdownDataTable == true) {
				vTableSession.shutdown();
				vTableSession = null;
			}
		}
		monitoring = value;
		return true;
	}

	public boolean getMonitoring() {
		return monitoring;
	}

	public JTable getTable() {
		return tableResource;
	}

	/**
	 * Lowers the shared frame count and ends the session before the frame is disposed.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {
		System.out.println("Datatable Frame Closing" + openFrameCount);
		openFrameCount--;
		setMonitoring(false, true);
	}

	/**
	 * The remaining frame events need no handling.
	 */
	public void internalFrameClosed(InternalFrameEvent e) {
	};

	public void internalFrameOpened(InternalFrameEvent e) {
	};

	public void internalFrameIconified(InternalFrameEvent e) {
	};

	public void internalFrameDeiconified(InternalFrameEvent e) {
	};

	public void internalFrameActivated(InternalFrameEvent e) {
	};

	public void internalFrameDeactivated(InternalFrameEvent e) {
	};
}
