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
	static Device saw;

	@BeforeClass
	public static void controllers() throws Exception {
		saw = TestControllers.device("Saw1");
	}

	static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	static Setup5200 open() {
		Setup5200 setup = new Setup5200(TestControllers.login(), "127.0.0.4", "CTC.Line2.Saw1", null);
		TestControllers.show(setup);
		assertTrue(setup.isRunning());
		return setup;
	}

	@Test
	public void emailTabListsLoadsSavesAndDeletes() throws Exception {
		File emails = new File(saw.root, "_system/Emails");
		write(new File(emails, "alarm.email"), "[SMTP]\r\nIP=127.0.0.9\r\nPORT=25\r\nHELO=saw1\r\nTO=ops@example.com\r\n"
				+ "FROM=saw1@example.com\r\nCC=\r\nSUBJECT=Blade jam\r\n[SMTP_MESSAGE]\r\nThe blade jammed.\r\nCheck it.");
		write(new File(emails, "shift.email"), "[SMTP]\r\nIP=127.0.0.9\r\nPORT=25\r\nSUBJECT=Shift over\r\n[SMTP_MESSAGE]\r\nDone.");
		Setup5200 setup = open();
		SetupEmail tab = setup.emailTab;
		assertEquals(2, tab.emailNodes.getChildCount());
		assertEquals("alarm.email", tab.emailNodes.getChildAt(0).toString());

		tab.treeEmails.setSelectionPath(new TreePath(tab.treeModel.getPathToRoot(tab.emailNodes.getChildAt(0))));
		assertEquals("ops@example.com", tab.getTO());
		assertEquals("Blade jam", tab.getSUBJECT());
		assertEquals("The blade jammed.\nCheck it.", tab.getMESSAGE().getText());

		tab.txtName.setText("jam2");
		tab.txtSubject.setText("Second jam");
		assertTrue(setup.setEmail());
		assertEquals(3, tab.emailNodes.getChildCount());
		assertTrue(setup.comm.loadEmailFile("jam2.email"));
		assertEquals("Second jam", tab.getSUBJECT());
		assertEquals("The blade jammed.\nCheck it.", tab.getMESSAGE().getText());

		File local = File.createTempFile("jam", ".email");
		assertTrue(setup.setEmail(local));
		assertEquals("[SMTP]\r\nIP=127.0.0.9\r\nPORT=25\r\nHELO=saw1\r\nTO=ops@example.com\r\nFROM=saw1@example.com\r\nCC=\r\n"
				+ "SUBJECT=Second jam\r\n[SMTP_MESSAGE]\r\nThe blade jammed.\nCheck it.", new String(Files.readAllBytes(local.toPath())));

		assertTrue(setup.comm.deleteEmail("jam2.email"));
		assertEquals(2, tab.emailNodes.getChildCount());
		assertFalse(new File(emails, "jam2.email").exists());
		// a file that is not there takes the error path
		assertFalse(setup.comm.loadEmailFile("none.email"));

		setup.setClosed(true);
	}
}
