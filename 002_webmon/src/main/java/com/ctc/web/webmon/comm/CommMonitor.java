/*
 * Connects a Comm link for an AssignResources monitor and, on success, starts a thread that polls
 * register values. While monitoring is on, each cycle sends the register names in column 1 in
 * comma-separated batches of at most 10. It then reads one reply per name, writes field 2 of each
 * reply into column 4 (as four-digit hex when hex mode is on) and passes it to plotValue. Separate
 * methods list, load and save symbol and configuration files by sending directory commands over
 * the same link. writeValue and the poll batches both hold controller's getLock, so an edit is
 * never interleaved with a batch's request and replies.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.monitor.AssignResources;
import com.ctc.webbean.controller.Comm;

import java.net.UnknownHostException;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CommMonitor extends Thread implements Runnable{
	
	Thread thrd;
	
	AssignResources monitor;
	/**
	 * Shared by the poll thread and every file and edit method. shutdown closes it but leaves it
	 * set.
	 */
	public Comm controller= null;
	
	
	public CommMonitor(AssignResources activeMon) {
		
		monitor = activeMon;
		controller=new Comm(activeMon.getLogin());

		// If connect fails, no thread is started and thrd stays null, so shutdown only closes the
		// link.
		if (controller.connect(activeMon.getHost())) {
			System.out.println("Starting monitor thread...");
			thrd = new Thread(this);
			thrd.start();
		}
	}
	
	public boolean getOnlineStatus() {
		return controller.getOnlineStatus();
	}
	
	
	public void shutdown() {
		System.out.println("Shutdown CommMonitor thread");
		if (thrd != null) {
			thrd.interrupt();
			thrd = null;
		}
		// the field stays set: the poll thread may still be reading through it, and ends on
		// the closed connection
		if (controller != null) {
			controller.close();
		}
	}
	
	/**
	 * Lists the .sym files and adds one symbol node per reply line until a "*" line, which
	 * refreshes the tree and returns true. A null or empty line returns false, leaving the nodes
	 * added so far.
	 */
	public boolean getSymbols() {	

		controller.flushInput();
		
		controller.writeLine("cd /_system/Symbols"+"\r\n",true);
		
		controller.writeLine("dir /B *.sym"+"\r\n");

		monitor.clearSymbolTree();
		while(true) {
			String Instr = controller.readLine();
			if (Instr == null)
				return false;
			if (Instr.equals(""))
				return false;
			else if (Instr.equals("*")){
				monitor.refreshConfigurationTree();	
				return true;
			}else{
				System.out.println("Symbol file:  "+Instr);
				monitor.addSymbolNode(Instr);
			}
		}
	}

	public boolean loadConfigurationFile(String fname) {
		System.out.println("loadConfigurationFile "+fname+"\r\n");

		controller.flushInput();
		
		controller.writeLine("cd /_system/Diags"+"\r\n",true);
		
		controller.writeLine("cat "+fname+"\r\n");

		// The reply to cat is not read here; the monitor's handler is called right after the
		// command is sent.
		return monitor.loadConfigurationFile(fname);
	}
	
	public boolean loadSymbolFile(String fname) {
		System.out.println("loadSymbolFile "+fname+"\r\n");

		controller.flushInput();
		
		controller.writeLine("cd /_system/Symbols"+"\r\n",true);
		
		controller.writeLine("cat "+fname+"\r\n");

		// Symbol files go through the same monitor handler as configuration files; only the
		// directory differs.
		return monitor.loadConfigurationFile(fname);
	}	

	public boolean saveConfiguration(String s) {
		JTable monTable = monitor.getTable();		

		// Stopping the active editor commits a half-typed cell into the model before the rows are
		// read and saved. A failure to stop is ignored.
		TableCellEditor editor = monTable.getDefaultEditor(String.class);
		if (editor!=null) {
	    		 try {
	    			 editor.stopCellEditing();
	    		 }catch (Exception e)
	    		 {
	    			 //do nothing
	    		 }
		}		

		int rows = monTable.getRowCount();

		if (rows == 0) 
			return false;		
		
		controller.flushInput();		

		controller.writeLine("cd /_system/Diags"+"\r\n",true);
		
		// For s="test", this creates test.cfg, writes a "[MONITOR_DATA]" header, then one line per
		// row with five tab-separated columns.
		controller.writeLine("create "+s+".cfg"+"\r\n",true);

		controller.writeLine("[MONITOR_DATA]"+"\r\n");

		String row;

		String sep = "\t";
		for (int i=0;i!=rows;i++) {
			row = ""+monTable.getValueAt(i,0)+sep+monTable.getValueAt(i,1)+sep+monTable.getValueAt(i,2)+sep+monTable.getValueAt(i,3)+sep+monTable.getValueAt(i,4)+"\r\n";			

			controller.writeLine(row);
		}
	
		// Character 3 ends the file body. On success, one reply line is read and discarded, then
		// the configuration list is reloaded.
		boolean result = controller.writeChar((char)3);
		
		if (result){
			String Instr = controller.readLine();
			getConfigurations();
		}
		return result;
	}
	
	/**
	 * Same listing loop as getSymbols, over the .cfg files in the Diags directory.
	 */
	public boolean getConfigurations() {

		controller.flushInput();
		
		controller.writeLine("cd /_system/Diags"+"\r\n",true);
		controller.writeLine("dir /B *.cfg"+"\r\n");

		monitor.clearConfigurationTree();
		while(true) {
			String Instr = controller.readLine();
			if (Instr == null)
				return false;
			if (Instr.equals(""))
				return false;
			else if (Instr.equals("*")){
				monitor.refreshConfigurationTree();	
				return true;
			}else{
				System.out.println("Configuration file:  "+Instr);
				monitor.addConfigurationNode(Instr);
			}
		}
	}

	public void run() {

		boolean loopflag = true;
		
		System.out.println("thread started");
		
		controller.flushInput();			

		if (loopflag) 
		try {			
			
			while(loopflag) {
				controller.delay(1000);

				// With monitoring off, the thread keeps sleeping and leaves the link untouched.
				if (!monitor.getMonitoring()) continue; 
				
				// A failed flush is treated as a lost link: the thrown exception leaves the loop
				// so the finally block closes the connection.
				if (!controller.flushInput()) {
					loopflag = false;
					throw new UnknownHostException();
				}

						
				JTable monTable = monitor.getTable();
				
				int activeRow = monTable.getSelectedRow();
				int activeColumn = monTable.getSelectedColumn();
			
				int i = monTable.getRowCount();
				int j=0;
				// an edit's write (writeValue) waits for the batches being read
				controller.getLock();
				try {
				// i counts the rows still to poll. With 23 rows, the batches are 10, 10 and 3. j
				// walks forward over the names to build the request, for example "R1,R2,R3".
				while(i>0){
					int qtyGet;
					qtyGet=i;
					if (qtyGet > 10){
						qtyGet=10;
					}
					String reqMsg="";
					String Instr="";
					Object reg=null;
					for (int q=0; q!=qtyGet;q++)
					{
						reg = monTable.getValueAt(j,1);
						if (q==(qtyGet-1)){
							reqMsg += reg.toString();
						}
						else{
							reqMsg += reg.toString()+",";
						}
						j++;
					}
					if (!controller.writeLine(reqMsg+"\r\n")) {
						loopflag = false;
						break;
					}
					
					// Rewinds j to the first row of the batch so each reply lands on the row whose
					// name was sent, for example from 20 back to 10.
					j-=qtyGet;
					
					for (int q=0; q!=qtyGet;q++)
					{
						Instr=controller.readLine();
						if (Instr == null) {	
							// A null reply shows a dialog and stops polling. An edit need not wait
							// for the dialog's OK.
							controller.releaseLock();
							JOptionPane.showMessageDialog (monitor,"Attempted communication to Controller and timed out.\r\nClose Monitor and re-open.", "Read error", JOptionPane.ERROR_MESSAGE);
							loopflag = false;
							break ;
						}

						// Stopping mid-batch leaves the batch's remaining replies unread. The next
						// cycle flushes input before sending new requests.
						if (!monitor.getMonitoring()) break;
						
						// Field 2 of each reply line is the value shown in column 4; a line with
						// fewer fields shows "?".
						String[] valueSet = Instr.split(" ",4);
						String value = valueSet.length > 2 ? valueSet[2] : "?";

						
						// The selected cell in the value column is not overwritten, so the poll
						// does not clobber a value the user is editing.
						if ((j==activeRow)&&(activeColumn==4)) {
							// Do nothing
						}else {
							if (monitor.hexEnabled()) {
								try{
									int x = Integer.parseInt(valueSet[2].toString());
									// Decimal 255 becomes 0x100FF; dropping the leading digit
									// gives "00FF".
									String result = Integer.toHexString(0x10000|x).substring(1).toUpperCase();
									monTable.setValueAt(result,j,4);
								} catch (Exception err_x) {
									monTable.setValueAt("?",j,4);
								}
							} else {								
								monTable.setValueAt(value,j,4);
							}
						}
						// Plots the raw reply value even when the cell was skipped or shown in
						// hex.
						monitor.plotValue(monTable.getValueAt(j,1).toString(), value);
						j++;
					}
					
					// one dialog ends the poll; the batches after it are not asked for
					if (!loopflag) break;
					if (!monitor.getMonitoring()) break;
				
					i-=qtyGet;
				}
				} finally {
					controller.releaseLock();
				}
			}
		}catch(java.net.UnknownHostException err){
			System.out.println("UnknownHostException");
			err.printStackTrace(System.err);
		}catch (java.lang.InterruptedException err) {
			System.out.println("InterruptedException");
		}finally {
			if (controller != null) controller.close();
		}		
	}
	  
	/**
	 * Sends "reg=value" for the row; data is not used. In hex mode the text is parsed base 16, and
	 * unparsable text is not sent. A negative row returns false.
	 */
	public boolean writeValue(Object data, int row, int column) {
		// the polling thread reads values over the same connection
		controller.getLock();
		try {
			return writeLocked(data, row, column);
		} finally {
			controller.releaseLock();
		}
	}

	private boolean writeLocked(Object data, int row, int column) {
		JTable monTable = monitor.getTable();
		
		if (row >= 0) {
	
			// The register name comes from column 1. In hex mode, with register "D100" and cell
			// text "1F", the method sends "D100=31".
			Object reg = monTable.getValueAt(row,1);
			
			Object value = monTable.getValueAt(row,column);
			
			if (monitor.hexEnabled()) {
				
				int result;
				
				try{
					result = Integer.parseInt(value.toString(), 16);
				} catch (Exception err) {
					return false;
				}
			
				if (controller.writeLine(reg.toString()+"="+result+"\r\n",true)) {
				}else
					return false;
			}else {
				if (controller.writeLine(reg.toString()+"="+value.toString()+"\r\n",true)) {
				}else
					return false;
			}
			// Selection is cleared only after a successful write, so the poll resumes updating
			// that cell.
			monTable.clearSelection();
			return true;
		}
		return false;
	}
}
