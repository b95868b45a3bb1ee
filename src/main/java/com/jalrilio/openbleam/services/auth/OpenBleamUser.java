/*
 * Holds the signed-in user for the services layer: read accessors that delegate to a cached User,
 * privilege checks over its organization and workspace roles, and GraphQL operations that change
 * the avatar, profile, password and email. Each profile call first reads the stored user through
 * the local database's user DAO. It then sends a mutation through an Apollo client built for the
 * "user" subdomain. On success it copies the result into that User, makes it mAuthenticatedUser
 * and writes it back on a background thread. Most accessors dereference mAuthenticatedUser, so it
 * must be set first, either through the User constructor or a successful update or email change.
 * The access token can also be pushed into a JalrilioView as a cookie.
 */
package com.jalrilio.openbleam.services.auth;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.rx2.Rx2Apollo;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.mdk.uv.JalrilioView;
import com.jalrilio.openbleam.common.graphql.ApolloCustomTypeAdapters;
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.ChangeEmailMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.ChangePasswordMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.UpdateFullUserMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.fragment.MobileUserFieldsFragment;
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.type.CustomType;
import com.jalrilio.openbleam.services.auth.inputs.UpdateUserInputs;
import com.jalrilio.openbleam.services.common.OpenBleamResponseObserver;
import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.auth.TokenStorage;
import com.jalrilio.openbleam.services.common.data.model.OrganizationType;
import com.jalrilio.openbleam.services.common.data.model.Role;
import com.jalrilio.openbleam.services.common.data.model.User;
import com.jalrilio.openbleam.services.common.data.model.Workspace;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;
import com.jalrilio.openbleam.services.common.utils.DateUtils;
import com.jalrilio.openbleam.services.common.utils.Utils;
import com.jalrilio.openbleam.services.store.utils.UploadResourceUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenBleamUser extends OpenBleamServices implements OpenBleamUserContract {

    private final static Logger LOG = Adele.getLogger(OpenBleamUser.class.getName());
    /**
     * Cookie name written by sendAuthCookiesToJalrilioView; the token value follows it in the
     * cookie string.
     */
    private static final String AUTH_COOKIE_NAME = "auth-jalrilio";

    /**
     * Lazily created by getInstance with the no-argument constructor, so the singleton starts with
     * no authenticated user and no tenant from a user.
     */
    @SuppressLint("StaticFieldLeak")
    private static OpenBleamUser INSTANCE;
    /**
     * Shared by update to turn org.json additional properties into a Gson JsonElement for the
     * mutation.
     */
    private static JsonParser sJsonParser = new JsonParser();

    /**
     * Shared state: read by the model getters, replaced after a successful update or email change,
     * and persisted or deleted by the storage helpers below.
     */
    @SuppressLint("StaticFieldLeak")
    User mAuthenticatedUser;

    OpenBleamUser() {
        super();
    }

    /**
     * Requires a non-null user; its tenant is copied because the avatar upload builds its store
     * URL from getTenant().
     */
    OpenBleamUser(User authenticatedUser) {
        this();
        this.mAuthenticatedUser = authenticatedUser;
        this.setTenant(authenticatedUser.getTenant());
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized OpenBleamUser getInstance() {
        if (INSTANCE == null)
            INSTANCE = new OpenBleamUser();
        return INSTANCE;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void addCustomTypeAdapters() {
        // NXRN
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.NXRN, ApolloCustomTypeAdapters.INSTANCE.NXRN());
        // JSON
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.JSON, ApolloCustomTypeAdapters.INSTANCE.JSON());
    }

    // Model fields

    @Override
    public URI getId() {
        // Every model getter here except getAccessToken reads mAuthenticatedUser directly and
        // fails with a NullPointerException while it is unset.
        return mAuthenticatedUser.getId();
    }

    @Override
    public String getEmail() {
        return mAuthenticatedUser.getEmail();
    }

    @Override
    public String getFirstName() {
        return mAuthenticatedUser.getFirstName();
    }

    @Override
    public String getLastName() {
        return mAuthenticatedUser.getLastName();
    }

    @Override
    public String getFullName() {
        return mAuthenticatedUser.getFullName();
    }

    @Override
    public String getAvatarUrl() {
        return mAuthenticatedUser.getAvatar();
    }

    @Override
    public String getCountry() {
        return mAuthenticatedUser.getCountry();
    }

    @Override
    public String getPhone() {
        return mAuthenticatedUser.getPhone();
    }

    @Override
    public OrganizationType getOrganizationType() {
        return mAuthenticatedUser.getOrganizationType();
    }

    @Override
    public String getOrganizationLogoUrl() {
        return mAuthenticatedUser.getOrganizationLogo();
    }

    @Override
    public String getAccessToken() {
        // The token comes from TokenStorage, not from the cached user, so this works even before a
        // user is set.
        return TokenStorage.INSTANCE.accessToken();
    }

    @Override
    public String getExternalId() {
        return mAuthenticatedUser.getExternalId();
    }

    @Override
    public boolean isDisabled() {
        return mAuthenticatedUser.isDisabled();
    }

    @Override
    public boolean isVerified() {
        return mAuthenticatedUser.isVerified();
    }

    @Override
    public JSONObject getAdditionalProperties() {
        return mAuthenticatedUser.getAdditionalProperties();
    }

    @Override
    public List<Role> getOrganizationRoles() {
        return mAuthenticatedUser.getOrganizationRoles();
    }

    @Override
    public Map<Workspace, List<Role>> getWorkspaceRoles() {
        return mAuthenticatedUser.getWorkspaceRoles();
    }

    @Override
    public boolean hasWorkspacePrivilege(URI workspaceId, PrivilegeEnum privilege) {
        // A null workspace id, null privilege or null role map yields false without scanning.
        if (workspaceId != null && privilege != null && getWorkspaceRoles() != null) {
            for (Map.Entry<Workspace, List<Role>> workspace : getWorkspaceRoles().entrySet()) {
                // Entries are matched by id equality, and the roles of every matching entry are
                // scanned, not only the first match.
                if (workspaceId.equals(workspace.getKey().getId())) {
                    for (Role role : workspace.getValue()) {
                        // Null roles are skipped; the search stops at the first role holding the
                        // privilege, e.g. roles [A{P1}, B{P1,P2}] asked for P2 return true at B.
                        if (role != null && role.getPrivileges().contains(privilege)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasOrganizationPrivilege(PrivilegeEnum privilege) {
        if (privilege == null) {
            // Checked before the roles are read, so a null privilege never touches
            // mAuthenticatedUser.
            return false;
        }
        if (getOrganizationRoles() != null) {
            for (Role role : getOrganizationRoles()) {
                // Null roles are skipped; any single role holding the privilege is enough.
                if (role != null && role.getPrivileges().contains(privilege)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<String> getLabels() {
        return mAuthenticatedUser.getLabels();
    }

    // Services

    @Override
    public Observable<Object> updateAvatar(String base64Encoded) {
        LOG.i();
        // GraphQL request body as a JSON string with doubly escaped quotes; its partName "avatar"
        // must match the multipart part name added below, and overwrite replaces the existing
        // avatar resource.
        String operation = "{ \"query\": \"mutation { storeResource(input: { bucketId: \\\"#avatar\\\" partName: \\\"avatar\\\" detectMediaType: true overwrite: true }) { resource { name link { href } } } }\" }";
        // Observable.create defers the upload until a subscriber arrives; results and errors reach
        // it through the emitter.
        return Observable.create(emitter -> {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The file name reuses the last path segment of the current avatar URL, e.g.
            // ".../avatars/me.png" gives "me.png", so an avatar URL must already exist. The Base64
            // text is decoded with DEFAULT flags and sent as PNG.
            multipartBodyBuilder.addFormDataPart("avatar", getAvatarUrl().substring(getAvatarUrl().lastIndexOf('/') + 1),
                    RequestBody.create(UploadResourceUtils.MEDIA_TYPE_PNG, Base64.decode(base64Encoded, Base64.DEFAULT)));
            LOG.d("mutation: %s", operation);

            // Posts to the "store" GraphQL endpoint of the current tenant; the emitter is handed
            // over as the upload's subscriber.
            new UploadResourceUtils.Builder()
                    .okHttpClient(getOkHttpClient())
                    .graphQlUrl(getGraphQlUrl("store", getTenant()))
                    .mutation(operation)
                    .multipartBody(multipartBodyBuilder)
                    .subscriber(emitter)
                    .build()
                    .upload();
        });
    }

    @Override
    public Single<Object> update(UpdateUserInputs updateUserInputs) {
        LOG.i();
        // Rejects null inputs at call time, before anything is subscribed.
        Utils.checkNotNull(updateUserInputs, "updateUserInputs parameter cannot be null");

        // The stored user is read first; a read error goes straight to the emitter. The
        // subscription from the inner subscribe() is not kept.
        return Single.create(emitter -> sDatabase.getUserDao().getUser()
                .doOnError(emitter::onError)
                .doOnSuccess(user -> {
                    // A missing id in the inputs falls back to the stored user's id.
                    final URI userId = (updateUserInputs.getId() == null) ? user.getId() : updateUserInputs.getId();
                    // Converts by serializing the JSONObject and reparsing it with Gson.
                    JsonElement additionalPropertiesJsonElement = (updateUserInputs.getAdditionalProperties() == null) ? null : sJsonParser.parse(updateUserInputs.getAdditionalProperties().toString());
                    // First and last name are passed as given; the other optional fields are
                    // wrapped, the fifth is always sent empty and the last is always false.
                    UpdateFullUserMutation updateFullUserMutation = new UpdateFullUserMutation(
                            userId,
                            updateUserInputs.getFirstName(),
                            updateUserInputs.getLastName(),
                            Input.fromNullable(updateUserInputs.getExternalId()),
                            Input.fromNullable(null),
                            Input.fromNullable(updateUserInputs.getCountry()),
                            Input.fromNullable(updateUserInputs.getPhone()),
                            Input.fromNullable(additionalPropertiesJsonElement),
                            Input.fromNullable(false));

                    Rx2Apollo.from(getApolloClientBuilder(emitter, getSubDomain())
                            .build().mutate(updateFullUserMutation))
                            .subscribe(new OpenBleamResponseObserver<UpdateFullUserMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                                @Override
                                public void onResponseSuccess(UpdateFullUserMutation.Data data) {
                                    // The response is merged into the stored user before it
                                    // becomes the cached user and is persisted, so both hold the
                                    // server's values.
                                    fromUpdateFullUserMutation(user, data);
                                    mAuthenticatedUser = user;
                                    updateLocallyUser();
                                    // The emitted value is a placeholder that only signals
                                    // completion.
                                    emitter.onSuccess(IrrelevantType.INSTANCE);
                                }
                            });
                })
                .subscribe());
    }

    /**
     * Copies server fields into the given user in place; any missing level of the response returns
     * early and leaves the user untouched.
     */
    final void fromUpdateFullUserMutation(User user, UpdateFullUserMutation.Data data) {
        if (user == null || data == null || data.getUpdateUser() == null) {
            return;
        }
        UpdateFullUserMutation.User mutationUser = data.getUpdateUser().getUser();
        if (mutationUser == null || mutationUser.getFragments() == null) {
            return;
        }
        MobileUserFieldsFragment fragment = mutationUser.getFragments().getMobileUserFieldsFragment();
        user.setEmail(fragment.getEmail());
        user.setExternalId(fragment.getExternalId());
        user.setFirstName(fragment.getFirstName());
        user.setLastName(fragment.getLastName());
        user.setCountry(fragment.getCountry());
        user.setPhone(fragment.getPhone());

        if (mutationUser.getAdditionalProperties() != null) {
            // The additional properties come from the merged data view; a null view keeps the
            // previous properties.
            JsonElement json = mutationUser.getAdditionalProperties().getDataMergedView();
            if (json != null) {
                try {
                    user.setAdditionalProperties(new JSONObject(json.toString()));
                } catch (JSONException e) {
                    LOG.e(e);
                }
            }
        }
    }

    @Override
    public Single<Object> changePassword(String oldPassword, String password) {
        LOG.i();
        Utils.checkNotNull(oldPassword, "oldPassword parameter cannot be null");
        Utils.checkNotNull(password, "password parameter cannot be null");

        // The stored user is read only to gate the mutation; it is not changed or persisted
        // afterwards.
        return Single.create(emitter -> sDatabase.getUserDao().getUser().doOnError(emitter::onError).doOnSuccess(user -> {
            ChangePasswordMutation mutation = new ChangePasswordMutation(oldPassword, password);
            Rx2Apollo.from(OpenBleamUser.this.getApolloClientBuilder(emitter, getSubDomain()).build()
                    .mutate(mutation))
                    .subscribe(new OpenBleamResponseObserver<ChangePasswordMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                        @Override
                        @SuppressLint("CheckResult")
                        public void onResponseSuccess(ChangePasswordMutation.Data data) {
                            // A false success flag is reported the same way as a missing response.
                            if (data == null || data.getChangePassword() == null || !data.getChangePassword().getSuccess()) {
                                OpenBleamUser.this.onResponseSuccessDataError(emitter);
                                return;
                            }
                            emitter.onSuccess(IrrelevantType.INSTANCE);
                        }
                    });
        }).subscribe());
    }

    @Override
    public Single<Object> changeEmail(String email) {
        LOG.i();
        Utils.checkNotNull(email, "email parameter cannot be null");

        return Single.create(emitter -> sDatabase.getUserDao().getUser().doOnError(emitter::onError).doOnSuccess(user -> {
            ChangeEmailMutation mutation = new ChangeEmailMutation(email);
            Rx2Apollo.from(OpenBleamUser.this.getApolloClientBuilder(emitter, getSubDomain()).build()
                    .mutate(mutation))
                    .subscribe(new OpenBleamResponseObserver<ChangeEmailMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                        @Override
                        @SuppressLint("CheckResult")
                        public void onResponseSuccess(ChangeEmailMutation.Data data) {
                            // Only the presence of the result is checked; there is no success flag
                            // here.
                            if (data == null || data.getChangeEmail() == null) {
                                OpenBleamUser.this.onResponseSuccessDataError(emitter);
                                return;
                            }
                            // The requested email is stored locally, not a value taken from the
                            // response.
                            user.setEmail(email);
                            mAuthenticatedUser = user;
                            updateLocallyUser();
                            emitter.onSuccess(IrrelevantType.INSTANCE);
                        }
                    });
        }).subscribe());
    }

    @Override
    public void sendAuthCookiesToJalrilioView(JalrilioView jalrilioView) {
        LOG.i();
        try {
            // HttpUrl.parse returns null for an unparsable endpoint; the resulting exception is
            // caught below.
            HttpUrl serverUrl = HttpUrl.parse(getServerEndpoint());
            String serverUrlString = serverUrl.url().toString();
            // Only the host is used as the cookie Domain, so the port and path are dropped.
            String domain = serverUrl.host();
            // The "expiresIn" preference holds the token's expiry in epoch seconds, scaled to
            // milliseconds here. With the default 0, the cookie expiry is the epoch origin.
            long tokenExpiredInMillis = getPreference("expiresIn", 0L) * 1000L;
            String expires = DateUtils.getGMTDate("EEE, d MMM yyyy HH:mm:ss 'GMT'", new Date(tokenExpiredInMillis));
            // This yields "auth-jalrilio=<token>; Domain=<host>; Expires=<GMT date>;", scoped to the
            // server host.
            String authCookie = String.format("%s=%s; Domain=%s; Expires=%s;", AUTH_COOKIE_NAME, getAccessToken(), domain, expires);
            // The cookie is attached to the full server URL string.
            jalrilioView.setCookie(serverUrlString, authCookie);
        } catch (Exception e) {
            // Any failure is logged as a warning and no cookie is set; callers get no error.
            LOG.w(e);
        }
    }

    // Update storage

    protected void updateLocallyUser() {
        // Runs on AsyncTask's shared executor and writes whatever mAuthenticatedUser holds when
        // the task runs.
        AsyncTask.execute(() -> sDatabase.getUserDao().update(mAuthenticatedUser));
    }

    @Override
    protected String getSubDomain() {
        // Selects the "user" GraphQL endpoint for the Apollo clients built by the mutations.
        return "user";
    }

    void deleteUserFromLocalDatabase() {
        // Also runs asynchronously, removing the record matching the current mAuthenticatedUser.
        AsyncTask.execute(() -> sDatabase.getUserDao().deleteUser(mAuthenticatedUser));
    }

}
