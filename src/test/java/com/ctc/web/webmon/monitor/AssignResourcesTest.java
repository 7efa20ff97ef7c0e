package com.ctc.web.webmon.monitor;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class AssignResourcesTest {
	static Device press1;

	@BeforeClass
	public static void controllers() throws Exception {
		press1 = TestControllers.device("Press1");
	}

	static AssignResources open() {
		AssignResources monitor = new AssignResources(TestControllers.login(), "127.0.0.2", "CTC.Line1.Press1", null);
		TestControllers.show(monitor);
		assertTrue(monitor.isRunning());
		return monitor;
	}

	@Test
	public void plottedRegisterGetsThePolledValuesUntilItsChartCloses() throws Exception {
		AssignResources monitor = open();
		press1.write(150, 7);
		monitor.tablemodelResources.addRow(new String[] { "", "150", "Register", "Manual Entry", "?" });
		monitor.tableResource.setRowSelectionInterval(0, 0);
		monitor.btnPlot.doClick();
		final MonChart chart = (MonChart) monitor.charts.get("150");
		assertNotNull(chart);
		assertSame(monitor.getDesktopPane(), chart.getDesktopPane());
		monitor.btnEnable.doClick();
		assertTrue(TestControllers.waitFor(() -> chart.chartPanel.totData.size() >= 2));
		press1.write(150, 9);
		assertTrue(TestControllers.waitFor(() -> ((javachart.chart.Datum) chart.chartPanel.totData.lastElement()).getY() == 9.0));
		assertEquals(7.0, ((javachart.chart.Datum) chart.chartPanel.totData.firstElement()).getY(), 0);

		chart.setClosed(true);
		assertNull(monitor.charts.get("150"));
		monitor.setClosed(true);
	}
}
