package org.galvirio.ccs.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Where configuration files are written and read. One instance serves the process; it is a
 * {@link FileWriterProvider} unless another is put in place.
 */
public abstract class WriterProvider {

    private static WriterProvider instance;

    public static synchronized WriterProvider getInstance() {
        if (instance == null) {
            instance = new FileWriterProvider();
        }
        return instance;
    }

    /**
     * @param writerProvider the provider to use from now on; null: a fresh default next time
     */
    public static synchronized void setInstance(WriterProvider writerProvider) {
        instance = writerProvider;
    }

    public abstract PrintWriter getPrintWriter(String fileName) throws IOException;

    /**
     * @return the file's content, or null when there is no such file
     */
    public abstract InputStream getInputStream(String fileName) throws IOException;

    /**
     * @param pattern a regular expression
     * @return the names of the files that match it
     */
    abstract Set<String> findMatchingPropertiesFiles(String pattern);

    /**
     * @return where the file is, or null when there is no such file
     */
    abstract String locateFile(String fileName);
}
