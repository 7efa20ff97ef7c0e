/*
 * Reads a tab-separated symbol file and turns each recognised line into an entry with alias,
 * register, type and description. Given a monitor table, the package constructor shows an internal
 * frame whose table is filled from the file, and its Apply Selected and Apply All buttons copy
 * rows into that monitor. The public constructor builds no frame content and instead loads entries
 * into maps keyed by alias, which getRegister and getStep read. loadSymbolFile drives the read
 * line by line, and addSymbolNode parses each line and stores it according to its hash flag.
 */
package com.ctc.web.webmon.monitor;

import com.ctc.web.webmon.util.ExcelAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Class to provide a capability to load symbol file and transfer the monitored symbols
 * to the resource table.
 *
 *
 */
public class Symbols extends JInternalFrame
{
	/**
	 * Resource type codes. The first field of each symbol line is parsed as a decimal int and
	 * switched on against these. Column, servo, motor, display and undefined codes fall to the
	 * default case and are rejected like unknown codes.
	 */
	final int
		SYMBOL_RESOURCE_STEP  = 0x2000,
		SYMBOL_RESOURCE_REGISTER = 0x0400,
		SYMBOL_RESOURCE_DIN = 0x0080,
		SYMBOL_RESOURCE_DOUT = 0x020000,
		SYMBOL_RESOURCE_COLUMN = 0x0010,
		SYMBOL_RESOURCE_AIN = 0x0002,
		SYMBOL_RESOURCE_AOUT = 0x0004,
		SYMBOL_RESOURCE_SERVO = 0x0800,
		SYMBOL_RESOURCE_MOTOR = 0x0100,
		SYMBOL_RESOURCE_DISPLAY = 0x0020,
		SYMBOL_RESOURCE_FLAG  = 0x0040,
		SYMBOL_RESOURCE_COUNTER  = 0x0008,
		SYMBOL_RESOURCE_UNDEFINED = 0xffff;

	Color background;
	JTable tableResource;
	JPanel resourcePanel;
	JButton btnSelected;
	JButton btnAll;


	/**
	 * tablemodelResources is this loader's own table, and monitor is the outside table the Apply
	 * buttons copy into. monitor is null in register-only mode, where no buttons are built.
	 */
	MonitorTableModel tablemodelResources;
	MonitorTableModel monitor;
    /**
     * Opened again by each loadSymbolFile call.
     */
    File file = null;
	/**
	 * Map alias to regEntry and alias to stepEntry; they are filled only in hash mode and emptied
	 * at the start of every load.
	 */
	HashMap registers = new HashMap();
	HashMap steps = new HashMap();

	/**
	 * The panel must be built before the load, because table-mode loading writes into
	 * tablemodelResources, which setupSymbolPanel creates.
	 */
	Symbols(File file, MonitorTableModel mon)
    {
        super("Symbol Loader:  " + file.getName(), true, true, true, true);

		monitor = mon;
        Symbols.this.file = file;
		background = Color.lightGray;

		this.getContentPane().add(setupSymbolPanel(), BorderLayout.CENTER);

        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        this.pack();
        setVisible(true);

		loadSymbolFile(false);  //Load monitor
    }

	//Register only
	public Symbols(File file)
    {
        // This frame gets no content and is never shown; it only serves as a lookup filled by
        // loadSymbolFile(true).
        super("Register Loader:  " + file.getName(), true, true, true, true);

		monitor = null;
        Symbols.this.file = file;
		background = Color.lightGray;

		loadSymbolFile(true);  //Load registers and steps
    }


