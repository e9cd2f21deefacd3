/*
 * Holds parameter values as flat strings keyed by "component/parameter". It hands them out in two
 * ways: per component with the prefix removed, or all together as Properties keyed by the full
 * path.
 */
package org.galvirio.ccs.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Parameter values, by "component/parameter" path, on a configuration description.
 */
public class ConfigurationView {

    private final ConfigurationDescription configurationDescription;
    private final Map<String, String> values = new HashMap<>();

    public ConfigurationView(ConfigurationDescription configurationDescription) {
        this.configurationDescription = configurationDescription;
    }

    public void putParameterValue(String path, String value) {
        values.put(path, value);
    }

    /**
     * @return the values of the component by parameter name, empty if it has none
     */
    public Map<String, String> getValuesForComponent(String component) {
        // The slash in the prefix stops component "a" from picking up keys of component "ab". For
        // component "comp", the key "comp/parm" comes back as "parm" and "comp2/parm" is skipped.
        String prefix = component + "/";
        Map<String, String> componentValues = new HashMap<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                componentValues.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        return componentValues;
    }

    public Properties getAsProperties() {
        Properties properties = new Properties();
        // Unlike getValuesForComponent, keys keep their full "component/parameter" path here, and
        // the result is a separate Properties object filled from the map.
        properties.putAll(values);
        return properties;
    }
}
