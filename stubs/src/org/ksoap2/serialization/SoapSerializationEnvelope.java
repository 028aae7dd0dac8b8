/*
 * STAND-IN for ksoap2, which no registry reached here serves: a small working
 * replacement with only what the app calls. A SOAP 1.1 envelope: it writes
 * bodyOut as the request's Body and reads an answer's Body into bodyIn.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class SoapSerializationEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	/** .NET style: the method and its parameters in the request's namespace, no prefix */
	public boolean dotNet;

	/**
	 * The version argument is ignored and the envelope is always SOAP 1.1, whereas ksoap2 chooses
	 * the envelope namespace from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request as XML, bodyOut (a SoapObject) in its Body. */
	public byte[] write() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().newDocument();
			Element envelope = doc.createElementNS(ENV, "v:Envelope");
			Element body = doc.createElementNS(ENV, "v:Body");
			doc.appendChild(envelope).appendChild(body);
			SoapObject request = (SoapObject) bodyOut;
			Element method = doc.createElementNS(request.namespace,
					(dotNet ? "" : "n0:") + request.name);
			body.appendChild(method);
			// Each property is written as bare text with no xsi:type attribute, whereas ksoap2
			// adds one unless implicitTypes is set.
			for (int i = 0; i < request.getPropertyCount(); i++) {
				String name = request.propertyNames.get(i);
				Element property = dotNet ? doc.createElementNS(request.namespace, name)
						: doc.createElement(name);
				Object value = request.getProperty(i);
				if (value != null) {
					property.setTextContent(value.toString());
				}
				method.appendChild(property);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(doc), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads an answer: the first element of its Body goes into bodyIn as a
	 * SoapObject; a Fault goes there as a SoapFault, which is thrown.
	 */
	public void parse(InputStream in) throws IOException {
		Element envelope;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("not a SOAP answer", e);
		}
		Element body = child(envelope, "Body");
		if (body == null || children(body).isEmpty()) {
			throw new IOException("no SOAP Body in the answer");
		}
		// A leaf child is stored as a String by the read method below, whereas ksoap2 gives a
		// SoapPrimitive.
		Element answer = children(body).get(0);
		// This stub throws the fault right away, so call throws as well. ksoap2 only stores the
		// fault in bodyIn and raises it later from getResponse.
		if (ENV.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
			Element faultstring = child(answer, "faultstring");
			SoapFault fault = new SoapFault(faultstring == null ? "SOAP Fault"
					: faultstring.getTextContent());
			bodyIn = fault;
			throw fault;
		}
		bodyIn = read(answer);
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element property : children(element)) {
			object.addProperty(property.getLocalName(), children(property).isEmpty()
					? property.getTextContent() : read(property));
		}
		return object;
	}

	private static Element child(Element parent, String localName) {
		for (Element element : children(parent)) {
			if (localName.equals(element.getLocalName())) {
				return element;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				elements.add((Element) node);
			}
		}
		return elements;
	}
}
