package org.galvirio.ccs.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a {@value #KEYWORD} (or {@value #PREFIX}file&hellip;&#41;)
 * marker found in the raw string value of a configuration parameter, together
 * with the filtering template used to derive the secret value from the contents
 * of the secrets properties file.
 *
 * <p>
 * Two forms are supported:
 * <ul>
 * <li><b>Legacy</b> {@code @SECRET} &mdash; equivalent to
 * {@code @SECRET(ccs_secrets.properties)}. The secrets are read from the default
 * file and the template defaults to the parameter&rsquo;s own placeholder, i.e.
 * {@code ${<parameterPath>}}.</li>
 * <li><b>Explicit</b> {@code @SECRET(file)} and
 * {@code @SECRET(file, template)}. When no template is supplied it defaults to
 * {@code ${<parameterPath>}}. The template may embed any number of
 * {@code ${key}} placeholders, and must contain at least one. The resolved value
 * is obtained by substituting each placeholder with the value for that key.</li>
 * </ul>
 */
public final class SecretMarker {

    /**
     * The bare legacy marker, equivalent to {@code @SECRET(ccs_secrets.properties)}.
     */
    public static final String KEYWORD = "@SECRET";
    /**
     * Prefix of the explicit {@code @SECRET(...)} form.
     */
    public static final String PREFIX = "@SECRET(";
    /**
     * Default secrets file used by the legacy {@code @SECRET} form.
     */
    public static final String DEFAULT_SECRET_FILE = "ccs_secrets.properties";

    /**
     * Captures the key between "${" and the first "}". "${}" yields an empty key.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private final String originalText;
    private final String fileName;
    private final String template;
    private final boolean explicitTemplate;
    private final List<String> placeholderKeys;

    private SecretMarker(String originalText, String fileName, String template,
            boolean explicitTemplate, List<String> placeholderKeys) {
        this.originalText = originalText;
        this.fileName = fileName;
        this.template = template;
        this.explicitTemplate = explicitTemplate;
        this.placeholderKeys = placeholderKeys;
    }

    /**
     * Does this raw configured value denote a secret (either form, after trimming
     * surrounding whitespace)?
     */
    public static boolean isMarker(String rawValue) {
        if (rawValue == null) {
            return false;
        }
        String text = rawValue.trim();
        // "@SECRETX" is not a marker. "@SECRET(" with no closing paren is one, but parse rejects
        // it.
        return text.equals(KEYWORD) || text.startsWith(PREFIX);
    }

    /**
     * Parse the raw configured value into a {@code SecretMarker}.
     *
     * @param rawValue      the raw string value of the parameter
     * @param parameterPath the path of the parameter (used to derive the
     *                      default template)
     * @return the parsed marker
     * @throws IllegalArgumentException if {@code rawValue} is not a marker or is
     *                                  malformed
     */
    public static SecretMarker parse(String rawValue, String parameterPath) {
        if (rawValue == null) {
            throw new IllegalArgumentException("Not a SECRET marker: null value");
        }
        String text = rawValue.trim();
        String fileName;
        String template;
        boolean explicitTemplate;

        // Legacy form: only the exact trimmed keyword matches. Its template is built from
        // parameterPath and is not checked for keys.
        if (text.equals(KEYWORD)) {
            fileName = DEFAULT_SECRET_FILE;
            explicitTemplate = false;
            template = "${" + parameterPath + "}";
        } else if (text.startsWith(PREFIX)) {
            // The closing paren must be the last character after trimming, so trailing text makes
            // the marker malformed.
            if (!text.endsWith(")")) {
                throw new IllegalArgumentException("Malformed SECRET marker (missing closing ')'): " + rawValue);
            }
            String inner = text.substring(PREFIX.length(), text.length() - 1);
            // Splits at the first comma only. A file name cannot contain a comma, but the template
            // may. Example: "@SECRET(db.properties, jdbc:${u}:${p})" gives file "db.properties",
            // template "jdbc:${u}:${p}", keys [u, p].
            int comma = inner.indexOf(',');
            if (comma < 0) {
                explicitTemplate = false;
                fileName = inner.trim();
                template = "${" + parameterPath + "}";
            } else {
                explicitTemplate = true;
                fileName = inner.substring(0, comma).trim();
                template = inner.substring(comma + 1).trim();
            }
            if (fileName.isEmpty()) {
                throw new IllegalArgumentException("Malformed SECRET marker (empty file name): " + rawValue);
            }
            // The explicit form must name at least one key. Literal text alone is rejected.
            List<String> keys = extractPlaceholderKeys(template);
            if (keys.isEmpty()) {
                throw new IllegalArgumentException("Malformed SECRET marker (template contains no ${...} "
                        + "secret reference, so it holds no secret): " + rawValue);
            }
        } else {
            throw new IllegalArgumentException("Not a SECRET marker (missing \"" + PREFIX + "\" prefix): " + rawValue);
        }

        return new SecretMarker(text, fileName, template, explicitTemplate, extractPlaceholderKeys(template));
    }

    private static List<String> extractPlaceholderKeys(String template) {
        // LinkedHashSet drops repeated keys and keeps first-occurrence order. "${a}-${a}" gives
        // [a].
        Set<String> keys = new LinkedHashSet<>();
        Matcher m = PLACEHOLDER.matcher(template);
        while (m.find()) {
            keys.add(m.group(1));
        }
        return Collections.unmodifiableList(new ArrayList<>(keys));
    }

    /**
     * @return the raw marker text as configured (trimmed)
     */
    public String getOriginalText() {
        return originalText;
    }

    /**
     * @return the secrets-file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the filtering template; for the legacy form this defaults to
     *         {@code ${<parameterPath>}}
     */
    public String getTemplate() {
        return template;
    }

    /**
     * @return {@code true} if a template was supplied explicitly in the marker
     */
    public boolean isExplicitTemplate() {
        return explicitTemplate;
    }

    /**
     * @return the distinct {@code ${key}} placeholder keys embedded in the template, in
     *         first-occurrence order
     */
    public List<String> getPlaceholderKeys() {
        return placeholderKeys;
    }

    /**
     * Resolve the template against the given secret values, substituting each
     * {@code ${key}} placeholder with the value for that key.
     *
     * @param secretValues the {@code key -> value} map loaded from the secrets file
     * @return the resolved value
     * @throws IllegalArgumentException if {@code secretValues} is null or any
     *                                  placeholder key is missing from it
     */
    public String resolve(Map<String, String> secretValues) {
        if (secretValues == null) {
            throw new IllegalArgumentException("Cannot resolve SECRET marker " + originalText + ": null secret values");
        }
        List<String> missing = new ArrayList<>();
        // All missing keys are collected so one exception lists every one of them.
        for (String key : placeholderKeys) {
            if (!secretValues.containsKey(key)) {
                missing.add(key);
            }
        }
        if (!missing.isEmpty()) {
            throw new IllegalArgumentException("Unresolved secret(s) for " + originalText + ": file '" + fileName
                    + "' is missing key(s) " + missing);
        }
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps any '$' or '\' in a secret value literal instead of treating
            // it as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(secretValues.get(m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    public String toString() {
        // Only the file, the flag and the key names are printed. The template and original text
        // are left out.
        return "SecretMarker[file=" + fileName + ", explicitTemplate=" + explicitTemplate
                + ", keys=" + placeholderKeys + "]";
    }

}
