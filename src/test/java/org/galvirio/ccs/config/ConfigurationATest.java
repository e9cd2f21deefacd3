/*
 * Runs single-parameter and bulk changes against one AnnotatedClass, registered as "someName" in a
 * fresh ConfigurationHandlerSet that is initialized with "validationTest" before each test. The
 * tests expect a BulkValidationException when a final flag or range constraint is violated. They
 * expect a BulkSettingException when a changer method throws. The map test expects both a Map
 * value and its bracketed text form to be accepted.
 */
package org.galvirio.ccs.config;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

public class ConfigurationATest extends CcsTestCaseTemplate {
    private final static String tag = "validationTest";
    
     private ConfigurationHandlerSet chs;   
    
    @Before
    public void initAgents() throws Exception {
        chs = new ConfigurationHandlerSet();            
        chs.addConfigurationHandlerForObject("someName", "someName", new AnnotatedClass());
        chs.initialize(tag);
    }

   
    @Test
    public void testStaticParameterModification() throws Exception {
        try {
            // finalString is declared isFinal, so the direct cause is expected to be an
            // IllegalStateException saying it is "not modifiable at runtime".
            chs.setSingleParameter("someName", "finalString", "newValue");
            Assert.fail();
        } catch (BulkValidationException ex) {
            Throwable cause = ex.getCause();
            Assert.assertTrue(cause instanceof IllegalStateException);
            Assert.assertTrue(cause.getMessage().contains("not modifiable at runtime"));
        }
    }

        @Test
    public void testConstraintRangeCheck() throws Exception {
        try {
            chs.setSingleParameter("someName", "annotatedDouble", -1);
            Assert.fail();
        } catch (BulkValidationException ex) {
            // The range error sits two levels down: it is the cause of the exception's cause.
            Throwable cause = ex.getCause().getCause();
            Assert.assertTrue(cause.getClass().getSimpleName(), cause instanceof IllegalArgumentException);
            Assert.assertTrue(cause.getMessage().contains("range"));
        }
        try {
            // The value -1 for annotatedDouble fails the range check even though 0 for parm2 is
            // valid, so the whole commit fails at validation.
            chs.submitChange("someName", "annotatedDouble", -1);
            chs.submitChange("someName", "parm2",0);
            chs.commitBulkChange(null);
            Assert.fail();
        } catch (BulkValidationException ex) {
            Throwable cause = ex.getCause().getCause();
            Assert.assertTrue(cause instanceof IllegalArgumentException);
            Assert.assertTrue(cause.getMessage().contains("range"));
        }
    }

    @Test
    public void testConfigChangerSetterFails() {
        try {
            // The value 0 is inside the 0..10 range and passes validation. parm2 -1 then makes
            // setParm2 throw during the setting step, which gives a BulkSettingException.
            chs.submitChange("someName","annotatedDouble",0);
            chs.submitChange("someName","parm2",-1);
            chs.commitBulkChange(null);
            Assert.fail();
        } catch (BulkSettingException e) {
        }
    }

    @Test
    public void testMapSetting() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("min", 20);
        map.put("max", 97);
        try {                       
            // The map has two entries, within maxLength 4. annotatedMap is then given in text form as
            // bracketed key:value pairs.
            chs.setSingleParameter("someName","annotatedMap",map);            
            chs.setSingleParameter("someName","annotatedMap","[min:13,max:41]");            
        } catch (Exception ex) {
            Assert.fail(ex.getMessage());
        }
    }

}
