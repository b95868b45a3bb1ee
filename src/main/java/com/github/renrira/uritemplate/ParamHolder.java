package com.github.renrira.uritemplate;

import java.util.Map;

/**
 * The values a template is expanded with. A name the holder does not contain stays in the result
 * as a template expression.
 */
public interface ParamHolder {

    boolean containsKey(String name);

    Object get(String name);

    class ParamMap implements ParamHolder {

        private final Map<String, ?> params;

        public ParamMap(Map<String, ?> params) {
            this.params = params;
        }

        @Override
        public boolean containsKey(String name) {
            return params.containsKey(name);
        }

        @Override
        public Object get(String name) {
            return params.get(name);
        }
    }
}
