package org.galvirio.ccs.config;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class PropertiesPrintWriter extends PrintWriter {

    public PropertiesPrintWriter(String fileName, String csn) throws FileNotFoundException, UnsupportedEncodingException {
        super(fileName, csn);
    }

    /**
     * Writes name=value verbatim, with no escaping of '=', ':' or line breaks in either part.
     */
    public void printProperty(String name, String value) {
        println(name + "=" + value);
    }

}
