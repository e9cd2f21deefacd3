package org.galvirio.ccs.config.utilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.galvirio.ccs.config.NamesAndTag;

/**
 * This class group utilities common to description/configuration manipulation
 * 
 */
public class ConfigUtils {

    /**
     * The default config name.
     */
    public static final String DEFAULT_CONFIG_NAME = "";
    
    /**
     * The default category.
     */
    public static final String DEFAULT_CAT = "";

    private ConfigUtils() {
    }

    /**
     * This method return a NamesAndTag object that contains all components of the path. If the argument
     * is not a path, it is taken as the config name.
     * 
     * @param pathName
     *            the full path of the file description or configuration
     * @return a NamesAndTag object
     */
    public static NamesAndTag namesFromPath(String pathName) {

        String subsystemName = "";
        String configName = "";
        String tag = "";
        String cat = "";

        if (isAPath(pathName)) {
            // a path was given

            int indexDot = pathName.lastIndexOf('.');
            int lastPath = pathName.lastIndexOf('/');
            // For "dir/t_n_c.properties" the raw name is "t_n_c"; when no '/' is present lastPath
            // is -1, so the name starts at index 0.
            String rawName = pathName.substring(lastPath + 1, indexDot);
            String[] elements = rawName.split("_");

            // Names with four or more parts leave config name, tag and category all empty.
            switch (elements.length) {
                case 1:
                    tag = elements[0];
                    break;
                // Three parts give configName "c:n": the category and ':' are set here, then case
                // 2 appends the name.
                case 3:
                    configName = elements[2] + ":";
                    cat = elements[2];
                    // falls through
                case 2:
                    configName += elements[1];
                    tag = elements[0];
                    break;
                default:
                    break;
            }

        } else {
            // a config name was given
            configName = pathName;
        }

        return new NamesAndTag(subsystemName, configName, tag, cat);
    }

    /**
     * This method return a NamesAndTag object whose tag is the last component of the description path.
     * 
     * @param pathName
     *            the full path of the file description
     * @return a NamesAndTag object
     */
    public static NamesAndTag namesFromDescriptionPath(String pathName) {

        String subsystemName = "";
        String configName = "";
        String tag = "";

        // Everything after the last '/' (the whole string with no '/') becomes the tag, less the
        // extension of a path.
        tag = pathName.substring(pathName.lastIndexOf("/") + 1, isAPath(pathName) ? pathName.lastIndexOf('.') : pathName.length());

        return new NamesAndTag(subsystemName, configName, tag);
    }

    /**
     * This method return a NamesAndTag object that combines the components of the description path and of
     * the configuration path, checking that they are compatible.
     * 
     * @param descriptionName
     *            the full path of the file description
     * @param configurationName
     *            the full path to the configuration file, may be null
     * @return a NamesAndTag object
     */
    public static NamesAndTag namesFromPaths(String descriptionName, String configurationName) {

        NamesAndTag descNT = namesFromDescriptionPath(descriptionName);
        String subsystemName = descNT.getSubsystemName();
        String configName = descNT.getConfigName();
        String tagName = descNT.getTag();
        String catName = descNT.getCat();

        // With a null configuration path only the description names are returned.
        if (configurationName != null) {

            NamesAndTag confNT = namesFromPath(configurationName);

            // check the subsystem name if available
            if (!confNT.getSubsystemName().isEmpty() &&
                    !subsystemName.equals(confNT.getSubsystemName())) {
                throw new IllegalArgumentException(" subsystem names differs :"
                        + subsystemName
                        + " <> "
                        + confNT.getSubsystemName());
            }

            // check the config name if available
            String newConfigName = confNT.getConfigName();
            if (configName.length() != 0 &&
                    newConfigName.length() != 0 &&
                    !configName.equals(newConfigName)) {
                throw new IllegalArgumentException(" configuration name clash :"
                        + configName
                        + " <> "
                        + newConfigName);
            }

            // use config name if not empty
            if (newConfigName.length() != 0) {
                configName = newConfigName;
            }

            // check the tag name if available
            String newTagName = confNT.getTag();
            // The two tags must match only when both are non-empty; an empty one defers to the
            // other.
            if (tagName.length() != 0 &&
                    newTagName.length() != 0 &&
                    !descNT.getTag().equals(newTagName)) {
                throw new IllegalArgumentException(" tag name clash :" + tagName
                        + " <> "
                        + newTagName);
            }

            // use tag name if non empty
            if (newTagName.length() != 0) {
                tagName = newTagName;
            }
            
            // When a configuration path is given, its category always replaces the description's,
            // even if empty.
            catName = confNT.getCat();
        }

        return new NamesAndTag(subsystemName, configName, tagName, catName);
    }

