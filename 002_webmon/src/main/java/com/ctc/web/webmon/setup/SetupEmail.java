package com.ctc.web.webmon.setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Email Notification tab: the controller's .email files in a tree, and the SMTP fields and message
 * of the one selected. It can be saved to the controller, saved to a local file or deleted.
 */
public class SetupEmail extends JPanel
{
	Setup5200 setup;
	DefaultMutableTreeNode emailNodes;
	DefaultTreeModel treeModel;
	JTree treeEmails;
	JTextField txtName, txtIP, txtPort, txtHelo, txtTo, txtFrom, txtCC, txtSubject;
	JTextArea txtMessage;

	public SetupEmail( Setup5200 setup)
	{
		this.setup = setup;
		setBackground( Color.lightGray);
		setLayout( new BorderLayout());

		emailNodes = new DefaultMutableTreeNode( "Emails");
		treeModel = new DefaultTreeModel( emailNodes);
		treeEmails = new JTree( treeModel);
		treeEmails.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		treeEmails.addTreeSelectionListener( new TreeSelectionListener()
		{
			public void valueChanged( TreeSelectionEvent e)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeEmails.getLastSelectedPathComponent();
				// Only a file node loads.
				if( (node == null) || (node == emailNodes))
					return;
				if( !SetupEmail.this.setup.comm.loadEmailFile( node.toString()))
					SetupEmail.this.setup.updateFailed();
			}
		});
		JScrollPane treeView = new JScrollPane( treeEmails);
		treeView.setPreferredSize( new Dimension( 150, 300));

		JPanel fields = new JPanel();
		fields.setBackground( Color.lightGray);
		fields.setLayout( new BoxLayout( fields, BoxLayout.PAGE_AXIS));
		txtName = addField( fields, "Email File Name (.email):");
		txtIP = addField( fields, "SMTP Server IP:");
		txtPort = addField( fields, "SMTP Port:");
		txtHelo = addField( fields, "HELO:");
		txtTo = addField( fields, "To:");
		txtFrom = addField( fields, "From:");
		txtCC = addField( fields, "CC:");
		txtSubject = addField( fields, "Subject:");
		fields.add( new JLabel( "Message:"));
		txtMessage = new JTextArea( 6, 40);
		JScrollPane messageView = new JScrollPane( txtMessage);
		messageView.setAlignmentX( LEFT_ALIGNMENT);
		fields.add( messageView);

		JButton btnSave = new JButton( "Save to Controller");
		btnSave.setToolTipText( "Create or replace this email file on the controller.");
		btnSave.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				if( !SetupEmail.this.setup.setEmail())
					SetupEmail.this.setup.updateFailed();
				else
					SetupEmail.this.setup.updateSuccessful();
			}
		});
		JButton btnFile = new JButton( "Save to File");
		btnFile.setToolTipText( "Save this email to a file on this computer.");
		btnFile.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				JFileChooser fc = SetupEmail.this.setup.fc;
				fc.setSelectedFile( new File( fc.getCurrentDirectory(), getNAME()));
				if( fc.showSaveDialog( SetupEmail.this) != JFileChooser.APPROVE_OPTION)
					return;
				if( !SetupEmail.this.setup.setEmail( fc.getSelectedFile()))
					SetupEmail.this.setup.updateFailed();
				else
					SetupEmail.this.setup.updateSuccessful();
			}
		});
		JButton btnDelete = new JButton( "Delete");
		btnDelete.setToolTipText( "Delete the selected email file from the controller.");
		btnDelete.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeEmails.getLastSelectedPathComponent();
				if( (node == null) || (node == emailNodes))
				{
					SetupEmail.this.setup.showErrorMessageBox( "Delete failed", "No email file selected.");
					return;
				}
				if( !SetupEmail.this.setup.promptDelete( node.toString()))
					return;
				if( !SetupEmail.this.setup.comm.deleteEmail( node.toString()))
					SetupEmail.this.setup.updateFailed();
				else
					SetupEmail.this.setup.updateSuccessful();
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.setBackground( Color.lightGray);
		btnPanel.add( btnSave);
		btnPanel.add( btnFile);
		btnPanel.add( btnDelete);

		JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, treeView, new JScrollPane( fields));
		add( splitPane, BorderLayout.CENTER);
		add( btnPanel, BorderLayout.SOUTH);
	}

	private JTextField addField( JPanel panel, String label)
	{
		JLabel lbl = new JLabel( label);
		lbl.setAlignmentX( LEFT_ALIGNMENT);
		panel.add( lbl);
		JTextField txt = new JTextField( 30);
		txt.setMaximumSize( new Dimension( 400, 20));
		txt.setAlignmentX( LEFT_ALIGNMENT);
		panel.add( txt);
		panel.add( Box.createRigidArea( new Dimension( 0, 4)));
		return txt;
	}

	public void clearTree()
	{
		emailNodes.removeAllChildren();
	}

	public void addNode( String name)
	{
		emailNodes.add( new DefaultMutableTreeNode( name));
	}

	public void refreshTree()
	{
		treeModel.reload();
		treeEmails.expandRow( 0);
	}

	/**
	 * Reads the reply to "cat name", up to the line holding only character 4: the [SMTP] key=value
	 * lines fill the fields, the lines after [SMTP_MESSAGE] the message. False on a timeout.
	 */
	public boolean loadEmailFile( String name)
	{
		boolean inMessage = false;
		StringBuffer message = new StringBuffer();
		txtName.setText( name);
		txtIP.setText( "");
		txtPort.setText( "");
		txtHelo.setText( "");
		txtTo.setText( "");
		txtFrom.setText( "");
		txtCC.setText( "");
		txtSubject.setText( "");
		while( true)
		{
			String Instr = setup.comm.controller.readLine();
			if( (Instr == null) || Instr.equals( ""))
			{
				txtMessage.setText( message.toString());
				return false;
			}
			if( Instr.equals( "\u0004"))
				break;
			if( Instr.equals( "[SMTP_MESSAGE]"))
				inMessage = true;
			else if( inMessage)
				message.append( message.length() > 0 ? "\n" : "").append( Instr);
			else if( Instr.indexOf( '=') > 0)
			{
				String key = Instr.substring( 0, Instr.indexOf( '='));
				String value = Instr.substring( Instr.indexOf( '=') + 1);
				if( key.equals( "IP")) txtIP.setText( value);
				else if( key.equals( "PORT")) txtPort.setText( value);
				else if( key.equals( "HELO")) txtHelo.setText( value);
				else if( key.equals( "TO")) txtTo.setText( value);
				else if( key.equals( "FROM")) txtFrom.setText( value);
				else if( key.equals( "CC")) txtCC.setText( value);
				else if( key.equals( "SUBJECT")) txtSubject.setText( value);
			}
		}
		txtMessage.setText( message.toString());
		return true;
	}

	/** The file name, with the .email extension the controller lists added when it is missing. */
	public String getNAME()
	{
		String name = txtName.getText().trim();
		if( !name.toLowerCase().endsWith( ".email"))
			name = name + ".email";
		return name;
	}

	public String getIP() { return txtIP.getText(); }

	public String getPORT() { return txtPort.getText(); }

	public String getHELO() { return txtHelo.getText(); }

	public String getTO() { return txtTo.getText(); }

	public String getFROM() { return txtFrom.getText(); }

	public String getCC() { return txtCC.getText(); }

	public String getSUBJECT() { return txtSubject.getText(); }

	public JTextArea getMESSAGE() { return txtMessage; }

	/** The fields are plain text fields, which hold no edit in progress: nothing to end. */
	public void stopEditting()
	{
	}
}
