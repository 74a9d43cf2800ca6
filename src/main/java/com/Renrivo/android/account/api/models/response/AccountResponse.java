/*
 * Binds the generic response envelope to Account so that the concrete type can be deserialized.
 */
package com.Renrivo.android.account.api.models.response;

import com.Renrivo.android.account.api.models.Account;

public class AccountResponse extends SpecialBaseResponse<Account> {
}
