/*
 * Wraps a template string; each expand call passes it with the given parameters to
 * URITemplateParser and returns a new instance holding the result, leaving this one unchanged.
 */
package com.github.renrira.uritemplate;

import java.util.Collections;
import java.util.Map;

/**
 * URI template.
 * 
 */
public class URITemplate  {

    private final String value;

    public URITemplate(String value) {
        this.value = value;
    }

    public URITemplate expand(String key, Object paramValue) {
        return expand(Collections.<String, Object>singletonMap(key, paramValue));
    }

    public URITemplate expand(Map<String, ?> map) {
        String expanded = URITemplateParser.parseAndExpand(value, map);
        return new URITemplate(expanded);
    }

    @Override
    public String toString() {
        return value;
    }

}
