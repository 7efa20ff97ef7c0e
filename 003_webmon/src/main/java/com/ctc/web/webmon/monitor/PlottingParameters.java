package com.ctc.web.webmon.monitor;

/**
 * What a chart plots: the host and resource, its type and description, and how many points the
 * window shows (winSize) out of how many are kept (totSize).
 */
public class PlottingParameters {
	String host;
	String type;
	String resource;
	String description;
	int winSize;
	int totSize;

	public PlottingParameters(String host, String type, String resource, String description, int winSize, int totSize) {
		this.host = host;
		this.type = type;
		this.resource = resource;
		this.description = description;
		setWindow(winSize, totSize);
	}

	public String getHost() {
		return host;
	}

	public String getType() {
		return type;
	}

	public String getResource() {
		return resource;
	}

	public String getDescription() {
		return description;
	}

	public int getWinSize() {
		return winSize;
	}

	public int getTotSize() {
		return totSize;
	}

	public void setWindow(int window, int buffer) {
		winSize = window;
		totSize = buffer;
	}
}
