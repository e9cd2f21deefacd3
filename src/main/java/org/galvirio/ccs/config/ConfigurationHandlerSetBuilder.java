package org.galvirio.ccs.config;

import java.util.Map;

/**
 * Registers components, then initializes them from their safe configuration.
 */
public class ConfigurationHandlerSetBuilder {

    private final ConfigurationHandlerSet configurationHandlerSet = new ConfigurationHandlerSet();

    public ConfigurationHandlerSetBuilder addConfigurationHandlerForObject(String name, Object object) {
        configurationHandlerSet.addConfigurationHandlerForObject(name, object);
        return this;
    }

    public ConfigurationHandlerSetBuilder initialize(String descriptionName) {
        configurationHandlerSet.initialize(descriptionName);
        return this;
    }

    /**
     * @param nodeTags values by "comp/parm", for the parameters the safe configuration doesn't set
     */
    public ConfigurationHandlerSetBuilder initialize(String descriptionName, Map<Object, Object> nodeTags) {
        configurationHandlerSet.initialize(descriptionName, nodeTags);
        return this;
    }

    public ConfigurationHandlerSet get() {
        return configurationHandlerSet;
    }
}
