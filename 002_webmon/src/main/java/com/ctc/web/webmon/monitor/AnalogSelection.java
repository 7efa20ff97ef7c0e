/*
 * Builds the Analog selection panel and turns the user's choices into rows of the monitor table.
 * The constructor builds two split panes, one for inputs and one for outputs, and puts them in a
 * tabbed pane; building them fills the button groups, the start/end text fields and the
 * extra-register button arrays that later reads depend on. Each side has a button group that picks
 * one register kind over a numbered range, plus independent buttons for single extra registers.
 * processAnalog reads all of this state through the getters and adds one table row per chosen
 * register.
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
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/** AnalogSelection is a GUI panel that allows the user to select Analog inputs and outputs for display in the Table.
 *  The user also uses this GUI Panel to display Formatted Analog Registers (e.g. scaling) that are associated
 *  with the inputs and output registers they select.  
 */
public class AnalogSelection extends JPanel {
    /** handle to label  */
    JLabel label;
    /** analog description */
    String ainDesc = "Select Analog Inputs for Monitoring";
    /** analog description */
    String aoutDesc = "Select Analog Outputs for Monitoring";

    /** color of dialog box */
    Color background;	

    /**  selections commands  */
    final String AIN1valueCommand = "value";
    /**
     * Action commands for the input kind buttons; processAnalog compares the group's selected
     * command against these to pick a base register number.
     */
    final String AIN1conversionCommand = "conversion";
    final String AIN1unitsCommand = "units";
    final String AIN1filterCommand = "filter";
    final String AIN1minCommand = "min";						
    final String AIN1maxCommand = "max";		
    final String AIN1notSelectedCommand = "none"; 			
    /** analog selection radio buttons */	
    final int numButtonsAIN2 = 3;   
    /**
     * Extra input registers, filled when the input dialog box is built; they are not added to any
     * ButtonGroup, so any number of them can be on at once.
     */
    JRadioButton [] radioButtonsAIN2 = new JRadioButton[numButtonsAIN2];
    /** analog selection radio buttons */	
    final int numButtonsAOUT2 = 1;  
    JRadioButton [] radioButtonsAOUT2 = new JRadioButton[numButtonsAOUT2];
    /** commands */
    final String AOUT1valueCommand = "value";	
    /**
     * The output group has only these two commands, so any output selection other than "none" is
     * "value".
     */
    final String AOUT1notSelectedCommand = "none"; 			
    /** button groups */	
    final ButtonGroup AINGroup1 = new ButtonGroup();
    /**
     * One group per side keeps its kind buttons exclusive; getAINGroup and getAOUTGroup read the
     * current choice from these.
     */
    final ButtonGroup AOUTGroup1 = new ButtonGroup();
    /** categories */	 
    JTextField AINstartField, AINendField, AOUTstartField, AOUTendField;      
    /**  Y dimension */
    int Ydim = 100;
 	
