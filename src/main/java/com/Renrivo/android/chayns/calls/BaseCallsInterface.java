/*
 * Turns a JSON call string from a web page into a typed call object and runs it. A subclass's call
 * reads the action with getBaseCall, picks a generic RootChaynsCall type and passes it to
 * executeCall. executeCall deserializes the payload, invokes the call with this instance, and
 * reports failures to the optional error listener. The Gson instance is shared state that
 * setErrorListener replaces, so a listener change affects every later parse.
 */
package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.CallAnnotationDeserializer;
import com.Renrivo.android.chayns.calls.action.base.validation.ChaynsCallException;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public abstract class BaseCallsInterface {

	private All callInterface;
	private ICallsWebview webView;
	/**
	 * Replaced whenever the error listener changes; getBaseCall and executeCall always parse with
	 * whichever instance is current at that moment.
	 */
	private Gson gson;

	private Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> errorListener;

	public BaseCallsInterface(All callInterface, ICallsWebview webView) {

		this.callInterface = callInterface;
		this.webView = webView;

		gson = new Gson();

	}

	public All getCallInterface() {
		return callInterface;
	}

	public ICallsWebview getWebView() {
		return webView;
	}

	public String getJSONString(Object object) {
		return gson.toJson(object);
	}

	public Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> getErrorListener() {
		return errorListener;
	}

	public void setErrorListener(Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> listener) {
		errorListener = listener;

		// validating deserializer is only used while someone listens for errors
		if (errorListener != null) {
			gson = new GsonBuilder().registerTypeAdapter(RootChaynsCall.class, new CallAnnotationDeserializer<>()).create();
		}
		else {
			gson = new Gson();
		}
	}

	public abstract void call(String jsonCall);

	protected ActionBaseCall getBaseCall(String strJSONCall) {
		return gson.fromJson(strJSONCall, ActionBaseCall.class);
	}

	protected <T extends BaseChaynsCall> void executeCall(ActionBaseCall baseCall, String strJSONCall, Type type) {
		try {
			// The Type passed in carries the generic argument, so Gson builds the value as T; if
			// fromJson returns null, getValue throws, and the catch below reports that as
			// UNKNOWN_ERROR.
			RootChaynsCall<T> rootChaynsCall = gson.fromJson(strJSONCall, type);
			T call = rootChaynsCall.getValue();
			if (call != null) {
				call.call(this);
			}
			else if (errorListener != null) {
				// The report carries the action's ordinal, or -1 when the base call could not be
				// read; an ordinal of 5, for example, is also formatted into the unknown-call
				// message.
				errorListener.callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(strJSONCall,
						baseCall != null ? baseCall.getAction().ordinal() : -1,
						RegisterErrorListenerCall.ErrorCodes.UNKOWN_CALL,
						String.format(RegisterErrorListenerCall.MESSAGE_UNKOWN_CALL, baseCall != null ? baseCall.getAction().ordinal() : -1)));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (getErrorListener() != null) {
				// Validation failures keep their own error code and message; any other exception
				// is reported as UNKNOWN_ERROR with the exception's message.
				if (ex instanceof ChaynsCallException) {
					ChaynsCallException cex = (ChaynsCallException) ex;
					getErrorListener()
							.callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(strJSONCall, baseCall != null ? baseCall.getAction().ordinal() : -1, cex.getErrorCode(), cex.getMessage()));
				}
				else {
					getErrorListener().callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(strJSONCall, baseCall != null ? baseCall.getAction().ordinal() : -1, RegisterErrorListenerCall.ErrorCodes.UNKNOWN_ERROR, ex.getMessage()));
				}
			}
		}
	}

	protected void injectJavascript(final String _value) {
		if (webView != null) {
			// Loading is deferred through the web view's post rather than run on the calling
			// thread; with no web view the script is dropped.
			webView.post(new Runnable() {

				@Override
				public void run() {
					getWebView().loadUrl(_value);
				}
			});
		}
	}
}
