package org.galvirio.ccs.config;

import java.io.PrintWriter;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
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
        WriterProvider.setInstance(null);
    }    
    /**
     * Test the findMatchingConfigurations method for several descriptions and categories
     * @throws Exception
     */
    @Test
    public void testFindAvailableConfigurations() throws Exception {
        // Each row is {description, configuration name, category}. An empty name or category means
        // the default one.
        String[][] configNames = new String[][]{{"desc1","configA1","catA"},{"desc1","","catA"},{"desc1","configB2","catB"},{"desc2","configD1",""},{"desc2","configD2",""},{"desc2","",""} };
        PrintWriter printWriter;
        for(String[] config: configNames){
            printWriter = writerProvider.getConfigurationWriter(config[0], config[1], config[2]);
            printWriter.print("something");
            printWriter.flush();
            printWriter.close();
        }

        // Matches are limited to the given description and category. The empty name counts as a
        // configuration.
        Set<String> res = writerProvider.findMatchingConfigurations("desc1","catA");
        Assert.assertEquals(2,res.size());
        Assert.assertTrue(res.contains("configA1"));
        Assert.assertTrue(res.contains(""));

        res = writerProvider.findMatchingConfigurations("desc1","catB");
        Assert.assertEquals(1,res.size());
        Assert.assertTrue(res.contains("configB2"));

       
        // desc2's default category has three names, including "".
        res = writerProvider.findMatchingConfigurations("desc2","");
        Assert.assertEquals(3,res.size());
        Assert.assertTrue(res.contains("configD1"));
        Assert.assertTrue(res.contains("configD2"));
        Assert.assertTrue(res.contains(""));
    }
    
    
    @Test
    public void testSaveAndLoadConfiguration() {
    }

    
}
