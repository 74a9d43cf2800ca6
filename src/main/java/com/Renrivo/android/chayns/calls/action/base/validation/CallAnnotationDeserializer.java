/*
 * Turns a call envelope into its typed object, then checks the payload's annotated fields against
 * the raw JSON. When data is absent it throws ChaynsCallException with MISSING_VARIABLE. A
 * separate plain Gson does the parsing, and the payload object is also read into a HashMap so
 * presence can be tested by field name. Each JSONRequired field must be present, and at least one
 * JSONOptionalRequired field must be present.
 */
package com.Renrivo.android.chayns.calls.action.base.validation;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallAnnotationDeserializer<T extends RootChaynsCall> implements JsonDeserializer<T> {

    /**
     * This Gson has no custom deserializers registered, so fromJson below does not call back into
     * deserialize.
     */
    private Gson m_gson = new Gson();
    @Override
    public T deserialize(JsonElement json, Type typeOfT, final JsonDeserializationContext context) throws ChaynsCallException {

        // typeOfT keeps the generic payload type, so value is built as the concrete command class.
        T pojo = m_gson.fromJson(json, typeOfT);

        if (pojo.getValue() == null) {

            throw new ChaynsCallException(String.format(RegisterErrorListenerCall.MESSAGE_MISSING, "value"), RegisterErrorListenerCall.ErrorCodes.MISSING_VARIABLE);
        }

        // Only fields declared on the payload class itself are checked; inherited fields are not.
        Field[] fields = pojo.getValue().getClass().getDeclaredFields();

        // Presence is tested through this map, so a field sent as JSON null counts as missing just
        // like an absent one.
        Map fromJsonMap = m_gson.fromJson(((JsonObject)json).get("value"), HashMap.class);

        // Set when the first optional-required field is found present; after that, the remaining
        // optional fields are skipped.
        boolean oneOptionalRequiredField = false;
        ArrayList<String> missingFields = new ArrayList<>();
        ArrayList<String> optionalMissingFields = new ArrayList<>();

        for(Field f: fields) {

            if(f.getAnnotation(JSONRequired.class) != null){

                    if (fromJsonMap.get(f.getName()) == null) {

                        missingFields.add(f.getName());
                    }
            }
            else if( (!oneOptionalRequiredField) && (f.getAnnotation(JSONOptionalRequired.class) != null) ) {

                if(fromJsonMap.get(f.getName()) != null) {

                    oneOptionalRequiredField = true;
                    // Drops optional fields already recorded as missing, because one present field
                    // satisfies the group.
                    optionalMissingFields.clear();
                }
                else {

                    optionalMissingFields.add(f.getName());
                }
            }
        }

        // Example: with no required field missing and optional fields close and remove both
        // absent, the message reads Field(s) close,remove missing.
        missingFields.addAll(optionalMissingFields);

        if(missingFields.size() > 0) {

            throw new ChaynsCallException(String.format(RegisterErrorListenerCall.MESSAGE_MISSING, TextUtils.join(",", missingFields)), RegisterErrorListenerCall.ErrorCodes.MISSING_VARIABLE);
        }

        return pojo;
    }
}
