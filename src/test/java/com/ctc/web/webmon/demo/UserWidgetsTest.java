/*
 * Runs the UserWidgets demo panel on the Saw1 device. Its eleven widgets follow the registers they
 * watch and write back on input, and a menu item switches them to another register set. Closing
 * the panel while the poll waits for the link must not raise any uncaught exception.
 */
package com.ctc.web.webmon.demo;

import static org.junit.Assert.*;

import com.ctc.webbean.input.rbutton;
import com.ctc.webbean.visual.hmeter;
import com.ctc.webbean.visual.indicator;
import com.ctc.webbean.visual.segmented;

import java.awt.Color;
import java.awt.event.MouseEvent;

import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class UserWidgetsTest {

	static void mouse(java.awt.Component c, int id, int x) {
		// dispatchEvent delivers the event at once on this thread, at height 30.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, 30, 1, false));
	}

	@Test
	public void widgetsFollowTheirRegistersAndWriteThem() throws Exception {
		final Device saw = TestControllers.device("Saw1");
		saw.write(1, 900);
		saw.write(2, 500);
		saw.write(9, 1234);
		saw.write(2001, 950);
		UserWidgets panel = new UserWidgets(TestControllers.login(), "127.0.0.4", "", null);
		TestControllers.show(panel);
		assertTrue(panel.isRunning());
		assertEquals(11, panel.getMonWidgets().size());
		final indicator ind1 = (indicator) panel.getMonWidgets().get(0);
		indicator ind2 = (indicator) panel.getMonWidgets().get(1);
		final segmented seg1 = (segmented) panel.getMonWidgets().get(8);
		// The display shows 1234 as 1.23 and 5678 as 5.68, rounded to two places.
		assertTrue(TestControllers.waitFor(() -> seg1.text().equals("1.23")));
		assertEquals(Color.red, ind1.lampColor());
		assertEquals(Color.green, ind2.lampColor());
		saw.write(9, 5678);
		assertTrue(TestControllers.waitFor(() -> seg1.text().equals("5.68")));

		rbutton btn1 = (rbutton) panel.getMonWidgets().get(4);
		// A press and release turn the button on and write 1 to register 5; the next press alone
		// turns it off and writes 0.
		btn1.press(true);
		btn1.press(false);
		assertEquals(Integer.valueOf(1), saw.read(5));
		assertTrue(btn1.isOn());
		btn1.press(true);
		assertEquals(Integer.valueOf(0), saw.read(5));

		hmeter h = (hmeter) panel.getMonWidgets().get(10);
		mouse(h, MouseEvent.MOUSE_PRESSED, h.getWidth() / 2);
		mouse(h, MouseEvent.MOUSE_RELEASED, h.getWidth() / 2);
		// A click at half the meter's width writes about 5000 to register 10, within 200.
		assertEquals(5000, saw.read(10).intValue(), 200);

		// the demo panel mode watches the 2001.. inputs
		panel.getJMenuBar().getMenu(0).getItem(1).doClick();
		assertEquals("2001", ind1.getCTfqn());
		saw.write(8501, 4321);
		assertTrue(TestControllers.waitFor(() -> ind1.lampColor() == Color.red && seg1.text().equals("4.32")));
		panel.setClosed(true);
	}

	@Test
	public void closingWhileThePollWaitsForTheLinkEndsItQuietly() throws Exception {
		final java.util.List thrown = java.util.Collections.synchronizedList(new java.util.ArrayList());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Every exception that reaches the top of a thread is collected, so a poll that fails
		// after the close leaves the list non-empty.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			UserWidgets panel = new UserWidgets(TestControllers.login(), "127.0.0.4", "", null);
			TestControllers.show(panel);
			java.lang.reflect.Field field = UserWidgets.class.getDeclaredField("monSession");
			field.setAccessible(true);
			com.ctc.webbean.controller.Comm link = ((com.ctc.web.webmon.comm.CommWidget) field.get(panel)).getController();
			// The test holds the link's lock for 1.5 s so the poll blocks on it, closes the panel
			// meanwhile, then releases the lock so the poll resumes into a closed panel.
			link.getLock();
			Thread.sleep(1500);
			panel.setClosed(true);
			link.releaseLock();
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", thrown.toString());
	}
}
