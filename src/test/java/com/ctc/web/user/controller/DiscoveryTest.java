/*
 * Drives the Discovery panel that UserWeb places first in its content pane, with TestControllers
 * started so that a scan finds controllers. The first test checks the popup menu built from the
 * files parameter and waits for Press2 to be scanned in. It then selects Press2's tree row,
 * releases the mouse over it and picks a file item, and looks for the label the owning panel
 * shows. The second test checks that shutdown ends the discovery thread while no controller
 * answers.
 */
package com.ctc.web.user.controller;

import static org.junit.Assert.*;

import com.ctc.web.user.UserWeb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.TestControllers;

public class DiscoveryTest {

	/**
	 * Collects the text of every JLabel at any depth under the container, depth first. JLabel is
	 * itself a Container, so its children are searched as well.
	 */
	static String labels(Container c) {
		String text = "";
		Component[] all = c.getComponents();
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof JLabel)
				text += ((JLabel) all[i]).getText();
			if (all[i] instanceof Container)
				text += labels((Container) all[i]);
		}
		return text;
	}

	@Test
	public void popupOffersTheFilesPanelsAndAChoiceReachesTheOwningPanels() throws Exception {
		TestControllers.start();
		// Broken and Bad:nofile give no item, so the popup count of four below is the identifying
		// item, the separator, Main and Pumps.
		UserWeb applet = UserWeb.start(new String[] { "host=127.0.0.2", "user=admin", "password=admin", "project=Plant",
				"files=Main:Main.xml;Pumps:Pumps.xml;Broken;Bad:nofile" });
		final Discovery d = (Discovery) applet.getContentPane().getComponent(0);
		try {
			// the identifying item, a separator, then one item per well-formed files entry
			assertEquals(4, d.m_popup.getComponentCount());
			assertEquals("Main", ((JMenuItem) d.m_popup.getComponent(2)).getText());
			assertEquals("Pumps", ((JMenuItem) d.m_popup.getComponent(3)).getText());
			// The scan fills onlineControllers on its own thread, so the test polls until Press2's
			// address appears.
			assertTrue(TestControllers.waitFor(() -> d.onlineControllers.getControllerIP("CTC.Line1.Press2").equals("127.0.0.3")));

			// The row lookup and the event dispatch run on the event thread. The row is found by
			// its path text because row numbers depend on which groups are expanded.
			SwingUtilities.invokeAndWait(() -> {
				int row = -1;
				for (int i = 0; i < d.treeControllers.getRowCount(); i++)
					if (d.treeControllers.getPathForRow(i).toString().equals("[CTC, Line1, Press2]"))
						row = i;
				d.treeControllers.setSelectionRow(row);
				Rectangle r = d.treeControllers.getRowBounds(row);
				d.treeControllers.dispatchEvent(new MouseEvent(d.treeControllers, MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, false));
			});
			// The release over the selected controller row sets the identifying item to the type,
			// then the IP.
			assertEquals("5100, 127.0.0.3", d.ipItem.getText());
			SwingUtilities.invokeAndWait(() -> ((JMenuItem) d.m_popup.getComponent(3)).doClick());
			assertTrue(labels(applet.getContentPane()).contains("Pumps.xml open on CTC.Line1.Press2 (127.0.0.3)"));
		} finally {
			// Shutdown and disposing the window also run when an assertion fails, so neither the
			// thread nor the frame outlives the test.
			d.shutdown();
			SwingUtilities.getWindowAncestor(applet).dispose();
		}
	}

	@Test
	public void shutdownEndsTheThreadWhileNoControllerAnswers() throws Exception {
		TestControllers.answering(false);
		try {
			UserWeb applet = UserWeb.start(new String[] { "host=127.0.0.2", "user=admin", "password=admin" });
			Discovery d = (Discovery) applet.getContentPane().getComponent(0);
			Thread t = d.thrd;
			// The thread is captured first and given a second to scan with nothing answering, so
			// that shutdown meets it while it waits; the join is capped at ten seconds.
			Thread.sleep(1000);
			d.shutdown();
			t.join(10000);
			SwingUtilities.getWindowAncestor(applet).dispose();
			assertFalse(t.isAlive());
		} finally {
			TestControllers.answering(true);
		}
	}
}
