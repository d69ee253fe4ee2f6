// A stand-in for the company's dispatch server: SOAP on 127.0.0.1:4820/vdwbservice.asmx, REST on 127.0.0.1:48861.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Simulates a taxi dispatch service on two HTTP servers: a SOAP endpoint for listing nearby cars,
 * polling a trip and cancelling it, and a REST endpoint for booking, saving a registration id and
 * dispatcher complete or void commands. main loads the fleet file into cars and then starts both
 * servers. Handlers of both servers read and change the same static cars, trips, customers,
 * tripCount and regId, and they do so only inside synchronized LOCK blocks. A trip starts as NA,
 * becomes CAR once a free car within RADIUS_KM is marked busy for it, and ends as VOID or COMP,
 * which frees that car.
 */
public class DispatchServer {
	/**
	 * Leading part of every trip guid.
	 */
	static final int COMPANY = 3;
	/**
	 * Inclusive limit: a car exactly this far away still counts as near.
	 */
	static final double RADIUS_KM = 10;
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final Object LOCK = new Object();

	/**
	 * busy is true while a trip holds the car; lat and lng are set only when the fleet is loaded.
	 */
	static class Car {
		String no;
		double lat, lng;
		boolean busy;
	}

	static class Trip {
		double lat, lng;
		Car car;
		String state = "NA";	// NA (waiting for a car), CAR (car on the way), VOID, COMP
	}

	static final List<Car> cars = new ArrayList<>();
	static final Map<String, Trip> trips = new HashMap<>();
	/**
	 * Maps a booking email to its numeric customer id.
	 */
	static final Map<String, Long> customers = new HashMap<>();
	static int tripCount = 0;
	static String regId;

