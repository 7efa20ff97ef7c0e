package com.ctc.web.user.controller;

import com.ctc.web.user.UserWeb;
import com.ctc.webbean.controller.Panels;
import com.ctc.webbean.controller.UserLogin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Toolbar showing the controllers found by periodic network discovery.
 */
public class Discovery extends JToolBar implements Runnable {

   volatile Thread thrd;
   JTree treeOnline;
   protected DefaultTreeModel treeModelMonitor;
   JTree treeControllers;
   Color background;
   ArrayList onlineList = new ArrayList();
   JMenuItem ipItem;
   String activeController;
   String activeGroup;
   String activePath;
   String activeIP;
   protected JPopupMenu m_popup;
   Controllers onlineControllers;
   protected TreePath m_clickedPath;
   public UserWeb mainScreen;
   volatile boolean tunnelActive = false;
   String host;
   boolean hostSerial;
   UserLogin login;
   ArrayList panelEntries = new ArrayList();
   /**
    * This is the first port tried for replies. The bound port may be lower when it is taken.
    */
   protected int RESPONSE_PORT = 21892;
   protected int BROADCAST_PORT = 21896;
   protected int refreshRate = 5000;

   /**
    * Creates the toolbar and starts the discovery thread.
    */
   public Discovery(UserLogin user, UserWeb setup, String host) {

      super(SwingConstants.VERTICAL);
      mainScreen = setup;
      this.host = host;
      login = user;
      // A host string starting with "COM" marks a serial connection. host must not be null.
      if ( host.startsWith("COM") ) {
         hostSerial = true;
      } else {
         hostSerial = false;
      }
      background = Color.lightGray;
      createToolBar();
      // The thread is started last because run uses the tree, model and onlineControllers built by
      // createToolBar.
      thrd = new Thread(this);
      thrd.start();
   }
   
   public boolean isSerial() {
      return hostSerial;
   }

   /** Create toolbar button panel. */
   protected void createToolBar() {
      setFloatable(true);

      add(Box.createRigidArea(new Dimension(0, 10)));
      setPreferredSize(new Dimension(200, 200));
      add( setupDiscoveryTree() );
      add(Box.createRigidArea(new Dimension(0, 10)));
   }

   private void createNodes(DefaultMutableTreeNode top) {}

   /**
    * Creates an image to be used as icon
    *
    * @param path resource path of the image
    */
   protected static ImageIcon createImageIcon(String path) {

      java.net.URL imgURL = Discovery.class.getResource(path);

      if (imgURL != null) {

         return new ImageIcon(imgURL);
      } else {
         System.err.println("Couldn't find file: " + path);

         return null;
      }
   }

