/*
 * Exercises the service endpoints over HTTP through the WebAppTestBase helpers. json asserts a 200
 * before parsing, so tests that expect 204, 401, 403, 404 or 500 read the raw HttpResult. The
 * logger level and the disable.swagger.ui system property are shared by the whole process, so the
 * tests that change them set them back afterwards. The CORS check goes below HttpURLConnection and
 * talks to a raw socket.
 */
package com.ibm.configurator.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.configurator.rest.WebAppTestBase;

import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.Test;

/**
 * The service jobs over HTTP: version, repositories, model cache, logger level, OpenAPI document,
 * CORS headers (shipped DEFAULT security-config.xml) and the user authentication filter (test
 * organization AUTHORG, which the test configurator.properties also makes the organization of
 * paths outside /organization/{org}).
 */
public class ServiceResourcesTest extends WebAppTestBase {

	/**
	 * Fails with the answer body as the message unless the status is 200. Builds a new
	 * ObjectMapper on each call.
	 */
	private static JsonNode json(HttpResult r) throws Exception {
		assertEquals(r.body, 200, r.status);
		return new ObjectMapper().readTree(r.body);
	}

	@Test
	public void version() throws Exception {
		assertEquals("Omni Configurator", json(get("/api/version")).get("productName").asText());
		assertTrue(get("/api/version?responseFormat=xml").body.contains("<ProductName>Omni Configurator</ProductName>"));
	}

	@Test
	public void repositories() throws Exception {
		// Six repositories in all. The model, rule and property entries are checked only by the
		// tail of their configured path.
		assertEquals(6, json(get("/api/repositories")).get("repositories").size());
		assertTrue(json(get("/api/repositories/model")).get("path").asText().endsWith("omniconfigurator/models"));
		assertTrue(json(get("/api/repositories/rule")).get("path").asText().endsWith("omniconfigurator/rules"));
		assertTrue(json(get("/api/repositories/property")).get("path").asText().endsWith("omniconfigurator/properties"));
	}

	@Test
	public void modelCacheListsAndClears() throws Exception {
		// Loading the Laptop model fills the cache, so the count is above zero. Clearing the
		// entries and then the whole cache both answer 204 and leave the count at 0.
		json(get("/api/organization/DEFAULT/models/Computers.Laptop?language=en&country=US"));
		assertTrue(json(get("/api/model_cache")).get("count").asInt() > 0);
		assertEquals(204, http("DELETE", "/api/model_cache/entries", null).status);
		assertEquals(204, http("DELETE", "/api/model_cache", null).status);
		assertEquals(0, json(get("/api/model_cache")).get("count").asInt());
	}

	@Test
	public void loggerLevel() throws Exception {
		// A known level answers with a plain-text confirmation; an unknown name answers 500.
		HttpResult r = http("PUT", "/api/organization/DEFAULT/logger/level/DEBUG", null);
		assertEquals("Level set to DEBUG", r.body);
		assertEquals(500, http("PUT", "/api/organization/DEFAULT/logger/level/LOUD", null).status);
		// an unknown name leaves the level as it was
		assertEquals(Level.DEBUG, LogManager.getRootLogger().getLevel());
		http("PUT", "/api/organization/DEFAULT/logger/level/INFO", null);
	}

	@Test
	public void openApiDocument() throws Exception {
		JsonNode doc = json(get("/api/openapi.json"));
		// The server URL carries the /configurator/api base, and paths are listed relative to it,
		// with the organization code as a template variable.
		assertEquals("/configurator/api", doc.at("/servers/0/url").asText());
		assertTrue(doc.get("paths").has("/organization/{organizationCode}/configuration"));
		assertTrue(get("/api/openapi.yaml").body.startsWith("openapi: 3.0.1"));
	}

	@Test
	public void swaggerUiCanBeDisabled() throws Exception {
		// With the property unset the UI is not there and answers 404. After the property is set
		// the same request answers 403, so the property is checked on each request. The finally
		// clears it for later tests.
		assertEquals(404, get("/swagger-ui/index.html").status);
		System.setProperty("disable.swagger.ui", "true");
		try {
			assertEquals(403, get("/swagger-ui/index.html").status);
		} finally {
			System.clearProperty("disable.swagger.ui");
		}
	}

	@Test
	public void corsHeadersForAllowedOriginsOnly() throws Exception {
		// Each header is matched between CRLFs, so it must be a whole header line. An origin not
		// on the allowed list gets no allow-origin header at all.
		String allowed = headersWithOrigin("http://localhost:3000");
		assertTrue(allowed, allowed.contains("\r\nAccess-Control-Allow-Origin: http://localhost:3000\r\n"));
		assertTrue(allowed, allowed.contains("\r\nAccess-Control-Max-Age: 3600\r\n"));
		assertFalse(headersWithOrigin("http://other.example").contains("Access-Control-Allow-Origin"));
	}

	/** The answer's head to a call with an Origin header (which HttpURLConnection does not send). */
	private static String headersWithOrigin(String origin) throws Exception {
		// The request is written by hand so the Origin header is sent. Connection: close makes the
		// server end the stream, so reading to the end returns the whole answer.
		URL url = new URL(baseUrl() + "/api/organization/DEFAULT/models?language=en&country=US");
		try (Socket socket = new Socket(url.getHost(), url.getPort())) {
			socket.getOutputStream().write(("GET " + url.getFile() + " HTTP/1.1\r\nHost: localhost\r\nOrigin: " + origin
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			String answer = IOUtils.toString(socket.getInputStream(), StandardCharsets.UTF_8);
			// Cuts at the first blank line but keeps the last header's CRLF. For example, in
			// "H\r\n\r\nbody" the index is 1, so substring(0, 3) gives "H\r\n".
			return answer.substring(0, answer.indexOf("\r\n\r\n") + 2);
		}
	}

	@Test
	public void authenticationFilter() throws Exception {
		String path = "/api/organization/AUTHORG/logger/level/INFO";
		// Under AUTHORG the credentials come as query parameters. Sending none, or a wrong
		// password, answers 401; the right pair answers 200.
		assertEquals(401, http("PUT", path, null).status);
		assertEquals(401, http("PUT", path + "?username=jsmith&password=wrong", null).status);
		assertEquals(200, http("PUT", path + "?username=jsmith&password=secret123", null).status);
		// A GET is guarded as well as a PUT.
		assertEquals(401, get("/api/organization/AUTHORG/models?language=en&country=US").status);
		// Excluded paths pass, though paths outside /organization authenticate against AUTHORG here.
		assertEquals(200, get("/api/version").status);
		assertEquals(200, get("/api/openapi.json").status);
	}
}
