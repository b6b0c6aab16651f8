/*
 * Exercises ConfiguratorServices end to end on the SVCORG Bike model: listing models, reading
 * trees, applying picks, building and checking BOMs, and moving into and out of a sub-model. Each
 * test gets a fresh services object from createConfiguratorContext in @Before, and @After sets
 * ContextHolder to null. The helpers process and bom fill in the fixed arguments (organization,
 * en/US, USD, the current time), so each test passes only its picks.
 */
package com.selnolia.api.apps.configService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.appservices.configuredItem.ConfiguredItem;
import com.ibm.configurator.dataobjects.Configuration;
import com.ibm.configurator.dataobjects.ConfigurationModel;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.dataobjects.ModelGroupElement;
import com.ibm.configurator.dataobjects.Models;
import com.ibm.configurator.dataobjects.ModelsGroup;
import com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn;
import com.pelmevel.yic.business.YICConfiguratorInitHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives ConfiguratorServices as the REST resources do (context from YICConfiguratorInitHelper,
 * then one service call) on the test models of
 * src/test/resources/repository/omniconfigurator/models/en_US/SVCORG/Bikes: Bike (frame, wheels, a
 * trailer item punching into the Trailer sub-model, a Bags class instantiating it; a Carbon frame
 * picks the Pro wheels and warns) and Trailer.
 */
public class ConfiguratorServicesTest {
	private static final String ORG = "SVCORG";
	/**
	 * Model path without the organization; listings report it as SVCORG/Bikes/Bike.
	 */
	private static final String BIKE = "Bikes/Bike";

	private ConfiguratorServices services;

	@BeforeClass
	public static void repository() throws Exception {
		// The repository copy (and object map) the other tests use, so all may run in one JVM.
		OutsideServerStandIn.start();
		ConfiguratorInitManager.getInstance().initEhcache();
	}

	@Before
	public void context() {
		services = new YICConfiguratorInitHelper().createConfiguratorContext(null, Locale.US, ORG, null, "USD", null,
				null, null);
	}

