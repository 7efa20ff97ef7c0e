package com.ctc.web.webmon.serial;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

/**
 * A serial link to a controller. The host name (COM1, ...) names the port; the ctc.serial.NAME
 * setting can point it at another device, e.g. ctc.serial.COM1=/dev/ttyUSB0. Reads wait for the
 * controller; they end (null, -1) once the link is closed.
 */
public class SerialConnection {
	SerialPort port;
	boolean open = false;

	public SerialConnection(String name) throws SerialConnectionException {
		String device = System.getProperty("ctc.serial." + name, name);
		try {
			port = SerialPort.getCommPort(device);
		} catch (Exception e) {
			throw new SerialConnectionException("No serial port " + device + ": " + e.getMessage());
		}
		port.setComPortParameters(19200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 200, 0);
		if (!port.openPort())
			throw new SerialConnectionException("Cannot open serial port " + device);
		// what is pending on the line (replies a closed connection left unread) belongs to nobody
		port.flushIOBuffers();
		open = true;
	}

	/** The next line without its CR LF, or null once the link is closed. */
	public String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = read()) != -1) {
			if (c == '\n')
				return line.toString();
			if (c != '\r')
				line.append((char) c);
		}
		return null;
	}

	public boolean ready() throws IOException {
		return open && port.bytesAvailable() > 0;
	}

	/** The next character, waiting for it, or -1 once the link is closed. */
	public int read() throws IOException {
		byte[] b = new byte[1];
		while (open) {
			int n = port.readBytes(b, 1);
			if (n == 1)
				return b[0] & 0xff;
			if (n < 0)
				break;
		}
		return -1;
	}

	public boolean write(String s) {
		if (!open)
			return false;
		byte[] data = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		return port.writeBytes(data, data.length) == data.length;
	}

	public void close() {
		open = false;
		port.closePort();
	}
}
