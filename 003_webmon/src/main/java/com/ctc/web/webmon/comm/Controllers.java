/*
 * Keeps a tree of controller entries addressed by dot-separated paths, mirrored node for node in a
 * Swing DefaultMutableTreeNode tree that getRoot hands out. The first path token stands for the
 * root and is never matched; middle tokens name group entries and the last names a controller
 * leaf. Add, remove, update and lookup each walk down from the root, scanning each level's
 * children from the end, between controllerLock.acquire and release, and change the Entry lists
 * and the Swing nodes in the same steps. Removing a controller also removes the groups it leaves
 * empty.
 */
package com.ctc.web.webmon.comm;

import com.ctc.webbean.controller.Mutex;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

class Controllers {
    /**
     * Root group entry; its parent stays null, which is what stops the pruning loop in
     * removeController.
     */
    Entry root;
	DefaultMutableTreeNode rootNode;
	/**
	 * Taken by every method below that reads or changes the tree.
	 */
	Mutex controllerLock = new Mutex();

    Controllers() {
    	root = new Entry("CTC");
    	rootNode = root.node;
    }

    /**
     * Reuses an existing Swing node as root; its children are removed first so it matches the
     * Entry tree, which starts empty, and the node the Entry constructor built is replaced by top.
     */
    Controllers(DefaultMutableTreeNode top)
    {
    	top.removeAllChildren();
    	root = new Entry(top.toString());
    	root.node = top;
    	root.parent = null;
    	rootNode = top;
    }

    DefaultMutableTreeNode getRoot() {
    	return rootNode;
    }

    /**
     * One tree element: a group from the one-argument constructor, or a controller carrying ip and
     * type. children holds Entry objects in step with node's children, since each add and remove
     * below touches both.
     */
    class Entry {
         boolean group;
         String name;
         String ip;
         String type;
         DefaultMutableTreeNode node;
         ArrayList children = new ArrayList();
         Entry parent;
       
         Entry(String name, String ip, String type) {
        	 group = false;
             this.name = name;
             this.ip = ip;
             this.type = type;
             node = new DefaultMutableTreeNode(name);
         }

        Entry(String s) {
        	group = true;
            name = s;
            this.ip = "";
            this.type = "";
            node = new DefaultMutableTreeNode(s);
        }
        
        boolean isGroup() {
			return group;
        }

        boolean isController() {
			return !group;
        }
    }

    /**
     * An interrupted wait is swallowed and leaves the tree unchanged.
     */
    void removeAll() {
    	try {
			controllerLock.acquire();
			root.node.removeAllChildren();
			root.children.clear();
		} catch (InterruptedException e) {
		} finally {
			controllerLock.release();
		}
    }
    
    boolean removeController(String fullpath) {
        // The regex escape matches a literal '.', so "CTC.Plant.PLC1" splits into [CTC, Plant,
        // PLC1], and the walk below starts at vSet[1].
        String[] vSet = fullpath.split("\\x2e");
        Entry child;
        Entry list;
        Entry item = null;
        int numItems, i, j;

        // With fewer than two tokens there is no entry below the root to name.
        i = vSet.length;
        if(i < 2)
            return false;

        try {
        	controllerLock.acquire();
			list = root;
			for(j=1; i!=0 && j!=vSet.length; j++) {
			    numItems = list.children.size();
			    if(numItems == 0) {
			        System.out.println("not found");
			        return false;               /// not found end of search
			    }

			    // numItems-1 is the index of the current child, reused by the remove below.
			    for(; numItems > 0; numItems--) {     /// search from end and use children index
			        child = (Entry)list.children.get(numItems-1);
			        try {
			            if(child.name.equals(vSet[j])) {
			                // A controller matched at any level ends the walk, even if path tokens
			                // remain.
			                if(child.isController()) {
			            		list.node.remove(child.node);
			                	list.children.remove(numItems-1);
			                	// prune parent groups left without children
			                	while (true) { 
			                		if (list.parent == null) return true;
			                		else {
			                			if (list.children.size() == 0) {
			        						item = list;
			        						list = list.parent;
			        						list.node.remove(item.node);
			                				list.children.remove(item);
			                			}
			                			else return true; 
			                		}
			                	}
			                }
			                else {
			                    // A matching group becomes the level searched for the next token.
			                    list = child;
			                    break;
			                }
			            }
			        }
			        catch (ArrayIndexOutOfBoundsException err) {
			            System.out.println("ArrayIndex Exception"); ///  should not get here
			            return false;
			        }
			    }
			    // A level without a match ends the search.
			    if(numItems == 0)
			        return false;
			    i--;
			}
		} catch (InterruptedException e) {
			return false;
		} finally {
			controllerLock.release();
		}
        // Reached when the path runs out on a group.
        return false;
    }

    /**
     * Same walk as removeController; ip and type go on the first controller matched. Returns false
     * when a level lacks the token, the path ends on a group, or the wait is interrupted.
     */
    boolean updateControllerIP(String fullpath, String ip, String type) {
        String [] vSet = fullpath.split("\\x2e");
        Entry child, list;
        int numItems, i, j;

        i = vSet.length;
        if(i < 2)
            return false;

		try {
			controllerLock.acquire();
			list = root;
			for(j=1; i!=0 && j!=vSet.length; j++) {
			    numItems = list.children.size();
			    if(numItems == 0) {
			        return false;
			    }
			    for(; numItems > 0; numItems--) {
			        child = (Entry)list.children.get(numItems-1);
			        if(!child.name.equals(vSet[j]))
			            continue;
			        list = child;   /// cant get here without first comparison
			        if(child.isController()) {
			            child.ip = ip;
			            child.type = type;
			            return true;
			        }
			        break;
			    }
			    if(numItems == 0)
			        return false;
			    i--;
			}
		} catch (InterruptedException e) {
			return false;
		} finally {
			controllerLock.release();
		}
        return false;
    }

