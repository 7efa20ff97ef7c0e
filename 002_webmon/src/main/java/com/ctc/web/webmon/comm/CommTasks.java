/*
 * Sends line-based text commands to a controller over one Comm connection opened in the
 * constructor, and reads back single-line replies. Each command method first flushes pending
 * input, writes a CRLF-terminated line and, when a reply is expected, appends it to the shared
 * breakPane while holding setup.breakWindowLock. getTasks fills a Tasks model from a multi-line
 * listing and then calls getFaultInfo, which stores five values in the Quickstep setup and calls
 * updateFaultInfo. After shutdown the controller is null, so each command method returns false, or
 * "FAILED" for getRegister.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.debugger.Quickstep;
import com.ctc.web.webmon.debugger.Tasks;
import com.ctc.webbean.controller.Comm;

import javax.swing.JTable;

public class CommTasks
{
	/**
	 * Set once from the connect result in the constructor and cleared by shutdown; getOnlineStatus
	 * asks the controller instead of reading this flag.
	 */
	boolean online = false;
	Quickstep setup;
	Comm controller = null;
	String lastError;
	
	/**
	 * A failed connect is only logged and leaves online false; the controller stays set, so the
	 * command methods still attempt their writes.
	 */
	public CommTasks( Quickstep qsetup )
	{
		setup = qsetup;
		
		controller = new Comm( qsetup.getLogin() );
		
		if( controller.connect(setup.getHost()) == false )
		{
			System.out.println("CommTasks connection failed...");
			online = false;
		}
		else
			online = true;
	}
	
	public String getLastError() { return lastError; }
	
	public boolean isOnline() { return online; }		
	
	/**
	 * Flushing first makes the readLine below return this command's reply rather than leftover
	 * input. With displayResult false, the result of the write alone is returned and no reply is
	 * read.
	 */
	public boolean setClearAllBreakpoints(boolean displayResult)
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		boolean result = controller.writeLine("clear all breakpoints\r\n", !displayResult );
		
		if( result == false ) return false;
		if( displayResult == false ) return result;
		
		String Instr = controller.readLine();
		// A missing or empty reply returns false and nothing is appended.
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		try
		{
			// If this acquire is interrupted, the append is skipped and true is still returned.
			setup.breakWindowLock.acquire();
			setup.breakPane.append( Instr + "\r\n" );
			// Moving the caret to the end keeps the newest reply in view.
			setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
		}
		catch( InterruptedException err )
		{
		}
		finally
		{
			setup.breakWindowLock.release();
		}
		
		return true;
	}
	
	/**
	 * Same exchange as setClearAllBreakpoints with the task number in the command; task 3 sends
	 * "continue task 3\r\n".
	 */
	public boolean setContinue(int task, boolean displayResult)
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		boolean result = controller.writeLine("continue task " + task + "\r\n", !displayResult );
		
		if( result == false ) return false;
		if( displayResult == false ) return result;
		
		String Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		try
		{
			setup.breakWindowLock.acquire();
			setup.breakPane.append( Instr + "\r\n" );
			setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
		}
		catch( InterruptedException err )
		{
		}
		finally
		{
			setup.breakWindowLock.release();
		}
		
		return true;
	}
	
	/**
	 * Same exchange as setContinue; task 3 sends "attach task 3\r\n".
	 */
	public boolean setAttachTask(int task, boolean displayResult)
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		boolean result = controller.writeLine("attach task " + task + "\r\n", !displayResult );
		
		if( result == false ) return false;
		if( displayResult == false ) return result;
		
		String Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		try
		{
			setup.breakWindowLock.acquire();
			setup.breakPane.append( Instr + "\r\n" );
			setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
		}
		catch( InterruptedException err )
		{
		}
		finally
		{
			setup.breakWindowLock.release();
		}
		
		return true;
	}
	
	/**
	 * Unlike the three methods above, this one always waits for and displays a one-line reply;
	 * setStop, setRestart and setSoftReset follow the same pattern.
	 */
	public boolean setRunning()
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		boolean result = controller.writeLine("set running\r\n");
		
		if( result == false ) return false;
		
		String Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		try
		{
			setup.breakWindowLock.acquire();
			setup.breakPane.append( Instr + "\r\n" );
			setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
		}
		catch( InterruptedException err )
		{
		}
		finally
		{
			setup.breakWindowLock.release();
		}
		
		return true;
	}
	
	public boolean setStop()
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		boolean result = controller.writeLine("set stop\r\n");
		
		if( result == false ) return false;
		
		String Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		try
		{
			setup.breakWindowLock.acquire();
			setup.breakPane.append( Instr + "\r\n" );
			setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
		}
		catch( InterruptedException err )
		{
		}
		finally
		{
			setup.breakWindowLock.release();
		}
		
		return true;
	}
	
	public boolean setRestart()
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		boolean result = controller.writeLine("set restart\r\n");
		
		if( result == false ) return false;
		
		String Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		try
		{
			setup.breakWindowLock.acquire();
			setup.breakPane.append( Instr + "\r\n" );
			setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
		}
		catch( InterruptedException err )
		{
		}
		finally
		{
			setup.breakWindowLock.release();
		}
		
		return true;
	}
	
	/**
	 * Sends "set reset" and displays the reply; setRESET below sends a bare "reset" and reads
	 * nothing.
	 */
	public boolean setSoftReset()
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		boolean result = controller.writeLine("set reset\r\n");
		
		if( result == false ) return false;
		
		String Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		try
		{
			setup.breakWindowLock.acquire();
			setup.breakPane.append( Instr + "\r\n" );
			setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
		}
		catch( InterruptedException err )
		{
		}
		finally
		{
			setup.breakWindowLock.release();
		}
		
		return true;
	}
	
	public boolean setRESET()
	{
		if( controller == null ) return false;
		controller.flushInput();
		
		// No reply is read, so the result only reflects whether the write succeeded.
		boolean result = controller.writeLine("reset\r\n",false);
		
		return result;
	}
	
	/**
	 * Column 1 of the row holds the register name and the given column holds the value; a negative
	 * row returns false without sending anything. No reply is read and input is not flushed. In
	 * decimal mode the cell text is sent unchanged, e.g. name "x" and value "12" send "x=12\r\n".
	 */
	public boolean writeValue(Object data, int row, int column)
	{
		if( controller == null ) return false;
		
		JTable watchTable = setup.getWatchTable();
	
		if(row >= 0)
		{
			Object reg = watchTable.getValueAt(row, 1);
			Object value = watchTable.getValueAt(row, column);		
			
			// In hex mode the cell is read as base 16 and sent as decimal, e.g. "1F" is sent as
			// "=31". Text that does not parse is not sent.
			if( setup.hexEnabled() == true )
			{
				int result;
				
				try{
					result = Integer.parseInt(value.toString(), 16);
				}
				catch(Exception err) { return false; }
				
				if( controller.writeLine(reg.toString() + "=" + result + "\r\n",true) )
				{
				}
				else
					return false;
			}
			else
			{
				if( controller.writeLine(reg.toString() + "=" + value.toString() + "\r\n",true) )
				{
				}
				else
					return false;
			}
			// The selection is cleared only after a successful send.
			watchTable.clearSelection();
			return true;
		}
		
		return false;		
	}
	
	/**
	 * The reply must have exactly three space-separated fields, and the third is returned; "a b
	 * 42" gives "42", while a reply with two or four fields gives "FAILED".
	 */
	public String getRegister(String reg)
	{
		if( controller == null ) return "FAILED";
		controller.flushInput();
		boolean result = controller.writeLine(reg + "\r\n");
		if( result == false ) return "FAILED";
		
		String Instr = controller.readLine();
		if( Instr == null ) return "FAILED";
		if( Instr.equals("") ) return "FAILED";

		String[] valueSet = Instr.split(" ");
		if( valueSet.length != 3 ) return "FAILED";
					
		try
		{
			return valueSet[2];
		}
		catch(Exception err )
		{
			return "FAILED";
		}
	}
	
	/**
	 * Five request and reply rounds run in a fixed order, and each reply's third field is parsed
	 * as a decimal int into a setup field. The first failure returns false, leaving the fields
	 * already read updated and updateFaultInfo uncalled.
	 */
	public boolean getFaultInfo()
	{
		if( controller == null ) return false;
		controller.flushInput();
		boolean result = controller.writeLine("13032\r\n"); // Fault Status
		if( result == false ) return false;
		
		String Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;

		String[] valueSet = Instr.split(" ");
		if( valueSet.length != 3 ) return false;
					
		try
		{
			setup.faultStatus = Integer.parseInt( valueSet[2] );
		}
		catch(Exception err )
		{
			return false;
		}
		
		// Get FAULT_STEP -------------------------------------
		
		result = controller.writeLine("13033\r\n"); // Fault Step
		if( result == false ) return false;
		
		Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;

		valueSet = Instr.split(" ");
		if( valueSet.length != 3 ) return false;
					
		try
		{
			setup.faultStep = Integer.parseInt( valueSet[2] );
		}
		catch(Exception err )
		{
			return false;
		}
		
		// Get FAULT_TASK_FIRST_STEP ---------------------------
		
		result = controller.writeLine("13034\r\n"); // Task First Step
		if( result == false ) return false;
		
		Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;

		valueSet = Instr.split(" ");
		if( valueSet.length != 3 ) return false;
					
		try
		{
			setup.faultTaskFirstStep = Integer.parseInt( valueSet[2] );
		}
		catch(Exception err )
		{
			return false;
		}
		
		// Get FAULT_DATA ------------------------------------------------
		
		result = controller.writeLine("13035\r\n"); // Fault Data
		if( result == false ) return false;
		
		Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;

		valueSet = Instr.split(" ");
		if( valueSet.length != 3 ) return false;
					
		try
		{
			setup.faultData = Integer.parseInt( valueSet[2] );
		}
		catch(Exception err )
		{
			return false;
		}
		
		// Get FAULT_TASK --------------------------------------------
		
		result = controller.writeLine("13042\r\n"); // Fault Task
		if( result == false ) return false;
		
		Instr = controller.readLine();
		if( Instr == null ) return false;
		if( Instr.equals("") ) return false;
		
		valueSet = Instr.split(" ");
		if( valueSet.length != 3 ) return false;
					
		try
		{
			setup.faultTask = Integer.parseInt( valueSet[2] );
		}
		catch(Exception err )
		{
			return false;
		}
		
		// Reached only when all five values were read and parsed.
		setup.updateFaultInfo();
		
		return true;		
	}
	
	/**
	 * breakWindowLock is held for the whole listing, so the breakPane appends of the command
	 * methods wait until the tree is rebuilt. Returns inside the loop still release the lock
	 * through the finally block.
	 */
	public boolean getTasks(Tasks qTasks)
	{
		if( controller != null )
		{
			boolean result = false;
			
			try
			{
				setup.breakWindowLock.acquire();
				
				boolean firstLine = true;
				
				controller.flushInput();
			
				controller.writeLine("get tasks\r\n");
				String Instr;
				
				// The first line is a header, "*" ends the list
				while(true)
				{
					Instr = controller.readLine();
					
					if( Instr == null ) return false;
						
					if( Instr.equals("") )
					{
						// A missing or empty line ends the read with false, leaving the model with
						// whatever lines were parsed so far.
						return false;
					}							
					else if( Instr.equals("*") )
					{
						setup.treeModelMonitor.reload();
						setup.expandAll(setup.treeTasks);
						
						// The listing's result is the fault read's result, so a complete listing
						// still returns false if any fault value fails.
						result = getFaultInfo();
						
						break;
					}
					else if(firstLine)
					{
						firstLine = false;
						
						// The model is cleared only once a header arrives, so old entries stay
						// until a new listing starts.
						qTasks.removeAll();
					}
					else
					{
						// The parse result is ignored, so a malformed line is skipped and reading
						// continues.
						parseTaskLine( qTasks, Instr );
					}
				}
			} 
			catch(InterruptedException err)
			{}
			finally
			{
				setup.breakWindowLock.release();
			}
			
			return result;
		}
			
		return false;
	}
	
	/**
	 * Parses one task line of four space-separated fields; a leading "*" marks the executing task.
	 * For "*07 a:12.34 s [3,4]" the task is 7 (characters 1 and 2), the step is 12 (after ':' and
	 * before '.'), the line is 34, the state is "s" and the children are "3" and "4". Any error,
	 * such as a short line or a non-numeric field, is caught, logged and returns false.
	 */
	private boolean parseTaskLine(Tasks qTasks, String Instr)
	{
		try
		{
			String[] valueSet = Instr.split(" ");

			boolean executing = false;
			int index = 0;
			int stepCurrent = -1;
																
			if( Instr.startsWith("*") )
			{
				executing = true;
				index = 1;
			}
			else if( Instr.startsWith("{") )
			{
				return false;
			}
			else
				index = 1;
				
			String taskn = valueSet[0].substring(index,index + 2);
															
			int tasknum = Integer.parseInt( taskn );
				
			// "\\x2e" is the regex for a literal '.', so "a:12.34" splits into "a:12" and "34".
			String[] stepLine = valueSet[1].split("\\x2e");
			String[] start = stepLine[0].split(":");
			
			int stepNum = Integer.parseInt( start[1] );
			if( executing )
				stepCurrent = stepNum;
																		
			int lineNum = Integer.parseInt( stepLine[1] );
																
			String state = valueSet[2];
			
			String nameInfo = valueSet[1] + " " + valueSet[2];
																
			if( valueSet[3].equals("[]") == false )
			{
				String[] childSet = valueSet[3].split( "," );
				
				int lgth = childSet.length;
				
				if( lgth > 0 )
				{
					// strip the surrounding brackets
					childSet[0] = childSet[0].substring(1);
					childSet[lgth-1] = childSet[lgth-1].substring(0,childSet[lgth-1].length() - 1 );
					qTasks.add( null, tasknum, stepNum, lineNum, state, nameInfo, executing );
					qTasks.addChildren(tasknum, childSet);
				}
				else
					qTasks.add( null, tasknum, stepNum, lineNum, state, nameInfo, executing );
			}
			else
				qTasks.add( null, tasknum, stepNum, lineNum, state, nameInfo, executing );
				
			// With no task selected, the executing task's step drives the source view; otherwise
			// only the selected task's line does, executing or not. E.g. selection -1 and an
			// executing line at step 12 call sourceCodeUpdate(12).
			if( (setup.getSelectedTask() < 0) && executing )
			{
				setup.sourceCodeUpdate( stepCurrent );
			}
			else 
			{							
				if( tasknum == setup.getSelectedTask() )
				{
					setup.sourceCodeUpdate( stepNum );
				}
			}
			
			return true;
		}
		catch( Exception err )
		{
			System.out.println("Bogus:  " + Instr);
		}
		
		return false;
	}
	
	/**
	 * Queries the controller live, unlike isOnline's cached flag.
	 */
	public boolean getOnlineStatus()
	{
		if( controller == null ) return false;
		return controller.getOnlineStatus();
	}
	
	/**
	 * Nulling the controller makes a second call do nothing beyond the log line.
	 */
	public void shutdown()
	{
		System.out.println("Shutdown CommTasks thread");

		if( controller != null )
		{
			controller.close();
			controller = null;
			
			online = false;
		}
	}
}
