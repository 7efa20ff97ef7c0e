/*
 * Runs, against the webmon Controllers, the same checks made on the user package's Controllers.
 * Controllers stores controllers as tree leaves found by dotted paths beginning with the root's
 * name. The test adds, looks up, updates and removes paths, expecting refusals for groups, missing
 * paths and duplicates, and expecting the root to lose any group that a removal leaves empty.
 */
package com.ctc.web.webmon.comm;

import static org.junit.Assert.*;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class ControllersTest {

	@Test
	public void addLookUpUpdateAndRemovePrunesEmptyGroups() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("CTC");
		Controllers c = new Controllers(root);
		assertTrue(c.addController("CTC.Line1.Press1", "127.0.0.2", "5200"));
		assertTrue(c.addController("CTC.Line1.Press2", "127.0.0.3", "5100"));
		assertTrue(c.addController("CTC.Line2.Cell.Saw", "127.0.0.4", "5200"));
		// Line1 and Line2 are the two groups made under the root; Line1 holds both presses.
		assertEquals(2, root.getChildCount());
		assertEquals(2, root.getChildAt(0).getChildCount());
		assertEquals("127.0.0.3", c.getControllerIP("CTC.Line1.Press2"));
		assertEquals("5100", c.getControllerType("CTC.Line1.Press2"));
		assertEquals("127.0.0.4", c.getControllerIP("CTC.Line2.Cell.Saw"));
		// a group, an unknown name and a path without a dot give nothing
		assertEquals("", c.getControllerIP("CTC.Line1"));
		assertEquals("", c.getControllerIP("CTC.Line3.Press1"));
		assertEquals("", c.getControllerType("CTC"));

		assertTrue(c.updateControllerIP("CTC.Line1.Press1", "127.0.0.9", "5300"));
		assertEquals("127.0.0.9", c.getControllerIP("CTC.Line1.Press1"));
		assertEquals("5300", c.getControllerType("CTC.Line1.Press1"));
		assertFalse(c.updateControllerIP("CTC.Line1", "127.0.0.8", "5200"));
		// a group that is not there ends the walk; the same name one level up is not touched
		assertFalse(c.updateControllerIP("CTC.Line1.Gone.Press2", "127.0.0.8", "5200"));
		assertFalse(c.removeController("CTC.Line1.Gone.Press2"));
		assertEquals("127.0.0.3", c.getControllerIP("CTC.Line1.Press2"));
		// a path already in the tree is not added twice
		assertFalse(c.addController("CTC.Line1.Press2", "127.0.0.7", "5100"));
		assertEquals(2, root.getChildAt(0).getChildCount());

		assertTrue(c.removeController("CTC.Line2.Cell.Saw"));
		// Removing Saw empties Cell and then Line2, and both disappear, so only Line1 remains.
		assertEquals(1, root.getChildCount());
		assertTrue(c.removeController("CTC.Line1.Press1"));
		assertEquals(1, root.getChildAt(0).getChildCount());
		assertFalse(c.removeController("CTC.Line1.Press1"));
		assertFalse(c.removeController("CTC.Line1"));
		// removeAll empties the root, after which a path that resolved before gives the empty
		// string.
		c.removeAll();
		assertEquals(0, root.getChildCount());
		assertEquals("", c.getControllerIP("CTC.Line1.Press2"));
	}
}
