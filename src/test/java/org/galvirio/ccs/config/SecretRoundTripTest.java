/*
 * Checks secret-marker resolution end to end. Each test builds a ConfigurationHandlerSet through
 * load, which registers components by name, seeds a ConfigurationView with marker strings keyed
 * "component/parameter", and calls initialize. The success tests then assert three things: the
 * component field holds the resolved plaintext, the live view returns the marker text unchanged,
 * and the view's properties text does not contain the plaintext. The failure tests expect a
 * RuntimeException whose innermost cause message names the offending parameter, file or key.
 * clearCache calls SecretFileCache.clearForTesting before every test.
 */
package org.galvirio.ccs.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

/**
 * Round-trip test for {@code @SECRET} markers through
 * {@link ConfigurationHandlerSet}: the marker values are loaded via
 * {@link ConfigurationHandlerSet#initialize}, the component fields receive
 * the plaintext, and the live configuration view keeps the marker token
 * without exposing the plaintext in its serialised form.
 */
public class SecretRoundTripTest extends CcsTestCaseTemplate {

    /**
     * Every fixture parameter uses this category, and load passes the same name as a singleton set
     * to initialDefaultConfiguration.
     */
    private static final String CAT = "secrets";

    /** Final (persistent) secret-bearing parameters. */
    public static class SecretComp {
        /**
         * The fixtures are final because nonFinalParameterAborts shows that a marker on a
         * parameter without isFinal is expected to abort loading.
         */
        @ConfigurationParameter(isFinal = true, category = CAT)
        private volatile String dbPassword = "";

        @ConfigurationParameter(isFinal = true, category = CAT)
        private volatile String connection = "";

        /**
         * Target of multiplePlaceholdersInOneTemplate, where one template holds several
         * placeholders.
         */
        @ConfigurationParameter(isFinal = true, category = CAT)
        private volatile String multi = "";

        public String getDbPassword() {
            return dbPassword;
        }

        public String getConnection() {
            return connection;
        }

        public String getMulti() {
            return multi;
        }
    }

    /** A second component reading its secret from a different file. */
    public static class InfluxComp {
        /**
         * Read from test_secrets2.properties in multipleSecretFiles, which checks that two secret
         * files resolve within the same initialize call.
         */
        @ConfigurationParameter(isFinal = true, category = CAT)
        private volatile String token = "";

        public String getToken() {
            return token;
        }
    }

    /** A non-final parameter: must reject a secret-marker injection. */
    public static class RuntimeComp {
        /**
         * No isFinal here, so a marker on this field is expected to fail with a message containing
         * both "runtimeComp/notSecret" and "isFinal".
         */
        @ConfigurationParameter(category = CAT)
        private volatile String notSecret = "";

        public String getNotSecret() {
            return notSecret;
        }
    }

    /**
     * A {@link ConfigurationBulkChangeHandler} whose bulk methods do nothing
     * and whose {@code @ConfigurationParameter} field starts out {@code null}.
     */
    public static class BulkComp implements ConfigurationBulkChangeHandler {
        /**
         * setParameterBulk ignores its map, so the assertion that this null-initialised field ends
         * up holding the plaintext can pass only if initialization writes the field by some other
         * route.
         */
        @ConfigurationParameter(isFinal = true, category = CAT)
        private volatile String connection;

        public String getConnection() {
            return connection;
        }

        @Override
        public void setParameterBulk(Map<String, Object> values) {
        }

        @Override
        public void validateBulkChange(Map<String, Object> values) {
        }
    }

    @Before
    public void clearCache() {
        SecretFileCache.clearForTesting();
    }

    /**
     * The varargs alternate name and component, e.g. ("secretComp", sc, "influxComp", ic)
     * registers two handlers. An odd-length array fails at index i + 1, and a non-String name
     * fails the cast. Markers are applied after the defaults, so they replace default values for
     * the same keys.
     */
    private ConfigurationHandlerSet load(
            Map<String, String> markersByPath, Object... componentsByNameThenObject) throws Exception {
        ConfigurationHandlerSet chs = new ConfigurationHandlerSet();
        for (int i = 0; i < componentsByNameThenObject.length; i += 2) {
            chs.addConfigurationHandlerForObject((String) componentsByNameThenObject[i], componentsByNameThenObject[i + 1]);
        }
        ConfigurationView cv = new ConfigurationView(ConfigurationDescription.initialDefaultConfiguration(Collections.singleton(CAT)));
        for (Map.Entry<String, String> e : markersByPath.entrySet()) {
            cv.putParameterValue(e.getKey(), e.getValue());
        }
        // All marker resolution happens inside this call, after the handlers are registered and
        // the view is filled. Resolution failures therefore surface as exceptions thrown from
        // load.
        chs.initialize("roundtrip", cv, "alias", false, true);
        return chs;
    }

