/*
 * Generic response envelope filled from JSON by field name; success means StatusCode equals 1, so
 * a missing code, which leaves 0, counts as failure.
 */
package com.Renrivo.android.account.api.models.response;

public class SpecialBaseResponse<T> {

  private int StatusCode;
  private String StatusMessage;
  private String ExceptionText;
  private T Data;

  public T getData() {
    return Data;
  }

  public boolean isSuccess(){
    return StatusCode == 1;
  }
}
