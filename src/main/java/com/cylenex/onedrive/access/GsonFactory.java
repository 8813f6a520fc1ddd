/*
 * Builds a Gson that writes and reads every Date as a plain JSON string through DateFormats.
 */
package com.cylenex.onedrive.access;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.Date;

/**
 * Builds the Gson for Graph JSON: dates in DateFormats' form, nulls left out of request bodies.
 */
public final class GsonFactory {
    private GsonFactory() {
    }

    public static Gson create() {
        // A serializer and a deserializer are registered separately for Date, and every other type
        // keeps Gson's defaults, which leave null fields out.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(DateFormats.format(date)))
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> DateFormats.parse(json.getAsString()))
                .create();
    }
}
