/*
 * Discovers controllers on the network and shows them in a tree inside a vertical, floatable
 * toolbar. The constructor builds the tree, its popup menu and buttons, then starts a background
 * thread running run(). That thread repeatedly sends a UDP request, either broadcast or sent to
 * the host when tunneling is on, and collects replies until two receive timeouts. It parses each
 * reply into an onlineEntry and merges the set into Controllers before reloading the tree model.
 * Clicking a leaf records that controller's group, path, IP and type in the active* fields, which
 * the popup menu actions pass to the main screen.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.WebMON;
import com.ctc.webbean.controller.UserLogin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Discovery extends JToolBar implements Runnable {		// inherit the JToolBar
	/**
	 * Cleared by shutdown() from another thread; run() checks it on every outer pass, so volatile
	 * makes the cleared value visible there.
	 */
	volatile Thread thrd;										// Thread handle
	JTree treeOnline;
	protected DefaultTreeModel treeModelMonitor;
	JTree treeControllers;
    Color background;
    ArrayList onlineList = new ArrayList();
    JMenuItem ipItem;
    /**
     * The active* fields are set by PopupTrigger just before the popup is shown, and read by the
     * menu actions, so each action works on the leaf last right-clicked.
     */
    String activeController;
    String activeGroup;
    String activePath;
    String activeIP;
    String activeType;
    protected JPopupMenu m_popup;
    Controllers onlineControllers;
    protected TreePath m_clickedPath;
    WebMON mainScreen;
    /**
     * Written by the tunnel button on the Swing thread and read by run() at the start of each
     * scan, hence volatile.
     */
    volatile boolean tunnelActive = false;
    String host;
    /**
     * True when the host string starts with "COM"; in that case the tunnel socket is never
     * connected and the tunnel button refuses to enable.
     */
    boolean hostSerial;
    UserLogin login;
    
    protected int RESPONSE_PORT = 21892;
    protected int BROADCAST_PORT = 21896;
    /**
     * Milliseconds run() sleeps after a scan that found at least one controller; empty scans retry
     * without this pause.
     */
    protected int refreshRate = 5000;
    
    
	/**
	 * The tree and onlineControllers are built by createToolBar() before the thread starts,
	 * because run() uses both from its first pass.
	 */
	public Discovery(UserLogin login_, WebMON setup, String host_) {
		super(JToolBar.VERTICAL);
		mainScreen = setup;
		host = host_;
		login = login_;
		if(host_.startsWith("COM"))
			hostSerial = true;
		else
			hostSerial = false;
        background = Color.lightGray;
        createToolBar();

        thrd = new Thread(this);				// setup and start the discovery thread
        thrd.start();
	}
	
	public boolean isSerial()
	{
		return hostSerial;
	}
	
    protected void createToolBar() {
        setFloatable(true);
        
        add(Box.createRigidArea(new Dimension(0, 10)));
        setPreferredSize(new Dimension(200, 200));
        add(setupDiscoveryTree());
        add(Box.createRigidArea(new Dimension(0, 10)));
    }
    
    private void createNodes(DefaultMutableTreeNode top) {
    }
    
    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path) {
        // Looks the resource up relative to this class's classpath; a missing file is logged and
        // yields null, so callers must accept a null icon.
        java.net.URL imgURL = Discovery.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }
    
    /**
     * The single root node "CTC" is both the model root and the root handed to Controllers; run()
     * reloads this model after each round of Controllers calls so the view shows the result.
     */
    private JPanel setupDiscoveryTree() {
    	JPanel savePanel = new JPanel();
        DefaultMutableTreeNode monitorNodes = new DefaultMutableTreeNode("CTC");
        treeModelMonitor = new DefaultTreeModel(monitorNodes);
        treeControllers = new JTree(treeModelMonitor);
        treeControllers.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeControllers.setVisibleRowCount(20);
        CustomCellRenderer renderer = new CustomCellRenderer(this);
        treeControllers.setCellRenderer(renderer);
        setupTree();
        onlineControllers = new Controllers(monitorNodes);
        expandAll(treeControllers);

    	savePanel.setLayout(new BoxLayout(savePanel, BoxLayout.PAGE_AXIS));
    	savePanel.setBackground(background);
    	savePanel.add(Box.createRigidArea(new Dimension(0, 10)));
    	savePanel.add(new JLabel("Network Discovery:"));
        savePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        
        // Add some buttons
        final JButton btnDiscovery = new JButton("Hide Discovery");
        btnDiscovery.setToolTipText("<html><pre>Remove this toolbar from view.  This only\r\n" +
        		"stops the view, not the periodic network\r\n" +
        		"scans for controllers.</pre>");
        btnDiscovery.setMnemonic('H');
        final JButton btnTunnel = new JButton("Enable Tunneling");
        btnTunnel.setToolTipText("<html><pre>Tunneling is required when the host executing WebMON II is\r\n" +
        		"on another network, such as the Internet.  The broadcasts\r\n" +
        		"used to detect controllers can not pass through\r\n" +
        		"a gateway.  Tunneling enables the controller that served\r\n" +
        		"up this applet to do the broadcasts for WebMON II and relay\r\n" +
        		"them directly back via UDP to the hosts IP Address.</pre>");
        btnTunnel.setMnemonic('E');

        // Finish up and add the panel to the toolbar
        JScrollPane treeView = new JScrollPane(treeControllers);
        savePanel.add(treeView);
        savePanel.add(btnDiscovery);
        savePanel.add(btnTunnel);
        savePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        savePanel.add(new JSeparator(JSeparator.HORIZONTAL));
        savePanel.add(Box.createRigidArea(new Dimension(0, 10)));

        // Enabling takes effect only for a network host; for a serial host the button text stays
        // unchanged and tunnelActive stays false. Disabling always works.
        btnTunnel.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		if(btnTunnel.getText().equals("Enable Tunneling")) {
        			if(!isSerial()) {
        				btnTunnel.setText("Disable Tunneling");
        				tunnelActive = true;
        			}
        		} else {
    				btnTunnel.setText("Enable Tunneling");
    				tunnelActive = false;
        		}
        	}
        });
        btnDiscovery.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		// Only hides the toolbar; the discovery thread keeps running.
        		setVisible(false);
        	}
        });
        return savePanel;
    }
    
    /**
     * Draws the root with the logo icon and every leaf with the device icon; inner group nodes
     * keep the default icons. If an icon file is missing, its null icon is skipped and the default
     * stays.
     */
    static class CustomCellRenderer extends DefaultTreeCellRenderer {
		ImageIcon rootIcon;
		ImageIcon leafIcon;
		final Discovery owner;
		public CustomCellRenderer(Discovery discovery) {
			owner = discovery;
            rootIcon = createImageIcon("/com/ctc/web/webmon/images/logo16.png");
            leafIcon = createImageIcon("/com/ctc/web/webmon/images/device16.png");
        }
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // The superclass call sets the text, colours and default icon first; the icon is then
            // overridden where a custom one applies.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object nodevalue = node.getUserObject();
            
            if (node.getParent() == null && rootIcon != null) {
            	setIcon(rootIcon);
            } else if(leaf && leafIcon != null) {
            	setIcon(leafIcon);
            }
            
            return this;
        }
        
        /** Returns an ImageIcon, or null if the path was invalid. */
        ImageIcon createImageIcon(String path) {
            java.net.URL imgURL = Discovery.class.getResource(path);
            if (imgURL != null) {
                return new ImageIcon(imgURL);
            } else {
                System.err.println("Couldn't find file: " + path);
                return null;
            }
        }
        
    }
    
    public void expandAll(JTree tree) {
        // getRowCount() is re-read each pass, and expanding a row adds its children as new rows,
        // so nested groups below it are also reached and expanded.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    public void expandAll2Last(JTree tree) {
    	// Scrolling to the last leaf makes every node above it on that path visible; with a
    	// childless root, getLastLeaf() returns the root itself.
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    	tree.scrollPathToVisible(new TreePath(root.getLastLeaf().getPath()));
    }

    public void collapseAll(JTree tree) {
        // Works from the bottom up so collapsing a row does not shift the indexes of rows still to
        // be visited.
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            tree.collapseRow(row);
        }
    }
    
    private void setupTree() {
		// Add a popup menu
		m_popup = new JPopupMenu();
		
		// Placeholder text; PopupTrigger replaces it with "type, IP" before each show. Disabled so
		// it acts as a header, not a command.
		ipItem = new JMenuItem("255.255.255.255");
		m_popup.add(ipItem);
		m_popup.addSeparator();
		ipItem.setEnabled(false);
		
		JMenuItem item1 = new JMenuItem("Setup");
		item1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		System.out.println("Setup request");
				// Controllers whose type is "5100" get an error dialog instead of the setup
				// window; Tasks below applies the same check.
				if(activeType.equals("5100")) {
					notSupportedDialog();
				} else {
					mainScreen.mainframe.openSetupWindow(login, activeIP, activePath);
				}
        	}
        });
		m_popup.add(item1);
		
		m_popup.addSeparator();
		
		item1 = new JMenuItem("Monitor DataTable");
		item1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		System.out.println("DataTable request");
        		mainScreen.mainframe.openDataTableWindow(login, activeIP,activePath);
        	}
        });
		m_popup.add(item1);
		item1 = new JMenuItem("Monitor Resources");
		item1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		System.out.println("Resources request");
        		mainScreen.mainframe.openResourceWindow(login, activeIP, activePath);
        	}
        });
		m_popup.add(item1);
		
		item1 = new JMenuItem("Monitor Tasks");
		item1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		System.out.println("Tasks request");
				if(activeType.equals("5100")) {
					notSupportedDialog();
				} else {
					mainScreen.mainframe.openTasksWindow(login, activeIP, activePath);
				}
        	}
        });
		m_popup.add(item1);
		
		m_popup.addSeparator();

		item1 = new JMenuItem("Transfer Files (FTP)");
		item1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		System.out.println("FTP");
        		mainScreen.mainframe.openFTPWindow(login, activeIP, activePath);
        	}
        });
		m_popup.add(item1);

		m_popup.addSeparator();

		m_popup.addSeparator();

		item1 = new JMenuItem("Monitor DataPanel");
		item1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		System.out.println("DataPanel monitor request");
        		mainScreen.mainframe.openUserWidgetsWindow(login, activeIP, activePath);
        	}
        });
		m_popup.add(item1);
		
		treeControllers.add(m_popup);
		treeControllers.addMouseListener(new PopupTrigger(this));

	}

	/**
	 * Opens the controller popup on a single-click release over a leaf. The tree path text, for
	 * example "[CTC, grp, pump1]", is stripped of its brackets and split into parts. With a path
	 * count of 3, the loop joins the first two into "CTC.grp" and the last, "pump1", becomes the
	 * controller, giving activePath "CTC.grp.pump1".
	 */
	static class PopupTrigger extends MouseAdapter {
		final Discovery owner;
		PopupTrigger(Discovery discovery) {
			owner = discovery;
		}
		public void mouseReleased(MouseEvent e) {
			if (e.getClickCount() ==  1) {
				int x = e.getX();
				int y = e.getY();
				
				int selRow = owner.treeControllers.getRowForLocation(e.getX(), e.getY());
				TreePath path = owner.treeControllers.getPathForLocation(x, y);
				if(path != null) {
					if(selRow != -1) {
						owner.m_clickedPath = path;
						
				        String selection = path.toString();
				        System.out.println(selection);
				        
				    	// The leaf test uses the tree's current selection rather than the clicked
				    	// path; a root with no children counts as a leaf but has a path count of
				    	// 1, so no popup follows.
				    	DefaultMutableTreeNode node = (DefaultMutableTreeNode) owner.treeControllers.getLastSelectedPathComponent();
                        if(node != null  && node.isLeaf()) {
                            String[] valueSet = selection.split(", ");
                            int num = path.getPathCount();
							valueSet[0] = valueSet[0].substring(1);
							valueSet[valueSet.length-1] = valueSet[valueSet.length-1].substring(0, valueSet[valueSet.length-1].length()-1);
                            selection = "";
                            // num is reduced by one so the loop copies every part except the last
                            // into the group; inc then indexes that last part.
                            if(num>=2) {
                            	num--;
                                int inc = 0;
    							for(;num != 0; num--) {
    								if(selection.length() > 0) selection += ".";
    								selection += valueSet[inc];
    								inc++;
    							}
    							String controller = valueSet[inc];
    							
    							owner.activeController = controller;
    							owner.activeGroup = selection;
    							owner.activePath = selection +"." + controller;
    							owner.activeIP = owner.onlineControllers.getControllerIP(owner.activePath);
    							owner.activeType = owner.onlineControllers.getControllerType(owner.activePath);
    							
    					        System.out.println(owner.activePath);
    					        // If no IP is known for this path, the popup is not shown and the
    					        // active* fields keep the values just set.
    					        if(owner.activeIP.length()==0)
    					        	return;
    					        owner.ipItem.setText(owner.activeType+", "+owner.activeIP);
    					        
    							owner.m_popup.show(owner.treeControllers, x, y);
							}
						}
					}
				}
			}
		}
	}
	
	private void notSupportedDialog() {
		JOptionPane.showMessageDialog(this, "This controller does not support this function.",
				"Unsupported error",
				JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * names[0] must match the root's text, and each following entry must match one level deeper,
	 * so {"CTC","grp","pump1"} finds that leaf.
	 */
	public TreePath findByName(JTree tree, String[] names) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		return find2(tree, new TreePath(root), names, 0, true);
	}

	/**
	 * Compares this node, or its toString() when byName is set, with the entry at its depth. A
	 * mismatch prunes the branch, a match at the last depth returns the path, and otherwise each
	 * child is searched depth-first with the first hit returned.
	 */
	private TreePath find2(JTree tree, TreePath parent, Object[] _nodes, int depth, boolean byName) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		Object o = node;

		if (byName) {
			o = o.toString();
		}

		if (o.equals(_nodes[depth]))
		{
			if (depth == _nodes.length - 1) {
				return parent;
			}
		} else
			return null;

		if (node.getChildCount() >= 0) {
			for (Enumeration e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				TreePath result = find2(tree, path, _nodes, depth + 1, byName);
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}
	
	/**
	 * Walks parent links up to the root, then reverses the list so the TreePath runs root first.
	 */
	public TreePath getPath(TreeNode node) {
		ArrayList list = new ArrayList();

		// Add all nodes to list
		while (node != null) {
			list.add(node);
			node = node.getParent();
		}
		Collections.reverse(list);

		// Convert array of nodes to TreePath
		return new TreePath(list.toArray());
	}
	
	/**
	 * The interrupt makes the sleep in delay() throw, which ends the loop and closes the sockets.
	 * A thread blocked in receive() is not interrupted; the loop ends when it next finds thrd
	 * cleared.
	 */
	public void shutdown() {				// stop the discovery thread
        System.out.println("Shutdown MainFrame thread");
		if(thrd != null) {
			thrd.interrupt();
			// Clearing the handle is what the loop condition in run() tests; the interrupt alone
			// only ends a pending sleep.
			thrd = null;
		}
	}

	public void run() {							// run the discovery loop
    	boolean loopflag = true;
    	System.out.println("discovery thread started");
    	// The target address can be overridden by the ctc.broadcast system property; otherwise the
    	// limited broadcast address is used.
    	String broadcastAddress = System.getProperty("ctc.broadcast", "255.255.255.255");
    	DatagramPacket packet = null;
        byte[] buffer = new byte[1024];
        DatagramSocket txSocket = null;
    	DatagramSocket tunnelSocket = null;
        DatagramSocket rxSocket = null;
        DatagramPacket tx_packet = null;
        DatagramPacket tunnel_packet = null;
        ArrayList discoveryList = null;
        int rxport = RESPONSE_PORT;
        
        // Try a contiguous block to find an open UDP socket
        while(true) {
        	try {
        		rxSocket = new DatagramSocket(rxport);
        		// The 2-second timeout is what lets the inner receive loop below count down and
        		// finish.
        		rxSocket.setSoTimeout(2000);
        		break;
        	} catch (SocketException err) {
				rxport--;
			} catch (Exception err) {
				System.out.println("RX Socket open error, security?");
				err.printStackTrace(System.err);
				return;
			}
        }
        
		// The bound receive port is embedded in both request texts, so replies can reach whichever
		// port was actually opened.
		String polltxt="CTC_DISCOVERY_REQUEST V1.00: Port - "+rxport+".";
        byte[] pollmessage = polltxt.getBytes();
        int msglength = pollmessage.length;

        String tunneltxt="CTC_TUNNEL_REQUEST V1.00   : Port - "+rxport+".";
        byte[] tunnelmessage = tunneltxt.getBytes();
        
        try {
			tx_packet = new DatagramPacket(pollmessage, msglength);
			tunnel_packet = new DatagramPacket(tunnelmessage, msglength);
	        txSocket = new DatagramSocket();
	        tunnelSocket = new DatagramSocket();
		} catch (Exception e2) {
		}
		if(loopflag) {
	        //outer loop
		   try {
			txSocket.connect(new InetSocketAddress(broadcastAddress, BROADCAST_PORT));
			if(!isSerial()) {
				// The tunnel socket is aimed at the host this program was started with, on the
				// same port as the broadcast.
				tunnelSocket.connect(new InetSocketAddress(host, BROADCAST_PORT));
				tunnelSocket.setSoTimeout(1500);
			}
			txSocket.setSoTimeout(1500);
			while (loopflag && thrd != null) {
	            // Send the discovery request, through the tunnel when it is enabled
				if(tunnelActive)
					tunnelSocket.send(tunnel_packet);
				else
					txSocket.send(tx_packet);
	            
	            discoveryList = new ArrayList();
	            
				//Inner loop, looking for responses, but quit after we hit the timeout limit
				int timeloop = 2;
	            discoveryList.clear();
    			while (timeloop>0) {
					try {
						packet = new DatagramPacket(buffer, buffer.length);
						rxSocket.receive(packet);
					} catch (IOException err) {
						timeloop--;
						continue;
					}
					
			        String newmsg = new String(buffer, 0, packet.getLength());
			        int index = newmsg.indexOf("[END_DISCOVERY_REQUEST]");
			        // Only messages containing the end marker after their first character are
			        // parsed; the marker and anything after it are dropped.
			        if(index > 0) {
				        newmsg = newmsg.substring(0, index);
				        
				        String typeFamily = fieldBetween(newmsg, "Local ", 6, "Serial ");

				        String systemName = fieldBetween(newmsg, "DNS Name:", 10, "DHCP");
				        
				        // +12 skips "Group Name:" and its space, and -3 drops the three characters
				        // before "IP Address". When the label is missing or the span has fewer than two
				        // characters, the group stays "CTC".
				        int grpidx = newmsg.indexOf("Group Name:")+12;
				        int grpend = newmsg.indexOf("IP Address") - 3;
						String ipAddress = fieldBetween(newmsg, "IP Address =", 13, "MAC Address");
						
						// A reply missing any of the three required fields is skipped rather than
						// added with partial data.
						if(typeFamily == null || systemName == null || ipAddress == null)
							continue;
						
						String groupName = "CTC";
						if(grpend>grpidx+1 && newmsg.indexOf("Group Name:") != -1) groupName = "CTC."+newmsg.substring(grpidx, grpend).trim();

						onlineEntry newItem = new onlineEntry();
						newItem.systemName = systemName;
						newItem.ipAddress = ipAddress;
						newItem.type = typeFamily;
						newItem.groupName = groupName;
						newItem.pathName = groupName+"."+systemName;
						newItem.retString = newmsg;
						discoveryList.add(newItem);
			        } 
				}
	            // An empty scan clears the Controllers tree and the saved list, so the next
	            // non-empty scan takes the first-time branch below.
	            if(discoveryList.size() == 0) {
	            	onlineControllers.removeAll();
					onlineList.clear();
					// redraw the tree - we found no controllers
					treeModelMonitor.reload();
					expandAll(treeControllers);
	            } else {
	            	
	            	// Captured before the model is changed so it can be restored after the reload
	            	// at the end of this branch.
	            	TreePath currentSelection = (TreePath)treeControllers.getSelectionPath();
	            	// First scan, or first after an empty one: the new list becomes the saved list
	            	// and every entry is added.
	            	if(onlineList.size() == 0) {
	            		onlineList = discoveryList;
	            		int j=0, i=onlineList.size();
	            		while(i != 0) {
	            			onlineEntry item = (onlineEntry)onlineList.get(j);
	            			onlineControllers.addController(item.pathName, item.ipAddress, item.type);
	            			i--;
	            			j++;
	            		}
	            		if(onlineList.size() != 0) {
	            			treeModelMonitor.reload();
	            			expandAll(treeControllers);
	            		}
	            	} else {
	            		// This merges the new scan into the tree. New paths are added, known paths
	            		// whose IP changed are updated, and paths not seen again are removed. The
	            		// selection is saved first and restored after the reload below.
	        			// find all in the new list that match the list save
	            		boolean matched = false;
	            		// For each new entry, the saved list is searched by pathName; a match with
	            		// a different IP is updated, and an entry with no match is added. matched
	            		// is reset for each entry.
	            		int i;
	            		for(i=discoveryList.size()-1;i >= 0;i--) {
	            			onlineEntry newEntry = (onlineEntry)discoveryList.get(i);
	            			Iterator e1 = onlineList.iterator();
	            			while(e1.hasNext()) {
	            				onlineEntry entry = (onlineEntry)e1.next();
	            				if(entry.pathName.equals(newEntry.pathName)) {
		            				if(entry.ipAddress.equals(newEntry.ipAddress) ) {
	            						matched = true;
	            					} else {
	            						onlineControllers.updateControllerIP(newEntry.pathName, newEntry.ipAddress, newEntry.type);
	                					matched = true;
	            					}
	            					break;
	        					}
		            		}
	            			if(!matched) {
	            				// add this one.
	            				onlineControllers.addController(newEntry.pathName, newEntry.ipAddress, newEntry.type);
	            			}
	            			matched = false;
	            		}
	            		
	            		// remove saved entries that were not discovered again
	            		matched = false;
	            		// Second pass in the other direction: each saved entry whose pathName is
	            		// absent from the new scan is removed from Controllers.
	            		for(i=onlineList.size()-1;i>=0;i--) {
	            			onlineEntry oldEntry = (onlineEntry)onlineList.get(i);
	            			Iterator e1 = discoveryList.iterator();
	            			while(e1.hasNext()) {
	            				onlineEntry newEntry = (onlineEntry)e1.next();
	            				if(newEntry.pathName.equals(oldEntry.pathName) ) {
	            					matched = true;
	            					break;
	            				}
	            			}
	            			if(!matched) {
	            				onlineControllers.removeController(oldEntry.pathName);
	            			}
	            			matched = false;
	            		}
	            		
		            	onlineList.clear();
		            	// The new scan becomes the baseline that the next scan is compared
		            	// against.
		            	onlineList = discoveryList;
	            	}
            		treeModelMonitor.reload();
            		expandAll(treeControllers);
            		// reload() clears the selection
            		treeControllers.setSelectionPath(currentSelection);
	            	// delay until we loop again
	            	delay(refreshRate);
	            }
			}
		} catch (UnknownHostException err) {
			System.out.println("UnknownHostException");
			err.printStackTrace(System.err);
		} catch (IOException err) {
			System.out.println("IOException2");
			err.printStackTrace(System.err);
		} catch (InterruptedException err) {
			System.out.println("Interrupted Exception");
			err.printStackTrace(System.err);
		} finally {
			// The finally closes all three sockets whichever way the loop ends, including through
			// the interrupt from shutdown().
			txSocket.close();
			rxSocket.close();
			tunnelSocket.close();
		}
	}
	}

	/**
	 * An interrupt during the sleep throws InterruptedException out to run(), which ends the
	 * discovery loop.
	 */
	public void delay(int time) throws InterruptedException {
		Thread.sleep(time);
	 }

	/**
	 * Returns the trimmed text from offset characters past startTag up to endTag, or null when
	 * either tag is missing or the start passes the end. With "DNS Name: pump1 DHCP" and offset
	 * 10, the result is "pump1".
	 */
	private static String fieldBetween(String msg, String startTag, int offset, String endTag) {
		int start = msg.indexOf(startTag);
		int end = msg.indexOf(endTag);
		if (start < 0 || end < 0)
			return null;
		start += offset;
		if (start > end)
			return null;
		return msg.substring(start, end).trim();
	}


	/**
	 * One parsed reply. pathName, which is groupName plus "." plus systemName, is the key used to
	 * match entries between scans and to address Controllers; retString keeps the reply text up to
	 * the end marker.
	 */
	class onlineEntry {
		String ipAddress;
		String systemName;
		String groupName;
		String type;
		String pathName;
		String retString;
	}

}
