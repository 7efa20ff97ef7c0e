package com.ctc.web.user.controller;

import com.ctc.webbean.controller.Mutex;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class Controllers
 *
 */
class Controllers {
	/** root Entry node */
	Entry root;
	/** root tree node */
	DefaultMutableTreeNode rootNode;
	/** Controller access mutex */
	Mutex controllerLock;

	/**
	 * Entry class
	 */
	class Entry {
		/** Entry is a group */
		boolean group;
		/** name */
		String name;
		/** IP address */
		String ip;
		/** Controller type */
		String type;
		/** tree node */
		DefaultMutableTreeNode node;
		/** list of children */
		ArrayList children;
		/** parent node */
		Entry parent;

		/**
		 * Constructor
		 *  
		 */
		Entry(String _name, String _ip, String _type) {
			// Controller leaf that keeps its address and type. Its tree node shows the name, so
			// the Entry list and the Swing node must always be changed together.
			children = new ArrayList();
			group = false;
			name = _name;
			ip = _ip;
			type = _type;
			node = new DefaultMutableTreeNode(name);
		}

		/**
		 * Constructor
		 *  
		 */
		Entry(String _name) {
			children = new ArrayList();
			// Group entry. Its ip and type stay empty, and the lookups never return them because
			// they only read controller entries.
			group = true;
			name = _name;
			ip = "";
			type = "";
			node = new DefaultMutableTreeNode(name);
		}

		/**
		 * isGroup
		 * 
		 * @return boolean
		 */
		boolean isGroup() {
			return group;
		}

		/**
		 * isController
		 * 
		 * @return boolean
		 */
		boolean isController() {
			return group == false;
		}
	}

	/**
	 * Controllers
	 *  
	 */
	Controllers() {
		controllerLock = new Mutex();
		// The root's name is never compared: path lookups skip segment 0 and start matching at the
		// root's children.
		root = new Entry("CTC");
		rootNode = root.node;
	}

	/**
	 * Controllers
	 *  
	 */
	Controllers(DefaultMutableTreeNode _root) {
		controllerLock = new Mutex();
		// Existing children are dropped so the supplied tree node and the new root's empty
		// children list start out in step.
		_root.removeAllChildren();
		root = new Entry(_root.toString());
		root.node = _root;
		root.parent = null;
		rootNode = _root;
	}

	/**
	 * getRoot
	 * 
	 * @return DefaultMutableTreeNode
	 */
	DefaultMutableTreeNode getRoot() {
		return rootNode;
	}

	/**
	 * removeAll -remove all branches and controllers -retain root node
	 */
	void removeAll() {
		try {
			controllerLock.acquire();
			// Both the Swing tree and the Entry list are cleared so they stay in step; the root
			// itself is kept.
			root.node.removeAllChildren();
			root.children.clear();
		} catch (InterruptedException ex) {
		} finally {
			controllerLock.release();
		}
	}

