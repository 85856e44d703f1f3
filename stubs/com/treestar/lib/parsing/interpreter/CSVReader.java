// Stand-in for the host program's API (the host can't be had here): the host's CSV reader,
// handed on to opencsv's.
package com.treestar.lib.parsing.interpreter;

import java.io.Reader;

public class CSVReader extends au.com.bytecode.opencsv.CSVReader {

    public CSVReader(Reader reader) {
        super(reader);
    }
}
