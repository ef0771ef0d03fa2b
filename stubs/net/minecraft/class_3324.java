// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the online players, op levels, broadcasts.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public void add(class_3222 p) { players.add(p); }
    public void remove(class_3222 p) { players.remove(p); }

    public int opLevel(UUID id) { return ops.getOrDefault(id, 0); }
    public void setOpLevel(UUID id, int level) { ops.put(id, level); }

    /** getPlayer(name), ignoring case */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayer(uuid) */
    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() { return players; }

    /** getPlayerNames */
    public String[] method_14580() {
        return players.stream().map(p -> p.method_7334().getName()).toArray(String[]::new);
    }

    /** broadcast */
    public void method_43514(class_2561 message, boolean overlay) {
        // Prints once and ignores overlay; Minecraft sends it to every player, on the action bar
        // if overlay is true.
        host.Out.line("[all] " + message.getString());
    }
}
