/*
 * Sign-in, registration, password reset, sign-out and token refresh for the app. Network calls
 * return RxJava Singles; authenticate and me yield the user, and the rest yield an untyped Object.
 */
package com.jalrilio.openbleam.services.auth;

import com.jalrilio.openbleam.services.auth.identity.IdentityAuthorizerConfigurationBuilder;
import com.jalrilio.openbleam.services.auth.identity.OpenBleamIdentityAuthorizer;
import com.jalrilio.openbleam.services.auth.inputs.AuthenticateUserInput;
import com.jalrilio.openbleam.services.auth.inputs.MeInput;
import com.jalrilio.openbleam.services.auth.inputs.RegisterUserInput;

import io.reactivex.Single;

public interface OpenBleamAuthContract {

    /**
     * Synchronous; the flag tells the implementation whether it may perform a request to get the
     * user.
     */
    OpenBleamUser getCurrentUser(boolean shouldPerformRequest);

    OpenBleamIdentityAuthorizer getIdentityAuthorizer(IdentityAuthorizerConfigurationBuilder builder);

    Single<OpenBleamUser> authenticate(AuthenticateUserInput authenticateUserInput);

    Single<OpenBleamUser> me(MeInput meInput);

    Single<Object> checkSignUpCredentials(String account, String email, String password);

    Single<Object> register(RegisterUserInput registerUserInput);

    Single<Object> resetForgottenPassword(String account, String email);

    Single<Object> signOut(boolean remoteRevokeToken);

    Single<Object> refreshToken(String token);
}
