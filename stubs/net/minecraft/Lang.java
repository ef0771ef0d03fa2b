// Stand-in for Minecraft's language table: the en_us.json file found on the class path.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Lang {
    private static Map<String, String> table;

    private Lang() {}

    public static synchronized String get(String key, String fallback) {
        if (table == null) {
            table = new HashMap<>();
            // Reads only one namespace's en_us.json, once; the game's table spans every loaded
            // namespace and the chosen language.
            for (String ns : new String[]{"norralor_salary"}) {
                try (InputStream in = Lang.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                    if (in == null) continue;
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception ignored) {
                }
            }
        }
        return table.getOrDefault(key, fallback);
    }
}
