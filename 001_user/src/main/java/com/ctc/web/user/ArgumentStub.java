package com.ctc.web.user;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * The browser's part for an applet started from a command line: name=value arguments are its
 * parameters, and its code base is this machine.
 */
public class ArgumentStub implements AppletStub {
	HashMap params = new HashMap();

	public ArgumentStub(String[] args) {
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0)
				params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new URL("http://localhost/");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return (String) params.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
