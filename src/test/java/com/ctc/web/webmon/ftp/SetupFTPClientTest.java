package com.ctc.web.webmon.ftp;

import static org.junit.Assert.*;

import com.ctc.webbean.controller.UserLogin;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Device;
import standin.TestControllers;

public class SetupFTPClientTest {
	static Device press2;

	@BeforeClass
	public static void controllers() throws Exception {
		press2 = TestControllers.device("Press2");
	}

	@Test
	public void sessionListsMakesAndRemovesAFolderAndSendsAndReceivesAFile() throws Exception {
		SetupFTPClient ftp = new SetupFTPClient(TestControllers.login(), "127.0.0.3", "", null);
		TestControllers.show(ftp);
		assertTrue(ftp.isRunning());
		assertEquals("/>\r\n", ftp.hostPane.getText());
		assertTrue(ftp.dir(""));
		assertTrue(ftp.hostPane.getText().contains(" _system\r\n"));
		assertTrue(ftp.cd("/_system/Programs"));
		assertEquals("/_system/Programs", ftp.ftpPath);
		assertTrue(ftp.mkdir("backup"));
		assertTrue(new File(press2.root, "_system/Programs/backup").isDirectory());
		assertTrue(ftp.rmdir("backup"));
		assertFalse(new File(press2.root, "_system/Programs/backup").exists());

		File local = File.createTempFile("press", ".dso");
		FileWriter w = new FileWriter(local);
		w.write("program\r\n\u0001binary");
		w.close();
		final boolean[] ok = new boolean[1];
		TestControllers.answer(local);
		javax.swing.SwingUtilities.invokeAndWait(() -> ok[0] = ftp.send());
		assertTrue(ok[0]);
		File sent = new File(press2.root, "_system/Programs/" + local.getName());
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(sent.toPath()));

		File back = new File(Files.createTempDirectory("recv").toFile(), local.getName());
		TestControllers.answer(back);
		javax.swing.SwingUtilities.invokeAndWait(() -> ok[0] = ftp.get());
		assertTrue(ok[0]);
		assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(back.toPath()));
		// a typed "get NAME" receives that file into the place chosen
		File copy = new File(back.getParentFile(), "copy.dso");
		TestControllers.answer(copy);
		ftp.txtCommand.setText("get " + local.getName());
		javax.swing.SwingUtilities.invokeAndWait(() -> ftp.txtCommand.postActionEvent());
		assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals("", ftp.txtCommand.getText());
		assertTrue(ftp.deleteFile(local.getName()));
		assertFalse(sent.exists());
		List seen = TestControllers.closeDialogs();
		assertFalse(ftp.cd("/nowhere"));
		assertTrue(seen.get(0).toString().startsWith("FTP 'cd' Error"));
		ftp.setClosed(true);
	}

	@Test
	public void refusedOrMissingLoginTakesTheErrorPath() throws Exception {
		TestControllers.start();
		List seen = TestControllers.closeDialogs();
		SetupFTPClient refused = new SetupFTPClient(new UserLogin("admin", "wrong"), "127.0.0.3", "", null);
		assertFalse(refused.isRunning());
		assertEquals("Attempted connection to Controller and timed out.", seen.get(0));
		assertFalse(new SetupFTPClient(new UserLogin(null, null), "127.0.0.3", "", null).isRunning());
	}
}
