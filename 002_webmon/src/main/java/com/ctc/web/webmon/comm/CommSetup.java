package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.setup.Setup5200;
import com.ctc.web.webmon.setup.SetupEmail;
import com.ctc.webbean.controller.Comm;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JDesktopPane;

public class CommSetup {
   
    JDesktopPane desktop;
    Color background;
    
    boolean online = false;
    
    Setup5200  setup;    
    SetupEmail email;
    
    public Comm controller = null;
    
    public String currentEthernetMode = "";
    
    String lastError;
    

    /** 
     * Sole Constructor 
     * @param activeSetup
     */
    public CommSetup(Setup5200 activeSetup) {
                                
        setup = activeSetup;
        
        email = activeSetup.emailTab;        
        
        controller = new Comm(activeSetup.getLogin());        
        
        if (controller.connect(setup.getHost())) {
           online = true;
        } else {
            System.out.println("Setup connection failed...");
            online = false;
        }
        
    }
    
    public String getLastError() {
        return lastError;
    }
    
    public boolean isOnline() {
        return online;
    }
    
    public boolean getSerial(int port) {
        
        controller.flushInput();
        controller.writeLine("get COMM"+port+"\r\n");
        
        String Instr = controller.readLine();
        if (Instr == null) return false;
        if (Instr.equals("")) return false;
        
        String[] valueSet = Instr.split(", ",6);
          
        setup.tableCOMM.setValueAt(valueSet[0],port-1,1);
        setup.tableCOMM.setValueAt(valueSet[1],port-1,2);
        setup.tableCOMM.setValueAt(valueSet[2],port-1,3);
        setup.tableCOMM.setValueAt(valueSet[3],port-1,4);
        setup.tableCOMM.setValueAt(valueSet[4],port-1,5);
        setup.tableCOMM.setValueAt(valueSet[5],port-1,6);
        
        return true;
        
    }
    
    public boolean setSerial(int port) {
        
        String Instr;
        
        Instr = "set COMM"+port+" "+setup.tableCOMM.getValueAt(port-1,1).toString()+
                ", "+setup.tableCOMM.getValueAt(port-1,2).toString()+
                ", "+setup.tableCOMM.getValueAt(port-1,3).toString()+
                ", "+setup.tableCOMM.getValueAt(port-1,4).toString()+
                ", "+setup.tableCOMM.getValueAt(port-1,5).toString()+
                ", "+setup.tableCOMM.getValueAt(port-1,6).toString()+
                "\r\n";
        
        controller.flushInput();
        boolean result = controller.writeLine(Instr, true);
        if (result==true) {
            getSerial(port);
        }
        return result;
        
    }
    
    public boolean getNetwork() {
    	String Instr = "";
    	
        controller.flushInput();
        controller.writeLine("get Network\r\n");
        
        Instr = controller.readLine();
        if (Instr == null) return false;
        if (Instr.equals("")) return false;
        
        String[] valueSet = Instr.split(", ", 7);
        
        setup.tableNetwork.setValueAt(valueSet[0], 0, 0);        
        setup.tableNetwork.setValueAt(valueSet[1], 0, 1);        
        setup.tableNetwork.setValueAt(valueSet[2], 0, 2);        
        setup.tableNetwork.setValueAt(valueSet[3], 0, 3);        
        setup.tableNetwork.setValueAt(valueSet[4], 0, 4);        
        setup.tableNetwork.setValueAt(valueSet[5], 0, 5);

        if (valueSet[6].equals("true")) {
            setup.tableNetwork.setValueAt(new Boolean(true), 0,7);
        } else {
            setup.tableNetwork.setValueAt(new Boolean(false), 0,7);
        }

        controller.flushInput();
        controller.writeLine("get Ethernet Mode\r\n");
        
        Instr = controller.readLine();
        if (Instr == null) return false;
        if (Instr.equals("")) return false;
        
        String valueSet1[] = Instr.split(" ", 4);
        
        setup.tableNetwork.setValueAt(valueSet1[3], 0, 6);


        currentEthernetMode = valueSet1[1];
        
        return true;
    }
    
