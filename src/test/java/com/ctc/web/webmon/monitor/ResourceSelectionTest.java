package com.ctc.web.webmon.monitor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import org.junit.Test;

public class ResourceSelectionTest {

	static void choose(ButtonGroup group, String command) {
		for (Enumeration e = group.getElements(); e.hasMoreElements();) {
			AbstractButton b = (AbstractButton) e.nextElement();
			if (b.getActionCommand().equals(command))
				b.setSelected(true);
		}
	}

	static MonitorTableModel model() {
		MonitorTableModel m = new MonitorTableModel();
		String[] cols = { "Alias", "Register", "Type", "Description", "Value" };
		for (int i = 0; i < cols.length; i++)
			m.addColumn(cols[i]);
		return m;
	}

	static String row(MonitorTableModel m, int row) {
		return m.getValueAt(row, 0) + "|" + m.getValueAt(row, 1) + "|" + m.getValueAt(row, 3);
	}

	@Test
	public void symbolFileGivesEachTypeItsRegister() throws Exception {
		File sym = File.createTempFile("prog", ".sym");
		FileWriter w = new FileWriter(sym);
		w.write("1024\t120\t0\tspeed\r\n131072\t5\t0\tvalve\r\n128\t5\t0\tdoor\r\n4\t2\t0\tpump\r\n"
				+ "2\t3\t0\ttemp\r\n8192\t007\t0\tstart\r\n8\t2\t0\tparts\r\n64\t5\t0\tdone\r\n"
				+ "16\t1\t0\tcolumn\r\n3\t1\t0\ttwo bits\r\nbroken line\r\n\u0004\r\nafter\t1\t0\tend\r\n");
		w.close();

		Symbols lookup = new Symbols(sym);
		String[][] expect = { { "speed", "120", "Register" }, { "valve", "1005", "Digital Out" },
				{ "door", "2005", "Digital In" }, { "pump", "8002", "Analog Out" }, { "temp", "8503", "Analog In" },
				{ "parts", "5822", "SoftCntr" }, { "done", "13205", "Flags" } };
		for (int i = 0; i < expect.length; i++) {
			Symbols.regEntry r = lookup.getRegister(expect[i][0]);
			assertEquals(expect[i][1], r.register);
			assertEquals(expect[i][2], r.type);
		}
		assertEquals("7", lookup.getStep("start").step);
		assertNull(lookup.getRegister("column"));
		assertNull(lookup.getRegister("two bits"));
		assertNull(lookup.getRegister("end"));

		MonitorTableModel m = model();
		Symbols loader = new Symbols(sym, m);
		// the loader lists the symbols; Apply Selected and Apply All copy them to the monitor
		assertEquals(0, m.getRowCount());
		loader.tableResource.setRowSelectionInterval(1, 1);
		loader.btnSelected.doClick();
		assertEquals("valve|1005|out bit 5", row(m, 0));
		m.setRowCount(0);
		loader.btnAll.doClick();
		// steps are left out of the monitor
		assertEquals(7, m.getRowCount());
		assertEquals("valve|1005|out bit 5", row(m, 1));
		assertEquals("?", m.getValueAt(6, 4));
	}

	@Test
	public void analogRangeNotStartingAtOne() {
		AnalogSelection a = new AnalogSelection();
		choose(a.AINGroup1, "conversion");
		a.AINstartField.setText("3");
		a.AINendField.setText("5");
		choose(a.AOUTGroup1, "value");
		a.AOUTstartField.setText("2");
		a.AOUTendField.setText("0");
		a.radioButtonsAIN2[1].setSelected(true);
		MonitorTableModel m = model();
		a.processAnalog(m);
		assertEquals(5, m.getRowCount());
		assertEquals("AIN3|9003|conversion 3", row(m, 0));
		assertEquals("AIN5|9005|conversion 5", row(m, 2));
		assertEquals("|9997|Cold Junc Temp", row(m, 3));
		assertEquals("AOUT2|8002|value 2", row(m, 4));
	}

	@Test
	public void digitalBitsAndGroupsCarryTheirOwnRegisters() {
		DigitalSelection d = new DigitalSelection();
		choose(d.DINGroup1, "1 bit");
		d.DINstartField.setText("5");
		d.DINendField.setText("8");
		choose(d.DOUTGroup1, "8 bit");
		d.DOUTstartField.setText("8");
		d.DOUTendField.setText("8");
		MonitorTableModel m = model();
		d.processDigital(m);
		assertEquals(5, m.getRowCount());
		assertEquals("DIN5|2005|in 5", row(m, 0));
		assertEquals("DIN8|2008|in 8", row(m, 3));
		assertEquals("|10201|grp 1-8 (8 bit)", row(m, 4));

		choose(d.DINGroup1, "16 bit");
		d.DINstartField.setText("20");
		d.DINendField.setText("40");
		choose(d.DOUTGroup1, "1 bit");
		d.DOUTstartField.setText("3");
		d.DOUTendField.setText("0");
		m = model();
		d.processDigital(m);
		assertEquals(3, m.getRowCount());
		assertEquals("|11102|grp 17-32 (16 bit)", row(m, 0));
		assertEquals("|11103|grp 33-48 (16 bit)", row(m, 1));
		assertEquals("DOUT3|1003|1 bit 3", row(m, 2));
	}
}
