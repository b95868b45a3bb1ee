package com.jalrilio.openbleam.services.common.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Notification ids: ID is a fixed one, getID gives a new one on each call.
 */
public class NotificationUtils {

    public static final int ID = 1;

    private static final AtomicInteger sLastId = new AtomicInteger(ID);

    public static int getID() {
        return sLastId.incrementAndGet();
    }
}
