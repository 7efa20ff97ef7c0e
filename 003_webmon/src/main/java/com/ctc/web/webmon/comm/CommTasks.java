/*
 * Sends text commands over one Comm connection to a controller and turns the replies into debugger
 * state held by a Quickstep: lines echoed into its break pane, fault fields, register values and a
 * rebuilt task tree. The constructor connects once. After shutdown has nulled the connection,
 * every command method returns false (or "FAILED"). Each request writes one CRLF-terminated line
 * and reads the reply with readLine; most requests flush input first. Output to breakPane goes
 * under setup.breakWindowLock, which getTasks holds for its whole read loop. getTasks then calls
 * getFaultInfo, which refreshes the fault fields and calls setup.updateFaultInfo.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.debugger.Quickstep;
import com.ctc.web.webmon.debugger.Tasks;
import com.ctc.webbean.controller.Comm;

import javax.swing.JTable;

public class CommTasks 
{
    /**
     * Set only from the connect result in the constructor and cleared by shutdown; isOnline
     * reports it, while getOnlineStatus asks the connection itself.
     */
    boolean online = false;
    Quickstep setup;
    /**
     * Null after shutdown; every method checks for this and fails instead of writing.
     */
    Comm controller = null;
    String lastError;

    /**
     * Builds the connection with the setup's login and connects to its host. A failed connect only
     * prints a message and leaves online false; the controller is kept, so later commands still
     * try to write through it.
     */
    public CommTasks(Quickstep activeSetup) 
    {
        setup = activeSetup;
        controller = new Comm(activeSetup.getLogin());
        if(controller.connect(setup.getHost()))
        {
            online=true;
        }
        else
        {
            System.out.println("CommTasks connection failed...");
            online=false;
        }
    }
    public String getLastError()
    {
        return lastError;
    }
    public boolean isOnline()
    {
        return online;
    }
    
    /**
     * Sends the command and, when displayResult is true, reads one reply line and appends it to
     * the break pane. With displayResult false it passes true as writeLine's second argument and
     * returns writeLine's result without reading a reply. An empty or missing reply returns false
     * and nothing is appended.
     */
    public boolean setClearAllBreakpoints(boolean displayResult) 
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        // Runs before writing so the line read after the command is its reply rather than leftover
        // input.
        controller.flushInput();
        result = controller.writeLine("clear all breakpoints\r\n",!displayResult);
        if(!result)
            return false;
        if(!displayResult)
            return result;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        try
        {
            // The lock serialises appends to breakPane with getTasks, which holds it while
            // rebuilding the task tree; moving the caret to the end keeps the newest line in view.
            setup.breakWindowLock.acquire();
            setup.breakPane.append(Instr+"\r\n");
            setup.breakPane.setCaretPosition(
                    setup.breakPane.getDocument().getLength());
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return true;
    }
    /**
     * Same request and display pattern as setClearAllBreakpoints, with the task number in the
     * command: task 3 sends "continue task 3".
     */
    public boolean setContinue(int task, boolean displayResult) 
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        controller.flushInput();
        result = controller.writeLine("continue task "+task+"\r\n",!displayResult);
        if(!result)
            return false;
        if(!displayResult)
            return result;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        try
        {
            setup.breakWindowLock.acquire();
            setup.breakPane.append(Instr+"\r\n");
            setup.breakPane.setCaretPosition(
                    setup.breakPane.getDocument().getLength());
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return true;
    }
    
    /**
     * Same pattern again: task 3 sends "attach task 3".
     */
    public boolean setAttachTask(int task, boolean displayResult) 
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        controller.flushInput();
        result = controller.writeLine("attach task "+task+"\r\n",!displayResult);
        if(!result)
            return false;
        if(!displayResult)
            return result;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        try
        {
            setup.breakWindowLock.acquire();
            setup.breakPane.append(Instr+"\r\n");
            setup.breakPane.setCaretPosition(
                    setup.breakPane.getDocument().getLength());
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return true;
    }
    
    /**
     * Always reads and shows the reply, since it uses the one-argument writeLine and has no
     * displayResult switch. setStop, setRestart and setSoftReset follow the same steps with their
     * own command text.
     */
    public boolean setRunning() 
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        controller.flushInput();
        result = controller.writeLine("set running\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        try
        {
            setup.breakWindowLock.acquire();
            setup.breakPane.append(Instr+"\r\n");
            setup.breakPane.setCaretPosition(
                    setup.breakPane.getDocument().getLength());
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return true;
    }
    
    public boolean setStop() 
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        controller.flushInput();
        result = controller.writeLine("set stop\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        try
        {
            setup.breakWindowLock.acquire();
            setup.breakPane.append(Instr+"\r\n");
            setup.breakPane.setCaretPosition(
                    setup.breakPane.getDocument().getLength());
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return true;
    }
    
    public boolean setRestart() 
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        controller.flushInput();
        result = controller.writeLine("set restart\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        try
        {
            setup.breakWindowLock.acquire();
            setup.breakPane.append(Instr+"\r\n");
            setup.breakPane.setCaretPosition(
                    setup.breakPane.getDocument().getLength());
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return true;
    }
    
    /**
     * Sends "set reset", not "reset"; the bare "reset" command is sent by setRESET.
     */
    public boolean setSoftReset() 
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        controller.flushInput();
        result = controller.writeLine("set reset\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        try
        {
            setup.breakWindowLock.acquire();
            setup.breakPane.append(Instr+"\r\n");
            setup.breakPane.setCaretPosition(
                    setup.breakPane.getDocument().getLength());
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return true;
    }
    
    /**
     * Writes "reset" with false as writeLine's second argument and reads no reply, so nothing is
     * shown in the break pane and the result is only whether the write succeeded.
     */
    public boolean setRESET() 
    {
        boolean result;
        if(controller == null)
            return false;
        controller.flushInput();
        result = controller.writeLine("reset\r\n",false);
        return result;
    }
    
    /**
     * Sends an edited watch-table cell as "register=value", taking the register name from column 1
     * of the row and the value from the edited column. A negative row (no selection) returns
     * false; on success the selection is cleared. Unlike the other commands it does not flush
     * input first, and it passes true as writeLine's second argument.
     */
    public boolean writeValue(Object data, int row, int column)
    {
        Object reg,value;
        if(controller == null)
            return false;
        JTable watchTable = setup.getWatchTable();
        if( row >= 0)
        {
            reg = watchTable.getValueAt(row,1);
            value = watchTable.getValueAt(row,column);
            // In hex mode the cell text is parsed base 16 and sent in decimal ("1F" is sent as
            // 31). Unparseable text is not sent.
            if(setup.hexEnabled())
            {
                int result;
                try
                {
                    result=Integer.parseInt(value.toString(), 16);
                }
                catch(Exception err)
                {
                    return false;
                }
                if(!controller.writeLine(reg.toString()+"="+result+"\r\n",true))
                {
                    return false;
                }
            }
            else
            {
                if(!controller.writeLine(reg.toString()+"="+value.toString()+"\r\n",true))
                {
                    return false;
                }
            }
            watchTable.clearSelection();
            return true;
        }
        return false;
    }

    /**
     * Sends the register name as the whole command line and returns the third word of the reply,
     * which must split on single spaces into exactly three words: "a b 42" gives "42". Any
     * failure, including no connection, returns the string "FAILED" rather than null, so callers
     * must compare against that text.
     */
    public String getRegister(String reg)
    {
        boolean result;
        String Instr;
        if(controller == null)
            return "FAILED";
        controller.flushInput();
        result = controller.writeLine(reg+"\r\n");
        if(!result)
            return "FAILED";
        
        Instr=controller.readLine();
        if(Instr == null)
            return "FAILED";
        if(Instr.equals(""))
            return "FAILED";
        // Split on one space: a double space yields an empty word, changes the count and fails the
        // check.
        String valueSet[] = Instr.split(" ");
        if(valueSet.length != 3)
            return "FAILED";
        try
        {
            return valueSet[2];
        }
        catch(Exception err1)
        {
            return "FAILED";
        }
    }

    /**
     * Requests five registers in a fixed order and stores the integer third word of each reply
     * into setup.faultStatus, faultStep, faultTaskFirstStep, faultData and faultTask. A write
     * failure, empty reply, reply not of three words or non-integer value returns false at once.
     * The fields already read stay updated and the later ones are unchanged; updateFaultInfo runs
     * only after all five succeed.
     */
    public boolean getFaultInfo()
    {
        String Instr;
        boolean result;
        if(controller == null)
            return false;
        // Input is flushed only before the first request; each later request reads the next line
        // directly.
        controller.flushInput();
        result = controller.writeLine("13032\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        String valueSet[] = Instr.split(" ");
        if(valueSet.length != 3)
            return false;
        try
        {
            setup.faultStatus=Integer.parseInt(valueSet[2]);
        }
        catch(Exception err1)
        {
            return false;
        }

        result = controller.writeLine("13033\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        valueSet = Instr.split(" ");
        if(valueSet.length != 3)
            return false;
        try
        {
            setup.faultStep=Integer.parseInt(valueSet[2]);
        }
        catch(Exception err2)
        {
            return false;
        }
        
        result = controller.writeLine("13034\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        valueSet = Instr.split(" ");
        if(valueSet.length != 3)
            return false;
        try
        {
            setup.faultTaskFirstStep=Integer.parseInt(valueSet[2]);
        }
        catch(Exception err3)
        {
            return false;
        }

        result = controller.writeLine("13035\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        valueSet = Instr.split(" ");
        if(valueSet.length != 3)
            return false;
        try
        {
            setup.faultData=Integer.parseInt(valueSet[2]);
        }
        catch(Exception err1)
        {
            return false;
        }
        
        result = controller.writeLine("13042\r\n");
        if(!result)
            return false;
        
        Instr=controller.readLine();
        if(Instr == null)
            return false;
        if(Instr.equals(""))
            return false;
        valueSet = Instr.split(" ");
        if(valueSet.length != 3)
            return false;
        try
        {
            setup.faultTask=Integer.parseInt(valueSet[2]);
        }
        catch(Exception err1)
        {
            return false;
        }
        setup.updateFaultInfo();
        return true;
    }
    /**
     * Rebuilds qTasks from the multi-line reply to "get tasks" while holding breakWindowLock for
     * the whole exchange. The first line read is discarded and triggers qTasks.removeAll, so the
     * old list is cleared only once a reply arrives. Each later line goes to parseTaskLine until a
     * line "*" ends the list; the tree model is then reloaded and expanded, and getFaultInfo's
     * result is returned. A missing or empty line returns false and the tree is not reloaded.
     */
    public boolean getTasks(Tasks qTasks)
    {
        String Instr;
        boolean firstLine;
        if(controller == null)
            return false;
        firstLine = true;
        try
        {
            setup.breakWindowLock.acquire();
            controller.flushInput();
            controller.writeLine("get tasks\r\n");
            while(true)
            {
                Instr=controller.readLine();
                if(Instr == null)
                    return false;

                if(Instr.equals(""))
                    return false;
                // "*" marks the end of the task list
                if(Instr.equals("*"))
                {
                    setup.treeModelMonitor.reload();
                    setup.expandAll(setup.treeTasks);
                    return getFaultInfo();
                }
                if(firstLine)
                {
                    firstLine = false;
                    qTasks.removeAll();
                    continue;
                }
                // A line that fails to parse is skipped and the loop reads on, so that task is
                // just absent from the list.
                if(!parseTaskLine(qTasks,Instr))
                {
                    continue;
                }
            }
        }
        catch (InterruptedException ex) {}
        finally
        {
            setup.breakWindowLock.release();
        }
        return false;
    }
    private boolean parseTaskLine(Tasks qTasks, String Instr)
    {
        String childSet[];
        try
        {
            String valueSet[] = Instr.split(" ");
            //condense out all empty space
            int j = 0;
            // Packs the non-empty words to the front in order; the indexes 0 to 6 used below refer
            // to these packed positions.
            for(int i = 0; i != valueSet.length; i++)
            {
                if(valueSet[i].toString().equals(" "))
                {
                    //remove from array
                }
                else if(valueSet[i].toString().length() == 0)
                {
                    //remove from array
                }
                else{
                    valueSet[j]=valueSet[i];
                    j++;
                }
            }
            boolean executing = false;
            int index = 0;
            int stepCurrent = -1;

            if(Instr.startsWith("*"))
            {
                executing = true;
            }
            else if(Instr.startsWith("{"))
            {
                return false;
            }

            // index is always 1 here, so the first character of word 0 is skipped whether or not
            // the line starts with "*".
            index++;
            String taskn = valueSet[0].substring(index, index+2);
            int tasknum = Integer.parseInt(taskn);

            // \\x2e is a period, so "x:12.45" splits into "x:12" and "45", and the part after the
            // colon, 12, is the step number.
            String stepLine[]=valueSet[4].split("\\x2e");
            String start[]=stepLine[0].split(":");
            int stepNum = Integer.parseInt(start[1]);
            if(executing)
            {
                stepCurrent = stepNum;
            }
            int lineNum = Integer.parseInt(stepLine[1]);
            String state = valueSet[5];
            String nameInfo = valueSet[4] + " " + state;
            // For "[4]" the single element is trimmed twice, first to "4]" and then to "4".
            if(!valueSet[6].equals("[]"))
            {
                childSet = valueSet[6].split(",");
                int lgth = childSet.length;
                if(lgth > 0)
                {
                    childSet[0] = childSet[0].substring(1);
                    childSet[lgth-1] = childSet[lgth-1].substring(0, childSet[lgth-1].length()-1);
                    qTasks.add(null,tasknum,stepNum,lineNum,state,nameInfo,executing);
                    qTasks.addChildren(tasknum,childSet);
                }
                else{
                    qTasks.add(null,tasknum,stepNum,lineNum,state,nameInfo,executing);
                }
            }
            else{
                qTasks.add(null,tasknum,stepNum,lineNum,state,nameInfo,executing);
            }
            // With no task selected, the source view follows the executing task's step; otherwise
            // it follows the selected task's step whenever that task's line is parsed.
            if( setup.getSelectedTask() < 0 && executing)
            {
                setup.sourceCodeUpdate(stepCurrent);
            }
            else if(tasknum==setup.getSelectedTask())
            {
                setup.sourceCodeUpdate(stepNum);
            }
            return true;
            } 
        catch (Exception err)
        {
            System.out.println("Bogus:  "+Instr);
            return false;
        }
    }
    
    /**
     * Asks the connection for its live state, unlike isOnline, which returns the flag set at
     * connect time.
     */
    public boolean getOnlineStatus()
    {
        if(controller == null)
            return false;
        return controller.getOnlineStatus();
    }
    
    /**
     * Closing and nulling the connection makes every later command fail at once; a second call
     * only prints the message.
     */
    public void shutdown()
    {
        System.out.println("Shutdown CommTasks thread");
        if(controller != null)
        {
            controller.close();
            controller = null;
            online=false;
        }
    }
}
