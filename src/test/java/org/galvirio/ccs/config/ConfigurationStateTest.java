/*
 * Builds ConfigurationInfo objects from a map of category to configuration name and a map of
 * category to changed flag, then checks the display name derived from them. With empty maps the
 * name is the description followed by "[]". The same two maps are filled in after the first object
 * is built and then passed again, so every later expectation depends on the puts made before the
 * second constructor call.
 */
package org.galvirio.ccs.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.galvirio.ccs.bus.data.ConfigurationInfo;
import org.galvirio.ccs.bus.data.ConfigurationParameterInfo;
import org.galvirio.ccs.bus.states.ConfigurationState;

/**
 * This class tests the ConfigurationInfo naming
 */
public class ConfigurationStateTest {

    /**
     * Test different kinds of tagNames and tags with additional categories
     */
    @Test
    public void test1() {
        Map<String,String> tags = new HashMap<>();
        Map<String,Boolean> changes = new HashMap<>();
        List<ConfigurationParameterInfo> parameterView = new ArrayList<>();
        ConfigurationInfo ci = new ConfigurationInfo(ConfigurationState.CONFIGURED, "descriptionName", tags, changes, parameterView, Collections.EMPTY_LIST);
        Assert.assertEquals("descriptionName[]", ci.getConfigurationName());
        Assert.assertEquals("descriptionName", ci.getDescriptionName());
        // Expected outcome "descriptionName[normal*,volt:hi]": the default category "" shows its
        // name alone, "normal", with a "*" because its change flag is TRUE; "volt" shows as
        // "volt:hi" with no star because its flag is false.
        tags.put("volt", "hi");
        tags.put("", "normal");
        changes.put("", Boolean.TRUE);
        changes.put("volt", false);
        ci = new ConfigurationInfo(ConfigurationState.CONFIGURED, "descriptionName", tags, changes, parameterView, Collections.EMPTY_LIST);
        Assert.assertEquals("descriptionName[normal*,volt:hi]", ci.getConfigurationName());
        Assert.assertEquals("descriptionName", ci.getDescriptionName());
        // Expected true because one category, the default one, is flagged as changed.
        Assert.assertTrue(ci.hasChanges());
        Assert.assertTrue(ci.hasCategory("volt"));
        Assert.assertEquals("hi", ci.getConfigNameForCategory("volt"));
        Assert.assertEquals("normal", ci.getConfigNameForCategory(""));        
        
        // Same tags and changes with another description name; only the description part is
        // expected to differ.
        ci = new ConfigurationInfo(ConfigurationState.CONFIGURED, "sim33", tags, changes, parameterView, Collections.EMPTY_LIST);
        Assert.assertEquals("sim33", ci.getDescriptionName());
        Assert.assertTrue(ci.hasChanges());
        Assert.assertEquals("normal", ci.getConfigNameForCategory(""));        
        
    }
}
