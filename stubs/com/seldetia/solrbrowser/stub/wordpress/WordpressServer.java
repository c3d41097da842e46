/* Stand-in for the outside WordPress site whose REST API (wp-json/wp/v2) the WordPress indexer reads; not part of the program. */
package com.seldetia.solrbrowser.stub.wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a WordPress site (WordPress is a host program, not rebuilt here). It serves the
 * read routes of the WordPress REST API that the indexer calls (INDEXER_WORDPRESS_URL +
 * INDEXER_WORDPRESS_CALLS) from plain JSON files: each folder beside this class is a type, each
 * file in it one item as the API returns it.
 * <ul>
 * <li>{@code GET /wp-json/wp/v2/<type>?page=N&per_page=M}: the items of one page, newest
 * {@code date} first, with the headers {@code X-WP-Total} and {@code X-WP-TotalPages}; a page
 * past the last answers 400 {@code rest_post_invalid_page_number}.</li>
 * <li>{@code GET /wp-json/wp/v2/<type>/<id>}: the one item, or 404 {@code rest_post_invalid_id}.</li>
 * <li>any other path: 404 {@code rest_no_route}.</li>
 * </ul>
 * Usage: {@code WordpressServer [port] [dir] [perPage]}, defaults 8399, this source folder and 10
 * (WordPress's own page size). Tests call {@link #start(int, Path, int)} and {@link #stop()}.
 */
public final class WordpressServer {

	public static final String DIR = "stubs/com/seldetia/solrbrowser/stub/wordpress";
	private static final String ROUTE = "/wp-json/wp/v2/";

	private static HttpServer server;

	private WordpressServer() {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8399;
		Path dir = Paths.get(args.length > 1 ? args[1] : DIR);
		int perPage = args.length > 2 ? Integer.parseInt(args[2]) : 10;
		start(port, dir, perPage);
		System.out.println("WordPress stand-in started at http://localhost:" + port + ROUTE + " (items of " + dir.toAbsolutePath() + ")");
	}

	public static synchronized void start(int port, Path dir, int perPage) throws IOException {
		HttpServer started = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		started.createContext("/", exchange -> {
			try {
				answer(exchange, dir, perPage);
			} finally {
				exchange.close();
			}
		});
		started.start();
		server = started;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange, Path dir, int defaultPerPage) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] route = path.startsWith(ROUTE) ? path.substring(ROUTE.length()).split("/") : new String[0];
		Path typeDir = route.length > 0 && route[0].matches("[a-z0-9_-]+") ? dir.resolve(route[0]) : null;
		if (typeDir == null || !Files.isDirectory(typeDir) || route.length > 2) {
			send(exchange, 404, error("rest_no_route", "No route was found matching the URL and request method.", 404), null);
			return;
		}
		List<JSONObject> items = read(typeDir);
		if (route.length == 2) {
			// WordPress routes only numeric ids here and answers any other id with rest_no_route;
			// this stub answers rest_post_invalid_id for them.
			JSONObject item = items.stream().filter(i -> route[1].equals(String.valueOf(i.opt("id")))).findFirst().orElse(null);
			if (item == null) {
				send(exchange, 404, error("rest_post_invalid_id", "Invalid post ID.", 404), null);
			} else {
				send(exchange, 200, item.toString(), null);
			}
			return;
		}
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		// WordPress rejects a per_page outside 1 to 100 with 400 rest_invalid_param; this stub
		// takes any value, and 0 fails on the division below.
		int perPage = Integer.parseInt(query.getOrDefault("per_page", String.valueOf(defaultPerPage)));
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		int totalPages = (items.size() + perPage - 1) / perPage;
		if (page > Math.max(totalPages, 1)) {
			send(exchange, 400, error("rest_post_invalid_page_number",
					"The page number requested is larger than the number of pages available.", 400), null);
			return;
		}
		items.sort(Comparator.comparing((JSONObject i) -> i.optString("date")).reversed());
		List<JSONObject> pageItems = items.subList(Math.min((page - 1) * perPage, items.size()), Math.min(page * perPage, items.size()));
		Map<String, String> headers = new HashMap<>();
		headers.put("X-WP-Total", String.valueOf(items.size()));
		headers.put("X-WP-TotalPages", String.valueOf(totalPages));
		send(exchange, 200, new JSONArray(pageItems).toString(), headers);
	}

	private static List<JSONObject> read(Path typeDir) throws IOException {
		List<JSONObject> items = new ArrayList<>();
		try (Stream<Path> files = Files.list(typeDir)) {
			for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
				items.add(new JSONObject(Files.readString(file, StandardCharsets.UTF_8)));
			}
		}
		return items;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String error(String code, String message, int status) {
		return new JSONObject().put("code", code).put("message", message).put("data", new JSONObject().put("status", status)).toString();
	}

	private static void send(HttpExchange exchange, int status, String json, Map<String, String> headers) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		if (headers != null) {
			headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
