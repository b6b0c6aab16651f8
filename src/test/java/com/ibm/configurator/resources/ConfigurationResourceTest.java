/*
 * Drives the configuration REST endpoints end to end over HTTP and checks the JSON or XML answers
 * for process, sub-model, BOM, bad-input and catalog requests. Each JSON body opens with an
 * action, appends the shared HEAD fragment, then adds its own fields after a comma. put sends that
 * body under the DEFAULT organization prefix, asserts a 200 and parses the answer with the shared
 * mapper. Tests that expect a non-200 status call http directly instead. The test that raises the
 * server-wide logger level resets it to INFO in a finally block.
 */
package com.ibm.configurator.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.configurator.rest.WebAppTestBase;

import org.junit.Test;

/**
 * Configuring over HTTP on the shipped model Computers/Laptop (a bag picks the mouse and warns;
 * prices come from the outside server stand-in), its sub-model Computers/Kit, the BOM jobs and the
 * catalog through the stand-in.
 */
public class ConfigurationResourceTest extends WebAppTestBase {

	/**
	 * Prefix for organization-scoped paths; paths outside it, such as the model cache, are passed
	 * in full.
	 */
	private static final String ORG = "/api/organization/DEFAULT";
	/**
	 * Shared JSON fields for a top-level Laptop request, with no braces and no trailing comma.
	 * modelDepth 0 marks the top-level model; the return from the Kit sends 1.
	 */
	private static final String HEAD = "\"path\":\"Computers/Laptop\",\"language\":\"en\",\"country\":\"US\","
			+ "\"currency\":\"USD\",\"modelDepth\":0";
	/**
	 * Used by every test to parse answers and to build the return request as an editable tree.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Fails the test with the answer body as its message unless the status is 200, so callers get
	 * either parsed JSON or an assertion error.
	 */
	private static JsonNode put(String path, String body) throws Exception {
		HttpResult r = http("PUT", ORG + path, body, "Content-Type", "application/json");
		assertEquals(r.body, 200, r.status);
		return MAPPER.readTree(r.body);
	}

	private static double totalPrice(JsonNode model) {
		// The JSON pointer yields a missing node when there is no total, and asDouble then gives
		// 0.0, so the price asserts fail instead of throwing.
		return model.at("/properties/_totalPrice/value").asDouble();
	}

	@Test
	public void processAddsAndRemovesPicks() throws Exception {
		// Adding only the bag lets the rule pick the mouse. The answer therefore carries the
		// warning, a total for both items and the mouse as the second summary item.
		JsonNode model = put("/configuration", "{\"action\":\"PROCESS\"," + HEAD
				+ ",\"addPick\":[{\"item\":\"Laptop.Accessories.Bag\",\"quantity\":1}]}");
		assertEquals("A mouse comes with the bag", model.at("/messages/0/message").asText());
		assertEquals(70.0, totalPrice(model), 0.001); // bag 45 + mouse 25 (stand-in prices)
		assertEquals(2.6, model.at("/propertyPool/Laptop/TOTAL WEIGHT/value").asDouble(), 0.001); // formula
		assertEquals("MOUSE-W", model.at("/summary/0/items/1/sku").asText());

		// Resends the earlier bag pick, removes it in the same call and adds two RAM16 modules.
		// With the bag gone the mouse is no longer picked, so no messages key is written.
		model = put("/configuration", "{\"action\":\"PROCESS\"," + HEAD
				+ ",\"picks\":[{\"item\":\"Laptop.Accessories.Bag\",\"quantity\":1,\"type\":\"add\"}]"
				+ ",\"removePick\":[{\"item\":\"Laptop.Accessories.Bag\"}]"
				+ ",\"addPick\":[{\"item\":\"Laptop.Memory.RAM16\",\"quantity\":2}]}");
		assertFalse(model.has("messages"));
		assertEquals(160.0, totalPrice(model), 0.001);
	}

