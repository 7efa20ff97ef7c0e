/*
 * Opens a Comm link to the host and login that Quickstep supplies, and streams the controller's
 * debugger output into Quickstep's break pane. If the connection succeeds, a background thread
 * reads lines and appends them while holding breakWindowLock. Blank lines, and lines reporting a
 * break, an executed step or a successful execution, trigger a refresh of the task list. Each set*
 * method sends one CRLF-terminated text command over the same link and returns whether the write
 * succeeded. shutdown interrupts the thread and closes the link; the reader loop ends when a read
 * returns null.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.debugger.Quickstep;
import com.ctc.webbean.controller.Comm;

public class CommBreak implements Runnable{

	/**
	 * True only after a successful connect; run clears it when the reader loop closes the link
	 * itself.
	 */
	boolean online = false;
	
	Quickstep setup;
	
	Comm controller = null;

	Thread thrd;

		
	public CommBreak(Quickstep activeSetup) {
		setup = activeSetup;
		controller=new Comm(setup.getLogin());

		if (controller.connect(setup.getHost())) {
			online = true;
			thrd = new Thread(this);
			// The reader thread runs one priority step above the thread that creates it.
			thrd.setPriority(thrd.getPriority()+1);
			thrd.start();
		} else {
			System.out.println("CommBreak connection failed...");
			online = false;
		}

	}

	public boolean isOnline() {
		return online;
	}

	/**
	 * Each command method returns false once shutdown has set controller to null, rather than
	 * throwing.
	 */
	public boolean setClearAllBreakpoints(){
		if (controller==null) return false;
		boolean result = controller.writeLine("clear all breakpoints\r\n");
		return result;
	}	
	
	public boolean setStep(int task) {
		if (controller==null) return false;
		boolean result = controller.writeLine("step task "+task+"\r\n");
		return result;
	}

	public boolean setContinue(int task) {
		if (controller==null) return false;
		boolean result = controller.writeLine("continue task "+task+"\r\n");
		return result;
	}

	public boolean setRestartTask(int task) {
		if (controller==null) return false;
		boolean result = controller.writeLine("restart task "+task+"\r\n");
		return result;
	}

	public boolean setRunning() {
		if (controller==null) return false;
		return controller.writeLine("set running\r\n");
	}

	public boolean setStop() {
		if (controller==null) return false;
		return controller.writeLine("set stop\r\n");
	}

	public boolean setRestart() {
		if (controller==null) return false;
		return controller.writeLine("set restart\r\n");
	}
	
	public boolean setSoftReset() {
		if (controller==null) return false;
		return controller.writeLine("set reset\r\n");
	}
	
	public boolean setBreakpoint(int num,int task,String step,String register,String access,String logic,String value) {
		if (controller==null) return false;
		String cmd;
		// The command shape depends on which selector is given. For num=1, task=2, step "5" and no
		// register, it sends "set breakpoint 1, T2 S5". For a register only, it sends T2 followed
		// by the register, access, logic and value. When both are given, it sends both.
		if (register.length()==0&&step.length()>0)
			cmd = "set breakpoint "+num+", T"+task+" S"+step;
		else if (step.length()==0&&register.length()>0)
			cmd = "set breakpoint "+num+", T"+task+" R"+register+" "+access+" "+logic+" "+value;
		else
			cmd = "set breakpoint "+num+", T"+task+" S"+step+" R"+register+" "+access+" "+logic+" "+value;
		System.out.println(cmd);
		boolean result = controller.writeLine(cmd+"\r\n");
		return result;
	}

	
	
	public boolean getOnlineStatus() {
		if (controller==null)
			return false;
		else
			return controller.getOnlineStatus();
	}

	public void shutdown() {

		System.out.println("Shutdown CommBreak thread");
		if (thrd != null) {
			thrd.interrupt();
			thrd = null;
		}
		if (controller != null) {
			controller.close();
			controller = null;
		}
	}

	private void checkPaneSize() {
		// Empties the pane once it passes 500 lines, so the appended output cannot grow without
		// bound.
		if (setup.breakPane.getLineCount()>500||setup.breakPane.getLineCount()==0) {
			setup.breakPane.setText("");
		}
	}
	
	public void run() {
		boolean loopflag=true;
		// shutdown nulls the field while this loop may still be reading
		Comm link = controller;
		
		while(loopflag) {
			
			
			String Instr;
			Instr = link.readLineExtended(3);
			// A null read ends the loop, which is how closing the link from shutdown stops this
			// thread.
			if (Instr == null)
				break;
			if (Instr == "") {
				setup.comm.getTasks(setup.quickstepTasks);
			}
			else {
				
				checkPaneSize();
				
				try {		
					setup.breakWindowLock.acquire();
					setup.breakPane.append(Instr+"\r\n");
					setup.breakPane.setCaretPosition(setup.breakPane.getDocument().getLength());
					// These prefixes mark the end of a break or step, so the task view is
					// refreshed to show the new task state.
					if ((Instr.startsWith("BREAK")||(Instr.startsWith("Executed"))||(Instr.startsWith("SUCCESS: Execution")))) {
						setup.comm.getTasks(setup.quickstepTasks);
					}
				}
				
				catch (java.lang.InterruptedException exc) {	
					//do nothing
				}
		
				finally {    		        			
					setup.breakWindowLock.release();					
				}
			}
			
		}		
		
				
		// Closes the link only if shutdown has not already done so and set the field to null.
		if(controller!=null) {
			controller.close();
			controller=null;
			online = false;
		}
	}
}
