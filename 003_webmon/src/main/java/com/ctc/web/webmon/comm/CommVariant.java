/*
 * Polls a two-dimensional register on a controller on a background thread, copies the values into
 * the JTable of a Datatable, and sends cell edits back. The constructor connects, reads the table
 * size with updateSize and starts the poll thread only when the row count is non-zero. Each pass
 * reads the visible rows one at a time through getRow under the connection's lock, and writeValue
 * takes the same lock, so an edit is never written in the middle of a row read.
 */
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

public  class CommVariant extends Thread implements Runnable
{
    String host;
    InputStream in;
    Thread thrd = null;
    private boolean inAnApplet = true;
    Datatable datatable;
    Color background;
    boolean online = false;
    /**
     * Table size read by updateSize. Zero in both means no usable size and keeps the constructor
     * from starting the thread; getRow reads maxCols cells per row.
     */
    public int maxRows = 0;
    public int maxCols = 0;
    Comm controller = null;
    /**
     * Register whose cells are polled and written; setVRegister changes it for later requests.
     */
    int regNum = 36701;
    /**
     * Passed to controller.delay between poll passes; setScanRate changes it for the next wait.
     */
    int scanRate = 2000;
    
    public CommVariant(Datatable activeVTable) 
    {
	datatable = activeVTable;
        maxRows = 0;
        maxCols = 0;
        controller = new Comm(activeVTable.getLogin());
        if(controller.connect(activeVTable.getHost()))
        {
            System.out.println("Variant connected to controller...");
            updateSize();
            if(maxRows != 0)
            {
                System.out.println("Starting variant thread...");
                thrd = new Thread(this);
            	thrd.start();
            }
        }
        else
        {
            System.out.println("Variant connection failed...");
        }
    }

    /**
     * Moves the cell's rectangle from table coordinates into the viewport's by subtracting the
     * view position, then checks that it lies wholly inside the visible extent. For example, a
     * cell at y=400 with the view scrolled to y=300 sits at y=100 and is visible only if the
     * extent is at least 100 plus the cell height tall. A table not directly inside a JViewport
     * returns false.
     */
    public  boolean isCellVisible( JTable table, int rowIndex, int vColIndex ) 
    {
        if( ! ( table.getParent() instanceof JViewport ) ) 
        {
            return false;
        }
        JViewport viewport = (JViewport)table.getParent();

        Rectangle rect = table.getCellRect( rowIndex, vColIndex, true );
        Point pt = viewport.getViewPosition();

        rect.setLocation( rect.x - pt.x, rect.y - pt.y );

        return new Rectangle( viewport.getExtentSize() ).contains( rect );
    }
    
    public boolean getOnlineStatus()
    {
        return controller.getOnlineStatus();
    }
    public void shutdown()
    {
        System.out.println("Shutdown CommVariant thread");
        if(thrd!=null)
        {
            thrd.interrupt();
            thrd = null;
        }
        // the field stays set: the poll thread may still be reading through it, and ends on
        // the closed connection
        if(controller != null)
        {
            controller.close();
        }
    }
    
    /**
     * Sends "get vproperties" for regNum and reads the size from fixed word positions of the reply
     * split on single spaces. Word 9 is the row count, and word 13 with its last character dropped
     * is the column count ("12," gives 12). A zero in either sets both to zero but still returns
     * true; a parse failure or short reply sets both to zero and returns false.
     */
    public boolean updateSize() 
    {
        String result;

        if(controller.writeLine("get vproperties "+regNum+"\r\n"))
        {
            //get number of rows and column
            result=controller.readLine();
            if(result == null)
                return false;
            if(result.equals(""))
                return false;
            String[] valueSet = result.split(" ");
            try
            {
                String colString = valueSet[13].toString();
                colString=colString.substring(0,(colString.length())-1);
                maxCols = Integer.parseInt(colString);
                maxRows = Integer.parseInt(valueSet[9].toString());
                if(maxCols == 0 || maxRows == 0)
                {
                    maxRows = 0;
                    maxCols = 0;
                }
                return true;
            }
            catch(Exception err)
            {
                maxRows = 0;
                maxCols = 0;
                return false;
            }
        }
        return false;
    }

    public void setMaxRows(int maxrow)
    {
        maxRows = maxrow;
    }
    public void setMaxCols(int maxcol)
    {
        maxCols = maxcol;
    }
    
    public void setScanRate(int rate)
    {
        scanRate = rate;
    }
    
