package net.renvonia.cmsv6.model;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a model from the platform's JSON: each key fills the field of the same name
 * (vehiIdno, devType, jingDu, ...); keys without a field are ignored.
 */
public abstract class JsonModel {

	public void readJson(JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field = findField(key);
			if (field == null || json.isNull(key))
				continue;
			Class<?> type = field.getType();
			Object value;
			if (type == Integer.class)
				value = json.getInt(key);
			else if (type == String.class)
				value = json.getString(key);
			else if (type == Boolean.class)
				value = json.getBoolean(key);
			else
				continue;
			try {
				field.setAccessible(true);
				field.set(this, value);
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
	}

	private Field findField(String name) {
		for (Class<?> c = getClass(); c != JsonModel.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the parent class
			}
		}
		return null;
	}
}
