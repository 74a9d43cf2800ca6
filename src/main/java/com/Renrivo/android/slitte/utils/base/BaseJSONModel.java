/*
 * Maps between JSONObjects and model subclasses by reflection. The JSON constructor walks each key
 * of the object and looks for a declared field whose name matches the key case-insensitively once
 * an "m_" prefix is dropped, searching up through superclasses. It then assigns the value, turning
 * nested objects into model instances, arrays into collections through a subclass-declared
 * fillCollection method, and "/Date(...)/" strings into Date. toJson goes the other way: it writes
 * each field declared on the concrete class under its name with "m_" removed and the first letter
 * upper-cased, recursing into nested models and collections.
 */
package com.Renrivo.android.slitte.utils.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJSONModel {
	protected BaseJSONModel(JSONObject json, Class<? extends BaseJSONModel> classInfo) throws Exception {
		if (classInfo == null)
			classInfo = getClass();
		try {
			JSONArray jsonFieldNames = json.names();

			// names() returns null for an empty JSON object, so the guard checks for null before
			// reading the length.
			for (int i = 0; jsonFieldNames != null && i < jsonFieldNames.length(); i++) {
				String jsonFieldName = jsonFieldNames.getString(i);

				Field fieldInfo = getField(classInfo, jsonFieldName);

				// JSON keys that have no matching field are skipped without error.
				if (fieldInfo != null) {
					fieldInfo.setAccessible(true);
					Object o = json.get(jsonFieldName);
					if (o == JSONObject.NULL) {
						fieldInfo.set(this, null);
					} else {
						// Conversion is tried only when the field type cannot take the raw value's
						// class; any other mismatch is handed to field.set unchanged.
						if (!fieldInfo.getType().isAssignableFrom(o.getClass())) {
							if (JSONObject.class.isAssignableFrom(o.getClass())) {
								if (BaseJSONModel.class.isAssignableFrom(fieldInfo.getType())) {
									// A nested model class needs a public constructor that takes a
									// JSONObject.
									Constructor<?> con = fieldInfo.getType().getConstructor(JSONObject.class);
									if (con == null) {
										throw new Exception("Feld '" + fieldInfo.getName() + "': Klasse '" + fieldInfo.getType().getName() + "' hat keinen Konstruktor, der ein JSONObject akzeptiert.");
                                    }
									o = con.newInstance((JSONObject) o);
								}
							} else if (JSONArray.class.isAssignableFrom(o.getClass())) {
								if (Collection.class.isAssignableFrom(fieldInfo.getType())) {
									final JSONArray arr = (JSONArray) o;
									// fillCollection must be declared on the given class itself,
									// take the field name and the array, and fill the field on its
									// own; o is then nulled so the later set is skipped.
									final Method filler = classInfo.getDeclaredMethod("fillCollection", String.class, JSONArray.class);
									filler.setAccessible(true);
									filler.invoke(this, fieldInfo.getName(), arr);
									o = null;
								}
							} else if (String.class.isAssignableFrom(o.getClass())) {
								if (Date.class.isAssignableFrom(fieldInfo.getType())) {
									String msString = (String) o;
									// Parses strings of the form "/Date(1234+0100)/": the digits
									// after '(' up to the offset or ')' become milliseconds, here
									// 1234; "/Date(1234-0500)/" and "/Date(1234)/" give 1234 too.
									msString = msString.substring(msString.indexOf('(') + 1);
									msString = msString.split("[+)]|(?<=\\d)-")[0];
									o = new Date(Long.parseLong(msString));
								}
							}
						}

						// Null here means fillCollection has already filled the field, so it is
						// left untouched.
						if (o != null)
							fieldInfo.set(this, o);
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	protected BaseJSONModel(JSONObject json) throws Exception {
		this(json, null);
	}

	protected BaseJSONModel() {
	}

	private String getProperFieldName(String original) {
		String jsonFieldName = original;
		if (jsonFieldName.startsWith("m_"))
			jsonFieldName = jsonFieldName.substring(2);
		// Example: m_userId becomes UserId, and id becomes Id.
		String temp = new String(new char[]{jsonFieldName.charAt(0)});
		temp = temp.toUpperCase();
		jsonFieldName = temp + jsonFieldName.substring(1);
		return jsonFieldName;
	}

	private Field getField(Class<? extends BaseJSONModel> classInfo, String name) {
		// Only the given class's own fields are checked first, then each superclass up to
		// BaseJSONModel; for example, key "name" or "NAME" matches a field m_name or name.
		Field[] fieldInfos = classInfo.getDeclaredFields();

		for (int i = 0; i < fieldInfos.length; i++) {
			String fName = fieldInfos[i].getName();
			if (fName.startsWith("m_")) {
				fName = fName.substring(2);
			}
			if (fName.toLowerCase().equals(name.toLowerCase())) {
				return fieldInfos[i];
			}
		}

		if (!classInfo.getSuperclass().equals(BaseJSONModel.class))
			return getField((Class<? extends BaseJSONModel>) classInfo.getSuperclass(), name);

		return null;
	}

	private void putJsonValue(JSONArray jArray, Object value) throws Exception {
		if (value != null) {
			if (BaseJSONModel.class.isAssignableFrom(value.getClass())) {
				jArray.put(((BaseJSONModel) value).toJson());
			} else if (Collection.class.isAssignableFrom(value.getClass())) {
				final Collection v = (Collection) value;
				final JSONArray coll = new JSONArray();
				// Elements are added recursively, so models and collections inside a collection
				// become nested JSON.
				for (Object o : v)
					putJsonValue(coll, o);
				jArray.put(coll);
			} else {
				jArray.put(value);
			}
		} else {
			jArray.put(null);
		}
	}

	private void putJsonValue(JSONObject jObject, String fieldName, Object value) throws Exception {
		if (value != null) {
			if (BaseJSONModel.class.isAssignableFrom(value.getClass())) {
				jObject.put(fieldName, ((BaseJSONModel) value).toJson());
			} else if (Collection.class.isAssignableFrom(value.getClass())) {
				final Collection v = (Collection) value;
				final JSONArray coll = new JSONArray();
				for (Object o : v)
					putJsonValue(coll, o);
				jObject.put(fieldName, coll);
			} else {
				jObject.put(fieldName, value);
			}
		} else {
			// In org.json, putting a null value removes the key instead of writing JSON null, so
			// null fields leave no key behind.
			jObject.put(fieldName, null);
		}
	}

	public JSONObject toJson() throws Exception {
		JSONObject returnvalue = new JSONObject();
		Class<? extends BaseJSONModel> classInfo = getClass();
		try {
			// Only fields declared on the concrete class are written; fields of an intermediate
			// model superclass are not, unlike the lookup in getField.
			Field[] fieldInfos = classInfo.getDeclaredFields();
			for (int i = 0; i < fieldInfos.length; i++) {
				String jsonFieldName = getProperFieldName(fieldInfos[i].getName());
				fieldInfos[i].setAccessible(true);
				final Object value = fieldInfos[i].get(this);

				putJsonValue(returnvalue, jsonFieldName, value);
			}
			return returnvalue;
		} catch (Exception ex) {
			// Any reflection or JSON failure is wrapped, with the original kept as the cause.
			throw new Exception("Fehler beim Umwandeln des JSONModels in ein JSONObject, siehe inner exception.", ex);
		}
	}
}
