// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): profile, inventory, chat.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);

    protected class_1657(GameProfile profile) {
        super(profile.getId(), profile.getName());
        this.profile = profile;
    }

    /** The offline-mode UUID of a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** getGameProfile */
    public GameProfile method_7334() { return profile; }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.field_7544.get(0);
    }

    /** sendMessage (overlay: above the hot bar) */
    public void method_7353(class_2561 message, boolean overlay) {
        host.Out.line("[" + name + "] " + message.getString());
    }
}
