/*
 * Tests ChangeList on handlers built over fields of AnnotatedClass. It covers filtering by
 * category, component and redundancy, merging, validity checks and the bulk map. Changes are
 * spread over two instances, obj and other, so the component filter has something to exclude.
 */
package org.galvirio.ccs.config;

import java.util.Arrays;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class ChangeListTest {

    private final AnnotatedClass obj = new AnnotatedClass();
    private final AnnotatedClass other = new AnnotatedClass();

    private ConfigurationParameterHandler handler(Object target, String fieldName) throws Exception {
        // Every handler gets component name "comp", which is why the error message below is
        // expected to name "comp/finalString".
        return new ConfigurationParameterHandler("comp", null, AnnotatedClass.class.getDeclaredField(fieldName), target, null);
    }

    @Test
    public void filters() throws Exception {
        ChangeList changes = new ChangeList();
        changes.addChange(handler(obj, "parm"), "x");
        changes.addChange(handler(obj, "parm2"), 5);
        changes.addChange(handler(obj, "annotatedString"), "initialValue");
        changes.addChange(handler(other, "parm"), "y");

        ChangeList cat1 = changes.filteredBy(ChangeList.forCategories(Arrays.asList("cat1")));
        // Two of the four changes fall in cat1.
        Assert.assertEquals(2, cat1.size());
        Assert.assertEquals(3, changes.filteredBy(ChangeList.forComponent(obj)).size());
        // the unchanged annotatedString is redundant
        Assert.assertEquals(3, changes.filteredBy(ChangeList.notRedundant()).size());
        // The two cat1 changes are split between obj and other, so chaining the component filter
        // onto the category filter leaves one.
        Assert.assertEquals(1, changes.filteredBy(ChangeList.forComponent(obj))
                .filteredBy(ChangeList.forCategories(Arrays.asList("cat1"))).size());
        // Filtering builds new lists: the source still holds all four changes.
        Assert.assertEquals(4, changes.size());
    }

    @Test
    public void mergedWithTakesTheOtherValues() throws Exception {
        ConfigurationParameterHandler parm2 = handler(obj, "parm2");
        ChangeList first = new ChangeList();
        first.addChange(parm2, 1);
        first.addChange(handler(obj, "parm"), "a");
        ChangeList second = new ChangeList();
        // The same handler gets the string "2" here against the int 1 in first.
        second.addChange(parm2, "2");

        ChangeList merged = first.mergedWith(second);
        Assert.assertEquals(2, merged.size());
        // The merged value is the Integer 2. second's change wins, and its string has been
        // converted to the field's type.
        Assert.assertEquals(2, merged.getViewValue(parm2).getValue());
        // Merging builds a new list: first keeps its own value.
        Assert.assertEquals(1, first.getViewValue(parm2).getValue());
    }

    @Test
    public void checkValidity() throws Exception {
        ChangeList changes = new ChangeList();
        changes.addChange(handler(obj, "finalString"), "new");
        try {
            // With false, a change to a final parameter is refused with an IllegalStateException
            // naming its path. With true, the same list passes.
            changes.checkValidity(false);
            Assert.fail("a final parameter is not modifiable at runtime");
        } catch (IllegalStateException ex) {
            Assert.assertTrue(ex.getMessage(), ex.getMessage().contains("comp/finalString"));
        }
        changes.checkValidity(true);

        changes.addChange(handler(obj, "annotatedDouble"), 11);
        try {
            changes.checkValidity(true);
            Assert.fail("11 is out of the range 0..10");
        } catch (IllegalArgumentException ex) {
            // A value out of range comes as an IllegalArgumentException whose cause mentions the
            // range.
            Assert.assertTrue(ex.getCause().getMessage(), ex.getCause().getMessage().contains("range"));
        }
    }

    @Test
    public void asBulkChanges() throws Exception {
        ChangeList changes = new ChangeList();
        changes.addChange(handler(obj, "parm2"), "7");
        changes.addChange(handler(obj, "annotatedIntArray"), new int[]{1, 2});
        changes.addChange(handler(obj, "parm"), "z");
        Map<String, Object> bulk = changes.asBulkChanges();
        // The string "7" comes out as the Integer 7, converted to the field's type.
        Assert.assertEquals(7, bulk.get("parm2"));
        Assert.assertArrayEquals(new int[]{1, 2}, (int[]) bulk.get("annotatedIntArray"));
        // keyed by parameter name, not field name
        Assert.assertEquals("z", bulk.get("parm1"));
    }
}
