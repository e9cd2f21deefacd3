package org.galvirio.ccs.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * One category with one or more of its tags, each with its version, as in
 * "catA:tag1(123)|tag2(l)|(d)".
 */
public class CategoryTag {

    private final String categoryName;
    /**
     * By tag name, in input order.
     */
    private final Map<String, SingleCategoryTag> tags = new LinkedHashMap<>();

    private CategoryTag(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Without a colon the whole input is a tag of category "". An empty tag list gives the tag ""
     * with the default version.
     *
     * @throws IllegalArgumentException if a tag appears twice
     */
    public static CategoryTag parseCategoryTagInput(String input) {
        int colon = input.indexOf(':');
        CategoryTag categoryTag = new CategoryTag(colon < 0 ? "" : input.substring(0, colon));
        for (String tagString : input.substring(colon + 1).split("\\|", -1)) {
            SingleCategoryTag tag = SingleCategoryTag.parseTagString(categoryTag.categoryName, tagString);
            if (categoryTag.tags.put(tag.getTag(), tag) != null) {
                throw new IllegalArgumentException("Tag \"" + tag.getTag() + "\" appears twice in " + input);
            }
        }
        return categoryTag;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean containsTag(String tag) {
        return tags.containsKey(tag);
    }

    /**
     * @return the version of the tag, or null if the tag is not there
     */
    public Integer getTagVersion(String tag) {
        SingleCategoryTag singleCategoryTag = tags.get(tag);
        return singleCategoryTag == null ? null : singleCategoryTag.getVersion();
    }

    public int getNumberOfTags() {
        return tags.size();
    }

    @Override
    public String toString() {
        return categoryName + ":" + tags.values().stream().map(SingleCategoryTag::tagString).collect(Collectors.joining("|"));
    }
}
