// Stand-in for Fabric API's ServerPlayNetworking: a payload is encoded with its codec and decoded for the local client's receiver.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** True for the player on the local client, once the client listens on that channel. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())
                && ClientPlayNetworking.hasReceiver(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void send(class_3222 player, T payload) {
        class_8710.class_9154<T> id = (class_8710.class_9154<T>) payload.method_56479();
        var codec = PayloadTypeRegistry.codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload non enregistré : " + id.id());
        if (!canSend(player, id)) return;
        class_2540 buf = new class_2540(Unpooled.buffer());
        codec.encode(buf, payload);
        ClientPlayNetworking.receive(id, codec.decode(buf));
    }
}
