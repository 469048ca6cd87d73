/*
 * Keeps the gathering's features as a JSON array and runs Gson on an entry each time one is asked
 * for, so the same entry can be read as BasicFeature or as a type-specific subclass. Lookups match
 * on the "type" string, optionally also on the id. They fall back to a feature built from the type
 * alone.
 */
package com.zenmebex.android.data.configuration;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A gathering's features in the server's order. Each is kept as its JSON and read as the class the
 * caller asks for, so one feature can be seen with its type's own settings. A type the gathering
 * does not list reads as a disabled feature, never null.
 */
public class Features implements Iterable<Feature> {
    static final Gson GSON = new Gson();
    final JsonArray features;

    public Features(JsonArray features) {
        // A null array becomes empty, so every lookup then falls through to the disabled feature.
        this.features = features != null ? features : new JsonArray();
    }

    public Feature get(String type) {
        return get(type, BasicFeature.class);
    }

    public Feature get(Feature.Type type) {
        return get(type.typeName);
    }

    /**
     * The first feature of this type.
     */
    public <T extends Feature> T get(String type, Class<T> featureClass) {
        for (JsonElement feature : features) {
            // Each entry must be a JSON object, otherwise getAsJsonObject throws.
            JsonElement featureType = feature.getAsJsonObject().get("type");
            if (featureType != null && type.equals(featureType.getAsString())) {
                return GSON.fromJson(feature, featureClass);
            }
        }
        // Example: get("maps", BasicFeature.class) with no maps entry yields a feature of type
        // "maps" with id 0, a null label and enabled false.
        JsonObject absent = new JsonObject();
        absent.addProperty("type", type);
        return GSON.fromJson(absent, featureClass);
    }

    /**
     * The feature of this type with this id; the first feature of the type when none has the id.
     */
    public <T extends Feature> T get(String type, long id, Class<T> featureClass) {
        for (JsonElement feature : features) {
            T candidate = GSON.fromJson(feature, featureClass);
            if (candidate.getId() == id && type.equals(candidate.getType())) {
                return candidate;
            }
        }
        return get(type, featureClass);
    }

    @Override
    public Iterator<Feature> iterator() {
        // The list is rebuilt and every entry reparsed on each call, so removing through the
        // iterator leaves the JSON array untouched.
        List<Feature> list = new ArrayList<Feature>(features.size());
        for (JsonElement feature : features) {
            list.add(GSON.fromJson(feature, BasicFeature.class));
        }
        return list.iterator();
    }
}
