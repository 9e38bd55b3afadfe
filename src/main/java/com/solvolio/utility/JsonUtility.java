package com.solvolio.utility;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.File;
import java.io.IOException;

/**
 * Converts objects to and from JSON with one shared Jackson mapper that knows Kotlin classes and
 * ignores unknown properties. Failures are logged and give null.
 */
public final class JsonUtility {
    private static final String TAG = "JsonUtility";
    private static final ObjectMapper s_mapper = new ObjectMapper()
            .registerModule(new KotlinModule.Builder().build())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtility() {
    }

    public static String toJson(Object value) {
        try {
            return s_mapper.writeValueAsString(value);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write JSON", e);
            return null;
        }
    }

    public static String toPrettyJson(Object value) {
        try {
            return s_mapper.writerWithDefaultPrettyPrinter().writeValueAsString(value);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write JSON", e);
            return null;
        }
    }

    /**
     * Returns null for null JSON or JSON that does not read as the class.
     */
    public static <T> T fromJson(String json, Class<T> valueClass) {
        if (json == null) {
            return null;
        }
        try {
            return s_mapper.readValue(json, valueClass);
        } catch (IOException e) {
            Log.e(TAG, "Failed to read JSON as " + valueClass.getName(), e);
            return null;
        }
    }

    /**
     * Returns null for null JSON or JSON that does not read as the type.
     */
    public static <T> T fromJson(String json, TypeReference<T> typeReference) {
        if (json == null) {
            return null;
        }
        try {
            return s_mapper.readValue(json, typeReference);
        } catch (IOException e) {
            Log.e(TAG, "Failed to read JSON as " + typeReference.getType(), e);
            return null;
        }
    }

    /**
     * Returns null if the file cannot be read or does not read as the type.
     */
    public static <T> T fromJson(File file, TypeReference<T> typeReference) {
        try {
            return s_mapper.readValue(file, typeReference);
        } catch (IOException e) {
            Log.e(TAG, "Failed to read JSON file " + file, e);
            return null;
        }
    }
}
