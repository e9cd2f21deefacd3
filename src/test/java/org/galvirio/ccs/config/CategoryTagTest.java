/*
 * Tests the parsing of strings of the form "category:tag(version)|tag(version)" into a
 * CategoryTag, and the text that toString prints back. Tests also cover the round trip of a
 * configuration description string through ConfigurationInfo and ConfigurationDescription. The
 * assertions expect these rules: a missing category name gives "", a tag with no version or "(d)"
 * reads as -1, "(l)" reads as -2, and a numeric version is kept. An unversioned tag is printed
 * with "(d)" appended.
 */
package org.galvirio.ccs.config;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;
import org.galvirio.ccs.bus.data.ConfigurationInfo;
import org.galvirio.ccs.messaging.CcsTestCaseTemplate;

public class CategoryTagTest extends CcsTestCaseTemplate {

    @Test
    public void testDefaultCategoryTag() throws Exception {
        // Empty input yields category "" with a single tag "" at version -1, printed as ":(d)"; a
        // lone ":" gives the same result.
        String inputCategory = "";
        CategoryTag tag = CategoryTag.parseCategoryTagInput(inputCategory);

        Assert.assertEquals("", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag(""));
        Assert.assertEquals(-1, tag.getTagVersion("").intValue());
        Assert.assertEquals(1, tag.getNumberOfTags());
        Assert.assertEquals(":(d)", tag.toString());

        inputCategory = ":";
        tag = CategoryTag.parseCategoryTagInput(inputCategory);
        Assert.assertEquals("", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag(""));
        Assert.assertEquals(-1, tag.getTagVersion("").intValue());
        Assert.assertEquals(1, tag.getNumberOfTags());
        Assert.assertEquals(":(d)", tag.toString());

        // A trailing colon produces one empty tag, so the default tag is printed as "catA:(d)".
        inputCategory = "catA:";
        tag = CategoryTag.parseCategoryTagInput(inputCategory);
        Assert.assertEquals("catA", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag(""));
        Assert.assertEquals(-1, tag.getTagVersion("").intValue());
        Assert.assertEquals(1, tag.getNumberOfTags());
        Assert.assertEquals("catA:(d)", tag.toString());

        inputCategory = "catA:tag1";
        tag = CategoryTag.parseCategoryTagInput(inputCategory);

        Assert.assertEquals("catA", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag("tag1"));
        // No parenthesised version reads as -1, and toString adds "(d)", so the output is the
        // input plus "(d)".
        Assert.assertEquals(-1l, tag.getTagVersion("tag1").intValue());
        Assert.assertEquals(1, tag.getNumberOfTags());
        Assert.assertEquals(inputCategory + "(d)", tag.toString());

        inputCategory = "catA:tag1(l)";
        tag = CategoryTag.parseCategoryTagInput(inputCategory);
        Assert.assertEquals("catA", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag("tag1"));
        // "(l)" maps to -2 and is printed back unchanged, unlike an unversioned tag.
        Assert.assertEquals(-2l, tag.getTagVersion("tag1").intValue());
        Assert.assertEquals(1, tag.getNumberOfTags());
        Assert.assertEquals(inputCategory, tag.toString());

        inputCategory = "catA:tag1(123)|tag2(44)";
        tag = CategoryTag.parseCategoryTagInput(inputCategory);
        Assert.assertEquals("catA", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag("tag1"));
        Assert.assertEquals(123l, tag.getTagVersion("tag1").intValue());
        Assert.assertTrue(tag.containsTag("tag2"));
        Assert.assertEquals(44l, tag.getTagVersion("tag2").intValue());
        Assert.assertEquals(2, tag.getNumberOfTags());
        Assert.assertEquals(inputCategory, tag.toString());

        // The trailing "|(d)" adds an empty-named tag at version -1, making three tags in all.
        inputCategory = "catA:tag1(123)|tag2(44)|(d)";
        tag = CategoryTag.parseCategoryTagInput(inputCategory);
        Assert.assertEquals("catA", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag("tag1"));
        Assert.assertEquals(123l, tag.getTagVersion("tag1").intValue());
        Assert.assertTrue(tag.containsTag("tag2"));
        Assert.assertEquals(44l, tag.getTagVersion("tag2").intValue());
        Assert.assertTrue(tag.containsTag(""));
        Assert.assertEquals(-1l, tag.getTagVersion("").intValue());
        Assert.assertEquals(3, tag.getNumberOfTags());
        Assert.assertEquals(inputCategory, tag.toString());

        // Without a colon the whole input is taken as a tag name and the category is empty.
        inputCategory = "tagA";
        tag = CategoryTag.parseCategoryTagInput(inputCategory);
        Assert.assertEquals("", tag.getCategoryName());
        Assert.assertTrue(tag.containsTag(inputCategory));
        Assert.assertEquals(":" + inputCategory + "(d)", tag.toString());
        // The test only passes if parsing throws, because tag1 appears twice in the same input.
        boolean ok = false;
        try {
            tag = CategoryTag.parseCategoryTagInput("catA:tag1(123)|tag2(44)|tag1(d)");
        } catch (Exception ex) {
            ok = true;
        }
        Assert.assertTrue(ok);
    }

    @Test
    public void testConfigurationDescription() throws Exception {
        // Each comma-separated entry is category:tags, and the empty default category comes first.
        // The test expects getDescriptionName to reproduce the string exactly when the set holds
        // every category named in it, including "".
        String configDescriptionStr = "[:(d)|tag1(d)*,build:defaultInitial(d),catA:(d)|tag2(d)*,catB:defaultInitial(d),timers:defaultInitial(d)]";
        Set<String> allCategories = new HashSet<String>();
        allCategories.add("");
        allCategories.add("build");
        allCategories.add("catA");
        allCategories.add("catB");
        allCategories.add("timers");
        ConfigurationInfo.Builder builder = new ConfigurationInfo.Builder();
        ConfigurationInfo ci = builder.updateConfigurationDescription(configDescriptionStr).build();
        ConfigurationDescription cd = ConfigurationDescription.fromConfigurationInfo(ci, allCategories);
        Assert.assertEquals(configDescriptionStr, cd.getDescriptionName());
    }
}