    /** AnalogSelection constructor
     */
    public AnalogSelection() {		
        background = Color.lightGray;	

        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top,BoxLayout.Y_AXIS));
        top.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Both boxes must be built here, because the getters and processAnalog read fields that
        // only these two methods assign.
        JSplitPane ainPanel = createAnalogInputDialogBox();
        JSplitPane aoutPanel = createAnalogOutputDialogBox();

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Inputs", null, ainPanel, ainDesc);
        tabbedPane.addTab("Outputs", null, aoutPanel, aoutDesc);
        tabbedPane.setForegroundAt(0, Color.BLUE);
        tabbedPane.setForegroundAt(1, Color.BLUE);
        top.add(tabbedPane, BorderLayout.CENTER);
        top.add(Box.createRigidArea(new Dimension(5,5)));

        this.add(top);
    } 
	
    /** Gets Analog Group ActionCommand
     */ 
    public String getAINGroup() {
        // getSelection would be null with no button chosen; the "Not Selected" default set when
        // the box is built gives it a model from the start.
        String command = AINGroup1.getSelection().getActionCommand();
        return command;
    }

    /** Gets the analog input starting register
     */ 
    public int getAINStart() {
        int result = 0;
        try {
            // Empty or non-numeric text leaves the result at 0, which processAnalog's start > 0
            // test rejects, so nothing is listed for that range.
            result = Integer.parseInt(AINstartField.getText());
        } catch (Exception e) {}
        return result;
    }

    /** Gets the analog input ending register
     */ 
    public int getAINEnd() {
        int result = 0;
        try {
            // Falls back to 0 on bad text; processAnalog accepts 0 as an end and treats it as
            // "same as start".
            result = Integer.parseInt(AINendField.getText());
        } catch (Exception e) {}
        return result;
    }
	
    /** Gets Analog Output Group ActionCommand
     */ 
    public String getAOUTGroup() {
        String command = AOUTGroup1.getSelection().getActionCommand();
        return command;
    }

    /** Gets the analog output starting register
     */ 
    public int getAOUTStart() {
        int result = 0;
        try {
            // Same fallback to 0 as the input start, which again makes processAnalog skip the
            // output range.
            result = Integer.parseInt(AOUTstartField.getText());
        } catch (Exception e) {}
        return result;
    }

    /** Gets the analog output ending register
     */ 
    public int getAOUTEnd() {
        int result = 0;
        try {
            result = Integer.parseInt(AOUTendField.getText());
        } catch (Exception e) {}
        return result;
    }

    /** Creates Analog Input dialog split box.
     */ 
    private JSplitPane createAnalogInputDialogBox() {
        /* analog selection radio buttons */	
        int numButtons1 = 7;    
        // Seven kind buttons, each tagged with the command that processAnalog maps to a base
        // register.
        JRadioButton [] radioButtons1 = new JRadioButton[numButtons1];
        radioButtons1[0] = new JRadioButton("Value");
        radioButtons1[0].setActionCommand(AIN1valueCommand);
        radioButtons1[1] = new JRadioButton("Conversion Type");
        radioButtons1[1].setActionCommand(AIN1conversionCommand);		
        radioButtons1[2] = new JRadioButton("Units");
        radioButtons1[2].setActionCommand(AIN1unitsCommand);	
        radioButtons1[3] = new JRadioButton("Dig. Filter Length");
        radioButtons1[3].setActionCommand(AIN1filterCommand);
        radioButtons1[4] = new JRadioButton("Min. Threshold");
        radioButtons1[4].setActionCommand(AIN1minCommand);						
        radioButtons1[5] = new JRadioButton("Max. Threshold");
        radioButtons1[5].setActionCommand(AIN1maxCommand);			
        radioButtons1[6] = new JRadioButton("Not Selected");
        radioButtons1[6].setActionCommand(AIN1notSelectedCommand);

        /* left panel of the returned JSplitPane
         */
        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left,BoxLayout.Y_AXIS));

        JPanel buttonPanel = new JPanel();

        for (int i=0; i < numButtons1; i++) {
            radioButtons1[i].setAlignmentX(Component.LEFT_ALIGNMENT); 
            // Adding each button to AINGroup1 makes the choices mutually exclusive across the
            // whole column.
            AINGroup1.add(radioButtons1[i]);
            left.add(radioButtons1[i]);
        }
        // Preselecting "Not Selected" means a fresh panel adds no input range rows until the user
        // picks a kind.
        radioButtons1[6].setSelected(true);		//	NOT SELECTED => default selection

        // add the start / stop box categories
        AINstartField = new JTextField(3);
        AINendField = new JTextField(3);
        // initialize default values
        AINstartField.setText("1");
        // Both fields start at 1, so choosing a kind without editing them lists only input 1.
        AINendField.setText("1");
        Dimension maximumSize = new Dimension(60,30);
        AINstartField.setMaximumSize(maximumSize);
        AINendField.setMaximumSize(maximumSize);

        JLabel label1 = new JLabel("First Input: ");
        JLabel label2 = new JLabel("Last (opt.): ");

        JPanel startstopPanel = new JPanel();
        startstopPanel.setLayout(new BoxLayout(startstopPanel,BoxLayout.Y_AXIS));
        startstopPanel.add(label1);
        startstopPanel.add(AINstartField);
        startstopPanel.add(label2);
        startstopPanel.add(AINendField);
        left.add(startstopPanel);
		
        /* PAGE 2 OF RADIO BUTTONS */
        radioButtonsAIN2[0] = new JRadioButton("Cold Junc VIO Index");		
        // These buttons get no action command; processAnalog tests them only with isSelected, by
        // array index.
        radioButtonsAIN2[1] = new JRadioButton("Cold Junc Temp (Celsius)");		
        radioButtonsAIN2[2] = new JRadioButton("Scaling");	


        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right,BoxLayout.Y_AXIS));
        JLabel lbl = new JLabel("Additional Single Regs:");			
        right.add(lbl);

        for (int i=0; i < numButtonsAIN2; i++) {
            right.add(radioButtonsAIN2[i]);
        }

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(left);
        splitPane.setRightComponent(right);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(0.5);

        return splitPane;
    }

    /** Creates Analog Output JavaBox
     */ 
    private JSplitPane createAnalogOutputDialogBox() {
        // Output side offers only "Value" or "Not Selected" for the range.
        int numButtons1 = 2;    
        JRadioButton [] radioButtons1 = new JRadioButton[numButtons1];
        radioButtons1[0] = new JRadioButton("Value");
        radioButtons1[0].setActionCommand(AOUT1valueCommand);
        radioButtons1[1] = new JRadioButton("Not Selected");
        radioButtons1[1].setActionCommand(AOUT1notSelectedCommand);

        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left,BoxLayout.Y_AXIS));

        for (int i=0; i < numButtons1; i++) {
            radioButtons1[i].setAlignmentX(Component.LEFT_ALIGNMENT); 
            AOUTGroup1.add(radioButtons1[i]);
            left.add(radioButtons1[i]);
        }
        // Default "Not Selected" so no output range rows are added until the user chooses "Value".
        radioButtons1[1].setSelected(true);		// => default selection

        // add the start / stop box categories
        AOUTstartField = new JTextField(3);
        AOUTendField = new JTextField(3);
        // initialize default values
        AOUTstartField.setText("1");
        AOUTendField.setText("1");
        Dimension maximumSize = new Dimension(60,30);
        AOUTstartField.setMaximumSize(maximumSize);
        AOUTendField.setMaximumSize(maximumSize);

        JLabel label1 = new JLabel("First Output: ");
        JLabel label2 = new JLabel("Last (opt.): ");

        JPanel startstopPanel = new JPanel();
        startstopPanel.setLayout(new BoxLayout(startstopPanel,BoxLayout.Y_AXIS));
        startstopPanel.add(label1);
        startstopPanel.add(AOUTstartField);
        startstopPanel.add(label2);
        startstopPanel.add(AOUTendField);
        left.add(startstopPanel);

        /* PAGE 2 OF ANALOG OUTPUT RADIO BUTTONS */

        radioButtonsAOUT2[0] = new JRadioButton("Scaling");

        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right,BoxLayout.Y_AXIS));
        JLabel lbl = new JLabel("Additional Single Regs:");			
        right.add(lbl);

        for (int i=0; i < numButtonsAOUT2; i++) {
            right.add(radioButtonsAOUT2[i]);
        }

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(left);
        splitPane.setRightComponent(right);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(0.5);

        return splitPane;
    }

    /** processAnalog adds rows for the selected
     *  analog (formatted) registers to the table model.
     *  @param tablemodelResources 
     */
    public void processAnalog(MonitorTableModel tablemodelResources) {
        // EDGE CASE err checking
        int start =  getAINStart();
        int end = getAINEnd();

        int base = 0;
        String analogType;
        // The start must be 1 to 255 and the end 0 to 255; otherwise the whole input range is
        // skipped, though the extra input registers below are still checked.
        if (start > 0 && start < 256 && end >= 0 && end < 256) {
            // The group's selected command decides the base register; a kind not matched below
            // would leave base at 0.
            analogType = getAINGroup();
            if (!analogType.equals(AIN1notSelectedCommand)) {
                // since JRadioButtons with Group() property is automatically
                // unselected no additional tests are necessary
                if (analogType.equals(AIN1valueCommand)) 
                    base = 8501;
                else if (analogType.equals(AIN1conversionCommand)) 
                    base = 9001;		
                else if (analogType.equals(AIN1unitsCommand)) 
                    base = 9501;		
                else if (analogType.equals(AIN1filterCommand)) 
                    base = 18501;		
                else if (analogType.equals(AIN1minCommand)) 
                    base = 19001;		
                else if (analogType.equals(AIN1maxCommand)) 
                    base = 19501;		
                // An end of 0 or any end below start collapses the range to the single start
                // register.
                if (end < start)
                    end = start;

                // Inputs are numbered from 1 but offsets from 0, so input n maps to base + n - 1.
                // Example: kind "value" (base 8501), start 3, end 5 adds AIN3 with register 8503,
                // AIN4 with 8504 and AIN5 with 8505, each with value text such as "value 3" and
                // raw "?".
                for (int i=(start-1); i<end; i++) {
                    // String [] {"Name","Reg","Desc","Value","Raw"}
                    tablemodelResources.addRow(new String[] {"AIN"+(i+1),
                            (new Integer(base+i)).toString(),"Analog In",analogType + " " + (i+1),"?"});
                }
            }
        }
        // ANALOG INPUT OPTIONS
        if (radioButtonsAIN2[2].isSelected()) {
            // Extra registers are added in the fixed order scaling, cold-junction index,
            // cold-junction temperature, whatever order the user clicked them in.
            tablemodelResources.addRow(new String[] {"","13010","Analog In","scaling","?"});
        }
        if (radioButtonsAIN2[0].isSelected()) {
            tablemodelResources.addRow(new String[] {"","9996","Analog In","Cold Junc VIO index","?"});
        }
        if (radioButtonsAIN2[1].isSelected()) {
            tablemodelResources.addRow(new String[] {"","9997","Analog In","Cold Junc Temp","?"});
        }			

        // The same range rules as the input side are applied to the output fields, and base is
        // reassigned before it is used here.
        start =  getAOUTStart();
        end = getAOUTEnd();
        if (start > 0 && start < 256 && end >= 0 && end < 256) {
            analogType = getAOUTGroup();
            if (!analogType.equals(AOUT1notSelectedCommand)) {
                // since JRadioButtons with Group() property is automatically
                // unselected no additional tests are necessary
                if (analogType.equals(AOUT1valueCommand)) 
                    base = 8001;
                // As on the input side, an end of 0 or below start lists just the start output.
                if (end < start)
                    end = start;
                // Output n maps to register 8001 + n - 1; for example, start 2 and end 3 adds
                // AOUT2 with 8002 and AOUT3 with 8003.
                for (int i=(start-1); i<end; i++) {
                    tablemodelResources.addRow(new String[] {"AOUT"+(i+1),
                            (new Integer(base+i)).toString(),"Analog Out",analogType + " " + (i+1),"?"});
                }
            }
        }
        // ANALOG OUTPUT OPTIONS
        if (radioButtonsAOUT2[0].isSelected()) {					
            // Output scaling is one fixed register row, added whenever its button is on,
            // independent of the output range check.
            tablemodelResources.addRow(new String[] {"","13022","Analog Out","scaling","?"});
        }


    } 

}
