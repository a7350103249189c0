/*
 * Client-to-server packet that carries a lock's UUID as a UTF-8 string. A one-field codec encodes
 * and decodes it under the zenmeno:unlock_data id.
 */
package com.zenmeno.mod.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record C2SUnlockData(String lockId) implements CustomPacketPayload {
    public static final Type<C2SUnlockData> TYPE = new Type<>(Identifier.fromNamespaceAndPath("zenmeno", "unlock_data"));
    public static final StreamCodec<ByteBuf, C2SUnlockData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SUnlockData::lockId,
            C2SUnlockData::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, so a bad id fails
     * here instead of returning null.
     */
    public UUID lockUuid() {
        return UUID.fromString(lockId);
    }
}