    private JPanel setupSymbolPanel()
    {
        tableResource = new JTable();
		tablemodelResources = new MonitorTableModel();
		tableResource.setModel(tablemodelResources);
		tableResource.setPreferredScrollableViewportSize(new Dimension(600, 800));
		JScrollPane scrollPane = new JScrollPane(tableResource);
		// The column order is fixed. addSymbolNode writes row values in this order and the Apply
		// listeners read indexes 0 to 4 by it, which is also why header reordering is turned off.
		tablemodelResources.addColumn("Alias");
		tablemodelResources.addColumn("Register");
		tablemodelResources.addColumn("Type");
		tablemodelResources.addColumn("Description");
		tablemodelResources.addColumn("Value");
		tableResource.getTableHeader().setReorderingAllowed(false);


		ExcelAdapter myAd = new ExcelAdapter(tableResource);

		resourcePanel = new JPanel();

		resourcePanel.setLayout(new BoxLayout(resourcePanel,BoxLayout.Y_AXIS));
		resourcePanel.setBackground(background);

		resourcePanel.add(Box.createRigidArea(new Dimension(0,10)));
		btnSelected = new JButton("Apply Selected");
		btnAll = new JButton("Apply All");
		btnSelected.setMnemonic(KeyEvent.VK_S);
		btnAll.setMnemonic(KeyEvent.VK_A);

		btnSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Selected row indexes come from the JTable and are used directly on the model;
				// each row's five values go to the monitor in column order.
				int[] rowsSelected = tableResource.getSelectedRows();
				for (int rowSelected : rowsSelected) {
					monitor.addRow(new Object[] {tablemodelResources.getValueAt(rowSelected,0),
					                             tablemodelResources.getValueAt(rowSelected,1),
					                             tablemodelResources.getValueAt(rowSelected,2),
					                             tablemodelResources.getValueAt(rowSelected,3),
					                             tablemodelResources.getValueAt(rowSelected,4)
					});
				}
			}
		});

		btnAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Copies every loaded row, in table order, each time the button is pressed.
				int rowCount = tableResource.getRowCount();
				for (int rowSelected = 0; rowSelected < rowCount; rowSelected++) {
					monitor.addRow(new Object[] {tablemodelResources.getValueAt(rowSelected,0),
					                             tablemodelResources.getValueAt(rowSelected,1),
					                             tablemodelResources.getValueAt(rowSelected,2),
					                             tablemodelResources.getValueAt(rowSelected,3),
					                             tablemodelResources.getValueAt(rowSelected,4)
					});
				}
			}
		});

		resourcePanel.add(scrollPane);
		resourcePanel.add(Box.createRigidArea(new Dimension(0,10)));
		resourcePanel.add(btnSelected);
		resourcePanel.add(Box.createRigidArea(new Dimension(0,10)));
		resourcePanel.add(btnAll);

		return resourcePanel;
	}

	/*

	AnalogIn 2
	AnalogOut 4
	Step 8192
	Display 32

	Flag 64
	Register 1024				self
	Motor 256
	Counter 8

	Servo 2048
	DigitalIn 128
	DigitalOut 131072
	Col 16
	 */

	boolean addSymbolNode(String Instr, boolean hash)
	{
		int i;
		String[] valueSet;
		String Alias =  "";
		String Register = "";
		String Type = "";
		String Description = "";
		int resourceType=0;

		// The split keeps at most four fields, so any tabs after the third stay inside the alias,
		// and a line with fewer fields is rejected. Field 0 is the type code, field 1 the resource
		// number and field 3 the alias; field 2 is never read.
		valueSet = Instr.split("\t", 4);
		i = valueSet.length;

		if (i != 4){
			return false;
		}

		try {
			// A non-numeric type code or resource number throws NumberFormatException, which the
			// catch below turns into false with nothing stored.
			resourceType = Integer.parseInt(valueSet[0]);

			switch(resourceType){

				case SYMBOL_RESOURCE_REGISTER: //self
					Alias = valueSet[3];
					// Register lines keep field 1 as written without parsing it, so it may be
					// non-numeric; regEntry then sets num to -1.
					Register = valueSet[1];
					Type = "Register";
					Description = ".SYM file reg";
					break;

				case SYMBOL_RESOURCE_DOUT:
					Alias = valueSet[3];
					// Resource numbers are offset into register space; for example, digital out
					// bit 5 becomes register 1005, matching processDigital's single-bit output
					// row.
					Register = (1000 + Integer.parseInt(valueSet[1])) + "";
					Type = "Digital Out";
					Description = "out bit " + valueSet[1];
					break;

				case SYMBOL_RESOURCE_DIN:
					Alias = valueSet[3];
					Register = (2000 + Integer.parseInt(valueSet[1])) + "";
					Type = "Digital In";
					Description = "in " + valueSet[1];
					break;

				case SYMBOL_RESOURCE_AOUT:
					Alias = valueSet[3];
					Register = (8000 + Integer.parseInt(valueSet[1])) + "";
					Type = "Analog Out";
					Description = "value " + valueSet[1];
					break;

				case SYMBOL_RESOURCE_AIN:
					Alias = valueSet[3];
					Register = (8500 + Integer.parseInt(valueSet[1])) + "";
					Type = "Analog In";
					Description = "value " + valueSet[1];
					break;

				case SYMBOL_RESOURCE_STEP:
					Alias = valueSet[3];
					// Parsing and converting back keeps only a valid int, so a step written "007"
					// is stored as "7".
					Register = "" + Integer.parseInt(valueSet[1]);
					Type = "Step";
					Description = ""; //no description for step
					break;

				case SYMBOL_RESOURCE_COUNTER:
					Alias = valueSet[3];
					Register = (5820 + Integer.parseInt(valueSet[1])) + "";
					Type = "SoftCntr";
					Description = "Cntr" + valueSet[1];
					break;

				case SYMBOL_RESOURCE_FLAG:
					Alias = valueSet[3];
					Register = (13200 + Integer.parseInt(valueSet[1])) + "";
					Type = "Flags";
					Description = "bit " + valueSet[1];
					break;

				default:
					return false;
			}
		} catch (Exception err){
			return false;
		}

		// Steps are skipped in monitor mode; the rest go into this loader's table, from which
		// Apply Selected and Apply All copy them to the monitor. In hash mode entries are keyed by
		// alias, so a repeated alias replaces the earlier entry.
		if (!hash){
			if (resourceType != SYMBOL_RESOURCE_STEP)
				tablemodelResources.addRow(new String[]{Alias, Register, Type, Description, "?"});
		} else {
			if (resourceType != SYMBOL_RESOURCE_STEP)
				registers.put(Alias, new regEntry(Alias, Register, Type, Description));
			else
				steps.put(Alias, new stepEntry(Alias, Register, Type, Description));
		}

		return true;
	}

	// Register elements for access in hash table get method (value is register)
	public class regEntry
	{
		String description;
   		public String alias;
   		public String register;
		public String type;
		int num;  //register number

		regEntry(String Alias, String Register, String Type, String Description)
		{
			alias = Alias;
			register = Register;
			type = Type;
			description = Description;

			// num holds the register as an int, or -1 when the text does not parse; from
			// addSymbolNode, only register-type lines can give -1.
			try{
				num = Integer.parseInt(register);
			} catch (Exception err) {
				num = -1;
			}
		}
    }

	/**
	 * Looks up by alias. Returns null when no line had that alias or the file was loaded in table
	 * mode.
	 */
	public regEntry getRegister(String key)
	{
		return (regEntry)registers.get(key);
	}

	public class stepEntry
	{
		String description;
   		String alias;
   		public String step;
		String type;
		int num;

		public stepEntry(String Alias, String Step, String Type, String Description)
		{
			alias = Alias;
			step = Step;
			type = Type;
			description = Description;

			try{
				// Steps from addSymbolNode are already valid ints, so num is -1 only for text
				// passed in by other callers.
				num = Integer.parseInt(step);
			} catch (Exception err) {
				num = -1;
			}
		}
    }

	/**
	 * Looks up a step by alias; returns null when there is none.
	 */
	public stepEntry getStep(String key)
	{
		return (stepEntry)steps.get(key);
	}