    public boolean setNetwork() {
        
        String Instr = "";
        boolean result;
        
        Instr = "set Network "+
                setup.tableNetwork.getValueAt(0,0)+ ", "+
                setup.tableNetwork.getValueAt(0,1)+ ", "+
                setup.tableNetwork.getValueAt(0,2)+ ", "+
                setup.tableNetwork.getValueAt(0,3)+ ", "+
                setup.tableNetwork.getValueAt(0,4)+ ", "+
                setup.tableNetwork.getValueAt(0,5)+ ", "+
                setup.tableNetwork.getValueAt(0,7).toString()+ "\r\n";
        controller.flushInput();
        result = controller.writeLine(Instr, true);
        if (result==true) {
            Instr = "set Ethernet Mode "+
            		setup.tableNetwork.getValueAt(0, 6)+"\r\n";
            controller.flushInput();
            result = controller.writeLine(Instr, true);
            if (result == true) {
                getNetwork();
            }
        }

        return result;
        
    }
    
    
    /**
     * Set password
     * @param passwd
    */
    public boolean setPassword(String passwd) {

        controller.flushInput();
        boolean result = controller.writeLine("set password "+passwd+"\r\n", true);
        if (result) {
            controller.writeLine("update nvconfig\r\n", true);
        }
        return result;
        
    }
    
    /**
     * Set Security
     * @param sec
     */
    
    public boolean setSecurity(String sec) {
        
        controller.flushInput();
    	boolean result = controller.writeLine(sec+"\r\n", true);
        return result;
    }
    
     /**
      * Get Security
      * @return class file data
      */
     
	public ArrayList getSecurity() {

         controller.flushInput();
         controller.writeLine("get security\r\n");
         ArrayList sec = new ArrayList();
         
         String Instr;
         while (true) {
            Instr=controller.readLine();
            if (Instr==null) return null;
            if (Instr.equals("")) return null;
            if (Instr.equals("*")) break;
            sec.add(new String(Instr));
         }
         return sec;
    }
    
    /**
     * Set groupname
     * @param group
     */
    
    public boolean setGroup(String group) {
        controller.flushInput();
        boolean result = controller.writeLine("set groupname "+group+"\r\n", true);
        if (result) {
            controller.writeLine("update nvconfig\r\n", true);
        }
        return result;
    }
    
     /**
      * Get SNTP
      * @return 
      */
     
     public boolean getSNTP() {
         
         String Instr;
         
         controller.flushInput();
         controller.writeLine("get SNTP\r\n");

         Instr = controller.readLine();
         if (Instr == null) return false;
         if (Instr.equals("")) return false;
         String[] valueSet = Instr.split(", ", 5);
         setup.tableSNTP.setValueAt(valueSet[0], 0,0);
         setup.tableSNTP.setValueAt(valueSet[1], 0,1);
         setup.tableSNTP.setValueAt(valueSet[2], 0,2);
         setup.tableSNTP.setValueAt(valueSet[3], 0,3);
         if (valueSet[4].equals("true")) {
                setup.tableSNTP.setValueAt(new Boolean(true), 0,4);
         } else {
                setup.tableSNTP.setValueAt(new Boolean(false), 0,4);
         }
         return true;
    }
    
    /**
     * Set SNTP
     * @return 
     */
     public boolean setSNTP() {
        String Instr;
        
        Instr = "set SNTP "+
                setup.tableSNTP.getValueAt(0,0)+ ", "+
                setup.tableSNTP.getValueAt(0,1)+ ", "+
                setup.tableSNTP.getValueAt(0,2)+ ", "+
                setup.tableSNTP.getValueAt(0,3)+ ", "+
                setup.tableSNTP.getValueAt(0,4).toString()+ "\r\n";
        controller.flushInput();
        boolean result = controller.writeLine(Instr, true);
        if (result==true) {
            getSNTP();
        }
        return result;
        
    }
     
     /**
      * Get POP3
      * @return
      */
     
