// Stand-in for the host program's API (the host can't be had here): a reference to a file.
package com.treestar.lib.file;

import java.io.File;

public class FJFileRef {

    private final File file;

    public FJFileRef(File file) {
        this.file = file;
    }

    public File getLocalFile() {
        return file;
    }
}
