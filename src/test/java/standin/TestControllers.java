package standin;

import com.ctc.webbean.controller.UserLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in controller the tests talk to, started once per test run on loopback addresses:
 * Press1 (5200, group Line1) at 127.0.0.2, Press2 (5100, Line1) at 127.0.0.3, Saw1 (5200, Line2)
 * at 127.0.0.4, each with user admin and password admin.
 */
public class TestControllers {
	public static final int PORT = 2424;
	static StandInController sic;

	public static synchronized StandInController start() throws Exception {
		if (sic == null) {
			System.setProperty("ctc.port", "" + PORT);
			System.setProperty("ctc.broadcast", "127.0.0.1");
			List devices = new ArrayList();
			devices.add(Device.parse("name=Press1,group=Line1,type=5200,ip=127.0.0.2"));
			devices.add(Device.parse("name=Press2,group=Line1,type=5100,ip=127.0.0.3"));
			devices.add(Device.parse("name=Saw1,group=Line2,type=5200,ip=127.0.0.4"));
			sic = new StandInController(devices);
			sic.start();
		}
		return sic;
	}

	public static Device device(String name) throws Exception {
		return start().find(name);
	}

	/** Makes every controller answer, or stop answering. */
	public static void answering(boolean on) throws Exception {
		for (java.util.Iterator it = start().devices.iterator(); it.hasNext();)
			((Device) it.next()).answering = on;
	}

	public static UserLogin login() {
		return new UserLogin("admin", "admin");
	}

	/** Sends a command to a controller and returns the first line of its reply. */
	public static String ask(String ip, String command) {
		com.ctc.webbean.controller.Comm c = new com.ctc.webbean.controller.Comm(login());
		c.connect(ip);
		c.writeLine(command + "\r\n");
		String reply = c.readLine();
		c.close();
		return reply;
	}

	/** Puts a tool window on a desktop in a shown frame, laid out as the program shows it. */
	public static javax.swing.JInternalFrame show(javax.swing.JInternalFrame frame) {
		// a new window's dialogs are not for a closer an earlier test left waiting
		if (closer != null)
			closer.interrupt();
		if (desktop == null) {
			javax.swing.JFrame window = new javax.swing.JFrame("tests");
			desktop = new javax.swing.JDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1200, 900);
			window.setVisible(true);
		}
		desktop.add(frame);
		frame.validate();
		return frame;
	}

	static javax.swing.JDesktopPane desktop;

	/**
	 * Closes the next modal dialog that appears (within ten seconds) and collects its message, so
	 * that an error path can be driven from a test.
	 */
	public static List closeDialogs() {
		final List seen = java.util.Collections.synchronizedList(new ArrayList());
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				java.awt.Window[] windows = java.awt.Window.getWindows();
				for (int w = 0; w < windows.length; w++)
					if (windows[w] instanceof javax.swing.JDialog && windows[w].isShowing()) {
						javax.swing.JOptionPane pane = optionPane(windows[w]);
						seen.add(pane == null ? "" : String.valueOf(pane.getMessage()));
						windows[w].dispose();
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		closer = t;
		return seen;
	}

	static Thread closer;

	/**
	 * Answers OK to the option dialogs on the test desktop and chooses file in the next file
	 * chooser that opens, as a user would (for ten seconds at most).
	 */
	public static void answer(final java.io.File file) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				javax.swing.JInternalFrame[] frames = desktop.getAllFrames();
				for (int f = 0; f < frames.length; f++) {
					javax.swing.JOptionPane pane = optionPane(frames[f]);
					if (pane != null && frames[f].isShowing())
						javax.swing.SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(0)));
				}
				java.awt.Window[] windows = java.awt.Window.getWindows();
				for (int w = 0; w < windows.length; w++) {
					javax.swing.JFileChooser chooser = windows[w].isShowing() ? chooser(windows[w]) : null;
					if (chooser != null) {
						javax.swing.SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						});
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static javax.swing.JFileChooser chooser(java.awt.Container c) {
		return (javax.swing.JFileChooser) find(c, javax.swing.JFileChooser.class::isInstance);
	}

	static javax.swing.JOptionPane optionPane(java.awt.Container c) {
		return (javax.swing.JOptionPane) find(c, javax.swing.JOptionPane.class::isInstance);
	}

	/** The button with a text inside a container, or null. */
	public static javax.swing.AbstractButton button(java.awt.Container c, String text) {
		return (javax.swing.AbstractButton) find(c, b -> b instanceof javax.swing.AbstractButton
				&& text.equals(((javax.swing.AbstractButton) b).getText()));
	}

	/** The first component inside a container that matches, or null. */
	static java.awt.Component find(java.awt.Container c, java.util.function.Predicate<java.awt.Component> match) {
		java.awt.Component[] all = c.getComponents();
		for (int i = 0; i < all.length; i++) {
			if (match.test(all[i]))
				return all[i];
			java.awt.Component inner = all[i] instanceof java.awt.Container ? find((java.awt.Container) all[i], match) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** Whether another thread gets a connection's lock within two seconds. */
	public static boolean lockFree(final com.ctc.webbean.controller.Comm link) throws InterruptedException {
		Thread t = new Thread(() -> {
			link.getLock();
			link.releaseLock();
		});
		t.setDaemon(true);
		t.start();
		t.join(2000);
		return !t.isAlive();
	}

	/** Waits up to ten seconds for a condition. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}
}
