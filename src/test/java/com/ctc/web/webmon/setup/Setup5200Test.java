/*
 * Tests the Setup5200 window against the Saw1 controller. The tests write files under the device's
 * root folder, open the window, which fills its tables and trees from the controller, and call its
 * comm methods directly. Settings are set, the cell is cleared, and then they are read back, so a
 * value seen afterwards must have come from the controller. Group and password are put back so
 * later tests can still log in and see group Line2.
 */
package com.ctc.web.webmon.setup;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class Setup5200Test {
	/**
	 * Shared by all tests: its root folder backs the controller's files, and its password field
	 * shows what setPassword stored.
	 */
	static Device saw;

	@BeforeClass
	public static void controllers() throws Exception {
		saw = TestControllers.device("Saw1");
	}

	/**
	 * The file is overwritten if it exists.
	 */
	static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/**
	 * Opens the window on Saw1, shows it on the test desktop, and fails at once if the login did
	 * not succeed.
	 */
	static Setup5200 open() {
		Setup5200 setup = new Setup5200(TestControllers.login(), "127.0.0.4", "CTC.Line2.Saw1", null);
		TestControllers.show(setup);
		assertTrue(setup.isRunning());
		return setup;
	}

	@Test
	public void emailTabListsLoadsSavesAndDeletes() throws Exception {
		// Email settings live as .email files in this folder. The tab lists one node for each
		// file.
		File emails = new File(saw.root, "_system/Emails");
		write(new File(emails, "alarm.email"), "[SMTP]\r\nIP=127.0.0.9\r\nPORT=25\r\nHELO=saw1\r\nTO=ops@example.com\r\n"
				+ "FROM=saw1@example.com\r\nCC=\r\nSUBJECT=Blade jam\r\n[SMTP_MESSAGE]\r\nThe blade jammed.\r\nCheck it.");
		write(new File(emails, "shift.email"), "[SMTP]\r\nIP=127.0.0.9\r\nPORT=25\r\nSUBJECT=Shift over\r\n[SMTP_MESSAGE]\r\nDone.");
		Setup5200 setup = open();
		SetupEmail tab = setup.emailTab;
		assertEquals(2, tab.emailNodes.getChildCount());
		assertEquals("alarm.email", tab.emailNodes.getChildAt(0).toString());

		// Selecting a node loads that file into the tab's fields.
		tab.treeEmails.setSelectionPath(new TreePath(tab.treeModel.getPathToRoot(tab.emailNodes.getChildAt(0))));
		assertEquals("ops@example.com", tab.getTO());
		assertEquals("Blade jam", tab.getSUBJECT());
		// The message's CRLF line ends come back as \n in the text area.
		assertEquals("The blade jammed.\nCheck it.", tab.getMESSAGE().getText());

		tab.txtName.setText("jam2");
		tab.txtSubject.setText("Second jam");
		// setEmail saves under the name typed in txtName, which adds a third node for jam2.
		assertTrue(setup.setEmail());
		assertEquals(3, tab.emailNodes.getChildCount());
		assertTrue(setup.comm.loadEmailFile("jam2.email"));
		assertEquals("Second jam", tab.getSUBJECT());
		assertEquals("The blade jammed.\nCheck it.", tab.getMESSAGE().getText());

		File local = File.createTempFile("jam", ".email");
		// Saving to a local file keeps CRLF in the header lines, but the message keeps the \n from
		// the text area, as the expected string shows.
		assertTrue(setup.setEmail(local));
		assertEquals("[SMTP]\r\nIP=127.0.0.9\r\nPORT=25\r\nHELO=saw1\r\nTO=ops@example.com\r\nFROM=saw1@example.com\r\nCC=\r\n"
				+ "SUBJECT=Second jam\r\n[SMTP_MESSAGE]\r\nThe blade jammed.\nCheck it.", new String(Files.readAllBytes(local.toPath())));

		// Deleting removes both the tree node and the file.
		assertTrue(setup.comm.deleteEmail("jam2.email"));
		assertEquals(2, tab.emailNodes.getChildCount());
		assertFalse(new File(emails, "jam2.email").exists());
		// a file that is not there takes the error path
		assertFalse(setup.comm.loadEmailFile("none.email"));

		setup.setClosed(true);
	}

	@Test
	public void refreshFillsEveryTabFromTheController() throws Exception {
		// These files fill the program, user program and script trees that are asserted below.
		write(new File(saw.root, "_system/Programs/cut.dso"), "program");
		write(new File(saw.root, "_system/Programs/panel.sr"), "S0");
		write(new File(saw.root, "_system/Scripts/startup.ini"), "[run]");
		Setup5200 setup = open();
		assertEquals("Saw1", setup.tableNetwork.getValueAt(0, 0));
		assertEquals("127.0.0.4", setup.tableNetwork.getValueAt(0, 1));
		assertEquals(Integer.valueOf(2), setup.tableNetwork.getValueAt(0, 4));
		assertEquals("Auto", setup.tableNetwork.getValueAt(0, 6));
		assertEquals(Boolean.FALSE, setup.tableNetwork.getValueAt(0, 7));
		assertEquals("100/Full", setup.comm.currentEthernetMode);
		assertEquals("CTC Binary", setup.tableCOMM.getValueAt(1, 5));
		assertEquals(Integer.valueOf(86400), setup.tableSNTP.getValueAt(0, 2));
		assertEquals("NONE", setup.tablePOP3.getValueAt(0, 4));
		assertTrue(setup.editorPane.getText().contains("Model: 5200"));
		assertEquals(2, setup.comboMounted.getItemCount());
		assertTrue(setup.mountPane.getText().startsWith("/flash0 FLASH"));
		assertEquals(2, setup.comboMemory.getItemCount());
		assertTrue(setup.controllerTime.getText().matches("\\w{3}, \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d, .* GMT"));
		assertEquals(1, setup.categoryPrograms.getChildCount());
		assertEquals("panel.sr", setup.categoryUserPrograms.getChildAt(0).toString());
		assertEquals("startup.ini", setup.categoryScripts.getChildAt(0).toString());
		assertTrue(setup.txtThreadsMemory.getText().endsWith("K"));
		assertTrue(setup.threadsPane.getText().contains("tcp_server"));
		assertEquals("Line2", setup.txtGroup.getText());
		assertEquals("0.0.0.0", ((Setup5200.SecurityInfo) setup.securityArray.get(3)).txtStart.getText());
		setup.setClosed(true);
	}

	/** Types into a cell of row 0 as a user would, without ending the edit with Enter. */
	static void typeInto(javax.swing.JTable table, int column, String text) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(0, column);
			((javax.swing.JTextField) table.getEditorComponent()).setText(text);
		});
	}

	@Test
	public void eachKindOfUpdateRoundTrips() throws Exception {
		Setup5200 setup = open();
		// Each setting is written, its cell is cleared, and the get call refills it from the
		// controller.
		setup.tableNetwork.setValueAt("255.255.0.0", 0, 2);
		setup.tableNetwork.setValueAt("10/Half", 0, 6);
		assertTrue(setup.comm.setNetwork());
		assertEquals("10/Half", setup.comm.currentEthernetMode);
		setup.tableNetwork.setValueAt("", 0, 2);
		assertTrue(setup.comm.getNetwork());
		assertEquals("255.255.0.0", setup.tableNetwork.getValueAt(0, 2));
		// numbers typed into cells and not ended with Enter go with the Update buttons
		typeInto(setup.tableNetwork, 5, "44");
		// The closer handles any dialog the Update button shows, so that click cannot hang.
		TestControllers.closeDialogs();
		setup.btnNetwork.doClick();
		typeInto(setup.tablePOP3, 2, "45000");
		TestControllers.closeDialogs();
		setup.btnPOP3.doClick();
		assertTrue(setup.comm.getNetwork());
		// 44 read back shows the pending cell edit went with the update.
		assertEquals(Integer.valueOf(44), setup.tableNetwork.getValueAt(0, 5));
		assertTrue(setup.comm.getPOP3());
		assertEquals(Integer.valueOf(45000), setup.tablePOP3.getValueAt(0, 2));

		// Row 1 of the serial table is port 2, the port setSerial and getSerial are given.
		setup.tableCOMM.setValueAt("9600", 1, 1);
		setup.tableCOMM.setValueAt("Modbus Slave/RTU", 1, 5);
		assertTrue(setup.comm.setSerial(2));
		setup.tableCOMM.setValueAt("", 1, 1);
		assertTrue(setup.comm.getSerial(2));
		assertEquals("9600", setup.tableCOMM.getValueAt(1, 1));
		assertEquals("Modbus Slave/RTU", setup.tableCOMM.getValueAt(1, 5));

		setup.tableSNTP.setValueAt("127.0.0.9", 0, 0);
		setup.tableSNTP.setValueAt(Boolean.TRUE, 0, 4);
		assertTrue(setup.comm.setSNTP());
		setup.tableSNTP.setValueAt("", 0, 0);
		assertTrue(setup.comm.getSNTP());
		assertEquals("127.0.0.9", setup.tableSNTP.getValueAt(0, 0));
		assertEquals(Boolean.TRUE, setup.tableSNTP.getValueAt(0, 4));
		setup.tablePOP3.setValueAt("ops", 0, 4);
		assertTrue(setup.comm.setPOP3());
		assertEquals("ops", setup.tablePOP3.getValueAt(0, 4));

		assertTrue(setup.comm.setGroup("Line9"));
		assertTrue(setup.comm.getGroup());
		assertEquals("Line9", setup.getGroupName());
		// Group Line2 is restored because the refresh test expects it.
		assertTrue(setup.comm.setGroup("Line2"));
		assertTrue(setup.comm.setPassword("secret"));
		assertEquals("secret", saw.password);
		// The password is restored to admin because TestControllers.login always uses admin.
		assertTrue(setup.comm.setPassword("admin"));

		((Setup5200.SecurityInfo) setup.securityArray.get(1)).txtStart.setText("127.0.0.1");
		((Setup5200.SecurityInfo) setup.securityArray.get(1)).txtEnd.setText("127.0.0.9");
		((Setup5200.SecurityInfo) setup.securityArray.get(1)).mode = 5;
		// The controller reports each security entry as start, end and mode, separated by spaces.
		assertTrue(setup.comm.setSecurity(setup.getSecuritySettings()));
		assertEquals("127.0.0.1 127.0.0.9 5", setup.comm.getSecurity().get(1));

		assertTrue(setup.comm.setMount("/data", "0x00100000", "200000"));
		// Mounting adds an entry to the combo and unmounting removes it, going from 2 to 3 and
		// back.
		assertEquals(3, setup.comboMounted.getItemCount());
		assertTrue(setup.comm.setUMount("/data"));
		assertEquals(2, setup.comboMounted.getItemCount());
		write(new File(saw.root, "ramdisk0/old.txt"), "x");
		assertTrue(setup.comm.setFormat("/ramdisk0"));
		assertFalse(new File(saw.root, "ramdisk0/old.txt").exists());
		// Formatting /_system is refused, and the error text is kept for getLastError.
		assertFalse(setup.comm.setFormat("/_system"));
		assertTrue(setup.comm.getLastError().startsWith("ERROR"));

		assertTrue(setup.comm.setRTC());
		// Only the first 16 characters are compared, so the seconds may differ between the two
		// clocks.
		assertEquals(setup.getDate().substring(0, 16), setup.controllerTime.getText().substring(0, 16));

		write(new File(saw.root, "_system/Scripts/go.ini"), "[run]");
		assertTrue(setup.comm.runScript("go.ini"));
		assertTrue(setup.comm.deleteScript("go.ini"));
		assertFalse(new File(saw.root, "_system/Scripts/go.ini").exists());

		assertTrue(setup.comm.setFactoryDefaults());
		assertTrue(setup.comm.getSerial(2));
		// Factory defaults put port 2 back at 19200 baud, replacing the 9600 set earlier.
		assertEquals("19200", setup.tableCOMM.getValueAt(1, 1));
		setup.setClosed(true);
	}

	@Test
	public void refusedLoginAndFailingCommandTakeTheirErrorPaths() throws Exception {
		// The closer starts before the constructor, whose refused login opens a modal dialog.
		java.util.List seen = TestControllers.closeDialogs();
		Setup5200 refused = new Setup5200(new com.ctc.webbean.controller.UserLogin("admin", "wrong"), "127.0.0.4", "", null);
		assertFalse(refused.isRunning());
		assertTrue(seen.get(0).toString().startsWith("Attempted connection to Controller"));

		Setup5200 setup = open();
		// A missing program fails and leaves the controller's error line in getLastError.
		assertFalse(setup.comm.runProgram("missing.dso"));
		assertEquals("ERROR: missing.dso not found", setup.comm.getLastError());
		assertFalse(setup.comm.deleteProgram("gone.dso"));
		assertEquals("ERROR: gone.dso not found", setup.comm.getLastError());
		setup.setClosed(true);
	}
}
