package org.galvirio.ccs.config;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.galvirio.ccs.config.utilities.ConfigUtils;
import org.galvirio.ccs.framework.ConfigurationServiceException;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

/**
 * main and son are the same type, so both contribute to categories "", catA and catB. Only main's
 * values are checked.
 */
public class ConfigurationLoadingWithCategoriesTest extends CcsTestCaseTemplate {
    private ConfigurationWriterProvider writerProvider;
    private ConfigurationHandlerSet chs;
    private ComponentWithCategories main;
    private ComponentWithCategories son;
    
    private final String tagName = "withCategories";
    private Set<String> categories;    

    /**
     * initialize data for the configuration tests
     */
    @Before
    public void init() throws Exception {
        writerProvider = new ConfigurationWriterProvider();          
                
        main = new ComponentWithCategories();
        son = new ComponentWithCategories();

        // The category set is taken from the registered objects, so it must be read after the
        // builder has initialized them.
        chs = new ConfigurationHandlerSetBuilder()
                .addConfigurationHandlerForObject("son", son)
                .addConfigurationHandlerForObject("main", main)
                .initialize(tagName).get();
        
        categories = chs.getCategorySet();        
        
        // Load the default configuration of every category so each test starts from the same
        // tagged state.
        chs.loadCategories(ConfigUtils.parseConfigurationStringWithDefaults(categories, new String[]{}));
   }
    
