/*
 * A test helper that puts a fresh provider in place. It builds file names exactly as
 * FileConfigurationProxy does, so tests can write raw configuration files and then read or list
 * what the proxy sees.
 */
package org.galvirio.ccs.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Set;

/**
 * Puts a fresh in-memory writer provider in place, and reads and writes configuration files of a
 * description there by name.
 */
class ConfigurationWriterProvider {

    ConfigurationWriterProvider() {
        // setInstance is process-wide, so each new helper drops every file written through the
        // provider before it.
        WriterProvider.setInstance(new InMemoryFileWriterProvider());
    }

    PrintWriter getConfigurationWriter(String description, String configName, String category) throws IOException {
        return WriterProvider.getInstance().getPrintWriter(new FileConfigurationProxy(description).fileName(configName, category));
    }

    Properties getConfigurationProperties(String description, String configName, String category) throws IOException {
        Properties props = new Properties();
        try (InputStream is = WriterProvider.getInstance().getInputStream(new FileConfigurationProxy(description).fileName(configName, category))) {
            // For a missing file getInputStream returns null, and Properties.load then throws
            // NullPointerException.
            props.load(is);
        }
        return props;
    }

    Set<String> findMatchingConfigurations(String description, String category) {
        // Listing goes through a new proxy on the current provider, so it sees only files written
        // since this helper was made.
        return new FileConfigurationProxy(description).findAvailableConfigurationsForCategory(category);
    }
}
