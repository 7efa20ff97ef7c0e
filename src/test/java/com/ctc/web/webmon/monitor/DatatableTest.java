/*
 * Tests the Datatable monitoring window against the controllers that TestControllers starts. Each
 * test builds a window, shows it on the shared test desktop, and drives it through its buttons,
 * text fields and table cells. Polled values arrive on another thread, so the tests wait for them
 * with waitFor. Edits are then read back from the controller with TestControllers.ask. The last
 * test checks that closing a window while its poll waits for the connection's lock ends the poll
 * without an exception and leaves the lock free.
 */
package com.ctc.web.webmon.monitor;

import static org.junit.Assert.*;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestControllers;

public class DatatableTest {

	/**
	 * Runs once before any test here. TestControllers.start is synchronized and does nothing after
	 * the first call, so other test classes can call it too.
	 */
	@BeforeClass
	public static void controllers() throws Exception {
		TestControllers.start();
	}

	/** An edit typed into a cell of the table while it is monitored. */
	static void edit(Datatable table, int row, int column, String value) throws Exception {
		// invokeAndWait runs the selection and the edit on the event thread and returns only once
		// both are done. A following ask therefore sees the written value.
		SwingUtilities.invokeAndWait(() -> {
			table.tableResource.changeSelection(row, column, false, false);
			table.tableResource.setValueAt(value, row, column);
		});
	}

	@Test
	public void dataTablePagesShowTheControllerAndAnEditReachesItsCell() throws Exception {
		// The last argument picks the session kind: false gives dTableSession, true gives
		// vTableSession.
		final Datatable table = new Datatable(TestControllers.login(), "127.0.0.3", "", null, "DataTable", false);
		TestControllers.show(table);
		assertTrue(table.isRunning());
		assertEquals(102, table.getRowViewableNum());
		table.btnEnable.doClick();
		// The cell values follow row * 100 + column + 1, counting both from one. Shown row 101,
		// column 9 is row 102, column 10, which gives 10210.
		assertTrue(TestControllers.waitFor(() -> "10210".equals(table.tableResource.getValueAt(101, 9))));
		assertEquals("101", table.tableResource.getValueAt(0, 0));
		// the last full set of 200 rows starts at row 99
		table.btnNextRowSet.doClick();
		// The start is zero-based, so shown row 0 is row 98 + 1 = 99, which is why the wait below
		// looks for 9901.
		assertEquals(98, table.getRowStart());
		assertTrue(TestControllers.waitFor(() -> "9901".equals(table.tableResource.getValueAt(0, 0))));
		edit(table, 5, 2, "55");
		// Cell (5, 2) at start 98 is row 98 + 5 + 1 = 104. The edited value is therefore the third
		// field of that row.
		assertEquals("10401 10402 55 10404 10405 10406 10407 10408 10409 10410", TestControllers.ask("127.0.0.3", "get datatable row 104"));
		table.hexItem.setSelected(true);
		// In hex mode the same cell shows 9901 as 26AD.
		assertTrue(TestControllers.waitFor(() -> "26AD".equals(table.tableResource.getValueAt(0, 0))));
		edit(table, 6, 0, "1F");
		// "1F" typed in hex mode is stored as decimal 31 in row 105 (98 + 6 + 1).
		assertTrue(TestControllers.ask("127.0.0.3", "get datatable row 105").startsWith("31 "));
		// text that is not hex, and an emptied cell in ASCII mode, are not written
		edit(table, 6, 0, "zz");
		table.hexItem.setSelected(false);
		table.ASCIIItem.setSelected(true);
		edit(table, 6, 0, "");
		// Row 105 still begins with 31, so neither of the two edits above reached the controller.
		assertTrue(TestControllers.ask("127.0.0.3", "get datatable row 105").startsWith("31 "));
		table.setClosed(true);
		// Closing the frame drops the data table session.
		assertNull(table.dTableSession);
	}

