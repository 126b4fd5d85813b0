// Stand-in for the USSOP SOAP booking service, which can't be had here: a small HTTP server that
// answers mobile_getObjectDetails and checkMultiAvailability from the data file objects.xml beside
// it, computing each answer from the request, and serves the images of that data. It also receives
// the statistics reports of scanned codes and records the catalog and code of each.
package ussop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UssopStandIn {

	private final File folder;
	private final Document data;
	private final HttpServer server;
	private final List<Map<String, String>> statisticReports = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	/** The path of the app's statistics address, statistic_url. */
	private static final String STATISTIC_PATH = "/api/statistic/";

	/**
	 * Starts the stand-in on 127.0.0.1; port 0 takes a free one. folder holds objects.xml and
	 * images/.
	 */
	public UssopStandIn(File folder, int port) throws Exception {
		this.folder = folder;
		this.data = parse(Files.readAllBytes(new File(folder, "objects.xml").toPath()));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to set as the app's USSOP URL (system property ussop.url). */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address to set as the app's statistics address (system property statistic.url). */
	public String getStatisticUrl() {
		return getUrl() + STATISTIC_PATH + "?catalog=groeden";
	}

	/** The parameters (catalog, code) of each statistics report received, oldest first. */
	public List<Map<String, String>> getStatisticReports() {
		return statisticReports;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				File file = new File(folder, path.substring(1));
				send(exchange, file.isFile() ? 200 : 404, "image/png",
						file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else if (path.equals(STATISTIC_PATH) && "GET".equals(exchange.getRequestMethod())) {
				Map<String, String> report = new HashMap<String, String>();
				for (String parameter : exchange.getRequestURI().getQuery().split("&"))
					report.put(parameter.replaceAll("=.*", ""), parameter.replaceAll("^[^=]*=", ""));
				statisticReports.add(report);
				send(exchange, 200, "text/plain", new byte[0]);
			} else if ("POST".equals(exchange.getRequestMethod())) {
				Document request = parse(exchange.getRequestBody().readAllBytes());
				String body = request.getElementsByTagName("param_checkMultiAvailability").getLength() > 0
						? availability(request) : objectDetails(request);
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
						+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
				send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One object element for each requested object_no that the data knows. */
	private String objectDetails(Document request) throws Exception {
		StringBuilder objects = new StringBuilder();
		int count = 0;
		NodeList numbers = request.getElementsByTagName("object_no");
		for (int i = 0; i < numbers.getLength(); i++) {
			Element object = findObject(numbers.item(i).getTextContent().trim());
			if (object != null) {
				objects.append(serialize(object));
				count++;
			}
		}
		return "<mobile_getObjectDetailsResponse><total_results>" + count + "</total_results><objects>"
				+ objects.toString().replace("${base}", getUrl()) + "</objects></mobile_getObjectDetailsResponse>";
	}

	/**
	 * For each requested category that the data knows: price = nights x persons x rate, available
	 * when the persons fit the beds and no booked stay overlaps the requested one.
	 */
	private String availability(Document request) {
		LocalDate arrival = LocalDate.parse(text(request, "arrival"));
		LocalDate departure = LocalDate.parse(text(request, "departure"));
		int persons = Integer.parseInt(text(request, "adults")) + request.getElementsByTagName("age").getLength();
		long nights = ChronoUnit.DAYS.between(arrival, departure);

		StringBuilder result = new StringBuilder("<checkMultiAvailabilityResponse><categories>");
		NodeList numbers = request.getElementsByTagName("category_no");
		for (int i = 0; i < numbers.getLength(); i++) {
			Element category = findCategory(numbers.item(i).getTextContent().trim());
			if (category == null)
				continue;
			boolean available = persons <= Integer.parseInt(category.getAttribute("beds"));
			NodeList booked = category.getElementsByTagName("booked");
			for (int b = 0; b < booked.getLength(); b++) {
				Element stay = (Element) booked.item(b);
				if (LocalDate.parse(stay.getAttribute("from")).isBefore(departure)
						&& LocalDate.parse(stay.getAttribute("to")).isAfter(arrival))
					available = false;
			}
			double price = nights * persons * Double.parseDouble(category.getAttribute("rate"));
			result.append("<category><category_no>").append(text(category, "category_no"))
					.append("</category_no><price>").append(price)
					.append("</price><available>").append(available)
					.append("</available><isStartingPrice>false</isStartingPrice></category>");
		}
		return result.append("</categories></checkMultiAvailabilityResponse>").toString();
	}

	private Element findObject(String number) {
		for (Element object : children(data.getDocumentElement(), "object"))
			if (text(object, "object_no").equals(number))
				return object;
		return null;
	}

	private Element findCategory(String number) {
		NodeList categories = data.getElementsByTagName("category");
		for (int i = 0; i < categories.getLength(); i++)
			if (text((Element) categories.item(i), "category_no").equals(number))
				return (Element) categories.item(i);
		return null;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name))
				list.add((Element) nodes.item(i));
		return list;
	}

	private static String text(Element parent, String name) {
		return parent.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	private static String text(Document document, String name) {
		return text(document.getDocumentElement(), name);
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String serialize(Element element) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
