/*
 * Jackson serializer that rounds a BigDecimal to scale 2 before writing it as a JSON number, so
 * trailing zeros stay in the output.
 */
package com.selnolia.appservices.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Writes a price with two decimals (half up), e.g. 12.5 as 12.50.
 */
public class TwoDecimalPointSerializer extends JsonSerializer<BigDecimal> {

    @Override
    public void serialize(BigDecimal value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // HALF_UP turns 12.345 into 12.35 and 12.344 into 12.34; scale 2 also pads, so 7 is
        // written as 7.00.
        gen.writeNumber(value.setScale(2, BigDecimal.ROUND_HALF_UP));
    }
}
