/*
 * Implements the authentication service on top of OpenBleamServices. Sign-in sends a password
 * grant to the Keycloak token endpoint through Retrofit and stores the returned tokens in
 * TokenStorage. It then runs the GraphQL me query through Apollo to build a User, which it stores
 * in the local database, saves as the userId preference, publishes as OnUserMeEvent and reports to
 * Crashlytics. Sign-up checks, registration, password-reset tokens and token refresh are GraphQL
 * mutations, each wrapped in Single.create and answered through an OpenBleamResponseObserver that
 * calls the emitter. Sign-out clears the same token, preference, database and tenant state, and a
 * Keycloak logout event on ServiceRxBus triggers it without revoking the remote token.
 */
package com.jalrilio.openbleam.services.auth;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.room.EmptyResultSetException;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.rx2.Rx2Apollo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.openbleam.common.graphql.ApolloCustomTypeAdapters;
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.CheckAuthenticateParametersMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.GenerateTokenToResetUserForgottenPasswordMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.MeQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.RefreshTokenMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.RegisterFullUserMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.fragment.MobileUserFieldsFragment;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.type.CustomType;
import com.jalrilio.openbleam.services.auth.event.OnUserMeEvent;
import com.jalrilio.openbleam.services.auth.identity.IdentityAuthorizerConfigurationBuilder;
import com.jalrilio.openbleam.services.auth.identity.OpenBleamIdentityAuthorizer;
import com.jalrilio.openbleam.services.auth.inputs.AuthenticateUserInput;
import com.jalrilio.openbleam.services.auth.inputs.MeInput;
import com.jalrilio.openbleam.services.auth.inputs.RegisterUserInput;
import com.jalrilio.openbleam.services.common.OpenBleamResponseObserver;
import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.auth.OnKeycloakLogoutEvent;
import com.jalrilio.openbleam.services.common.auth.OpenBleamKeycloak;
import com.jalrilio.openbleam.services.common.auth.OpenBleamKeycloakApi;
import com.jalrilio.openbleam.services.common.auth.TokenBodyResponse;
import com.jalrilio.openbleam.services.common.auth.TokenStorage;
import com.jalrilio.openbleam.services.common.data.model.Role;
import com.jalrilio.openbleam.services.common.data.model.User;
import com.jalrilio.openbleam.services.common.data.model.Workspace;
import com.jalrilio.openbleam.services.common.event.ServiceRxBus;
import com.jalrilio.openbleam.services.common.exception.BadCredentialsException;
import com.jalrilio.openbleam.services.common.exception.HttpStatus;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;
import com.jalrilio.openbleam.services.common.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Process-wide singleton reached only through getInstance(). It shares the inherited static
 * sDatabase and sAppContext with the other services.
 */
@SuppressWarnings("WeakerAccess")
public class OpenBleamAuth extends OpenBleamServices implements OpenBleamAuthContract {

    private static final Logger LOG = Adele.getLogger(OpenBleamAuth.class.getName());

    /**
     * Created once by getInstance() and never reset, so the bus subscription made alongside it
     * lives for the whole process.
     */
    @SuppressLint("StaticFieldLeak")
    private static OpenBleamAuth INSTANCE;

    /**
     * Built on the first getIdentityAuthorizer call. Later calls return this same object and
     * ignore their builder argument.
     */
    @SuppressLint("StaticFieldLeak")
    private static OpenBleamIdentityAuthorizer sOpenBleamIdentityAuthorizer;


    /**
     * Private so that getInstance() is the only way to build the object and register the logout
     * listener.
     */
    private OpenBleamAuth() {
    }


    /**
     * Synchronized so two threads calling this for the first time cannot create two instances.
     * Because the subscription sits inside the null check, each Keycloak logout event triggers
     * exactly one local sign-out.
     */
    public synchronized static OpenBleamAuth getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OpenBleamAuth();

