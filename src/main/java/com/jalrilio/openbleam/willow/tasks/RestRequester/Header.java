/*
 * One key/value header of a REST request; both parts are smart texts, so each is evaluated before
 * use.
 */
package com.jalrilio.openbleam.willow.tasks.RestRequester;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * A header of a REST request.
 */
@Data
public class Header {

    @WillowProperty(prettyName = "Key", type = Type.SMART_TEXT)
    private String key;

    @WillowProperty(prettyName = "Value", type = Type.SMART_TEXT)
    private String value;
}
