// Stands in for the collector host's com.ibm.jac API, which cannot be had here:
// what a collector returns, a table's name and its rows, each an Object[].
package com.ibm.jac;

import java.util.Vector;

public class Message {

	private String name;

	private Vector data = new Vector();

	public Message(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Vector getDataVector() {
		return data;
	}
}