   /**
    * Builds the panel holding the discovery tree and its buttons.
    *
    * @return the tree panel
    */
   private JPanel setupDiscoveryTree() {
      JScrollPane treeView;
      DefaultMutableTreeNode monitorNodes = new DefaultMutableTreeNode("CTC");
      treeModelMonitor = new DefaultTreeModel(monitorNodes);
      treeControllers = new JTree(treeModelMonitor);
      treeControllers.getSelectionModel().setSelectionMode(
              TreeSelectionModel.SINGLE_TREE_SELECTION);
      treeControllers.setVisibleRowCount(20);

      // Render tree
      CustomCellRenderer renderer = new CustomCellRenderer(this);

      treeControllers.setCellRenderer(renderer);

      // Setup popup for tree
      setupTree();
      onlineControllers = new Controllers(monitorNodes);

      expandAll(treeControllers);

      JPanel treePanel = new JPanel();
      treePanel.setLayout(new BoxLayout(treePanel, BoxLayout.PAGE_AXIS));
      treePanel.setBackground(background);
      treePanel.add(Box.createRigidArea(new Dimension(0, 10)));
      treePanel.add(new JLabel("Network Discovery:"));
      treePanel.add(Box.createRigidArea(new Dimension(0, 10)));
      final JButton btnDiscovery = new JButton("Hide Discovery");
      btnDiscovery.setToolTipText("<html><pre>Remove this toolbar from view.  This only\r\nstops the view, not the periodic network\r\nscans for controllers.</pre>");
      btnDiscovery.setMnemonic(KeyEvent.VK_H);
      final JButton btnTunnel = new JButton("Enable Tunneling");
      btnTunnel.setToolTipText("<html><pre>Tunneling is required when the host executing WebMON II is\r\non another network, such as the Internet.  The broadcasts\r\nused to detect controllers can not pass through\r\na gateway.  Tunneling enables the controller that served\r\nup this applet to do the broadcasts for WebMON II and relay\r\nthem directly back via UDP to the hosts IP Address.</pre>");
      btnTunnel.setMnemonic(KeyEvent.VK_E);
      treeView = new JScrollPane(treeControllers);
      treePanel.add(treeView);
      treePanel.add(btnDiscovery);
      treePanel.add(btnTunnel);
      treePanel.add(Box.createRigidArea(new Dimension(0, 10)));
      treePanel.add(new JSeparator(SwingConstants.HORIZONTAL));
      treePanel.add(Box.createRigidArea(new Dimension(0, 10)));

      btnTunnel.addActionListener(
              new ActionListener() {

         public void actionPerformed(ActionEvent e) {

            if (btnTunnel.getText().equals("Enable Tunneling")) {
               // On a serial host the click leaves the button and tunnelActive unchanged.
               if ( !isSerial() ) {

                  btnTunnel.setText("Disable Tunneling");
                  tunnelActive = true;
               }
            } else {
               btnTunnel.setText("Enable Tunneling");
               tunnelActive = false;
            }
         }
      } );
      btnDiscovery.addActionListener(
              new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            // This only hides the toolbar. The discovery thread keeps polling.
            setVisible(false);
         }
      } );

      return treePanel;
   }

   /**
    * Tree cell renderer using custom icons for the root and the controllers.
    */
   static class CustomCellRenderer extends DefaultTreeCellRenderer {

      ImageIcon rootIcon;
      ImageIcon leafIcon;
      final Discovery discovery;

      /**
       * Creates a new CustomCellRenderer object.
       */
      public CustomCellRenderer(Discovery discovery) {
         super();
         this.discovery = discovery;
         rootIcon = createImageIcon("/com/ctc/web/user/images/logo16.png");
         leafIcon = createImageIcon("/com/ctc/web/user/images/device16.png");
      }

      public Component getTreeCellRendererComponent(JTree tree,
              Object value, boolean sel, boolean expanded, boolean leaf,
              int row, boolean hasFocus) {

         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                 row, hasFocus);

         DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

         // The root (no parent) and leaves get the custom icons. Inner nodes, or nodes whose icon
         // resource is missing, keep the default icons.
         if ((node.getParent() == null) && (rootIcon != null)) {
            setIcon(rootIcon);
         } else {

            if (leaf && (leafIcon != null)) {
               setIcon(leafIcon);
            }
         }

         return this;
      }

      /**
       * Creates an image to be used as icon
       *
       * @param path resource path of the image
       * @return the icon, or null if the resource is missing
       */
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

   /**
    * expand all tree nodes
    *
    * @param tree tree to expand
    */
   public void expandAll(JTree tree) {

      // getRowCount is re-read on every pass, so rows revealed by an expansion are expanded as
      // well.
      for (int row = 0; row < tree.getRowCount(); row++) {
         tree.expandRow(row);
      }
   }

   /**
    * expand all nodes until last leaf
    *
    * @param tree tree to expand
    */
   public void expandAll2Last(JTree tree) {

      DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
      // Scrolling to the last leaf also expands its ancestors so that the leaf row exists.
      tree.scrollPathToVisible(new TreePath(root.getLastLeaf().getPath()));
   }

   /**
    * collapse all tree nodes
    *
    * @param tree tree to collapse
    */
   public void collapseAll(JTree tree) {

      // Collapsing from the bottom row upward keeps the indexes of the rows not yet visited from
      // shifting.
      for (int row = tree.getRowCount() - 1; row >= 0; row--) {
         tree.collapseRow(row);
      }
   }

   private void setupTree() {

      m_popup = new JPopupMenu();
      ipItem = new JMenuItem("255.255.255.255");
      m_popup.add(ipItem);
      m_popup.addSeparator();
      // The disabled first item serves only as a label showing the type and IP of the clicked
      // controller.
      ipItem.setEnabled(false);
      // Entries are separated by ";", and each must contain ":" and ".xml" or it is skipped.
      // ":Main.xml" yields "Main" (text up to ".xml"), and "Main:Main.xml" yields "Main" (text
      // before ":").
      String valueSet[] = mainScreen.getFiles().split(";");
      for (int i = 0; i != valueSet.length; i++) {
         int idx = valueSet[i].indexOf(":");
         if (idx == -1) {
            continue;
         }
         int idxXML = valueSet[i].indexOf(".xml");
         if (idxXML == -1) {
            continue;
         }

         // Extract panel name
         String panelName = null;
         if (idx == 0) {
            System.out.println("valueSet1 i=" + i + " idxXML=" + idxXML);
            panelName = valueSet[i].substring(1, idxXML);
         } else {
            System.out.println("valueSet2 i=" + i + " idxXML=" + idxXML + " idx=" + idx);
            panelName = valueSet[i].substring(0, idx);
         }
         final JMenuItem item1 = new JMenuItem(panelName);
         item1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               Panels pName = null;
               // A JMenuItem's action command defaults to its text, so this is the panel name the
               // item was built with.
               String panelName = e.getActionCommand();
               for (int i = 0; i != mainScreen.projectEntries.size(); i++) {
                  if (((Panels) mainScreen.projectEntries.get(i)).findOwner(mainScreen.getProjectName(), panelName)) {
                     pName = (Panels) mainScreen.projectEntries.get(i);
                     pName.changeScreen(activeIP, panelName, activePath);
                     break;
                  }
               }
            }
         });
         m_popup.add(item1);
      }

      treeControllers.add(m_popup);
      treeControllers.addMouseListener(new PopupTrigger(this));
   }

   static class PopupTrigger extends MouseAdapter {

      final Discovery discovery;

      PopupTrigger(Discovery discovery) {
         this.discovery = discovery;
      }

      public void mouseReleased(MouseEvent e) {

         int selRow;
         int num;
         String valueSet[];

         // Only single-click releases are handled. The popup appears only for leaves that resolve
         // to a controller.
         if (e.getClickCount() == 1) {

            int x = e.getX();
            int y = e.getY();

            selRow = discovery.treeControllers.getRowForLocation(e.getX(), e.getY());

            TreePath path = discovery.treeControllers.getPathForLocation(x, y);

            if ((path == null) || (selRow == -1)) {
               return;
            }

            discovery.m_clickedPath = path;
            String selection = path.toString();
            System.out.println(selection);

            // only act when the selected node is a leaf
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) discovery.treeControllers.getLastSelectedPathComponent();

            if (node == null) {
               return;
            }
            if (node.isLeaf()) {
               // TreePath.toString gives "[CTC, Plant, Unit1]". The brackets are stripped from the
               // first and last parts, giving group "CTC.Plant", controller "Unit1" and activePath
               // "CTC.Plant.Unit1".
               valueSet = selection.split(", ");
               num = path.getPathCount();
               int offset = 0;
               String controller;
               String group = "";
               valueSet[0] = valueSet[0].substring(1);
               int lgth = valueSet.length - 1;
               valueSet[lgth] = valueSet[lgth].substring(0, valueSet[lgth].length() - 1);
               // A path of one element is the root alone and has no controller.
               if (num < 2) {
                  return;
               }
               num = num - 1;
               while (num != offset) {
                  if (group.length() > 0) {
                     group += ".";
                  }
                  group += valueSet[offset];
                  offset++;
               }
               controller = valueSet[offset];
               discovery.activeController = controller;
               discovery.activeGroup = group;
               discovery.activePath = group + "." + controller;
               discovery.activeIP = discovery.onlineControllers.getControllerIP(discovery.activePath);
               System.out.println(discovery.activePath);
               // The popup is shown only when the path resolves to a non-empty IP. The activeIP
               // and activePath values set here are what the panel menu items use.
               if (discovery.activeIP.length() == 0) {
                  return;
               }
               discovery.ipItem.setText(discovery.onlineControllers.getControllerType(discovery.activePath) + ", " + discovery.activeIP);
               discovery.m_popup.show(discovery.treeControllers, x, y);
            }
         }
      }
   }

   //=========================================================================
   // Tree Search Functions
   // Public interface is method findByName. The rest are helper methods
   //=========================================================================

   /**
    * Find by string[] path of node names, starting at the root
    * 
    * @param tree JTree where we are searching
    * @param names String[] of branches to search
    * @return TreePath path object to searched node
    */
   public TreePath findByName(JTree tree, String[] names) {

      TreeNode root = (TreeNode) tree.getModel().getRoot();
      return find2(tree, new TreePath(root), names, 0, true);
   }

   /**
    * This is the processing routine. It is called recursively.
    * 
    * @param tree - JTree in which we are searching
    * @param parent - TreePath of the parent
    * @param nodes - array of nodes (Objects) we are searching
    * @param depth - depth of the search
    * @param byName - indication of byName or byObject search.
    * @return TreePath of found node or null, if node not found.
    */
   private TreePath find2(JTree tree, TreePath parent, Object[] nodes, int depth, boolean byName) {

      TreeNode node = (TreeNode) parent.getLastPathComponent();
      Object o = node;

      /*
       * If by name, convert node to a string
       */
      if (byName) {
         o = o.toString();
      }
      /*
       *  If equal, go down the branch
       */
      if (o.equals(nodes[depth])) {

         /* 
         If at end, return match
         */
         if (depth == nodes.length - 1) {
            return parent;
         }

         /*
          *  Traverse children
          */
         if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
               TreeNode n = (TreeNode) e.nextElement();
               TreePath path = parent.pathByAddingChild(n);
               TreePath result = find2(tree, path, nodes, depth + 1, byName);

               // Found a match
               if (result != null) {
                  return result;
               }
            }
         }
      }

      // No match at this branch
      return null;
   }

   public TreePath getPath(TreeNode node) {

      List list = new ArrayList();

      // Add all nodes to list
      while (node != null) {
         // The walk collects node-to-root order, and the reverse gives the root-first order a
         // TreePath expects.
         list.add(node);
         node = node.getParent();
      }
      Collections.reverse(list);

      // Convert array of nodes to TreePath
      return new TreePath(list.toArray());
   }

   /**
    * Shutdown method used to indicate the end of execution
    */
   public void shutdown() {

      System.out.println("Shutdown MainFrame thread");

      if (this.thrd != null) {
         this.thrd.interrupt();
         this.thrd = null;
      }
   }

   /**
    * Run method which is the basis for the discovery thread.  This
    * thread polls for all controllers and re-loads only the
    * entries which are different.
    */
   public void run() {

      // Misc local vars
      boolean loopflag = true;
      int i;
      int j;
      System.out.println("discovery thread started");

      // Network discovery vars
      String BROADCAST_ADDRESS = System.getProperty("ctc.broadcast", "255.255.255.255");
      DatagramPacket packet = null;
      byte[] buffer = new byte[1024];
      DatagramSocket txSocket = null;
      DatagramSocket tunnelSocket = null;
      DatagramSocket rxSocket = null;
      DatagramPacket tx_packet = null;
      DatagramPacket tunnel_packet = null;
      ArrayList discoveryList = null;
      boolean found;
      onlineEntry item;
      onlineEntry newEntry;
      onlineEntry oldEntry;
      TreePath currentSelection;

      // Setup ports
      int rxport = RESPONSE_PORT;
      // Find a free receive port, counting down from the response port
      while (true) {
         try {
            rxSocket = new DatagramSocket(rxport);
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
      // The request carries the receive port actually bound, which may be below RESPONSE_PORT, so
      // replies can be addressed to rxSocket.
      String polltxt = "CTC_DISCOVERY_REQUEST V1.00: Port - " + rxport + ".";
      byte[] pollmessage = polltxt.getBytes();
      int msglength = pollmessage.length;
      String tunneltxt = "CTC_TUNNEL_REQUEST V1.00   : Port - " + rxport + ".";
      byte[] tunnelmessage = tunneltxt.getBytes();
      try {

         tx_packet = new DatagramPacket(pollmessage, msglength);
         // The tunnel packet is sent with the poll message's length, so both texts must keep the
         // same length: "CTC_TUNNEL_REQUEST" is three characters shorter than
         // "CTC_DISCOVERY_REQUEST", and the three spaces before the colon make that up.
         tunnel_packet = new DatagramPacket(tunnelmessage, msglength);
         txSocket = new DatagramSocket();
         tunnelSocket = new DatagramSocket();
      } catch (Exception err) {
      }

      // Setup a connection to the remote host
      if (loopflag) {
         try {
            txSocket.connect(new InetSocketAddress(BROADCAST_ADDRESS, BROADCAST_PORT));
            if ( !isSerial() ) {
               // The tunnel socket is connected only for a non-serial host, which is why the
               // tunnel button refuses to enable itself when isSerial is true.
               tunnelSocket.connect(new InetSocketAddress(this.host, BROADCAST_PORT));
               tunnelSocket.setSoTimeout(1500);
            }
            txSocket.setSoTimeout(1500);


            // shutdown clears thrd: a receive that times out is not interrupted, so the loop
            // checks it on each cycle.
            while (loopflag && thrd != null) {

               // tunnelActive is set from the button handler and read here on each cycle, so a
               // toggle takes effect at the next broadcast.
               if (tunnelActive) {
                  tunnelSocket.send(tunnel_packet);
               } else {
                  txSocket.send(tx_packet);
               }

               // create our own list of onlineList Entries
               discoveryList = new ArrayList();
               int timeloop = 2;

               // shouldn't be anything but lets make certain
               discoveryList.clear();

               // listen for responses until the receive times out
               // twice and collect the responding units
               while (timeloop > 0) {

                  try {
                     packet = new DatagramPacket(buffer, buffer.length);
                     rxSocket.receive(packet);
                     int index;
                     // The whole 1024-byte buffer is decoded, so only the text before
                     // "[END_DISCOVERY_REQUEST]" is used. A reply without that marker, or with it
                     // at position 0, is ignored and does not count toward the timeouts.
                     String newmsg = new String(buffer);
                     index = newmsg.indexOf("[END_DISCOVERY_REQUEST]");
                     if (index > 0) {

                        // Add a new entry
                        newmsg = newmsg.substring(0, index);
                        // Each offset skips its label plus any following characters: "Local " is
                        // 6, "DNS Name:" is 9 plus one, "Group Name:" is 11 plus one, and "IP
                        // Address =" is 12 plus one. A missing label gives indexOf -1, so the
                        // start becomes a small number such as 5 or 9.
                        int typeidx = newmsg.indexOf("Local ") + 6;
                        int typeend = newmsg.indexOf("Serial ");
                        int dnsidx = newmsg.indexOf("DNS Name:") + 10;
                        int dnsend = newmsg.indexOf("DHCP");
                        int grpidx = newmsg.indexOf("Group Name:") + 12;
                        // The group text ends three characters before "IP Address", dropping
                        // whatever separator precedes that label.
                        int grpend = (newmsg.indexOf("IP Address")) - 3;
                        int ipidx = newmsg.indexOf("IP Address =") + 13;
                        int ipend = newmsg.indexOf("MAC Address");
                        // ignore responses that lack the expected fields
                        if ((typeend < typeidx) || (dnsend < dnsidx) || (ipend < ipidx)) {
                           continue;
                        }
                        String typeFamily = newmsg.substring(typeidx, typeend).trim();

                        String systemName = newmsg.substring(dnsidx, dnsend).trim();
                        String ipAddress = newmsg.substring(ipidx, ipend).trim();
                        String groupName = "CTC";
                        // Groups are always prefixed with "CTC." to match the root node name. For
                        // example, group "Plant" and name "Unit1" give pathName "CTC.Plant.Unit1".
                        if ((grpend > (grpidx + 1)) && (newmsg.indexOf("Group Name:") != -1)) {
                           groupName = "CTC." + newmsg.substring(grpidx, grpend).trim();
                        }
                        onlineEntry newItem = new onlineEntry();
                        newItem.systemName = systemName.trim();
                        newItem.ipAddress = ipAddress;
                        newItem.type = typeFamily;
                        newItem.groupName = groupName;
                        // pathName is the key used to match entries between cycles and to address
                        // the Controllers entries. PopupTrigger rebuilds the same dotted form from
                        // the clicked tree path.
                        newItem.pathName = groupName + "." + systemName;
                        newItem.retString = newmsg;
                        discoveryList.add(newItem);
                     }
                  } catch (IOException err) {
                     timeloop--;
                  }
               }


               // If nothing answered, remove all online units.
               if (discoveryList.size() == 0) {

                  onlineControllers.removeAll();
                  onlineList.clear(); // delete old entries
                  treeModelMonitor.reload();
                  expandAll(treeControllers); // refresh screen.
               } else {

                  currentSelection = treeControllers.getSelectionPath();
                  // No onlineList Units, copy the whole enchilada.
                  // and add each unit to the tree structure
                  if (onlineList.size() == 0) {
                     // discoveryList is a new list each cycle, so handing it over here, or
                     // clearing the old list after a merge, never empties the list just received.
                     onlineList = discoveryList;
                     j = 0;
                     i = onlineList.size();
                     while (i != 0) {
                        item = (onlineEntry) onlineList.get(j);
                        onlineControllers.addController(item.pathName, item.ipAddress, item.type);
                        i--;
                        j++;
                     }
                     if (onlineList.size() != 0) {
                        treeModelMonitor.reload();
                        expandAll(treeControllers); // refresh screen.
                     }
                  } else {

                     // Have items already onlineList and newly discovered
                     // items.  merge the lists while being careful not
                     // to disturb the JTree
                     found = false;

                     // find items in discoveryList NOT IN onlineList
                     // If found, add to tree
                     for (i = discoveryList.size() - 1; i >= 0; i--) {

                        newEntry = (onlineEntry) discoveryList.get(i);
                        for (Iterator e = onlineList.iterator(); e.hasNext();) {
                           oldEntry = (onlineEntry) e.next();
                           if (oldEntry.pathName.equals(newEntry.pathName)) {
                              if (oldEntry.ipAddress.equals(newEntry.ipAddress)) {
                                 found = true;
                              } else {
                                 onlineControllers.updateControllerIP(newEntry.pathName, newEntry.ipAddress, newEntry.type);
                                 found = true;
                              }
                              break;
                           }
                        }

                        if (!found) {
                           onlineControllers.addController(newEntry.pathName, newEntry.ipAddress, newEntry.type);
                        }
                        found = false;
                     }

                     // find items NOT IN discoveryList that are in onlineList
                     // if not found, delete the item
                     found = false;
                     for (i = onlineList.size() - 1; i >= 0; i--) {

                        oldEntry = (onlineEntry) onlineList.get(i);
                        for (Iterator e = discoveryList.iterator(); e.hasNext();) {
                           newEntry = (onlineEntry) e.next();
                           if (newEntry.pathName.equals(oldEntry.pathName)) {
                              found = true;
                              break;
                           }
                        }

                        if (!found) {
                           onlineControllers.removeController(oldEntry.pathName);
                        }
                        found = false;
                     }

                     onlineList.clear(); // delete old entries
                     onlineList = discoveryList; // copy new entries
                  }

                  // general refresh all
                  treeModelMonitor.reload();
                  expandAll(treeControllers);
                  // restore the previous selection, which reload() clears
                  treeControllers.setSelectionPath(currentSelection);
                  // The 5000 ms pause applies only after a cycle that got replies.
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
            txSocket.close();
            rxSocket.close();
            tunnelSocket.close();
         }
      }
   }

   /**
    * setup thread delay
    *
    * @param time delay in milliseconds
    *
    * @exception InterruptedException if the thread is interrupted
    */
   public void delay(int time) throws InterruptedException {
      Thread.sleep(time); // give thread a break.
   }

   class onlineEntry {

      String ipAddress;
      String systemName;
      String groupName;
      String type;
      String pathName;
      String retString;
   }
}
