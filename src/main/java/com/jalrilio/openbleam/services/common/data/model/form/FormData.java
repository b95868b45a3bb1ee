/*
 * Holds a submitted form in one of two shapes. The listing constructor sets the title, creation
 * date and sender name with no template or data, while the content constructors set the template,
 * report link and the Data values, one per field. Sync state, thing, workspace and the update
 * fields are set afterwards through setters, and Data is an immutable holder of one field's value.
 */
package com.jalrilio.openbleam.services.common.data.model.form;

import java.net.URI;
import java.util.List;

/**
 * A submitted form: the values entered (data), the template they fill, who sent it and when, and
 * the link to its report. A form listed without its content has a title and no data.
 */
public class FormData {

    private final URI id;
    private FormTemplate formTemplate;
    private String linkHref;
    private List<Data> data;
    private String advancedName;
    /**
     * Dates are kept as text; no format is parsed or checked here.
     */
    private String creationDate;
    private String userFirstName;
    private String userLastName;
    /**
     * A Boolean that starts true, so a FormData counts as synced unless setIsSynced changes it; it
     * can also be set to null.
     */
    private Boolean isSynced = true;
    private String thingId;
    private String workspaceId;
    private String createdByUserId;
    private String lastUpdateDate;
    private String lastUpdatedByUserId;

    /**
     * The title is stored as advancedName; template, link and data stay null, so a listed form
     * carries no content.
     */
    public FormData(URI id, String creationDate, String title, String userFirstName, String userLastName) {
        this.id = id;
        this.creationDate = creationDate;
        this.advancedName = title;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
    }

    /**
     * advancedName, creation date and sender name stay null here; the data list is kept as given.
     */
    public FormData(URI id, FormTemplate formTemplate, String linkHref, List<Data> data) {
        this.id = id;
        this.formTemplate = formTemplate;
        this.linkHref = linkHref;
        this.data = data;
    }

    public FormData(URI id, FormTemplate formTemplate, String linkHref, List<Data> data, String creationDate,
                    String userFirstName, String userLastName) {
        // Delegates to the four-argument constructor first, then adds the creation date and sender
        // name, leaving advancedName null.
        this(id, formTemplate, linkHref, data);
        this.creationDate = creationDate;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
    }

    public URI getId() {
        return id;
    }

    public FormTemplate getFormTemplate() {
        return formTemplate;
    }

    public String getLinkHref() {
        return linkHref;
    }

    public List<Data> getData() {
        return data;
    }

    public String getAdvancedName() {
        return advancedName;
    }

    public void setAdvancedName(String advancedName) {
        this.advancedName = advancedName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public Boolean getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(Boolean isSynced) {
        this.isSynced = isSynced;
    }

    public String getThingId() {
        return thingId;
    }

    public void setThingId(String thingId) {
        this.thingId = thingId;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getCreatedByUserId() {
        return createdByUserId;
    }

    public void setCreatedByUserId(String createdByUserId) {
        this.createdByUserId = createdByUserId;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getLastUpdatedByUserId() {
        return lastUpdatedByUserId;
    }

    public void setLastUpdatedByUserId(String lastUpdatedByUserId) {
        this.lastUpdatedByUserId = lastUpdatedByUserId;
    }

    /**
     * The value entered in one field; only the member of the value's type is set.
     */
    public static class Data {

        /**
         * Every member is final and set only by the constructor, so a Data cannot change after it
         * is built; the boxed types let each unused member be null.
         */
        private final String name;
        private final String stringValue;
        private final Integer intValue;
        private final Double floatValue;
        private final Boolean boolValue;
        private final List<String> stringArrayValue;

        /**
         * The constructor takes all five values and checks none, so keeping just one of them
         * non-null is up to the caller.
         */
        public Data(String name, String stringValue, Integer intValue, Double floatValue, Boolean boolValue,
                    List<String> stringArrayValue) {
            this.name = name;
            this.stringValue = stringValue;
            this.intValue = intValue;
            this.floatValue = floatValue;
            this.boolValue = boolValue;
            this.stringArrayValue = stringArrayValue;
        }

        public String getName() {
            return name;
        }

        public String getStringValue() {
            return stringValue;
        }

        public Integer getIntValue() {
            return intValue;
        }

        public Double getFloatValue() {
            return floatValue;
        }

        public Boolean getBoolValue() {
            return boolValue;
        }

        public List<String> getStringArrayValue() {
            return stringArrayValue;
        }
    }
}