	public static void main(String[] args) throws IOException {
		// Each line gives car number, latitude and longitude; a line with fewer than three fields
		// throws here and the servers never start.
		String fleet = args.length > 0 ? args[0] : "stubs/dispatch/fleet.txt";
		for (String line : Files.readAllLines(Path.of(fleet))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			Car c = new Car();
			c.no = f[0];
			c.lat = Double.parseDouble(f[1]);
			c.lng = Double.parseDouble(f[2]);
			cars.add(c);
		}
		HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 4820), 0);
		soap.createContext("/vdwbservice.asmx", DispatchServer::soap);
		HttpServer rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 48861), 0);
		rest.createContext("/", DispatchServer::rest);
		soap.start();
		rest.start();
		System.out.println("dispatch server ready");
	}

	// --- the fleet and the trips (callers hold LOCK) ---

	static double km(double lat1, double lng1, double lat2, double lng2) {
		// Haversine distance on a 6371 km sphere; for example 0.01 degrees of latitude gives about
		// 1.11 km.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	static Car nearestFree(double lat, double lng) {
		Car best = null;
		for (Car c : cars) {
			double d = km(lat, lng, c.lat, c.lng);
			// Ties keep the car listed first, and null comes back when no free car lies within the
			// radius.
			if (!c.busy && d <= RADIUS_KM && (best == null || d < km(lat, lng, best.lat, best.lng)))
				best = c;
		}
		return best;
	}

	static void assign(Trip t) {
		t.car = nearestFree(t.lat, t.lng);
		// With no car found, the trip stays NA, so each later findmytrip poll tries again.
		if (t.car != null) {
			t.car.busy = true;
			t.state = "CAR";
		}
	}

	/**
	 * Accepts any current state, so a VOID trip can still be marked COMP and the reverse.
	 */
	static void end(Trip t, String state) {
		if (t.car != null)
			t.car.busy = false;
		t.car = null;
		t.state = state;
	}

	static String pos(Car c) {
		// Formats the number and Double.toString coordinates, e.g. "12|52.1|21.0".
		return c.no + "|" + c.lat + "|" + c.lng;
	}

	// --- SOAP 1.1, routed by the SOAPAction header ---

	static void soap(HttpExchange ex) throws IOException {
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		action = action == null ? "" : action.replace("\"", "");
		// Quotes are stripped first; ns keeps everything up to and including the last slash and
		// method the rest, and with no slash ns is empty and method is the whole action.
		String ns = action.substring(0, action.lastIndexOf('/') + 1);
		String method = action.substring(action.lastIndexOf('/') + 1);
		// Set before the try so that the fault log line can still print the parameters.
		Map<String, String> p = Map.of();
		String result;
		try {
			p = soapParams(ex.getRequestBody().readAllBytes());
			synchronized (LOCK) {
				result = switch (method) {
				// A missing parameter reaches parseDouble as null and throws, and that ends as a
				// fault below.
				case "nearCars" -> nearCars(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")));
				case "findmytrip" -> findMyTrip(p.get("guid"));
				case "CancelApkTrip" -> cancel(p.get("guid"));
				default -> throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
				};
			}
		} catch (Exception e) {
			// Every exception, including malformed XML and unknown actions, answers HTTP 500 with
			// a soap:Client fault; a null message is sent as the text "null".
			String fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
				+ "</faultstring></soap:Fault>";
			send(ex, 500, "text/xml; charset=utf-8", envelope(fault), method + " " + p + " -> fault " + e.getMessage());
			return;
		}
		// The result is escaped, so the quotes in the nearCars JSON go out as &quot;.
		String body = "<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>" + esc(result)
			+ "</" + method + "Result></" + method + "Response>";
		send(ex, 200, "text/xml; charset=utf-8", envelope(body), method + " " + p + " -> " + result);
	}

	// the child elements of the Body's first element, by local name
	static Map<String, String> soapParams(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(null);
		Document doc = b.parse(new ByteArrayInputStream(xml));
		Map<String, String> p = new LinkedHashMap<>();
		// Found only in the SOAP 1.1 envelope namespace, so other envelopes yield no parameters.
		Node body = doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		Node call = body == null ? null : body.getFirstChild();
		// Skips whitespace text nodes to reach the method element.
		while (call != null && call.getNodeType() != Node.ELEMENT_NODE)
			call = call.getNextSibling();
		for (Node n = call == null ? null : call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				p.put(n.getLocalName(), n.getTextContent());
		return p;
	}

	static String nearCars(double lat, double lng) {
		List<String> near = new ArrayList<>();
		for (Car c : cars)
			if (!c.busy && km(lat, lng, c.lat, c.lng) <= RADIUS_KM)
				near.add("\"" + pos(c) + "\"");
		// Every free car in range, in fleet order, as a JSON array of quoted strings, or [] when
		// none.
		return "[" + String.join(",", near) + "]";
	}

	static String findMyTrip(String guid) {
		Trip t = trips.get(guid);
		if (t == null)
			return "VOID";
		if (t.state.equals("NA"))
			assign(t);
		// An unknown guid answers VOID, the same as a cancelled trip.
		return t.state.equals("CAR") ? pos(t.car) : t.state;
	}

	static String cancel(String guid) {
		Trip t = trips.get(guid);
		if (t == null)
			return "VOID";
		end(t, "VOID");
		return "OK";
	}

	static String envelope(String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<soap:Body>" + inner + "</soap:Body></soap:Envelope>";
	}

	static String esc(String s) {
		// Ampersands go first so the entities added later are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// --- REST, JSON in and out ---

	static void rest(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String guid = query(ex.getRequestURI().getRawQuery(), "guid");
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		String answer = null;
		synchronized (LOCK) {
			// Any other method or path leaves answer null and gets a 404.
			if (ex.getRequestMethod().equals("POST")) {
				switch (path) {
				case "/trips/book_now" -> answer = book(body);
				case "/account/SetGCMRegId" -> {
					regId = str(body, "regId");
					answer = "{\"success\":true,\"info\":\"Registration id saved\"}";
				}
				case "/dispatcher/complete" -> answer = command(guid, "COMP");
				case "/dispatcher/void" -> answer = command(guid, "VOID");
				}
			}
		}
		// Whitespace is collapsed to keep each log entry on one line.
		String note = body.replaceAll("\\s+", " ") + " -> ";
		if (answer == null)
			send(ex, 404, "text/plain", "Not found", note + "404");
		else
			send(ex, 200, "application/json", answer, note + answer);
	}

	static String book(String body) {
		String from = str(body, "from");
		if (from == null || from.isBlank())
			return "{\"success\":false,\"info\":\"Pickup address is required\"}";
		// A missing email becomes the text "null", so all such bookings share one customer id.
		String email = String.valueOf(str(body, "user.email"));
		// Ids count distinct emails: the first is 1000000001, the second 1000000002.
		long customer = customers.computeIfAbsent(email, k -> 1000000001L + customers.size());
		Trip t = new Trip();
		// Missing coordinates give NaN, every distance check then fails, and the trip stays NA.
		t.lat = num(body, "from_lat");
		t.lng = num(body, "from_lng");
		// For example "3-1000000001-1"; tripCount runs across all customers.
		String guid = COMPANY + "-" + customer + "-" + (++tripCount);
		trips.put(guid, t);
		assign(t);
		String info = "Trip booked" + (t.car != null ? ", car " + t.car.no + " is on the way" : "");
		return "{\"success\":true,\"info\":\"" + info + "\",\"data\":{\"guid\":\"" + guid + "\"}}";
	}

	static String command(String guid, String state) {
		Trip t = trips.get(guid);
		if (t == null)
			return "{\"success\":false,\"info\":\"Unknown trip\"}";
		end(t, state);
		return "{\"success\":true}";
	}

	// a string field of a flat JSON object, or null
	static String str(String json, String key) {
		// The key is matched literally, so "user.email" must appear as that exact key; each
		// backslash pair unescapes to the second character, so \n becomes n.
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
	}

	// a number field (bare or quoted), or NaN
	static double num(String json, String key) {
		// An opening quote is optional, so "from_lat":"52.23" gives 52.23; text such as 1.2.3
		// matches but makes parseDouble throw.
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"?(-?[0-9.eE+-]+)").matcher(json);
		return m.find() ? Double.parseDouble(m.group(1)) : Double.NaN;
	}

	static String query(String q, String name) {
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.startsWith(name + "="))
					return URLDecoder.decode(kv.substring(name.length() + 1), UTF_8);
		return null;
	}

	static void send(HttpExchange ex, int code, String type, String body, String note) throws IOException {
		byte[] b = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		// The length is in encoded bytes, which exceeds the character count for non-ASCII text.
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + note);
	}
}
