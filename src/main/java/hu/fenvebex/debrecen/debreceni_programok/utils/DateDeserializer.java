/*
 * Turns a JSON date into a Date by its kind: a JSON number is taken as whole seconds since the
 * epoch, anything else is parsed as an ISO-8601 text with Gson's ISO8601Utils, and a text that
 * does not parse fails as a JsonParseException.
 */
package hu.fenvebex.debrecen.debreceni_programok.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Reads a date sent either as epoch seconds (a number) or as an ISO-8601 string.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson's getAsJsonPrimitive throws IllegalStateException for an object or array, so only
        // primitives get further.
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            // Date wants milliseconds, so seconds are scaled by 1000: 90 becomes 90000 ms.
            return new Date(primitive.getAsLong() * 1000);
        }
        try {
            // Parsing starts at index 0 of the text.
            return ISO8601Utils.parse(primitive.getAsString(), new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
