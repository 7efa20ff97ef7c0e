/*
 * Checks Parameters against a map-backed applet stub: defaults apply only to missing names, and
 * numbered series and separated lists are read into arrays.
 */
package com.ctc.web.user;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParametersTest {

	/**
	 * Builds an applet whose stub answers parameters from the map and has no code or document
	 * base.
	 */
	static Applet applet(final Map params) {
		Applet a = new Applet();
		a.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return (String) params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int w, int h) {}
		});
		return a;
	}

	@Test
	public void defaultsSeriesAndSeparators() {
		Map p = new HashMap();
		p.put("host", "127.0.0.2");
		p.put("empty", "");
		p.put("Link0", "a");
		p.put("Link1", "b");
		p.put("Link3", "d");
		p.put("files", "Main:Main.xml;;Pumps:Pumps.xml");
		Parameters params = new Parameters(applet(p));
		assertEquals("127.0.0.2", params.getParameter("host", "x"));
		assertEquals("x", params.getParameter("user", "x"));
		// An empty value is returned as it is, not replaced by the default.
		assertEquals("", params.getParameter("empty", "x"));
		assertNull(params.getParameter("user"));
		// the series stops at the first missing index
		assertArrayEquals(new String[] { "a", "b" }, params.getParameters("Link"));
		assertEquals(0, params.getParameters("None").length);
		// The empty piece between the two separators is dropped, and a missing parameter splits to
		// an empty array.
		assertArrayEquals(new String[] { "Main:Main.xml", "Pumps:Pumps.xml" }, params.getParameters("files", ";"));
		assertEquals(0, params.getParameters("user", ";").length);
	}
}
