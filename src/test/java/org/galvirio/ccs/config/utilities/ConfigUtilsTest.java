/*
 * Checks how ConfigUtils handles names and configuration strings. It splits a configuration file
 * path into config name, tag and category, builds base names that read back to the same parts, and
 * parses "category:config" strings against a known category set. Every naming case goes through
 * assertNames, which also expects the subsystem name to be empty.
 */
package org.galvirio.ccs.config.utilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.galvirio.ccs.config.NamesAndTag;
import org.junit.Assert;
import org.junit.Test;

public class ConfigUtilsTest {

    /**
     * Known categories for the parsing tests; the empty string is the default category, which a
     * bare name sets.
     */
    private static final Set<String> CATEGORIES = new HashSet<>(Arrays.asList("", "a", "b"));

    /**
     * Compares each field of a NamesAndTag; none of the paths here carries a subsystem, so it must
     * be empty.
     */
    private static void assertNames(String configName, String tag, String cat, NamesAndTag names) {
        Assert.assertEquals("", names.getSubsystemName());
        Assert.assertEquals(configName, names.getConfigName());
        Assert.assertEquals(tag, names.getTag());
        Assert.assertEquals(cat, names.getCat());
    }

    @Test
    public void namesFromPath() {
        // Three parts "tag_conf_cat" give the config name in the "cat:conf" form.
        assertNames("cat:conf", "tag", "cat", ConfigUtils.namesFromPath("dir/tag_conf_cat.properties"));
        // A string that is not a path is the config name.
        assertNames("myconf", "", "", ConfigUtils.namesFromPath("myconf"));
        // The last '.' must come after the last '/' for a path.
        assertNames("a.b/c", "", "", ConfigUtils.namesFromPath("a.b/c"));
    }

    @Test
    public void namesFromPathsCombinesDescriptionAndConfiguration() {
        // The last segment of the description path gives the tag, and it agrees here with the tag
        // at the front of the configuration file name.
        assertNames("cat:conf", "tag", "cat", ConfigUtils.namesFromPaths("descs/tag", "dir/tag_conf_cat.properties"));
        // The description file's extension is not part of its tag.
        assertNames("cat:conf", "tag", "cat", ConfigUtils.namesFromPaths("descs/tag.properties", "dir/tag_conf_cat.properties"));
        // Without a configuration path only the description gives names.
        assertNames("", "tag", "", ConfigUtils.namesFromPaths("descs/tag", null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void namesFromPathsRefusesTagClash() {
        // The description gives the tag "tag" but the file name starts with "other", so the call
        // must throw.
        ConfigUtils.namesFromPaths("descs/tag", "dir/other_conf.properties");
    }

    @Test
    public void baseNameReadsBackWithNamesFromPath() {
        // Each case builds a base name as tag, then config, then category joined by '_', and
        // parses it back; empty trailing parts are left off, so ("", "t", "") gives just "t".
        String base = ConfigUtils.baseNameFromNames("", "t", "");
        Assert.assertEquals("t", base);
        assertNames("", "t", "", ConfigUtils.namesFromPath(base + ".properties"));

        base = ConfigUtils.baseNameFromNames("n", "t", "");
        Assert.assertEquals("t_n", base);
        assertNames("n", "t", "", ConfigUtils.namesFromPath(base + ".properties"));

        base = ConfigUtils.baseNameFromNames("n", "t", "c");
        Assert.assertEquals("t_n_c", base);
        assertNames("c:n", "t", "c", ConfigUtils.namesFromPath(base + ".properties"));

        // The empty config slot is kept so the name still splits into three parts.
        base = ConfigUtils.baseNameFromNames("", "t", "c");
        // Tag t, empty config and category c give "t" + "_" + "" + "_" + "c" = "t__c", whose
        // config name reads back as "c:".
        Assert.assertEquals("t__c", base);
        assertNames("c:", "t", "c", ConfigUtils.namesFromPath(base + ".properties"));
    }

    @Test
    public void parseConfigurationStringWithDefaults() {
        Map<String, String> expected = new HashMap<>();
        expected.put("", "");
        expected.put("a", "");
        expected.put("b", "");
        // With no configuration strings, every known category maps to the empty config name.
        Assert.assertEquals(expected, ConfigUtils.parseConfigurationStringWithDefaults(CATEGORIES));

        expected.put("a", "x");
        // A bare name sets the default category.
        expected.put("", "y");
        // "a:x" sets category a to x while b keeps its empty default.
        Assert.assertEquals(expected, ConfigUtils.parseConfigurationStringWithDefaults(CATEGORIES, "a:x", "y"));
    }

    @Test
    public void refusesUnknownCategoryAndBadFormat() {
        // "z" is not a known category and "a:b:c" has two colons, so each must be refused.
        String[][] refused = {{"z:x"}, {"a:b:c"}};
        for (String[] args : refused) {
            try {
                ConfigUtils.parseConfigurationString(CATEGORIES, args);
                Assert.fail("expected IllegalArgumentException for " + args[0]);
            } catch (IllegalArgumentException ex) {
                // expected
            }
        }
        // Naming "a" twice still yields one category, while an unknown name fails.
        Assert.assertEquals(Collections.singleton("a"), ConfigUtils.parseCategories(CATEGORIES, "a", "a"));
        try {
            ConfigUtils.parseCategories(CATEGORIES, "a", "z");
            Assert.fail("expected IllegalArgumentException for unknown category z");
        } catch (IllegalArgumentException ex) {
            // expected
        }
    }
}
