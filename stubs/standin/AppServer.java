// Stand-in for the app's own backend, which can't be had: a small working HTTP server that answers
// /PribenorYueyi/<servlet> with JSON computed from seed data (seed.json) and from what earlier
// requests stored, in memory. Requests come as a JSON body (CommonAsyncTask) or as a JPEG body with
// the fields as JSON in the "data" query parameter (CommonPicAsyncTask). Pictures are served under
// /pictures/: the seed's pictures as one placeholder image, uploads as sent.
// Run: java standin.AppServer <port>   (tests start it in-process with AppServer.start(0))
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.pribenor.yueyi.base.ReturnCode;

public class AppServer {
	interface Servlet {
		Map handle(Map request, byte[] body) throws Exception;
	}

	/** A refusal: replied with its code and message instead of success. */
	static class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, Servlet> servlets = new HashMap<String, Servlet>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final byte[] placeholder;
	/** The seed data and everything stored since, by table name. */
	public Map<String, Object> data;

	private AppServer(int port) throws IOException {
		placeholder = read(AppServer.class.getResourceAsStream("placeholder.png"));
		reset();
		Shop.register(this);
		News.register(this);
		Account.register(this);
		Member.register(this);
		Booking.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/PribenorYueyi/", exchange -> serve(exchange));
		http.createContext("/pictures/", exchange -> picture(exchange));
		http.start();
	}

	public static AppServer start(int port) throws IOException {
		return new AppServer(port);
	}

	public static void main(String[] args) throws IOException {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("App server on " + server.url());
	}

	/** The address the app's yueyi.server setting takes. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The address the app's yueyi.pictures setting takes. */
	public String picturesUrl() {
		return url() + "/pictures/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Forgets everything stored and loads the seed data again. */
	public synchronized void reset() {
		data = gson.fromJson(new InputStreamReader(AppServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Map.class);
		uploads.clear();
	}

	void register(String servlet, Servlet handler) {
		servlets.put(servlet, handler);
	}

	List<Map> table(String name) {
		return (List<Map>) data.get(name);
	}

	Map row(String table, String key, Object value) {
		for (Map row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The full address of a seed picture or an upload. */
	String picture(Object name) {
		return name == null || name.toString().length() == 0 ? "" : picturesUrl() + name;
	}

	static String text(Map request, String key) {
		Object value = request.get(key);
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return value == null ? "" : value.toString().trim();
	}

	static double number(Map request, String key, double otherwise) {
		try {
			return Double.parseDouble(text(request, key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The rows from offset on, at most rows of them. */
	static List<Map> page(List<Map> list, int offset, int rows) {
		return new ArrayList<Map>(list.subList(Math.min(Math.max(offset, 0), list.size()), Math.min(Math.max(offset, 0) + Math.max(rows, 0), list.size())));
	}

	static Map<String, Object> reply() {
		return new LinkedHashMap<String, Object>();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String servlet = exchange.getRequestURI().getPath().substring("/PribenorYueyi/".length());
		byte[] body = read(exchange.getRequestBody());
		Map<String, Object> reply;
		try {
			Map request;
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null && query.startsWith("data=")) {
				request = gson.fromJson(URLDecoder.decode(query.substring(5), "UTF-8"), Map.class);
			} else {
				request = body.length == 0 ? new HashMap() : gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
			}
			Servlet handler = servlets.get(servlet);
			if (handler == null) {
				send(exchange, 404, "text/plain", ("no servlet " + servlet).getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized (this) {
				reply = handler.handle(request == null ? new HashMap() : request, body);
			}
			reply.put("returnCode", ReturnCode.SUCCESS);
			if (!reply.containsKey("returnMsg")) {
				reply.put("returnMsg", "成功");
			}
		} catch (Refusal refusal) {
			reply = reply();
			reply.put("returnCode", refusal.code);
			reply.put("returnMsg", refusal.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = reply();
			reply.put("returnCode", "9999");
			reply.put("returnMsg", "服务器错误");
		}
		send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void picture(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/pictures/".length());
		byte[] upload;
		synchronized (this) {
			upload = uploads.get(name);
		}
		if (upload != null) {
			send(exchange, 200, "image/jpeg", upload);
		} else if (name.endsWith(".png") && !name.contains("..")) {
			send(exchange, 200, "image/png", placeholder);
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
