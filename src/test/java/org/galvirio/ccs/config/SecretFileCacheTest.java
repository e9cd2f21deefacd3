/*
 * Tests for SecretFileCache, which loads a named properties file into a map of keys to values.
 * Repeated calls for the same file return the same unmodifiable instance, and a missing file fails
 * at once with its name in the message. clearForTesting runs before each test so that the caching
 * check starts from an empty cache.
 */
package org.galvirio.ccs.config;

import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SecretFileCacheTest {

    @Before
    public void clearCache() {
        SecretFileCache.clearForTesting();
    }

    @Test
    public void loadsKnownFile() {
        Map<String, String> values = SecretFileCache.get("test_secrets.properties");
        // One file can hold both slash-style component/field keys and dotted template placeholder
        // names.
        Assert.assertEquals("s3cr3t-pw", values.get("secretComp/dbPassword"));
        Assert.assertEquals("tmpl-pw", values.get("db.password"));
    }

    @Test
    public void returnedMapIsUnmodifiable() {
        Map<String, String> values = SecretFileCache.get("test_secrets.properties");
        try {
            values.put("x", "y");
            Assert.fail("expected the cached map to be unmodifiable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void cachesSameInstanceAcrossCalls() {
        Map<String, String> first = SecretFileCache.get("test_secrets.properties");
        Map<String, String> second = SecretFileCache.get("test_secrets.properties");
        // assertSame rather than assertEquals, because equal content would also pass if the file
        // were re-read on every call.
        Assert.assertSame(first, second);
    }

    @Test
    public void failsFastWhenFileMissing() {
        try {
            SecretFileCache.get("no_such_secret_file.properties");
            Assert.fail("expected IllegalArgumentException for a missing secret file");
        } catch (IllegalArgumentException ex) {
            Assert.assertTrue(ex.getMessage().contains("no_such_secret_file.properties"));
        }
    }
}
