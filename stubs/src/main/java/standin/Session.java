/*
 * Part of the stand-in controller (a device, not rebuilt): one command connection. The replies
 * are in the forms the project's parsers read.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class Session implements Runnable {
	static final String DATE_FORMAT = "EEE, MM/dd/yyyy HH:mm:ss, Z 'GMT'";
	final Device device;
	final Socket socket;
	Reader in;
	Writer out;
	String cwd = "/";

	Session(Device device, Socket socket) throws IOException {
		this.device = device;
		this.socket = socket;
		in = new InputStreamReader(socket.getInputStream(), "ISO-8859-1");
		out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	synchronized void send(String line) throws IOException {
		out.write(line + "\r\n");
		out.flush();
	}

	/** A line without its CR LF, or null at the end of the input. */
	String readLine() throws IOException {
		StringBuffer b = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n')
				return b.toString();
			if (c != '\r')
				b.append((char) c);
		}
		return b.length() > 0 ? b.toString() : null;
	}

	public void run() {
		try {
			String line = readLine();
			if (line == null || !line.startsWith("login ") || !credentials(line)) {
				send("ERROR: access denied");
				close();
				return;
			}
			send("*");
			while ((line = readLine()) != null) {
				if (!device.answering)
					break;
				command(line.trim());
			}
		} catch (IOException e) {
		} finally {
			close();
			synchronized (device.sessions) {
				device.sessions.remove(this);
			}
		}
	}

	/** Whether "login USER PASSWORD" names this controller's user and password. */
	boolean credentials(String line) {
		String[] login = line.split(" ", 3);
		return login[1].equals(device.user) && (login.length > 2 ? login[2] : "").equals(device.password);
	}

	void command(String cmd) throws IOException {
		String lower = cmd.toLowerCase();
		if (cmd.length() == 0)
			return;
		// over a serial console the session outlives each program's connection, which logs in anew
		if (cmd.startsWith("login ")) {
			send(credentials(cmd) ? "*" : "ERROR: access denied");
			return;
		}
		if (cmd.matches("[0-9]+(\\s*,\\s*[0-9]+)*")) {
			String[] regs = cmd.split("\\s*,\\s*");
			for (int i = 0; i < regs.length; i++) {
				Integer v = device.read(Integer.parseInt(regs[i]));
				send(regs[i] + " = " + (v == null ? "?" : v.toString()));
			}
		} else if (cmd.matches("[0-9]+\\s*=\\s*-?[0-9]+")) {
			String[] kv = cmd.split("\\s*=\\s*");
			int reg = Integer.parseInt(kv[0]);
			if (device.read(reg) == null)
				send("ERROR: no such register " + reg);
			else {
				device.write(reg, Integer.parseInt(kv[1]));
				send("*");
			}
		} else if (cmd.matches("[0-9]+\\[[0-9]+\\]\\[[0-9]+\\](\\s*=\\s*-?[0-9]+)?")) {
			String[] v = cmd.split("[\\[\\]=\\s]+");
			int reg = Integer.parseInt(v[0]), c = Integer.parseInt(v[1]), r = Integer.parseInt(v[2]);
			if (v.length > 3)
				send(device.setCell(reg, c, r, Integer.parseInt(v[3])) ? "*" : "ERROR: no such cell");
			else {
				Integer value = device.cell(reg, c, r);
				send(reg + "[" + c + "][" + r + "] = " + (value == null ? "?" : value.toString()));
			}
		} else if (lower.startsWith("get vproperties ")) {
			String reg = cmd.substring(16).trim();
			int[] shape = (int[]) device.variants.get(reg);
			if (shape == null)
				send("Variant " + reg + " not present");
			else
				send("Variant " + reg + " = integer array, 2 dimensions: rows = " + shape[0] + " and cols = " + shape[1] + ".");
		} else if (lower.equals("get datatable size")) {
			send("Rows = " + device.datatable.length + ", Columns = " + device.datatable[0].length);
		} else if (lower.startsWith("get datatable row ")) {
			int r = Integer.parseInt(cmd.substring(18).trim());
			if (r >= 1 && r <= device.datatable.length) {
				StringBuffer b = new StringBuffer();
				synchronized (device) {
					for (int c = 0; c < device.datatable[r - 1].length; c++)
						b.append(c > 0 ? " " : "").append(device.datatable[r - 1][c]);
				}
				send(b.toString());
			}
			send("");
		} else if (lower.matches("set datatable [0-9]+,[0-9]+ = -?[0-9]+")) {
			String[] v = cmd.substring(14).split("[, =]+");
			int r = Integer.parseInt(v[0]), c = Integer.parseInt(v[1]);
			if (r >= 1 && r <= device.datatable.length && c >= 1 && c <= device.datatable[0].length) {
				synchronized (device) {
					device.datatable[r - 1][c - 1] = Integer.parseInt(v[2]);
				}
				send("*");
			} else
				send("ERROR: no such cell");
		} else if (lower.startsWith("cd ")) {
			File f = resolve(cmd.substring(3).trim());
			if (f != null && f.isDirectory()) {
				cwd = virtual(f);
				send("*");
			} else
				send("ERROR: no such folder");
		} else if (lower.startsWith("dir")) {
			String pattern = cmd.length() > 3 ? cmd.substring(3).trim() : "";
			if (pattern.toUpperCase().startsWith("/B"))
				pattern = pattern.substring(2).trim();
			String regex = pattern.length() == 0 ? ".*" : glob(pattern);
			String[] names = resolve(".").list();
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++)
				if (names[i].toLowerCase().matches(regex.toLowerCase()))
					send(names[i]);
			send("*");
		} else if (lower.startsWith("cat ")) {
			File f = resolve(cmd.substring(4).trim());
			if (f == null || !f.isFile()) {
				send("ERROR: file not found");
				send("");
				return;
			}
			String text = new String(readFile(f), "ISO-8859-1");
			String[] lines = text.split("\r?\n");
			for (int i = 0; i < lines.length; i++)
				if (lines[i].length() > 0)
					send(lines[i]);
			send("\u0004");
		} else if (lower.startsWith("create ")) {
			String name = cmd.substring(7).trim();
			File f = resolve(name);
			send("*");
			StringBuffer body = new StringBuffer();
			int c;
			while ((c = in.read()) != -1 && c != 3)
				body.append((char) c);
			if (f == null) {
				send("ERROR: bad file name");
				return;
			}
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(body.toString().getBytes("ISO-8859-1"));
			fo.close();
			send("SUCCESS: " + name + " created");
		} else if (lower.startsWith("delete ")) {
			File f = resolve(cmd.substring(7).trim());
			if (f != null && f.isFile() && f.delete())
				send("*");
			else
				send("ERROR: " + cmd.substring(7).trim() + " not found");
		} else if (!setup(cmd, lower)) {
			String reply = device.tasks.command(cmd, lower, this);
			send(reply == null ? "ERROR: unknown command" : reply);
		}
	}

	/** The Setup window's commands; false for a command that is none of them. */
	boolean setup(String cmd, String lower) throws IOException {
		synchronized (device) {
			if (lower.equals("get comm1") || lower.equals("get comm2") || lower.equals("get sntp") || lower.equals("get pop3")) {
				send((String) device.settings.get(cmd.substring(4).toUpperCase()));
			} else if (lower.startsWith("set comm1 ") || lower.startsWith("set comm2 ") || lower.startsWith("set sntp ")
					|| lower.startsWith("set pop3 ")) {
				String key = cmd.substring(4, cmd.indexOf(' ', 4)).toUpperCase();
				String value = cmd.substring(cmd.indexOf(' ', 4) + 1).trim();
				int fields = key.startsWith("COMM") ? 6 : key.equals("SNTP") ? 5 : 7;
				if (value.split(", ").length != fields) {
					send("ERROR: bad parameters");
					return true;
				}
				device.settings.put(key, value);
				send("*");
			} else if (lower.equals("get network")) {
				String ip = (String) device.settings.get("NetworkIP");
				send(device.name + ", " + (ip == null ? device.ip : ip) + ", " + device.settings.get("Network"));
			} else if (lower.startsWith("set network ")) {
				String[] v = cmd.substring(12).split(", ");
				if (v.length != 7) {
					send("ERROR: bad parameters");
					return true;
				}
				device.name = v[0];
				device.settings.put("NetworkIP", v[1]);
				device.settings.put("Network", v[2] + ", " + v[3] + ", " + v[4] + ", " + v[5] + ", " + v[6]);
				send("*");
			} else if (lower.equals("get ethernet mode")) {
				String mode = (String) device.settings.get("EthernetMode");
				send("Current " + (mode.equals("Auto") ? "100/Full" : mode) + " Setting " + mode);
			} else if (lower.startsWith("set ethernet mode ")) {
				device.settings.put("EthernetMode", cmd.substring(18).trim());
				send("*");
			} else if (lower.equals("get groupname")) {
				send("Group Name = " + device.group);
			} else if (lower.startsWith("set groupname")) {
				device.group = cmd.substring(13).trim();
				send("*");
			} else if (lower.startsWith("set password ")) {
				device.password = cmd.substring(13);
				device.ftp.setUser(device);
				send("*");
			} else if (lower.equals("update nvconfig") || lower.equals("enable debug") || lower.equals("disable debug")) {
				send("*");
			} else if (lower.equals("get security")) {
				String[] groups = ((String) device.settings.get("security")).split(", ");
				for (int i = 0; i < groups.length; i++)
					send(groups[i]);
				send("*");
			} else if (lower.startsWith("set security ")) {
				String value = cmd.substring(13).trim();
				String[] groups = value.split(", ");
				boolean ok = groups.length == 4;
				for (int i = 0; ok && i < 4; i++)
					ok = groups[i].matches("[0-9.]+ [0-9.]+ [0-9]+");
				if (ok) {
					device.settings.put("security", value);
					send("*");
				} else
					send("ERROR: bad security settings");
			} else if (lower.equals("get versions")) {
				send("Model: " + device.type);
				send("Firmware: stand-in 1.0");
				send("DNS Name: " + device.name);
				send("IP Address: " + device.ip);
				send("Group Name: " + device.group);
				send("*");
			} else if (lower.equals("mount")) {
				for (Iterator it = device.mounted.iterator(); it.hasNext();)
					send((String) it.next());
				send("*");
			} else if (lower.equals("memory free")) {
				send("RAM region 1 0x00100000-0x001FFFFF 1048576 available");
				send("FLASH region 2 0x00200000-0x003FFFFF 2097152 available");
				send("*");
			} else if (lower.startsWith("mount ")) {
				String[] v = cmd.split(" ");
				if (v.length != 4 || mountedAt(v[3]) >= 0 || !v[3].startsWith("/") || v[3].indexOf('/', 1) >= 0) {
					send("ERROR: cannot mount " + (v.length > 3 ? v[3] : ""));
					return true;
				}
				new File(device.root, v[3].substring(1)).mkdirs();
				device.mounted.add(v[3] + (v[1].startsWith("0x001") ? " RAM " : " FLASH ") + v[1] + " " + v[2]);
				send("SUCCESS: " + v[3] + " mounted");
			} else if (lower.startsWith("umount ")) {
				int i = mountedAt(cmd.substring(7).trim());
				if (i < 0)
					send("ERROR: not mounted");
				else {
					device.mounted.remove(i);
					send("*");
				}
			} else if (lower.equals("format disk")) {
				send("*");
				String drive = cwd.indexOf('/', 1) > 0 ? cwd.substring(0, cwd.indexOf('/', 1)) : cwd;
				if (mountedAt(drive) < 0) {
					send("ERROR: " + cwd + " is not a disk");
					return true;
				}
				File[] files = resolve(drive).listFiles();
				for (int i = 0; i < files.length; i++)
					deleteTree(files[i]);
				send("SUCCESS: " + drive + " formatted");
			} else if (lower.equals("get date")) {
				send(new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis() + device.clockOffset)));
			} else if (lower.startsWith("set date ")) {
				try {
					Date d = new SimpleDateFormat(DATE_FORMAT).parse(cmd.substring(9).trim());
					device.clockOffset = d.getTime() - System.currentTimeMillis();
					send("*");
				} catch (java.text.ParseException e) {
					send("ERROR: bad date");
				}
			} else if (lower.startsWith("run program ") || lower.startsWith("run userprogram ") || lower.startsWith("run script ")) {
				String[] v = cmd.split(" ", 3);
				File f = new File(new File(device.root, v[1].equalsIgnoreCase("script") ? "_system/Scripts" : "_system/Programs"), v[2].trim());
				if (f.isFile())
					send("SUCCESS: " + v[2].trim() + " running");
				else
					send("ERROR: " + v[2].trim() + " not found");
			} else if (lower.equals("o u")) {
				send("*");
				send("Memory statistics:");
				send("Heap used = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 + "K");
			} else if (lower.equals("o o")) {
				send("*");
				send("Threads:");
				send("Tasks");
				send("  tcp_server    RUNNING");
				send("  discovery     WAITING");
				synchronized (device.sessions) {
					send("  sessions      " + device.sessions.size() + " open");
				}
				send("*");
			} else if (lower.equals("set factory defaults")) {
				device.factoryDefaults();
				send("*");
			} else if (lower.equals("reset")) {
				device.closeSessions();
			} else
				return false;
		}
		return true;
	}

	int mountedAt(String drive) {
		for (int i = 0; i < device.mounted.size(); i++)
			if (((String) device.mounted.get(i)).startsWith(drive + " "))
				return i;
		return -1;
	}

	static void deleteTree(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			deleteTree(files[i]);
		f.delete();
	}

	static String glob(String pattern) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*')
				b.append(".*");
			else if (c == '?')
				b.append('.');
			else if (Character.isLetterOrDigit(c))
				b.append(c);
			else
				b.append('\\').append(c);
		}
		return b.toString();
	}

	/** The file a path names, relative to the current folder; null outside the controller's tree. */
	File resolve(String path) throws IOException {
		String full = path.startsWith("/") ? path : cwd + "/" + path;
		File f = new File(device.root, full).getCanonicalFile();
		String root = device.root.getCanonicalPath();
		if (!f.getPath().equals(root) && !f.getPath().startsWith(root + File.separator))
			return null;
		return f;
	}

	String virtual(File f) throws IOException {
		String p = f.getCanonicalPath().substring(device.root.getCanonicalPath().length()).replace(File.separatorChar, '/');
		return p.length() == 0 ? "/" : p;
	}

	static byte[] readFile(File f) throws IOException {
		InputStream is = new FileInputStream(f);
		byte[] data = is.readAllBytes();
		is.close();
		return data;
	}
}
