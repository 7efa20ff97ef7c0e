/*
 * Builds a tabbed panel where the user picks a range of digital inputs and a range of digital
 * outputs, each as single bits or as 8, 16 or 32 bit groups, and turns those choices into monitor
 * table rows. The constructor builds both tabs, and the tab builders store the radio button groups
 * and the first and last text fields in fields, which the getters read back. processDigital
 * handles inputs and then outputs. For each side it checks the range, maps the chosen width to a
 * base register and a step, widens the end to whole groups and appends one five-column row per bit
 * or group.
 */
package com.ctc.web.webmon.monitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Provide a panel to select digital inputs and outputs for monitoring, as single bits or groups
 */
public class DigitalSelection extends JPanel
{
	JLabel label;

	String ainDesc = "Select Digital Inputs for Monitoring";
	String aoutDesc = "Select Digital Outputs for Monitoring";
	Color background;

	/**
	 * Action commands for the input radio buttons. processDigital compares the selected command
	 * with these to choose the base register and width, so they must match what
	 * createDigitalInputDialogBox passes to setActionCommand.
	 */
	final String DIN32bit = "32 bit";
	final String DIN16bit = "16 bit";
	final String DIN8bit = "8 bit";
	final String DIN1bit = "1 bit";

	/**
	 * Command of the input Not Selected button; while it is selected, processDigital adds no input
	 * rows.
	 */
	final String DINnotSelectedCommand = "none";

	/**
	 * These have the same text as the input commands, but they are only compared against
	 * DOUTGroup1's selection, so the two sides never mix.
	 */
	final String DOUT32bit = "32 bit";
	final String DOUT16bit = "16 bit";
	final String DOUT8bit = "8 bit";
	final String DOUT1bit = "1 bit";

	final String DOUTnotSelectedCommand = "none";

	/**
	 * Sizes the local button array in createDigitalInputDialogBox, which fills indexes 0 to 4, so
	 * it must stay at least 5.
	 */
	final int numButtonsDIN2 = 5;
	JRadioButton[] radioButtonsDIN2 = new JRadioButton[numButtonsDIN2];

	/**
	 * Plays the same role for createDigitalOutputDialogBox.
	 */
	final int numButtonsDOUT2 = 5;
	JRadioButton[] radioButtonsDOUT2 = new JRadioButton[numButtonsDOUT2];

	/**
	 * Choosing one button in a group clears the others. The builders fill these groups, and
	 * getDINGroup and getDOUTGroup read the selection.
	 */
	final ButtonGroup DINGroup1 = new ButtonGroup();
	final ButtonGroup DOUTGroup1 = new ButtonGroup();

	/**
	 * These are created by the tab builders, so they are null until the constructor has run; the
	 * start and end getters parse their text.
	 */
	JTextField DINstartField, DINendField, DOUTstartField, DOUTendField;
	int Ydim = 100;

