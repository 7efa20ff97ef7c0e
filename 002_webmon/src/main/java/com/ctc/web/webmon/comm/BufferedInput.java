/*
 * Wraps a Reader as a BufferedReader whose readLine, ready and read calls go either to the
 * buffered reader or, once setSerial(true, conn) has been called, to the given SerialConnection.
 * close goes to the wrapped reader in both modes.
 */
package com.ctc.web.webmon.comm;

import com.ctc.web.webmon.serial.SerialConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class BufferedInput extends BufferedReader{
	/**
	 * When true, every read is forwarded to serial, so serial must be non-null by then or the read
	 * throws NullPointerException.
	 */
	boolean connType=false;
	SerialConnection serial;
	
	public BufferedInput(Reader in) {
		super(in);
	}
	
	boolean isSerial() {
		return connType;
	}
	
	public void setSerial(boolean type, SerialConnection conn) {
		this.connType=type;
		this.serial=conn;
	}
	
	public String readLine() throws IOException {
		if(isSerial()) {
			return serial.readLine();
		}else {
			return super.readLine();
		}
	}
	
	public boolean ready() throws IOException {
		if(isSerial()) {
			return serial.ready();
		}else {
			return super.ready();					
		}
	}
	
	public int read() throws IOException {
		if(isSerial()) {
			return serial.read();
		}else {
			return super.read();			
		}
	}
	
	public void close() throws IOException {
		if(isSerial()) {
			super.close();
		}else {
			super.close();
		}		
	}
	
}