     public boolean getPOP3() {
         
         String Instr;
         
         controller.flushInput();
         controller.writeLine("get POP3\r\n");

         Instr = controller.readLine();
         if (Instr == null) return false;
         if (Instr.equals("")) return false;
         String[] valueSet = Instr.split(", ", 7);
         setup.tablePOP3.setValueAt(valueSet[0], 0,0);
         setup.tablePOP3.setValueAt(valueSet[1], 0,1);
         setup.tablePOP3.setValueAt(valueSet[2], 0,2);
         setup.tablePOP3.setValueAt(valueSet[3], 0,3);
         setup.tablePOP3.setValueAt(valueSet[4], 0,4);
         setup.tablePOP3.setValueAt(valueSet[5], 0,5);
         if (valueSet[6].equals("true")) {
                setup.tablePOP3.setValueAt(new Boolean(true), 0,6);
         } else {
                setup.tablePOP3.setValueAt(new Boolean(false), 0,6);
         }
         return true;
    }
    
    /**
     * Set POP3
     * @return 
     */
     public boolean setPOP3() {
        String Instr;
        
        Instr = "set POP3 "+
                setup.tablePOP3.getValueAt(0,0)+ ", "+
                setup.tablePOP3.getValueAt(0,1)+ ", "+
                setup.tablePOP3.getValueAt(0,2)+ ", "+
                setup.tablePOP3.getValueAt(0,3)+ ", "+
                setup.tablePOP3.getValueAt(0,4)+ ", "+
                setup.tablePOP3.getValueAt(0,5)+ ", "+
                setup.tablePOP3.getValueAt(0,6).toString()+ "\r\n";
        controller.flushInput();
        
         boolean result = controller.writeLine(Instr, true);
        if (result==true) {
            getPOP3();
        }
        return result;
        
    }

     /**
      * Get groupname
      * @return 
      */
    
    public boolean getGroup() {

        controller.flushInput();
        controller.writeLine("get groupname\r\n");
        
        String Instr = controller.readLine();
        if (Instr == null) return false;
        if (Instr.equals("")) return false;
        
        String[] valueSet = Instr.split(" ",4);
        setup.setGroupName(valueSet[3]);
        
        return true;
        
    }
    
     /**
      * Reset all setup parameters to factory defaults
      * @return 
      */
    public boolean setFactoryDefaults() {
        controller.flushInput();
        return controller.writeLine("set factory defaults\r\n", true);
    }

    /** Reset the system
     * @return
     */
    public boolean setRESET() {
    	controller.flushInput();
    	// Don't wait for '*' - the system resets before it can respond
    	return controller.writeLine("reset\r\n", false);
    }
    
     /**
      * Get Summary
      * @return 
      */
     public boolean getSummary() {
         
         controller.flushInput();
         controller.writeLine("get versions\r\n");
         setup.editorPane.setText("");
         
         while (true) {
             String Instr = controller.readLine();
           
             if (Instr==null) return false;
             if (Instr.equals("")) return false;
             if (Instr.equals("*")) break;
             setup.editorPane.append(Instr+"\r\n");
         }
         return true;
         
     }
     
     /**
      * Get Threads
      * @return 
      */
     
