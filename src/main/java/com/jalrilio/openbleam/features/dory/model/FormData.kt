/*
 * Stored form record with nullable metadata and component values; the nested Field enum ties each
 * property's string name to a constant.
 */
package com.jalrilio.openbleam.features.dory.model

data class FormData(
    val id: String?,
    val formTemplateId: String?,
    val data: Array<ComponentData>?,
    val thingId: String?,
    val workspaceId: String?,
    val createdByUserId: String?,
    val creationDate: String?,
    val lastUpdatedByUserId: String?,
    val lastUpdateDate: String?
) {

    enum class Field(val value: String) {
        ID("id"),
        FORM_TEMPLATE_ID("formTemplateId"),
        DATA("data"),
        THING_ID("thingId"),
        WORKSPACE_ID("workspaceId"),
        CREATED_BY_USER_ID("createdByUserId"),
        CREATION_DATE("creationDate"),
        LAST_UPDATED_BY_USER_ID("lastUpdatedByUserId"),
        LAST_UPDATE_DATE("lastUpdateDate");

        companion object {
            /**
             * Exact, case-sensitive match on value, returning null for unknown names, e.g.
             * "thingid" or "THING_ID" give null while "thingId" gives THING_ID.
             */
            fun from(value: String): Field? = values().find { it.value == value }
        }
    }
}
