/*
 * Only the where, returnCountOnly and returnIdsOnly parameters are read. The f, outFields,
 * returnGeometry and paging arguments are ignored, so every answer is JSON with whole features,
 * whereas ArcGIS honours those arguments.
 */
package com.qualara.stubs.mapservice;

import com.qualara.json.JArray;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for an outside ArcGIS-style map service (REST, JSON answers), on localhost.
 *
 * It serves the folders of a data folder as map services: {@code <data>/<service>/<n>.json} is layer n
 * of service {@code <service>}, an ESRI feature set ({@code name}, {@code geometryType},
 * {@code spatialReference}, {@code fields}, {@code features}) whose object id field is the field of type
 * esriFieldTypeOID. Answers (computed from those files):
 * <ul>
 * <li>{@code /arcgis/rest/services?f=pjson}: the services;</li>
 * <li>{@code /arcgis/rest/services/<service>/MapServer?f=pjson}: the service metadata with its layers;</li>
 * <li>{@code .../MapServer/<n>?f=pjson}: the layer metadata with its fields;</li>
 * <li>{@code .../MapServer/<n>/query?where=...}: with returnCountOnly the count, with returnIdsOnly the
 * object ids, else the features; where is {@code 1=1} or {@code <oid> >= a AND <oid> < b} (also
 * {@code >}, {@code <=}, {@code =}).</li>
 * </ul>
 * Anything else is answered, as the real service does, with status 200 and an {@code "error"} member.
 * Start: {@code LocalMapServer <port> <data folder>} (port 0 picks a free one).
 */
public class LocalMapServer {

	private static final Pattern	SERVICE		= Pattern.compile("/arcgis/rest/services/([^/]+)/MapServer(?:/(\\d+))?(/query)?/?");
	private static final Pattern	CONDITION	= Pattern.compile("\\s*(\\w+)\\s*(>=|<=|>|<|=)\\s*(-?\\d+)\\s*");

	private final File				data;
	private final HttpServer		server;

