package org.galvirio.ccs.config;

import java.util.Objects;

/**
 * One category with one of its tags and the version of that tag: -1 is the default version,
 * printed "(d)", -2 the latest, printed "(l)".
 */
public class SingleCategoryTag {

    public static final int DEFAULT_VERSION = -1;
    public static final int LATEST_VERSION = -2;

    private final String categoryName;
    private final String tag;
    private final int version;

    public SingleCategoryTag(String categoryName, String tag, int version) {
        this.categoryName = categoryName;
        this.tag = tag;
        this.version = version;
    }

    public SingleCategoryTag(SingleCategoryTag other) {
        this(other.categoryName, other.tag, other.version);
    }

    public String getTag() {
        return tag;
    }

    public int getVersion() {
        return version;
    }

    /**
     * @return the tag followed by its version, as in "tag1(d)"
     */
    String tagString() {
        String v = version == DEFAULT_VERSION ? "d" : version == LATEST_VERSION ? "l" : String.valueOf(version);
        return tag + "(" + v + ")";
    }

    /**
     * Reads what tagString prints: "tag1(123)", "tag1(l)", "tag1(d)", or "tag1" for the default
     * version.
     */
    static SingleCategoryTag parseTagString(String categoryName, String tagString) {
        int open = tagString.indexOf('(');
        if (open < 0) {
            return new SingleCategoryTag(categoryName, tagString, DEFAULT_VERSION);
        }
        String v = tagString.substring(open + 1, tagString.length() - 1);
        int version = v.equals("d") ? DEFAULT_VERSION : v.equals("l") ? LATEST_VERSION : Integer.parseInt(v);
        return new SingleCategoryTag(categoryName, tagString.substring(0, open), version);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SingleCategoryTag)) {
            return false;
        }
        SingleCategoryTag other = (SingleCategoryTag) o;
        return version == other.version && categoryName.equals(other.categoryName) && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoryName, tag, version);
    }

    @Override
    public String toString() {
        return categoryName + ":" + tagString();
    }
}
