/*
 * Stand-in for the maker's controller library (com.ctc.webbean.controller.Comm), written from the
 * project's callers: only the members they call. It really talks to a controller over TCP, on the
 * port the ctc.port setting names, or over a serial link for a host named COMn, reading through
 * the project's BufferedInput and SerialConnection.
 */
package com.ctc.webbean.controller;

import com.ctc.web.webmon.comm.BufferedInput;
import com.ctc.web.webmon.serial.SerialConnection;
import com.ctc.web.webmon.serial.SerialConnectionException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One command connection to a controller. Lines end in CRLF. A reader thread queues every line the
 * controller sends; readLine takes the next one, or null after a timeout or once the link is gone.
 */
public class Comm implements Runnable {
	/** the controller's command port unless ctc.port names another */
	public static final int DEFAULT_PORT = 23;
	static final int TIMEOUT = 5000;
	/** queued once the link is gone, so that every reader after it sees the end */
	static final String EOF = new String("EOF");

	UserLogin login;
	Socket socket;
	BufferedInput in;
	Writer out;
	SerialConnection serial;
	LinkedBlockingQueue lines = new LinkedBlockingQueue();
	volatile boolean online = false;
	ReentrantLock commLock = new ReentrantLock();

	public Comm(UserLogin login) {
		this.login = login;
	}

	/**
	 * Connects to host and logs in with the credentials login holds for it. False when the host
	 * cannot be reached or refuses the login.
	 */
	public boolean connect(String host) {
		try {
			if (host.startsWith("COM")) {
				serial = new SerialConnection(host);
				in = new BufferedInput(new StringReader(""));
				in.setSerial(true, serial);
			} else {
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, Integer.getInteger("ctc.port", DEFAULT_PORT).intValue()), TIMEOUT);
				in = new BufferedInput(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
				out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
			}
		} catch (SerialConnectionException e) {
			System.out.println("Comm connect " + host + ": " + e.getMessage());
			return false;
		} catch (IOException e) {
			System.out.println("Comm connect " + host + ": " + e.getMessage());
			return false;
		}
		online = true;
		Thread reader = new Thread(this, "Comm reader " + host);
		reader.setDaemon(true);
		reader.start();
		Object info = login == null ? null : login.getUserLogin(host);
		String user = info == null ? "" : login.getUserID(info);
		String password = info == null ? "" : login.getUserPassword(info);
		if (!writeLine("login " + user + " " + password + "\r\n", true)) {
			close();
			return false;
		}
		return true;
	}

	public void run() {
		try {
			String line;
			while ((line = in.readLine()) != null)
				lines.put(line);
		} catch (Exception e) {
		}
		online = false;
		lines.offer(EOF);
	}

	/**
	 * Drops whatever input is pending. False once the link is gone.
	 */
	public boolean flushInput() {
		lines.clear();
		if (!online) {
			lines.offer(EOF);
			return false;
		}
		return true;
	}

	public boolean writeLine(String s) {
		if (serial != null)
			return serial.write(s);
		if (out == null)
			return false;
		try {
			out.write(s);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * With waitForStar, true only when the next line the controller sends is "*".
	 */
	public boolean writeLine(String s, boolean waitForStar) {
		if (!writeLine(s))
			return false;
		if (!waitForStar)
			return true;
		return "*".equals(readLine());
	}

	public boolean writeChar(char c) {
		return writeLine(String.valueOf(c));
	}

	/**
	 * The next line, or null after the timeout or once the link is gone.
	 */
	public String readLine() {
		String line = take(TIMEOUT);
		return line == "" ? null : line;
	}

	/**
	 * Waits seconds for the next line: the literal "" on a timeout, null once the link is gone.
	 */
	public String readLineExtended(int seconds) {
		return take(seconds * 1000L);
	}

	private String take(long millis) {
		try {
			String line = (String) lines.poll(millis, TimeUnit.MILLISECONDS);
			if (line == null)
				return "";
			if (line == EOF) {
				lines.offer(EOF);
				return null;
			}
			return line;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public boolean getOnlineStatus() {
		return online;
	}

	public void close() {
		online = false;
		if (serial != null)
			serial.close();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	public void getLock() {
		commLock.lock();
	}

	public void releaseLock() {
		if (commLock.isHeldByCurrentThread())
			commLock.unlock();
	}

	public void delay(int millis) throws InterruptedException {
		Thread.sleep(millis);
	}
}
