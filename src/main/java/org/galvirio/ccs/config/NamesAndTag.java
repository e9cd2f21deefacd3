/*
 * An immutable holder of four strings, the subsystem name, configuration name, tag and category,
 * with one getter for each.
 */
package org.galvirio.ccs.config;

/**
 * The names a description or configuration path is made of: subsystem, configuration name, tag
 * and category.
 */
public class NamesAndTag {

    private final String subsystemName;
    private final String configName;
    private final String tag;
    private final String cat;

    public NamesAndTag(String subsystemName, String configName, String tag) {
        // Without a category argument the category is the empty string, not null.
        this(subsystemName, configName, tag, "");
    }

    public NamesAndTag(String subsystemName, String configName, String tag, String cat) {
        this.subsystemName = subsystemName;
        this.configName = configName;
        this.tag = tag;
        this.cat = cat;
    }

    public String getSubsystemName() {
        return subsystemName;
    }

    public String getConfigName() {
        return configName;
    }

    public String getTag() {
        return tag;
    }

    public String getCat() {
        return cat;
    }
}