    /**
     * clear up the changes made to writer provider
     */
    @After
    public void tearDown() {      
        WriterProvider.setInstance(null);
    }
    
    
    /**
     * test separate cases with set of operation that modifies the configured
     * values and check whether the correct ones get saved to right category
     * 
     * Category A (catA) contains the parameter confValA of the main module
     * 
     * Category B (catB) contains the parameter confValB of the main module
     * 
     * default category contains the confValD0, D1 and D2 parameters (and all the other ones)
     */
    @Test
    public void testConfigurationOperationSequence() throws Exception {              
	
	/*
	 * set the default category value to 0 and the values of categories A and B to 1 and 2
	 */	
	chs.setSingleParameter("main", "confValD0", "0");
	chs.setSingleParameter("main", "confValA", "1");
	chs.setSingleParameter("main", "confValB", "2");
	
	// save changes
	chs.saveChangesForCategories(chs.getTaggedCategoriesForCats(chs.getCategorySet()) );

	// getConfValues is ordered {confValD0, confValD1, confValD2, confValA, confValB}.
	Assert.assertArrayEquals(new int[]{0, 0, 0, 1, 2}, main.getConfValues());	
	Properties props = writerProvider.getConfigurationProperties(tagName, "", "");	
	Assert.assertEquals("confValD0", "0", props.get("main/confValD0"));
	props = writerProvider.getConfigurationProperties(tagName, "", "catA");
	Assert.assertEquals("confValA : ", "1", props.getProperty("main/confValA"));
	props = writerProvider.getConfigurationProperties(tagName, "", "catB");
	Assert.assertEquals("confValB : ", "2", props.getProperty("main/confValB"));	

	/*
	 * default category values changed to 3 but save changes with categories
	 */	
	chs.setSingleParameter("main", "confValD0", "3");
	// A name without a prefix targets the default category, and "cat:name" targets that category.
	// This makes D3, A1 and B2 the current tags.
	chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"D3", "catA:A1", "catB:B2"}));

	props = writerProvider.getConfigurationProperties(tagName, "D3", "");
	Assert.assertEquals("confValD : ", "3", props.getProperty("main/confValD0"));            
	props = writerProvider.getConfigurationProperties(tagName, "A1", "catA");
	Assert.assertEquals("confValA : ", "1", props.getProperty("main/confValA"));
	props = writerProvider.getConfigurationProperties(tagName, "B2", "catB");
	Assert.assertEquals("confValB : ", "2", props.getProperty("main/confValB"));	

	// Saving does not change the live values.
	Assert.assertArrayEquals(new int[]{3, 0, 0, 1, 2}, main.getConfValues());
	
	/*
	 * B category changed to 0 save changes with this category
	 */
	chs.setSingleParameter("main", "confValB", "0");
	chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"catB:B0"}));	
	
	props = writerProvider.getConfigurationProperties(tagName, "B0", "catB");
	Assert.assertEquals("confValB : ", "0", props.getProperty("main/confValB"));	
	Assert.assertArrayEquals(new int[]{3, 0, 0, 1, 0}, main.getConfValues());
	
	/*
	 *  default category changed to 7, save
	 */
	chs.setSingleParameter("main", "confValD0", "7");
	// The default category's current tag is now D3, so this overwrites D3 with 7 rather than
	// creating a new file.
	chs.saveChangesForCategories(chs.getTaggedCategoriesForCats(categories) );
	
	props = writerProvider.getConfigurationProperties(tagName, "D3", "");
	Assert.assertEquals("confValD : ", "7", props.getProperty("main/confValD0"));
	Assert.assertArrayEquals(new int[]{7, 0, 0, 1, 0}, main.getConfValues());
	
	/*
	 * default category changed to 0, A changed to 4, B changed to 2
	 */
	chs.setSingleParameter("main", "confValD0", "0");
	chs.setSingleParameter("main", "confValA", "4");
	chs.setSingleParameter("main", "confValB", "2");
	chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"D0", "catA:A4", "catB:B2"}));
	
	props = writerProvider.getConfigurationProperties(tagName, "D0", "");
	Assert.assertEquals("confValD : ", "0", props.getProperty("main/confValD0"));            
	props = writerProvider.getConfigurationProperties(tagName, "A4", "catA");
	Assert.assertEquals("confValA : ", "4", props.getProperty("main/confValA"));
	props = writerProvider.getConfigurationProperties(tagName, "B2", "catB");
	Assert.assertEquals("confValB : ", "2", props.getProperty("main/confValB"));	
 
	Assert.assertArrayEquals(new int[]{0, 0, 0, 4, 2}, main.getConfValues());
	
	/*
	 * load all 3 configurations and check the values
	 */
	chs.loadCategories(ConfigUtils.parseConfigurationStringWithDefaults(categories, new String[]{"D3", "catA:A1", "catB:B0"}));     
	Assert.assertArrayEquals(new int[]{7, 0, 0, 1, 0}, main.getConfValues());
	
	/*
	 * load the default configurations of all categories
	 */
	chs.loadCategories(ConfigUtils.parseConfigurationStringWithDefaults(categories, new String[]{}));     
	Assert.assertArrayEquals(new int[]{0, 0, 0, 1, 2}, main.getConfValues());
	
	Assert.assertEquals(3, categories.size());
	Assert.assertTrue(categories.contains(""));
	Assert.assertTrue(categories.contains("catA"));
	Assert.assertTrue(categories.contains("catB"));
    }

    /**
     * Test that when a category is loaded only configured values
     * with that category are set
     */
    @Test
    public void testLoadCategories() throws Exception {
	
	// set values
	chs.setSingleParameter("main", "confValD0", 10);
	chs.setSingleParameter("main", "confValA", 9);
	chs.setSingleParameter("main", "confValB", 8);
	
	// save values
        chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{":D1", "catA:confA1", "catB:confB1"}));
	
	Assert.assertArrayEquals(new int[]{10, 0, 0, 9, 8}, main.getConfValues());

	// save a modified confValA as confA2, then load confA1 again
	chs.setSingleParameter("main", "confValA", 7);
	chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"catA:confA2"}));

	// Only catA is loaded. confValD and confValB keep their live values, and confValA returns from
	// 7 to 9.
	chs.loadCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"catA:confA1"}));
	Assert.assertArrayEquals(new int[]{10, 0, 0, 9, 8}, main.getConfValues());
    }
    
    /**
     * Tests a combination of changing multiple categories
     * and making sure that each category is saved to the 
     * appropriate file
     */
    @Test
    public void testSaveCategories() throws Exception {
	Set<String> configForCat;

	// set all 3 parameters and save
	chs.setSingleParameter("main", "confValD0", 10);
	chs.setSingleParameter("main", "confValA", 9);
	chs.setSingleParameter("main", "confValB", 8);
	
        chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"confD1", "catB:confB1"}));
	
	Properties props = writerProvider.getConfigurationProperties(tagName, "confD1", "");
	Assert.assertEquals("confValD : ", "10", props.getProperty("main/confValD0"));
	props = writerProvider.getConfigurationProperties(tagName, "confB1", "catB");
	Assert.assertEquals("confValB : ", "8", props.getProperty("main/confValB"));	

	Assert.assertArrayEquals(new int[]{10, 0, 0, 9, 8}, main.getConfValues());
	
	// change confD and confB	
	// separate the categories
	chs.setSingleParameter("main", "confValD0", 9);
	chs.setSingleParameter("main", "confValB", 7);
	Assert.assertArrayEquals(new int[]{9, 0, 0, 9, 7}, main.getConfValues());

	// The current tags are confD1 and confB1, so these files are overwritten with 9 and 7.
	chs.saveChangesForCategories(chs.getTaggedCategoriesForCats(ConfigUtils.parseCategories(categories, new String[]{"", "catB"})) );
	
	props = writerProvider.getConfigurationProperties(tagName, "confD1", "");
	Assert.assertEquals("confValD : ", "9", props.getProperty("main/confValD0"));	
	props = writerProvider.getConfigurationProperties(tagName, "confB1", "catB");
	Assert.assertEquals("confValB : ", "7", props.getProperty("main/confValB"));
	
	// save category A
	// check that it was saved correctly
	chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"catA:confA1"}));
	
	props = writerProvider.getConfigurationProperties(tagName, "confA1", "catA");
	Assert.assertEquals("confValA : ", "9", props.getProperty("main/confValA"));	

	// test that the saved configurations of each category can be retrieved
	
	configForCat = chs.findAvailableConfigurationsForCategory("");
	Assert.assertEquals(1, configForCat.size());
	Assert.assertTrue(configForCat.contains("confD1"));

	configForCat = chs.findAvailableConfigurationsForCategory("catB");
	Assert.assertEquals(1, configForCat.size());
	Assert.assertTrue(configForCat.contains("confB1"));

	configForCat = chs.findAvailableConfigurationsForCategory("catA");
	Assert.assertEquals(1, configForCat.size());
	Assert.assertTrue(configForCat.contains("confA1"));
    }

    /**
     * test that dropping the changes makes the unsaved values
     * return to their previous values
     */
    @Test
    public void testDropCategories() throws Exception {
        int defaultValues[] = this.main.getConfValues();

	// set all 3 parameters and save
	chs.setSingleParameter("main", "confValD0", 10);
	chs.setSingleParameter("main", "confValA", 9);
	chs.setSingleParameter("main", "confValB", 8);
	
	chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"confD1", "catB:confB1"}));
	Assert.assertArrayEquals(new int[]{10, 0, 0, 9, 8}, main.getConfValues());
	
	// D and B were saved, so they keep 10 and 8. A was never saved, so it returns to its initial
	// value.
	chs.dropChangesForCategories(categories);
	Assert.assertArrayEquals(new int[]{10, defaultValues[1], defaultValues[2], defaultValues[3], 8}, main.getConfValues());
    }

    @Test
    public void testResetConfiguration() throws Exception {

	int initialValues[] = this.main.getConfValues();
	// set all 3 parameters
	chs.setSingleParameter("main", "confValD0", 10);
	chs.setSingleParameter("main", "confValA", 9);
	chs.setSingleParameter("main", "confValB", 8);
		
	// drop changes for A and B
	chs.dropChangesForCategories(ConfigUtils.parseCategories(categories, new String[]{"catA", "catB"}));

	// save only configurations for the default category
	chs.saveChangesForCategories(chs.getTaggedCategoriesForCats(categories) );
	
	Assert.assertArrayEquals("main module config values : " + Arrays.toString(this.main.getConfValues()) , new int[]{10, initialValues[1], initialValues[2], initialValues[3], initialValues[4]}, main.getConfValues());

    }

    @Test
    public void testMissingConfigurationAndFailedSave() throws Exception {
        InMemoryFileWriterProvider.ALWAYS_FIND_FILENAME = false;
        try {
            chs.loadCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"catA:none"}));
            Assert.fail("a configuration that was never saved can't be loaded");
        } catch (IllegalArgumentException ex) {
            Assert.assertTrue(ex.getMessage(), ex.getMessage().contains("none"));
        } finally {
            InMemoryFileWriterProvider.ALWAYS_FIND_FILENAME = true;
        }
        InMemoryFileWriterProvider.FAIL_ONCE_TO_GET_WRITER = true;
        try {
            chs.saveChangesForCategories(ConfigUtils.parseConfigurationString(categories, new String[]{"catA:A9"}));
            Assert.fail("the writer fails");
        } catch (ConfigurationServiceException ex) {
            // the category keeps its current name
            Assert.assertEquals("", chs.getTaggedCategoriesForCats(categories).get("catA"));
        }
    }
}
