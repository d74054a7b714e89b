/*
 * Stand-in for the weather office's web sites, which can't be reached here: a small HTTP proxy on
 * the loopback address. The app's URLs stay as written; http.proxyHost/http.proxyPort point them
 * here. A request for http://<host><path>[?<query>] is answered with the file
 * <root>/<host><path>?<query> if it exists, else <root>/<host><path>. A missing text page is 404;
 * a missing image (.png, .jpg) is a plain picture drawn from its URL, so frames differ.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import javax.imageio.ImageIO;

public class WeatherProxy {
	private final HttpServer server;
	private final File root;

	/** Starts the proxy on a free loopback port and points this JVM's http proxy at it. */
	public static WeatherProxy start(File root) throws IOException {
		WeatherProxy proxy = new WeatherProxy(root);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(proxy.server.getAddress().getPort()));
		return proxy;
	}

	private WeatherProxy(File root) throws IOException {
		this.root = root;
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		File page = new File(root, host + uri.getPath());
		if (uri.getRawQuery() != null) {
			File withQuery = new File(root, host + uri.getPath() + "?" + uri.getRawQuery());
			if (withQuery.isFile())
				page = withQuery;
		}
		byte[] body = null;
		if (page.isFile())
			body = Files.readAllBytes(page.toPath());
		else if (uri.getPath().endsWith(".png") || uri.getPath().endsWith(".jpg"))
			body = picture(uri.toString(), uri.getPath().endsWith(".png") ? "png" : "jpg");
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 480x360 picture: a colour field and a band whose hue and place follow the URL. */
	private static byte[] picture(String url, String format) throws IOException {
		int hash = url.hashCode() & 0x7fffffff;
		BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((hash % 360) / 360f, 0.5f, 0.6f));
		g.fillRect(0, 0, 480, 360);
		g.setColor(Color.getHSBColor(((hash / 360) % 360) / 360f, 0.8f, 0.9f));
		g.fillRect((hash / 7) % 400, 0, 80, 360);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}
}
