/*
 * Background thread that polls the values of a list of monitored widgets from the controller at a
 * fixed interval and writes each value into its widget. The constructor connects and starts the
 * thread only when connect succeeds; setRegistersToMonitor builds one comma-separated request line
 * from the widgets' getCTfqn names, which run sends each cycle before reading one reply line per
 * widget. The Comm lock is held from each cycle's flush through its reads, and lockComm, write and
 * writeValue let other callers share the connection between cycles.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.demo.UserWidgets;
import com.ctc.webbean.controller.Comm;
import com.ctc.webbean.widget;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

public class CommWidget extends Thread implements Runnable
{
	private Thread thrd; 
	UserWidgets monitor;
	
	Comm controller = null;
	
	private int refreshRate;
	private String reqMsg = "";
	
	int qtyGet = 0;
	
	public CommWidget(UserWidgets qmonitor, int qrefreshRate)
	{	
		monitor = qmonitor;
		
		// The refresh rate is floored at 250 ms; 100 becomes 250, while 500 is kept.
		if(qrefreshRate < 250) qrefreshRate = 250;
		refreshRate = qrefreshRate;
			
		controller = new Comm( qmonitor.getLogin() );
		
		if( controller.connect(monitor.getHost()) == false )
		{
		}
		else
		{		
			System.out.println("Starting monitor thread...");
			thrd = new Thread(this);
			thrd.start();
		}
	}
	
	public boolean getOnlineStatus()
	{
		return controller.getOnlineStatus();
	}
	
	public void shutdown()
	{
		System.out.println("Shutdown CommMonitor thread");
		
		if( thrd != null )
		{
			thrd.interrupt();
			thrd = null;
		}	
		
		if( controller != null )
		{		
			controller.getLock();
			controller.close();
			controller.releaseLock();
			// the field stays set: the monitor thread may still be reading through it, and ends
			// on the closed connection
		}
	}
	
	public void lockComm()
	{
		if( controller != null )
			controller.getLock();
	}
	
	public void unlockComm()
	{
		if( controller != null )
			controller.releaseLock();
	}	
	
	/**
	 * Must run after the widget list is set and before monitoring starts, since run sends reqMsg
	 * as built and reads qtyGet replies. Names a, b and c give "a,b,c\r\n". Holding the lock keeps
	 * run from sending a half-built message.
	 */
	public void setRegistersToMonitor()
	{
		lockComm();
		
		qtyGet = monitor.getMonWidgets().size();
		
		reqMsg = "";
		
		for(int q=0;q != qtyGet; q++ )
		{
			widget gui = (widget)monitor.getMonWidgets().get(q);

			if( q == qtyGet-1 )
				reqMsg += gui.getCTfqn();
			else
				reqMsg += gui.getCTfqn() + ",";
		}
		
		reqMsg += "\r\n";
		
		System.out.println(reqMsg);
		
		unlockComm();
	}
	
	
	public void run()
	{
		boolean loopflag = true;
		System.out.println("Monitoring Thread started");
		
		widget reg = null;
		boolean locked = false;
		
		// Polls every 250 ms until the monitor is running and monitoring. An interrupt (shutdown)
		// while waiting ends the thread.
		while( !monitor.isRunning() )
		{
			try{Thread.sleep(250);}
			catch(InterruptedException err) { return; }			
		}
		
		while( !monitor.getMonitoring() )
		{
			try{Thread.sleep(250);}
			catch(InterruptedException err) { return; }		
		}
		
		// Flushing after the waits discards anything that arrived before polling begins.
		controller.flushInput();
		
		// An empty widget list closes the connection and ends the thread.
		if( monitor.getMonWidgets().size() == 0 )
		{		
			System.out.println("Nothing to monitor, exiting thread");
			controller.close();
			return;
		}
	
		if( loopflag )
		{
			try
			{		
				while( loopflag )
				{
					if(locked)
					{
						// The lock is released before the delay so other callers can use the
						// connection between cycles.
						controller.releaseLock();
						locked = false;
					}
								
					controller.delay(refreshRate);
						
					if( monitor.getMonitoring() )
					{						
						controller.getLock();
						locked = true;

						// A failed flush is treated as a lost connection; UnknownHostException is
						// an IOException, so it lands in the catch below and the finally closes
						// the connection.
						if( controller.flushInput() == false )
						{
							loopflag = false;
							
							controller.releaseLock();
							locked = false;
						
							throw new UnknownHostException();
						}
						
						if( write(reqMsg) == false)
						{
							loopflag = false;
							// The lock is still held here and is released after the loop.
							break;
						}

						// one response line per monitored widget
						for(int q=0;q != qtyGet; q++ )
						{
							widget actGUI = (widget)monitor.getMonWidgets().get(q);
							String Instr = controller.readLine();
																			
							if( Instr == null ) // SocketTimeOut ...
							{
								// A missing reply shows a dialog and stops polling for good.
								JOptionPane.showMessageDialog(monitor, "Attempted communication to Controller and timed out.\r\nClose Monitor and re-open.", "Read error", JOptionPane.ERROR_MESSAGE);
								loopflag = false;
								break;
							}
							
							if( !monitor.getMonitoring() )
							{	
								// Stopping mid-cycle leaves the remaining reply lines unread; the
								// next cycle's flush discards them.
								break;
							}											
							
							// The value is the third space-separated field, so "x y 42 more" gives
							// 42; a missing or non-numeric field sets the widget to -1.
							String[] valueSet = Instr.split( " ", 4 );

							try
							{
								int regResult = Integer.parseInt( valueSet[2].toString() );
								
								actGUI.setValue(new Integer(regResult));
							}
							catch(Exception e)
							{
								int regResult = -1;
								actGUI.setValue(new Integer(regResult));
							}

							if( !monitor.getMonitoring() )
							{
								break;
							}
						}
					}
				}
				
				if(locked)
				{
					controller.releaseLock();
					locked = false;
				}
						
			} 
			catch(IOException err)
			{
				System.out.println("IOException2");
				err.printStackTrace(System.err);
			}
			catch(InterruptedException err)
			{
				System.out.println("InterruptedException");
			}
			finally
			{
				if( controller != null )
				{		
					controller.close();
				}
			}
		}
	}
	
	/**
	 * Sends "reg=value" under the lock without reading a reply; value 31 for register "x" sends
	 * "x=31\r\n".
	 */
	boolean writeValue(String reg, int value)
	{
		controller.getLock();
		if( controller.writeLine(reg + "=" + value + "\r\n",true) )
		{
		}
		else
		{
			controller.releaseLock();
			return false;
		}
		controller.releaseLock();
		return true;
	}
	

	boolean write(String str)
	{
		controller.getLock();
		
		boolean result = controller.writeLine( str );
		
		controller.releaseLock();
		
		return result;
	}	

	public Comm getController()
	{
		return controller;
	}
	
}
