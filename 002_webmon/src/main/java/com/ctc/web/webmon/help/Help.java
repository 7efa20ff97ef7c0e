package com.ctc.web.webmon.help;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Class which instantiates Help as an internal frame
 */
public class Help extends JInternalFrame {
    /**
     *  The main Help class constructor
     *@param dirPath directory where help.html resides
     */
    public Help(final String dirPath) {
        // The flags make the frame resizable, closable, maximizable and iconifiable.
        super("Help", true, true, true, true);
        JEditorPane jep = createEditorPane(dirPath);
        JScrollPane scrollPane = new JScrollPane(jep);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // pack() uses this preferred size for the frame's opening size. The small minimum lets the
        // user shrink it almost completely.
        scrollPane.setPreferredSize(new Dimension(400, 300));
        scrollPane.setMinimumSize(new Dimension(10, 10));

        JPanel contentPane = new JPanel();
        BoxLayout box = new BoxLayout(contentPane, BoxLayout.X_AXIS);
        contentPane.setLayout(box);
        contentPane.add(scrollPane);
        getContentPane().add(contentPane, "Center");
        this.pack();
        this.setVisible(true);	// else no frame 
    }

    /** Creates a JEditorPane containing the HTML help file as specified by the user
     @param dirPath path to where help.html resides
     */
    private JEditorPane createEditorPane(final String dirPath) {	
        JEditorPane jep = new JEditorPane();
        jep.setEditable(false);	// shouldn't be able to edit page

        String helpFile = null;
        String localDirPath = dirPath;
        // A null or empty path falls back to the working directory.
        if (dirPath == null || dirPath.equals("")) {
            localDirPath = ".";
        }
        try {
            helpFile = new File(localDirPath, "help.html").toURI().toString();
            URL helpURL =  new URL(helpFile);
            displayURL(helpURL, jep);
        } catch (Exception ex) {
            System.err.println("Couldn't create help URL: " + helpFile);
            // Reached only when the URL cannot be built, since displayURL handles its own read
            // errors. The message goes at offset 0 of the still-empty document.
            try {
                Document doc = jep.getDocument();
                doc.insertString(0, "Could not access Help file?", null);
            } catch (BadLocationException blex) {}
        }
        return jep;
    }

    /**	Load page associated with 'url' in a  JEditorPane 
     @param url URL object containing help.html
     @param jep JEditorPane which will display help.html
     */
    private void displayURL(final URL url, final JEditorPane jep) {
        try {
            jep.setPage(url);
        } catch (IOException ioex) {
            // A read failure is logged and the pane says so.
            System.err.println("Attempted to read a bad URL: " + url);
            try {
                jep.getDocument().insertString(0, "Could not access Help file?", null);
            } catch (BadLocationException blex) {}
        }
    }
}
