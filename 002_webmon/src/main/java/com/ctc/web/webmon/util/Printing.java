/*
 * Prints a table scaled to the page width, with a label's current text as the job name and page
 * header and "Page N" as the footer.
 */
package com.ctc.web.webmon.util;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Prints a table, with a label's text as the header of each page, after the print dialog.
 */
public class Printing {
	JTable table;
	TableModel model;
	JLabel header;

	public Printing(JTable table, TableModel model, JLabel header) {
		this.table = table;
		this.model = model;
		this.header = header;
	}

	public void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(header.getText());
		// The header text is read as a MessageFormat pattern, so braces or quotes in the label are
		// interpreted rather than printed as they stand.
		job.setPrintable(table.getPrintable(JTable.PrintMode.FIT_WIDTH, new MessageFormat(header.getText()),
				new MessageFormat("Page {0}")));
		try {
			if (job.printDialog())
				job.print();
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(table, "Printing failed: " + e.getMessage(), "Print error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
