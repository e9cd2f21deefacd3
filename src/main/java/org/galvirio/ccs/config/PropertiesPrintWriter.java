package org.galvirio.ccs.config;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class PropertiesPrintWriter extends PrintWriter {

    public PropertiesPrintWriter(String fileName, String csn) throws FileNotFoundException, UnsupportedEncodingException {
        super(fileName, csn);
    }

    /**
     * Writes name=value escaped as java.util.Properties.load reads it back.
     */
    public void printProperty(String name, String value) {
        println(escape(name, true) + "=" + escape(value, false));
    }

    /**
     * Escapes backslashes, line breaks, tabs, form feeds and characters past ISO-8859-1; in a name also
     * '=', ':', '#', '!' and spaces, in a value a leading space.
     */
    static String escape(String text, boolean isName) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            int special = "\\\n\r\t\f".indexOf(c);
            if (special >= 0) {
                sb.append('\\').append("\\nrtf".charAt(special));
            } else if (c > 0xff) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                if ((isName && "=:#! ".indexOf(c) >= 0) || (c == ' ' && sb.length() == 0)) {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
