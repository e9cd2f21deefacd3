/*
 * Tests for SecretMarker: isMarker detection, parse for three forms, and resolve against a map of
 * key/value pairs. The three forms are bare @SECRET, shorthand @SECRET(file) and template
 * @SECRET(file, text). The bare and shorthand forms have no template of their own, so parse builds
 * ${path} from the parameter path it is given, and that path becomes the lookup key. The bare form
 * uses the file name ccs_secrets.properties. The template form splits at the first comma and lists
 * distinct placeholder names in order of first appearance. resolve substitutes in a single pass,
 * inserting values literally, and malformed input or a missing key ends in
 * IllegalArgumentException.
 */
package org.galvirio.ccs.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class SecretMarkerTest {

    /**
     * The parameter path passed to parse; the bare and shorthand forms turn it into the single
     * placeholder ${comp/db/password}, so it is also the key that resolve looks up.
     */
    private static final String PATH = "comp/db/password";

    // ---- Detection / is-marker -------------------------------------------

    @Test
    public void detectsMarker() {
        Assert.assertTrue(SecretMarker.isMarker("@SECRET(secrets.properties)"));
        // Surrounding whitespace is tolerated, and parse keeps the trimmed text as the original
        // text.
        Assert.assertTrue(SecretMarker.isMarker("  @SECRET(secrets.properties)  "));
    }

    @Test
    public void doesNotDetectNonMarkers() {
        Assert.assertFalse(SecretMarker.isMarker(null));
        Assert.assertFalse(SecretMarker.isMarker(""));
        Assert.assertFalse(SecretMarker.isMarker("plain value"));
        // Without the leading @ the text is not a marker, and parse rejects it as well.
        Assert.assertFalse(SecretMarker.isMarker("SECRET(not a marker)"));
        // A ${...} placeholder outside a marker does not make the value a marker.
        Assert.assertFalse(SecretMarker.isMarker("jdbc://h/db?password=${db.password}"));
        // only complete tokens qualify: @SECRET must be immediately followed by ( or end
        Assert.assertFalse(SecretMarker.isMarker("@SECRETIVE"));
        Assert.assertFalse(SecretMarker.isMarker("@SECRETS"));
        // The token is complete here, but a space is neither ( nor end of text, so the value is
        // not a marker.
        Assert.assertFalse(SecretMarker.isMarker("@SECRET extra"));
    }

    // ---- Bare form -------------------------------------------------------

    @Test
    public void detectsBareMarker() {
        Assert.assertTrue(SecretMarker.isMarker("@SECRET"));
        Assert.assertTrue(SecretMarker.isMarker("  @SECRET  "));
    }

    @Test
    public void parsesBareForm() {
        SecretMarker m = SecretMarker.parse("@SECRET", PATH);
        // With no file name given, the bare form falls back to this default and builds the same
        // implicit template as the shorthand form.
        Assert.assertEquals("ccs_secrets.properties", m.getFileName());
        Assert.assertFalse(m.isExplicitTemplate());
        Assert.assertEquals("${comp/db/password}", m.getTemplate());
        Assert.assertEquals(Arrays.asList(PATH), m.getPlaceholderKeys());
    }

    @Test
    public void bareFormPreservesOriginalTextTrimmed() {
        SecretMarker m = SecretMarker.parse("  @SECRET  ", PATH);
        Assert.assertEquals("@SECRET", m.getOriginalText());
    }

    @Test
    public void resolvesBareForm() {
        SecretMarker m = SecretMarker.parse("@SECRET", PATH);
        // Worked case: the template ${comp/db/password} with the map {comp/db/password=s3cr3t}
        // yields just s3cr3t, with no text around it.
        String out = m.resolve(Collections.singletonMap(PATH, "s3cr3t"));
        Assert.assertEquals("s3cr3t", out);
    }

    // ---- Shorthand form --------------------------------------------------

    @Test
    public void parsesShorthand() {
        SecretMarker m = SecretMarker.parse("@SECRET(secrets.properties)", PATH);
        Assert.assertEquals("secrets.properties", m.getFileName());
        Assert.assertFalse(m.isExplicitTemplate());
        Assert.assertEquals("${comp/db/password}", m.getTemplate());
        Assert.assertEquals(Arrays.asList(PATH), m.getPlaceholderKeys());
    }

    @Test
    public void shorthandPreservesOriginalTextTrimmed() {
        SecretMarker m = SecretMarker.parse("  @SECRET(secrets.properties)  ", PATH);
        Assert.assertEquals("@SECRET(secrets.properties)", m.getOriginalText());
    }

    @Test
    public void shorthandTrimsFileName() {
        // Whitespace inside the parentheses is trimmed, so the file looked up is
        // secrets.properties.
        SecretMarker m = SecretMarker.parse("@SECRET(  secrets.properties  )", PATH);
        Assert.assertEquals("secrets.properties", m.getFileName());
    }

    // ---- Template form ---------------------------------------------------

    @Test
    public void parsesTemplate() {
        String raw = "@SECRET(db.properties, jdbc:postgresql://dbhost:5432/ccs?user=ccs_app&password=${db.password}&autoReconnect=true)";
        SecretMarker m = SecretMarker.parse(raw, PATH);
        Assert.assertEquals("db.properties", m.getFileName());
        Assert.assertTrue(m.isExplicitTemplate());
        Assert.assertEquals("jdbc:postgresql://dbhost:5432/ccs?user=ccs_app&password=${db.password}&autoReconnect=true", m.getTemplate());
        // Only the name inside ${...} counts as a key; the rest of the URL, including ?, & and :,
        // is literal template text.
        Assert.assertEquals(Arrays.asList("db.password"), m.getPlaceholderKeys());
        // When the input has no outer whitespace, the original text equals it exactly.
        Assert.assertEquals(raw, m.getOriginalText());
    }

    @Test
    public void templateTrimsFileNameAndTemplate() {
        SecretMarker m = SecretMarker.parse("@SECRET(  db.properties ,  ${db.password}  )", PATH);
        Assert.assertEquals("db.properties", m.getFileName());
        Assert.assertEquals("${db.password}", m.getTemplate());
    }

    @Test
    public void templateMayContainCommasAndParens() {
        // template contains ',' and '(' ')' after the first separating comma
        String raw = "@SECRET(f.properties, a=${x},b=${y},fn(1,2))";
        SecretMarker m = SecretMarker.parse(raw, PATH);
        Assert.assertEquals("f.properties", m.getFileName());
        // Only the first comma separates the file name from the template, and everything up to the
        // final ) is kept, so the inner commas and the parentheses of fn(1,2) stay in the
        // template.
        Assert.assertEquals("a=${x},b=${y},fn(1,2)", m.getTemplate());
        // Scanning a=${x},b=${y},fn(1,2) finds ${x} and then ${y}; fn(1,2) contains no ${, so it
        // adds no key.
        Assert.assertEquals(Arrays.asList("x", "y"), m.getPlaceholderKeys());
    }

    @Test
    public void multiplePlaceholders() {
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a}-${b}-${c})", PATH);
        Assert.assertEquals(Arrays.asList("a", "b", "c"), m.getPlaceholderKeys());
    }

    @Test
    public void repeatedPlaceholderListedOnce() {
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a}/${a}/${b})", PATH);
        // Keys are deduplicated in first-appearance order: ${a}/${a}/${b} gives [a, b], not [a, a,
        // b].
        Assert.assertEquals(Arrays.asList("a", "b"), m.getPlaceholderKeys());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsTemplateWithNoPlaceholders() {
        // An explicit template must contain at least one ${...}; literal text alone is rejected at
        // parse time.
        SecretMarker.parse("@SECRET(f.properties, just literal text)", PATH);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsEmptyTemplateAfterComma() {
        // A trailing comma leaves an empty template, which is rejected rather than read as the
        // shorthand form.
        SecretMarker.parse("@SECRET(f.properties,)", PATH);
    }

    // ---- Malformed markers ----------------------------------------------

    @Test(expected = IllegalArgumentException.class)
    public void rejectsNull() {
        SecretMarker.parse(null, PATH);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsMissingPrefix() {
        SecretMarker.parse("SECRET(secrets.properties)", PATH);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsMissingClosingParen() {
        SecretMarker.parse("@SECRET(secrets.properties", PATH);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsEmptyFileNameShorthand() {
        // Empty parentheses give an empty file name; only the bare form, with no parentheses, gets
        // the default file.
        SecretMarker.parse("@SECRET()", PATH);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsEmptyFileNameTemplate() {
        // The file name is checked after trimming, so whitespace alone before the comma counts as
        // empty.
        SecretMarker.parse("@SECRET( , ${db.password})", PATH);
    }

    // ---- Resolution ------------------------------------------------------

    @Test
    public void resolvesShorthand() {
        SecretMarker m = SecretMarker.parse("@SECRET(secrets.properties)", PATH);
        String out = m.resolve(Collections.singletonMap(PATH, "s3cr3t"));
        Assert.assertEquals("s3cr3t", out);
    }

    @Test(expected = IllegalArgumentException.class)
    public void shorthandFailsFastWhenKeyMissing() {
        SecretMarker m = SecretMarker.parse("@SECRET(secrets.properties)", PATH);
        // The map lacks comp/db/password, so resolve throws instead of returning the marker or an
        // empty string.
        m.resolve(Collections.singletonMap("some/other/key", "x"));
    }

    @Test
    public void resolvesTemplate() {
        String raw = "@SECRET(db.properties, jdbc:postgresql://dbhost:5432/ccs?user=ccs_app&password=${db.password}&autoReconnect=true)";
        SecretMarker m = SecretMarker.parse(raw, PATH);
        String out = m.resolve(Collections.singletonMap("db.password", "s3cr3t"));
        // Only ${db.password} is replaced; the host, the user and the &autoReconnect suffix come
        // through unchanged.
        Assert.assertEquals("jdbc:postgresql://dbhost:5432/ccs?user=ccs_app&password=s3cr3t&autoReconnect=true", out);
    }

    @Test
    public void resolvesMultiplePlaceholders() {
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a}-${b}-${c})", PATH);
        Map<String, String> vals = new LinkedHashMap<>();
        vals.put("a", "1");
        vals.put("b", "2");
        vals.put("c", "3");
        // Each placeholder is replaced in place: ${a}-${b}-${c} with a=1, b=2 and c=3 becomes
        // 1-2-3, and the literal hyphens stay.
        Assert.assertEquals("1-2-3", m.resolve(vals));
    }

    @Test
    public void resolvesRepeatedPlaceholder() {
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a}/${a})", PATH);
        // Every occurrence is replaced, not only the first, so ${a}/${a} becomes x/x.
        Assert.assertEquals("x/x", m.resolve(Collections.singletonMap("a", "x")));
    }

    @Test
    public void ignoresUnreferencedKeysInFile() {
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a})", PATH);
        Map<String, String> vals = new HashMap<>();
        vals.put("a", "used");
        vals.put("b", "unused");
        // Keys in the map that the template never references are ignored and raise no error.
        Assert.assertEquals("used", m.resolve(vals));
    }

    @Test
    public void valueWithDollarOrBackslashTreatedLiterally() {
        // ensure no regex/group-reference interpretation of the value
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a})", PATH);
        // The expected value is p$1 followed by a backslash and x; a regex replacement would read
        // $1 as a group reference and the backslash as an escape, so the output must match the
        // input character for character.
        Assert.assertEquals("p$1\\x", m.resolve(Collections.singletonMap("a", "p$1\\x")));
    }

    @Test
    public void resolvedSecretValueIsNotRescanned() {
        // single-pass substitution: a value containing a placeholder is not resolved further
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a})", PATH);
        Map<String, String> vals = new HashMap<>();
        vals.put("a", "${b}");
        vals.put("b", "should-not-appear");
        // a resolves to the text ${b}, which is left as it is; the value of b is never inserted.
        Assert.assertEquals("${b}", m.resolve(vals));
    }

    @Test
    public void templateFailsFastWhenAnyKeyMissing() {
        SecretMarker m = SecretMarker.parse("@SECRET(f.properties, ${a}-${b})", PATH);
        try {
            m.resolve(Collections.singletonMap("a", "1"));
            Assert.fail("expected IllegalArgumentException for missing key");
        } catch (IllegalArgumentException ex) {
            Assert.assertTrue(ex.getMessage().contains("f.properties"));
            // The message names both the file and the missing key b, even though a resolved.
            Assert.assertTrue(ex.getMessage().contains("b"));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void resolveRejectsNullMap() {
        SecretMarker m = SecretMarker.parse("@SECRET(secrets.properties)", PATH);
        // A null map is reported as IllegalArgumentException, the same exception type as the other
        // resolve failures.
        m.resolve(null);
    }
}
