// Stand-in of NeoForge's ClientPacketDistributor (NeoForge can't be had here). One process plays
// client and integrated server: the payload is encoded with its registered codec, decoded again,
// and handed to its registered handler for the client's player.
package net.neoforged.neoforge.client.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.TO_SERVER.get(payload.type());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        deliver(registration, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        ByteBuf buf = Unpooled.buffer();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        Player player = Minecraft.getInstance().player;
        registration.handler().handle(received, () -> player);
    }
}
