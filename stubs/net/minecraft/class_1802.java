// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the jobs use.
package net.minecraft;

/**
 * Only GOLD_NUGGET is a field; bootstrap's items exist in the registry alone, whereas the game's
 * Items names each.
 */
public final class class_1802 {
    private class_1802() {}

    /** GOLD_NUGGET */
    public static final class_1792 field_8397 = item("gold_nugget", 64);

    static void bootstrap() {
        // Poissons.
        for (String id : new String[]{"cod", "salmon", "tropical_fish", "pufferfish"}) item(id, 64);
        // Plats et nourritures, crus et cuits.
        for (String id : new String[]{"cooked_cod", "cooked_salmon", "cooked_beef", "cooked_porkchop",
                "cooked_chicken", "cooked_mutton", "cooked_rabbit", "baked_potato", "bread", "cookie",
                "pumpkin_pie", "dried_kelp", "beef", "porkchop", "potato", "apple"}) item(id, 64);
        for (String id : new String[]{"mushroom_stew", "rabbit_stew", "beetroot_soup", "cake"}) item(id, 1);
        for (String id : new String[]{"stick", "fishing_rod", "diamond"}) item(id, id.equals("fishing_rod") ? 1 : 64);
    }

    private static class_1792 item(String path, int max) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_7923.field_41178.method_17966(id).orElseGet(() ->
                class_2378.method_10230(class_7923.field_41178, id, new class_1792(new class_1792.class_1793().method_7889(max))));
    }
}
