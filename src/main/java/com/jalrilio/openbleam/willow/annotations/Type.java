package com.jalrilio.openbleam.willow.annotations;

/**
 * Nature of a configurable property, as read by the engine and described by the meta model.
 */
public enum Type {
    NONE,
    TEXT,
    BOOLEAN,
    DIMENSION,
    SMART_TEXT,
    SMART_BOOLEAN,
    SCRIPT,
    ENUM,
    STRUCT,
    LIST
}
