package org.galvirio.ccs.bus.data;

/**
 * What is saved of one configuration parameter: its path "component/parameter", its category and
 * the value it shows.
 */
public class ConfigurationParameterInfo {

    private final String pathName;
    private final String categoryName;
    private final String currentValue;

    public ConfigurationParameterInfo(String pathName, String categoryName, String currentValue) {
        this.pathName = pathName;
        this.categoryName = categoryName;
        this.currentValue = currentValue;
    }

    public String getPathName() {
        return pathName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCurrentValue() {
        return currentValue;
    }
}
