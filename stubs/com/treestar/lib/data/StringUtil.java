// Stand-in for the host program's API (the host can't be had here): string helpers.
package com.treestar.lib.data;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    public static final String PATH_SEPARATOR = "/";

    /** Splits a population path such as Cells/TriMap_ID_AB12 into its node names. */
    public static List<String> stringToPath(String path) {
        List<String> names = new ArrayList<>();
        for (String name : path.split(PATH_SEPARATOR)) {
            if (!name.isEmpty()) names.add(name);
        }
        return names;
    }
}
