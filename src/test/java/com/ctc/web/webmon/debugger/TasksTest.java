/*
 * Checks that Tasks hangs task 1 under the root and its listed children under task 1. Labels come
 * from the task number, step and state. A child reported later reuses its node, and removeAll
 * clears both the tree and taskTable.
 */
package com.ctc.web.webmon.debugger;

import static org.junit.Assert.*;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class TasksTest {

	@Test
	public void tasksFormATreeUnderTaskOneAndUpdateInPlace() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
		Tasks tasks = new Tasks(root);
		tasks.add(null, 1, 12, 40, "RUNNING", "S:12.40 RUNNING", true);
		tasks.addChildren(1, new String[] { "4", "5" });
		assertEquals(1, root.getChildCount());
		DefaultMutableTreeNode task1 = (DefaultMutableTreeNode) root.getChildAt(0);
		// Task 1, added with true as its last argument, gets a star; task 4, added with false
		// below, gets none.
		assertEquals("Task-1 (*S:12.40 RUNNING)", task1.getUserObject());
		assertEquals(2, task1.getChildCount());
		assertEquals("Task4", ((DefaultMutableTreeNode) task1.getChildAt(0)).getUserObject());

		// a child reported later keeps its node, now with its own step and state
		tasks.add(null, 4, 3, 10, "BREAK", "S:3.10 BREAK", false);
		// Task 4 keeps the node addChildren made for it, so the tree is not rebuilt.
		assertSame(task1.getChildAt(0), tasks.taskTable[4].node);
		assertEquals("Task-4 (S:3.10 BREAK)", ((DefaultMutableTreeNode) task1.getChildAt(0)).getUserObject());
		assertEquals(3, tasks.taskTable[4].stepNum);

		tasks.removeAll();
		assertEquals(0, root.getChildCount());
		assertNull(tasks.taskTable[1]);
		assertNull(tasks.taskTable[4]);
	}
}
