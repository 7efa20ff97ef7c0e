/*
 * Drives a line-based text command session with one controller and moves its settings to and from
 * the setup screen's tables, panes, combo boxes and trees. The constructor connects a Comm built
 * from the setup's login to the setup's host and records the outcome in online. Most get methods
 * flush input, send a "get" command, read one reply line and split it on ", " into table cells,
 * while listing commands read lines until a "*" marker and treat a null or empty line as failure.
 * Set methods build a command from table cells, send it, and on success call the matching get so
 * the screen shows what the device now holds. Every method except shutdown dereferences
 * controller, so none may be called after shutdown sets it to null.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.setup.Setup5200;
import com.ctc.web.webmon.setup.SetupEmail;
import com.ctc.webbean.controller.Comm;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JDesktopPane;

public class CommSetup 
{
	JDesktopPane desktop;
	Color background;
	
	/**
	 * Set once by the constructor's connect attempt and never updated later; getOnlineStatus asks
	 * the Comm instead.
	 */
	boolean online = false;
	Setup5200 setup;
	SetupEmail email;
	
	public Comm controller = null;
	/**
	 * Filled by getNetwork from the second space-separated word of the Ethernet Mode reply; stays
	 * "" until getNetwork gets that far.
	 */
	public String currentEthernetMode = "";
	
	/**
	 * Reset to "" at the start of setMount, setFormat and the three run methods, and set to the
	 * whole ERROR reply when they fail; no other method touches it.
	 */
	String lastError;
		public String getLastError(){return lastError;}
	
	public boolean isOnline() {return online;};
    public CommSetup(Setup5200 activeSetup)
    {
		this.setup = activeSetup;
		this.email = activeSetup.emailTab;
		
        controller = new Comm(activeSetup.getLogin());
        if (controller.connect(setup.getHost()))
        {
        	online = true; 
        }
        else 
        {
            System.out.println("Setup connection failed...");
            online = false;
        }
    }
    /**
     * Port is 1-based and maps to table row port-1. The reply is split into at most six fields, so
     * the last keeps everything after the fifth ", ": the sample line gives valueSet[5] = "CTC
     * Binary, 1". The reply must have at least six fields.
     */
    public boolean getSerial(int port, boolean init) {
    	controller.flushInput();
		controller.writeLine("get COMM" + port + "\r\n");
		String Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("") || Instr.startsWith("ERROR")) //  Line Not Found...
			return false;
		// RS485-4, 115200, 8, None, 1, CTC Binary, 1
		String valueSet[] = Instr.split(", ",6);
		// Appends a row with defaults before filling it, so row port-1 exists only if ports are
		// loaded in order starting at 1. Columns 1 to 6 are then overwritten, leaving just the
		// port number in column 0.
		if (init) {
			String initComm[] = {""+port,"19200","8","None","1","CTC Binary","1"};
			setup.tablemodelCOMM.addRow(initComm);
		}
    	setup.tableCOMM.setValueAt(valueSet[0],port-1,1);
    	setup.tableCOMM.setValueAt(valueSet[1],port-1,2);
    	setup.tableCOMM.setValueAt(valueSet[2],port-1,3);
    	setup.tableCOMM.setValueAt(valueSet[3],port-1,4);
    	setup.tableCOMM.setValueAt(valueSet[4],port-1,5);
    	setup.tableCOMM.setValueAt(valueSet[5],port-1,6);
    	return true;
    }
    /**
     * Joins columns 1 to 6 of row port-1 with ", " after "set COMM<port> ", so each cell must be
     * non-null. On success, getSerial(port, false) re-reads the row without adding another.
     */
    public boolean setSerial(int port) {
		String Instr = "set COMM"+port+" "+setup.tableCOMM.getValueAt(port-1,1).toString()+", "+setup.tableCOMM.getValueAt(port-1,2).toString()+", "+setup.tableCOMM.getValueAt(port-1,3).toString()+", "+setup.tableCOMM.getValueAt(port-1,4).toString()+", "+setup.tableCOMM.getValueAt(port-1,5).toString()+", "+setup.tableCOMM.getValueAt(port-1,6).toString()+"\r\n";
		controller.flushInput();
		boolean result = controller.writeLine(Instr, true);
		if (result) getSerial(port, false);
		return result;
    }
    public boolean getNetwork() 
    {
    	controller.flushInput();
    	controller.writeLine("get Network\r\n");
		String Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("")) //  Line Not Found...
			return false;
		String valueSet[] = Instr.split(", ",8);
		setup.tableNetwork.setValueAt(valueSet[0],0,0);
		setup.tableNetwork.setValueAt(valueSet[1],0,1);
		setup.tableNetwork.setValueAt(valueSet[2],0,2);
		setup.tableNetwork.setValueAt(valueSet[3],0,3);
		if (valueSet.length == 7) {
			setup.tableNetwork.setValueAt("0.0.0.0",0,4);
			System.out.println("modbus " + valueSet[4]);
			setup.tableNetwork.setValueAt(valueSet[4],0,5);
			System.out.println("CTCNode " + valueSet[5]);
			setup.tableNetwork.setValueAt(valueSet[5],0,6);
			if (valueSet[6].equals("true"))
				setup.tableNetwork.setValueAt(new Boolean(true),0,8);
			else setup.tableNetwork.setValueAt(new Boolean(false),0,8);

		} else {
			setup.tableNetwork.setValueAt(valueSet[4],0,4);
			System.out.println("modbus " + valueSet[5]);
			setup.tableNetwork.setValueAt(valueSet[5],0,5);
			System.out.println("CTCNode " + valueSet[6]);
			setup.tableNetwork.setValueAt(valueSet[6],0,6);
			if (valueSet[7].equals("true"))
				setup.tableNetwork.setValueAt(new Boolean(true),0,8);
			else setup.tableNetwork.setValueAt(new Boolean(false),0,8);
		}
    	// The reply is split on single spaces into at most four parts. For "a b c d e",
    	// currentEthernetMode becomes "b" and column 7 gets "d e". If this query fails, the
    	// network cells above are already updated but false is returned.
    	controller.flushInput();
    	controller.writeLine("get Ethernet Mode\r\n");
		Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("")) //  Line Not Found...
			return false;
		String valueSet1[] = Instr.split(" ",4);		
		setup.tableNetwork.setValueAt(valueSet1[3],0,7);
		currentEthernetMode = valueSet1[1];		
    	return true;
    }
    /**
     * Re-reads "get Network" only to learn whether the device uses the 7- or 8-field form, then
     * sends the same shape. The 7-field form leaves out column 4. Column 7 goes separately as
     * Ethernet Mode, and only if the network command succeeded. The screen is refreshed only when
     * both commands succeed.
     */
    public boolean setNetwork() 
    {
    	String Instr;
    	controller.flushInput();
    	controller.writeLine("get Network\r\n");
		Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("")) //  Line Not Found...
			return false;
		String valueSet[] = Instr.split(", ",8);
		if (valueSet.length == 7) {
			Instr = "set Network "+setup.tableNetwork.getValueAt(0,0)+", "+setup.tableNetwork.getValueAt(0,1)+", "+setup.tableNetwork.getValueAt(0,2)+", "+setup.tableNetwork.getValueAt(0,3)+", "+setup.tableNetwork.getValueAt(0,5)+", "+setup.tableNetwork.getValueAt(0,6)+", "+setup.tableNetwork.getValueAt(0,8).toString()+"\r\n";
		} else 
			Instr = "set Network "+setup.tableNetwork.getValueAt(0,0)+", "+setup.tableNetwork.getValueAt(0,1)+", "+setup.tableNetwork.getValueAt(0,2)+", "+setup.tableNetwork.getValueAt(0,3)+", "+setup.tableNetwork.getValueAt(0,4)+", "+setup.tableNetwork.getValueAt(0,5)+", "+setup.tableNetwork.getValueAt(0,6)+", "+setup.tableNetwork.getValueAt(0,8).toString()+"\r\n";
		controller.flushInput();
		boolean result = controller.writeLine(Instr, true);
		if (result) {
			Instr = "set Ethernet Mode "+setup.tableNetwork.getValueAt(0,7)+"\r\n";
			controller.flushInput();
			result = controller.writeLine(Instr, true);
			if (result) getNetwork();
		}
		return result;
    }
    /**
     * "update nvconfig" is sent only after the password command succeeds, and its own result does
     * not affect the return value.
     */
    public boolean setPassword(String passwd)
    {
		controller.flushInput();
		boolean result = controller.writeLine("set password "+passwd+"\r\n", true);
		if (result) controller.writeLine("update nvconfig\r\n", true);
		return result;
    }
    /**
     * Sends sec verbatim with CRLF appended and no command prefix, so the caller supplies the
     * complete line.
     */
    public boolean setSecurity(String sec)
    {
    	// CAGroup1=Administrator,Operator,Programmer,User1
    	// CAGroup2=Administrator,Operator,Programmer,User1
    	// CAGroup3=Administrator,Operator,User1
    	// CAGroup4=User1
    	// CAGroup5=User1
    	controller.flushInput();
    	return controller.writeLine(""+sec+"\r\n", true);
    }
    /**
     * Collects reply lines until "*". A null or empty line throws away the partial list and
     * returns null, so callers must check for null rather than an empty list.
     */
    public ArrayList getSecurity()
    {
    	controller.flushInput();
		controller.writeLine("get security\r\n");
		ArrayList sec = new ArrayList();
		while (true)
		{
			String Instr = controller.readLine();
			if (Instr == null) return null;
			if (Instr.equals("")) return null;
			if (Instr.equals("*")) return sec;			// end of list marker
			sec.add(new String(Instr));
			// CAGroup1=Administrator,Operator,Programmer,User1
    	}
    }
    /**
     * Follows the same pattern as setPassword: the group is persisted only on success, and the
     * update's result is ignored.
     */
    public boolean setGroup(String group)
    {
		controller.flushInput();
    	boolean result = controller.writeLine("set groupname "+group+"\r\n", true);
    	if (result) controller.writeLine("update nvconfig\r\n", true);
    	return result;
    }
    /**
     * Five fields fill columns 0 to 4, and column 4 becomes a Boolean that is true only for the
     * exact text "true".
     */
    public boolean getSNTP()
    {
    	controller.flushInput();
		controller.writeLine("get SNTP\r\n");
		String Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("")) //  Line Not Found...
			return false;
		String valueSet[] = Instr.split(", ",5);
		setup.tableSNTP.setValueAt(valueSet[0],0,0);
		setup.tableSNTP.setValueAt(valueSet[1],0,1);
		setup.tableSNTP.setValueAt(valueSet[2],0,2);
		setup.tableSNTP.setValueAt(valueSet[3],0,3);		
		if (valueSet[4].equals("true"))
			setup.tableSNTP.setValueAt(new Boolean(true),0,4);
		else setup.tableSNTP.setValueAt(new Boolean(false),0,4);
		return true;
    }
    /**
     * Column 4 holds a Boolean, so toString yields "true" or "false", which is the form getSNTP
     * parses back.
     */
    public boolean setSNTP()
    {
		String Instr = "set SNTP "+setup.tableSNTP.getValueAt(0,0)+", "+setup.tableSNTP.getValueAt(0,1)+", "+setup.tableSNTP.getValueAt(0,2)+", "+setup.tableSNTP.getValueAt(0,3)+", "+setup.tableSNTP.getValueAt(0,4).toString()+"\r\n";
		controller.flushInput();
		boolean result = controller.writeLine(Instr, true);
		if (result) getSNTP();
		return result;
    }
    /**
     * Seven fields: columns 0 to 5 take text and column 6 takes a Boolean parsed the same way as
     * in getSNTP.
     */
    public boolean getPOP3()
    {
    	controller.flushInput();
		controller.writeLine("get POP3\r\n");
		String Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("")) //  Line Not Found...
			return false;
		String valueSet[] = Instr.split(", ",7);
		setup.tablePOP3.setValueAt(valueSet[0],0,0);
		setup.tablePOP3.setValueAt(valueSet[1],0,1);
		setup.tablePOP3.setValueAt(valueSet[2],0,2);
		setup.tablePOP3.setValueAt(valueSet[3],0,3);		
		setup.tablePOP3.setValueAt(valueSet[4],0,4);
		setup.tablePOP3.setValueAt(valueSet[5],0,5);
		if (valueSet[6].equals("true"))
			setup.tablePOP3.setValueAt(new Boolean(true),0,6);
		else setup.tablePOP3.setValueAt(new Boolean(false),0,6);
		return true;
    }
    public boolean setPOP3()
    {
		String Instr = "set POP3 "+setup.tablePOP3.getValueAt(0,0)+", "+setup.tablePOP3.getValueAt(0,1)+", "+setup.tablePOP3.getValueAt(0,2)+", "+setup.tablePOP3.getValueAt(0,3)+", "+setup.tablePOP3.getValueAt(0,4)+", "+setup.tablePOP3.getValueAt(0,5)+", "+setup.tablePOP3.getValueAt(0,6).toString()+"\r\n";
		controller.flushInput();
		boolean result = controller.writeLine(Instr, true);
		if (result) getPOP3();
		return result;
    }
    /**
     * Splits into at most four space-separated parts and takes the fourth as the name, so a name
     * with spaces stays whole: "a b c my group" gives "my group".
     */
    public boolean getGroup()
    {
    	controller.flushInput();
		controller.writeLine("get groupname\r\n");
		String Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("")) //  Line Not Found...
			return false;
		String valueSet[] = Instr.split(" ",4);
		setup.setGroupName(valueSet[3]);
		return true;
    }
    /**
     * Sends the command with no refresh afterwards, so the tables keep their old values until the
     * get methods are called again.
     */
    public boolean setFactoryDefaults()
    {
    	controller.flushInput();
    	return controller.writeLine("set factory defaults\r\n", true);
    }
    public boolean setRESET()
    {
    	controller.flushInput();
    	return controller.writeLine("reset\r\n", false);
    }
    /**
     * Clears editorPane, then appends each line with CRLF until "*". On a null or empty line it
     * returns false and leaves the partial text shown.
     */
    public boolean getSummary()
    {
    	controller.flushInput();
		controller.writeLine("get versions\r\n");
		setup.editorPane.setText("");
		while (true)
		{	
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.equals("")) return false;
			if (Instr.equals("*")) return true;
			setup.editorPane.append(Instr+"\r\n");
    	}
    }
    /**
     * Lists memory and tasks under debug mode. "disable debug" is sent at the end even when
     * enabling failed.
     */
    public boolean getThreads()
    {
    	boolean result;
    	String Instr;
    	String valueSet[];
    	int linecnt = 0;
    	boolean foundStart = false;
    	controller.flushInput();
    	result = controller.writeLine("enable debug\r\n", true);
    	if (result) {
	    	controller.flushInput();
			controller.writeLine("o u\r\n", true);
			Instr = controller.readLine();
			// The first reply line is skipped, and the second supplies the memory text as its
			// fourth space-separated part onward.
			Instr = controller.readLine();
			if (Instr != null) {
				valueSet = Instr.split(" ",4);
				setup.txtThreadsMemory.setText(valueSet[3]);		
		    	controller.flushInput();
				controller.writeLine("o o\r\n", true);
				setup.threadsPane.setText("");
				while (true) {	
					Instr = controller.readLine();
					if (Instr == null) {
						result = false;
						break;
					}
					// An empty line ends the listing only after more than 8 task lines, so blank
					// lines among the first 8 are appended. Before the header, linecnt stays 0, so
					// only "*" or a null reply ends the loop.
					if (Instr.equals("*") || (Instr.equals("") && linecnt > 8)) break;
					if (foundStart) {
						linecnt++;
						setup.threadsPane.append(""+Instr+"\r\n");
					} else {
						// task listing begins after the "Tasks" header line
						if ((linecnt == 0) && Instr.startsWith("Tasks")) foundStart = true;
					}
				}
	   		} else {
	   			result = false;
	   		}
    	}
    	controller.flushInput();
    	controller.writeLine("disable debug\r\n", true);
    	return result;
    }
	/**
	 * The command order is address, size, drive, which differs from the parameter order. A null
	 * reply or an ERROR reply fails. SUCCESS refreshes the mount lists and persists the
	 * configuration. Any other reply still returns true, with no refresh.
	 */
	public boolean setMount(String drive, String address, String size)
	{
		lastError = "";
    	controller.flushInput();
    	boolean result = controller.writeLine("mount "+address+" "+size+" "+drive+"\r\n", false);
    	if (result) {
 			String Result = controller.readLineExtended(6);
			System.out.println(Result);
			if (Result == null) {
				result = false;
			} else if (Result.startsWith("ERROR")) {
				lastError = Result;
				result = false;
			} else if (Result.startsWith("SUCCESS")) {
				getFileSystem();
				controller.writeLine("update NVConfig\r\n", true);
			}
		}
    	return result;
	}
	/**
	 * Refreshes and persists only when the command succeeds, and leaves lastError untouched.
	 */
	public boolean setUMount(String drive)
	{
    	controller.flushInput();
    	boolean result = controller.writeLine("umount "+drive+"\r\n", true);
    	if (result) {
			getFileSystem();
			controller.writeLine("update NVConfig\r\n", true);
		}
    	return result;
	}
    /**
     * Each mounted entry goes to both mountPane and comboMounted. A failure while reading the
     * mount list returns before comboMemory is cleared, so it keeps its old items.
     */
    public boolean getFileSystem()
    {
    	controller.flushInput();
		controller.writeLine("mount\r\n");
		setup.mountPane.setText("");
		setup.comboMounted.removeAllItems();
		while (true)
		{	
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.equals("")) return false;
			if (Instr.equals("*")) break;
			setup.mountPane.append(Instr+"\r\n");
			setup.comboMounted.addItem(Instr);
    	}
		controller.flushInput();
		controller.writeLine("memory free\r\n");
		setup.comboMemory.removeAllItems();
		while (true)
		{	
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.equals("")) return false;
			if (Instr.equals("*")) return true;
			setup.comboMemory.addItem(Instr);
    	}
    }
    /**
     * Shows the reply line unparsed.
     */
    public boolean getRTC()
    {
    	controller.flushInput();
		controller.writeLine("get date\r\n");
		String Instr = controller.readLine();
		if (Instr == null) return false;
		if (Instr.equals("")) //  Line Not Found...
			return false;
		setup.controllerTime.setText(Instr);
		return true;
    }
    /**
     * On success, re-reads the date so controllerTime shows the device's value.
     */
    public boolean setRTC()
    {
    	controller.flushInput();
    	boolean result = controller.writeLine("set date "+setup.getDate()+"\r\n", true);
    	if (result) getRTC();
    	return result;
    }
    /**
     * Changes directory first and formats only if that succeeds. The working directory stays at
     * drivepath afterwards, which is harmless because the listing and delete methods issue their
     * own cd. Any reply other than null or ERROR counts as success.
     */
    public boolean setFormat(String drivepath) {
    	lastError = "";
    	controller.flushInput();
		boolean result = controller.writeLine("cd "+drivepath+"\r\n", true);
		if (!result) return false;
		result = controller.writeLine("format disk\r\n", true);
		if (!result) return false;
		String Result = controller.readLineExtended(6);			
		System.out.println(Result);
		if (Result == null) {
			result = false;
		} else if (Result.startsWith("ERROR")) {
			lastError = Result;
			result = false;
		}
		return result;
    }
    
    /**
     * Asks the Comm for its current state, unlike isOnline, which reports only the constructor's
     * connect attempt.
     */
    public boolean getOnlineStatus() 
    {
    	return controller.getOnlineStatus();
    }
    /**
     * The null check makes repeated calls harmless.
     */
    public void shutdown() 
    {
    	System.out.println("Shutdown CommSetup thread");
    	if (controller != null) 
    	{
    		controller.close();
    		controller = null;
    	}
    }
	
	/**
	 * Clears the program tree before listing, so a failed read leaves it partly filled.
	 * getUserPrograms lists the same directory, filtered to *.sr instead of *.dso.
	 */
	public boolean getPrograms()
	{
    	controller.flushInput();
		controller.writeLine("cd /_system/Programs\r\n", true);
		controller.writeLine("dir /B *.dso\r\n");
		setup.clearPrograms();
		while (true)
		{	
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.equals("")) return false;
			if (Instr.equals("*")) break;
			setup.addProgramNode(Instr);
    	}
		return true;
	}

	public boolean getScripts()
	{
    	controller.flushInput();
		controller.writeLine("cd /_system/Scripts\r\n", true);
		controller.writeLine("dir /B *.ini\r\n");
		setup.clearScripts();
		while (true)
		{	
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.equals("")) return false;
			if (Instr.equals("*")) break;
			setup.addScriptNode(Instr);
    	}
		return true;
	}

	public boolean getUserPrograms()
	{
    	controller.flushInput();
		controller.writeLine("cd /_system/Programs\r\n", true);
		controller.writeLine("dir /B *.sr\r\n");
		setup.clearUserPrograms();
		while (true)
		{	
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.equals("")) return false;
			if (Instr.equals("*")) break;
			setup.addUserProgramNode(Instr);
    	}
		return true;
	}
	
	/**
	 * refreshTree runs only on the "*" marker, so a failed read leaves the tree cleared or partly
	 * filled without a refresh.
	 */
	public boolean getEmail()
	{
    	controller.flushInput();
		controller.writeLine("cd /_system/Emails\r\n", true);
		controller.writeLine("dir /B *.email\r\n");
		setup.emailTab.clearTree();
		while (true)
		{	
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.equals("")) return false;
			if (Instr.equals("*")) {
		setup.emailTab.refreshTree();
				return true;
			}
		setup.emailTab.addNode(Instr);
    	}
	}
	
	/**
	 * Creates the named file and writes its sections line by line, ignoring each result. The
	 * message text is sent without an added CRLF and is ended by an ETX character, and only that
	 * final write decides the result. On success, one reply line is read and discarded, then the
	 * email list is reloaded.
	 */
	public boolean setEmail(SetupEmail email)
	{
		controller.flushInput();
		controller.writeLine("cd /_system/Emails\r\n", true);
		controller.writeLine("create "+email.getNAME()+"\r\n", true);
		controller.writeLine("[SMTP]\r\n");
		controller.writeLine("IP="+email.getIP()+"\r\n");
		controller.writeLine("PORT="+email.getPORT()+"\r\n");
		controller.writeLine("HELO="+email.getHELO()+"\r\n");
		controller.writeLine("TO="+email.getTO()+"\r\n");
		controller.writeLine("FROM="+email.getFROM()+"\r\n");
		controller.writeLine("CC="+email.getCC()+"\r\n");
		controller.writeLine("SUBJECT="+email.getSUBJECT()+"\r\n");
		controller.writeLine("[SMTP_MESSAGE]\r\n");
    	controller.writeLine(email.getMESSAGE().getText());
    	// ETX terminates the message body
    	boolean result = controller.writeChar((char)3);
    	if (result) {
    		controller.readLine();
    		getEmail();
    	}
    	return result;
	}
	
	/**
	 * Unlike the other delete methods, this one reloads its list after a successful delete.
	 */
	public boolean deleteEmail(String emailName)
	{
		controller.flushInput();
		controller.writeLine("cd /_system/Emails\r\n", true);
		boolean result = controller.writeLine("delete "+emailName+"\r\n", true);
		if (result) getEmail();
		return result;
	}

	/**
	 * Identical to deleteUserProgram, since both share one directory and only the file name's
	 * extension tells them apart.
	 */
	public boolean deleteProgram(String moduleName)
	{
		controller.flushInput();
		controller.writeLine("cd /_system/Programs\r\n", true);
		boolean result = controller.writeLine("delete "+moduleName+"\r\n", true);
		return result;
	}

	public boolean deleteUserProgram(String moduleName)
	{
		controller.flushInput();
		controller.writeLine("cd /_system/Programs\r\n", true);
		boolean result = controller.writeLine("delete "+moduleName+"\r\n", true);
		return result;
	}

	public boolean deleteScript(String moduleName)
	{
		controller.flushInput();
		controller.writeLine("cd /_system/Scripts\r\n", true);
		boolean result = controller.writeLine("delete "+moduleName+"\r\n", true);
		return result;
	}

	/**
	 * Sends "cat" but reads no reply itself; the result comes from setup.emailTab.loadEmailFile.
	 */
	public boolean loadEmailFile(String emailName)
	{
		controller.flushInput();
		controller.writeLine("cd /_system/Emails\r\n", true);
		controller.writeLine("cat "+emailName+"\r\n");
		return setup.emailTab.loadEmailFile(emailName);
	}

	/**
	 * Reads one reply line. A null reply returns false with lastError still "", an ERROR reply is
	 * stored in lastError, and any other line counts as success. runScript and runProgram follow
	 * the same steps with a different command.
	 */
	public boolean runUserProgram(String progName)
	{
		lastError = "";
    	controller.flushInput();
    	boolean result = controller.writeLine("run userprogram "+progName+"\r\n", false);
		if (result) {
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.startsWith("ERROR")) {
				lastError = Instr;
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean runScript(String scriptName)
	{
		lastError = "";
    	controller.flushInput();
    	boolean result = controller.writeLine("run script "+scriptName+"\r\n", false);
		if (result) {
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.startsWith("ERROR")) {
				lastError = Instr;
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean runProgram(String progName)
	{
		lastError = "";
    	controller.flushInput();
    	boolean result = controller.writeLine("run program "+progName+"\r\n", false);
		if (result) {
			String Instr = controller.readLine();
			if (Instr == null) return false;
			if (Instr.startsWith("ERROR")) {
				lastError = Instr;
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
