/*
 * Provides test storage that combines an in-memory provider with a file-based one. Writers always
 * come from memory. Reads check memory first, fall back to files, and copy any file found into
 * memory. Two public static flags are shared by every instance and steer behaviour: one makes the
 * next writer request fail, and the other makes a name missing from both sources read as empty
 * instead of null.
 */
package org.galvirio.ccs.config;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Set;

class InMemoryFileWriterProvider extends WriterProvider {

    private final WriterProvider inMemoryWriterProvider;
    private final WriterProvider fileWriterProvider;

    /**
     * When true, a name found in neither provider yields an empty stream rather than null.
     */
    public static boolean ALWAYS_FIND_FILENAME = true;
    /**
     * Cleared by the first getPrintWriter call it affects, so exactly one request throws.
     */
    public static boolean FAIL_ONCE_TO_GET_WRITER = false;

    InMemoryFileWriterProvider() {
        this(new InMemoryWriterProvider(), new FileWriterProvider());
    }

    InMemoryFileWriterProvider(InMemoryWriterProvider inMemoryWriterProvider, FileWriterProvider fileWriterProvider) {
        this.inMemoryWriterProvider = inMemoryWriterProvider;
        this.fileWriterProvider = fileWriterProvider;
    }

    @Override
    public PrintWriter getPrintWriter(String fileName) throws IOException {
        if (FAIL_ONCE_TO_GET_WRITER) {
            FAIL_ONCE_TO_GET_WRITER = false;
            throw new IOException("Could not open file " + fileName);
        } else {
            return inMemoryWriterProvider.getPrintWriter(fileName);
        }
    }

    @Override
    public InputStream getInputStream(String fileName) throws IOException {
        InputStream is1 = inMemoryWriterProvider.getInputStream(fileName);
        InputStream is2;

        if (is1 == null) {
            is2 = fileWriterProvider.getInputStream(fileName);

            if (is2 == null) {
                if (ALWAYS_FIND_FILENAME) {
                    is1 = new ByteArrayInputStream(new byte[0]);
                } else {
                    is1 = null;
                }
            } else {
                // Copy the file content into the in-memory provider
                PrintWriter printW = getPrintWriter(fileName);
                // A second file stream feeds the copy, leaving is2 unread so it can be returned
                // intact to the caller.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(fileWriterProvider.getInputStream(fileName)))) {
                    while (reader.ready()) {
                        String line = reader.readLine();
                        printW.write(line + "\n");
                        printW.flush();
                    }
                    printW.close();
                }
                is1 = is2;
            }
        }

        return is1;
    }

    @Override
    Set<String> findMatchingPropertiesFiles(String pattern) {
        Set<String> foundFiles = fileWriterProvider.findMatchingPropertiesFiles(pattern);
        Set<String> foundInMemory = inMemoryWriterProvider.findMatchingPropertiesFiles(pattern);

        // In-memory matches are added to the file provider's set; a name present in both appears
        // once.
        foundFiles.addAll(foundInMemory);

        return foundFiles;
    }

    @Override
    String locateFile(String fileName) {
        // Only the in-memory provider is consulted here; files on disk are not searched.
        return inMemoryWriterProvider.locateFile(fileName);
    }
}
