/*
 * Wires clipboard copy and paste into a JTable as plain text, with cells in a row separated by
 * tabs and each row ending in a newline, the layout spreadsheets exchange. Both actions use view
 * indexes through the table's own getValueAt, setValueAt and isCellEditable.
 */
package com.ctc.web.webmon.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Adds Ctrl+C and Ctrl+V to a table: the selected cells go to the system clipboard as tab and
 * newline separated text, and such text is pasted from the selected cell on, through setValueAt.
 */
public class ExcelAdapter implements ActionListener {
	JTable table;
	Clipboard system;

	public ExcelAdapter(JTable table) {
		this.table = table;
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
		// These fire on key press, and because they are registered WHEN_FOCUSED, only while the
		// table itself has focus.
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
		table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Copy")) {
			int[] rows = table.getSelectedRows();
			int[] cols = table.getSelectedColumns();
			if (rows.length == 0 || cols.length == 0)
				return;
			StringBuffer sb = new StringBuffer();
			// Every selected row is crossed with every selected column, e.g. rows 1 and 2 with
			// columns 0 and 2 copy four cells; null cells copy as empty text.
			for (int i = 0; i < rows.length; i++) {
				for (int j = 0; j < cols.length; j++) {
					Object value = table.getValueAt(rows[i], cols[j]);
					sb.append(value == null ? "" : value.toString());
					if (j < cols.length - 1)
						sb.append("\t");
				}
				sb.append("\n");
			}
			StringSelection selection = new StringSelection(sb.toString());
			system.setContents(selection, selection);
		} else if (e.getActionCommand().equals("Paste")) {
			int startRow = table.getSelectedRow();
			int startCol = table.getSelectedColumn();
			if (startRow < 0 || startCol < 0)
				return;
			try {
				String text = (String) system.getContents(this).getTransferData(DataFlavor.stringFlavor);
				// Splitting lines drops trailing empty strings, so a copied block's final newline
				// adds no empty row; the -1 limit keeps trailing empty cells, so they paste as
				// empty strings.
				String[] lines = text.split("\r?\n");
				for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++) {
					String[] cells = lines[i].split("\t", -1);
					for (int j = 0; j < cells.length && startCol + j < table.getColumnCount(); j++) {
						// Paste starts at the first selected cell, is clipped at the table's last
						// row and column, and skips cells that are not editable.
						if (table.isCellEditable(startRow + i, startCol + j))
							table.setValueAt(cells[j], startRow + i, startCol + j);
					}
				}
			} catch (Exception ex) {
				System.out.println("Paste failed: " + ex.getMessage());
			}
		}
	}
}
