// Stand-in for Minecraft's RegistryKey (intermediary class_5321): the identifier of a registry entry.
package net.minecraft;

public record class_5321<T>(class_2960 value) {
    /** of */
    public static <T> class_5321<T> method_29179(class_2960 id) { return new class_5321<>(id); }
}
