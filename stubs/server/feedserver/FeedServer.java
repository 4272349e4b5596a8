/*
 * Stand-in for the news provider's server, which is not here. On localhost:8765 it serves the
 * feeds in stubs/server/feeds and the images in stubs/server/images, answers the city look-up
 * (/lookup?city=) and the station market (/market?zipcode= or ?lat=&lng=) from the places in
 * stubs/server/places.txt, records the stats hits (/stats) and SMS share posts (/sms), and serves
 * an ad snippet (/ad) as the ad service's plain stand-in.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {
	public static final String BASE = "http://localhost:8765";
	static final File DIR = new File("stubs/server");
	/** The query of each stats hit, and the body of each SMS post */
	public final List<String> statsHits = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> smsPosts = Collections.synchronizedList(new ArrayList<String>());
	/** The client id sent with the last request */
	public volatile String clientId;
	private HttpServer server;

	public FeedServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = parse(query);
		clientId = exchange.getRequestHeaders().getFirst("CLIENTID");
		byte[] body = null;
		if (path.startsWith("/feeds/") || path.startsWith("/images/")) {
			File file = new File(DIR, path.substring(1));
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else if (path.equals("/lookup")) {
			body = places(params.getOrDefault("city", "").toLowerCase(), null);
		} else if (path.equals("/market")) {
			double[] position = null;
			if (params.containsKey("lat")) {
				position = new double[] { Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lng")) };
			} else if (params.containsKey("zipcode")) {
				position = new double[] { 1000, 1000 };
				for (String[] place : read()) {
					if (place[1].equals(params.get("zipcode"))) {
						position = new double[] { Double.parseDouble(place[4]), Double.parseDouble(place[5]) };
					}
				}
			}
			body = places(null, position);
		} else if (path.equals("/stats")) {
			statsHits.add(query);
			body = "ok".getBytes();
		} else if (path.equals("/sms")) {
			smsPosts.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			body = "ok".getBytes();
		} else if (path.equals("/ad")) {
			body = ("<a href=\"" + BASE + "/feeds/home.xml?from=ad&amp;slot=1\"><img src=\"" + BASE + "/images/ad.png\"></a>").getBytes();
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	/**
	 * As a feed of items: the cities whose name starts with the text, or else the stations within
	 * 1.5 degrees of the position, or every station when no position is given.
	 */
	private byte[] places(String text, double[] position) throws IOException {
		StringBuilder feed = new StringBuilder("<feed>");
		for (String[] place : read()) {
			double lat = Double.parseDouble(place[4]), lng = Double.parseDouble(place[5]);
			if (text != null ? place[0].equals("city") && !text.isEmpty() && place[2].toLowerCase().startsWith(text)
					: place[0].equals("station") && (position == null || Math.abs(lat - position[0]) < 1.5 && Math.abs(lng - position[1]) < 1.5)) {
				feed.append("<item><zipcode>").append(place[1]).append("</zipcode><city>").append(place[2]).append("</city><st_abbr>").append(place[3])
						.append("</st_abbr><affl_name>").append(place[6]).append("</affl_name><link>").append(BASE).append(place[7])
						.append("</link><icon>").append(BASE).append("/images/station.png</icon></item>");
			}
		}
		return feed.append("</feed>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @return the rows of places.txt: kind|zipcode|city|state|latitude|longitude|station|bootstrap
	 */
	private static List<String[]> read() throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DIR, "places.txt").toPath())) {
			rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				params.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return params;
	}
}
