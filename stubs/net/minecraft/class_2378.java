// Stand-in for Minecraft's Registry (intermediary class_2378): entries by identifier.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> {
    /** register: adds the entry under its identifier and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    void add(class_2960 id, T entry);

    /** getOrEmpty */
    Optional<T> method_17966(class_2960 id);

    /** getId */
    class_2960 method_10221(T entry);

    /** getIds */
    Set<class_2960> method_10235();
}
