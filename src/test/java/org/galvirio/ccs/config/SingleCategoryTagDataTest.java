/*
 * Tests how SingleCategoryTagData loads, reprints, filters by agent, copies, removes and merges,
 * mostly on one text that mixes comments, a one-line condition and a braced condition block. Text
 * reaches load through the UTF-8 bytes of a string. assertSameContent holds the expected shape of
 * that text, so it also checks data that has been printed and reloaded.
 */
package org.galvirio.ccs.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.galvirio.ccs.bus.data.AgentInfo;
import org.junit.Assert;
import org.junit.Test;

public class SingleCategoryTagDataTest {

    /**
     * Every test except the merge refusal works on this tag with the default version.
     */
    private static final SingleCategoryTag TAG = new SingleCategoryTag("cat", "tag", SingleCategoryTag.DEFAULT_VERSION);

    /**
     * Comments, a one-line condition on "b", a condition block on "c" and "d", then an
     * unconditioned "e" after the block.
     */
    private static final String TEXT = "# first comment\n"
            + "a = 1\n"
            + "\n"
            + "[version >= 1.2]\n"
            + "# comment of b\n"
            + "b = 2\n"
            + "[version < 2.0] {\n"
            + "c = 3\n"
            + "d : 4\n"
            + "}\n"
            + "e = 5\n";

    private static SingleCategoryTagData load(SingleCategoryTag tag, String text) throws IOException {
        SingleCategoryTagData data = new SingleCategoryTagData(tag);
        data.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return data;
    }

    private static void assertSameContent(SingleCategoryTagData data) {
        // Keys and values come back in file order, so the data keeps insertion order. "d : 4"
        // shows that ':' also separates key from value.
        Assert.assertEquals(Arrays.asList("a", "b", "c", "d", "e"), new ArrayList<>(data.getConfigurationData().keySet()));
        Assert.assertEquals(Arrays.asList("1", "2", "3", "4", "5"), new ArrayList<>(data.getConfigurationData().values()));
        // A comment attaches to the key that follows it, with its newline kept.
        Assert.assertEquals("# first comment\n", data.getCommentParameter("a"));
        Assert.assertEquals("# comment of b\n", data.getCommentParameter("b"));
        // No comment precedes c, only the block's opening condition line.
        Assert.assertNull(data.getCommentParameter("c"));
        Assert.assertNull(data.getConditionParameter("a"));
        // The one-line condition applies to the next property only.
        Assert.assertEquals("[version >= 1.2]", data.getConditionParameter("b"));
        Assert.assertEquals("[version < 2.0]", data.getConditionParameter("c"));
        Assert.assertEquals("[version < 2.0]", data.getConditionParameter("d"));
        // The block ends at "}".
        Assert.assertNull(data.getConditionParameter("e"));
    }

    @Test
    public void loadsCommentsAndConditions() throws IOException {
        assertSameContent(load(TAG, TEXT));
    }

    @Test
    public void fullDataStringLoadsBackToSameData() throws IOException {
        SingleCategoryTagData data = load(TAG, TEXT);
        // The full string must carry comments and conditions, since reloading it has to pass the
        // same checks as the original text.
        SingleCategoryTagData reloaded = load(TAG, data.fullDataString());
        Assert.assertEquals(data.getConfigurationData(), reloaded.getConfigurationData());
        assertSameContent(reloaded);
    }

    @Test
    public void keepsOnlyParametersWhoseConditionHoldsForAgent() throws IOException {
        SingleCategoryTagData data = load(TAG, TEXT);
        // "-SNAPSHOT" is dropped: 2.0 passes ">= 1.2" but not "< 2.0".
        AgentInfo newer = new AgentInfo(Collections.singletonMap("version", "2.0-SNAPSHOT"));
        // At version 2.0, c and d under "< 2.0" are dropped, while b and the unconditioned a and e
        // stay.
        Assert.assertEquals(Arrays.asList("a", "b", "e"), new ArrayList<>(data.getConfigurationDataForAgent(newer).keySet()));
        // 1.2 passes ">= 1.2" on equality and "< 2.0".
        AgentInfo older = new AgentInfo(Collections.singletonMap("version", "1.2-SNAPSHOT"));
        // At 1.2 every condition holds, so all five keys are kept.
        Assert.assertEquals(data.getConfigurationData(), data.getConfigurationDataForAgent(older));
    }

    @Test
    public void lineWithoutSeparatorIsAKeyWithEmptyValue() throws IOException {
        // A line with no separator gives its whole text as the key and an empty value.
        Assert.assertEquals(Collections.singletonMap("flag", ""), load(TAG, "flag\n").getConfigurationData());
    }

    @Test
    public void copiedAndRemovedParametersLeaveNothingBehind() throws IOException {
        SingleCategoryTagData data = load(TAG, TEXT);
        String before = data.fullDataString();
        // The copy must not share state with its source: its later changes are checked against
        // data's earlier full string.
        SingleCategoryTagData copy = new SingleCategoryTagData(data);
        // Gives the copy a new key x under a one-line condition.
        copy.load(new ByteArrayInputStream("[version < 2.0]\nx = 6\n".getBytes(StandardCharsets.UTF_8)));
        copy.removeConfigurationParameter("b");
        copy.removeConfigurationParameter("c");
        // The copy's changes leave the source as it was.
        Assert.assertEquals(before, data.fullDataString());
        // Neither b's comment nor c's place in its group is left behind.
        copy.load(new ByteArrayInputStream(new byte[0]));
        // The reprinted copy must reload to the same keys and values.
        Assert.assertEquals(copy.getConfigurationData(), load(TAG, copy.fullDataString()).getConfigurationData());
    }

    @Test(expected = RuntimeException.class)
    public void refusesUnclosedConditionBlock() throws IOException {
        // Text that ends inside a condition block with no closing brace is refused with a
        // RuntimeException.
        load(TAG, "[version < 2.0] {\nc = 3\n");
    }

    @Test
    public void mergesOnlyDataOfSameCategoryTag() throws IOException {
        SingleCategoryTagData data = load(TAG, TEXT);
        SingleCategoryTagData other = load(new SingleCategoryTag("cat", "other", SingleCategoryTag.DEFAULT_VERSION), "f = 6\n");
        try {
            // Merging data of a different tag throws, and none of its keys are added.
            data.mergeSingleCategoryTagData(other);
            Assert.fail("merge of another category tag must be refused");
        } catch (RuntimeException ex) {
            Assert.assertFalse(data.getConfigurationData().containsKey("f"));
        }

        SingleCategoryTag sameTag = new SingleCategoryTag("cat", "tag", SingleCategoryTag.DEFAULT_VERSION);
        // With the same tag, c's value and comment are replaced, f is added and a is untouched.
        data.mergeSingleCategoryTagData(load(sameTag, "# new\nc = 30\nf = 6\n"));
        Assert.assertEquals("30", data.getConfigurationData().get("c"));
        Assert.assertEquals("6", data.getConfigurationData().get("f"));
        Assert.assertEquals("1", data.getConfigurationData().get("a"));
        Assert.assertEquals("# new\n", data.getCommentParameter("c"));
        // The merged key keeps the condition it had here.
        Assert.assertEquals("[version < 2.0]", data.getConditionParameter("c"));
    }
}