	@After
	public void removeContext() {
		ContextHolder.set(null);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The pick list is sent whole on every call. So the price test appends a remove and a new add
	 * to the earlier pick rather than starting a new list.
	 */
	private ConfigurationModel process(ArrayList<Pick> picks) throws Exception {
		return (ConfigurationModel) services.managePicks(picks, new ModelNodeFilter(), BIKE, -1, "en", "US", null, "USD",
				null, null, ORG, ORG, now(), false, false, null);
	}

	/**
	 * generateConfigurationBom takes an ArrayList<Pick>, which Arrays.asList does not give, hence
	 * the copy.
	 */
	private ILineItemContainer bom(Pick... picks) throws Exception {
		return services.generateConfigurationBom(new ArrayList<Pick>(Arrays.asList(picks)), BIKE, "en", "US", "USD", null,
				null, ORG, ORG, now(), false, 0, null, null, false);
	}

	@Test
	public void listsModelGroupsAndModels() throws Exception {
		// With a null group and depth -1 the answer is the top level, whose first entry must be
		// the Bikes group. Model paths come back with the organization in front.
		Models models = services.getModelsObject(null, ORG, -1, "en", "US");
		ModelsGroup bikes = (ModelsGroup) models.getModelAndModelGroups().get(0);
		assertEquals("Bikes", bikes.getName());
		List<String> names = new ArrayList<String>();
		for (ModelGroupElement model : bikes.getModelAndModelGroups()) {
			names.add(model.getName() + "=" + model.getPath());
		}
		assertTrue(names.toString(), names.contains("Bike=SVCORG/Bikes/Bike"));
		assertTrue(names.toString(), names.contains("Trailer=SVCORG/Bikes/Trailer"));
	}

	@Test
	public void modelTreeKeepsDepthAndDropsExcludedNodes() throws Exception {
		// The depth-1 tree must come out shallower than the -1 tree.
		Model full = services.getModelObject(new ModelNodeFilter(), BIKE, -1, GetModel.TREE_RESPONSE, "en", "US", ORG);
		Model shallow = services.getModelObject(new ModelNodeFilter(), BIKE, 1, GetModel.TREE_RESPONSE, "en", "US", ORG);
		assertTrue(shallow.getDepth() < full.getDepth());

		ModelNodeFilter filter = new ModelNodeFilter();
		// Excludes the Optionitem and Property node types, with all other arguments null. Frame
		// stays but loses its two options, and no model property remains.
		filter.addExclusion("Optionitem", null, null, null, null);
		filter.addExclusion("Property", null, null, null, null);
		Model classesOnly = services.getModelObject(filter, BIKE, -1, GetModel.TREE_RESPONSE, "en", "US", ORG);
		// The tree holds the classes of the active (first) tab.
		assertEquals("Frame", full.getOptions().get(0).getName());
		assertEquals(2, full.getOptions().get(0).getOptions().size());
		assertEquals("Frame", classesOnly.getOptions().get(0).getName());
		assertTrue(classesOnly.getOptions().get(0).getOptions().isEmpty());
		assertTrue(classesOnly.getProperties().isEmpty());
	}

	@Test
	public void picksFireRulesAndPriceTheConfiguration() throws Exception {
		ArrayList<Pick> picks = new ArrayList<Pick>();
		// With one Carbon frame, a rule adds a warning and wheels, and _totalPrice is 380. The
		// picks list holds only this user pick.
		picks.add(Pick.add("Bike.Frame.Carbon", 1, null));
		ConfigurationModel model = process(picks);
		assertEquals("Carbon frames come with pro wheels", model.getMessages().get(0).getMessage());
		assertEquals(380.0, Double.parseDouble(model.getProperties().get("_totalPrice").getValue()), 0.001);
		assertFalse(model.getTabs().isEmpty());
		assertEquals("Parts", model.getSummary().get(0).getName());
		assertEquals(1, model.getPicks().size());

		// The list is now add Carbon, remove Carbon, add Aluminium. The result has no message and
		// a total of 50.
		picks.add(Pick.remove("Bike.Frame.Carbon"));
		picks.add(Pick.add("Bike.Frame.Aluminium", 1, null));
		model = process(picks);
		assertTrue(model.getMessages().isEmpty());
		assertEquals(50.0, Double.parseDouble(model.getProperties().get("_totalPrice").getValue()), 0.001);
	}

	@Test
	public void generatesValidatesAndExtractsFromABom() throws Exception {
		ILineItemContainer bom = bom(Pick.add("Bike.Frame.Carbon", 1, null));
		Map lines = bom.getLineItemMap();
		// Lines are keyed by full item name. The Carbon line costs 300, the Pro wheels are marked
		// rule-picked, and the Standard wheels have no line.
		assertEquals(300.0, ((ILineItem) lines.get("Bike.Frame.Carbon")).getPrice().doubleValue(), 0.001);
		assertTrue(((ILineItem) lines.get("Bike.Wheels.Pro")).getIsRulePicked());
		assertFalse(lines.containsKey("Bike.Wheels.Standard"));

		// toXML then parse gives a separate copy, so clearing lines in changed below leaves bom
		// and unchanged as they were.
		ILineItemContainer unchanged = new ConfiguredItem().parse(new ConfiguredItem().toXML(bom, "UTF-8"));
		assertFalse(services.validateConfigurationBom(unchanged, "USD", null, null, ORG, "en", "US", ORG, now(), false,
				null, false).getHasErrors());

		// Without the wheels the rules add them back: a difference.
		ILineItemContainer changed = new ConfiguredItem().parse(new ConfiguredItem().toXML(bom, "UTF-8"));
		ILineItem wheels = (ILineItem) changed.getLineItemMap().get("Bike.Wheels");
		// Emptying the Bike.Wheels line removes the Pro wheels. Validation finds that the rules
		// would add them back and reports errors with messages.
		wheels.getLineItems().clear();
		ILineItemContainer validated = services.validateConfigurationBom(changed, "USD", null, null, ORG, "en", "US",
				ORG, now(), false, null, false);
		assertTrue(validated.getHasErrors());
		assertFalse(validated.getMessages().isEmpty());

		// From the unchanged BOM only the Carbon frame comes back as a pick, not the rule-picked
		// wheels.
		Configuration extracted = services.extractPicksFromConfigBom(unchanged, ORG, "en", "US", now(), false, null,
				"USD", false);
		assertEquals(1, extracted.getPicks().size());
		assertEquals("Bike.Frame.Carbon", extracted.getPicks().get(0).getItem());
	}

	@Test
	public void punchesIntoAndReturnsFromASubModel() throws Exception {
		ArrayList<Pick> picks = new ArrayList<Pick>();
		picks.add(Pick.add("Bike.Extras.Trailer", 1, null));
		Map<String, List> inputs = new HashMap<String, List>();
		ArrayList<ParentConfiguration> parents = new ArrayList<ParentConfiguration>();
		ConfigurationModel trailer = (ConfigurationModel) services.punchIntoSubModel(picks, new ModelNodeFilter(), BIKE,
				-1, "en", "US", null, "USD", null, null, ORG, ORG, now(), false, null, 0, "Bike.Extras.Trailer", inputs,
				parents, false, null);
		// Punching in yields the Trailer model, carrying one parent configuration.
		assertEquals("Trailer", trailer.getName());
		assertEquals(1, trailer.getParentConfigurations().size());

		ArrayList<Pick> subPicks = new ArrayList<Pick>();
		subPicks.add(Pick.add("Trailer.Size.Large", 1, null));
		// Returning takes the sub-model path Bikes/Trailer plus the same inputs map and parents
		// list. It yields Bike again, empties parents and prices the total at 60 with the Large
		// trailer.
		ConfigurationModel bike = (ConfigurationModel) services.returnFromSubModel(subPicks, new ModelNodeFilter(),
				"Bikes/Trailer", -1, "en", "US", null, "USD", null, null, ORG, ORG, now(), false, null, 1, inputs, parents,
				false, false, null);
		assertEquals("Bike", bike.getName());
		assertTrue(parents.isEmpty());
		assertEquals(60.0, Double.parseDouble(bike.getProperties().get("_totalPrice").getValue()), 0.001);
	}

	@Test
	public void instantiatesASubModelItem() throws Exception {
		ArrayList<Pick> picks = new ArrayList<Pick>();
		// Adds a dynamic instance Bike.Bags.item1 of the Bags class with quantity 1; the answer's
		// first pick has type create.
		picks.add(Pick.createDynamicItem("Bike.Bags", "Bike.Bags.item1", 1, null, -1, null, null));
		ConfigurationModel model = (ConfigurationModel) services.instantiateSubModel(picks, new ModelNodeFilter(), BIKE,
				-1, "en", "US", null, "USD", null, null, ORG, ORG, now(), false, null, 0, null, null, false, null);
		assertEquals("create", model.getPicks().get(0).getType());
	}

	/**
	 * Each unknown input has its own exception type: locale xx_YY here, organization NOORG and
	 * model group NoSuchGroup below.
	 */
	@Test(expected = InvalidModelLocaleException.class)
	public void unknownLocale() throws Exception {
		services.getModelObject(new ModelNodeFilter(), BIKE, -1, GetModel.TREE_RESPONSE, "xx", "YY", ORG);
	}

	@Test(expected = InvalidOrganizationCodeException.class)
	public void unknownOrganization() throws Exception {
		services.getModelObject(new ModelNodeFilter(), BIKE, -1, GetModel.TREE_RESPONSE, "en", "US", "NOORG");
	}

	@Test(expected = InvalidModelPathException.class)
	public void unknownModelPath() throws Exception {
		services.getModelsObject("NoSuchGroup", ORG, -1, "en", "US");
	}
}
