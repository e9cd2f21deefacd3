package org.galvirio.ccs.config;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

import org.galvirio.ccs.bus.data.ConfigurationInfo;

/**
 * The tags taken by each category of a subsystem, and which categories have changes.
 */
public class ConfigurationDescription {

    /**
     * By category, sorted.
     */
    private final Map<String, CategoryTag> categoryTags = new TreeMap<>();
    private final Set<String> changedCategories = new HashSet<>();

    private ConfigurationDescription() {
    }

    /**
     * A category of allCategories that the info lacks takes its default tag.
     */
    public static ConfigurationDescription fromConfigurationInfo(ConfigurationInfo info, Set<String> allCategories) {
        ConfigurationDescription description = new ConfigurationDescription();
        for (String category : allCategories) {
            String tags = info.hasCategory(category) ? info.getConfigNameForCategory(category) : "";
            description.categoryTags.put(category, CategoryTag.parseCategoryTagInput(category + ":" + tags));
            if (info.hasChangesForCategory(category)) {
                description.changedCategories.add(category);
            }
        }
        return description;
    }

    /**
     * Every category on its default tag.
     */
    public static ConfigurationDescription initialDefaultConfiguration(Set<String> categories) {
        ConfigurationDescription description = new ConfigurationDescription();
        for (String category : categories) {
            description.categoryTags.put(category, CategoryTag.parseCategoryTagInput(category + ":"));
        }
        return description;
    }

    /**
     * @return the categories in sorted order, as in "[:(d)|tag1(d)*,catA:(d)]", "*" after a
     * changed one
     */
    public String getDescriptionName() {
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        for (Map.Entry<String, CategoryTag> e : categoryTags.entrySet()) {
            joiner.add(e.getValue() + (changedCategories.contains(e.getKey()) ? "*" : ""));
        }
        return joiner.toString();
    }
}
