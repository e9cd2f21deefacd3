/*
 * Keeps configuration files as plain files in one directory. The directory is looked up again from
 * the system property on every call, so a change to the property takes effect at the next call.
 */
package org.galvirio.ccs.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Files in the directory named by the system property org.galvirio.ccs.workdir, else in the
 * working directory.
 */
public class FileWriterProvider extends WriterProvider {

    private File directory() {
        return new File(System.getProperty("org.galvirio.ccs.workdir", "."));
    }

    @Override
    public PrintWriter getPrintWriter(String fileName) throws IOException {
        // ISO-8859-1 is the encoding Properties.load reads.
        return new PropertiesPrintWriter(new File(directory(), fileName).getPath(), "ISO-8859-1");
    }

    @Override
    public InputStream getInputStream(String fileName) throws IOException {
        String path = locateFile(fileName);
        // A missing file yields a null stream, not an exception;
        // FileConfigurationProxy.loadCategories relies on this.
        return path == null ? null : new FileInputStream(path);
    }

    @Override
    Set<String> findMatchingPropertiesFiles(String pattern) {
        Set<String> found = new HashSet<>();
        String[] names = directory().list();
        // File.list returns null when the directory is missing or is not a directory, and that
        // case is treated as no files.
        for (String name : names == null ? new String[0] : names) {
            if (name.matches(pattern)) {
                found.add(name);
            }
        }
        return found;
    }

    @Override
    String locateFile(String fileName) {
        File file = new File(directory(), fileName);
        // An entry of that name that is a directory counts as no file.
        return file.isFile() ? file.getPath() : null;
    }
}
