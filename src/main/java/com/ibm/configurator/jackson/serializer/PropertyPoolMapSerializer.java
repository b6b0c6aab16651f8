/*
 * Flattens a two-level property pool into one JSON object by writing each inner map's values as an
 * array under the field "Property". Neither the outer keys nor the inner keys appear in the
 * output.
 */
package com.ibm.configurator.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.configurator.dataobjects.Property;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.IOException;
import java.util.Map;

public class PropertyPoolMapSerializer extends JsonSerializer<Map<String, Map<String, Property>>>
{
	@Override
	public void serialize(Map<String, Map<String,Property>> propertyPool, JsonGenerator jgen, SerializerProvider provider)
			throws IOException, JsonProcessingException
	{
		ConfiguratorLogger.debug(getClass(), "Serializing PropertyPoolMap using PropertyPoolMapSerializer...");
		jgen.writeStartObject();
		if (propertyPool.size() > 0)
		{
			// Each inner map adds its own "Property" field, so two inner maps yield two same-named
			// arrays in outer iteration order, and an empty pool yields {}.
			for (Map<String, Property> propertyPoolMap : propertyPool.values())
			{
				provider.defaultSerializeField("Property", propertyPoolMap.values(), jgen);
			}
		}
		jgen.writeEndObject();
	}
}
