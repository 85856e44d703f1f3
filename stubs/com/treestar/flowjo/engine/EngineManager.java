// Stand-in for the host program (the host can't be had here): the engine's view of the system and
// of the R preferences.
package com.treestar.flowjo.engine;

public class EngineManager {

    private static final EngineManager instance = new EngineManager();
    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static EngineManager getInstance() {
        return instance;
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isWindows7() {
        return OS.equals("windows 7");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public String getRPath() {
        return PrefsFEML.getSaved(PrefsFEML.Engine.RPath);
    }

    public String getRExe() {
        return PrefsFEML.getSaved(PrefsFEML.Engine.RExe);
    }
}
