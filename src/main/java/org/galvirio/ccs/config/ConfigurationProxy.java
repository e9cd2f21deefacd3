/*
 * Declares a contract for loading and saving configuration grouped by category, where loading and
 * saving can fail with a checked ConfigurationServiceException.
 */
package org.galvirio.ccs.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.galvirio.ccs.bus.data.ConfigurationParameterInfo;
import org.galvirio.ccs.framework.ConfigurationServiceException;

public interface ConfigurationProxy {

    void saveChangesForCategoriesAs(Map<String, String> map, List<ConfigurationParameterInfo> changes) throws ConfigurationServiceException;

    /**
     * Returns a map from string keys to Properties objects.
     */
    Map<String, Properties> loadCategories(Map<String, String> map) throws ConfigurationServiceException;

    /**
     * Unlike loading and saving, declares no checked exception.
     */
    Set<String> findAvailableConfigurationsForCategory(String category);

    boolean isAvailable();

}
