package com.selnolia.appservices.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Writes a number with one decimal (half up), e.g. a lead time of 2 as 2.0.
 */
public class OneDoublePointSerializer extends JsonSerializer<Double> {

    @Override
    public void serialize(Double value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // BigDecimal.valueOf goes through the double's shortest decimal form, so 2.05 becomes 2.1;
        // building from the raw binary double would give 2.0.
        gen.writeNumber(BigDecimal.valueOf(value.doubleValue()).setScale(1, BigDecimal.ROUND_HALF_UP));
    }
}
