package org.galvirio.ccs.config;

import java.lang.reflect.Field;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.utilities.structs.ViewValue;

/**
 * Exercises secret resolution through {@link ConfigurationParameterHandler#convert}.
 * The cases below cover:
 * <ul>
 *   <li>a marker is resolved to the plaintext secret value,</li>
 *   <li>the returned {@link org.galvirio.ccs.utilities.structs.ViewValue} view is the
 *       original marker, not the plaintext,</li>
 *   <li>a missing key, marker-on-non-final, or missing file causes an
 *       abort, and</li>
 *   <li>non-marker values pass through untouched.</li>
 * </ul>
 */
public class SecretResolutionConvertTest {

    /** Plain holder used as a parent object for the handlers under test. */
    public static class Holder {
        /**
         * Markers are accepted only on parameters declared with isFinal = true; see
         * markerOnNonFinalParameterAborts.
         */
        @ConfigurationParameter(isFinal = true)
        private String dbPassword = "";   // a secret-shaped string value
        @ConfigurationParameter(isFinal = true)
        private String connection = "";   // a secret-shaped string value
        @ConfigurationParameter
        private String nonFinalSecret = ""; // a NON-final field, to test the isFinal rule
    }

    /**
     * The shorthand lookup key is componentName/fieldName, so the component name passed here picks
     * the entry read from the secret file.
     */
    private ConfigurationParameterHandler handlerFor(final String fieldName, final String componentName) throws Exception {
        Field f = Holder.class.getDeclaredField(fieldName);
        return new ConfigurationParameterHandler(componentName, null, f, new Holder(), null);
    }

    @Before
    public void clearCache() {
        // Clears the static file cache so each test reads the secret file afresh.
        SecretFileCache.clearForTesting();
    }

    @Test
    public void shorthandResolvesToPlaintext() throws Exception {
        // field "dbPassword"; component "secretComp" -> key "secretComp/dbPassword" = s3cr3t-pw
        ConfigurationParameterHandler h = handlerFor("dbPassword", "secretComp");
        ViewValue vv = h.convert("@SECRET(test_secrets.properties)");
        Assert.assertEquals("s3cr3t-pw", vv.getValue());
    }

    @Test
    public void viewKeepsMarkerNotPlaintext() throws Exception {
        ConfigurationParameterHandler h = handlerFor("dbPassword", "secretComp");
        ViewValue vv = h.convert("@SECRET(test_secrets.properties)");
        // The view keeps the marker text so the plaintext secret does not appear wherever the view
        // is shown.
        Assert.assertEquals("@SECRET(test_secrets.properties)", vv.getView());
        Assert.assertFalse(String.valueOf(vv.getView()).contains("s3cr3t-pw"));
    }

    @Test
    public void templateResolvesEmbeddedSecret() throws Exception {
        ConfigurationParameterHandler h = handlerFor("connection", "anyComp");
        // resolves ${db.password} -> tmpl-pw inside a simple comma-free template
        ViewValue vv = h.convert("@SECRET(test_secrets.properties, jdbc://host/db?password=${db.password}&x=1)");
        Assert.assertEquals("jdbc://host/db?password=tmpl-pw&x=1", vv.getValue());
        Assert.assertFalse(String.valueOf(vv.getView()).contains("tmpl-pw"));
    }

    @Test
    public void nonMarkerValuePassesThroughUnchanged() throws Exception {
        // A normal value is not a marker, so it is returned unchanged as both value and view.
        ConfigurationParameterHandler h = handlerFor("dbPassword", "secretComp");
        ViewValue vv = h.convert("just-a-plain-value");
        Assert.assertEquals("just-a-plain-value", vv.getValue());
        Assert.assertEquals("just-a-plain-value", vv.getView());
    }

    @Test
    public void missingKeyAborts() throws Exception {
        // The file exists but has no key for this component, so only the missing-key failure is
        // exercised.
        ConfigurationParameterHandler h = handlerFor("dbPassword", "noSuchComponent");
        try {
            h.convert("@SECRET(test_secrets.properties)");
            Assert.fail("expected abort: file has no key noSuchComponent/dbPassword");
        } catch (IllegalArgumentException ex) {
            Assert.assertTrue(ex.getMessage().contains("test_secrets.properties"));
        }
    }

    @Test
    public void markerOnNonFinalParameterAborts() throws Exception {
        // a marker on a non-final parameter is rejected, even though the
        // file/key would otherwise resolve cleanly.
        ConfigurationParameterHandler h = handlerFor("nonFinalSecret", "secretComp");
        try {
            h.convert("@SECRET(test_secrets.properties)");
            Assert.fail("expected abort: @SECRET marker on a non-final parameter");
        } catch (IllegalArgumentException ex) {
            // The message carries the full parameter path and names the isFinal attribute.
            Assert.assertTrue(ex.getMessage().contains("secretComp/nonFinalSecret"));
            Assert.assertTrue(ex.getMessage().contains("isFinal"));
        }
    }

    @Test
    public void missingFileAborts() throws Exception {
        ConfigurationParameterHandler h = handlerFor("dbPassword", "secretComp");
        try {
            h.convert("@SECRET(no_such_secret_file.properties)");
            Assert.fail("expected abort: secret file not found");
        } catch (IllegalArgumentException ex) {
            // A missing file surfaces as IllegalArgumentException naming the file, the same
            // exception type as the other failures.
            Assert.assertTrue(ex.getMessage().contains("no_such_secret_file.properties"));
        }
    }
}