     public boolean getThreads() {
         int linecnt = 0;
         boolean foundStart = false;
         controller.flushInput();
         boolean result = controller.writeLine("enable debug\r\n", true);
         if (result==true) {
             controller.flushInput();
             controller.writeLine("o u\r\n", true);
             String Instr = controller.readLine();   // skip first line of response
             Instr = controller.readLine();
             if (Instr == null) {
                 result = false;
             } else {
                 String[] valueSet = Instr.split(" ", 4);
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
                     if (Instr.equals("*")) break;
                     // an empty line ends the task list once enough lines were read
                     if (Instr.equals("") && linecnt > 8) break;
                     if (foundStart) {
                         linecnt++;
                         setup.threadsPane.append(Instr+"\r\n");
                     } else if (linecnt == 0) {
                         if (Instr.startsWith("Tasks")) {
                             foundStart = true;
                         }
                     }
                 }
             }
         }
         controller.flushInput();
         controller.writeLine("disable debug\r\n", true);
         return result;
         
     }

    /** mount - given a drive letter, address, and size, will mount a disk to the system
     * @param drive
     * @param address
     * @param size
     * @return
     */
    public boolean setMount(String drive, String address, String size) {
     	lastError = "";
        controller.flushInput();
    	boolean result = controller.writeLine("mount " + address + " " + size + " " + drive + "\r\n", false);
    	if (result) {
            String Result = controller.readLineExtended(6);
            System.out.println(Result);
          if (Result == null) result = false;
          else if (Result.startsWith("ERROR")) {
    			lastError = Result;
    			result = false;
    		} else if (Result.startsWith("SUCCESS")) {
                    getFileSystem();
                    // Update NVConfig to make mount available after reset
                    controller.writeLine("update NVConfig\r\n", true);
                }
    	}
        return result;
    }

    /** umount - unmounts a drive from the system
     * @param drive
     * @return
     */
    public boolean setUMount(String drive) {
     	controller.flushInput();
     	boolean result = controller.writeLine("umount " + drive + "\r\n", true);
    	if (result) {
            getFileSystem();
            // Update NVConfig to make un-mount hold after reset
            controller.writeLine("update NVConfig\r\n", true);
        }
    	return result;
    }

    /** mount - returns the current mounted folders on the system
     * @return
     */
    public boolean getFileSystem() {
         controller.flushInput();
         controller.writeLine("mount\r\n");
         setup.mountPane.setText("");
         setup.comboMounted.removeAllItems();

         // The mount listing ends with a '*', after which "memory free" is requested.

         while (true) {
             String Instr = controller.readLine();

             if (Instr==null) return false;
             if (Instr.equals("")) return false;
             if (Instr.equals("*")) break;

             // setup's file system listing
     		 setup.mountPane.append(Instr+"\r\n");
             setup.comboMounted.addItem(Instr);
         }

         controller.flushInput();
         controller.writeLine("memory free\r\n");
         setup.comboMemory.removeAllItems();         

         while (true) {
             String Instr = controller.readLine();
           
             if (Instr==null) return false;
             if (Instr.equals("")) return false;
             if (Instr.equals("*")) break;
             setup.comboMemory.addItem(Instr);
         }
         return true;
         
    }
     
     /** date - Check the date/time on the controller
     * @return
     */
    public boolean getRTC() {
         
         controller.flushInput();
         controller.writeLine("get date\r\n");

         String Instr = controller.readLine();
         if (Instr==null) return false;
         if (Instr.equals("")) return false;

         setup.controllerTime.setText(Instr);

         return true;
    }
    
    /** Set date
    * @return
    */
    public boolean setRTC() {
        controller.flushInput();
        boolean result = controller.writeLine("set date "+
                                              setup.getDate()+ "\r\n", true);
        if (result) {
          getRTC();
        }

        return result;
    }

    /** format
    * @param drivepath
    * @return
    */
    public boolean setFormat(String drivepath) {
        lastError = "";
        controller.flushInput();
        
        boolean result = controller.writeLine("cd "+drivepath+"\r\n", true);
        if (result==false) {
        	return false;
        }
        
        result = controller.writeLine("format disk\r\n", true);
        if (result==false) {
        	return false;
        }
        
        String Result = controller.readLineExtended(6);
        System.out.println(Result);
        
        if (Result == null) {
	    return false;
	}
        else if (Result.startsWith("ERROR")) {
            lastError = Result;
            return false;
        }
        
        return true;
    }
    
    /** Get email
     * @return
     */
    public boolean getEmail() {
         
         controller.flushInput();
         controller.writeLine("cd /_system/Emails\r\n", true);
         controller.writeLine("dir /B *.email\r\n");
         
         setup.emailTab.clearTree();
         
         while (true) {
             String Instr = controller.readLine();
           
             if (Instr==null) return false;
             if (Instr.equals("")) return false;
             if (Instr.equals("*")) break;
             setup.emailTab.addNode(Instr);
         }
         setup.emailTab.refreshTree();
         return true;
         
     }

    /** Set the email class (as a file) to an .email file
     * @param email
     * @return
     */
    public boolean setEmail(SetupEmail email) {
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
        // end-of-text character closes the file being created
        boolean result = controller.writeChar('\u0003');
        if (result == true) {
            controller.readLine();   // skip prompt
            getEmail();  // update tree
        }
        return result;
    }

    /** remove an Email file from the Tree
     * @param fname
     * @return
     */
    public boolean deleteEmail(String fname) {
        controller.flushInput();
        controller.writeLine("cd /_system/Emails\r\n", true);
        boolean result = controller.writeLine("delete "+fname+"\r\n", true);
        if (result==true) {
            getEmail();
        }

        return result;
    }
    /** Deletes a file in the current folder; the controller's reply is kept as lastError, which
     * Setup shows when the delete fails. True only for "*". */
    private boolean delete(String fname) {
        String Instr = controller.writeLine("delete "+fname+"\r\n", false) ? controller.readLine() : null;
        lastError = Instr == null ? "" : Instr;
        return "*".equals(Instr);
    }
    public boolean deleteProgram(String fname) {
        controller.flushInput();
        controller.writeLine("cd /_system/Programs\r\n", true);
        boolean result = delete(fname);

        return result;
    }
    public boolean deleteUserProgram(String fname) {
        controller.flushInput();
        controller.writeLine("cd /_system/Programs\r\n", true);
        boolean result = delete(fname);

        return result;
    }
    public boolean deleteScript(String fname) {
        controller.flushInput();
        controller.writeLine("cd /_system/Scripts\r\n", true);
        boolean result = delete(fname);

        return result;
    }

    /** Set the system to load an .email file
    * @param fname
    * @return
    */
    public boolean loadEmailFile(String fname) {
        controller.flushInput();
        controller.writeLine("cd /_system/Emails\r\n", true);
        controller.writeLine("cat " +fname+"\r\n");

        return setup.emailTab.loadEmailFile(fname);
    }
    
     /** Get Programs
     * @return
     */
    public boolean getPrograms() {
         
         controller.flushInput();
         controller.writeLine("cd /_system/Programs\r\n", true);
         controller.writeLine("dir /B *.dso\r\n");
         
         setup.clearPrograms();
         
         while (true) {
             String Instr = controller.readLine();
           
             if (Instr==null) return false;
             if (Instr.equals("")) return false;
             if (Instr.equals("*")) break;
             setup.addProgramNode(Instr);
         }
         return true;
         
     }
     
     public boolean getScripts() {
         
         controller.flushInput();
         controller.writeLine("cd /_system/Scripts\r\n", true);
         controller.writeLine("dir /B *.ini\r\n");
         
         setup.clearScripts();
         
         while (true) {
             String Instr = controller.readLine();
           
             if (Instr==null) return false;
             if (Instr.equals("")) return false;
             if (Instr.equals("*")) break;
             setup.addScriptNode(Instr);
         }
         return true;
         
     }
     
     public boolean getUserPrograms() {
         
         controller.flushInput();
         controller.writeLine("cd /_system/Programs\r\n", true);
         controller.writeLine("dir /B *.sr\r\n");
         
         setup.clearUserPrograms();
         
         while (true) {
             String Instr = controller.readLine();
           
             if (Instr==null) return false;
             if (Instr.equals("")) return false;
             if (Instr.equals("*")) break;
             setup.addUserProgramNode(Instr);
         }
         return true;
         
     }
     
     public boolean runUserProgram(String fname) {
     	lastError = "";
        controller.flushInput();
        boolean result = controller.writeLine("run userprogram "+fname+"\r\n", false);
     	if (result) {
     		String Instr = controller.readLine();
            if (Instr == null) return false;
 	    	if (Instr.startsWith("ERROR")) {
	    		lastError = Instr;
	    		return false;
	    	} else {
	    		return true;
	    	}
    }

        return result;
     }

    public boolean runScript(String fname) {
     	lastError = "";
        controller.flushInput();
        boolean result = controller.writeLine("run script "+fname+"\r\n", false);
     	if (result) {
     		String Instr = controller.readLine();
            if (Instr == null) return false;
	    	if (Instr.startsWith("ERROR")) {
	    		lastError = Instr;
	    		return false;
	    	} else {
	    		return true;
	    	}
    }

        return result;
     }

    public boolean runProgram(String fname) {
     	lastError = "";
        controller.flushInput();
        boolean result = controller.writeLine("run program "+fname+"\r\n", false);
     	if (result) {
     		String Instr = controller.readLine();
            if (Instr == null) return false;
	    	if (Instr.startsWith("ERROR")) {
	    		lastError = Instr;
	    		return false;
	    	} else {
	    		return true;
	    	}
    }

        return result;
     }

    public boolean getOnlineStatus() {
    	return controller.getOnlineStatus();
    }
    
    public void shutdown() {
    	System.out.println("Shutdown CommSetup thread");
    	if (controller != null) {
    		controller.close();
    		controller = null;
    	}
    }
}
