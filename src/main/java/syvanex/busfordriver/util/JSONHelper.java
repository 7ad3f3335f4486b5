/*
 * Builds a bean by reflection and copies matching JSON keys into its fields. Only int, long,
 * double, boolean and String fields (and their boxed forms) are converted; fields of other types
 * keep their defaults.
 */
package syvanex.busfordriver.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a bean from a JSON object: each field takes the value of the key with its name. Keys the
 * bean lacks are skipped, and so are null values.
 */
public class JSONHelper {

    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        return parseObject(new JSONObject(json), clazz);
    }

    public static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
        try {
            // Needs an accessible no-argument constructor; failure to create the bean or set a
            // field is rethrown as a JSONException.
            T bean = clazz.newInstance();
            // Only fields declared on the class itself are filled; inherited fields are not.
            for (Field field : clazz.getDeclaredFields()) {
                String name = field.getName();
                // Static fields, absent keys and JSON null are skipped, leaving the constructor's
                // value in place.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(name) || json.isNull(name)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(bean, json.getInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, json.getLong(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, json.getDouble(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, json.getBoolean(name));
                } else if (type == String.class) {
                    // Any JSON value becomes its text here, so a number 5 is stored as the string
                    // "5".
                    field.set(bean, json.get(name).toString());
                }
            }
            return bean;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new JSONException("cannot build " + clazz.getName() + ": " + e);
        }
    }
}