	@Test
	public void processInXml() throws Exception {
		// The same first PROCESS request written as capitalized XML attributes. The Accept header
		// asks for XML back, so the warning comes as a Warning element, not a messages array.
		HttpResult r = http("PUT", ORG + "/configuration", "<Configuration Action=\"PROCESS\" Path=\"Computers/Laptop\" "
				+ "Language=\"en\" Country=\"US\" Currency=\"USD\" ModelDepth=\"0\">"
				+ "<AddPick Item=\"Laptop.Accessories.Bag\" Quantity=\"1\"/></Configuration>",
				"Content-Type", "application/xml", "Accept", "application/xml");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("<Warning Message=\"A mouse comes with the bag\""));
	}

	@Test
	public void requestLogLevelKeepsBodies() throws Exception {
		// At DEBUG, LogFilter reads the request body and copies the answer to log them.
		http("PUT", ORG + "/logger/level/DEBUG", null);
		// The level applies to the whole server, so the finally resets it to INFO even when the
		// assertion fails.
		try {
			// Getting the same warning as the plain request shows that the resource still receives
			// the whole body after DEBUG logging has read it.
			JsonNode model = put("/configuration?logLevel=DEBUG", "{\"action\":\"PROCESS\"," + HEAD
					+ ",\"addPick\":[{\"item\":\"Laptop.Accessories.Bag\",\"quantity\":1}]}");
			assertEquals("A mouse comes with the bag", model.at("/messages/0/message").asText());
		} finally {
			http("PUT", ORG + "/logger/level/INFO", null);
		}
	}

	@Test
	public void instantiatesSubModel() throws Exception {
		// Instantiating Laptop.Kits answers with a new pick, generated name item1, whose type is
		// create.
		JsonNode model = put("/configuration", "{\"action\":\"INSTANTIATE_SUB_MODEL\"," + HEAD
				+ ",\"addSubModel\":[{\"item\":\"Laptop.Kits\",\"quantity\":1}]}");
		assertEquals("Laptop.Kits.item1", model.at("/picks/0/item").asText());
		assertEquals("create", model.at("/picks/0/type").asText());
	}

	@Test
	public void punchesIntoAndReturnsFromSubModel() throws Exception {
		// The Kit pick goes with the punch, so the answer is the Kit model, with a
		// parentConfigurations entry recording the item punched from.
		JsonNode kit = put("/configuration", "{\"action\":\"PUNCH_INTO_SUB_MODEL\"," + HEAD
				+ ",\"punchInItem\":\"Laptop.Accessories.Kit\""
				+ ",\"picks\":[{\"item\":\"Laptop.Accessories.Kit\",\"quantity\":1,\"type\":\"add\"}]}");
		assertEquals("Kit", kit.get("name").asText());
		assertEquals("Laptop.Accessories.Kit", kit.at("/parentConfigurations/0/punchInItem").asText());

		// Built as a tree so the parent state from the punch answer can be copied in unchanged. It
		// names the sub-model path, depth 1 and two USB cables.
		ObjectNode back = (ObjectNode) MAPPER.readTree("{\"action\":\"RETURN_FROM_SUB_MODEL\",\"path\":\"Computers/Kit\","
				+ "\"language\":\"en\",\"country\":\"US\",\"currency\":\"USD\",\"modelDepth\":1,"
				+ "\"picks\":[{\"item\":\"Kit.Cables.Usb\",\"quantity\":2,\"type\":\"add\"}]}");
		back.set("parentConfigurations", kit.get("parentConfigurations"));
		JsonNode laptop = put("/configuration", back.toString());
		// The answer is the Laptop again, holding the Kit's BOM under its pick. Its total counts
		// the cables: 2 × 9.50 = 19.0.
		assertEquals("Laptop", laptop.get("name").asText());
		assertEquals("Computers/Kit", laptop.at("/picks/0/nestedConfiguration/configuratorBOM/modelName").asText());
		assertEquals(19.0, totalPrice(laptop), 0.001); // two USB cables at 9.50

		// a punch into an item that is not picked fails, and the model goes back to the cache
		assertEquals(204, http("DELETE", "/api/model_cache", null).status);
		// Sent without any picks, so the punch item is not picked and the call answers 500. put is
		// not used because it asserts 200.
		assertEquals(500, http("PUT", ORG + "/configuration", "{\"action\":\"PUNCH_INTO_SUB_MODEL\"," + HEAD
				+ ",\"punchInItem\":\"Laptop.Accessories.Kit\"}", "Content-Type", "application/json").status);
		assertEquals(1, MAPPER.readTree(get("/api/model_cache").body).get("count").asInt());
	}

	@Test
	public void generatesValidatesAndExtractsFromBom() throws Exception {
		// The accessory items sit three lineItem levels down, with the bag first and the
		// rule-picked mouse second.
		ObjectNode bom = (ObjectNode) put("/configuration/bom", "{" + HEAD
				+ ",\"picks\":[{\"item\":\"Laptop.Accessories.Bag\",\"quantity\":1,\"type\":\"add\"}]}");
		JsonNode accessories = bom.at("/lineItem/0/lineItem/0/lineItem");
		assertEquals(45.0, accessories.at("/0/price").asDouble(), 0.001);
		assertTrue(accessories.at("/1/rulePicked").asBoolean());

		// The BOM answer is reused as a request, so the locale fields are added and ignoreErrors
		// is dropped. Extracting a configuration from it recovers the bag pick.
		bom.put("language", "en").put("country", "US").put("currency", "USD");
		bom.remove("ignoreErrors");
		assertEquals("Laptop.Accessories.Bag", put("/bom/configuration", bom.toString()).at("/picks/0/item").asText());
		bom.put("action", "VALIDATE");
		assertFalse(put("/bom", bom.toString()).get("errors").asBoolean());

		((ArrayNode) bom.at("/lineItem/0/lineItem/0/lineItem")).remove(1); // without the rule-picked mouse
		// Without the mouse the BOM breaks the rule, so validation reports errors and the second
		// message names the mouse item.
		JsonNode validated = put("/bom", bom.toString());
		assertTrue(validated.get("errors").asBoolean());
		assertEquals("Laptop.Accessories.Mouse", validated.at("/message/1/item").asText());

		bom.remove("lineItem"); // a BOM with no line items is validated as well
		assertTrue(put("/bom", bom.toString()).get("errors").asBoolean());
	}

	@Test
	public void badConfigurationInput() throws Exception {
		// Bad input answers 400 with an errorKey in the body, unlike the 500 of the failed punch.
		// Here the cause is an unparsable configurationDate.
		HttpResult badDate = http("PUT", ORG + "/configuration", "{\"action\":\"PROCESS\"," + HEAD
				+ ",\"configurationDate\":\"not-a-date\"}", "Content-Type", "application/json");
		assertEquals(400, badDate.status);
		assertTrue(badDate.body, badDate.body.contains("\"errorKey\":\"YFC0004\""));
		// USD occurs in HEAD only as the currency, so replace swaps just that field for an unknown
		// code, which is rejected with its own error key.
		HttpResult badCurrency = http("PUT", ORG + "/configuration", "{\"action\":\"PROCESS\"," + HEAD.replace("USD", "XXX")
				+ "}", "Content-Type", "application/json");
		assertTrue(badCurrency.body, badCurrency.status == 400 && badCurrency.body.contains("\"errorKey\":\"YIC10029\""));
	}

	@Test
	public void catalogThroughOutsideServer() throws Exception {
		// Catalog answers are checked as raw text for the expected category ID and SKUs.
		String categories = get(ORG + "/categories").body;
		assertTrue(categories, categories.contains("\"categoryID\":\"COMPUTERS\""));
		String children = get(ORG + "/products/LAPTOP-15/children").body;
		assertTrue(children, children.contains("\"sku\":\"RAM-16GB\""));
		String products = get(ORG + "/products?query=byId&value=LAPTOP-15").body;
		assertTrue(products, products.contains("\"sku\":\"LAPTOP-15\""));
		// The entitlement answer is an object keyed by SKU plus the EACH suffix, mapped to a
		// boolean flag.
		assertEquals("{\"LAPTOP-15:EACH\":true}", get(ORG + "/products/entitlement?sku=LAPTOP-15&customerId=CUST-200").body);
		// a search that fails (no catalog adapter for the organization) is an error, not an empty answer
		assertEquals(500, get("/api/organization/NOORG/products?query=byId&value=LAPTOP-15").status);
	}
}
