/*
 * Covers two ways of storing configurations. The first test writes entries through an in-memory
 * ConfigurationWriterProvider and checks that findMatchingConfigurations filters them by both
 * description and category. The second test saves and loads through FileConfigurationProxy in a
 * temporary directory named by the org.galvirio.ccs.workdir property, and checks the file name and
 * the values read back.
 */
package org.galvirio.ccs.config;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.galvirio.ccs.bus.data.ConfigurationParameterInfo;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

/**
 * This class tests finding configurations by category
 *
 */
public class LocalConfigurationProxyTest extends CcsTestCaseTemplate {

    private static final String[] cats = new String[]{"","catA","catB"};
    
    private ConfigurationWriterProvider writerProvider;
    /**
     * create the configuration writer provider
     */
    @Before
    public void initTest() {
        writerProvider = new ConfigurationWriterProvider();
    }

    /**
     * clear up the changes made to writer provider
     */
    @After
    public void tearDown() {
        // Resets the shared WriterProvider instance so that what one test writes is not seen by
        // the next.
        WriterProvider.setInstance(null);
    }    
    /**
     * Test the findMatchingConfigurations method for several descriptions and categories
     * @throws Exception
     */
    @Test
    public void testFindAvailableConfigurations() throws Exception {
        // Each row is {description, configuration name, category}; an empty configuration name
        // counts as a name of its own. Expected matches: desc1/catA gives configA1 and "", so 2;
        // desc1/catB gives configB2, so 1; desc2/"" gives configD1, configD2 and "", so 3.
        String[][] configNames = new String[][]{{"desc1","configA1","catA"},{"desc1","","catA"},{"desc1","configB2","catB"},{"desc2","configD1",""},{"desc2","configD2",""},{"desc2","",""} };
        PrintWriter printWriter;
        for(String[] config: configNames){
            printWriter = writerProvider.getConfigurationWriter(config[0], config[1], config[2]);
            // The content is never read; only the existence of each written entry matters for
            // matching.
            printWriter.print("something");
            printWriter.flush();
            printWriter.close();
        }

        Set<String> res = writerProvider.findMatchingConfigurations("desc1","catA");
        Assert.assertEquals(2,res.size());
        Assert.assertTrue(res.contains("configA1"));
        Assert.assertTrue(res.contains(""));

        res = writerProvider.findMatchingConfigurations("desc1","catB");
        Assert.assertEquals(1,res.size());
        Assert.assertTrue(res.contains("configB2"));

       
        res = writerProvider.findMatchingConfigurations("desc2","");
        Assert.assertEquals(3,res.size());
        Assert.assertTrue(res.contains("configD1"));
        Assert.assertTrue(res.contains("configD2"));
        Assert.assertTrue(res.contains(""));
    }
    
    
    /**
     * Saves and loads through the file provider, in the directory named by
     * org.galvirio.ccs.workdir.
     */
    @Test
    public void testSaveAndLoadConfiguration() throws Exception {
        File dir = Files.createTempDirectory("ccs").toFile();
        System.setProperty("org.galvirio.ccs.workdir", dir.getPath());
        try {
            // The test relies on the shared instance being cleared before the proxy is built, so
            // that saves go to files in the temporary directory rather than to the provider
            // created in initTest.
            WriterProvider.setInstance(null);
            ConfigurationProxy proxy = new FileConfigurationProxy("desc1");
            // Only catA is named for saving, yet parameters of both catA and catB are passed. The
            // comp/c value holds a backslash, a newline and a non-ASCII character, so reading it
            // back checks that escaping survives the round trip.
            proxy.saveChangesForCategoriesAs(Collections.singletonMap("catA", "configA1"), Arrays.asList(
                    new ConfigurationParameterInfo("comp/a", "catA", "1"), new ConfigurationParameterInfo("comp/b", "catB", "2"),
                    new ConfigurationParameterInfo("comp/c", "catA", "C:\\dir\n\u03a9")));
            // Expected file name layout: description, configuration name and category joined by
            // underscores, plus ".properties".
            Assert.assertTrue(new File(dir, "desc1_configA1_catA.properties").isFile());

            Map<String, String> names = new HashMap<>();
            names.put("catA", "configA1");
            // configB1 for catB was never written, so the expected result leaves catB out of the
            // returned map rather than failing.
            names.put("catB", "configB1");
            Map<String, Properties> loaded = proxy.loadCategories(names);
            // Only catA was saved, with only its own parameters, values read back as written.
            Assert.assertEquals(Collections.singleton("catA"), loaded.keySet());
            Map<String, String> catA = new HashMap<>();
            catA.put("comp/a", "1");
            catA.put("comp/c", "C:\\dir\n\u03a9");
            // The loaded Properties is copied into a HashMap so it is compared with the expected
            // map entry by entry.
            Assert.assertEquals(catA, new HashMap<>(loaded.get("catA")));
            Assert.assertEquals(Collections.singleton("configA1"), proxy.findAvailableConfigurationsForCategory("catA"));
        } finally {
            // The property is cleared even when an assertion fails, so later tests do not pick up
            // this temporary directory.
            System.clearProperty("org.galvirio.ccs.workdir");
        }
    }

    
}
