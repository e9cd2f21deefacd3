/*
 * Saves and loads the per-category configurations of one description as properties files, always
 * through the process-wide WriterProvider, so the storage behind it can be swapped. The map
 * arguments pair a category (key) with a configuration name (value), and fileName turns that pair
 * plus the description name into a file name. findAvailableConfigurationsForCategory works the
 * other way: it reads configuration names back out of the file names that the provider lists.
 * isAvailable always answers true.
 */
package org.galvirio.ccs.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galvirio.ccs.bus.data.ConfigurationParameterInfo;
import org.galvirio.ccs.config.utilities.ConfigUtils;
import org.galvirio.ccs.framework.ConfigurationServiceException;

/**
 * The configurations of one description, saved as properties files named
 * {@code ConfigUtils.baseNameFromNames(configName, descriptionName, category) + ".properties"} and
 * written and read through {@link WriterProvider#getInstance()}.
 */
public class FileConfigurationProxy implements ConfigurationProxy {

    private final String descriptionName;

    public FileConfigurationProxy(String descriptionName) {
        this.descriptionName = descriptionName;
    }

    String fileName(String configName, String category) {
        return ConfigUtils.baseNameFromNames(configName, descriptionName, category) + ".properties";
    }

    /**
     * Writes, for each category, the given parameters of that category as "comp/parm = value",
     * escaped as java.util.Properties.load reads them back.
     */
    @Override
    public void saveChangesForCategoriesAs(Map<String, String> map, List<ConfigurationParameterInfo> changes) throws ConfigurationServiceException {
        // A file is opened for every category in the map, even one with no matching change, and
        // that file then holds no entries. An IOException ends the loop, so the categories after
        // the failing one are not written.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // try-with-resources closes the writer after each category, and the content must be
            // complete by then.
            try (PrintWriter writer = WriterProvider.getInstance().getPrintWriter(fileName(entry.getValue(), entry.getKey()))) {
                for (ConfigurationParameterInfo info : changes) {
                    if (info.getCategoryName().equals(entry.getKey())) {
                        writer.println(PropertiesPrintWriter.escape(info.getPathName(), true) + " = " + PropertiesPrintWriter.escape(info.getCurrentValue(), false));
                    }
                }
            } catch (IOException ex) {
                throw new ConfigurationServiceException("could not save configuration " + entry.getValue() + " of category " + entry.getKey(), ex);
            }
        }
    }

    /**
     * @return the properties of each category whose configuration file exists
     */
    @Override
    public Map<String, Properties> loadCategories(Map<String, String> map) throws ConfigurationServiceException {
        Map<String, Properties> res = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try (InputStream is = WriterProvider.getInstance().getInputStream(fileName(entry.getValue(), entry.getKey()))) {
                // A null stream means there is no such file, so that category is left out of the
                // result rather than mapped to empty Properties.
                if (is != null) {
                    Properties props = new Properties();
                    props.load(is);
                    res.put(entry.getKey(), props);
                }
            } catch (IOException ex) {
                // Reading stops at the first category that fails, and nothing loaded so far is
                // returned.
                throw new ConfigurationServiceException("could not load configuration " + entry.getValue() + " of category " + entry.getKey(), ex);
            }
        }
        return res;
    }

    /**
     * @return the names of the saved configurations of the category, "" for the default one
     */
    @Override
    public Set<String> findAvailableConfigurationsForCategory(String category) {
        // For description "desc" and category "cat1" the pattern is desc_([^_]*)_cat1\.properties,
        // so "desc_night_cat1.properties" yields "night" and "desc__cat1.properties" yields "".
        // For an empty category it is desc(?:_([^_]+))?\.properties, where "desc.properties"
        // leaves group 1 null. Since names exclude '_', a configuration name that contains one is
        // not found.
        Pattern pattern = Pattern.compile(Pattern.quote(descriptionName)
                + (category.isEmpty() ? "(?:_([^_]+))?" : "_([^_]*)_" + Pattern.quote(category)) + "\\.properties");
        Set<String> res = new HashSet<>();
        // The provider gets the regular expression text itself and matches it against whole file
        // names, so the check below repeats the same test in order to read group 1.
        for (String file : WriterProvider.getInstance().findMatchingPropertiesFiles(pattern.pattern())) {
            Matcher m = pattern.matcher(file);
            if (m.matches()) {
                // A null group, from the bare file with no configuration part, becomes the default
                // configuration name.
                res.add(m.group(1) == null ? ConfigUtils.DEFAULT_CONFIG_NAME : m.group(1));
            }
        }
        return res;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
