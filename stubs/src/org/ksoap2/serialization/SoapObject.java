/*
 * STAND-IN for ksoap2, which no registry reached here serves: a small working
 * replacement with only what the app calls. An element of a SOAP message:
 * its namespace, its name and its named properties (child elements).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> properties = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		properties.add(value);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/**
	 * Returns the stored value itself. Leaf values read from an answer are Strings here, not
	 * ksoap2's SoapPrimitive.
	 */
	public Object getProperty(int index) {
		return properties.get(index);
	}
}