    /**
     * Simple method of build a config or a description name.
     * 
     * @param configName
     *            the configuration name(empty for single configuration)
     * @param tagName
     *            the tag name
     * 
     * @return the base name according to parameters
     */
    public static String baseNameFromNames(String configName, String tagName) {
        return baseNameFromNames(configName,tagName,"");
    }
    /**
     * Simple method of build a config or a description name.
     * 
     * @param configName
     * @param tagName
     * @param catName
     * @return the base name
     */
    public static String baseNameFromNames(String configName, String tagName, String catName) {

        String baseName;

        // A name that is already a path is returned unchanged.
        if (isAPath(configName)) {
            return configName;
        }

        baseName = tagName;

        if (configName.isEmpty()) {
            /** empty string for single configuration */
            if (!catName.isEmpty()) {
                // The double underscore keeps an empty config slot, so "t__c" splits back into
                // three parts in namesFromPath.
                baseName += "__" + catName;
            }
        } else {
            // With config "n" and category "c" this gives "t_n_c".
            baseName += '_' + configName;

            if (!catName.isEmpty()) {
                baseName += "_" + catName;
            }
        }

        return baseName;
    }

    private static boolean isAPath(String string) {

        if (string == null) {
            return false;
        }

        int lastDot = string.lastIndexOf('.');
        int lastPath = string.lastIndexOf('/');

        // A path here is any string whose last '.' comes after its last '/', so "a.b/c" is not a
        // path but "x.properties" is.
        return lastDot > lastPath;
    }

    public static Map<String, String> rawParseConfigurationString(String... configNames) {
        return parseConfigurationString(null,configNames);
    }
   /**
    * Parse configuration string
    * @param categorySet if non null used for validation
    * @param configNames String array of configuration names maybe tagged, default configuration is an empty string
    * @return mapping category --> tag
    * @throws IllegalArgumentException on config string not compatible with glossary
    */
    public static Map<String, String> parseConfigurationString(Set<String> categorySet, String... configNames) {
        Map<String, String> res = new HashMap<>();
        for (String s : configNames) {
            // A null entry fails here with a NullPointerException.
            if (s.isEmpty()) {
                res.put(DEFAULT_CAT, DEFAULT_CONFIG_NAME);
            } else {
                // An entry without ':' sets the tag of the default category and is never checked
                // against categorySet.
                if (!s.contains(":")) {
                    res.put(DEFAULT_CAT, s);
                } else {
                    // The -1 limit keeps trailing empty parts, so "cat:" maps cat to an empty tag
                    // while "a:b:c" has three parts and is rejected.
                    String[] keyVal = s.split(":",-1);
                    if (keyVal.length != 2) {
                        throw new IllegalArgumentException("configuration " + keyVal.length);
                    }
                    if (categorySet != null && !categorySet.contains(keyVal[0])) {
                        throw new IllegalArgumentException("unexisting category " + keyVal[0]);
                    }
                    // A later entry for the same category overwrites an earlier one.
                    res.put(keyVal[0], keyVal[1]);
                }
            }
        }
        return res;
    }

    /**
     * Initialize a mapping with empty tag on each category
     * @param categories all the categories
     * @param taggedCategories other categories in the String tag format
     * @return a mapping cat --> tag
     * @throws IllegalArgumentException on bad string format or bad tag
     */
    public static Map<String, String> parseConfigurationStringWithDefaults(Set<String> categories, String... taggedCategories) {
        Map<String, String> res = new HashMap<>();
        for (String cat : categories) {
            // Defaults are set first so that putAll lets explicitly tagged categories override
            // them.
            res.put(cat, DEFAULT_CONFIG_NAME);
        }
        // Entries without ':' still add the default category even if it is not in categories.
        res.putAll(parseConfigurationString(categories, taggedCategories));
        return res;
    }

    /**
     * Check a category list
     * @param categorySet set of known categories
     * @param categories  the tested categories
     * @return a set of category
     * @throws IllegalArgumentException if one of the category is not in the category set
     */
    public static Set<String> parseCategories(Set<String> categorySet, String... categories) {
        Set<String> res = new HashSet<>();

        for (String cat : categories) {
            if (!categorySet.contains(cat)) {
                throw new IllegalArgumentException("unexisting category " + cat);
            }
            // Duplicate categories collapse to one entry; no arguments give an empty set.
            res.add(cat);
        }
        return res;
    }

}
