/*
 * Opens Help on a folder relative to the working directory and polls until the editor pane inside
 * its scroll pane holds more than 100 characters.
 */
package com.ctc.web.webmon.help;

import static org.junit.Assert.*;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JPanel;

import org.junit.Test;

import standin.TestControllers;

public class HelpTest {

	@Test
	public void helpReadFromARelativeFolderShowsThePage() throws Exception {
		Help help = new Help("002_webmon/src/main/resources/com/ctc/web/webmon/help");
		JPanel content = (JPanel) help.getContentPane().getComponent(0);
		final JEditorPane page = (JEditorPane) ((JScrollPane) content.getComponent(0)).getViewport().getView();
		assertTrue(TestControllers.waitFor(() -> page.getDocument().getLength() > 100));
		help.dispose();
	}
}