    /**
     * Returns "" for a short path, a missing token, a path ending on a group, or an interrupted
     * wait. comparePassed records that this level matched a group, so the walk moves down;
     * otherwise it breaks.
     */
    String getControllerIP(String fullpath) {
        String [] vSet = fullpath.split("\\x2e");
        Entry child, list;
        int numItems, i, j;
        boolean comparePassed = false;

        i = vSet.length;
        if(i < 2)
            return "";
		String ip = "";
		try {
			controllerLock.acquire();
			list = root;
			for(j=1; i!=0 && j!=vSet.length; j++) {
			    numItems = list.children.size();
			    if(numItems == 0) {
			        return ip;
			    }
			    for(; numItems > 0; numItems--) {
			        child = (Entry)list.children.get(numItems-1);
			        if(!child.name.equals(vSet[j]))
			            continue;
			        list = child;   /// cant get here without first comparison
			        comparePassed = true;
			        if(child.isController()) {
			            return child.ip;
			        }
			        break;
			    }
			    if(comparePassed) {
			        comparePassed = false;
			        i--;
			        continue;
			    }
			    break;
			}
		} catch (InterruptedException e) {
		} finally {
			controllerLock.release();
		}
        return ip;
    }

    /**
     * Same walk as getControllerIP, returning the controller's type.
     */
    String getControllerType(String fullpath) {
        String [] vSet = fullpath.split("\\x2e");
        Entry child, list;
        int numItems, i, j;
        boolean comparePassed = false;

        i = vSet.length;
        if(i < 2)
            return "";
		String type = "";
		try {
			controllerLock.acquire();
			list = root;
			for(j=1; i!=0 && j!=vSet.length; j++) {
			    numItems = list.children.size();
			    if(numItems == 0) {
			        return type;
			    }
			    for(; numItems > 0; numItems--) {
			        child = (Entry)list.children.get(numItems-1);
			        if(!child.name.equals(vSet[j]))
			            continue;
			        list = child;   /// cant get here without first comparison
			        comparePassed = true;
			        if(child.isController()) {
			            return child.type;
			        }
			        break;
			    }
			    if(comparePassed) {
			        comparePassed = false;
			        i--;
			        continue;
			    }
			    break;
			}
		} catch (InterruptedException e) {
		} finally {
			controllerLock.release();
		}
        return type;
    }

    /**
     * Phase one follows existing groups as far as the tokens match; phase two creates the
     * remaining tokens below the last match.
     */
    boolean addController(String fullpath, String ip, String type) {
        String [] vSet = fullpath.split("\\x2e");
        Entry child, list;
        Entry item = null;
        int numItems, i, j;
        boolean comparePassed = false;

        i = vSet.length;
        if(i < 2)
            return false;
		try {
			controllerLock.acquire();
			j = 1;
			list = root;
			/// first lets find where to add the item, reuse existing node if exists
			while(i!=0) {
			    numItems = list.children.size();
			    if(numItems == 0) {
			        if(list == root) {      ///  at top first level dont need to search
			            i--;
			        }
			        break;
			    }
			    for(; numItems > 0; numItems--) {
			        child = (Entry)list.children.get(numItems-1);
			        if(!child.name.equals(vSet[j]))
			            continue;
			        comparePassed = true;
			        list = child;
			        break;
			    }
			    // The first unmatched token drops the root token from i. For example, with Plant
			    // present but PLC1 not, i goes from 2 to 1 while j stays 2, so only the controller
			    // is created.
			    if(!comparePassed && i > 0) {      ///  if matching dont continue search for each token until last one
			        i--;
			    }
			    if(comparePassed) {
			        comparePassed = false;
			        j++;
			        i--;
			    }
			    else
			        break;
			}

			// The last remaining token becomes a controller and the others groups; each is linked
			// into both trees and given its parent so removeController can prune later.
			while(i > 0 )   {
			   if(i == 1) {        /// controller is added as item not node
			        // When every token already exists, j has passed the last token (CTC.Plant.PLC1
			        // leaves j=3, i=1), so vSet[j] throws here and the catch reports a duplicate
			        // and returns false.
			        try {
			        	item = new Entry(vSet[j].toString(), ip, type);
			        }
			        catch(Exception e) {
			            System.out.println("Duplicate Name:  " + fullpath + ", ip = " + ip + ", add failed j = " + j);
			            return false;
			        }
			        list.children.add(item);
			        list.node.add(item.node);
			        item.parent = list;
			        list = item;
			        break;
			    }
			    else {      /// else nodes are added as folders
			        item = new Entry(vSet[j].toString());
			        list.children.add(item);          // add child node to children list
			        list.node.add(item.node);
			        item.parent = list;
			        list = item;
			    }

			    j++;
			    i--;
			}
		} catch (InterruptedException e) {
			return false;
		} finally {
			controllerLock.release();
		}
        return true;
    }
}
