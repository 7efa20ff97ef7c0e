package com.ctc.web.webmon;

import com.ctc.web.user.ArgumentStub;
import com.ctc.web.user.Parameters;
import com.ctc.webbean.controller.UserLogin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JApplet;

/**
 * The main program, an applet served up by the controller. Its parameters are host (default the
 * code base's host), user and password; init opens the main window.
 */
public class WebMON extends JApplet {
	public MainFrame mainframe;

	public void init() {
		Parameters params = new Parameters(this);
		URL codeBase = getCodeBase();
		String host = params.getParameter("host", codeBase == null ? "" : codeBase.getHost());
		UserLogin login = new UserLogin(params.getParameter("user"), params.getParameter("password"));
		mainframe = new MainFrame(this, login, host);
		mainframe.setVisible(true);
	}

	/**
	 * Does the browser's part: name=value arguments become the applet's parameters, then init and
	 * start. Closing the main window ends the program.
	 */
	public static WebMON start(String[] args) {
		WebMON applet = new WebMON();
		applet.setStub(new ArgumentStub(args));
		applet.init();
		applet.start();
		return applet;
	}

	public static void main(String[] args) {
		start(args).mainframe.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
	}
}