	/**
	 * removeController
	 * 
	 * @return boolean
	 */
	boolean removeController(String fullpath) {
		boolean found = false;
		Entry current = null, child = null;

		String segments[] = null;
		int j, i, numItems, max;

		// The regex escape matches a literal dot, so "CTC.North.ctl1" gives three segments, and
		// segment 0 is the group name held by the root. A path without a dot has fewer than two
		// segments and is rejected.
		segments = fullpath.split("\\x2e");
		numItems = max = segments.length;
		System.out.println("removeController - " + fullpath + ", max = " + max);
		if (numItems < 2)
			return found;

		try {
			// Every return below happens inside the try, so the finally releases the lock on each
			// path.
			controllerLock.acquire();

			current = root;

			for (i = 1; numItems != 0; i++, numItems--) {
				if (i == max)
					break;
				j = current.children.size();
				if (j == 0) {
					System.out.println("not found");
					return found;
				}
				// Children are scanned from last to first, so when names repeat, the most recently
				// added entry is the one matched.
				while (j > 0) {
					/* first item is the group name which is already added */
					child = (Entry) current.children.get(j - 1);
					try {
						if (child.name.equals(segments[i])) {
							if (child.isController()) {
								// Only a controller is removed; a path that ends at a group
								// returns false.
								current.node.remove(child.node);
								current.children.remove(j - 1);
								/* remove parents which has no one left */
								while (current.parent != null) {
									if (current.children.size() == 0) {
										child = current;
										current = current.parent;
										current.node.remove(child.node);
										current.children.remove(child);
									} else
										return true;
								}
								System.out.println("found and removed.");
								return true;
							}
							current = child;
							break;
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						System.out.println("ArrayIndex Exception");
						return found;
					}
					System.out.println("numItem--");
					j--;

				}
				// A segment with no matching child ends the search.
				if (j == 0)
					return found;
			}
		} catch (InterruptedException ex) {
		} finally {
			controllerLock.release();
		}
		return found;
	}

	/**
	 * updateControllerIP
	 * 
	 * @return boolean
	 */
	boolean updateControllerIP(String fullpath, String ip, String type) {
		boolean found = false;
		Entry current = null, child = null;

		String segments[] = fullpath.split("\\x2e");
		int j, i, numItems, max;

		numItems = max = segments.length;
		if (numItems < 2)
			return found;

		try {
			controllerLock.acquire();

			current = root;

			/* no need to add the group name descriptor */
			for (i = 1; numItems != 0; i++, numItems--) {

				if (i == max)
					break;
				/* last child is actually the local address */

				j = current.children.size();
				if (j == 0) {
					break;
				}
				while (j > 0) {
					child = (Entry) current.children.get(j - 1);
					if (child.name.equals(segments[i])) {
						// found
						current = child;
						if (child.isController()) {
							System.out.println("Set new ip address " + ip);
							// Only a controller is updated; if the path ends at a group, nothing
							// changes and false is returned.
							child.ip = ip;
							child.type = type;
							return true;
						}
						break;
					}
					j--;
				}
				// The first segment with no matching child ends the search.
				if (j == 0)
					break;
			}
		} catch (InterruptedException ex) {
		} finally {
			controllerLock.release();
		}
		return found;
	}

	/**
	 * getControllerIP
	 * 
	 * @return String
	 */
	String getControllerIP(String fullpath) {
		// The empty string means either "not found" or "path ends at a group". It cannot be told
		// apart from a controller stored with an empty address.
		String ip = "";
		boolean found = false;
		Entry current = null, child = null;

		String segments[] = fullpath.split("\\x2e");
		int j, i, numItems, max;

		numItems = max = segments.length;
		if (numItems < 2)
			return ip;

		try {
			controllerLock.acquire();

			current = root;

			/* no need to add the group name descriptor */
			for (i = 1; numItems != 0; i++, numItems--) {

				if (i == max)
					break;
				/* last child is actually the local address */

				j = current.children.size();
				if (j == 0) {
					break;
				}
				while (j > 0) {
					child = (Entry) current.children.get(j - 1);
					if (child.name.equals(segments[i])) {
						// found
						current = child;
						found = true;
						if (child.isController()) {
							return child.ip;
						}
						break;
					}
					j--;
				}
				// The first segment with no matching child ends the search.
				if (!found) {
					break;
				}
				found = false;
			}
		} catch (InterruptedException ex) {
		} finally {
			controllerLock.release();
		}
		return ip;
	}

	/**
	 * getControllerType
	 * 
	 * @return String
	 */
	String getControllerType(String fullpath) {
		// As with the address, an empty string means not found or a group.
		String type = "";
		boolean found = false;
		Entry current = null, child = null;

		String segments[] = fullpath.split("\\x2e");
		int j, i, numItems, max;

		numItems = max = segments.length;
		if (numItems < 2)
			return type;

		try {
			controllerLock.acquire();

			current = root;

			/* no need to add the group name descriptor */
			for (i = 1; numItems != 0; i++, numItems--) {

				if (i == max)
					break;
				/* last child is actually the local address */

				j = current.children.size();
				if (j == 0) {
					break;
				}
				while (j > 0) {
					child = (Entry) current.children.get(j - 1);
					if (child.name.equals(segments[i])) {
						/* found */
						current = child;
						found = true;
						if (child.isController()) {
							return child.type;
						}
						break;
					}
					j--;
				}
				if (!found) {
					break;
				}
				found = false;
			}
		} catch (InterruptedException ex) {
		} finally {
			controllerLock.release();
		}
		return type;
	}

	/**
	 * addController
	 * 
	 * @return boolean
	 */
	boolean addController(String fullpath, String ip, String type) {
		boolean found = false;
		Entry current = null, child = null;

		String segments[] = fullpath.split("\\x2e");
		int j, i, numItems;

		numItems = segments.length;
		if (numItems < 2)
			return found;

		try {
			controllerLock.acquire();

			i = 1;
			current = root;

			while (numItems != 0) {
				// Every segment matched: the controller is already in the tree.
				if (i == segments.length)
					return false;
				j = current.children.size();
				if (j == 0) {
					// numItems starts one above the number of segments left from i because it also
					// counts segment 0. The first miss removes that extra one. For "CTC.A.c" on an
					// empty root, 3 becomes 2, so group A and then controller c are created.
					if (current == root)
						numItems--;
					/*
					 * this statement will be executed only if the path name has
					 * not been added after this level
					 */
				} else {
					while (j > 0) {
						/* first item is the group name which is already added */
						child = (Entry) current.children.get(j - 1);

						if (child.name.equals(segments[i])) {
							found = true;
							current = child;
							break;
						}
						j--;
					}
					if (found == false) {
						if (numItems > 0)
							numItems--;
					}
				}

				if (found == false) {
					while (numItems > 0) {
						// The final segment becomes a controller carrying ip and type; every
						// earlier missing segment becomes a group.
						if (numItems == 1) {
							/* last node */
							child = new Entry(segments[i], ip, type);
							current.children.add(child);
							current.node.add(child.node);
							// The parent links set here let removeController prune groups left
							// empty.
							child.parent = current;
							current = child;
							break;
						}
						child = new Entry(segments[i]);
						current.children.add(child);
						current.node.add(child.node);
						child.parent = current;
						current = child;
						numItems--;
						i++;
					}
					break;
				}
				i++;
				numItems--;
				found = false;
			}
		} catch (InterruptedException ex) {
			return false;
		} finally {
			controllerLock.release();
		}
		return true;
	}
}
