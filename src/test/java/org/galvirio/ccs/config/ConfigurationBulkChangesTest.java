/*
 * Registers three BulkChangeComponents, main, son1 and son2, and checks the results of
 * commitBulkChange. A validation failure is expected to keep every submitted change and alter no
 * value. A setting failure drops all submitted changes: components set before the failing one keep
 * the new values, and later ones keep their initial values. Fields changed outside the request,
 * during validation or setting, must be reported as a BulkSettingException. The helper
 * submitChanges sends info, min, max and value in that order.
 */
package org.galvirio.ccs.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

public class ConfigurationBulkChangesTest extends CcsTestCaseTemplate {

    private final static Map<String, BulkChangeComponent> comps = new LinkedHashMap<String, BulkChangeComponent>();
    private final static String tag = "withBulkSetting";
    private ConfigurationHandlerSet chs;
    /**
     * Arrays follow getConfValues order. changesValNOK has min 8 greater than max 6 and fails
     * validation. changesSettingMaxNOK passes validation but its max 101 exceeds the setting limit
     * of 100. changesSettingMinNOK passes validation (min -10 is not greater than 60) but its
     * negative min is rejected at setting.
     */
    private final Object[] changesOK = new Object[]{"OK", 3, 8, 6.28};
    private final Object[] changesValNOK = new Object[]{"NOK", 8, 6, 6.28};
    private final Object[] changesSettingMaxNOK = new Object[]{"NOK", 8, 101, 6.28};
    private final Object[] changesSettingMinNOK = new Object[]{"NOK", -10, 60, 6.28};
    private Object[] initVals;

    @Before
    public void initAgents() throws Exception {
        comps.put("main", new BulkChangeComponent());
        comps.put("son1", new BulkChangeComponent());
        comps.put("son2", new BulkChangeComponent());
        chs = new ConfigurationHandlerSet();
        for (Map.Entry<String, BulkChangeComponent> entry : comps.entrySet()) {
            chs.addConfigurationHandlerForObject(entry.getKey(), entry.getKey(), entry.getValue());
        }
        chs.initialize(tag);
        // Taken from main only. All three components start with the same defaults, {"", 0, 10,
        // 3.14}, so this array serves as the baseline for each of them.
        initVals = comps.get("main").getConfValues();
    }

    @Test
    public void testCommitBulkChangesFailsAtValidation() throws Exception {
        submitChanges("main", changesOK);
        submitChanges("son1", changesValNOK);
        submitChanges("son2", changesOK);

        try {
            chs.commitBulkChange(null);
            Assert.fail();
        } catch (BulkValidationException ex) {
            for (String key : comps.keySet()) {
                // The value 4 is the four submitChange calls made per component by submitChanges.
                Assert.assertEquals("submitted changes should not have been dropped for " + key, 4, chs.getSubmittedChangesForComponent(key).size());
            }
            Assert.assertTrue(ex.getCause().getMessage(), ex.getCause().getMessage().contains("min greater than max"));
        }

        for (String key : comps.keySet()) {
            Assert.assertArrayEquals("values should not have changed for " + key, initVals, comps.get(key).getConfValues());
        }
    }

    @Test
    public void testFailsAtValidation() throws Exception {
        try {
            // The value is passed as a String. After the expected validation failure, no change
            // may remain pending.
            chs.setSingleParameter("son1", "min", "10000");                      
            Assert.fail();
        } catch (BulkValidationException e) {            
        } 
        
        Assert.assertFalse(chs.hasSubmittedChanges());
    }

    @Test
    public void testCommitBulkChangesSucceeds() throws Exception {
        submitChanges("son1", changesOK);
        submitChanges("son2", changesOK);
        submitChanges("main", changesOK);

        // After a successful commit the pending changes are expected to be cleared; only main is
        // checked.
        chs.commitBulkChange(null);
        Assert.assertArrayEquals("changes should have been applied", changesOK, comps.get("main").getConfValues());
        Assert.assertArrayEquals("changes should have been applied", changesOK, comps.get("son1").getConfValues());
        Assert.assertArrayEquals("changes should have been applied", changesOK, comps.get("son2").getConfValues());
        Assert.assertEquals(0, chs.getSubmittedChangesForComponent("main").size());
    }

    @Test
    public void testSetSingleParameter() throws Exception {

        
        // One change is left pending for main. The direct set of max is expected to throw, and the
        // earlier submitted min must still be pending afterwards, giving a count of 1.
        chs.submitChange("main", "min", 11);
        try{
            chs.setSingleParameter("main", "max", 13);
            Assert.fail();
        } catch(Exception e){}

        Assert.assertEquals(1, chs.getSubmittedChangesForComponent("main").size());
    }

