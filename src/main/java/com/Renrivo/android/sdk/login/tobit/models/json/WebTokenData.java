/*
 * Holds the claims of a login web token together with user profile fields. The JSON object goes to
 * the superclass constructor, and only the "Flag" bit is read here. Accessors expose names, IDs
 * and the flag, and getName combines the two name parts.
 */
package com.Renrivo.android.sdk.login.tobit.models.json;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class WebTokenData extends BaseJSONModel {

	private String sub; // 		Subject of web token, correct user [String]
	@SuppressWarnings("unused")
	private String aud; // 		Audience of web token, correct application [Uri]
	@SuppressWarnings("unused")
	private String iat; // 		Unix timestamp of web token created [DateTime]
	@SuppressWarnings("unused")
	private String exp; // 		Unix timestamp of web token expired [DateTime]
	private String jti; // 		JWT ID of web token [String]

	private String FacebookUserID; // FacebookUserID of Tobit-User [String]
	private int UserID; // UserID of Tobit-User [int]

	private String FirstName; // FirstName of Tobit-User [String]
	private String LastName; // LastName of Tobit-User [String]
	@SuppressWarnings("unused")
	private int LocationID; // LocationID of Tobit-User

	// Public - Data
	private boolean IsAdmin; // Is Admin from Current Application? [boolean]
	private String PersonID; //		PersonID of Tobit-User [String]
	private int TobitUserID; //		ID for Tobit-User [int]

	private boolean UpperCase;

	/**
	 * Only bit 0 of "Flag" is kept: Flag 3 gives 3 & 1 = 1, so UpperCase is true, and Flag 2 gives
	 * 0, so it is false. Without a "Flag" key, UpperCase stays false.
	 */
	public WebTokenData(JSONObject _jsonObject) throws Exception {
		super(_jsonObject);

		if(_jsonObject != null && _jsonObject.has("Flag")){
			int flag = _jsonObject.getInt("Flag");
			UpperCase = (flag & 1) == 1;
		}
	}

	public String getFirstName() {
		return FirstName;
	}

	public String getLastName() {
		return LastName;
	}

	/**
	 * Joins whichever name parts are non-null with one space, so with only FirstName set the
	 * result is FirstName alone; with both null the result is null.
	 */
	public String getName() {
		String retval = null;

		if(FirstName != null && LastName != null){
			retval = FirstName + " " + LastName;
		}
		else if(FirstName != null){
			retval = FirstName;
		}
		else if(LastName != null){
			retval = LastName;
		}

		return retval;
	}

	public String getFacebookUserID() {
		return FacebookUserID;
	}

	public boolean isUpperCase() {
		return UpperCase;
	}

	public int getTobitUserID() {
		return TobitUserID;
	}

	public String getPersonID() {
		return PersonID;
	}
}
