package com.e1c.mobile.host;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native platform core: the record of what the app handed it. Every shadow of a
 * native prints one line here; runs and tests read the lines back.
 */
public final class Platform {

    public static final List<String> calls = new ArrayList<>();

    public static synchronized void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            line.append(i == 0 ? "" : ", ").append(args[i]);
        line.append(')');
        System.out.println("platform: " + line);
        calls.add(line.toString());
    }

    public static synchronized boolean called(String name) {
        for (String line : calls)
            if (line.startsWith(name + "("))
                return true;
        return false;
    }
}
