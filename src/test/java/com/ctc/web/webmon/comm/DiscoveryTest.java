/*
 * Checks discovery as WebMON runs it. Scanned controllers appear in onlineControllers, and a
 * device that stops answering is dropped along with its emptied group. Shutdown also ends the scan
 * thread while nothing answers.
 */
package com.ctc.web.webmon.comm;

import static org.junit.Assert.*;

import com.ctc.web.webmon.WebMON;

import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class DiscoveryTest {

	@Test
	public void startedProgramListsTheControllersAndDropsOneThatStopsAnswering() throws Exception {
		TestControllers.start();
		final Device saw = TestControllers.device("Saw1");
		WebMON applet = WebMON.start(new String[] { "host=127.0.0.2", "user=admin", "password=admin" });
		final Controllers tree = applet.mainframe.discovery.onlineControllers;
		try {
			assertTrue(TestControllers.waitFor(() -> tree.getControllerIP("CTC.Line2.Saw1").equals("127.0.0.4")));
			assertEquals("127.0.0.2", tree.getControllerIP("CTC.Line1.Press1"));
			assertEquals("5100", tree.getControllerType("CTC.Line1.Press2"));
			saw.answering = false;
			// a scan takes up to nine seconds, so allow two waits
			assertTrue(TestControllers.waitFor(() -> tree.getControllerIP("CTC.Line2.Saw1").equals(""))
					|| TestControllers.waitFor(() -> tree.getControllerIP("CTC.Line2.Saw1").equals("")));
			assertEquals("", tree.getControllerIP("CTC.Line2.Saw1"));
			// With Saw1 gone, Line2 is pruned and the root keeps one group.
			assertEquals(1, tree.getRoot().getChildCount());
			assertEquals("127.0.0.2", tree.getControllerIP("CTC.Line1.Press1"));
		} finally {
			// answering is reset whatever the outcome, as other tests share the Saw1 device.
			saw.answering = true;
			applet.mainframe.dispose();
			applet.mainframe.discovery.shutdown();
		}
	}

	@Test
	public void shutdownEndsTheThreadWhileNoControllerAnswers() throws Exception {
		TestControllers.answering(false);
		try {
			// A Discovery built directly, with null as its second argument, needs no WebMON frame.
			Discovery d = new Discovery(TestControllers.login(), null, "127.0.0.2");
			Thread t = d.thrd;
			Thread.sleep(1000);
			d.shutdown();
			t.join(10000);
			assertFalse(t.isAlive());
		} finally {
			TestControllers.answering(true);
		}
	}
}
