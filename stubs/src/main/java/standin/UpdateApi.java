// Stands in for the web API that the plugin asks for its newest version and downloads it from.
// It serves the jars in a folder, each named <resource>.jar, over HTTPS on this machine.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bukkit.plugin.PluginDescriptionFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * POST /api/general.php with resource=N answers the version in N.jar's plugin.yml;
 * GET /resources/NAME.N/download answers N.jar itself. Anything else gets 404.
 */
public class UpdateApi {

	private static final Pattern VERSION = Pattern.compile("(?:^|&)resource=(\\d+)(?:&|$)");
	private static final Pattern DOWNLOAD = Pattern.compile("/resources/[^/]*\\.(\\d+)/download");

	/** Arguments: the keystore (PKCS12), its password, the folder of jars, and optionally the port (443). */
	public static void main(String[] args) throws Exception {
		start(new File(args[0]), args[1].toCharArray(), new File(args[2]), args.length > 3 ? Integer.parseInt(args[3]) : 443);
	}

	public static HttpsServer start(File keystore, char[] password, File jars, int port) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> answer(exchange, jars));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File jars) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int count; (count = exchange.getRequestBody().read(buffer)) != -1;) {
			request.write(buffer, 0, count);
		}
		String path = exchange.getRequestURI().getPath();
		Matcher version = VERSION.matcher(new String(request.toByteArray(), StandardCharsets.UTF_8).trim());
		Matcher download = DOWNLOAD.matcher(path);
		byte[] body = null;
		if (path.equals("/api/general.php") && exchange.getRequestMethod().equals("POST") && version.find()) {
			File jar = new File(jars, version.group(1) + ".jar");
			if (jar.isFile()) {
				try (JarFile file = new JarFile(jar)) {
					String newest = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml"))).getVersion();
					body = (newest + "\n").getBytes(StandardCharsets.UTF_8);
				}
			}
		} else if (download.matches() && new File(jars, download.group(1) + ".jar").isFile()) {
			body = Files.readAllBytes(new File(jars, download.group(1) + ".jar").toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
