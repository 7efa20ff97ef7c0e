package com.ctc.web.webmon.monitor;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the monitor tables; the callers add the columns. The last column (Value) can
 * always be edited, the others only while the table is not being monitored.
 */
public class MonitorTableModel extends DefaultTableModel {
	boolean monitoring = false;

	public void setMonitoring(boolean state) {
		monitoring = state;
	}

	public boolean isCellEditable(int row, int column) {
		return column == getColumnCount() - 1 || !monitoring;
	}
}
