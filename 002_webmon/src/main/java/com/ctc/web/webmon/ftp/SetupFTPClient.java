/*
 * Runs an interactive FTP session with a controller inside a Swing internal frame. The constructor
 * logs in with credentials looked up for the host, builds the panel, reads the server's working
 * directory, and only then shows the frame and sets running. The buttons and the command field
 * call cd, ls, dir, mkdir, rmdir, delete, pwd, get and send. Each of these echoes a prompt line
 * built from ftpPath into the response pane, calls the shared FTPClient, and shows any failure in
 * a dialog. Closing the frame quits the connection.
 */
package com.ctc.web.webmon.ftp;

import com.ctc.webbean.controller.UserLogin;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * The frame registers itself as its own frame listener, so closing it reaches internalFrameClosing
 * and internalFrameClosed, which end the FTP session.
 */
public class SetupFTPClient extends JInternalFrame implements InternalFrameListener 
{
  /**
   * Stays null if both construction attempts in the constructor fail; openFileChooser relies on it
   * for every transfer.
   */
  JFileChooser         fc   = null;
  String               host;
  String               path;
  /**
   * Becomes true only as the last step of a constructor that connected, logged in and read the
   * working directory; every early return leaves it false.
   */
  boolean              running = false;
  Color                background;
  int XDim = 650, YDim = 500;
  /**
   * Null until login succeeds and again after quit, so the close handlers test it before quitting.
   */
  FTPClient ftp = null;
  JPanel ftpPanel;
  JTextArea hostPane;
  JTextField   txtCommand;
  /**
   * The directory shown as the prompt before each echoed command. It is set from the server's pwd
   * reply by the constructor and by each successful cd.
   */
  String ftpPath;
  String getName = "";   // the file a typed "get" names
  UserLogin login;
  
  public SetupFTPClient(UserLogin user, String host, String path, ImageIcon logo)
  {
    super("FTP", true, true, true, true);
    background = Color.lightGray;
    this.host = host;
    this.path = path;
    login = user;
    if (logo != null ) setFrameIcon(logo);
    this.updateTitle("FTP");
    try  {
    		// Credentials come from the login object; with no entry for this host the constructor
    		// returns before any connection or UI, so the frame stays empty and running stays
    		// false.
    		Object info = login.getUserLogin(host);
    		if (info == null) return;
    		// Connects on the standard FTP control port, gives up on replies after 5000 ms, then
    		// uses active mode and binary type for every later transfer.
    		ftp = new FTPClient(host,21);  // Remote server
        ftp.setTimeout(5000);  // Milli second
    		ftp.login(login.getUserID(info), login.getUserPassword(info));
    		ftp.setConnectMode(FTPConnectMode.ACTIVE);
    		ftp.setType(FTPTransferType.BINARY);
    }
    catch (IOException ex)  {
        System.out.println("Caught ftp IOException: " + ex.getMessage());
        // a refused login leaves the control connection open, and no frame listener will close
        // it: quit as closing the frame does
        internalFrameClosing(null);
	    JOptionPane.showMessageDialog(this, "Attempted connection to Controller and timed out.",
	    		"FTP Connection error", JOptionPane.ERROR_MESSAGE);
        return;
    }
    catch (FTPException ex)  {
    	System.out.println("Caught FTPException: " + ex.getMessage());
    	internalFrameClosing(null);
	    JOptionPane.showMessageDialog(this, "Attempted connection to Controller and timed out.",
	    		"FTP Connection error", JOptionPane.ERROR_MESSAGE);
		return;
    }
    // Chooser construction is tried twice. If both attempts fail, only a dialog is shown and the
    // frame is still built.
    try {
    	fc = new JFileChooser();
    }
    catch (Exception err)  
    {
    	System.out.println("JFileChooser1 exception, try again..." + err.getMessage());
    	try {
    		fc = new JFileChooser();
    	}
    	catch (Exception err1)  {
    		System.out.println("JFileChooser2 exception, try again..." + err1.getMessage());
    		JOptionPane.showMessageDialog(this, "ERROR Occurred", "Please close FTP and try again.",
		    			          JOptionPane.ERROR_MESSAGE);
    	}
    }
    // The panel must exist before pwdString's result is written into hostPane below.
    getContentPane().add(setupFTPPanel(), "Center");
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    addInternalFrameListener(this);
    this.pack();
    this.validate();
    // get current path
    ftpPath = pwdString();
    if (ftpPath == null)
    {
	    JOptionPane.showMessageDialog(this, "Attempted 'pwd' to Controller and timed out.", "FTP Error",
	    		          JOptionPane.ERROR_MESSAGE);
	    internalFrameClosing(null);
		return;
    }
    hostPane.setText(ftpPath+">\r\n");
    this.setVisible(true);
    running = true;
  }
  
