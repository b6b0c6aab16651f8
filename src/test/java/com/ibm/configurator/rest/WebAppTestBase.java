package com.ibm.configurator.rest;

import com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * Starts the web application of src/main/webapp in an embedded Jetty, at context /configurator on
 * a free port, and calls it over HTTP. The server is started once per JVM and stopped when the JVM
 * ends: the application keeps its start-up state (object map, caches, repository paths) in
 * statics, so it cannot be started twice in one JVM.
 * <p>
 * configurator.repository.path points at the repository copy that OutsideServerStandIn makes.
 */
public abstract class WebAppTestBase {

	private static Server server;
	private static String baseUrl;

	@BeforeClass
	public static synchronized void startWebApp() throws Exception {
		// Each subclass's @BeforeClass calls this, and only the first call starts the server. The
		// method is synchronized so two classes run in parallel cannot both start one.
		if (server != null) {
			return;
		}
		// The outside server stand-in and the repository copy, before the tenant properties (the
		// stand-in's port) are first read.
		OutsideServerStandIn.start();

		WebAppContext webapp = new WebAppContext();
		webapp.setResourceBase("src/main/webapp");
		webapp.setContextPath("/configurator");
		webapp.setExtraClasspath("target/classes");
		// Parent first: the application's classes and libraries come from the test class path.
		webapp.setParentLoaderPriority(true);
		// A failing application start then fails s.start() and the test class, instead of leaving
		// a server that answers every call with 503.
		webapp.setThrowUnavailableOnStartupException(true);

		// Port 0 lets the system pick a free port; the bound port is read from the connector once
		// the server has started.
		Server s = new Server(0);
		s.setHandler(webapp);
		s.setStopAtShutdown(true);
		s.start();
		// Set only after a successful start, so a failed start is tried again by the next test
		// class.
		server = s;
		baseUrl = "http://localhost:" + ((ServerConnector) s.getConnectors()[0]).getLocalPort() + "/configurator";
	}

	/** http://localhost:port/configurator */
	public static String baseUrl() {
		return baseUrl;
	}

	/**
	 * The answer of one HTTP call.
	 */
	public static class HttpResult {
		public final int status;
		public final String body;

		HttpResult(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	/**
	 * Calls path (below /configurator, e.g. "/api/version") with the given method and body (may be
	 * null); headers are name, value pairs, e.g. "Accept", "application/xml".
	 */
	public static HttpResult http(String method, String path, String body, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		conn.setRequestMethod(method);
		// Headers are taken in pairs; a trailing name without a value is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = conn.getResponseCode();
		// For 4xx and 5xx answers getInputStream throws, so the error stream is read instead. It
		// is null when there is no body, which gives an empty string.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream is = in) {
				byte[] buf = new byte[8192];
				// A blocking read returns -1 at the end and never 0 with a non-empty buffer, so >
				// 0 stops only at the end.
				for (int n; (n = is.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			}
		}
		// The body is decoded as UTF-8 whatever charset the response declares.
		return new HttpResult(status, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	public static HttpResult get(String path, String... headers) throws IOException {
		return http("GET", path, null, headers);
	}
}