	/**
	 * Both builders must run here before any getter or processDigital is used, because they create
	 * the text fields and fill the button groups those methods read.
	 */
	public DigitalSelection()
	{
		background = Color.lightGray;

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top,BoxLayout.Y_AXIS));
		top.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel ainPanel = createDigitalInputDialogBox();
		JPanel aoutPanel = createDigitalOutputDialogBox();

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Inputs",null,ainPanel, ainDesc);
		tabbedPane.addTab("Outputs",null,aoutPanel,aoutDesc);
		tabbedPane.setForegroundAt(0, Color.BLUE);
		tabbedPane.setForegroundAt(1, Color.BLUE);

		top.add(tabbedPane,BorderLayout.CENTER);
		top.add(Box.createRigidArea(new Dimension(5, 5)));

		this.add(top);
	}

	/**
	 * Returns the action command of the selected input button, one of the DIN constants; the
	 * default Not Selected choice gives "none".
	 */
	public String getDINGroup()
	{
    	String command = DINGroup1.getSelection().getActionCommand();
    	return command;
	}

	/**
	 * Empty, non-numeric or otherwise unparsable text yields 0. processDigital's range check
	 * rejects 0, so a blank First Input field adds no input rows.
	 */
	public int getDINStart()
	{
		int result = 0;

		try {
            result = Integer.parseInt(DINstartField.getText());
        } catch (Exception e) {}

        return result;
	}

	/**
	 * Bad text yields 0. processDigital raises an end below start up to start, so a blank Last
	 * field gives just the one bit or group at First.
	 */
	public int getDINEnd()
	{
		int result = 0;

		try {
            result = Integer.parseInt(DINendField.getText());
        } catch (Exception e) {}

        return result;
	}

	/**
	 * Output version of getDINGroup, reading DOUTGroup1.
	 */
	public String getDOUTGroup()
	{
    	String command = DOUTGroup1.getSelection().getActionCommand();
    	return command;
	}

	/**
	 * Parses the First Output field the same way as getDINStart, with 0 for bad text.
	 */
	public int getDOUTStart()
	{
		int result = 0;

		try {
            result = Integer.parseInt(DOUTstartField.getText());
        } catch (Exception e) {}

        return result;
	}

	/**
	 * Parses the output Last field the same way as getDINEnd.
	 */
	public int getDOUTEnd()
	{
		int result = 0;

		try {
            result = Integer.parseInt(DOUTendField.getText());
        } catch (Exception e) {}

        return result;
	}

	////////////////////////////////////////////////////////////////////////////////
	private JPanel createDigitalInputDialogBox()
	{
		// Stacks a label, the five radio buttons and the first and last fields vertically. Button
		// labels such as " 1 bit" differ from their action commands; only the commands are read
		// later.
		int numButtons = numButtonsDIN2;
		JRadioButton[] radioButtons = new JRadioButton[numButtons];
		final ButtonGroup DINGroup = DINGroup1;

		radioButtons[0] = new JRadioButton(" 1 bit");
		radioButtons[0].setActionCommand(DIN1bit);

		radioButtons[1] = new JRadioButton(" 8 bit");
		radioButtons[1].setActionCommand(DIN8bit);

		radioButtons[2] = new JRadioButton("16 bits");
		radioButtons[2].setActionCommand(DIN16bit);

		radioButtons[3] = new JRadioButton("32 bits");
		radioButtons[3].setActionCommand(DIN32bit);

		radioButtons[4] = new JRadioButton("Not Selected");
		radioButtons[4].setActionCommand(DINnotSelectedCommand);

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left,BoxLayout.Y_AXIS));

		JLabel groupTypeLabel = new JLabel("Select group type: ");
		left.add(groupTypeLabel);

		// Each button joins the shared group and the panel in the same order, so the tab lists 1,
		// 8, 16 and 32 bits, then Not Selected.
		for (int i = 0; i < numButtons; i++) {
			DINGroup.add(radioButtons[i]);
			left.add(radioButtons[i]);
		}

		// Starting on Not Selected stops processDigital from adding input rows until the user
		// picks a width, and it means the group has a selection for getDINGroup to read.
		radioButtons[4].setSelected(true);

		//one text feild for starting index
		//one text field for ending index(optional)
		DINstartField = new JTextField(3);
		DINendField = new JTextField(3);

		// Defaults of 1 and 1 select only input 1 once a width is chosen.
		DINstartField.setText("1");
		DINendField.setText("1");

		// BoxLayout stretches components up to their maximum size, so capping the size keeps the
		// narrow fields from filling the tab's width.
		Dimension maximumSize = new Dimension(60, 30);
		DINstartField.setMaximumSize(maximumSize);
		DINendField.setMaximumSize(maximumSize);

		JLabel label1 = new JLabel("First Input: ");
		JLabel label2 = new JLabel("Last (opt.): ");

		JPanel startstopPanel = new JPanel();
		startstopPanel.setLayout(new BoxLayout(startstopPanel,BoxLayout.Y_AXIS));
		startstopPanel.add(label1);
		startstopPanel.add(DINstartField);
		startstopPanel.add(label2);
		startstopPanel.add(DINendField);

		left.add(startstopPanel);
		return left;
	}


	////////////////////////////////////////////////////////////////////////////////
	private JPanel createDigitalOutputDialogBox()
	{
		// Output version of createDigitalInputDialogBox, filling DOUTGroup1 and the DOUT fields; a
		// layout change to one tab needs the same change here.
		int numButtons = numButtonsDOUT2;
		JRadioButton[] radioButtons = new JRadioButton[numButtons];
		final ButtonGroup DOUTGroup = DOUTGroup1;

		radioButtons[0] = new JRadioButton(" 1 bit");
		radioButtons[0].setActionCommand(DOUT1bit);

		radioButtons[1] = new JRadioButton(" 8 bit");
		radioButtons[1].setActionCommand(DOUT8bit);

		radioButtons[2] = new JRadioButton("16 bits");
		radioButtons[2].setActionCommand(DOUT16bit);

		radioButtons[3] = new JRadioButton("32 bits");
		radioButtons[3].setActionCommand(DOUT32bit);

		radioButtons[4] = new JRadioButton("Not Selected");
		radioButtons[4].setActionCommand(DOUTnotSelectedCommand);

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left,BoxLayout.Y_AXIS));

		JLabel groupTypeLabel = new JLabel("Select group type: ");
		left.add(groupTypeLabel);

		for (int i = 0; i < numButtons; i++) {
			DOUTGroup.add(radioButtons[i]);
			left.add(radioButtons[i]);
		}

		// Outputs also start on Not Selected, so by default no output rows are added.
		radioButtons[4].setSelected(true);

		//one text feild for starting index
		//one text field for ending index(optional)
		DOUTstartField = new JTextField(3);
		DOUTendField = new JTextField(3);

		DOUTstartField.setText("1");
		DOUTendField.setText("1");

		Dimension maximumSize = new Dimension(60, 30);
		DOUTstartField.setMaximumSize(maximumSize);
		DOUTendField.setMaximumSize(maximumSize);

		JLabel label1 = new JLabel("First Output: ");
		JLabel label2 = new JLabel("Last (opt.): ");

		JPanel startstopPanel = new JPanel();
		startstopPanel.setLayout(new BoxLayout(startstopPanel,BoxLayout.Y_AXIS));
		startstopPanel.add(label1);
		startstopPanel.add(DOUTstartField);
		startstopPanel.add(label2);
		startstopPanel.add(DOUTendField);

		left.add(startstopPanel);
		return left;
	}


	/*
	 ********************************************************************
	 * PROCESS DIGITAL  - Process the User Input selected
	 ********************************************************************
	 */
	public void processDigital(MonitorTableModel tablemodelResources)
	{
		// Start must be 1 to 255 and end 0 to 255, otherwise the whole input side is skipped with
		// no message.
		int start = getDINStart();
		int end = getDINEnd();

		if (start > 0 && start < 256 && end >= 0 && end < 256) {
			String digitalType = getDINGroup();   //Use cmd to determine processing for start/stop

			// Every command except none overwrites these defaults, and none is excluded by the
			// next test. The single-bit base 2001 plus i = bit - 1 puts bit n at 2000 + n, the
			// same register Symbols.addSymbolNode gives a Digital In entry.
			int base = 0, weight = 1;

			if (!digitalType.equals(DINnotSelectedCommand))             //Only when a group type is selected
			{
				if (digitalType.equals(DIN32bit)) {
					base = 11001;
					weight = 32;
				} else if (digitalType.equals(DIN16bit)) {
					base = 11101;
					weight = 16;
				} else if (digitalType.equals(DIN8bit)) {
					base = 11201;
					weight = 8;
				} else if (digitalType.equals(DIN1bit)) {
					base = 2001;
					weight = 1;
				}

				//Cleaning the start and stop
				if (end < start) {
					end = start;
				}

				// For groups, an end that differs from start is rounded up to the next multiple of
				// the width so the last group is whole. For example, start=3, end=20 and width 8
				// give 20 % 8 = 4, so end becomes 24.
				if (end != start && weight != 1) {
					int remd = end % weight;

					if (remd != 0) {
						int div = end / weight;
						end = (div + 1) * weight;
					}
				}

				int j = 0;
				int offset = (start) % weight;

				if (offset > 0) {
					offset -= 1;
				}

				System.out.println("Start " + start);
				System.out.println("End " + end);
				System.out.println("Weight " + weight);
				System.out.println("Offset " + offset);

				// grpBase and grpEnd are the first and last bit numbers of the group holding
				// start, used only in the description. Start=3 with width 8 gives 1 and 8, and
				// each pass shifts both by one width.
				int grpBase = (((start - 1) / weight) * weight) + 1;
				int grpEnd = grpBase + weight - 1;

				// i steps from start - 1 by the width and j counts rows. With start=3, end=24 and
				// width 8, i takes 2, 10 and 18, giving three rows labelled grp 1-8, grp 9-16 and
				// grp 17-24.
				for (int i = start - 1; i < end; i += weight, j++) {
					// At width 1 the loop adds end - start + 1 rows, each carrying its own bit i + 1:
					// start=5 and end=8 give DIN5..DIN8 at 2005..2008.
					if (weight == 1) {
						tablemodelResources.addRow(new String[]{"DIN" + (i + 1),
						                                        new Integer(base + i).toString(),
						                                        "Digital In",
						                                        "in " + (i + 1),
						                                        "?"});

					} else {
						// The register is base + row index + the number of the group holding start,
						// (start - 1) / width. For example, start=3 and width 8 give 0, so the rows
						// get 11201, 11202 and 11203, and start=8 gives group 1-8 at 11201.
						tablemodelResources.addRow(new String[]{"",
						                                        new Integer(base + j + ((start - 1) / weight)).toString(),
						                                        "Digital In",
						                                        "grp " + grpBase + "-" + grpEnd +
						                                        " (" + digitalType + ")",
						                                        "?"});
					}

					grpBase += weight;
					grpEnd += weight;
				}
			}
		}

		// The output side repeats the input logic with its own fields and group; a failed range
		// check here skips only the outputs.
		start = getDOUTStart();
		end = getDOUTEnd();

		if (start > 0 && start < 256 && end >= 0 && end < 256) {
			String digitalType = getDOUTGroup();   //Use cmd to determine processing for start/stop

			// The single-bit base 1001 puts output bit n at 1000 + n, the register
			// Symbols.addSymbolNode gives a Digital Out entry.
			int base = 0, weight = 1;

			if (!digitalType.equals(DOUTnotSelectedCommand))            //Only when a group type is selected
			{
				if (digitalType.equals(DOUT32bit)) {
					base = 10001;
					weight = 32;
				} else if (digitalType.equals(DOUT16bit)) {
					base = 10101;
					weight = 16;
				} else if (digitalType.equals(DOUT8bit)) {
					base = 10201;
					weight = 8;
				} else if (digitalType.equals(DOUT1bit)) {
					base = 1001;
					weight = 1;
				}

				//Cleaning the start and stop
				if (end < start) {
					end = start;
				}

				// Rounds end up to a whole group, as on the input side.
				if (end != start && weight != 1) {
					int remd = end % weight;

					if (remd != 0) {
						int div = end / weight;
						end = (div + 1) * weight;
					}
				}

				int j = 0;
				int offset = (start) % weight;

				if (offset > 0) {
					offset -= 1;
				}

				// Bit numbers for each output group's description, stepped by one width per row as
				// for inputs.
				int grpBase = (((start - 1) / weight) * weight) + 1;
				int grpEnd = grpBase + weight - 1;

				for (int i = start - 1; i < end; i += weight, j++) {
					if (weight == 1) {
						// Output bit rows describe themselves with the type string, e.g. "1 bit 3"
						// for output bit 3.
						tablemodelResources.addRow(new String[]{"DOUT" + (i + 1),
						                                        new Integer(base + i).toString(),
						                                        "Digital Out",
						                                        digitalType + " " + (i + 1),
						                                        "?"});

					} else {
						// The group register is worked out as on the input side: base, plus row
						// index, plus the number of the group holding start.
						tablemodelResources.addRow(new String[]{"",
						                                        new Integer(base + j + ((start - 1) / weight)).toString(),
						                                        "Digital Out",
						                                        "grp " + grpBase + "-" + grpEnd +
						                                        " (" + digitalType + ")",
						                                        "?"});
					}

					grpBase += weight;
					grpEnd += weight;
				}
			}
		}
	}
}
