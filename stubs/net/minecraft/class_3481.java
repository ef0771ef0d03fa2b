// Stand-in for Minecraft's BlockTags (intermediary class_3481): the eight vanilla ore tags.
package net.minecraft;

public final class class_3481 {
    private class_3481() {}

    public static final class_6862<class_2248> field_29193 = tag("coal_ores");
    public static final class_6862<class_2248> field_28988 = tag("iron_ores");
    public static final class_6862<class_2248> field_23062 = tag("gold_ores");
    public static final class_6862<class_2248> field_29195 = tag("copper_ores");
    public static final class_6862<class_2248> field_28989 = tag("diamond_ores");
    public static final class_6862<class_2248> field_28991 = tag("emerald_ores");
    public static final class_6862<class_2248> field_28990 = tag("lapis_ores");
    public static final class_6862<class_2248> field_29194 = tag("redstone_ores");

    private static class_6862<class_2248> tag(String path) {
        return new class_6862<>(class_2960.method_60655("minecraft", path));
    }

    /** The tag of the given name, or null. */
    static class_6862<class_2248> byName(String path) {
        for (class_6862<class_2248> t : java.util.List.of(field_29193, field_28988, field_23062, field_29195,
                field_28989, field_28991, field_28990, field_29194)) {
            // Only these eight tags exist, filled in code; in Minecraft tag contents come from
            // data packs.
            if (t.id().path().equals(path)) return t;
        }
        return null;
    }
}
