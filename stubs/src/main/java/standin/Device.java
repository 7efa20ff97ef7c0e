/*
 * Part of the stand-in controller (a device, not rebuilt): the state of one controller it plays.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One controller: its name, group, type, address, credentials, folder tree, registers and
 * settings, and the command port it listens on.
 */
public class Device implements Runnable {
	public String name, group, type, ip, user, password;
	public File root;
	public volatile boolean answering = true;
	final Map registers = new HashMap();
	final Map settings = new HashMap();
	final List mounted = new ArrayList();
	/** the data table, rows by columns */
	int[][] datatable = new int[200][10];
	/** variant registers: their shapes (rows, columns) and their cells, keyed "REG[c][r]" */
	final Map variants = new HashMap();
	final Map cells = new HashMap();
	long clockOffset = 0;
	final long started = System.currentTimeMillis();
	ServerSocket server;
	final List sessions = new ArrayList();
	TaskRunner tasks;
	FtpService ftp;

	/** name=N,group=G,type=T,ip=A,user=U,password=P,dir=D */
	public static Device parse(String spec) throws IOException {
		Map m = new HashMap();
		String[] parts = spec.split(",");
		for (int i = 0; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				m.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
		}
		Device d = new Device();
		d.name = get(m, "name", "Press1");
		d.group = get(m, "group", "");
		d.type = get(m, "type", "5200");
		d.ip = get(m, "ip", "127.0.0.2");
		d.user = get(m, "user", "admin");
		d.password = get(m, "password", "admin");
		String dir = (String) m.get("dir");
		d.root = dir == null ? StandInController.tempRoot(d.name) : new File(dir);
		d.init();
		return d;
	}

	static String get(Map m, String key, String def) {
		String v = (String) m.get(key);
		return v == null ? def : v;
	}

	void init() {
		String[] folders = { "_system/Programs", "_system/Scripts", "_system/Emails", "_system/Diags", "_system/Symbols",
				"flash0", "ramdisk0" };
		for (int i = 0; i < folders.length; i++)
			new File(root, folders[i]).mkdirs();
		factoryDefaults();
		for (int r = 0; r < datatable.length; r++)
			for (int c = 0; c < datatable[r].length; c++)
				datatable[r][c] = (r + 1) * 100 + c + 1;
		variants.put("36701", new int[] { 300, 4 });
		variants.put("36702", new int[] { 10, 3 });
		tasks = new TaskRunner(this);
	}

	/** A variant cell "REG[c][r]", or null outside the variant registers there are. */
	public synchronized Integer cell(int reg, int c, int r) {
		int[] shape = (int[]) variants.get("" + reg);
		if (shape == null || r < 0 || r >= shape[0] || c < 0 || c >= shape[1])
			return null;
		Integer v = (Integer) cells.get(reg + "[" + c + "][" + r + "]");
		return v == null ? Integer.valueOf(r * 10 + c) : v;
	}

	public synchronized boolean setCell(int reg, int c, int r, int value) {
		if (cell(reg, c, r) == null)
			return false;
		cells.put(reg + "[" + c + "][" + r + "]", Integer.valueOf(value));
		return true;
	}

	/** The settings Setup reads, back at their defaults. */
	synchronized void factoryDefaults() {
		settings.put("COMM1", "19200, 8, None, 1, CTC Binary, 1");
		settings.put("COMM2", "19200, 8, None, 1, CTC Binary, 1");
		settings.put("Network", "255.0.0.0, 0.0.0.0, 2, 0, false");
		settings.put("EthernetMode", "Auto");
		settings.put("SNTP", "0.0.0.0, 123, 86400, 0, false");
		settings.put("POP3", "0.0.0.0, 110, 30000, 5000, NONE, NONE, false");
		settings.put("security", "0.0.0.0 0.0.0.0 0, 0.0.0.0 0.0.0.0 0, 0.0.0.0 0.0.0.0 0, 0.0.0.0 0.0.0.0 0");
		mounted.clear();
		mounted.add("/flash0 FLASH 0x00200000 1048576");
		mounted.add("/ramdisk0 RAM 0x00100000 262144");
	}

	public void start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(ip, port));
		Thread t = new Thread(this, "controller " + name);
		t.setDaemon(true);
		t.start();
		ftp = new FtpService(this);
	}

	public void stop() {
		if (ftp != null)
			ftp.stop();
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		closeSessions();
	}

	/** Moves the controller to another address: its port there, its discovery replies. */
	public void moveTo(String address, int port) throws IOException {
		stop();
		ip = address;
		start(port);
	}

	void closeSessions() {
		synchronized (sessions) {
			for (Iterator it = sessions.iterator(); it.hasNext();)
				((Session) it.next()).close();
			sessions.clear();
		}
	}

	public void run() {
		ServerSocket s = server;
		while (!s.isClosed()) {
			try {
				Socket socket = s.accept();
				if (!answering) {
					socket.close();
					continue;
				}
				Session session = new Session(this, socket);
				synchronized (sessions) {
					sessions.add(session);
				}
				Thread t = new Thread(session, "session " + name);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The discovery reply, laid out so that both Discovery classes extract type, DNS name, group
	 * and address from it.
	 */
	String discoveryReply() {
		return "CTC Local " + type + " Serial Number: 0001\r\n" + "DNS Name: " + name + "\r\n" + "DHCP: Disabled\r\n"
				+ "Group Name: " + group + ",\r\n" + "IP Address = " + ip + "\r\n" + "MAC Address = 00:50:C2:00:00:"
				+ ip.substring(ip.lastIndexOf('.') + 1) + "\r\n" + "[END_DISCOVERY_REQUEST]";
	}

	/**
	 * A register's value, or null for a register the controller does not have. Some inputs change
	 * over time so that a monitor has something to follow.
	 */
	public synchronized Integer read(int reg) {
		if (reg <= 0 || reg > 65535)
			return null;
		long now = System.currentTimeMillis();
		long secs = (now - started) / 1000;
		if (reg >= 8501 && reg <= 8508 && !registers.containsKey(Integer.valueOf(reg)))
			return Integer.valueOf((int) (500 + 400 * Math.sin((now - started) / 2000.0 + reg)));
		if (reg >= 2001 && reg <= 2004 && !registers.containsKey(Integer.valueOf(reg)))
			return Integer.valueOf((int) ((secs / (reg - 2000)) % 2));
		if (reg == 13002)
			return Integer.valueOf((int) ((now - started) / 10));
		if (reg >= 13014 && reg <= 13020) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis(now + clockOffset);
			int[] fields = { java.util.Calendar.SECOND, java.util.Calendar.MINUTE, java.util.Calendar.HOUR_OF_DAY,
					java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.MONTH, java.util.Calendar.YEAR,
					java.util.Calendar.DAY_OF_WEEK };
			int v = c.get(fields[reg - 13014]);
			return Integer.valueOf(reg == 13018 ? v + 1 : v);
		}
		if (reg == 12315)
			return Integer.valueOf((int) Math.min(Integer.MAX_VALUE, new File(root, "flash0").getFreeSpace() / 1024));
		Integer v = (Integer) registers.get(Integer.valueOf(reg));
		return v == null ? Integer.valueOf(0) : v;
	}

	public synchronized void write(int reg, int value) {
		registers.put(Integer.valueOf(reg), Integer.valueOf(value));
	}
}
