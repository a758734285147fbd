package json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import serial.SerialField;

/**
 * JSON of the app's objects through Gson: a field is named by its {@link SerialField} name (else
 * its own), and a field marked serialize = false is left out, as are transient ones.
 */
public final class JsonHelper {
    /**
     * Both rules read SerialField, so a renamed field is written and read back under the same
     * name.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                SerialField serial = field.getAnnotation(SerialField.class);
                // An empty name counts as unset, and the field keeps its own name.
                return serial != null && !serial.name().isEmpty() ? serial.name() : field.getName();
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    SerialField serial = field.getAnnotation(SerialField.class);
                    // A field skipped here is neither written by toJSON nor filled by fromJSON.
                    return serial != null && !serial.serialize();
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private JsonHelper() {
    }

    public static JsonElement toJSON(Object value) {
        return GSON.toJsonTree(value);
    }

    public static String toJSONString(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJSON(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
