/*
 * Status codes an account reply can carry, each tied to its wire number from 0 to 5; only OK
 * counts as success.
 */
package com.Renrivo.android.sdk.account.models.response;

public enum AccountResponseStatusTypes
{
    OK(0),
    SQLError(1),
    UnknownUser(2),
    UserBlocked(3),
    NotFound(4),
    Error(5);

    private int value;

    AccountResponseStatusTypes(int _value)
    {
        value = _value;
    }

    public int getValue()
    {
        return value;
    }

    public boolean isSuccess()
    {
        return value == AccountResponseStatusTypes.OK.getValue();
    }
}
