// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): a registry kept in insertion order.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

public class class_7922<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final BiConsumer<class_2960, T> onAdd;

    public class_7922(BiConsumer<class_2960, T> onAdd) { this.onAdd = onAdd; }

    @Override
    public void add(class_2960 id, T entry) {
        if (byId.containsKey(id)) throw new IllegalStateException("Déjà enregistré : " + id);
        byId.put(id, entry);
        ids.put(entry, id);
        onAdd.accept(id, entry);
    }

    @Override public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * Gives null for an unregistered entry, unlike Minecraft's defaulted registry, which gives its
     * default id.
     */
    @Override public class_2960 method_10221(T entry) { return ids.get(entry); }
    @Override public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
}
