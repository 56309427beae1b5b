package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * Stand-in for Facebook's sign-in, which is not rebuilt here: builds the result that the login
 * activity started by LoginButton would send back, the SDK's own successful result for the given
 * token. Deliver it with RESULT_OK; a cancel is RESULT_CANCELED with no data.
 */
public class LoginStandIn {
    public static Intent success(Intent started, AccessToken token) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable("request");
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
