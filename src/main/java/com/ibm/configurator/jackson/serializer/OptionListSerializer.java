/*
 * Turns a list of option elements into one JSON object, handing each option to Jackson's default
 * serializer under a key taken from the name of its element type.
 */
package com.ibm.configurator.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.configurator.dataobjects.OptionElement;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.IOException;
import java.util.List;

public class OptionListSerializer extends JsonSerializer<List<OptionElement>> {
    /**
     * Writes each option as a field named after its element type name.
     */
    @Override
    public void serialize(List<OptionElement> optionElements, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        ConfiguratorLogger.debug(getClass(), "Serializing Options using OptionListSerializer...");
        jgen.writeStartObject();
        // Options keep list order, options that share an element type produce repeated keys, and
        // an empty list produces an empty object.
        for (OptionElement opt : optionElements) {
            provider.defaultSerializeField(opt.getElementType().getName(), opt, jgen);
        }

        jgen.writeEndObject();

    }
}
