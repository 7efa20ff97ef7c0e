/*
 * Runs the AssignResources monitor against the Press1 device at 127.0.0.2. Each row of
 * tablemodelResources names a register, and with monitoring enabled the poll fills the Value
 * column, 4. A register can be plotted in a MonChart, kept in charts under the register's number,
 * and edits are written back over monSession's controller link. The tests cover the chart and its
 * zoom, hex display, configurations saved on the controller and locally, a poll timeout, and a
 * table sorted by register.
 */
package com.ctc.web.webmon.monitor;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class AssignResourcesTest {
	/**
	 * Found once; tests preset registers with write and check edits with read.
	 */
	static Device press1;

	@BeforeClass
	public static void controllers() throws Exception {
		press1 = TestControllers.device("Press1");
	}

	static AssignResources open() {
		// Opened under CTC.Line1.Press1, the path at which discovery lists 127.0.0.2.
		AssignResources monitor = new AssignResources(TestControllers.login(), "127.0.0.2", "CTC.Line1.Press1", null);
		TestControllers.show(monitor);
		assertTrue(monitor.isRunning());
		return monitor;
	}

	@Test
	public void plottedRegisterGetsThePolledValuesUntilItsChartCloses() throws Exception {
		AssignResources monitor = open();
		press1.write(150, 7);
		// Column 1 holds the register, column 2 its kind and column 4 the value, which is ? until
		// polled.
		monitor.tablemodelResources.addRow(new String[] { "", "150", "Register", "Manual Entry", "?" });
		monitor.tableResource.setRowSelectionInterval(0, 0);
		monitor.btnPlot.doClick();
		final MonChart chart = (MonChart) monitor.charts.get("150");
		assertNotNull(chart);
		assertSame(monitor.getDesktopPane(), chart.getDesktopPane());
		monitor.btnEnable.doClick();
		// Waiting for two samples keeps the first, taken while the register held 7, ahead of the
		// change to 9.
		assertTrue(TestControllers.waitFor(() -> chart.chartPanel.totData.size() >= 2));
		press1.write(150, 9);
		assertTrue(TestControllers.waitFor(() -> ((javachart.chart.Datum) chart.chartPanel.totData.lastElement()).getY() == 9.0));
		assertEquals(7.0, ((javachart.chart.Datum) chart.chartPanel.totData.firstElement()).getY(), 0);
		// a drag zooms in; a right click restores the full window
		RunChart panel = chart.chartPanel;
		// The handlers are called directly; a left drag from x 150 to 300 makes windowSize smaller
		// than windowMax.
		panel.mousePressed(mouse(panel, java.awt.event.MouseEvent.MOUSE_PRESSED, 150, 1));
		panel.mouseReleased(mouse(panel, java.awt.event.MouseEvent.MOUSE_RELEASED, 300, 1));
		assertTrue(panel.windowSize < panel.windowMax);
		// A right press and release at one spot sets windowSize back to windowMax.
		panel.mousePressed(mouse(panel, java.awt.event.MouseEvent.MOUSE_PRESSED, 200, 3));
		panel.mouseReleased(mouse(panel, java.awt.event.MouseEvent.MOUSE_RELEASED, 200, 3));
		assertEquals(panel.windowMax, panel.windowSize);
		// a click without a drag is no zoom, and a drag after a right press draws no outline
		panel.mousePressed(mouse(panel, java.awt.event.MouseEvent.MOUSE_PRESSED, 200, 1));
		panel.mouseReleased(mouse(panel, java.awt.event.MouseEvent.MOUSE_RELEASED, 200, 1));
		assertEquals(panel.windowMax, panel.windowSize);
		panel.mousePressed(mouse(panel, java.awt.event.MouseEvent.MOUSE_PRESSED, 200, 3));
		// This right-button drag only has to pass without an exception.
		panel.mouseDragged(mouse(panel, java.awt.event.MouseEvent.MOUSE_DRAGGED, 250, 3));
		// once storage is full a reset shows the newest points
		monitor.btnDisable.doClick();
		// Polling is off, so the 600 direct updates are the only new points; the right press then
		// ends the x axis at getMaxX.
		for (int k = 0; k < 600; k++)
			panel.updateValue(k);
		panel.mousePressed(mouse(panel, java.awt.event.MouseEvent.MOUSE_PRESSED, 200, 3));
		assertEquals(panel.getMaxX(), panel.chart.getXAxis().getAxisEnd(), 0);

		chart.setClosed(true);
		// Closing the chart removes its entry from charts.
		assertNull(monitor.charts.get("150"));
		monitor.setClosed(true);
	}

	/** A press or release of mouse button 1 or 3, as the toolkit delivers it. */
	static java.awt.event.MouseEvent mouse(java.awt.Component c, int id, int x, int button) {
		// The down mask goes with the button, isPopupTrigger is set only for button 3, and y is
		// fixed at 100.
		int mask = button == 1 ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : java.awt.event.InputEvent.BUTTON3_DOWN_MASK;
		return new java.awt.event.MouseEvent(c, id, 0, mask, x, 100, 1, button == 3, button);
	}

	static void edit(AssignResources monitor, int row, String value) {
		// The Value cell is selected first, as a user's edit would leave it, then column 4 gets
		// the text.
		monitor.tableResource.changeSelection(row, 4, false, false);
		monitor.tableResource.setValueAt(value, row, 4);
	}

	@Test
	public void monitoringFillsTheValuesAndAnEditReachesTheController() throws Exception {
		AssignResources monitor = open();
		press1.write(160, 11);
		press1.write(161, 12);
		monitor.tablemodelResources.addRow(new String[] { "", "160", "Register", "Manual Entry", "?" });
		monitor.tablemodelResources.addRow(new String[] { "", "161", "Register", "Manual Entry", "?" });
		monitor.btnEnable.doClick();
		assertTrue(TestControllers.waitFor(() -> "12".equals(monitor.tableResource.getValueAt(1, 4))));
		assertEquals("11", monitor.tableResource.getValueAt(0, 4));
		press1.write(160, 13);
		assertTrue(TestControllers.waitFor(() -> "13".equals(monitor.tableResource.getValueAt(0, 4))));
		edit(monitor, 1, "99");
		assertEquals(Integer.valueOf(99), press1.read(161));

		// In hex mode the poll shows 255 as the four-digit 00FF, and an edit of 1F is written as
		// 31.
		monitor.hexItem.setSelected(true);
		press1.write(160, 255);
		assertTrue(TestControllers.waitFor(() -> "00FF".equals(monitor.tableResource.getValueAt(0, 4))));
		edit(monitor, 1, "1F");
		assertEquals(Integer.valueOf(31), press1.read(161));
		monitor.setClosed(true);
	}

	@Test
	public void configurationRoundTripsThroughTheControllerAndALocalFile() throws Exception {
		AssignResources monitor = open();
		// as the program does, the table is changed on the event thread
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			try {
				monitor.tablemodelResources.addRow(new String[] { "speed", "170", "Register", "Manual Entry", "5" });
				monitor.tablemodelResources.addRow(new String[] { "", "13014", "RTC", "Seconds", "?" });
				// The session's save writes line.cfg under _system/Diags on the device and adds it
				// under treeNodeConfiguration.
				assertTrue(monitor.monSession.saveConfiguration("line"));
				assertTrue(new java.io.File(press1.root, "_system/Diags/line.cfg").isFile());
				boolean listed = false;
				for (int i = 0; i < monitor.treeNodeConfiguration.getChildCount(); i++)
					listed |= monitor.treeNodeConfiguration.getChildAt(i).toString().equals("line.cfg");
				assertTrue(listed);

				// The table is emptied, so the load must bring back both rows, speed and the RTC
				// Seconds row.
				monitor.tablemodelResources.setRowCount(0);
				assertTrue(monitor.monSession.loadConfigurationFile("line.cfg"));
				assertEquals(2, monitor.tableResource.getRowCount());
				assertEquals("speed", monitor.tableResource.getValueAt(0, 0));
				assertEquals("Seconds", monitor.tableResource.getValueAt(1, 3));

				// The same two rows go to a local temporary file and back, keeping register 170
				// and its value 5.
				java.io.File local = java.io.File.createTempFile("monitor", ".cfg");
				assertTrue(monitor.saveConfiguration(local));
				monitor.tablemodelResources.setRowCount(0);
				assertTrue(monitor.loadConfigurationFile(local));
				assertEquals(2, monitor.tableResource.getRowCount());
				assertEquals("170", monitor.tableResource.getValueAt(0, 1));
				assertEquals("5", monitor.tableResource.getValueAt(0, 4));
				// a configuration the controller does not have empties the table and fails
				assertFalse(monitor.monSession.loadConfigurationFile("none.cfg"));
				assertEquals(0, monitor.tableResource.getRowCount());
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		monitor.setClosed(true);
	}

	@Test
	public void aPollThatTimesOutFreesTheLinkBeforeItsDialog() throws Exception {
		AssignResources monitor = open();
		monitor.tablemodelResources.addRow(new String[] { "", "160", "Register", "Manual Entry", "?" });
		monitor.btnEnable.doClick();
		// A polled value first replaces ?, so polling has worked before the device goes silent.
		assertTrue(TestControllers.waitFor(() -> !"?".equals(monitor.tableResource.getValueAt(0, 4))));
		press1.answering = false;
		try {
			assertTrue(TestControllers.waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
					.anyMatch(w -> w instanceof javax.swing.JDialog && w.isShowing())));
			// an edit made while the dialog waits for OK gets the link
			assertTrue(TestControllers.lockFree(monitor.monSession.controller));
			// Dialogs are closed only once the link is free, and the timeout message must be the
			// first one seen.
			List seen = TestControllers.closeDialogs();
			assertTrue(TestControllers.waitFor(() -> seen.size() == 1));
			assertTrue(seen.get(0).toString().startsWith("Attempted communication to Controller and timed out."));
		} finally {
			// answering is restored whatever the outcome, as other tests use Press1.
			press1.answering = true;
		}
		monitor.setClosed(true);
	}

	@Test
	public void aTableSortedByRegisterActsOnTheRowOnScreen() throws Exception {
		AssignResources monitor = open();
		press1.write(180, 1);
		press1.write(181, 7);
		monitor.tablemodelResources.addRow(new String[] { "", "181", "Register", "Manual Entry", "?" });
		monitor.tablemodelResources.addRow(new String[] { "", "180", "Register", "Manual Entry", "?" });
		// After the sort, view row 0 is register 180, although the model lists 181 first.
		javax.swing.SwingUtilities.invokeAndWait(() -> ((com.ctc.web.webmon.util.TableSorter) monitor.tableResource.getModel()).sortByColumn(1));
		monitor.btnEnable.doClick();
		assertTrue(TestControllers.waitFor(() -> "1".equals(monitor.tableResource.getValueAt(0, 4))));
		// register 180's Value cell selected while the poll goes on: its new value stays
		javax.swing.SwingUtilities.invokeAndWait(() -> monitor.tableResource.changeSelection(0, 4, false, false));
		press1.write(180, 5);
		// 2.5 s of polling runs while the cell is selected, and then register 180 is checked.
		Thread.sleep(2500);
		assertEquals(Integer.valueOf(5), press1.read(180));

		monitor.btnDisable.doClick();
		// Cut is enabled once monitoring is off.
		assertTrue(monitor.btnCut.isEnabled());
		javax.swing.SwingUtilities.invokeAndWait(() -> monitor.tableResource.changeSelection(0, 1, false, false));
		// Delete on view row 0 removes register 180, leaving the model's 181 row.
		monitor.btnDelete.doClick();
		assertEquals(1, monitor.tablemodelResources.getRowCount());
		assertEquals("181", monitor.tablemodelResources.getValueAt(0, 1));
		// Cut clears the selection; Insert then puts the row back at the end
		javax.swing.SwingUtilities.invokeAndWait(() -> monitor.tableResource.changeSelection(0, 1, false, false));
		monitor.btnCut.doClick();
		assertEquals(0, monitor.tablemodelResources.getRowCount());
		monitor.btnInsert.doClick();
		assertEquals("181", monitor.tablemodelResources.getValueAt(0, 1));
		monitor.setClosed(true);
	}
}
