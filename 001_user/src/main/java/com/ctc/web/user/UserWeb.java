package com.ctc.web.user;

import com.ctc.web.user.controller.Discovery;
import com.ctc.webbean.controller.Panels;
import com.ctc.webbean.controller.UserLogin;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The user panel applet served up by the controller: the Discovery toolbar beside the panel
 * screen. Its parameters are host (default the code base's host), user, password, project and
 * files, a ";"-separated list of panels such as "Main:Main.xml;Pumps:Pumps.xml".
 */
public class UserWeb extends JApplet {

	/** The project's Panels, which the Discovery popup asks for the panel chosen. */
	public ArrayList projectEntries = new ArrayList();
	Discovery discovery;
	JPanel screen;
	String projectName;
	String files;

	public void init() {
		Parameters params = new Parameters(this);
		URL codeBase = getCodeBase();
		String host = params.getParameter("host", codeBase == null ? "" : codeBase.getHost());
		projectName = params.getParameter("project", "");
		files = params.getParameter("files", "");
		UserLogin login = new UserLogin(params.getParameter("user"), params.getParameter("password"));
		screen = new JPanel(new BorderLayout());
		screen.add(new JLabel("Choose a panel from a controller's menu.", JLabel.CENTER), BorderLayout.CENTER);
		projectEntries.add(new Panels(projectName, files, screen));
		discovery = new Discovery(login, this, host);
		getContentPane().add(discovery, BorderLayout.WEST);
		getContentPane().add(screen, BorderLayout.CENTER);
	}

	public void destroy() {
		discovery.shutdown();
	}

	public String getFiles() {
		return files;
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * Does the browser's part: name=value arguments become the applet's parameters, the applet goes
	 * into a frame, then init and start.
	 */
	public static UserWeb start(String[] args) {
		UserWeb applet = new UserWeb();
		applet.setStub(new ArgumentStub(args));
		JFrame frame = new JFrame("UserWeb");
		frame.getContentPane().add(applet);
		frame.setSize(900, 600);
		applet.init();
		frame.setVisible(true);
		applet.start();
		return applet;
	}

	public static void main(String[] args) {
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(start(args));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
