/*
 * Builds the program's main window: a Discovery panel on the west, created from the same login,
 * applet and host, and a desktop pane in the centre that holds the tool windows opened from the
 * menu or through the public open methods. Each menu item reports back to actionPerformed, which
 * picks the action by comparing the event source with the item fields. Closing the window, by the
 * title bar or by File > Exit, shuts down the Discovery panel before the frame is disposed.
 */
package com.ctc.web.webmon;

import com.ctc.web.webmon.comm.Discovery;
import com.ctc.web.webmon.debugger.Quickstep;
import com.ctc.web.webmon.demo.UserWidgets;
import com.ctc.web.webmon.ftp.SetupFTPClient;
import com.ctc.web.webmon.help.Help;
import com.ctc.web.webmon.monitor.AssignResources;
import com.ctc.web.webmon.monitor.Datatable;
import com.ctc.web.webmon.monitor.PlottingParameters;
import com.ctc.web.webmon.setup.Setup5200;
import com.ctc.web.webmon.util.ServoCamming;
import com.ctc.webbean.controller.UserLogin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The main window: the Discovery toolbar beside a desktop that holds the tool windows, and a menu
 * for what the Discovery popup does not reach.
 */
public class MainFrame extends JFrame implements ActionListener {
	JDesktopPane desktop;
	public Discovery discovery;
	UserLogin login;
	String host;
	ImageIcon logo;
	JMenuItem itemSetup, itemDataTable, itemResources, itemTasks, itemFTP, itemDataPanel;
	JMenuItem itemVariant, itemCamming, itemHelp, itemExit;

	public MainFrame(WebMON applet, UserLogin login, String host) {
		super("WebMON II (" + host + ")");
		this.login = login;
		this.host = host;
		// The icon is optional: when the image resource is missing, logo stays null, and that null
		// is what the tool windows receive.
		java.net.URL url = MainFrame.class.getResource("/com/ctc/web/webmon/images/logo16.png");
		if (url != null) {
			logo = new ImageIcon(url);
			setIconImage(logo.getImage());
		}
		desktop = new JDesktopPane();
		discovery = new Discovery(login, applet, host);
		getContentPane().add(discovery, BorderLayout.WEST);
		getContentPane().add(desktop, BorderLayout.CENTER);

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("File");
		itemExit = addItem(menu, "Exit");
		menuBar.add(menu);
		menu = new JMenu("Host (" + host + ")");
		itemSetup = addItem(menu, "Setup");
		itemDataTable = addItem(menu, "Monitor DataTable");
		itemResources = addItem(menu, "Monitor Resources");
		itemTasks = addItem(menu, "Monitor Tasks");
		itemFTP = addItem(menu, "Transfer Files (FTP)");
		itemDataPanel = addItem(menu, "Monitor DataPanel");
		menuBar.add(menu);
		menu = new JMenu("Tools");
		itemVariant = addItem(menu, "Variant Table");
		itemCamming = addItem(menu, "Servo Camming");
		menuBar.add(menu);
		menu = new JMenu("Help");
		itemHelp = addItem(menu, "Help");
		menuBar.add(menu);
		setJMenuBar(menuBar);

		// Dispose rather than exit, so closing the window does not itself end the process; when
		// started from WebMON.main, the windowClosed listener added there ends the program.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				discovery.shutdown();
			}
		});
		setSize(1024, 768);
	}

	/**
	 * Registers this frame as the item's listener so actionPerformed gets its clicks; the returned
	 * item is kept in a field for that identity comparison.
	 */
	JMenuItem addItem(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/**
	 * The Host menu items pass an empty path to the open methods. The camming window plots 50
	 * points at a time out of 500 kept, per PlottingParameters, and like Help it is shown without
	 * a running check.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == itemSetup)
			openSetupWindow(login, host, "");
		else if (source == itemDataTable)
			openDataTableWindow(login, host, "");
		else if (source == itemResources)
			openResourceWindow(login, host, "");
		else if (source == itemTasks)
			openTasksWindow(login, host, "");
		else if (source == itemFTP)
			openFTPWindow(login, host, "");
		else if (source == itemDataPanel)
			openUserWidgetsWindow(login, host, "");
		else if (source == itemVariant) {
			// Same window class as the DataTable item, differing only in title and the final flag;
			// it is shown only when isRunning reports true.
			Datatable variant = new Datatable(login, host, "", logo, "Variant Table", true);
			show(variant, variant.isRunning());
		} else if (source == itemCamming)
			show(new ServoCamming(new PlottingParameters(host, "Servo", "1", "Cam Profile", 50, 500), login, host, "", logo), true);
		else if (source == itemHelp)
			show(new Help(helpFolder()), true);
		else if (source == itemExit)
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/** The absolute path of a folder holding help.html, copied out of the program's resources. */
	String helpFolder() {
		// Each call makes a new temporary folder and copies the page into it. A missing resource
		// makes getResourceAsStream return null, so Files.copy throws; that or any I/O failure
		// yields an empty string instead of a path.
		try {
			File dir = Files.createTempDirectory("webmon-help").toFile();
			InputStream in = MainFrame.class.getResourceAsStream("/com/ctc/web/webmon/help/help.html");
			Files.copy(in, new File(dir, "help.html").toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			return dir.getAbsolutePath();
		} catch (Exception e) {
			return "";
		}
	}

	/** Adds a tool window to the desktop when it is running. */
	void show(JInternalFrame frame, boolean running) {
		// Windows whose constructor reports them not running are dropped here and never reach the
		// desktop.
		if (!running)
			return;
		desktop.add(frame);
		frame.setVisible(true);
		// The frame can veto selection; the veto is ignored, leaving the window shown but not
		// selected.
		try {
			frame.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
		}
	}

	/**
	 * The open methods share one shape: build the window from the given login, address and path
	 * plus this frame's logo, then hand it to show.
	 */
	public void openSetupWindow(UserLogin login, String ip, String path) {
		Setup5200 setup = new Setup5200(login, ip, path, logo);
		show(setup, setup.isRunning());
	}

	public void openDataTableWindow(UserLogin login, String ip, String path) {
		Datatable datatable = new Datatable(login, ip, path, logo, "DataTable", false);
		show(datatable, datatable.isRunning());
	}

	public void openResourceWindow(UserLogin login, String ip, String path) {
		AssignResources resources = new AssignResources(login, ip, path, logo);
		show(resources, resources.isRunning());
	}

	public void openTasksWindow(UserLogin login, String ip, String path) {
		Quickstep tasks = new Quickstep(login, ip, path, logo);
		show(tasks, tasks.isRunning());
	}

	public void openFTPWindow(UserLogin login, String ip, String path) {
		SetupFTPClient ftp = new SetupFTPClient(login, ip, path, logo);
		show(ftp, ftp.isRunning());
	}

	public void openUserWidgetsWindow(UserLogin login, String ip, String path) {
		UserWidgets widgets = new UserWidgets(login, ip, path, logo);
		show(widgets, widgets.isRunning());
	}
}
