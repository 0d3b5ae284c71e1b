package com.RaltaTec.Tickets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

import standin.UpdateApi;

/** The update check, against the update API stand-in that the pom's settings point the plugin at. */
class UpdateTest {

	/**
	 * Both values come from JVM system properties. The same file is the client's trust store and
	 * the key store that UpdateApi.start serves with.
	 */
	static final File KEYSTORE = new File(System.getProperty("javax.net.ssl.trustStore"));
	static final String PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword");

	@TempDir
	File folder;
	File served;
	HttpsServer api;

	@BeforeAll
	static void pointAtThisMachine() throws Exception {
		Files.write(new File(System.getProperty("jdk.net.hosts.file")).toPath(), "127.0.0.1 www.spigotmc.org\n".getBytes(StandardCharsets.UTF_8));
		// keytool -genkeypair fails when its alias already exists in the store, so any old store
		// from an earlier run is removed first.
		KEYSTORE.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD,
				"-keyalg", "RSA", "-dname", "CN=www.spigotmc.org", "-ext", "san=dns:www.spigotmc.org").inheritIO().start();
		assertEquals(0, keytool.waitFor());
	}

	@AfterEach
	void stopApi() {
		// api stays null when start was given no version.
		if (api != null) {
			api.stop(0);
		}
	}

	/** Serves resource 32339 as a jar of that version, when given, and starts the server with the update check on. */
	String start(String version, boolean autoUpdate) throws Exception {
		if (version != null) {
			File jars = new File(folder, "jars");
			jars.mkdir();
			served = new File(jars, "32339.jar");
			try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(served))) {
				jar.putNextEntry(new ZipEntry("plugin.yml"));
				// The version is quoted so that YAML keeps it as text; unquoted, 1.10 would load
				// as the number 1.1.
				jar.write(("name: FrostTickets\nversion: '" + version + "'\n").getBytes(StandardCharsets.UTF_8));
			}
			api = UpdateApi.start(KEYSTORE, PASSWORD.toCharArray(), jars, 443);
		}
		// run() with no lines returns everything printed since the host started, including the
		// update check's messages.
		return new TestServer(folder, "CheckForUpdate: true\nAutoUpdate: " + autoUpdate + "\nCategories: [Bugs]\nCategoryHUDTitle: '&9Categories'\n").run();
	}

	@Test
	void newerVersionIsReported() throws Exception {
		String shown = start("1.1", false);
		assertTrue(shown.contains("console gets: §cA new update for FrostTickets is aviable: version 1.1"), shown);
		// With AutoUpdate off, a newer version is only reported and the server keeps running.
		assertFalse(shown.contains("Server stopped"), shown);
	}

	@Test
	void sameVersionIsNewest() throws Exception {
		assertTrue(start("1.0", false).contains("console gets: §aYou're running the newest version of FrostTickets!"));
	}

	@Test
	void unreachableApiFailsCheck() throws Exception {
		assertTrue(start(null, false).contains("console gets: §cFailed to check for FrostTicketupdates on spigotmc.org"));
	}

	@Test
	void autoUpdateReplacesJarAndStops() throws Exception {
		String shown = start("1.1", true);
		assertTrue(shown.contains("console gets: §aSucessfully downloaded the newest version of FrostTickets!\nServer stopped"), shown);
		// The installed jar must match the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(folder, "plugins/FrostTickets.jar").toPath()));
	}
}
