package org.tellevo.ads.common.utils;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;

/**
 * Static helpers that read, convert and copy org.json values, returning a caller-supplied default
 * where lookup or type conversion fails instead of propagating JSONException.
 */
public class JsonUtils {

    @Nullable
    public static JSONObject format(@Nullable final String jsonString) {
        // Null and empty strings return null without parsing, so nothing is logged for them.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        // Catching Throwable also covers runtime failures from the parser, so this method never
        // throws; malformed text is logged along with its content and yields null.
        try {
            return new JSONObject(jsonString);
        } catch (Throwable th) {
            AdsLog.eTag("JsonUtils","Failed to format into json: %s", jsonString, th);
            return null;
        }
    }

    /**
     * Retrieves a String property from a JSONObject using the given String key.
     * Returns null if the property does not exist or cannot be read.
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @return The String property.
     */
    @Nullable
    public static String getString(final JSONObject jsonObject, final String key) {
        return getString(jsonObject, key, null);
    }

    /**
     * Retrieves a String property from a JSONObject using the given String key.
     * Returns the default String value if the property does not exist or cannot be read.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @param defaultValue The default String value.
     * @return The String property.
     */
    @Nullable
    public static String getString(final JSONObject jsonObject, final String key,
                                   final String defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        // The has() check skips the exception path for absent keys, so only present but unreadable
        // values reach the log.
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            // org.json coerces non-string values to their text form here, so a number stored under
            // the key comes back as its string, not the default.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve string property for key = %s", key, e);
        }
        return defaultValue;
    }

    /**
     * Retrieves a boolean property from a JSONObject using the given String key.
     * Returns the default value if the property does not exist or is neither a boolean nor an int.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @param defaultValue The default boolean value to return in case the property is not found.
     * @return The boolean property defined by the given String key.
     */
    public static boolean getBoolean(final JSONObject jsonObject, final String key,
                                     boolean defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            // Fall back to reading the value as an int; positive values count as true.
            return getInt(jsonObject, key, defaultValue ? 1 : 0) > 0;
        }
    }

    /**
     * Retrieves an int property from a JSONObject using the given String key.
     * Returns -1 if the property does not exist or is not an int.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @return The int property.
     */
    public static int getInt(final JSONObject jsonObject, final String key) {
        // -1 is returned on failure, which cannot be told apart from a stored -1.
        return getInt(jsonObject, key, -1);
    }

    /**
     * Retrieves an int property from a JSONObject using the given String key.
     * Returns the default int value if the property does not exist or is not an int.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @param defaultValue The default int value.
     * @return The int property.
     */
    public static int getInt(final JSONObject jsonObject, final String key,
                             final int defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            // org.json coerces numeric strings and truncates doubles, so 3.9 or "3.9" read as 3.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve int property for key = %s", key, e);
        }
        return defaultValue;
    }

    /**
     * Retrieves an integer property from a JSONObject using the given String key.
     * Returns the default value if the property does not exist or is not an integer.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @param defaultValue The default Integer value.
     * @return The integer property.
     */
    @Nullable
    public static Integer getInteger(@Nullable final JSONObject jsonObject, final String key,
                                     @Nullable final Integer defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            // Unboxing is avoided here, so a null default can signal absence.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve integer property for key = %s", key, e);
        }
        return defaultValue;
    }

    /**
     * Retrieves a long property from a JSONObject using the given String key.
     * Returns the default long value if the property does not exist or is not a long.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @param defaultValue The default long value.
     * @return The long property.
     */
    public static long getLong(@Nullable final JSONObject jsonObject, final String key,
                               final long defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve long property for key = %s", key, e);
        }
        return defaultValue;
    }

    /**
     * Retrieves a double property from a {@link JSONObject} using the given key.
     * Returns the default double value if the property does not exist or is not a double (or float).
     *
     * @param jsonObject The {@link JSONObject} to use.
     * @param key The key for the property inside the {@link JSONObject}.
     * @param defaultValue The default double value.
     * @return The double property.
     */
    public static double getDouble(@Nullable final JSONObject jsonObject, final String key,
                                   final double defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve double property for key = %s", key, e);
        }
        return defaultValue;
    }

    /**
     * Retrieves a float property from a {@link JSONObject} using the given key.
     * Returns the default float value if the property does not exist, is not a number
     * or lies outside the float range.
     *
     * @param jsonObject The {@link JSONObject} to use.
     * @param key The key for the property inside the {@link JSONObject}.
     * @param defaultValue The default float value.
     * @return The float property.
     */
    public static float getFloat(@Nullable final JSONObject jsonObject, final String key,
                                 final float defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        double value;
        try {
            value = jsonObject.getDouble(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve float property for key = %s", key, e);
            return defaultValue;
        }
        // Strict bounds exclude infinities, NaN (every comparison is false) and the exact
        // ±Float.MAX_VALUE, so the narrowing cast never yields infinity.
        if (-Float.MAX_VALUE < value && value < Float.MAX_VALUE) {
            return (float) value;
        }
        return defaultValue;
    }

    /**
     * Retrieves an object property from a JSONObject using the given String key.
     * Returns the default Object value if the property does not exist.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The String key for the property inside the JSONObject.
     * @param defaultValue The default Object value.
     * @return The Object property.
     */
    public static Object getObject(@Nullable final JSONObject jsonObject, final String key,
                                   final Object defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.get(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve object for key = %s", key, e);
        }
        return defaultValue;
    }

    public static Object getObjectAtIndex(@Nullable final JSONArray jsonArray,
                                          final int index) {
        return getObjectAtIndex(jsonArray, index, null);
    }

    public static Object getObjectAtIndex(@Nullable final JSONArray jsonArray,
                                          final int index, final Object defaultValue) {
        if (jsonArray == null) {
            return defaultValue;
        }
        // Only the upper bound is checked; a negative index reaches get() and fails there.
        if (jsonArray.length() <= index) {
            return defaultValue;
        }
        try {
            return jsonArray.get(index);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve object at index %d  for JSON array", index, e);
        }
        return defaultValue;
    }

    public static String getStringAtIndex(@Nullable final JSONArray jsonArray, final int index) {
        return getStringAtIndex(jsonArray, index, null);
    }

    public static String getStringAtIndex(@Nullable final JSONArray jsonArray, final int index,
                                          final String defaultValue) {
        if (jsonArray == null) {
            return defaultValue;
        }
        if (jsonArray.length() <= index) {
            return defaultValue;
        }
        try {
            // The cast throws ClassCastException, which is not caught, when the element is not a
            // String, so only JSONException falls back to the default.
            return (String) jsonArray.get(index);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve string at index %d  for JSON array", index, e);
        }
        return defaultValue;
    }

    @Nullable
    public static JSONObject getJSONObject(@Nullable final JSONObject jsonObject, final String key) {
        return getJSONObject(jsonObject, key, null);
    }

    @Nullable
    public static JSONArray getJSONArray(@Nullable final JSONObject jsonObject, final String key) {
        return JsonUtils.getJSONArray(jsonObject, key, null);
    }

    @Nullable
    public static JSONArray getJSONArray(@Nullable final JSONObject jsonObject, final String key, JSONArray defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        if (!jsonObject.has(key)) {
            return defaultValue;
        }

        try {
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve JSON array for key = %s", key, e);
        }

        return defaultValue;
    }

    @Nullable
    public static JSONObject getJSONObject(@Nullable final JSONObject jsonObject, final String key,
                                           @Nullable final JSONObject defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve JSON property for key = %s", key, e);
        }
        return defaultValue;
    }

    /**
     * Never null: with no default, a fresh empty JSONObject is returned.
     */
    @NonNull
    public static JSONObject getJSONObject(@Nullable final JSONArray jsonArray, final int index) {
        return getJSONObject(jsonArray, index, null);
    }

    @NonNull
    public static JSONObject getJSONObject(@Nullable final JSONArray jsonArray, final int index,
                                           @Nullable final JSONObject defaultValue) {
        // A new empty object is created on every call when no default is given, so callers may
        // mutate the result without affecting later calls.
        final JSONObject _defaultValue = defaultValue == null ? new JSONObject() : defaultValue;
        if (jsonArray == null) {
            return _defaultValue;
        }
        if (jsonArray.length() <= index) {
            return _defaultValue;
        }
        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            AdsLog.eTag("JsonUtils","Failed to retrieve JSON object from array for index = %s", index, e);
        }
        return _defaultValue;
    }

    /**
     * Get String list from JSONObject. Return the default value if the key does not exist.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The key string
     * @param defaultValue The String list returned when there is no array for the key.
     * @return The String List Object, or the default value if there is no array for the key
     */
    @Nullable
    public static List<String> getStringList(@Nullable final JSONObject jsonObject, final String key, List<String> defaultValue) {
        // Get json array
        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, key);
        // If key not exist or value is not array type
        if (jsonArray == null) {
            return defaultValue;
        } else {
            return JsonUtils.toStringList(jsonArray);
        }
    }

    /**
     * Get Integer list from JSONObject. Return the default value if the key does not exist.
     *
     * @param jsonObject The JsonObject to use.
     * @param key The key string
     * @param defaultValue The Integer list returned when there is no array for the key.
     * @return The Integer List Object, or the default value if there is no array for the key
     */
    @Nullable
    public static List<Integer> getIntegerList(@Nullable final JSONObject jsonObject, final String key, List<Integer> defaultValue) {
        // Get json array
        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, key);
        // If key not exist or value is not array type
        if (jsonArray == null) {
            return defaultValue;
        } else {
            return JsonUtils.toIntegerList(jsonArray);
        }
    }

    /**
     * Get String list from json array. Items that cannot be read are skipped.
     *
     * @param jsonArray The json array Object.
     * @return The String list.
     */
    public static List<String> toStringList(final JSONArray jsonArray) {
        List<String> tmp = new ArrayList<>();
        // Only JSONException skips an item. A non-String element throws ClassCastException out of
        // this method. Null jsonArray is not accepted.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                tmp.add((String) jsonArray.get(i));
            } catch (JSONException e) {
                // Skip items that cannot be read.
                continue;
            }
        }
        return tmp;
    }

    /**
     * Get Integer list from json array. Items that cannot be read are skipped.
     *
     * @param jsonArray The json array Object.
     * @return The Integer list.
     */
    public static List<Integer> toIntegerList(final JSONArray jsonArray) {
        List<Integer> tmp = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // A value stored as Long or Double throws ClassCastException here rather than
                // being skipped.
                tmp.add((Integer) jsonArray.get(i));
            } catch (JSONException e) {
                // Skip items that cannot be read.
                continue;
            }
        }
        return tmp;
    }

    /**
     * Converts a JSONArray into a typed List.
     *
     * @param jsonArray The JSONArray to be converted.
     * @param <T> The generic Type of the List.
     * @return A List object created from the passed JSON array.
     * @throws JSONException If problems happen when parsing the given JSONArray.
     */
    public static <T> List<T> toList(final JSONArray jsonArray) throws JSONException {
        // The unchecked cast to List<T> is not verified; nested objects become Map and nested
        // arrays become List.
        return fillList(jsonArray, new ArrayList<>());
    }

    /**
     * The list argument is returned only when jsonArray is null; otherwise a new list is built and
     * the argument is left unused.
     */
    private static List fillList(final JSONArray jsonArray, final List list) throws JSONException {
        if (jsonArray == null) {
            return list;
        }
        final List tmp = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            tmp.add(convertValue(jsonArray.get(i)));
        }
        return tmp;
    }

    private static Object convertValue(final Object obj) throws JSONException {
        // JSONObject.NULL maps to Java null, so map values and list elements may be null.
        if (obj == JSONObject.NULL) {
            return null;
        } else if (obj instanceof JSONObject) {
            // Recursion follows nesting depth, so very deep JSON could exhaust the stack.
            return toStringObjectMap((JSONObject) obj);
        } else if (obj instanceof JSONArray) {
            return toList((JSONArray) obj);
        }
        return obj;
    }

    public static Map<String, Object> toStringObjectMap(final JSONObject jsonObject) throws JSONException {
        final Map<String, Object> map = new HashMap<>();
        // Backed by HashMap, so key order from the JSON is not kept.
        final Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            final String key = (String) it.next();
            final Object value = convertValue(jsonObject.get(key));
            map.put(key, value);
        }
        return map;
    }

    public static Map<String, Object> toStringObjectMap(String jsonObjRepr) {
        try {
            return toStringObjectMap(new JSONObject(jsonObjRepr));
        } catch (JSONException e) {
            // Bad input logs the full string and returns an empty mutable map rather than null.
            AdsLog.d("JsonUtils", "Failed to convert json string '" + jsonObjRepr + "' to map", e);
            return new HashMap<>();
        }
    }

    /**
     * Convert a {@link JSONObject} or a JSON string into a {@link Bundle}
     */
    @NonNull
    public static Bundle toBundle(Object jsonObjRepr) {
        JSONObject json = null;
        if (jsonObjRepr instanceof JSONObject) {
            json = (JSONObject) jsonObjRepr;
        } else if (jsonObjRepr instanceof String) {
            try {
                json = new JSONObject((String) jsonObjRepr);
            } catch (JSONException e) {
                // json is still null here, so invalid strings and inputs of other types both give
                // an empty Bundle.
                return JsonUtils.toBundle(json);
            }
        }

        // Overload resolution picks the JSONObject variant because json is declared as JSONObject,
        // so this does not recurse into itself.
        return JsonUtils.toBundle(json);
    }

    @NonNull
    public static ArrayList<Bundle> toBundle(@Nullable final JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return new ArrayList<>(0);
        }

        ArrayList<Bundle> result = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            // Non-object elements give null from optJSONObject and therefore an empty Bundle,
            // which keeps positions aligned with the array.
            result.add(JsonUtils.toBundle(jsonArray.optJSONObject(i)));
        }

        return result;
    }

    @NonNull
    public static Bundle toBundle(@Nullable final JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return new Bundle();
        }

        Bundle result = new Bundle();
        String key;
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            key = keys.next();

            // Explicit JSON null is stored as a null String, which keeps the key present in the
            // Bundle.
            if (jsonObject.isNull(key)) {
                result.putString(key, null);
                continue;
            }

            Object obj = jsonObject.opt(key);

            if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;

                if (array.length() == 0) {
                    // An empty array always becomes an empty string list, since there is no
                    // element to show the type.
                    result.putStringArrayList(key, new ArrayList<>(0));
                    continue;
                }

                // The type of the whole array is decided by its first element only.
                Object firstObj = JsonUtils.getObjectAtIndex(array, 0);

                // Arrays not starting with a string become a list of nested bundles.
                if (!(firstObj instanceof String)) {
                    result.putParcelableArrayList(key, toBundle(array));
                    continue;
                }

                ArrayList<String> strs = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Mixed arrays that begin with a string throw ClassCastException on the first
                    // non-string element; null entries are stored as null.
                    strs.add(array.isNull(i) ? null : (String) JsonUtils.getObjectAtIndex(array, i));
                }

                result.putStringArrayList(key, strs);
                continue;
            }

            // Values of any other type, such as nested JSONObject or other Number subclasses, are
            // dropped silently.
            if (obj instanceof Boolean) {
                result.putBoolean(key, (boolean) obj);
            } else if (obj instanceof String) {
                result.putString(key, (String) obj);
            } else if (obj instanceof Integer) {
                result.putInt(key, (int) obj);
            } else if (obj instanceof Long) {
                result.putLong(key, (long) obj);
            } else if (obj instanceof Double) {
                result.putDouble(key, (double) obj);
            }
        }

        return result;
    }

    /**
     * Nested objects and arrays are shared with the original, so changing them affects both
     * copies.
     */
    public static JSONObject shallowCopy(final JSONObject original) {
        final JSONObject copy = new JSONObject();
        final Iterator<String> it = original.keys();
        while (it.hasNext()) {
            final String key = it.next();
            try {
                copy.put(key, original.get(key));
            } catch (JSONException e) {
                AdsLog.e("JsonUtils", "Failed to copy over item for key '%s' to JSONObject copy", key);
            }
        }
        return copy;
    }

    public static JSONObject deepCopy(final JSONObject original) {
        final JSONObject copy = new JSONObject();
        final Iterator<String> it = original.keys();
        while (it.hasNext()) {
            final String key = it.next();
            try {
                // Only containers are copied recursively; strings, numbers and JSONObject.NULL are
                // immutable and can be shared.
                final Object obj = original.get(key);
                if (obj instanceof JSONObject) {
                    copy.put(key, deepCopy((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    copy.put(key, deepCopy((JSONArray) obj));
                } else {
                    copy.put(key, obj);
                }
            } catch (JSONException e) {
                AdsLog.eTag("JsonUtils","Failed to copy over item for key '%s' to JSONObject deep copy", key);
            }
        }
        return copy;
    }

    public static JSONArray deepCopy(final JSONArray original) {
        final JSONArray copy = new JSONArray();
        // A null original gives an empty array instead of throwing, unlike the JSONObject
        // overload.
        if (original == null || original.length() == 0) {
            return copy;
        }
        for (int i = 0; i < original.length(); i++) {
            try {
                final Object obj = original.get(i);
                if (obj instanceof JSONObject) {
                    // put(i, …) keeps each element at its index; if a get fails, the slot is left
                    // for put to pad with null when a later index is written.
                    copy.put(i, deepCopy((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    copy.put(i, deepCopy((JSONArray) obj));
                } else {
                    copy.put(i, obj);
                }
            } catch (JSONException e) {
                AdsLog.eTag("JsonUtils","Failed to copy over item at index %d to JSONArray deep copy", i);
            }
        }
        return copy;
    }
}
