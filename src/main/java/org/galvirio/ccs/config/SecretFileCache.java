package org.galvirio.ccs.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The secrets files, each read once: looked up in the directory of org.galvirio.ccs.workdir (as
 * {@link FileWriterProvider} does), else on the class path.
 */
public final class SecretFileCache {

    private static final Map<String, Map<String, String>> CACHE = new ConcurrentHashMap<>();

    private SecretFileCache() {
    }

    /**
     * @return the key/value pairs of the file, the same unmodifiable map on every call
     * @throws IllegalArgumentException if there is no such file
     */
    public static Map<String, String> get(String fileName) {
        return CACHE.computeIfAbsent(fileName, SecretFileCache::read);
    }

    private static Map<String, String> read(String fileName) {
        String path = new FileWriterProvider().locateFile(fileName);
        try (InputStream is = path != null ? new FileInputStream(path) : SecretFileCache.class.getClassLoader().getResourceAsStream(fileName)) {
            if (is == null) {
                throw new IllegalArgumentException("secret file not found : " + fileName);
            }
            Properties props = new Properties();
            props.load(is);
            Map<String, String> values = new HashMap<>();
            props.stringPropertyNames().forEach(key -> values.put(key, props.getProperty(key)));
            return Collections.unmodifiableMap(values);
        } catch (IOException ex) {
            throw new IllegalArgumentException("could not read secret file " + fileName, ex);
        }
    }

    static void clearForTesting() {
        CACHE.clear();
    }
}
