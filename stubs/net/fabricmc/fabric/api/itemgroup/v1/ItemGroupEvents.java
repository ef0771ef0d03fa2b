// Stand-in for Fabric API's ItemGroupEvents: one entries event per creative tab.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private ItemGroupEvents() {}

    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> EVENTS = new HashMap<>();

    public static synchronized Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> group) {
        return EVENTS.computeIfAbsent(group, g -> EventFactory.createArrayBacked(ModifyEntries.class,
                ls -> entries -> { for (ModifyEntries l : ls) l.modifyEntries(entries); }));
    }

    /**
     * Listeners get the plain entries type here; Fabric API passes FabricItemGroupEntries, which
     * adds ordered insertion methods.
     */
    @FunctionalInterface
    public interface ModifyEntries { void modifyEntries(class_1761.class_7704 entries); }
}
