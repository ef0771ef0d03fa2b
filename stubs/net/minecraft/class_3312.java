// Stand-in for Minecraft's UserCache (intermediary class_3312): the profiles of the players already seen.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class class_3312 {
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    /** add */
    public void method_14508(GameProfile profile) { byName.put(profile.getName().toLowerCase(Locale.ROOT), profile); }

    /** findByName (ignoring case) */
    public Optional<GameProfile> method_14515(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
