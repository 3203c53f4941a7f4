package com.e1c.mobile;

import android.app.Person;

/**
 * Builds the caller shown by an incoming call's CallStyle notification.
 */
public final class CallerPersonFactory {

    private CallerPersonFactory() {}

    public static Person.Builder newPersonBuilder() {
        return new Person.Builder().setImportant(true);
    }
}
