/*
 * Holds a role's name and its list of PrivilegeEnum values. Both are set once in the constructor,
 * and the list is returned as given, without a copy.
 */
package com.jalrilio.openbleam.services.common.data.model;

import com.jalrilio.openbleam.common.security.data.PrivilegeEnum;

import java.util.List;

public class Role {

    private final String name;
    private final List<PrivilegeEnum> privileges;

    public Role(String name, List<PrivilegeEnum> privileges) {
        this.name = name;
        this.privileges = privileges;
    }

    public String getName() {
        return name;
    }

    public List<PrivilegeEnum> getPrivileges() {
        return privileges;
    }
}