    /**
     * Returns the stored string as it is, so tests can compare it verbatim with the marker,
     * including the space after the comma in template markers.
     */
    private static String viewValue(ConfigurationHandlerSet chs, String comp, String parm) {
        return chs.getLiveConfigurationView().getValuesForComponent(comp).get(parm);
    }

    /**
     * Plaintext leakage is checked by a substring search over the string form of the whole
     * properties object.
     */
    private static String serializedText(ConfigurationHandlerSet chs) {
        return chs.getLiveConfigurationView().getAsProperties().toString();
    }

    @Test
    public void shorthandRoundTrip() throws Exception {
        SecretComp c = new SecretComp();
        // The shorthand yields s3cr3t-pw, while ${db.password} in templates yields tmpl-pw, so the
        // shorthand does not resolve through the db.password key.
        ConfigurationHandlerSet chs = load(Collections.singletonMap("secretComp/dbPassword", "@SECRET(test_secrets.properties)"), "secretComp", c);
        Assert.assertEquals("s3cr3t-pw", c.getDbPassword());
        Assert.assertEquals("@SECRET(test_secrets.properties)", viewValue(chs, "secretComp", "dbPassword"));
        Assert.assertFalse(serializedText(chs).contains("s3cr3t-pw"));
    }

    @Test
    public void bareFormRoundTrip() throws Exception {
        SecretComp c = new SecretComp();
        // The bare marker names no file, yet it resolves to default-file-pw, a value no marker
        // here reads from test_secrets.properties.
        ConfigurationHandlerSet chs = load(Collections.singletonMap("secretComp/dbPassword", "@SECRET"), "secretComp", c);
        Assert.assertEquals("default-file-pw", c.getDbPassword());
        Assert.assertEquals("@SECRET", viewValue(chs, "secretComp", "dbPassword"));
        Assert.assertFalse(serializedText(chs).contains("default-file-pw"));
    }

    @Test
    public void templateRoundTrip() throws Exception {
        SecretComp c = new SecretComp();
        String marker = "@SECRET(test_secrets.properties, jdbc://h/db?password=${db.password}&x=1)";
        ConfigurationHandlerSet chs = load(Collections.singletonMap("secretComp/connection", marker), "secretComp", c);
        Assert.assertEquals("jdbc://h/db?password=tmpl-pw&x=1", c.getConnection());
        Assert.assertEquals(marker, viewValue(chs, "secretComp", "connection"));
        Assert.assertFalse(serializedText(chs).contains("tmpl-pw"));
    }

    @Test
    public void bulkChangeHandlerComponentFieldGetsPlaintext() throws Exception {
        BulkComp c = new BulkComp();
        String marker = "@SECRET(test_secrets.properties, jdbc://h/db?password=${db.password}&x=1)";
        // Same template as templateRoundTrip, but through a bulk-change handler whose bulk methods
        // do nothing.
        ConfigurationHandlerSet chs = load(Collections.singletonMap("bulkComp/connection", marker), "bulkComp", c);
        Assert.assertEquals("jdbc://h/db?password=tmpl-pw&x=1", c.getConnection());
        Assert.assertEquals(marker, viewValue(chs, "bulkComp", "connection"));
        Assert.assertFalse(serializedText(chs).contains("tmpl-pw"));
    }

    @Test
    public void multiplePlaceholdersInOneTemplate() throws Exception {
        SecretComp c = new SecretComp();
        // A repeated placeholder is substituted at every occurrence, so
        // ${multi.a}-${multi.b}-${multi.a} becomes AA-BB-AA.
        String marker = "@SECRET(test_secrets.properties, ${multi.a}-${multi.b}-${multi.a})";
        ConfigurationHandlerSet chs = load(Collections.singletonMap("secretComp/multi", marker), "secretComp", c);
        Assert.assertEquals("AA-BB-AA", c.getMulti());
        Assert.assertEquals(marker, viewValue(chs, "secretComp", "multi"));
        Assert.assertFalse(serializedText(chs).contains("AA-BB"));
    }

