package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.monitor.Datatable;
import com.ctc.webbean.controller.Comm;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * Polls the controller's datatable every two seconds over its own connection and fills the visible
 * rows of the datatable's JTable.
 */
public class CommDatatable extends Thread implements Runnable {

	String host;
	InputStream in;
	Thread thrd = null;
	private boolean inAnApplet = true;
	Datatable datatable;
	Color background;
	boolean online = false;
	public int maxRows = 0;
	public int maxCols = 0;
	Comm controller = null;

	public CommDatatable(Datatable activeDTable) {

		datatable = activeDTable;
		maxRows = 0;
		maxCols = 0;
		controller=new Comm(activeDTable.getLogin());
		if (controller.connect(activeDTable.getHost())) {
			System.out.println("Datatable connected to controller...");
			updateSize();				
		}else {
			System.out.println("Datatable connection failed...");
		}
		
		// The polling thread starts only if the size query gave non-zero rows and columns. A
		// failed connection leaves maxRows at 0.
		if (maxRows != 0) {
			System.out.println("Starting datatable thread...");
			thrd = new Thread(this);
			thrd.start();
		} 
		
	}
	
	/**
	 * True only when the whole cell rectangle, spacing included, lies inside the visible extent. A
	 * table outside a JViewport counts as not visible.
	 */
	public boolean isCellVisible( JTable table, int rowIndex, int vColIndex )
     {
         if ( ! ( table.getParent() instanceof JViewport ) )
             return false;
         JViewport viewport = (JViewport)table.getParent();
 
         // This rectangle is relative to the table where the
         // northwest corner of cell (0,0) is always (0,0).
         Rectangle rect = table.getCellRect( rowIndex, vColIndex, true );
 
         // The location of the viewport relative to the table
         Point pt = viewport.getViewPosition();
 
         // Translate the cell location so that it is relative
         // to the view, assuming the northwest corner of the
         // view is (0,0)
         rect.setLocation( rect.x-pt.x, rect.y-pt.y );
 
         // Check if the rectangle is within the current scrollpane view size
         return new Rectangle( viewport.getExtentSize() ).contains( rect );
     }

	public boolean getOnlineStatus() {
		return controller.getOnlineStatus();
	}
	
