/*
 * Calls the REST endpoints of the web application embedded by WebAppTestBase and checks the JSON
 * and XML they return. Each response body is passed as the assertion message, so a failing check
 * prints what came back. The json helper asserts status 200 before parsing, so a tree check never
 * parses an error answer.
 */
package com.ibm.configurator.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.configurator.rest.WebAppTestBase;

import org.junit.Test;

/**
 * Model listing and model tree over HTTP on the shipped model Computers/Laptop (organization
 * DEFAULT), and the error answers of bad input.
 */
public class ModelResourceServiceTest extends WebAppTestBase {

	/**
	 * Base path of the models of organization DEFAULT; a model below it is named by group and
	 * model joined with a dot, as in Computers.Laptop.
	 */
	private static final String MODELS = "/api/organization/DEFAULT/models";

	private static JsonNode json(HttpResult r) throws Exception {
		assertEquals(r.body, 200, r.status);
		return new ObjectMapper().readTree(r.body);
	}

	@Test
	public void listsModels() throws Exception {
		HttpResult all = get(MODELS + "?language=en&country=US");
		assertEquals(200, all.status);
		// A substring check on the raw body, so field order and spacing in the JSON must match
		// exactly.
		assertTrue(all.body, all.body.contains("\"Group\":{\"type\":\"GROUP\",\"name\":\"Computers\""));
		// The same models can also be listed per group, where each one carries a path of
		// organization, group and model separated by slashes.
		HttpResult group = get("/api/organization/DEFAULT/model_groups/Computers/models?language=en&country=US");
		assertTrue(group.body, group.body.contains("\"path\":\"DEFAULT/Computers/Laptop\""));
		assertTrue(group.body, group.body.contains("\"path\":\"DEFAULT/Computers/Kit\""));
	}

	@Test
	public void modelTreeWithDepthAndExclusions() throws Exception {
		JsonNode full = json(get(MODELS + "/Computers.Laptop?language=en&country=US"));
		assertEquals("Laptop", full.get("name").asText());
		assertEquals(4, full.get("tabs").size());
		// JSON pointer paths: the first option of the first option, and the value of a property
		// keyed by a name that holds a colon and spaces.
		assertEquals("RAM16", full.at("/options/0/options/0/name").asText());
		assertEquals("LAPTOP-15", full.at("/properties/UI: PRICING SKU/value").asText());

		// depth=1 cuts the tree after the first level of options, and exclude=Property removes the
		// properties object.
		JsonNode shallow = json(get(MODELS + "/Computers.Laptop?language=en&country=US&depth=1&exclude=Property"));
		assertFalse(shallow.has("properties"));
		assertFalse(shallow.at("/options/0").has("options"));

		// The group-and-model path gives the same model; with Accept application/xml the answer is
		// XML, with capitalized attribute names.
		String xml = get("/api/organization/DEFAULT/model_groups/Computers/models/Laptop?language=en&country=US"
				+ "&exclude=Property", "Accept", "application/xml").body;
		assertTrue(xml, xml.contains("<Optionitem Id=\"2\" Name=\"RAM16\" Path=\"Laptop.Memory.RAM16\">"));
	}

	@Test
	public void badInputAnswersWithErrorDetails() throws Exception {
		// A missing language gives 400 and names the offending parameter under parameters.
		HttpResult noLanguage = get(MODELS + "/Computers.Laptop?country=US");
		assertEquals(400, noLanguage.status);
		assertEquals("language", new ObjectMapper().readTree(noLanguage.body).at("/parameters/0/name").asText());

		// An unknown organization and an unknown group each give 404 with their own errorKey in a
		// JSON body.
		HttpResult noOrg = get("/api/organization/NOORG/models/Computers.Laptop?language=en&country=US");
		assertEquals(404, noOrg.status);
		assertTrue(noOrg.body, noOrg.body.contains("\"errorKey\":\"YIC10024\""));

		HttpResult noGroup = get("/api/organization/DEFAULT/model_groups/Nope/models?language=en&country=US");
		assertTrue(noGroup.body, noGroup.status == 404 && noGroup.body.contains("\"errorKey\":\"YIC10013\""));
		// An unknown model is a status-only 404 (no model, no body).
		HttpResult noModel = get(MODELS + "/Computers.Nope?language=en&country=US");
		assertEquals(404, noModel.status);
		assertEquals("", noModel.body);

		// responseFormat=xml makes the error body XML, so the key appears as an ErrorKey element.
		HttpResult badLocale = get(MODELS + "/Computers.Laptop?language=xx&country=YY&responseFormat=xml");
		assertEquals(404, badLocale.status);
		assertTrue(badLocale.body, badLocale.body.contains("<ErrorKey>YIC10010</ErrorKey>"));
	}
}
