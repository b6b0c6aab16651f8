/*
 * Checks how ConfigState files property entries under a path and finds them by path and name,
 * including * wildcards. It also checks that quantity 0 is skipped, that the live list stays
 * sorted by name, and removal by name.
 */
package com.selnolia.apps.configurator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.apps.configurator.model.ConfigProperty;

import java.util.ArrayList;

import org.junit.Test;

public class ConfigStateTest {

	/**
	 * Type code 0 gives String values; ConfigPropertyTest turns an Integer 7 into "7" with it.
	 */
	private static ConfigProperty p(String name, Object value) {
		return new ConfigProperty(name, value, 0);
	}

	@Test
	public void entriesAreFoundByPathAndNameWithWildcards() {
		ConfigState state = new ConfigState();
		state.add("bike.frame", p("COLOR", "red"), 1);
		state.add("bike.wheel", p("COLOR", "black"), 1);
		state.add("bike", p("ANGLE", "30"), 1);
		state.add("bike", p("ZERO", "x"), 0); // quantity 0: ignored

		assertEquals("black", state.getStringProperty("bike.wheel.COLOR"));
		assertEquals("red", state.getStateEntry("bike.frame", "COLOR").getProperty().getValue());
		assertNull(state.getStateEntry("bike.seat", "COLOR"));
		assertEquals("30", state.getStateEntry("ANGLE").getProperty().getValue()); // no path: any path
		// *.COLOR finds the two COLOR entries, at bike.frame and bike.wheel.
		assertEquals(2, state.buildMatchingEntriesList("*.COLOR").size());
		assertEquals(1, state.buildMatchingList("bike.*", -1).size()); // "*" name: every property at exactly that path
		assertNull(state.getStateEntry("ZERO"));

		// entries stay sorted by name, also when added through the live list
		ArrayList live = state.getProperties();
		live.add(new ConfigStateEntry("bike", p("BRAKE", "disc")));
		String names = "";
		for (Object o : live)
			names += ((IStateEntry) o).getName() + " ";
		assertEquals("ANGLE BRAKE COLOR COLOR ", names);

		// remove returns how many entries went, here both COLOR entries, so even the * path finds
		// none afterwards.
		assertEquals(2, state.remove("COLOR"));
		assertNull(state.getStateEntry("*", "COLOR"));
	}
}