	public void shutdown() {

		System.out.println("Shutdown CommDatatable thread");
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
	 * The reply is split on spaces. Field 2, minus its last character, is the row count and field
	 * 5 is the column count. For example, "a b 16, c d 8" gives 16 rows and 8 columns. If either
	 * count is 0, both become 0.
	 */
	public boolean updateSize() {
	

		if (controller.writeLine("get datatable size\r\n")) {
			String result = controller.readLine();
			if (result == null) return false;
			if (result.equals("")) return false;
			String[] valueSet = result.split(" ",6);

			String rowString = valueSet[2].toString();		
			rowString = rowString.substring(0,rowString.length()-1);
			
			System.out.println("Row-" + rowString);
			System.out.println("Col-" + valueSet[5]);
			
			maxRows = Integer.parseInt(rowString);
			maxCols = Integer.parseInt(valueSet[5].toString());	
			if (maxCols==0||maxRows==0) {
				maxRows = 0; maxCols = 0;
			}
			return true;
		}else {
			return false;
		}
	}
	public void setMaxRows(int maxrow){
		maxRows = maxrow;
	}
	public void setMaxCols(int maxcol){
		maxCols = maxcol;		
	}
	/**
	 * Collects reply lines until an empty line or null. A failed read returns whatever was
	 * gathered so far, possibly nothing.
	 */
	public ArrayList getRow(int row) {
		ArrayList totalResult = new ArrayList();
		if (controller.writeLine("get datatable row "+row+"\r\n")) {
			while(true) {
				String result = controller.readLine();
				if (result == null) return totalResult;
				if (result.equals("")) return totalResult;
				totalResult.add(result);
			}
		}else
			return totalResult;
	}
	

	public void run() {

		boolean loopflag=true;
		System.out.println("thread started");
	
		
		// Drops input left over from the constructor's exchanges before polling starts.
		controller.flushInput();
		
		try {
			while(loopflag) {
			
				controller.delay(2000);
				JTable dTable = datatable.getTable();
				
				if (datatable.getMonitoring()) {
					// A failed flush stops polling. The exception only routes control to the catch
					// and then to the close in finally.
					if (!controller.flushInput()) {
						loopflag = false;
						throw new UnknownHostException();
					}
							
					
					int i = datatable.getRowViewableNum();
	
					// Table row j holds controller row j+1+getRowStart(). Changing the row start
					// changes which rows are fetched.
					for (int j=0;j!=i;j++) {
											
						// an edit's write (writeValue) waits for the row being read
						controller.getLock();
						ArrayList row = getRow(j+1+datatable.getRowStart());
						controller.releaseLock();
					
						Iterator iter = row.iterator();
						int col = 0;
						while (iter.hasNext()) {
							String pRow = iter.next().toString();
							String[] sList = pRow.split(" ");
							int tmp = sList.length;
							int cnt = 0;
							// col keeps counting across all reply lines of a row. Values from
							// several lines fill consecutive columns, up to maxCols.
							while ((cnt != tmp)&&(col < maxCols)) {
								int activeRow = dTable.getSelectedRow();
								int activeColumn = dTable.getSelectedColumn();
								
								// The selected cell is skipped so that a value being edited is not
								// overwritten.
								if ((activeRow==j)&&(activeColumn==col)) {
									
								}else {
									if (datatable.hexEnabled()) {
										try {
											int x = Integer.parseInt(sList[cnt].toString());										
											// OR-ing with 0x10000 and then dropping the first
											// digit pads to four hex digits. For example, 10 gives
											// "1000a", which becomes "000A".
											String result = Integer.toHexString(0x10000|x).substring(1).toUpperCase();
											dTable.setValueAt(result,j,col);											
										} catch (Exception err_x) {
											dTable.setValueAt("??",j,col);
										}
									}else if (datatable.ASCIIEnabled()) {
										try {
											int x = Integer.parseInt(sList[cnt].toString());
											String result;
											// Codes 33..126 show as the character itself. Space
											// and all other codes show as four hex digits plus H,
											// e.g. 32 gives "0020H".
											if ((x>32)&&(x<=126)) {
												result = new Character((char)x).toString();
											}else {											
												result = Integer.toHexString(0x10000|x).substring(1).toUpperCase()+"H";
											}							
											dTable.setValueAt(result,j,col);
										} catch (Exception err_x) {
											dTable.setValueAt("??",j,col);
										}											
									}else {										
										try {
											dTable.setValueAt(sList[cnt],j,col);
										} catch (ArrayIndexOutOfBoundsException err_bnds) {
											System.out.println("sList length = "+tmp+", cnt = "+cnt+", col = "+col+", j = "+j);
										}
									}
								}
								cnt++;
								col++;
							}							
						}
						if (!datatable.getMonitoring()) break;						
					}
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
	 * Sends "set datatable r,c = v" with 1-based indices, row being the controller row and data
	 * the edited value. In hex mode the text is parsed base 16, and unparsable text is not sent. In
	 * ASCII mode the first character's code is sent, and an empty cell is not sent. Selection is cleared only on success, and a
	 * negative row returns false.
	 */
	public boolean writeValue(Object data, int row, int column) {
		// the polling thread reads rows over the same connection
		controller.getLock();
		try {
			return writeLocked(data, row, column);
		} finally {
			controller.releaseLock();
		}
	}

	private boolean writeLocked(Object data, int row, int column) {
		
		JTable dTable = datatable.getTable();

		if (row >= 0) {
		
			Object value = data;
			
			if (datatable.hexEnabled()) {
				
				int result;
				
				try{
					result = Integer.parseInt(value.toString(), 16);
				} catch (Exception err) {
					// text that is not hex is not written; the next poll shows the row's value
					return false;
				}
			
				if (controller.writeLine("set datatable "+(row+1)+","+(column+1)+" = "+result+"\r\n",true)) {
				}else
					return false;
			}else  if (datatable.ASCIIEnabled()) {
				// Make ASCII Character conversion
				String test = value.toString();
				if (test.length() == 0)
					return false;
				char c = test.charAt(0);
				
				if (controller.writeLine("set datatable "+(row+1)+","+(column+1)+" = "+(int)(c)+"\r\n",true)) {
				}else
					return false;
			} 
			else {
				if (controller.writeLine("set datatable "+(row+1)+","+(column+1)+" = "+value.toString()+"\r\n",true)) {
				}else
					return false;
			}
			dTable.clearSelection();
			return true;
		}
		
		return false;
	}
}
