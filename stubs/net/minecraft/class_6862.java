// Stand-in for Minecraft's TagKey (intermediary class_6862): a named set of registry entries.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_6862<T> {
    private final class_2960 id;
    private final Set<T> entries = new HashSet<>();

    public class_6862(class_2960 id) { this.id = id; }

    public class_2960 id() { return id; }

    public boolean contains(T entry) { return entries.contains(entry); }

    void add(T entry) { entries.add(entry); }
}
