/*
 * Holds a user's profile and roles. The id starts as the anonymous id until setId runs; getTenant
 * reads the tenant out of that id, and getFullName joins the name parts. Roles come in two shapes,
 * a list for the organization and a map from workspace to role list, and both start empty so the
 * add methods work before any setter runs. Every other field starts null or false, and its setter
 * stores the value by reference.
 */
package com.jalrilio.openbleam.services.common.data.model;

import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user, kept in the t_user table of AppDatabase.
 */
public class User {

    /**
     * Id of the user nobody signed in as; such a user is never stored.
     */
    public static final URI ANONYMOUS_ID = URI.create("nx:user#anonymous");

    /**
     * Defaulting to ANONYMOUS_ID means a User built by the constructor counts as anonymous until
     * an id is set.
     */
    private URI id = ANONYMOUS_ID;
    private String email;
    private String firstName;
    private String lastName;
    private String avatar;
    private String organizationName;
    private String organizationLogo;
    private OrganizationType organizationType;
    private String externalId;
    private String country;
    private String phone;
    private List<String> labels;
    private JSONObject additionalProperties;
    private boolean disabled;
    private boolean verified;
    /**
     * Created empty here; replacing either collection through a setter with null or an
     * unmodifiable one makes the matching add method throw.
     */
    private List<Role> organizationRoles = new ArrayList<>();
    private Map<Workspace, List<Role>> workspaceRoles = new HashMap<>();

    public User(String email, String lastName, String firstName) {
        this.email = email;
        this.lastName = lastName;
        this.firstName = firstName;
    }

    public URI getId() {
        return id;
    }

    public void setId(URI id) {
        this.id = id;
    }

    /**
     * The tenant is the part of the id between "user:" and "#": "nx:user:acme#42" gives "acme".
     * Null when the id has no tenant.
     */
    public String getTenant() {
        // getSchemeSpecificPart leaves out the fragment, so the tenant stops before "#". For
        // ANONYMOUS_ID the part is "user", which lacks the colon, so the result is null; a null id
        // also gives null.
        String part = id == null ? null : id.getSchemeSpecificPart();
        if (part == null || !part.startsWith("user:")) {
            return null;
        }
        return part.substring("user:".length());
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name with one space between; a missing part is left out.
     */
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        if (firstName != null) fullName.append(firstName);
        // The space is added only when something precedes the last name: ("Ada", "Lovelace") gives
        // "Ada Lovelace", (null, "Lovelace") or ("", "Lovelace") gives "Lovelace", and both null
        // gives an empty string.
        if (lastName != null) fullName.append(fullName.length() > 0 ? " " : "").append(lastName);
        return fullName.toString();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationLogo() {
        return organizationLogo;
    }

    public void setOrganizationLogo(String organizationLogo) {
        this.organizationLogo = organizationLogo;
    }

    public OrganizationType getOrganizationType() {
        return organizationType;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public JSONObject getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(JSONObject additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public List<Role> getOrganizationRoles() {
        return organizationRoles;
    }

    public void setOrganizationRoles(List<Role> organizationRoles) {
        this.organizationRoles = organizationRoles;
    }

    public void addOrganizationRoles(Role role) {
        // Appends, so the same role added twice is listed twice.
        organizationRoles.add(role);
    }

    public Map<Workspace, List<Role>> getWorkspaceRoles() {
        return workspaceRoles;
    }

    public void setWorkspaceRoles(Map<Workspace, List<Role>> workspaceRoles) {
        this.workspaceRoles = workspaceRoles;
    }

    public void addWorkspaceRoles(Workspace workspace, List<Role> roles) {
        // Workspace equality is by id alone, so roles for a workspace already present replace the
        // old list, and the map keeps the first Workspace object as the key, with that object's
        // name.
        workspaceRoles.put(workspace, roles);
    }
}