	@Test
	public void variantTableEditsALaterPageAndRefusesARegisterWithoutVariant() throws Exception {
		final Datatable table = new Datatable(TestControllers.login(), "127.0.0.3", "", null, "Variant Table", true);
		TestControllers.show(table);
		assertTrue(table.isRunning());
		table.btnEnable.doClick();
		table.btnNextRowSet.doClick();
		// For this register the cells follow row * 10 + column. Start 44 makes shown row 0 show
		// 440.
		assertEquals(44, table.getRowStart());
		assertTrue(TestControllers.waitFor(() -> "440".equals(table.tableResource.getValueAt(0, 0))));
		edit(table, 2, 1, "7777");
		// The query names the column first, then the row. Shown row 2 at start 44 is row 46.
		assertEquals("36701[1][46] = 7777", TestControllers.ask("127.0.0.3", "36701[1][46]"));

		table.btnDisable.doClick();
		// The dialog closer starts before the action. The modal dialog that postActionEvent opens
		// inside invokeAndWait would otherwise block that call forever.
		List seen = TestControllers.closeDialogs();
		table.vReg.setText("36703");
		SwingUtilities.invokeAndWait(() -> table.vReg.postActionEvent());
		assertEquals("Variant Register contains no data.", seen.get(0));
		// After the refusal, both the session and the field fall back to the register that was
		// last accepted.
		assertEquals(36701, table.vTableSession.getVRegister());
		assertEquals("36701", table.vReg.getText());
		// a row typed past the end shows the last full set
		table.viewRow.setText("400");
		SwingUtilities.invokeAndWait(() -> table.viewRow.postActionEvent());
		// Row 400 is past the end, so the start stays at 44, the last full set.
		assertEquals(44, table.getRowStart());

		table.vReg.setText("36702");
		SwingUtilities.invokeAndWait(() -> table.vReg.postActionEvent());
		assertEquals(3, table.tableResource.getColumnCount());
		table.btnEnable.doClick();
		assertTrue(TestControllers.waitFor(() -> "92".equals(table.tableResource.getValueAt(9, 2))));
		// Register 36702 has 10 rows and 3 columns, as the column count above and this total show.
		assertEquals("10", table.totalRows.getText());
		// back on 36701 (300 x 4) a row set holds 256 rows, every one polled
		table.btnDisable.doClick();
		table.vReg.setText("36701");
		SwingUtilities.invokeAndWait(() -> table.vReg.postActionEvent());
		// The table holds 256 rows even though the register has 300.
		assertEquals(256, table.tableResource.getRowCount());
		assertEquals("300", table.totalRows.getText());
		assertEquals("256", table.viewDepth.getText());
		table.btnEnable.doClick();
		// The last row, 255, is polled too: 255 * 10 + 3 = 2553.
		assertTrue(TestControllers.waitFor(() -> "2553".equals(table.tableResource.getValueAt(255, 3))));
		table.setClosed(true);
	}

	@Test
	public void closingWhileAPollWaitsForTheLinkEndsItQuietlyAndFreesTheLink() throws Exception {
		// The handler runs on the failing thread, so the list is synchronized.
		final List thrown = java.util.Collections.synchronizedList(new java.util.ArrayList());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception from a poll thread is collected here instead of only printed, so
		// the test can assert that none happened.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			// Pass 0 covers the data table session and pass 1 the variant table session.
			for (int variant = 0; variant < 2; variant++) {
				Datatable table = new Datatable(TestControllers.login(), "127.0.0.3", "", null, "table", variant == 1);
				TestControllers.show(table);
				Object session = variant == 1 ? (Object) table.vTableSession : table.dTableSession;
				// Reflection reads the session's private controller field to get the connection
				// that the poll locks.
				java.lang.reflect.Field field = session.getClass().getDeclaredField("controller");
				field.setAccessible(true);
				com.ctc.webbean.controller.Comm link = (com.ctc.webbean.controller.Comm) field.get(session);
				table.btnEnable.doClick();
				// the poll's next row waits while an edit holds the link; the frame closes meanwhile
				link.getLock();
				// The pause gives the poll time to block on the lock that this thread holds.
				Thread.sleep(2500);
				table.setClosed(true);
				// Comm.releaseLock unlocks only for the owning thread. This thread took the lock,
				// so this call frees it.
				link.releaseLock();
				Thread.sleep(500);
				// Another thread must get the lock within two seconds. This shows the ended poll
				// did not keep the lock.
				assertTrue(TestControllers.lockFree(link));
			}
		} finally {
			// The earlier handler is restored even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// An empty list means neither pass threw anywhere.
		assertEquals("[]", thrown.toString());
	}
}
