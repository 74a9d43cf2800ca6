/*
 * JsonParseException subclass that can carry an ErrorCodes value, so validation failures raised
 * during Gson parsing keep their error category.
 */
package com.Renrivo.android.chayns.calls.action.base.validation;

import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.google.gson.JsonParseException;

public class ChaynsCallException extends JsonParseException {

    private RegisterErrorListenerCall.ErrorCodes mErrorCode;

    public ChaynsCallException(String msg, RegisterErrorListenerCall.ErrorCodes _errorCode) {

        super(msg);
        mErrorCode = _errorCode;
    }

    /**
     * Both cause-based constructors leave the error code unset, so getErrorCode returns null for
     * them.
     */
    public ChaynsCallException(String msg, Throwable cause) {

        super(msg, cause);
    }

    public ChaynsCallException(Throwable cause) {

        super(cause);
    }

    public RegisterErrorListenerCall.ErrorCodes getErrorCode() {

        return mErrorCode;
    }
}
