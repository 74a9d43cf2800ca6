/*
 * Pairs an extra parameter echoed back to the page with a call's return value; both are set only
 * through the constructor.
 */
package com.Renrivo.android.chayns.calls.action.base;

public class ChaynsCallReturn {

    private Object addJSONParam;
    private Object retVal;

    public ChaynsCallReturn(Object _addJSONParam, Object _retval) {

        addJSONParam = _addJSONParam;
        retVal = _retval;
    }

}
