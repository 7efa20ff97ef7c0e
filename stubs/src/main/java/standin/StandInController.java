/*
 * Stand-in for the controller itself (a device, not rebuilt): a program that plays one or more
 * controllers on loopback addresses. Each speaks the command protocol the project's parsers read
 * on the port the ctc.port setting names, and all of them answer the discovery broadcast.
 */
package standin;

import com.ctc.webbean.controller.Comm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Usage: java standin.StandInController [--controller name=N,group=G,type=T,ip=A,user=U,password=P,dir=D] ...
 * <p>
 * With no --controller one controller is played: Press1, group Line1, type 5200, 127.0.0.2,
 * user admin, password admin. Lines typed on standard input: "down NAME" stops a controller
 * answering, "up NAME" brings it back, "ip NAME ADDRESS" moves it to another address.
 */
public class StandInController implements Runnable {
	public static final int DISCOVERY_PORT = 21896;

	public List devices = new ArrayList();
	DatagramSocket discovery;
	int port;

	public StandInController(List devices) {
		this.devices = devices;
		port = Integer.getInteger("ctc.port", Comm.DEFAULT_PORT).intValue();
	}

	public static void main(String[] args) throws Exception {
		List devices = new ArrayList();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--controller") && i + 1 < args.length)
				devices.add(Device.parse(args[++i]));
		}
		if (devices.isEmpty())
			devices.add(Device.parse("name=Press1,group=Line1,type=5200,ip=127.0.0.2,user=admin,password=admin"));
		StandInController sic = new StandInController(devices);
		sic.start();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			System.out.println("Controller " + d.name + " (" + d.type + ", group " + d.group + ") on " + d.ip + ":" + sic.port
					+ ", folder " + d.root.getAbsolutePath());
		}
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			Device d = words.length > 1 ? sic.find(words[1]) : null;
			if (d == null)
				continue;
			if (words[0].equals("down"))
				d.answering = false;
			else if (words[0].equals("up"))
				d.answering = true;
			else if (words[0].equals("ip") && words.length > 2)
				d.moveTo(words[2], sic.port);
		}
		// without a console the controllers keep running until the process is stopped
		Thread.currentThread().join();
	}

	public Device find(String name) {
		for (Iterator it = devices.iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			if (d.name.equals(name))
				return d;
		}
		return null;
	}

	public void start() throws IOException {
		for (Iterator it = devices.iterator(); it.hasNext();)
			((Device) it.next()).start(port);
		discovery = new DatagramSocket(null);
		discovery.setReuseAddress(true);
		discovery.bind(new InetSocketAddress(DISCOVERY_PORT));
		Thread t = new Thread(this, "discovery");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		if (discovery != null)
			discovery.close();
		for (Iterator it = devices.iterator(); it.hasNext();)
			((Device) it.next()).stop();
	}

	/**
	 * Answers "CTC_DISCOVERY_REQUEST ...: Port - N." and "CTC_TUNNEL_REQUEST ...: Port - N." with
	 * one reply per answering controller, sent from its own address to the sender's port N.
	 */
	public void run() {
		byte[] buffer = new byte[1024];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				discovery.receive(packet);
				String msg = new String(buffer, 0, packet.getLength(), "ISO-8859-1");
				int idx = msg.indexOf("Port - ");
				if (!(msg.startsWith("CTC_DISCOVERY_REQUEST") || msg.startsWith("CTC_TUNNEL_REQUEST")) || idx < 0)
					continue;
				String p = msg.substring(idx + 7);
				int replyPort = Integer.parseInt(p.substring(0, p.indexOf('.')).trim());
				for (Iterator it = devices.iterator(); it.hasNext();) {
					Device d = (Device) it.next();
					if (!d.answering)
						continue;
					byte[] reply = d.discoveryReply().getBytes("ISO-8859-1");
					DatagramSocket out = new DatagramSocket(new InetSocketAddress(d.ip, 0));
					out.send(new DatagramPacket(reply, reply.length, packet.getAddress(), replyPort));
					out.close();
				}
			} catch (Exception e) {
				if (!discovery.isClosed())
					System.out.println("discovery: " + e);
			}
		}
	}

	static File tempRoot(String name) throws IOException {
		File f = File.createTempFile("standin-" + name, "");
		f.delete();
		return f;
	}
}
