/*
 * Keeps configuration files as strings in a map keyed by file name. A file appears only when its
 * writer is closed, and it is read back as ISO-8859-1 bytes, the encoding
 * Properties.load(InputStream) reads.
 */
package org.galvirio.ccs.config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Files held in memory; a file's content is kept when its writer is closed.
 */
class InMemoryWriterProvider extends WriterProvider {

    private final Map<String, String> files = new ConcurrentHashMap<>();

    @Override
    public PrintWriter getPrintWriter(String fileName) {
        StringWriter content = new StringWriter();
        return new PrintWriter(content) {
            @Override
            public void close() {
                super.close();
                // A writer that is never closed leaves no file. Writing a name again replaces its
                // earlier content.
                files.put(fileName, content.toString());
            }
        };
    }

    @Override
    public InputStream getInputStream(String fileName) {
        String content = files.get(fileName);
        // A null result stands for a missing file, as the WriterProvider contract requires.
        return content == null ? null : new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    Set<String> findMatchingPropertiesFiles(String pattern) {
        // String.matches tests the whole name, as FileWriterProvider does.
        return files.keySet().stream().filter(name -> name.matches(pattern)).collect(Collectors.toSet());
    }

    @Override
    String locateFile(String fileName) {
        // The file name itself serves as its location.
        return files.containsKey(fileName) ? fileName : null;
    }
}
