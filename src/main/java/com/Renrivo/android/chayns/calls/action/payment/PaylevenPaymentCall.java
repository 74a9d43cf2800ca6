/*
 * Starts a Payleven payment and answers the JavaScript callback with a status object. call checks,
 * in order, that a callback is present, that Payleven is available, that apiKey and orderId are
 * non-blank and that amount is positive, and then resolves currency; the first failing check
 * reports its STATUS. If every check passes, doPaylevenPayment runs and its STATUS is forwarded
 * through the same callback.
 */
package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Currency;

public class PaylevenPaymentCall extends BaseChaynsCall {

	@JSONRequired
	private String apiKey;

	@JSONRequired
	private String orderId;

	@JSONRequired
	private int amount;

	@JSONRequired
	private String currency;

	private String description;

	private String eMail;

	@JSONRequired
	private String callback;

	@Override
	public void call(BaseCallsInterface _requestHandler) {
		// Without a callback there is nowhere to report to, so nothing happens, not even the
		// availability check.
		if (callback != null) {
			if (_requestHandler.getCallInterface().isPaylevenAvailable()) {
				// Because of trim(), a key made only of spaces counts as empty.
				if (apiKey != null && apiKey.trim().length() != 0) {
					if (orderId != null && orderId.trim().length() != 0) {
						// Zero and negative amounts are rejected: for example, amount 0 yields
						// status 3 named AMOUNT_TOO_LOW.
						if (amount <= 0) {
							injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.AMOUNT_TOO_LOW));
						} else {
							Currency cur;

							try {
								// Currency.getInstance expects an ISO 4217 code such as "EUR"; an
								// unknown code throws IllegalArgumentException, which is reported
								// as INVALID_CURRENCY, and the return stops before any payment is
								// started.
								cur = Currency.getInstance(currency);
							} catch (IllegalArgumentException ex) {
								ex.printStackTrace();
								injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.INVALID_CURRENCY));
								return;
							}

							_requestHandler.getCallInterface().doPaylevenPayment(apiKey, orderId, amount, cur, description, eMail, new Callback<STATUS>() {
								@Override
								public void callback(STATUS value) {
									injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(value));
								}
							});
						}
					} else {
						injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.ORDER_ID_EMPTY));
					}
				} else {
					injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.API_KEY_EMPTY));
				}
			} else {
				injectJavascript(_requestHandler, callback, new PaylevenPaymentCallResponse(STATUS.PAYLEVEN_NOT_AVAILABLE));
			}
		}
	}

	public interface IPayleven {

		boolean isPaylevenAvailable();

		void doPaylevenPayment(String _apiKey, String _orderId, int _amount, Currency _currency, String _description, String _eMail, Callback<STATUS> _callback);
	}

	/**
	 * Status codes sent to JavaScript; call itself emits five of them, and any others arrive only
	 * through doPaylevenPayment's callback.
	 */
	public enum STATUS {

		ORDER_ID_EMPTY(-1),
		PAYLEVEN_NOT_AVAILABLE(-2),
		API_KEY_EMPTY(-3),
		API_KEY_NOT_FOUND(0),
		API_KEY_DISABLED(1),
		API_KEY_VERIFICATION_ERROR(2),
		AMOUNT_TOO_LOW(3),
		INVALID_CURRENCY(4),
		CANCELLED(5),
		SUCCESS(6),
		ERROR(7),
		SESSION_TIMEOUT(8),
		LOGIN_CANCELLED(9),
		CANCELLED_BY_FORCE_UPDATE(10),
		PAYMENT_ALREADY_EXISTS(11),
		API_SERVICE_ERROR(12),
		API_SERVICE_FAILED(13),
		CARD_AUTHORIZATION_ERROR(14),
		WRONG_COUNTRY_CODE(15),
		ANOTHER_API_CALL_IN_PROGRESS(16);

		private int value;

		STATUS(int _value) {
			value = _value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Payload pairing the numeric code with the constant's name; for example, CANCELLED gives
	 * status 5 and name "CANCELLED".
	 */
	private class PaylevenPaymentCallResponse {

		private int status;
		private String name;

		public PaylevenPaymentCallResponse(STATUS _status) {
			status = _status.getValue();
			name = _status.toString();
		}
	}
}
