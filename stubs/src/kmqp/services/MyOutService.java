/*
 * STAND-IN for the SOAP service MyOutService, which can't be had here: a small
 * server on the JDK's own HTTP server, on loopback. It answers each call with
 * a result computed from the request, "method:value1,value2,..." from the
 * method's name and its parameters' values, and a request that it can't read
 * with a SOAP Fault.
 * Start: java -cp target/classes kmqp.services.MyOutService [port, 8180 if none]
 */
package kmqp.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the posted body as namespace-aware XML and takes the first element inside the SOAP Body
 * as the call. It joins the text of that element's child elements in order, so getOrder with 88
 * and 9.9 answers getOrder:88,9.9. Request headers, types and attributes are never read. A parse
 * failure or an empty Body becomes a Client fault with status 500.
 */
public class MyOutService implements HttpHandler {

	public static final String PATH = "/kmqp/services/MyOutService";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Starts the service on loopback; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new MyOutService());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
		System.out.println("MyOutService stand-in at http://127.0.0.1:"
				+ server.getAddress().getPort() + PATH);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(ENV, "Body").item(0);
			Element method = body == null ? null : element(body.getFirstChild());
			if (method == null) {
				throw new IOException("no call in a SOAP Body");
			}
			String name = method.getLocalName();
			StringBuilder result = new StringBuilder(name).append(':');
			String separator = "";
			for (Element p = element(method.getFirstChild()); p != null; p = element(p.getNextSibling())) {
				result.append(separator).append(p.getTextContent());
				separator = ",";
			}
			answer = "<" + name + "Response xmlns=\"" + escape(method.getNamespaceURI() == null ? "" : method.getNamespaceURI()) + "\"><"
					+ name + "Result>" + escape(result.toString()) + "</" + name + "Result></"
					+ name + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<v:Fault><faultcode>v:Client</faultcode><faultstring>can't read the request: "
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></v:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\"><v:Body>" + answer + "</v:Body></v:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The node, or the first element after it; null when there is none. */
	private static Element element(Node node) {
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
