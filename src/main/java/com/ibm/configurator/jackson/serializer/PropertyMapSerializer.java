/*
 * Writes a map of properties as a JSON object with a single field, "Property", whose value is the
 * map's values written as an array. The map keys are not written.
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

public class PropertyMapSerializer extends JsonSerializer<Map<String, Property>>
{
	@Override
	public void serialize(Map<String, Property> properties, JsonGenerator jgen, SerializerProvider provider)
			throws IOException, JsonProcessingException
	{
		ConfiguratorLogger.debug(getClass(), "Serializing PropertyMap using PropertyMapSerializer...");
		jgen.writeStartObject();
		
		// An empty map still produces {"Property":[]}.
		provider.defaultSerializeField("Property", properties.values(), jgen);

		jgen.writeEndObject();
	}
}