    @Test
    public void multipleParametersShareOneFile() throws Exception {
        SecretComp c = new SecretComp();
        Map<String, String> markers = new HashMap<>();
        markers.put("secretComp/dbPassword", "@SECRET(test_secrets.properties)");
        // A second marker on the same file: "pw=${db.password}" becomes "pw=tmpl-pw", while
        // dbPassword still gets s3cr3t-pw.
        markers.put("secretComp/connection", "@SECRET(test_secrets.properties, pw=${db.password})");
        ConfigurationHandlerSet chs = load(markers, "secretComp", c);
        Assert.assertEquals("s3cr3t-pw", c.getDbPassword());
        Assert.assertEquals("pw=tmpl-pw", c.getConnection());
        String text = serializedText(chs);
        Assert.assertFalse(text.contains("s3cr3t-pw"));
        Assert.assertFalse(text.contains("tmpl-pw"));
    }

    @Test
    public void multipleSecretFiles() throws Exception {
        SecretComp sc = new SecretComp();
        InfluxComp ic = new InfluxComp();
        Map<String, String> markers = new HashMap<>();
        markers.put("secretComp/dbPassword", "@SECRET(test_secrets.properties)");
        markers.put("influxComp/token", "@SECRET(test_secrets2.properties)");
        // Two components in one handler set, each reading a different secret file.
        ConfigurationHandlerSet chs = load(markers, "secretComp", sc, "influxComp", ic);
        Assert.assertEquals("s3cr3t-pw", sc.getDbPassword());
        Assert.assertEquals("influx-tok-9999", ic.getToken());
        String text = serializedText(chs);
        Assert.assertFalse(text.contains("s3cr3t-pw"));
        Assert.assertFalse(text.contains("influx-tok-9999"));
    }

    @Test
    public void nonFinalParameterAborts() throws Exception {
        try {
            load(Collections.singletonMap("runtimeComp/notSecret", "@SECRET(test_secrets.properties)"), "runtimeComp", new RuntimeComp());
            Assert.fail("expected abort: @SECRET marker on a non-final parameter");
        } catch (RuntimeException ex) {
            // The message checks run on the innermost cause, because the abort may reach the test
            // wrapped in other exceptions.
            Assert.assertTrue(rootMessage(ex), rootMessage(ex).contains("runtimeComp/notSecret"));
            Assert.assertTrue(rootMessage(ex), rootMessage(ex).contains("isFinal"));
        }
    }

    @Test
    public void missingFileAborts() throws Exception {
        try {
            // The innermost message must name the missing file.
            load(Collections.singletonMap("secretComp/dbPassword", "@SECRET(no_such_file.properties)"), "secretComp", new SecretComp());
            Assert.fail("expected abort: secret file not found");
        } catch (RuntimeException ex) {
            Assert.assertTrue(rootMessage(ex), rootMessage(ex).contains("no_such_file.properties"));
        }
    }

    @Test
    public void missingKeyAborts() throws Exception {
        try {
            // The innermost message must name the placeholder key that the file lacks.
            load(Collections.singletonMap("secretComp/connection", "@SECRET(test_secrets.properties, ${not.a.key})"), "secretComp", new SecretComp());
            Assert.fail("expected abort: missing key in secret file");
        } catch (RuntimeException ex) {
            Assert.assertTrue(rootMessage(ex), rootMessage(ex).contains("not.a.key"));
        }
    }

    @Test
    public void malformedMarkerNoPlaceholderAborts() throws Exception {
        try {
            load(Collections.singletonMap("secretComp/connection", "@SECRET(test_secrets.properties, no-placeholder-here)"), "secretComp", new SecretComp());
            Assert.fail("expected abort: template with no ${...} placeholder");
        } catch (RuntimeException ex) {
            // Only a case-insensitive mention of "secret" is required here, not a specific
            // wording.
            Assert.assertTrue(rootMessage(ex), rootMessage(ex).toLowerCase().contains("secret"));
        }
    }

    /**
     * Walks getCause down to the innermost throwable and stops at an exception that is its own
     * cause. String.valueOf turns a null message into "null", so the contains checks never receive
     * null.
     */
    private static String rootMessage(Throwable t) {
        Throwable cur = t;
        while (cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
        }
        return String.valueOf(cur.getMessage());
    }
}
