/*
 * Stand-in for the publishing server, a host program that is not rebuilt here: a plain HTTP server
 * on this machine. POST /publish stores the posted files under its folder at the posted path when
 * the publish password matches, and answers "3", or "5" for a wrong password and "1" for a request
 * it cannot read. GET /preview answers a plain HTML page naming the solution, path and action and
 * listing what was published there.
 *
 * java -cp target/classes publishserver.PublishServer PORT FOLDER PUBLISH_PASSWORD
 */
package publishserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PublishServer {

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
		System.out.println("Publishing server on http://localhost:" + args[0] + "/publish, preview on /preview");
	}

	public static HttpServer start(int port, final File folder, final String publishPassword) throws IOException {
		final Path root = folder.toPath().toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/publish", exchange -> reply(exchange, "text/plain", publish(exchange, root, publishPassword)));
		server.createContext("/preview", exchange -> reply(exchange, "text/html", preview(exchange, root)));
		server.start();
		return server;
	}

	private static String publish(HttpExchange exchange, Path root, String publishPassword) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary="))
			return "1";
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps every byte as one char, so file contents survive the split
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, String> files = new HashMap<String, String>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
			if (!name.find())
				continue;
			String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			if (name.group(2) != null)
				files.put(name.group(2), content);
			else
				fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		if (!publishPassword.equals(fields.get("publishKey")))
			return "5";
		Path dir = root.resolve(fields.getOrDefault("publishPath", ""));
		Files.createDirectories(dir);
		for (Map.Entry<String, String> file : files.entrySet())
			Files.write(dir.resolve(new File(file.getKey()).getName()), file.getValue().getBytes(StandardCharsets.ISO_8859_1));
		if (fields.containsKey("jndiName")) {
			Properties dataSource = new Properties();
			for (String key : new String[] { "jdbcDriver", "jdbcUrl", "jdbcUserId" })
				dataSource.setProperty(key, fields.getOrDefault(key, ""));
			Files.createDirectories(root.resolve("datasources"));
			try (OutputStream out = Files.newOutputStream(root.resolve("datasources").resolve(new File(fields.get("jndiName")).getName() + ".properties"))) {
				dataSource.store(out, null);
			}
		}
		return "3";
	}

	private static String preview(HttpExchange exchange, Path root) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String solution = query.getOrDefault("solution", "");
		String path = query.getOrDefault("path", "");
		String action = query.getOrDefault("action", "");
		StringBuilder html = new StringBuilder("<html><body><h1>Preview</h1>");
		html.append("<p>Solution: ").append(escape(solution)).append("<br>Path: ").append(escape(path))
				.append("<br>Action: ").append(escape(action)).append("</p><h2>Published here</h2><ul>");
		String[] names = root.resolve(solution).resolve(path).toFile().list();
		if (names != null) {
			java.util.Arrays.sort(names);
			for (String name : names)
				html.append("<li>").append(escape(name)).append(name.equals(action) ? " (this action)" : "").append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange exchange, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
