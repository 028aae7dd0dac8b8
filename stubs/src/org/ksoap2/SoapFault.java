/*
 * STAND-IN for ksoap2, which no registry reached here serves: a small working
 * replacement with only what the app calls. A SOAP Fault that came back.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String faultstring) {
		super(faultstring);
	}

	@Override
	public String toString() {
		// Gives only the fault string, whereas ksoap2's version also lists the faultcode,
		// faultactor and detail.
		return getMessage();
	}
}