	public LocalMapServer(int port, File data) throws IOException {
		this.data = data;
		this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String body;
			try {
				body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
			} catch (Exception e) {
				body = error(400, String.valueOf(e.getMessage()));
			}
			reply(exchange, body);
		});
	}

	public LocalMapServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL of a service, as a client's queryURL. */
	public String getServiceUrl(String service) {
		return "http://localhost:" + getPort() + "/arcgis/rest/services/" + service + "/MapServer";
	}

	public static void main(String[] args) throws IOException {
		LocalMapServer s = new LocalMapServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("Map service stand-in on http://localhost:" + s.getPort() + "/arcgis/rest/services");
	}

	private String answer(String path, Map<String, String> q) throws IOException {
		if (path.replaceAll("/+$", "").equals("/arcgis/rest/services")) {
			StringBuilder sb = new StringBuilder();
			File[] dirs = data.listFiles(File::isDirectory);
			for (File dir : dirs == null ? new File[0] : dirs)
				sb.append(sb.length() > 0 ? "," : "").append("{\"name\":\"").append(dir.getName()).append("\",\"type\":\"MapServer\"}");
			return "{\"currentVersion\":10.0,\"folders\":[],\"services\":[" + sb + "]}";
		}
		Matcher m = SERVICE.matcher(path);
		if (!m.matches() || !new File(data, m.group(1)).isDirectory())
			return error(404, "Service not found: " + path);
		Map<Integer, JObject> layers = layers(new File(data, m.group(1)));
		if (m.group(2) == null)
			return serviceMetaData(m.group(1), layers);
		JObject layer = layers.get(Integer.valueOf(m.group(2)));
		if (layer == null)
			return error(404, "Layer not found: " + m.group(2));
		if (m.group(3) == null)
			return "{\"id\":" + m.group(2) + ",\"name\":" + quote(layer.getString("name")) + ",\"type\":\"Feature Layer\",\"geometryType\":"
					+ quote(layer.getString("geometryType")) + ",\"fields\":" + layer.getString("fields") + "}";
		return query(layer, q);
	}

	private String serviceMetaData(String service, Map<Integer, JObject> layers) {
		StringBuilder sb = new StringBuilder();
		String sr = null;
		for (Map.Entry<Integer, JObject> e : layers.entrySet()) {
			sb.append(sb.length() > 0 ? "," : "").append("{\"id\":").append(e.getKey()).append(",\"name\":")
					.append(quote(e.getValue().getString("name"))).append(",\"parentLayerId\":-1,\"defaultVisibility\":true,\"subLayerIds\":null}");
			sr = sr == null ? e.getValue().getString("spatialReference") : sr;
		}
		return "{\"currentVersion\":10.0,\"mapName\":" + quote(service) + ",\"layers\":[" + sb + "],\"spatialReference\":" + sr
				+ ",\"maxRecordCount\":1000}";
	}

	private String query(JObject layer, Map<String, String> q) {
		String oid = oidField(layer);
		String where = q.getOrDefault("where", "1=1");
		long low = Long.MIN_VALUE, high = Long.MAX_VALUE;
		if (!where.trim().equals("1=1")) {
			// Only AND-joined integer comparisons on the object id field are accepted, and any
			// other where clause is an error here, whereas ArcGIS evaluates general SQL conditions
			// on any field.
			for (String part : where.split("(?i)\\s+AND\\s+")) {
				Matcher c = CONDITION.matcher(part);
				if (!c.matches() || !c.group(1).equals(oid))
					return error(400, "Unable to complete operation: invalid where clause " + where);
				long v = Long.parseLong(c.group(3));
				String op = c.group(2);
				if (op.startsWith(">") || op.equals("="))
					low = Math.max(low, op.equals(">") ? v + 1 : v);
				if (op.startsWith("<") || op.equals("="))
					high = Math.min(high, op.equals("<") ? v - 1 : v);
			}
		}
		JArray features = layer.getArray("features");
		StringBuilder ids = new StringBuilder(), selected = new StringBuilder();
		int count = 0;
		// Every matching feature is returned, however many there are, despite the fixed
		// maxRecordCount of 1000 given in the service metadata; ArcGIS cuts results at that limit
		// and sets exceededTransferLimit.
		for (int i = 0; features != null && i < features.getSize(); i++) {
			JObject f = features.getObject(i);
			Long id = f.getObject("attributes").getLong(oid);
			if (id == null || id < low || id > high)
				continue;
			count++;
			ids.append(ids.length() > 0 ? "," : "").append(id);
			selected.append(selected.length() > 0 ? "," : "").append(f);
		}
		if ("true".equals(q.get("returnCountOnly")))
			return "{\"count\":" + count + "}";
		if ("true".equals(q.get("returnIdsOnly")))
			return "{\"objectIdFieldName\":" + quote(oid) + ",\"objectIds\":[" + ids + "]}";
		return "{\"objectIdFieldName\":" + quote(oid) + ",\"geometryType\":" + quote(layer.getString("geometryType")) + ",\"spatialReference\":"
				+ layer.getString("spatialReference") + ",\"fields\":" + layer.getString("fields") + ",\"features\":[" + selected + "]}";
	}

	private static String oidField(JObject layer) {
		JArray fields = layer.getArray("fields");
		for (int i = 0; fields != null && i < fields.getSize(); i++) {
			if ("esriFieldTypeOID".equals(fields.getObject(i).getString("type")))
				return fields.getObject(i).getString("name");
		}
		return "OBJECTID";
	}

	private static Map<Integer, JObject> layers(File dir) throws IOException {
		Map<Integer, JObject> layers = new TreeMap<Integer, JObject>();
		File[] files = dir.listFiles((d, n) -> n.matches("\\d+\\.json"));
		for (File f : files == null ? new File[0] : files) {
			try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				layers.put(Integer.valueOf(f.getName().replace(".json", "")), new JsonDeflater().deflateObject(r));
			}
		}
		return layers;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String quote(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String error(int code, String message) {
		return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + ",\"details\":[]}}";
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
