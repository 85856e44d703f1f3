// Stand-in for the host program (the host can't be had here): preferences, edited with set and
// stored with savePrefs.
package com.treestar.flowjo.engine;

import java.util.HashMap;
import java.util.Map;

public class PrefsFEML {

    private static final Map<String, String> saved = new HashMap<>();
    private final Map<String, String> edited = new HashMap<>();

    public static class Engine {
        public static final String RPath = "Engine.RPath";
        public static final String RExe = "Engine.RExe";
    }

    public void set(String key, String value) {
        edited.put(key, value);
    }

    public void savePrefs() {
        saved.putAll(edited);
        edited.clear();
    }

    /** The stored value, or empty when none is stored. */
    public static String getSaved(String key) {
        return saved.getOrDefault(key, "");
    }
}