            // When keycloak gets bad authentication response
            ServiceRxBus.INSTANCE.listen(OnKeycloakLogoutEvent.class).subscribe(onKeycloakLogoutEvent -> {
                // signOut(false): the remote refresh token is not revoked.
                INSTANCE.signOut(false).subscribe();
            });
        }

        return INSTANCE;
    }

    @Override
    protected void addCustomTypeAdapters() {
        // Registers converters for the schema's NXRN and JSON custom scalars on the shared Apollo
        // builder, so clients built later through getApolloClientBuilder can decode fields of
        // those types.
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.NXRN, ApolloCustomTypeAdapters.INSTANCE.NXRN());
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.JSON, ApolloCustomTypeAdapters.INSTANCE.JSON());
    }

    /**
     * Returns a database obj of user stored into local database
     * @param shouldPerformRequest boolean must be true if you want to fetch data from remote source
     * @return OpenBleamUser if a user is stored into local database
     */
    @Override
    public OpenBleamUser getCurrentUser(boolean shouldPerformRequest) {
        LOG.i();

        // blockingGet waits on the calling thread for the DAO read, so this should not run on the
        // main thread. An empty user table surfaces as Room's EmptyResultSetException and is
        // logged as a warning; any other failure is logged as an error. Both cases fall through to
        // return null.
        try {
            if (sDatabase != null) {
                User user = sDatabase.getUserDao().getUser().blockingGet();
                if (user != null) {

                    // The remote refresh is fire-and-forget, and the stored copy is returned at
                    // once. The refreshed user reaches callers only later, through the
                    // OnUserMeEvent that me() publishes and the database row it rewrites.
                    if(shouldPerformRequest) {
                        //noinspection ResultOfMethodCallIgnored,CheckResult
                        OpenBleamAuth.this.me(MeInput.withAllTrue()).subscribe();
                    }
                    return new OpenBleamUser(user);
                }
            }
        } catch (EmptyResultSetException err) {
            LOG.w(err.getMessage());
        } catch (Exception e) {
            LOG.e(e.getMessage());
        }

        // Reached when the database is not initialised, no user row exists, or the read failed.
        return null;
    }


    public OpenBleamUser getCurrentUser() {

        return getCurrentUser(false);
    }


    /**
     * Synchronized so concurrent first calls share one authorizer. OpenBleamAuth.INSTANCE is
     * already set here, because calling this method needs an instance and only getInstance()
     * creates one.
     */
    @Override
    public synchronized OpenBleamIdentityAuthorizer getIdentityAuthorizer(IdentityAuthorizerConfigurationBuilder builder) {

        if (sOpenBleamIdentityAuthorizer == null) {
            sOpenBleamIdentityAuthorizer = new OpenBleamIdentityAuthorizer(sAppContext, OpenBleamAuth.INSTANCE, builder);
        }

        return sOpenBleamIdentityAuthorizer;
    }


    /**
     * Converts the me response into a User with organization roles and per-workspace roles. Each
     * role mask is a hex string: for example "1f" is parsed in base 16 to 31, and that BigInteger
     * goes to PrivilegeEnum.privilegesFromMask.
     */
    static User fromMeQueryResponse(MeQuery.Data data) {

        // data.getMe() is dereferenced without a check, so this needs a response that contains the
        // me node. The returned user is null when the fragment is absent.
        User user = fromMobileUserFieldsFragment(data.getMe().getFragments().getMobileUserFieldsFragment());

        // get user additionnal properties
        if (data.getMe().getAdditionalProperties() != null) {

            // Runs before the user null check; retrieveAdditionalProperties returns early on a
            // null user itself.
            retrieveAdditionalProperties(data.getMe().getAdditionalProperties().getDataMergedView(), user);
        }

        if (user != null) {
            // get user organization roles
            if (data.getMe().getRoles() != null && !data.getMe().getRoles().isEmpty()) {

                for (MeQuery.Role1 role : data.getMe().getRoles()) {

                    // A mask that is not valid hex throws NumberFormatException out of this
                    // method, and from there out of me()'s success handler.
                    BigInteger privilegesMask = new BigInteger(role.getPrivileges().getFragments().getPrivilegesFragment().getMask(), 16);
                    user.addOrganizationRoles(new Role(role.getName(), new ArrayList<>(PrivilegeEnum.privilegesFromMask(privilegesMask))));
                }
            }

            // get user workspace roles
            if (data.getMe().getWorkspaceRoles() != null && !data.getMe().getWorkspaceRoles().isEmpty()) {

                for (MeQuery.WorkspaceRole workspaceRole : data.getMe().getWorkspaceRoles()) {

                    // Every workspace role entry gets its own Workspace built from its URI id and
                    // name.
                    URI workspaceUri = workspaceRole.getWorkspace().getId();
                    Workspace workspace = new Workspace(workspaceUri, workspaceRole.getWorkspace().getName());

                    List<Role> roles = new ArrayList<>();

                    if (workspaceRole.getRoles() != null && !workspaceRole.getRoles().isEmpty()) {

                        for (MeQuery.Role role : workspaceRole.getRoles()) {

                            BigInteger privilegesMask = new BigInteger(role.getPrivileges().getFragments().getPrivilegesFragment().getMask(), 16);
                            roles.add(new Role(role.getName(), new ArrayList<>(PrivilegeEnum.privilegesFromMask(privilegesMask))));
                        }
                    }
                    // Runs even when the list is empty, so the workspace is still recorded on the
                    // user, with no roles.
                    user.addWorkspaceRoles(workspace, roles);
                }
            }
        }

        return user;
    }

    /**
     * @param authenticateUserInput AuthenticateUserInput Object mandatory params
     * @return Single OpenBleamUser authenticated user
     */
    @Override
    public Single<OpenBleamUser> authenticate(final AuthenticateUserInput authenticateUserInput) {

        LOG.i();
        // Checked eagerly, before any Single exists, so a null input throws to the caller instead
        // of reaching the emitter.
        Utils.checkNotNull(authenticateUserInput, "input parameter cannot be null");

        // A Retrofit client on the Keycloak base URL, not the Apollo client used by the other
        // calls.
        final OpenBleamKeycloakApi openBleamKeycloakApi = retrofit(OpenBleamKeycloak.getKeycloakBaseUrl())
                .create(OpenBleamKeycloakApi.class);

        // The account value is sent as the first argument of the token request and later also
        // becomes the tenant.
        return Single.create(emitter -> openBleamKeycloakApi.tokens(
                authenticateUserInput.account,
                OpenBleamKeycloak.clientId(sAppContext),
                "password",
                authenticateUserInput.email,
                authenticateUserInput.password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(tokenBodyResponse -> {
                    LOG.d();
                    // The tenant is set before the tokens are saved and before me() runs. The
                    // stored expiry is absolute: at 1000 seconds since the epoch, with expires_in
                    // 300, it is 1300.
                    setTenant(authenticateUserInput.account);
                    // expiresIn is kept as the expiry time in epoch seconds
                    TokenStorage.INSTANCE.saveAll(tokenBodyResponse.getAccess_token(),
                            tokenBodyResponse.getRefresh_token(), new Date().getTime() / 1000 + tokenBodyResponse.getExpires_in());
                    // me() is subscribed without blocking; its result or its error is passed to
                    // the emitter on the main thread.
                    me(new MeInput.Builder()
                            .withAdditionalProperties(authenticateUserInput.withAdditionalProperties)
                            .withRoles(authenticateUserInput.withOrganizationRoles)
                            .withWorkspaces(authenticateUserInput.withWorkspaceRoles)
                            .build())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(me -> {
                                // The outer Single completes with the me() user, not with the
                                // token response.
                                LOG.w(me.getEmail());
                                emitter.onSuccess(me);
                            }, emitter::onError);
                })
                .doOnError(throwable -> {
                    // A 401 from the token endpoint becomes BadCredentialsException. Any other
                    // failure goes to a throwaway OpenBleamResponseObserver, whose onError maps it
                    // for the emitter using OpenBleamServicesException. Its onResponseSuccess is
                    // empty because only the error path is used.
                    if(throwable instanceof HttpException
                            && ((HttpException) throwable).code() == HttpStatus.Unauthorized.getCode()) {
                        LOG.e();
                        emitter.onError(new BadCredentialsException(throwable.getMessage()));
                    } else {
                        new OpenBleamResponseObserver<TokenBodyResponse, OpenBleamUser>(emitter, OpenBleamServicesException.class) {
                            @Override
                            public void onResponseSuccess(TokenBodyResponse tokenBodyResponse) {}
                        }.onError(throwable);
                    }
                })
                .subscribe());
    }

    /**
     * @param meInput MeInput query params
     * @return Single OpenBleamUser logged user
     */
    @Override
    public Single<OpenBleamUser> me(final MeInput meInput) {

        LOG.i();
        Utils.checkNotNull(meInput, "input parameter cannot be null");

        // Each of the three MeInput flags decides whether the query asks for additional
        // properties, workspace roles and organization roles.
        return Single.create(emitter ->
                Rx2Apollo.from(getApolloClientBuilder(emitter, getSubDomain())
                        .build()
                        .query(new MeQuery(
                            Input.fromNullable(meInput.withAdditionalProperties),
                            Input.fromNullable(meInput.withWorkspaces),
                            Input.fromNullable(meInput.withRoles)
                        )))
                .subscribe(new OpenBleamResponseObserver<MeQuery.Data, OpenBleamUser>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(MeQuery.Data data) {

                        // The user here is built from the response data, not from the local
                        // database.
                        User user = fromMeQueryResponse(data);
                        OpenBleamUser openBleamUser = new OpenBleamUser(user);

                        // A user with the anonymous id is still emitted, but it is not stored,
                        // saved to preferences or published. Only the Crashlytics id is set for
                        // it.
                        if (!user.getId().equals(User.ANONYMOUS_ID)) {

                            // The insert runs in the background, so getCurrentUser() called right
                            // after this may not see the new row yet.
                            persistUserToLocalDatabase(user);
                            saveUserPreferences(user.getId().toString());
                            ServiceRxBus.INSTANCE.publish(new OnUserMeEvent(openBleamUser));
                        }

                        customizeCrashlyticsReport(user);
                        emitter.onSuccess(openBleamUser);
                    }
                }));
    }

    /**
     * Parse JSON node and set it as user's additional properties
     *
     * @param jsonElement contains node additionnal properties
     * @param user to add additional properties
     */
    private static void retrieveAdditionalProperties(JsonElement jsonElement, User user) {

        // Either value being null leaves the user untouched.
        if (user == null || jsonElement == null) {
            return;
        }

        try {
            // The Gson element is written out as text and parsed again as an org.json object.
            // Malformed JSON is logged, and the additional properties stay unset.
            JSONObject jsonObject = new JSONObject(jsonElement.toString());
            user.setAdditionalProperties(jsonObject);
        } catch(JSONException e) {
            LOG.e(e);
        }

    }

    /**
     * Handle User object from MobileUserFieldsFragment data.item nullable
     *
     * @param userFieldsFragment contains basic User fields
     *
     * @return User object
     */
    private static User fromMobileUserFieldsFragment(MobileUserFieldsFragment userFieldsFragment) {

        // A null fragment yields a null user, which the role mapping in fromMeQueryResponse then
        // skips.
        if (userFieldsFragment != null) {
            // handle user avatar field
            String avatar = null;
            String organizationLogo = null;

            if (userFieldsFragment.getAvatar() != null) {
                avatar = userFieldsFragment.getAvatar().getHref();
            }

            if (userFieldsFragment.getOrganization().getAvatar() != null) {
                organizationLogo = userFieldsFragment.getOrganization().getAvatar().getHref();
            }

            // The User constructor takes email, last name and first name, in that order.
            User user = new User(userFieldsFragment.getEmail(), userFieldsFragment.getLastName(),
                    userFieldsFragment.getFirstName());
            user.setId(userFieldsFragment.getId());
            user.setAvatar(avatar);
            user.setOrganizationName(userFieldsFragment.getOrganization().getName());
            user.setOrganizationLogo(organizationLogo);
            user.setExternalId(userFieldsFragment.getExternalId());
            user.setCountry(userFieldsFragment.getCountry());
            user.setPhone(userFieldsFragment.getPhone());
            user.setLabels(userFieldsFragment.getLabels());
            user.setDisabled(userFieldsFragment.getDisabled());
            user.setVerified(userFieldsFragment.getVerified());

            return user;
        }

        return null;
    }


    @Override
    public Single<Object> checkSignUpCredentials(String account, String email, String password) {

        LOG.i();
        Utils.checkNotNull(account, "account parameter cannot be null");
        Utils.checkNotNull(email, "email parameter cannot be null");
        Utils.checkNotNull(password, "password parameter cannot be null");

        // account is checked for null but is not passed to the client builder or to the mutation,
        // unlike register and resetForgottenPassword.
        return Single.create(emitter ->
            Rx2Apollo.from(getApolloClientBuilder(emitter, getSubDomain())
                    .build()
                    .mutate(new CheckAuthenticateParametersMutation(email, password)))
            .subscribe(new OpenBleamResponseObserver<CheckAuthenticateParametersMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                @Override
                public void onResponseSuccess(CheckAuthenticateParametersMutation.Data data) {

                    // Succeeds only when both the email check and the password check report
                    // success. Any other shape of response, including null data, goes to
                    // onResponseSuccessDataError.
                    if (data != null && data.getCheckSignupEmail() != null && data.getCheckSignupEmail().getSuccess()
                            && data.getCheckSignupPassword() != null && data.getCheckSignupPassword().getSuccess()) {
                        // An RxJava 2 Single cannot emit null, so a shared placeholder value
                        // signals success.
                        emitter.onSuccess(IrrelevantType.INSTANCE);
                    } else {
                        onResponseSuccessDataError(emitter);
                    }
                }
            }));
    }

    /**
     * @param registerUserInput RegisterUserInput Object mandatory params
     * @return Single emitting once the registration succeeded
     */
    @Override
    public Single<Object> register(final RegisterUserInput registerUserInput) {

        LOG.i();
        Utils.checkNotNull(registerUserInput, "registerUserInput parameter cannot be null");

        // parse user additional properties
        JsonElement additionalProperties = null;
        // The additional properties are turned into text and parsed into a Gson JsonElement, the
        // type this mutation's JSON argument takes.
        if (registerUserInput.getAdditionalProperties() != null) {
            JsonParser jsonParser = new JsonParser();
            additionalProperties = jsonParser.parse(registerUserInput.getAdditionalProperties().toString());
        }

        // Always a non-null list, empty when no workspace ids are given, so the mutation gets an
        // empty list rather than null.
        List<URI> workspaces = new ArrayList<>();
        if (registerUserInput.getWorkspaceIds() != null && !registerUserInput.getWorkspaceIds().isEmpty()) {
            workspaces.addAll(registerUserInput.getWorkspaceIds());
        }

        // The arguments are positional, so their order must match the generated mutation
        // constructor. The seventh input is always null.
        RegisterFullUserMutation mutation = new RegisterFullUserMutation(
                registerUserInput.getEmail(),
                registerUserInput.getPassword(),
                registerUserInput.getFirstName(),
                registerUserInput.getLastName(),
                Input.fromNullable(registerUserInput.getExternalId()),
                Input.fromNullable(registerUserInput.getPhone()),
                Input.fromNullable(null),
                Input.fromNullable(registerUserInput.getCountry()),
                Input.fromNullable(additionalProperties),
                Input.fromNullable(registerUserInput.getLabels()),
                Input.fromNullable(workspaces));

        // Unlike me() and refreshToken(), this passes the account to getApolloClientBuilder along
        // with the sub domain.
        return Single.create(emitter ->
            Rx2Apollo.from(getApolloClientBuilder(emitter, getSubDomain(), registerUserInput.getAccount())
                    .build()
                    .mutate(mutation))
                    .subscribe(new OpenBleamResponseObserver<RegisterFullUserMutation.Data, Object>(emitter, OpenBleamServicesException.class) {

                        @Override
                        public void onResponseSuccess(RegisterFullUserMutation.Data data) {

                            // Success requires the mutation to return a registered user object.
                            // Its fields are discarded.
                            if (data != null && data.getRegisterUser() != null && data.getRegisterUser().getUser() != null) {
                                emitter.onSuccess(IrrelevantType.INSTANCE);
                            } else {
                                onResponseSuccessDataError(emitter);
                            }
                        }
                    }));
    }

    @Override
    public Single<Object> resetForgottenPassword(String account, String email) {

        LOG.i("resetForgottenPassword()");

        Utils.checkNotNull(account, "account parameter cannot be null");
        Utils.checkNotNull(email, "email parameter cannot be null");

        // The account goes to the client builder; only the email goes into the mutation.
        return Single.create(emitter ->
            Rx2Apollo.from(getApolloClientBuilder(emitter, getSubDomain(), account)
                    .build()
                    .mutate(new GenerateTokenToResetUserForgottenPasswordMutation(email)))
                    .subscribe(new OpenBleamResponseObserver<GenerateTokenToResetUserForgottenPasswordMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                        @Override
                        public void onResponseSuccess(GenerateTokenToResetUserForgottenPasswordMutation.Data data) {

                            // Success requires the server's success flag; a missing payload counts
                            // as a data error.
                            if (data != null && data.getGenerateTokenToResetUserForgottenPassword() != null
                                    && data.getGenerateTokenToResetUserForgottenPassword().getSuccess()) {

                                emitter.onSuccess(IrrelevantType.INSTANCE);
                            } else {
                                onResponseSuccessDataError(emitter);
                            }
                        }
                    }));
    }


    /**
     * Remove authentication token from {@link TokenStorage} and local user data
     *
     * @return Single emitting once the sign out is done
     */
    @Override
    public Single<Object> signOut(boolean remoteRevokeToken) {

        LOG.i();

        return Single.create(emitter -> {

            // Read before TokenStorage.clearAll() erases it, so the remote logout below can still
            // send it.
            final String currenRefreshToken = TokenStorage.INSTANCE.refreshToken();
            // The realm is the tenant, read before clearTenant() below.
            final String realm = OpenBleamKeycloak.realm();

            // nullify auth token
            TokenStorage.INSTANCE.clearAll();

            // clear user preferences
            clearUserPreferences();

            // nullify report user's identifier
            customizeCrashlyticsReport(null);

            // sign out from the identity authorizer
            if (sOpenBleamIdentityAuthorizer != null) {
                // Runs only if an authorizer was ever requested through getIdentityAuthorizer.
                sOpenBleamIdentityAuthorizer.signOut();
            }

            // get user from local database to delete it
            OpenBleamUser currentUser = getCurrentUser();
            // Reads the stored user without a remote refresh, so sign-out never starts a new me()
            // call.
            if (currentUser != null) {
                currentUser.deleteUserFromLocalDatabase();
            }

            // after getCurrentUser(), whose OpenBleamUser sets the user's tenant again
            clearTenant();

            // The remote revoke is fire-and-forget: the emitter succeeds before it completes, and
            // callers never see its failure.
            if (remoteRevokeToken) {
                final OpenBleamKeycloakApi openBleamKeycloakApi = retrofit(OpenBleamKeycloak.getKeycloakBaseUrl())
                        .create(OpenBleamKeycloakApi.class);

                openBleamKeycloakApi.logout(realm,
                        OpenBleamKeycloak.clientId(sAppContext),
                        currenRefreshToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            }

            // Emitted on every path, after all local state is cleared.
            emitter.onSuccess(IrrelevantType.INSTANCE);
        });
    }

    /**
     * Refresh token
     * @param token refresh token
     * @return Single emitting once the new tokens are stored
     */
    @Override
    public Single<Object> refreshToken(final String token) {

        LOG.i();
        Utils.checkNotNull(token, "token parameter cannot be null");

        // Refreshes through a GraphQL mutation rather than the Keycloak endpoint used by
        // authenticate().
        return Single.create(emitter ->
                Rx2Apollo.from(getApolloClientBuilder(emitter, getSubDomain())
                    .build()
                    .mutate(new RefreshTokenMutation(token)))
                .subscribe(new OpenBleamResponseObserver<RefreshTokenMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(RefreshTokenMutation.Data data) {

                        if (data != null && data.getRefreshToken() != null && data.getRefreshToken().getAuth() != null ) {

                            // The expiry comes from the fixed ACCESS_TOKEN_LIFESPAN, not from the
                            // server: at 1000 seconds since the epoch it becomes 1000 plus that
                            // lifespan.
                            TokenStorage.INSTANCE.saveAll(data.getRefreshToken().getAuth().getAccessToken(),
                                    data.getRefreshToken().getAuth().getRefreshToken(),
                                    new Date().getTime() / 1000 + OpenBleamKeycloak.ACCESS_TOKEN_LIFESPAN);
                            emitter.onSuccess(IrrelevantType.INSTANCE);
                        } else {
                            onResponseSuccessDataError(emitter);
                        }
                    }
                }));
    }

    final void persistUserToLocalDatabase(final User user) {

        // Runs on AsyncTask's background executor; sDatabase must already be set, and this call
        // returns before the insert finishes.
        AsyncTask.execute(() -> sDatabase.getUserDao().insert(user));
    }

    /**
     * Save user id into preferences
     *
     * @param userId expects to be stored
     */
    public void saveUserPreferences(String userId) {

        // Uses the same "userId" key that clearUserPreferences removes.
        savePreference("userId", userId);
    }

    /**
     * Remove userId from preferences
     */
    private void clearUserPreferences() {

        removePreference("userId");
    }


    /**
     * Set user's identifier as Crashlytics user id
     *
     * @param user expected to be reported
     */
    final void customizeCrashlyticsReport(User user) {

        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        if (user == null) {
            // With no user, the anonymous id is reported, so crash reports after sign-out carry no
            // real user id.
            firebaseCrashlytics.setUserId(User.ANONYMOUS_ID.toString());
        } else {
            firebaseCrashlytics.setUserId(user.getId().toString());
        }
    }

    /**
     * sub domain
     */
    @Override
    protected String getSubDomain() {
        // Each GraphQL call in this class passes this value to getApolloClientBuilder.
        return "user";
    }
}
