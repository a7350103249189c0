// Stand-in of Minecraft's ByteBufCodecs (Minecraft can't be had here).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, value) -> new FriendlyByteBuf(buf).writeUtf(value),
            buf -> new FriendlyByteBuf(buf).readUtf());
}
