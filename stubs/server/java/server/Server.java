/*
 * Stand-in for the app's server (app_func.php and the uploads at index.php?user/updataUserInfo and ?photo/addPhotoWall),
 * which can't be had: a small working replacement on loopback. It keeps its state in a Store seeded
 * from stubs/server/seed.txt, answers each opType from that state in the XML shapes the app parses,
 * serves the images its records name, and takes the multipart uploads (avatar, photo wall post).
 * Run alone: java ... server.Server [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class Server {

	/** One opType: answers the request from the store's state. */
	public interface Op {
		String handle(Request req) throws Exception;
	}

	/** Every opType the server knows. */
	public static final Map<String, Op> OPS = new HashMap<>();
	/** The home badges of uploadGPS: flag name to a rule on the user's state ("1" or "0"). */
	public static final Map<String, Function<String, String>> FLAGS = new LinkedHashMap<>();
	/** Files taken by uploads, served under /img/ beside the placeholders of stubs/server/img. */
	static final Map<String, byte[]> UPLOADS = new HashMap<>();

	public static Store store;
	static String base;
	private static HttpServer http;

	static {
		CoreOps.register();
		FriendOps.register();
		MineOps.register();
		PhotoOps.register();
		ShopOps.register();
		TaskOps.register();
		StepOps.register();
	}

	/** Starts the server on the port of the request.url setting (or the given port) unless it runs. */
	public static synchronized void start(int port) throws IOException {
		if (http != null) {
			reset();
			return;
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", Server::serve);
		http.start();
		reset();
	}

	/** Starts on the port that the request.url system property names. */
	public static void start() throws IOException {
		start(URI.create(System.getProperty("request.url")).getPort());
	}

	/** Back to the seed state. */
	public static synchronized void reset() throws IOException {
		store = Store.load(new File(dir(), "seed.txt"), base);
		UPLOADS.clear();
	}

	static File dir() {
		File d = new File("stubs/server");
		return d.isDirectory() ? d : new File(System.getProperty("server.dir", "."));
	}

	private static synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "text/xml; charset=utf-8";
		try {
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				out = UPLOADS.containsKey(name) ? UPLOADS.get(name) : Files.readAllBytes(new File(dir(), "img/" + name).toPath());
				type = "application/octet-stream";
			} else if (path.endsWith("index.php")) {
				out = Upload.take(ex.getRequestURI().getQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body)
						.getBytes(StandardCharsets.UTF_8);
			} else {
				Request req = new Request(new String(body, StandardCharsets.UTF_8));
				Op op = OPS.get(req.opType());
				out = (op == null ? Xml.rt("1") : op.handle(req)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	/** The URL under which the server serves an image or upload of that name. */
	public static String img(String name) {
		return base + "/img/" + name;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("server at " + base + "/cowboy/app_func.php");
	}
}
