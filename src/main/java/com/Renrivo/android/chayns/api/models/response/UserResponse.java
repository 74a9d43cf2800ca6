/*
 * Binds the base response's type parameter to one User, which the user endpoint returns.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.User;

public class UserResponse extends BaseResponse<User> {
}
