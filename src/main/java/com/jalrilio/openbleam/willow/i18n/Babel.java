/*
 * Looks up text by key in two Translation maps. The current language is tried first and the
 * fallback second.
 */
package com.jalrilio.openbleam.willow.i18n;

public class Babel {

    private final Translation fallback;
    private final Translation current;

    public Babel(final Translation fallback, final Translation current) {

        this.fallback = fallback;
        this.current = current;
    }

    public Babel(final Translation translation) {

        // With no current translation, every lookup goes straight to the fallback.
        this(translation, null);
    }

    /**
     * Returns the current translation's value when current is set and maps the key. Otherwise it
     * returns the fallback's value, which is null if neither map has the key.
     */
    public String getString(final String key) {

        if (current != null) {

            final String result = current.get(key);
            if (result != null) {

                return result;
            }
            else {

                return fallback.get(key);
            }
        }
        else {

            return fallback.get(key);
        }
    }
}