  /**
   * Handles the commands typed into the command field
   */
  private class TextFieldHandler implements ActionListener
  {
    TextFieldHandler()  {}
    
    /**
     * Dispatches on the prefix of the typed text. For example, "dir /_system" has length 12, so
     * dir receives substring(4), "/_system". Plain "dir" (length 3) lists with an empty argument.
     */
    public void actionPerformed(ActionEvent event)  
    {
      String  text = "";
      String cmd = txtCommand.getText();
      if (cmd == null) return;
      if (cmd.length() == 0) return;
      // The dir and ls prefixes carry no trailing space, so any text starting with them matches.
      // The argument starts one character after the prefix.
      if (cmd.startsWith("dir"))    {
        if (cmd.length() < 5) dir("");
        else dir(cmd.substring(4));
        txtCommand.setText("");
      }
      else if (cmd.startsWith("ls"))   {
        if (cmd.length() < 4) ls("");
        else ls(cmd.substring(3));
        txtCommand.setText("");
      }
      else if (cmd.startsWith("cd "))   {
        // "cd " is exactly 3 characters, so a length under 4 means no directory was given. The
        // mkdir, rmdir and delete branches apply the same rule with their own lengths.
        if (cmd.length() < 4) JOptionPane.showMessageDialog(null, "Invalid 'cd' command?");
        else cd(cmd.substring(3)); 
        txtCommand.setText("");
      }
      else if (cmd.startsWith("mkdir "))  {
        if (cmd.length() < 7) JOptionPane.showMessageDialog(null, "Invalid 'mkdir' command?");
        else mkdir(cmd.substring(6)); 
        txtCommand.setText("");
      }
      else if (cmd.startsWith("rmdir "))  {
        if (cmd.length() < 7) JOptionPane.showMessageDialog(null, "Invalid 'rmdir' command?");
        else rmdir(cmd.substring(6)); 
        txtCommand.setText("");
      }
      else if (cmd.startsWith("pwd"))    {
        pwd();
        txtCommand.setText("");
      }
      else if (cmd.startsWith("delete "))    {
        if (cmd.length() < 8) JOptionPane.showMessageDialog(null, "Invalid 'delete' command?");
        else deleteFile(cmd.substring(7)); 
        txtCommand.setText("");
      }
      else if (cmd.startsWith("help"))    {
      }
      else if (cmd.startsWith("get"))    {
        // "get myfile.ini" receives the named file as Receive File does
        if (cmd.length() > 4) getName = cmd.substring(4);
        get();
        // getName is read by openFileChooser and get during the call, so it must be set before
        // get() and cleared after it. Otherwise a later Receive File click would reuse the typed
        // name.
        getName = "";
        txtCommand.setText("");
      } 
      else if (cmd.startsWith("put"))    {
        // Any text after put or send is ignored; the chooser supplies both the local file and the
        // remote name.
        send();
      } 
      else if (cmd.startsWith("send"))    {
        send();
      }
      else {
        JOptionPane.showMessageDialog(null, "Invalid Command");
      }
    }
  }
  