/*
 *
 * @param hash - store entries in the register/step tables instead of the loader's table
 */
	public boolean loadSymbolFile(boolean hash)
	{
		// Returns true when the read reaches end of file or an end-of-transmission line, and false
		// on an I/O failure. Table mode (hash false) needs tableResource, which only the monitor
		// constructor builds.
		String Instr;
		boolean result = false;
		char eot = 4;
		BufferedReader in = null;

		if (!hash)
			tableResource.getDefaultEditor(String.class);

		// The maps are cleared in both modes but the table's rows are not, so a second table-mode
		// load would append rows.
		registers.clear();
                steps.clear();

		try {
			in = new BufferedReader(new FileReader(file));

			//read line then parse
			while (true) {

			     // Blank lines are skipped; every other line that is not the end marker goes to
			     // addSymbolNode.
			     if ((Instr = in.readLine()) == null) {
			     	result = true;
			     	break;
			     } else if (Instr.equals("")) {
			     	continue;
			     } else if (Instr.equals(eot + "")) {  //EOF = "04"
			        result =  true;
			     	break;
			     } else {
			     	// The result is ignored, so malformed or unsupported lines are dropped without
			     	// notice.
			     	addSymbolNode(Instr, hash);          //form string reg type desc
			     }   //end else if
		    }   //end while

		} catch (IOException err) {
			// This is also reached when FileReader cannot open the file, since
			// FileNotFoundException is an IOException; entries stored before a failure partway
			// through the file remain.
			result = false;
		}

        // in is still null if opening failed, so there is nothing to close.
        if (in != null){
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		return result;
    }
}
