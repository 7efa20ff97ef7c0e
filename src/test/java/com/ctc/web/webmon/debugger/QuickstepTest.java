/*
 * Runs the Quickstep debugger against the Saw1 device at 127.0.0.4. The tests cover the task tree,
 * the fault labels, breakpoints with step and continue, and watch-window writes. Quickstep uses
 * two links, comm and commBreak, and its break reader rebuilds taskNodes under breakWindowLock.
 * The test therefore holds that lock whenever it reads the tree or uses comm where a refresh could
 * intervene.
 */
package com.ctc.web.webmon.debugger;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class QuickstepTest {
	/**
	 * Found once for the class; tests write its registers directly to set what the controller
	 * reports.
	 */
	static Device saw;

	@BeforeClass
	public static void controllers() throws Exception {
		saw = TestControllers.device("Saw1");
	}

	/** The label of task 2, under task 1; each refresh rebuilds the tree's nodes under breakWindowLock. */
	static String task2(Quickstep q) {
		try {
			q.breakWindowLock.acquire();
			// Holding the lock stops a refresh from replacing the nodes between the two getChildAt
			// calls.
			return q.taskNodes.getChildAt(0).getChildAt(0).toString();
		} catch (InterruptedException e) {
			return "";
		} finally {
			q.breakWindowLock.release();
		}
	}

	static Quickstep open() {
		Quickstep q = new Quickstep(TestControllers.login(), "127.0.0.4", "", null);
		TestControllers.show(q);
		assertTrue(q.isRunning());
		return q;
	}

	@Test
	public void taskTreeAndFaultsFillFromTheController() throws Exception {
		Quickstep q = open();
		DefaultMutableTreeNode task1 = (DefaultMutableTreeNode) q.taskNodes.getChildAt(0);
		// The pattern allows a star before S: and a step such as 1.10, with one digit before the
		// point and a final 0.
		assertTrue(task1.toString().matches("Task-1 \\(\\*?S:\\d\\.\\d+0 RUNNING\\)"));
		assertEquals(2, task1.getChildCount());
		assertTrue(task1.getChildAt(1).toString().startsWith("Task-3 ("));
		assertEquals("Fault Task : None", q.lblfaultTask.getText());

		// These registers feed the read done by getFaultInfo; the labels below show what it
		// reports for them.
		saw.write(13032, 5);
		saw.write(13033, 2);
		saw.write(13042, 1);
		saw.write(13035, 7);
		try {
			assertTrue(q.comm.getFaultInfo());
			assertEquals("Fault Task : 1  Start Step: 1  Error Step: 3", q.lblfaultTask.getText());
			assertEquals("Fault Status: ERROR_NO_STEP_1 = 5, step#1 doesnt exist", q.lblfaultStatus.getText());
			assertEquals("Fault Data : 7", q.lblfaultData.getText());
		} finally {
			// 13032 is set back to 0 whatever the outcome, since the device keeps it for the other
			// tests.
			saw.write(13032, 0);
		}
		q.setClosed(true);
	}

	@Test
	public void breakpointStopsATaskAndIsReportedThenStepAndContinueMoveIt() throws Exception {
		Quickstep q = open();
		// Row 0 of the breakpoint table gets task 2 in column 0, step 3 in column 1 and TRUE in
		// column 6.
		q.tableBreak.setValueAt(Integer.valueOf(2), 0, 0);
		q.tableBreak.setValueAt("3", 0, 1);
		q.tableBreak.setValueAt(Boolean.TRUE, 0, 6);
		// The collection starts before updateBreakpoints, so the message of the dialog it raises
		// lands in seen.
		java.util.List seen = TestControllers.closeDialogs();
		assertTrue(q.updateBreakpoints());
		assertEquals("Command successful.", seen.get(0));
		assertTrue(TestControllers.waitFor(() -> q.breakPane.getText().contains("BREAK: task 2 at step 3, breakpoint 1")));
		assertTrue(TestControllers.waitFor(() -> task2(q).equals("Task-2 (S:3.30 BREAK)")));

		// the break reader refreshes the tasks over the main connection under breakWindowLock
		q.breakWindowLock.acquire();
		try {
			assertTrue(q.comm.setClearAllBreakpoints(false));
		} finally {
			q.breakWindowLock.release();
		}
		// setStep and setContinue go over commBreak, so no lock is taken; step 3.30 becomes 4.40.
		assertTrue(q.commBreak.setStep(2));
		assertTrue(TestControllers.waitFor(() -> task2(q).equals("Task-2 (S:4.40 BREAK)")));
		assertTrue(q.breakPane.getText().contains("Executed task 2, now at step 4"));
		assertTrue(q.commBreak.setContinue(2));
		assertTrue(TestControllers.waitFor(() -> task2(q).endsWith("RUNNING)")));
		q.breakWindowLock.acquire();
		try {
			// setStop, getTasks and setRunning run under one hold of the lock. The tasks are
			// re-read by hand to see STOPPED, and setRunning leaves execution going for the other
			// tests.
			assertTrue(q.comm.setStop());
			assertTrue(q.breakPane.getText().endsWith("SUCCESS: Execution stopped\r\n"));
			assertTrue(q.comm.getTasks(q.quickstepTasks));
			assertTrue(task2(q).matches("Task-2 \\(S:\\d\\.\\d+0 STOPPED\\)"));
			assertTrue(q.comm.setRunning());
		} finally {
			q.breakWindowLock.release();
		}
		q.setClosed(true);
	}

	@Test
	public void watchedValueWrittenReachesTheController() throws Exception {
		Quickstep q = open();
		// Register 125 starts at 3, so reading 88 afterwards shows the edit was written.
		saw.write(125, 3);
		SwingUtilities.invokeAndWait(() -> {
			q.tablemodelWatchWindow.addRow(new String[] { "speed", "125", "Register", "?" });
			q.tableWatchWindow.changeSelection(0, 3, false, false);
			q.tableWatchWindow.setValueAt("88", 0, 3);
		});
		assertEquals(Integer.valueOf(88), saw.read(125));
		assertEquals("88", q.comm.getRegister("125"));
		// Remove with the Value cell selected
		SwingUtilities.invokeAndWait(() -> {
			q.tablemodelWatchWindow.addRow(new String[] { "gone", "126", "Register", "?" });
			q.tableWatchWindow.changeSelection(1, 3, false, false);
			TestControllers.button(q, "Remove").doClick();
		});
		assertEquals(1, q.tablemodelWatchWindow.getRowCount());

		// sorted by Register, an edit and Remove act on the row on screen
		saw.write(124, 4);
		SwingUtilities.invokeAndWait(() -> {
			q.tablemodelWatchWindow.addRow(new String[] { "feed", "124", "Register", "?" });
			((com.ctc.web.webmon.util.TableSorter) q.tableWatchWindow.getModel()).sortByColumn(1);
			q.tableWatchWindow.changeSelection(0, 3, false, false);
			q.tableWatchWindow.setValueAt("66", 0, 3);
		});
		assertEquals(Integer.valueOf(66), saw.read(124));
		assertEquals(Integer.valueOf(88), saw.read(125));
		SwingUtilities.invokeAndWait(() -> {
			q.tableWatchWindow.changeSelection(0, 1, false, false);
			TestControllers.button(q, "Remove").doClick();
		});
		assertEquals(1, q.tablemodelWatchWindow.getRowCount());
		// Remove on view row 0 took out feed and left the speed row.
		assertEquals("125", q.tablemodelWatchWindow.getValueAt(0, 1));
		q.setClosed(true);
	}
}
