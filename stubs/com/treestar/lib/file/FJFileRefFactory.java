// Stand-in for the host program's API (the host can't be had here): makes file references.
package com.treestar.lib.file;

import java.io.File;
import java.io.IOException;

public class FJFileRefFactory {

    public static FJFileRef make(String path) throws IOException {
        return new FJFileRef(new File(path).getCanonicalFile());
    }
}
