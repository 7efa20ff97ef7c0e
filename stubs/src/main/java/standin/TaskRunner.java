/*
 * Part of the stand-in controller (a device, not rebuilt): a small running program whose tasks
 * step over time, for the task debugger to show, break, step and continue.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Three tasks: task 1 (8 steps) with children 2 and 3 (5 steps each). While the controller runs,
 * every running task moves on one step a second. A task reaching a breakpoint stops there (BREAK)
 * and the controller reports it on the connection that set the breakpoint.
 */
public class TaskRunner implements Runnable {
	final Device device;
	final int[] steps = { 0, 8, 5, 5 };
	final int[] step = { 0, 1, 1, 1 };
	final String[] state = { "", "RUNNING", "RUNNING", "RUNNING" };
	final String[] children = { "", "[2,3]", "[]", "[]" };
	int executing = 1;
	boolean running = true;
	final List breakpoints = new ArrayList();

	/** One breakpoint: its number, task, step (-1 for any) and register condition (-1 for none). */
	static class Breakpoint {
		int num, task, step = -1, reg = -1, value;
		String logic = "";
		Session session;
	}

	TaskRunner(Device device) {
		this.device = device;
		Thread t = new Thread(this, "tasks " + device.name);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			tick();
		}
	}

	synchronized void tick() {
		if (!running)
			return;
		for (int t = 1; t < steps.length; t++) {
			if (!state[t].equals("RUNNING"))
				continue;
			step[t] = step[t] % steps[t] + 1;
			executing = t;
			for (Iterator it = breakpoints.iterator(); it.hasNext();) {
				Breakpoint bp = (Breakpoint) it.next();
				if (bp.task == t && (bp.step < 0 || bp.step == step[t]) && (bp.reg < 0 || holds(bp))) {
					state[t] = "BREAK";
					try {
						bp.session.send("BREAK: task " + t + " at step " + step[t] + ", breakpoint " + bp.num);
					} catch (Exception e) {
					}
					break;
				}
			}
		}
	}

	boolean holds(Breakpoint bp) {
		Integer v = device.read(bp.reg);
		if (v == null)
			return false;
		int r = v.intValue();
		if (bp.logic.equals("="))
			return r == bp.value;
		if (bp.logic.equals("<"))
			return r < bp.value;
		if (bp.logic.equals("<="))
			return r <= bp.value;
		if (bp.logic.equals(">"))
			return r > bp.value;
		if (bp.logic.equals(">="))
			return r >= bp.value;
		return true;
	}

	void setAll(String from, String to) {
		for (int t = 1; t < steps.length; t++)
			if (from == null || state[t].equals(from))
				state[t] = to;
	}

	/** The reply to a task command, or null for a command that is none of them. */
	synchronized String command(String cmd, String lower, Session session) throws java.io.IOException {
		if (lower.equals("get tasks")) {
			session.send("Task Step.Line State Children");
			for (int t = 1; t < steps.length; t++)
				session.send((running && t == executing && state[t].equals("RUNNING") ? "*" : "T") + (t < 10 ? "0" : "") + t + " S:"
						+ step[t] + "." + step[t] * 10 + " " + state[t] + " " + children[t]);
			return "*";
		}
		if (lower.equals("set running")) {
			running = true;
			setAll("STOPPED", "RUNNING");
			return "SUCCESS: Execution running";
		}
		if (lower.equals("set stop")) {
			running = false;
			setAll("RUNNING", "STOPPED");
			return "SUCCESS: Execution stopped";
		}
		if (lower.equals("set restart") || lower.equals("set reset")) {
			running = true;
			setAll(null, "RUNNING");
			for (int t = 1; t < steps.length; t++)
				step[t] = 1;
			if (lower.equals("set reset"))
				breakpoints.clear();
			return lower.equals("set reset") ? "SUCCESS: Execution reset" : "SUCCESS: Execution restarted";
		}
		if (lower.equals("clear all breakpoints")) {
			breakpoints.clear();
			return "*";
		}
		if (lower.startsWith("set breakpoint "))
			return breakpoint(cmd.substring(15), session);
		String[] words = lower.split(" ");
		if (words.length != 3 || !words[1].equals("task")
				|| !(words[0].equals("step") || words[0].equals("continue") || words[0].equals("restart") || words[0].equals("attach")))
			return null;
		int t;
		try {
			t = Integer.parseInt(words[2]);
		} catch (NumberFormatException e) {
			t = 0;
		}
		if (t < 1 || t >= steps.length)
			return "ERROR: no task " + words[2];
		if (words[0].equals("attach"))
			return "*";
		if (words[0].equals("restart")) {
			step[t] = 1;
			state[t] = running ? "RUNNING" : "STOPPED";
			return "SUCCESS: Execution of task " + t + " restarted";
		}
		if (state[t].equals("RUNNING"))
			return "ERROR: task " + t + " is running";
		if (words[0].equals("continue")) {
			state[t] = running ? "RUNNING" : "STOPPED";
			return "SUCCESS: Execution of task " + t + " continued";
		}
		step[t] = step[t] % steps[t] + 1;
		executing = t;
		return "Executed task " + t + ", now at step " + step[t];
	}

	/** "N, T<task> S<step> R<register> <access> <logic> <value>", step and register each optional. */
	String breakpoint(String spec, Session session) {
		Breakpoint bp = new Breakpoint();
		bp.session = session;
		try {
			String[] words = spec.trim().split("[,\\s]+");
			bp.num = Integer.parseInt(words[0]);
			for (int i = 1; i < words.length; i++) {
				String w = words[i];
				if (w.startsWith("T"))
					bp.task = Integer.parseInt(w.substring(1));
				else if (w.startsWith("S"))
					bp.step = Integer.parseInt(w.substring(1));
				else if (w.startsWith("R") && w.length() > 1 && Character.isDigit(w.charAt(1)))
					bp.reg = Integer.parseInt(w.substring(1));
				else if (w.matches("[<>=]+"))
					bp.logic = w;
				else if (w.matches("-?[0-9]+"))
					bp.value = Integer.parseInt(w);
			}
		} catch (NumberFormatException e) {
			return "ERROR: bad breakpoint " + spec;
		}
		if (bp.task < 1 || bp.task >= steps.length || (bp.step < 0 && bp.reg < 0))
			return "ERROR: bad breakpoint " + spec;
		breakpoints.add(bp);
		return "SUCCESS: Breakpoint " + bp.num + " set";
	}
}
