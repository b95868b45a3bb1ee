/*
 * Retrofit declarations of two form-encoded POSTs to one Keycloak realm: one exchanges credentials
 * for tokens, the other ends the session tied to a refresh token.
 */
package com.jalrilio.openbleam.services.common.auth;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Keycloak's OpenID Connect endpoints, relative to {@link OpenBleamKeycloak#getKeycloakBaseUrl()}.
 */
public interface OpenBleamKeycloakApi {

    /**
     * The answer is parsed into TokenBodyResponse; the caller chooses grant_type, and username and
     * password go as form fields.
     */
    @FormUrlEncoded
    @POST("auth/realms/{realm}/protocol/openid-connect/token")
    Single<TokenBodyResponse> tokens(@Path("realm") String realm,
                                     @Field("client_id") String clientId,
                                     @Field("grant_type") String grantType,
                                     @Field("username") String username,
                                     @Field("password") String password);

    /**
     * Completes with no body; only the refresh token identifies the session to end.
     */
    @FormUrlEncoded
    @POST("auth/realms/{realm}/protocol/openid-connect/logout")
    Completable logout(@Path("realm") String realm,
                       @Field("client_id") String clientId,
                       @Field("refresh_token") String refreshToken);
}