    public void setVRegister(int reg)
    {
        regNum = reg;
    }

    public int getVRegister()
    {
        return regNum;
    }
    
    /**
     * Reads one controller row cell by cell, sending "reg[col][row]" for columns 0 up to maxCols
     * and keeping the trimmed text after the first "=" of each reply, so "x = 17" adds "17". A
     * failed write or a reply without "=" ends the loop early and returns the cells read so far;
     * with maxCols zero the list is empty.
     */
    public ArrayList getRow(int row)
    {
        String result;
        ArrayList totalResult = new ArrayList();
        int j = 0;
        while(j != maxCols)
        {
            if(controller.writeLine(regNum+"["+j+"]["+row+"]\r\n"))
            {
                //columns will always begin with 0 and count = number: i.e. 0,1,2,3,4
                result = controller.readLine();
                try{
                    String valueSet[] = result.split("=",2);
                    
                    if(result == null)
                        return totalResult;
                    if(result.equals(""))
                        return totalResult;
                    totalResult.add(valueSet[1].toString().trim());
                    j++;
                }
                catch(Exception err)
                {
                    return totalResult;
                }
            }
            else
                return totalResult;
        }
        return totalResult;
    }

    /**
     * Runs on thrd. The first pass has no delay, and later passes wait scanRate first; while
     * monitoring is off, a pass only waits. A failed flushInput leaves the loop by throwing
     * UnknownHostException, and finally closes the connection however the loop ends.
     */
    public void run() 
    {
        boolean loopflag = true;
        System.out.println("thread started");
        boolean firstloop = true;
        controller.flushInput();
        try
        {
            while (loopflag) 
            {
                if(!firstloop)
                    controller.delay(scanRate);
                else
                    firstloop = false;
                JTable dTable = datatable.getTable();
                if (datatable.getMonitoring())
                {
                    if(!controller.flushInput())
                    {
                        //disaster ensued
                        loopflag = false;
                        throw new java.net.UnknownHostException();
                    }
                    for(int j = 0; j != datatable.getRowViewableNum(); j++)
                    {
                        // Table row j shows controller row j plus getRowStart.
                        // an edit's write (writeValue) waits for the row being read
                        controller.getLock();
                        ArrayList row = getRow(j+datatable.getRowStart());
                        controller.releaseLock();
                        int col = 0;
                        // col counts every returned cell, including a skipped one, so each value
                        // lands in the table column matching its controller column.
                        for(Iterator iter=row.iterator();iter.hasNext();)
                        {
                            String pRow;
                            pRow = iter.next().toString();
                            int activeRow = dTable.getSelectedRow();
                            int activeColumn = dTable.getSelectedColumn();
                            // skip the cell the user is currently editing
                            if((activeRow == j) && (activeColumn == col))
                            {
                                col++;
                                continue;
                            }
                            
                            try
                            {
                                dTable.setValueAt(pRow, j, col);
                            }
                            catch(ArrayIndexOutOfBoundsException err1)
                            {
                                //the row may be out of bounds while monitoring is cancelled and a new thread is created
                            }
                            col++;
                        }
                        // Checked after each row, so cancelling monitoring stops the pass without
                        // reading the remaining visible rows.
                        if(!datatable.getMonitoring())
                            break;
                    }
                }
            }
        }
        catch (UnknownHostException err)
        {
            System.out.println("UnknownHostException");
            err.printStackTrace(System.err);
        }
        catch (InterruptedException err)
        {
            System.out.println("InterruptedException");
        }
        finally 
        {
            if(controller != null)
                controller.close();
        }
    }
    public boolean writeValue(Object data, int row, int column)
    {
        // the polling thread reads cells over the same connection
        controller.getLock();
        try
        {
            return writeLocked(data, row, column);
        }
        finally
        {
            controller.releaseLock();
        }
    }

    /**
     * The value sent is data as given, not read back from the table; a negative row returns false
     * with nothing sent.
     */
    private boolean writeLocked(Object data, int row, int column)
    {
        Object value;
        //Column Operation
        JTable dTable = datatable.getTable();
        if( row >= 0)
        {
            value = data;
            // Sends the controller row and column given, with the edited value, and waits for "*".
            if(!controller.writeLine(regNum+"["+column+"]"+"["+row+"] = "+value+"\r\n",true))
            {
                return false;
            }
            //clear out table selection
            dTable.clearSelection();
            return true;
        }
        return false;
    }
}