  /**
   * Builds the frame's content top to bottom: the transfer buttons, a separator, the read-only
   * response pane in a scroll pane, and the command field with its handler and help tool tip. It
   * also sets the hostPane and txtCommand fields that the command methods write to.
   */
  public JPanel setupFTPPanel()
  {
    ftpPanel = new JPanel(); 
    ftpPanel.setBackground(background);
    ftpPanel.setLayout(new BoxLayout(ftpPanel, BoxLayout.PAGE_AXIS));
    ftpPanel.add(Box.createRigidArea(new Dimension(0,10)));
    JPanel cmdPanel = new JPanel();
    cmdPanel.setBackground(background);
    cmdPanel.setLayout(new BoxLayout(cmdPanel, BoxLayout.LINE_AXIS));
    cmdPanel.setAlignmentX(0.0f);
    JButton btnSend = new JButton("Send File");
    btnSend.setToolTipText("<html>Transfer a file from your computer to the current controller directory</html>");
    btnSend.setAlignmentX(0.0f);
    btnSend.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e)
      {
        send();
      }
    });
    JButton btnReceive = new JButton("Receive File");
    btnReceive.setToolTipText("<html>Transfer a file from the controller's current directory to your computer</html>");
    btnReceive.setAlignmentX(0.0f);
    btnReceive.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e)
      {
        get();
      }
    });
    JButton btnFlash = new JButton("Update Flash");
    btnFlash.setToolTipText("<html><pre>Transfer a flash image to the root directory\r\n" +
    		                    "of the controller for automatic re-flashing.\r\n" +
    		                    "Use a .bin or .sr file.");
    btnFlash.setAlignmentX(0.0f);
    btnFlash.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e)
      {
        // The flash image goes to the root directory, so send runs only when cd("/") returns true.
        // A failed cd has already shown its own dialog.
        if (cd("/"))  send();
      }
    });
    cmdPanel.add(btnReceive);
    cmdPanel.add(btnSend);
    cmdPanel.add(btnFlash);
    ftpPanel.add(cmdPanel);
    ftpPanel.add(Box.createRigidArea(new Dimension(0,10)));
    ftpPanel.add(new JSeparator(JSeparator.HORIZONTAL));  
    ftpPanel.add(Box.createRigidArea(new Dimension(0,10)));
    
    JLabel lblcmdrsp = new JLabel("Command Responses (Select controller directory prior to file transfer)");
    lblcmdrsp.setAlignmentX(0.0f);
    ftpPanel.add(lblcmdrsp);
    hostPane = new JTextArea(15,64);
    hostPane.setEditable(false);
    JScrollPane editorScrollPane = new JScrollPane(hostPane);
    editorScrollPane.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // Lines are not wrapped, so long listing lines scroll horizontally instead of wrapping.
    hostPane.setLineWrap(false);
    editorScrollPane.setPreferredSize(new Dimension(250, 350));
    ftpPanel.add(editorScrollPane);
    ftpPanel.add(Box.createRigidArea(new Dimension(0,10)));
    JLabel lblcmd = new JLabel("Command Window");
    lblcmd.setAlignmentX(0.0f);
    ftpPanel.add(lblcmd);
    this.txtCommand = new JTextField("",80); 
    ftpPanel.add(txtCommand);
    TextFieldHandler handler = new TextFieldHandler();
    txtCommand.addActionListener(handler);	
    ftpPanel.add(Box.createRigidArea(new Dimension(0,10)));
    // Add tool tips
    String tip = "<html><pre><strong>             FTP Commands</strong>\r\n" +
                 "<strong>cd</strong>  - Change directory (cd /_system/Web)\r\n\r\n";
    tip = tip + "<strong>delete</strong> - Delete a file (delete myfile.ini)\r\n\r\n" +
                "<strong>dir</strong> - Get directory (dir   dir /_system)\r\n\r\n";
    tip = tip + "<strong>get</strong> - Receive a file (get myfile.ini), will prompt\r\n"+
                "      for where to store.\r\n\r\n" +
                "<strong>mkdir</strong>-Create new directory (EX:  mkdir mydir)\r\n\r\n";
    tip = tip + "<strong>pwd</strong> - Display current directory (pwd)\r\n\r\n"+
                "<strong>rmdir</strong>-Remove a directory (rmdir mydir)\r\n\r\n";
    tip = tip + "<strong>send</strong>- Send a file to controller (send), will prompt\r\n" +
                "      for source and destination.\r\n" +
                "</pre></html>";
    txtCommand.setToolTipText(tip);
    return ftpPanel;
  }
  /**
   * For "send" it shows an open dialog preselecting "*.*" in the chooser's current directory. For
   * "get" it shows a save dialog preselecting either nothing or the typed name. It returns the
   * chosen file, or null on cancel or for any other type string.
   */
  private File openFileChooser(String type)  {
	String defaultFileName = "";
	int returnVal;
	if (type.equals("send"))  {
	    defaultFileName = "*.*"; 
	    fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath()+"\\" + defaultFileName));
	    fc.updateUI();
	    returnVal = fc.showOpenDialog(this);
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	  	  File file = fc.getSelectedFile();
	  	  return file;
	    }
	    else return null;
	}  
	else  if (type.equals("get"))  {
	    defaultFileName = ""; 
	    fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath()+"\\" + defaultFileName));
	    // a typed "get NAME" offers NAME
	    if (getName.length() > 0) fc.setSelectedFile(new File(fc.getCurrentDirectory(), getName));
	    fc.updateUI();
	    returnVal = fc.showSaveDialog(this);
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	    	  File file = fc.getSelectedFile();
	    	  return file;
	    } 
	    else return null;
	}
	else return null;
  }
  
  public boolean isRunning()  {
	  return running;
  }
  public String getHost()   {
	  return host;
  }
  public String getPath()   {
	  return path;
  }
  /**
   * Shows the path when one was given, otherwise the host. With host "ctl1" and an empty path the
   * title becomes "FTP (ctl1)".
   */
  void updateTitle(String title)  {
	    if (getPath().length() == 0)  
	    	this.setTitle(title + " ("+getHost()+")");
	    else 
	    	this.setTitle(title+ " ("+getPath()+")");
  }
  
  /**
   * Echoes the command, changes directory on the server, then refreshes ftpPath from the server's
   * pwd reply so the prompt shows the path the server resolved. On failure ftpPath keeps its old
   * value and false is returned, which the Update Flash button depends on.
   */
  public boolean cd(String path)  {
	  try {   
		checkPaneSize();
    	hostPane.append(ftpPath + ">cd " + path + "\r\n");
		ftp.chdir(path); 
        ftpPath = ftp.pwd();
        hostPane.append(ftpPath + ">" + "\r\n");
    } catch (Exception err)  {
	    JOptionPane.showMessageDialog(null, "FTP 'cd' Error: " + err.getMessage());
        hostPane.append(ftpPath + ">" + "\r\n");
	    return false;
    }  
	return true;
  }
  // list the given directory (same listing as 'dir')
  public boolean ls(String info)  {
	  try {   
		  checkPaneSize();
	      hostPane.append(ftpPath + ">ls " + info + "\r\n");
	      // Uses the same call as dir, with true requesting the full form, so ls and dir print
	      // identical output.
	      String [] listings = ftp.dir(info,true);
	      for(int i=0; i < listings.length; i++)
	    	  hostPane.append(listings[i] + "\r\n");
	      hostPane.append(ftpPath + ">" + "\r\n");
	      return true;
      } catch (Exception err)  {
    	  JOptionPane.showMessageDialog(null, "FTP 'ls' Error: " + err.getMessage());
          hostPane.append(ftpPath + ">" + "\r\n");
	      return false;
      }  
  }
  // list all file attributes (gets long listing)
  public boolean dir(String info)  {
	  try {   
		  checkPaneSize();
	      hostPane.append(ftpPath + ">dir " + info + "\r\n");
	      String [] listings = ftp.dir(info,true);
	      for(int i=0; i < listings.length; i++)
	    	  hostPane.append(listings[i]+ "\r\n");
	      hostPane.append(ftpPath + ">" + "\r\n");
	      return true;
      } 
	  catch (Exception err)  
	  {
    	  JOptionPane.showMessageDialog(null, "FTP 'dir' Error: " + err.getMessage());
          hostPane.append(ftpPath + ">" + "\r\n");
	      return false;
      }  
  }
  /**
   * Get a file from the FTP site (current directory)
   */
  public boolean get()  {
	// The confirmation names the current server directory, since the remote file is read from
	// there.
	int selection = JOptionPane.showInternalOptionDialog(this, "Getting file from current controller directory:  '"+ftpPath+"'?", 
			"Receive File", 
			JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null);
	if (selection != 0) return false;   // 0 is for 'OK'
	File file = openFileChooser("get");
	if (file == null) return false;   // cancelled
    System.out.println("get");
    // get the file location.
    String localPath = file.getPath();
    // The remote name is the typed name if one was given, otherwise the chosen local file's name.
    // Receive File therefore needs the local file to be named like the remote one; choosing
    // C:\tmp\a.ini fetches "a.ini".
    String remotefile = getName.length() > 0 ? getName : file.getName();
    // Receive from FTP site
    try {   
		checkPaneSize();
        hostPane.append(ftpPath + ">get " + localPath + ", "+ remotefile + "\r\n");
        // The wait cursor and updateUI are set before the transfer, which runs on the calling
        // thread. The cursor is reset on both the success path and the failure path.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        updateUI();
        Thread.sleep(1000);   // look occupied
	    ftp.get(localPath, remotefile);
        setCursor(null);
        hostPane.append(ftpPath + ">" + "\r\n");
	    return true;
    } catch (Exception err)  {
	    JOptionPane.showMessageDialog(null, "FTP 'get (recv)' Error: " + err.getMessage());
        hostPane.append(ftpPath + ">" + "\r\n");
	    setCursor(null);
	    return false;
    }  
  }
  /**
   * Send a file to the current directory of the FTP site
   */
  public boolean send()  {
	int selection = JOptionPane.showInternalOptionDialog(this, "Send file to current controller directory:  '"+ftpPath+"'?", 
			"Send file", 
			JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE, null, null, null);
	if (selection != 0) return false;   // 0 is for 'OK'
	File file = openFileChooser("send");
	if (file == null) return false;    // cancelled
    System.out.println("send");
    // get the file location.
    String localPath = file.getPath();
    // The file keeps its local name on the server. For example, choosing C:\img\flash.bin writes
    // "flash.bin" into ftpPath.
    String remotefile = file.getName();
    // Send to FTP site
    try {   
		checkPaneSize();
        hostPane.append(ftpPath + ">send " + localPath + ", " + remotefile + "\r\n");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        updateUI();
        Thread.sleep(1000);   // look occupied
	    ftp.put(localPath, remotefile);
        setCursor(null);
        hostPane.append(ftpPath + ">" + "\r\n");
	    return true;
    } 
    catch (Exception err)  
    {
	    JOptionPane.showMessageDialog(null, "FTP 'send' Error: " + err.getMessage());
        hostPane.append(ftpPath + ">" + "\r\n");
	    setCursor(null);
	    return false;
    }  
  }
  /**
   * Echoes, removes the named directory on the server and restores the prompt. mkdir and
   * deleteFile below follow the same pattern with their own FTP calls.
   */
  public boolean rmdir(String dirName)  {
	  try {   
		  checkPaneSize();
	      hostPane.append(ftpPath + ">rmdir " + dirName + "\r\n");
	      ftp.rmdir(dirName);
	      hostPane.append(ftpPath + ">" + "\r\n");
	      return true;
      } catch (Exception err)  
      {
    	  JOptionPane.showMessageDialog(null, "FTP 'rmdir' Error: " + err.getMessage());
          hostPane.append(ftpPath + ">" + "\r\n");
	      return false;
      }  
  }
  public boolean mkdir(String dirName)  {
	  try {   
		  checkPaneSize();
	      hostPane.append(ftpPath + ">mkdir " + dirName + "\r\n");
	      ftp.mkdir(dirName);
	      hostPane.append(ftpPath + ">" + "\r\n");
	      return true;
      } catch (Exception err)  {
    	  JOptionPane.showMessageDialog(null, "FTP 'mkdir' Error: " + err.getMessage());
          hostPane.append(ftpPath + ">" + "\r\n");
	      return false;
      }  
  }
  // Clear the response pane once it grows too long
  private void checkPaneSize()  
  {
	// Runs before each command's first echo, so after a clear the pane starts with the new command
	// line rather than being empty.
	if (hostPane.getLineCount() > 500 || hostPane.getLineCount() == 0) 
		hostPane.setText("");
  }
  /**
   * Echoes using the stored prompt and prints the server's reply. The reply goes into a local
   * variable, so the ftpPath field stays as the constructor or the last cd set it.
   */
  public boolean pwd()  {
	  try {   
		checkPaneSize();
		hostPane.append(this.ftpPath + ">pwd\r\n");
	    String ftpPath = ftp.pwd();
	    if (ftpPath == null)  
	    {
		    ftpPath = "";
		    return false;
	    }
        hostPane.append(ftpPath + ">" + "\r\n");
	    return true;
    } catch (Exception err)  {
	    JOptionPane.showMessageDialog(null, "FTP 'pwd' Error: " + err.getMessage());
        hostPane.append(this.ftpPath + ">" + "\r\n");
	    return false;
    }  
  }
  /**
   * A null reply or an error yields null. An error also shows a dialog.
   */
  public String pwdString()  {
	  try {   
	    String pwddir = ftp.pwd();
	    if (pwddir == null)  {
		    return null;
	    }
	    return pwddir;
    } catch (Exception err)  {
	    JOptionPane.showMessageDialog(null, "FTP 'pwd' Error: " + err.getMessage());
	    return null;
    }  
  }
  
  public boolean deleteFile(String filename)  {
	  try {   
		  checkPaneSize();
	      hostPane.append(ftpPath + ">delete " + filename + "\r\n");
	      ftp.delete(filename);
	      hostPane.append(ftpPath + ">" + "\r\n");
	      return true;
      } catch (Exception err)  {
    	  JOptionPane.showMessageDialog(null, "FTP 'delete' Error: " + err.getMessage());
          hostPane.append(ftpPath + ">" + "\r\n");
	      return false;
      }  
  }
  
  public void internalFrameActivated(InternalFrameEvent e) 
  {
  }
  
  /**
   * Also called directly by the constructor with a null event, which is never read. Setting ftp to
   * null means a later internalFrameClosed skips the quit, and exceptions from quit are dropped so
   * closing continues.
   */
  public void internalFrameClosing(InternalFrameEvent e)  {
    System.out.println("Closing");
    try  {
      if (ftp != null)  {
            ftp.quit();
            ftp = null;
      	}
    }
    catch (Exception e1)  { }
  }
  
  /**
   * Quits only if the closing handler has not already done so, then logs the close.
   */
  public void internalFrameClosed(InternalFrameEvent e) 
  {
    try {
      if (ftp != null)  {
            ftp.quit();
            ftp = null;
      }
    }
    catch (Exception e1)  { }
    System.out.println("Closed");
  }
  
  public void internalFrameOpened(InternalFrameEvent e)
  { 
  }
  
  public void internalFrameIconified(InternalFrameEvent e) 
  {
      System.out.println("Iconified");
  }
  
  public void internalFrameDeiconified(InternalFrameEvent e) 
  {
  }
  
  public void internalFrameDeactivated(InternalFrameEvent e) 
  {
  }
}
