/*
 * Checks that tool windows reach a controller over a serial host name. socat links a
 * pseudo-terminal to Saw1's command port. A Datatable window then polls over it and is closed, and
 * an AssignResources window opened next must still log in and read register 190.
 */
package com.ctc.web.webmon.monitor;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class SerialLinkTest {

	@Test
	public void toolWindowsOnACOMHostOneAfterAnotherReadTheControllerOverTheSerialLink() throws Exception {
		final Device saw = TestControllers.device("Saw1");
		// The process id in the name keeps parallel runs from sharing one link path.
		File link = new File(System.getProperty("java.io.tmpdir"), "ttyCOM7-" + ProcessHandle.current().pid());
		// the serial device's stand-in: a pseudo-terminal linked to the controller's command port
		Process socat = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0",
				"tcp:127.0.0.4:" + TestControllers.PORT).inheritIO().start();
		try {
			// socat creates the link on its own, so the test waits for the file to appear before
			// using it.
			assertTrue(TestControllers.waitFor(() -> link.exists()));
			// The property is set before any COM7 connection opens, and it names the
			// pseudo-terminal's path.
			System.setProperty("ctc.serial.COM7", link.getPath());
			// The value 4242 is written now so the monitor below has a known value to read.
			saw.write(190, 4242);
			// a monitoring tool closed while it polls leaves replies on the line; the next tool
			// still logs in at the first try
			final Datatable table = new Datatable(TestControllers.login(), "COM7", "", null, "DataTable", false);
			TestControllers.show(table);
			assertTrue(table.isRunning());
			table.btnEnable.doClick();
			assertTrue(TestControllers.waitFor(() -> "101".equals(table.tableResource.getValueAt(0, 0))));
			table.setClosed(true);
			Thread.sleep(500);
			// The closer starts before the constructor logs in, so any refusal dialog is closed
			// and recorded. The empty list asserted next means the login was not refused.
			java.util.List refused = TestControllers.closeDialogs();
			final AssignResources monitor = new AssignResources(TestControllers.login(), "COM7", "", null);
			assertEquals("[]", refused.toString());
			TestControllers.show(monitor);
			assertTrue(monitor.isRunning());
			monitor.tablemodelResources.addRow(new String[] { "", "190", "Register", "Manual Entry", "?" });
			monitor.btnEnable.doClick();
			assertTrue(TestControllers.waitFor(() -> "4242".equals(monitor.tableResource.getValueAt(0, 4))));
			monitor.setClosed(true);
		} finally {
			// socat is stopped even when an assertion fails, which removes the link.
			socat.destroy();
		}
	}
}
