package com.ctc.web.webmon.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A view of a table model that a click on a column header sorts by that column (a second click on
 * the same column reverses it). Reads and edits of a view row go to the matching model row.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	TableModel model;
	int[] indexes = new int[0];
	int sortColumn = -1;
	boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	void reallocateIndexes() {
		indexes = new int[model.getRowCount()];
		for (int row = 0; row < indexes.length; row++)
			indexes[row] = row;
		sortColumn = -1;
	}

	/** The model row a view row shows; -1 (no row) stays -1. */
	public int modelRow(int row) {
		return indexes.length == model.getRowCount() && row >= 0 && row < indexes.length ? indexes[row] : row;
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelRow(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelRow(row), column);
	}

	/**
	 * Rows added or removed end the sort, which moves every row of a sorted view (and clears the
	 * table's selection); a changed cell is passed on at its view row.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getType() != TableModelEvent.UPDATE || indexes.length != model.getRowCount()
				|| e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			boolean sorted = sortColumn >= 0 && e.getFirstRow() != TableModelEvent.HEADER_ROW;
			reallocateIndexes();
			if (sorted)
				fireTableDataChanged();
			else
				fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
			return;
		}
		if (sortColumn < 0 || e.getFirstRow() != e.getLastRow()) {
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn()));
			return;
		}
		for (int row = 0; row < indexes.length; row++)
			if (indexes[row] == e.getFirstRow())
				fireTableChanged(new TableModelEvent(this, row, row, e.getColumn()));
	}

	int compare(int row1, int row2, int column) {
		Object o1 = model.getValueAt(row1, column);
		Object o2 = model.getValueAt(row2, column);
		String s1 = o1 == null ? "" : o1.toString();
		String s2 = o2 == null ? "" : o2.toString();
		try {
			return Double.compare(Double.parseDouble(s1), Double.parseDouble(s2));
		} catch (NumberFormatException e) {
			return s1.compareToIgnoreCase(s2);
		}
	}

	public void sortByColumn(int column) {
		ascending = column == sortColumn ? !ascending : true;
		reallocateIndexes();
		sortColumn = column;
		// insertion sort keeps rows with equal keys in model order
		for (int i = 1; i < indexes.length; i++) {
			int current = indexes[i];
			int j = i - 1;
			while (j >= 0) {
				int c = compare(indexes[j], current, column);
				if (ascending ? c <= 0 : c >= 0)
					break;
				indexes[j + 1] = indexes[j];
				j--;
			}
			indexes[j + 1] = current;
		}
		fireTableDataChanged();
	}

	public void addMouseListenerToHeaderInTable(JTable table) {
		final JTable tableView = table;
		tableView.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = tableView.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				if (e.getClickCount() == 1 && viewColumn != -1)
					sortByColumn(tableView.convertColumnIndexToModel(viewColumn));
			}
		});
	}
}
