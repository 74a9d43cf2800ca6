package com.Renrivo.android.account.api.models;

/**
 * Data of an AccountResponse. Like SpecialBaseResponse, the field is named after its key in the
 * payload.
 */
public class Account {

  private String PersonID;

  public String getPersonId() {
    return PersonID;
  }
}
