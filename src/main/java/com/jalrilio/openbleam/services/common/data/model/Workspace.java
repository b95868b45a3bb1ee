package com.jalrilio.openbleam.services.common.data.model;

import java.net.URI;
import java.util.Objects;

/**
 * A workspace is known by its id: two with the same id are equal (it keys the user's workspace
 * roles).
 */
public class Workspace {

    private final URI id;
    private final String name;

    public Workspace(URI id, String name) {
        this.id = id;
        this.name = name;
    }

    public URI getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Workspace && Objects.equals(id, ((Workspace) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
