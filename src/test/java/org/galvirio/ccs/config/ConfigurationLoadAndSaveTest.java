package org.galvirio.ccs.config;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.galvirio.ccs.config.utilities.ConfigUtils;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

/**
 * Test configuration loading and saving, including the safe configuration
 */
public class ConfigurationLoadAndSaveTest extends CcsTestCaseTemplate {

       
    private ConfigurationWriterProvider writer;
    private ConfigurationHandlerSet chs;    
    private AnnotatedClass obj;    
    private AnnotatedClass obj2;
    
    private final String tagName = "withCategories";

    /**
     * create the configuration writer provider
     */
    @Before
    public void init() {
        writer = new ConfigurationWriterProvider();
    }
    
    /**
     * clear up the changes made to writer provider
     */
    @After
    public void tearDown() {
        // Clears the process-wide writer provider so the next test cannot reuse the one from this
        // test.
        WriterProvider.setInstance(null);
    }
    
    /**
     * Tests the retrieval of the safe configuration and its priority
     * over other configuration files
     */
    @Test
    public void testSafeConfiguration() throws Exception {
        // A safe file for category cat2 and one for the default ("") category. This shows that
        // each category's safe values are read at initialization.
        PrintWriter pw = writer.getConfigurationWriter(tagName, "safe", "cat2");
        pw.println("someName//parm2=10");
        pw.flush();
        pw.close();  
                
        pw = writer.getConfigurationWriter(tagName, "safe", "");
        pw.println("someName//finalString=safe");
        pw.flush();
        pw.close();                
        
        obj = new AnnotatedClass();    
        chs = new ConfigurationHandlerSetBuilder()
                .addConfigurationHandlerForObject("someName", obj)
                .initialize(tagName)
                .get();
        
        //verify that the initialized values are the safe values
        Assert.assertEquals(10, obj.getParm2());
        Assert.assertEquals(obj.getFinalString(), "safe", obj.getFinalString());
        
        //verify that load category does not remove these values
        chs.loadCategories(ConfigUtils.parseConfigurationStringWithDefaults(chs.getCategorySet(), new String[]{}));
        Assert.assertEquals("the initial value for parm2 should be the one dictated by the safe configuration file",
                10, obj.getParm2());
    }
    
     /**
     * Tests the retrieval of the safe configuration and its priority
     * over node tags (when initializing) and its priority
     * over other configuration files
     */
    @Test
    public void testSafeConfigurationOverwrittenByNodeTags() throws Exception {
        PrintWriter pw = writer.getConfigurationWriter(tagName, "safe", "cat2");
        pw.println("someName//parm2=10");
        pw.flush();
        pw.close();  
                
        pw = writer.getConfigurationWriter(tagName, "safe", "");
        pw.println("someName//finalString=safeFromFile");
        pw.flush();
        pw.close();                
        
        obj = new AnnotatedClass();    
        obj2 = new AnnotatedClass();  
        Map<Object, Object> nodeTags = new HashMap<>();
        // A non-String key and a name that matches no parameter are mixed in. Initialization must
        // ignore them and not fail.
        nodeTags.put(new Object(), new Object());
        nodeTags.put("notAParm", "notAVal");
        // This loses to the safe file: finalString is expected to be "safeFromFile".
        nodeTags.put("someName/finalString", "safeFromNodeTag");
        // otherName has no safe file entry, so this node tag supplies parm2 = 15.
        nodeTags.put("otherName/parm2", "15");
        chs = new ConfigurationHandlerSetBuilder()
                .addConfigurationHandlerForObject("someName", obj)
                .addConfigurationHandlerForObject("otherName", obj2)
                .initialize(tagName, nodeTags)
                .get();
        
        //verify that the initialized values are the safe values
        Assert.assertEquals(10, obj.getParm2());
        Assert.assertEquals(obj.getFinalString(), "safeFromFile", obj.getFinalString());
        Assert.assertEquals(15, obj2.getParm2());
        
        //verify that load category does not remove these values
        chs.loadCategories(ConfigUtils.parseConfigurationStringWithDefaults(chs.getCategorySet(), new String[]{}));
        Assert.assertEquals("the initial value for parm2 should be the one dictated by the safe configuration file",
                10, obj.getParm2());
    }
    
    /**
     * Tests that an invalid safe configuration file
     * makes the initialization fail
     */
    @Test
    public void testSafeConfigurationFails() throws Exception {
        PrintWriter pw = writer.getConfigurationWriter(tagName, "safe", "");
        // The test expects this value for annotatedDouble (range 0..10) to be rejected.
        // Initialization must then fail instead of falling back.
        pw.println("someName//annotatedDouble=11");
        pw.flush();
        pw.close();  
               
        obj = new AnnotatedClass(); 
        
        try {
            chs = new ConfigurationHandlerSetBuilder()
                    .addConfigurationHandlerForObject("someName", obj)
                    .initialize(tagName)
                    .get();
        } catch (RuntimeException ex) {
            Assert.assertTrue(ex.getMessage(), ex.getMessage().contains("could not load safe configuration"));
            // Expected path: the exception's message names the failing safe configuration.
            return;
        }
        
        Assert.fail("an exception should have been thrown");
    }    
    
    /**
     * Tests saving a startup configuration and loading it over the safe configuration
     */
    @Test
    public void testStartupConfiguration() throws Exception {              
             
        obj = new AnnotatedClass();
        chs = new ConfigurationHandlerSetBuilder()
                .addConfigurationHandlerForObject("someName", obj)
                .initialize(tagName)
                .get();
        
        //saving default parameters to conf file
        chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(chs.getCategorySet(), new String[]{"conf"}));

        Properties props = writer.getConfigurationProperties(tagName, "conf", "");
        // The six default-category parameters but the final one are expected in the saved "conf"
        // file.
        Assert.assertEquals("properties file size", 5, props.size());        
        
        PrintWriter pw = writer.getConfigurationWriter(tagName, "safe", "");
        pw.println("someName//finalString=safe");
        pw.println("someName//annotatedDouble=5.0");
        pw.flush();
        pw.close();    
        
        obj = new AnnotatedClass();
        chs = new ConfigurationHandlerSetBuilder()
                .addConfigurationHandlerForObject("someName", obj)
                .initialize(tagName)
                .get();
        
        Assert.assertEquals("safe", obj.getFinalString());
        // The new safe file applies at initialization: 5.0 instead of the value saved in "conf".
        Assert.assertEquals("annotatedDouble", 5.0, obj.getDouble(), 0.1);
        
        // Loading "conf" explicitly replaces the safe value with the saved one (3.14).
        chs.loadCategories(ConfigUtils.parseConfigurationString(chs.getCategorySet(), new String[]{"conf"}));
        Assert.assertEquals("annotatedDouble", 3.14, obj.getDouble(), 0.1);
    }    
}
