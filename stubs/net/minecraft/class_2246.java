// Stand-in for Minecraft's Blocks (intermediary class_2246): ores, stone and decorative blocks, each with its block item.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    /** NETHER_QUARTZ_ORE */
    public static final class_2248 field_10213 = block("nether_quartz_ore", null);
    /** NETHER_GOLD_ORE (also in the gold ores tag) */
    public static final class_2248 field_23077 = block("nether_gold_ore", "gold_ores");
    /** GILDED_BLACKSTONE */
    public static final class_2248 field_23880 = block("gilded_blackstone", null);
    /** ANCIENT_DEBRIS */
    public static final class_2248 field_22109 = block("ancient_debris", null);

    static void bootstrap() {
        // Minerais : chacun dans le tag de son minerai.
        for (String ore : new String[]{"coal", "iron", "gold", "copper", "diamond", "emerald", "lapis", "redstone"}) {
            block(ore + "_ore", ore + "_ores");
            block("deepslate_" + ore + "_ore", ore + "_ores");
        }
        // Blocs ordinaires et décoratifs.
        for (String id : new String[]{"stone", "dirt", "cobblestone", "oak_planks", "bookshelf", "lantern",
                "soul_lantern", "chain", "flower_pot", "white_carpet", "red_carpet", "moss_carpet", "glass_pane",
                "oak_fence", "chiseled_stone_bricks", "terracotta", "candle"}) block(id, null);
    }

    private static class_2248 block(String path, String tag) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_2248 b = class_7923.field_41175.method_17966(id).orElse(null);
        if (b == null) {
            b = class_2378.method_10230(class_7923.field_41175, id, new class_2248());
            b.item = class_2378.method_10230(class_7923.field_41178, id, new class_1747(b, new class_1792.class_1793()));
        }
        if (tag != null) class_3481.byName(tag).add(b);
        return b;
    }
}
