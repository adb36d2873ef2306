// Stand-in for the two servers that the app talks to and that can't be had here: the style list
// (GET /jiekou/index.php) and the painting service (POST /deepblack/?m=N, the photo in the
// multipart field "upload"). Painting is not rebuilt: each style is a plain pixel filter that it
// really applies to the uploaded photo. Run: java stubs/StandInServer.java <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StandInServer {
	static final String[] STYLES = { "黑白", "怀旧", "反相" };

	private final Map<String, byte[]> results = new ConcurrentHashMap<>();
	private final AtomicInteger lastId = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one). */
	public static HttpServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/jiekou/index.php", s::styles);
		server.createContext("/deepblack/", s::paint);
		server.createContext("/thumb/", s::thumb);
		server.createContext("/result/", s::result);
		server.createContext("/share/", s::share);
		server.start();
		return server;
	}

	private void styles(HttpExchange ex) throws IOException {
		String base = base(ex);
		StringBuilder json = new StringBuilder("{\"state\":\"1\",\"style\":[");
		for (int i = 0; i < STYLES.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"styleName\":\"").append(STYLES[i])
					.append("\",\"styleurl\":\"").append(base).append("/thumb/").append(i + 1).append(".jpg\"}");
		}
		send(ex, 200, "application/json", json.append("]}").toString());
	}

	private void paint(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String query = ex.getRequestURI().getQuery();
		int style = query != null && query.matches("m=\\d{1,3}") ? Integer.parseInt(query.substring(2)) : 0;
		BufferedImage photo = upload(body, ex.getRequestHeaders().getFirst("Content-Type"));
		if (style < 1 || style > STYLES.length) {
			send(ex, 200, "application/json", "{\"state\":\"0\",\"error\":\"没有这个画风\"}");
		} else if (photo == null) {
			send(ex, 200, "application/json", "{\"state\":\"0\",\"error\":\"上传的不是照片\"}");
		} else {
			String id = String.valueOf(lastId.incrementAndGet()), base = base(ex);
			results.put(id, jpeg(photo, style));
			send(ex, 200, "application/json", "{\"state\":\"1\",\"share\":\"" + base + "/share/" + id
					+ "\",\"imgurl\":\"" + base + "/result/" + id + ".jpg\"}");
		}
	}

	private void thumb(HttpExchange ex) throws IOException {
		String n = name(ex, "/thumb/");
		int style = n.matches("\\d{1,3}") ? Integer.parseInt(n) : 0;
		if (style < 1 || style > STYLES.length) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		BufferedImage sample = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) sample.setRGB(x, y, (x * 255 / 95) << 16 | (y * 255 / 95) << 8 | 160);
		}
		send(ex, 200, "image/jpeg", jpeg(sample, style));
	}

	private void result(HttpExchange ex) throws IOException {
		byte[] jpeg = results.get(name(ex, "/result/"));
		if (jpeg == null) send(ex, 404, "text/plain", "not found");
		else send(ex, 200, "image/jpeg", jpeg);
	}

	private void share(HttpExchange ex) throws IOException {
		String id = name(ex, "/share/");
		if (!results.containsKey(id)) send(ex, 404, "text/plain", "not found");
		else send(ex, 200, "text/html; charset=utf-8", "<html><body><img src=\"/result/" + id + ".jpg\"></body></html>");
	}

	/** The file of the multipart field "upload", decoded, or null. */
	static BufferedImage upload(byte[] body, String contentType) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) return null;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int field = text.indexOf("name=\"upload\"");
		int start = field < 0 ? -1 : text.indexOf("\r\n\r\n", field) + 4;
		int end = start < 4 ? -1 : text.indexOf("\r\n--" + contentType.substring(b + 9).split(";")[0], start);
		try {
			return end < 0 ? null : ImageIO.read(new ByteArrayInputStream(body, start, end - start));
		} catch (IOException e) {
			return null;
		}
	}

	/** The image with style N's filter applied, as a JPEG. */
	static byte[] jpeg(BufferedImage src, int style) throws IOException {
		BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < src.getHeight(); y++) {
			for (int x = 0; x < src.getWidth(); x++) {
				int rgb = src.getRGB(x, y), r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
				int grey = (r * 30 + g * 59 + b * 11) / 100;
				if (style == 1) rgb = grey << 16 | grey << 8 | grey;
				else if (style == 2) rgb = Math.min(255, grey + 40) << 16 | Math.min(255, grey + 20) << 8 | Math.max(0, grey - 20);
				else rgb = ~rgb & 0xffffff;
				out.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static String name(HttpExchange ex, String prefix) {
		return ex.getRequestURI().getPath().substring(prefix.length()).replace(".jpg", "");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
