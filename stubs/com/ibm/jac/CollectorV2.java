// Stands in for the collector host's com.ibm.jac API, which cannot be had here:
// the base of a collector that the host hands parameters to and then runs with executeV2().
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class CollectorV2 implements Collector {

	private static final Logger LOGGER = Logger.getLogger("com.ibm.jac");

	private Hashtable parameters = new Hashtable();	// parameter name to a Vector of String values

	public abstract Message[] executeV2();

	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}

	// A copy of the values of the parameter, empty when it is not set.
	public Vector getParameterValues(String name) {
		Vector values = (Vector) parameters.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	// The host looks the id up in the bundle; its catalogue com.ibm.jac.msg.CollectorMessages
	// is not part of this stand-in, so the default text is used.
	public Message errorMessage(String id, String bundle, String defaultText, Object[] args) {
		Message msg = new Message(id);
		msg.getDataVector().addElement(new String[] { MessageFormat.format(defaultText, args) });
		return msg;
	}

	public void entry(Object o, String method) {
		LOGGER.entering(o.getClass().getName(), method);
	}

	public void exit(Object o, String method) {
		LOGGER.exiting(o.getClass().getName(), method);
	}

	public void stackTrace(Throwable t, Object o, String method) {
		LOGGER.throwing(o.getClass().getName(), method, t);
	}
}
