package org.galvirio.ccs.bus.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.galvirio.ccs.bus.states.ConfigurationState;

/**
 * What is known of the configuration of a subsystem: its state, its description name and, per
 * category, the configuration name and whether it has unsaved changes.
 */
public class ConfigurationInfo {

    private final ConfigurationState configurationState;
    private final String descriptionName;
    /**
     * Configuration name by category, sorted: the default category "" comes first.
     */
    private final Map<String, String> tags;
    private final Map<String, Boolean> changes;
    private final List<ConfigurationParameterInfo> parameterView;
    private final List<String> otherInfo;

    public ConfigurationInfo(ConfigurationState configurationState, String descriptionName,
            Map<String, String> tags, Map<String, Boolean> changes,
            List<ConfigurationParameterInfo> parameterView, List<String> otherInfo) {
        this.configurationState = configurationState;
        this.descriptionName = descriptionName;
        this.tags = new TreeMap<>(tags);
        this.changes = new HashMap<>(changes);
        this.parameterView = parameterView;
        this.otherInfo = otherInfo;
    }

    /**
     * @return the description name followed by the categories, as in "desc[normal*,volt:hi]": the
     * default category without "cat:", "*" after a changed one
     */
    public String getConfigurationName() {
        StringBuilder sb = new StringBuilder(descriptionName).append("[");
        for (Map.Entry<String, String> e : tags.entrySet()) {
            if (sb.charAt(sb.length() - 1) != '[') {
                sb.append(",");
            }
            if (!e.getKey().isEmpty()) {
                sb.append(e.getKey()).append(":");
            }
            sb.append(e.getValue());
            if (hasChangesForCategory(e.getKey())) {
                sb.append("*");
            }
        }
        return sb.append("]").toString();
    }

    public String getDescriptionName() {
        return descriptionName;
    }

    public boolean hasChanges() {
        return changes.containsValue(Boolean.TRUE);
    }

    public boolean hasChangesForCategory(String category) {
        return Boolean.TRUE.equals(changes.get(category));
    }

    public boolean hasCategory(String category) {
        return tags.containsKey(category);
    }

    public String getConfigNameForCategory(String category) {
        return tags.get(category);
    }

    /**
     * Builds a ConfigurationInfo from a configuration description; its state is unknown (null)
     * and its description name "".
     */
    public static class Builder {

        private final Map<String, String> tags = new HashMap<>();
        private final Map<String, Boolean> changes = new HashMap<>();

        /**
         * Reads a description such as "[:(d)|tag1(d)*,catA:tag2(d)]": each category takes the
         * tags after its colon as configuration name, and is changed if followed by "*".
         */
        public Builder updateConfigurationDescription(String description) {
            for (String item : description.substring(1, description.length() - 1).split(",")) {
                boolean changed = item.endsWith("*");
                if (changed) {
                    item = item.substring(0, item.length() - 1);
                }
                int colon = item.indexOf(':');
                String category = item.substring(0, colon);
                tags.put(category, item.substring(colon + 1));
                changes.put(category, changed);
            }
            return this;
        }

        public ConfigurationInfo build() {
            return new ConfigurationInfo(null, "", tags, changes, new ArrayList<>(), new ArrayList<>());
        }
    }
}
