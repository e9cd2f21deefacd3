/*
 * Checks how ConfigurationHandlerSet registers annotated objects and applies parameter values to
 * them. Each test builds a fresh set, registers one object under the handler name "main", and,
 * where values are set, calls initialize with the tag before setSingleParameter. Registration is
 * expected to reject duplicate parameter names and non-public changer methods. A changer that does
 * not set its value is expected to be reported when that parameter is set.
 */
package org.galvirio.ccs.config;

import org.junit.Assert;
import org.junit.Test;
import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

public class ConfigurationHandlerBuilderTest extends CcsTestCaseTemplate {

    /**
     * Each test reassigns this field before using it, so no test depends on a set left behind by
     * another.
     */
    private ConfigurationHandlerSet chs;
    private AnnotatedClass obj;
    private final String tagName = "tag";

    @Test
    public void testCallToSetter() throws Exception {
        obj = new AnnotatedClass();
        chs = new ConfigurationHandlerSet();
        chs.addConfigurationHandlerForObject("main", "main", obj);

        // Values are set only after initialize, which is the order every test here follows.
        chs.initialize(tagName);
        chs.setSingleParameter("main", "parm1", "hi");
        // Passes only if setting parm1 reaches the object's setter, which records the call in
        // setterParm1Called.
        Assert.assertTrue("setter should be invoked", obj.setterParm1Called);
    }

    @Test
    public void testDuplicateNameFail() {
        chs = new ConfigurationHandlerSet();
        try {
            // otherParm is declared under the name "someParm", the same as the field above, so
            // registration must fail.
            chs.addConfigurationHandlerForObject("main", "main", new IncorrectlyAnnotated());
            Assert.fail("An exception should have been thrown");
        } catch (Exception ex) {
            // The message must name the offending class.
            Assert.assertTrue(ex.getMessage(), (ex.getMessage().contains("IncorrectlyAnnotated")));
        }
    }

    @Test
    public void testNonPublicChangerFail() {
        chs = new ConfigurationHandlerSet();
        try {
            chs.addConfigurationHandlerForObject("main", "main", new ComponentWithNonPublicChangerMethods());
            Assert.fail("An exception should have been thrown");
        } catch (IllegalArgumentException ex) {
            Assert.assertTrue(ex.getMessage(), ex.getMessage().contains("ComponentWithNonPublicChangerMethods"));
        }
    }

    @Test
    public void testChangerNotSettingTheValueFails() {
        ComponentWithChangerMethodNotSettingTheValue comp = new ComponentWithChangerMethodNotSettingTheValue();
        chs = new ConfigurationHandlerSet();
        chs.addConfigurationHandlerForObject("main", "main", comp);
        chs.initialize(tagName);
        // This first setting must succeed. Only the second one must fail, and its message must
        // give the handler and parameter joined by a slash.
        chs.setSingleParameter("main", "setValue", "changed");
        try {
            chs.setSingleParameter("main", "notSetValue", "changed");
            Assert.fail("An exception should have been thrown");
        } catch (BulkSettingException ex) {
            Assert.assertTrue(ex.getMessage(), ex.getMessage().contains("main/notSetValue"));
        }
    }

    /**
     * The failure is expected at registration, so its test never calls initialize or sets a value.
     */
    public static class IncorrectlyAnnotated {

        @ConfigurationParameter(isOptional = true)
        private volatile String someParm;

        @ConfigurationParameter(name = "someParm", isOptional = true)
        private volatile int otherParm;
    }

}
