/*
 * Keeps a table of debugger task entries, indexed by task number, and mirrors them as nodes in a
 * Swing tree under a caller-supplied root. Task 1 hangs directly under the root when first
 * created; other tasks enter the tree only when addChildren links them under a parent. Adding a
 * task number that already has an entry refreshes its label instead of making a new node. The root
 * must come from the tree-root constructor before any entry for task 1 is built, because those
 * constructors add to root.node.
 */
package com.ctc.web.webmon.debugger;

import com.ctc.webbean.controller.Mutex;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class Tasks {
  Entry root = null;
  DefaultMutableTreeNode rootNode = null;
  // lock held while clearing the tasks tree
  Mutex tasksLock = new Mutex();
 
  // task tree entry (tasks are identified by numeric IDs)
  class Entry {
    int taskNum, stepNum, lineNum;
    String name, state;

    ArrayList children = new ArrayList();
    Entry parent = null;
    int parentNum = -1;   // unused at present
    boolean isParent=false; // true iff has children
    DefaultMutableTreeNode node;
    boolean executing;

    Entry(String name, int taskNum, 
	  int stepNum, int lineNum, String state, String nameInfo, boolean executing) {
      this.executing = executing;
      this.taskNum = taskNum;
      String exec = "";
      if (executing) 
	exec = "*";
      if (name==null) {
	// Label example: name null, taskNum 3, executing true, nameInfo "x" gives "Task-3 (*x)"; the
	// asterisk marks an executing task.
	this.name = new StringBuffer("Task-").append(taskNum).
	  append(" (").append(exec).
	  append(nameInfo).append(")").toString();
      } else {
	this.name = new StringBuffer(name).append(" (").append(exec).
	  append(nameInfo).append(")").toString();
      }
      this.stepNum = stepNum;
      this.lineNum = lineNum;
      this.state = state;
      node = new DefaultMutableTreeNode(this.name);
      // Task 1 is the top-level task, so it is linked straight under the root entry, and parentNum
      // 0 refers to the root's task number.
      if (taskNum==1) {
	root.node.add(this.node);
	root.children.add(this);
	parentNum = 0;
      }
    }
    Entry(String name, int taskNum, boolean executing) {
      this.executing = executing;
      this.taskNum = taskNum;
      if (name==null) {
	this.name = new StringBuffer("Task").append(taskNum).toString();
      } else {
	this.name = name;
      }
      stepNum = -1;
      lineNum = -1;
      state = "UNDEFINED";
      node = new DefaultMutableTreeNode(this.name);
      if (taskNum==1) {
	root.node.add(this.node);
      }
    }
    public void update(String name, int taskNum, int stepNum, int lineNum, String state, String nameInfo, boolean executing) {
      this.executing = executing;
      this.taskNum = taskNum;
      String exec = "";
      if (executing)
	exec = "*";
      if (name==null) {
	this.name = new StringBuffer("Task-").append(taskNum).append(" (").append(exec).append(nameInfo).append(")").toString();
      } else {
	this.name = new StringBuffer(name).append(" (").append(exec).append(nameInfo).append(")").toString();
      }
	
      this.stepNum = stepNum;
      this.lineNum = lineNum;
      this.state = state;
      // Reuses the existing node and only swaps its label, so the node keeps its place in the tree
      // and its child nodes.
      node.setUserObject(this.name);
    }
    public void addParent(int tasknum) {
      parentNum = tasknum;
    }
  }

  /**
   * Task numbers index this array directly, so only 0 to 99 are valid; slot 0 is never filled by
   * add or cleared by removeAll.
   */
  Entry[] taskTable = new Entry[100];

  Tasks() {
    root = null;
    rootNode = null;
  }
  Tasks(DefaultMutableTreeNode ownRoot) {
    ownRoot.removeAllChildren();
    rootNode = ownRoot;
    // The root entry uses task number 0 and then takes the supplied tree node as its own.
    root = new Entry("", 0, false); 
    root.node = rootNode;
  }

  DefaultMutableTreeNode getRoot() { 
    return rootNode; 
  }

  public int add(String name, int tasknum, int stepnum, int linenum, String state, String nameInfo, boolean executing) {
    if (taskTable[tasknum]==null)
      taskTable[tasknum] = new Entry(name, tasknum, stepnum, linenum, state, nameInfo, executing);
    else 
      taskTable[tasknum].update(name, tasknum, stepnum, linenum, state, nameInfo, executing);
    return tasknum;
  }

  public int add(String name, int tasknum, boolean executing) {
    // Only creates a missing entry; an existing entry keeps its current label and state.
    if (taskTable[tasknum]==null)
      taskTable[tasknum] = new Entry(name, tasknum, executing);

    return tasknum;
  }
  
  private void makeParent(int tasknum) {
    taskTable[tasknum].isParent=true;
  }

  /**
   * Each string must be a decimal task number, or parseInt throws. For addChildren(1, {"2","3"}),
   * tasks 2 and 3 are created if missing and linked both ways, and their nodes move under task 1's
   * node.
   */
  public void addChildren(int tasknum, String[] childSet) {
    int idx = 0;
    int taskchild;
    int lgth = childSet.length;
    if (lgth>0)
      makeParent(tasknum);
    while (lgth!=0) {
      taskchild = Integer.parseInt(childSet[idx]);
      add(null, taskchild, false);
      taskTable[tasknum].children.add(taskTable[taskchild]);
      taskTable[taskchild].addParent(tasknum);
      taskTable[tasknum].node.add(taskTable[taskchild].node);
      lgth--; idx++;
    } 
  }


  public void removeAll() {
    // With no root entry there is no table to clear, so only the bare tree node is emptied.
    if (root==null) {
      if (rootNode!=null)
	rootNode.removeAllChildren();
      return;
    }

    if (root.node==null)
      return;

    try {
      tasksLock.acquire();

      root.node.removeAllChildren();
      root.children.clear();

      // Slot 0 is skipped, so task 0, which is the root's number, is not cleared here.
      for (int i=1; i!=100; i++) {
	if (taskTable[i]!=null) {
	  taskTable[i].children.clear();
	  taskTable[i]=null;
	}
      }
      
    } catch (InterruptedException ex) {
    } finally {
      tasksLock.release();
    }
  }
}