    @Test
    public void testCommitBulkChangesFailsAtBulkSetting() throws Exception {
        submitChanges("main", changesOK);
        submitChanges("son1", changesSettingMaxNOK);
        submitChanges("son2", changesOK);

        try {
            chs.commitBulkChange(null);
            Assert.fail("an exception should have been thrown");
        } catch (BulkSettingException ex) {
            Throwable cause = ex.getCause();
            Assert.assertTrue(cause instanceof IllegalArgumentException);
            for (String name : comps.keySet()) {
                Assert.assertEquals("all changes should have been dropped", 0, chs.getSubmittedChangesForComponent(name).size());
            }
        }
        // main was set before son1 failed, so main holds changesOK while son1 and son2 keep their
        // initial values.
        Assert.assertArrayEquals("should have been set", changesOK, comps.get("main").getConfValues());
        Assert.assertArrayEquals("nothing should have been changed", initVals, comps.get("son1").getConfValues());
        Assert.assertArrayEquals("nothing should have been changed", initVals, comps.get("son2").getConfValues());
    }

    @Test
    public void testCommitBulkChangesFailsHalfwayAtBulkSetting() throws Exception {
        // Only son1 has changes. setParameterBulk stores max 60 before rejecting min -10, so son1
        // ends with min 0, max 60 and value still 3.14.
        submitChanges("son1", changesSettingMinNOK);

        try {
            chs.commitBulkChange(null);
            Assert.fail("an exception should have been thrown");
        } catch (BulkSettingException ex) {
            Throwable cause = ex.getCause();
            Assert.assertTrue(cause instanceof IllegalArgumentException);
            Assert.assertTrue(cause.getMessage(), cause.getMessage().contains("min cannot be negative"));
            Assert.assertEquals(0, chs.getSubmittedChangesForComponent("main").size());
        }
        BulkChangeComponent son1 = comps.get("son1");
        Assert.assertEquals(0, son1.getMin());
        Assert.assertEquals(60, son1.getMax());
        Assert.assertEquals(3.14,son1.getValue(),0);
    }

    @Test
    public void testSpuriousChangeAtValidationStep() throws Exception {
        submitChanges("main", changesOK);
        submitChanges("son1", changesOK);
        submitChanges("son2", changesOK);

        BulkChangeComponent son1 = comps.get("son1");
        // During validation son1 doubles value from 3.14 to 6.28. The error must name
        // "son1/value", and son1 shows that one change only.
        son1.setSpuriousValidation(true);
        try {
            chs.commitBulkChange(null);
            Assert.fail();
        } catch (BulkSettingException ex) {
            for (String key : comps.keySet()) {
                Assert.assertEquals("submitted changes should have been dropped " + key, 0, chs.getSubmittedChangesForComponent(key).size());
            }
            Assert.assertTrue(ex.getMessage(), ex.getMessage().contains("son1/value"));
        }

        Assert.assertArrayEquals("values should not have changed for main", initVals, comps.get("main").getConfValues());
        Assert.assertArrayEquals("1 value should have changed for son1", new Object[]{"", 0, 10, 6.28}, comps.get("son1").getConfValues());
        Assert.assertArrayEquals("values should not have changed for son2", initVals, comps.get("son2").getConfValues());
    }

    @Test
    public void testSpuriousChangeAtSettingStep() throws Exception {

        submitChanges("main", changesOK);
        submitChanges("son1", changesOK);
        submitChanges("son2", changesOK);

        BulkChangeComponent son1 = comps.get("son1");
        // son1 applies max 8 and min 3, then doubles min to 6 and changes hiddenParm. main is
        // already set and son2 stays at its initial values.
        son1.setSpuriousSetting(true);
        try {
            chs.commitBulkChange(null);
            Assert.fail();
        } catch (BulkSettingException ex) {
            ex.printStackTrace();
            for (String key : comps.keySet()) {
                Assert.assertEquals("submitted changes should have been dropped " + key, 0, chs.getSubmittedChangesForComponent(key).size());
            }
            Throwable cause = ex.getCause();
            Assert.assertTrue(cause.getMessage(), cause.getMessage().contains("expected"));
        }

        Assert.assertArrayEquals("values should have been correctly applied for main", changesOK, comps.get("main").getConfValues());
        Assert.assertArrayEquals("son1 has spurious changes", new Object[]{"", 6, 8, 3.14}, comps.get("son1").getConfValues());
        Assert.assertArrayEquals("values should not have changed for son2", initVals, comps.get("son2").getConfValues());
    }

    /**
     * Submits the four parameters in the same order as the arrays passed in.
     */
    private void submitChanges(String component, Object[] changes) {
        chs.submitChange(component, "info", changes[0]);
        chs.submitChange(component, "min", changes[1]);
        chs.submitChange(component, "max", changes[2]);
        chs.submitChange(component, "value", changes[3]);
    }
}
