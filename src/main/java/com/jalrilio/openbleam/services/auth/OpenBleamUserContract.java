/*
 * Read and update operations on a user: profile fields, the access token, organization and
 * per-workspace roles, privilege checks, and updates that return RxJava types.
 */
package com.jalrilio.openbleam.services.auth;

import com.jalrilio.mdk.uv.JalrilioView;
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum;
import com.jalrilio.openbleam.services.auth.inputs.UpdateUserInputs;
import com.jalrilio.openbleam.services.common.data.model.OrganizationType;
import com.jalrilio.openbleam.services.common.data.model.Role;
import com.jalrilio.openbleam.services.common.data.model.Workspace;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface OpenBleamUserContract {

    URI getId();

    String getEmail();

    String getFirstName();

    String getLastName();

    String getFullName();

    String getAvatarUrl();

    String getCountry();

    String getPhone();

    OrganizationType getOrganizationType();

    String getOrganizationLogoUrl();

    String getAccessToken();

    String getExternalId();

    boolean isDisabled();

    boolean isVerified();

    JSONObject getAdditionalProperties();

    List<Role> getOrganizationRoles();

    /**
     * Roles are grouped per workspace, so one workspace can map to several roles.
     */
    Map<Workspace, List<Role>> getWorkspaceRoles();

    /**
     * Workspace privileges are checked against the workspace's URI id; the organization-wide check
     * below needs no id.
     */
    boolean hasWorkspacePrivilege(URI workspaceId, PrivilegeEnum privilege);

    boolean hasOrganizationPrivilege(PrivilegeEnum privilege);

    List<String> getLabels();

    /**
     * Takes the image already base64-encoded and returns an Observable, unlike the
     * Single-returning updates below.
     */
    Observable<Object> updateAvatar(String base64Encoded);

    Single<Object> update(UpdateUserInputs updateUserInputs);

    Single<Object> changePassword(String oldPassword, String password);

    Single<Object> changeEmail(String email);

    void sendAuthCookiesToJalrilioView(JalrilioView jalrilioView);
}
