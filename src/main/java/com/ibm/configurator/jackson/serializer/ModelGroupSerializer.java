/*
 * Writes model group elements as one JSON object in which each element is a field named after its
 * type's name, with the element itself written by Jackson's default serializer.
 */
package com.ibm.configurator.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.configurator.dataobjects.ModelGroupElement;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.IOException;
import java.util.List;

public class ModelGroupSerializer extends JsonSerializer<List<ModelGroupElement>>{

	@Override
	public void serialize(List<ModelGroupElement> modelGroupElements, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {

		ConfiguratorLogger.debug(getClass(), "Serializing models and modelgroups using ModelGroupSerializer...");
		jgen.writeStartObject();
		// List order is kept, elements of the same type produce repeated keys, and an empty list
		// gives {}.
		for (ModelGroupElement me : modelGroupElements)
		{
			provider.defaultSerializeField(me.getType().getName(), me, jgen);
		}
		jgen.writeEndObject();
		
	}
	
	

}
