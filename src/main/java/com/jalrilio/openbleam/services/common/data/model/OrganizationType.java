package com.jalrilio.openbleam.services.common.data.model;

/**
 * Kind of the user's organization. The server sends none, so no value is known.
 */
public enum OrganizationType {
}
