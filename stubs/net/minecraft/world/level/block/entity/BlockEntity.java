// Stand-in of Minecraft's BlockEntity with NeoForge's data attachments (neither can be had here).
// Attachments are saved through ValueOutput and read back through ValueInput, under the
// identifier their type is registered with.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class BlockEntity {
    private final Level level;
    private final BlockPos pos;
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public BlockEntity(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return level.getBlockState(pos);
    }

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) {
        return attachments.containsKey(type.get());
    }

    /**
     * Attaches the type's default value first when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), AttachmentType::createDefault);
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments.put(type.get(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.remove(type.get());
    }

    public JsonObject saveAttachments() {
        JsonObject json = new JsonObject();
        // Every attachment is saved here, and data that is not ValueIOSerializable throws;
        // NeoForge saves only attachments whose type has a serializer.
        attachments.forEach((type, data) -> {
            JsonObject value = new JsonObject();
            ((ValueIOSerializable) data).serialize(new ValueOutput(value));
            json.add(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), value);
        });
        return json;
    }

    public void loadAttachments(JsonObject json) {
        for (String key : json.keySet()) {
            // An unregistered key fails here, while NeoForge logs it and skips it.
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(Identifier.parse(key));
            ValueIOSerializable data = (ValueIOSerializable) type.createDefault();
            data.deserialize(new ValueInput(json.getAsJsonObject(key)));
            attachments.put(type, data);
        }
    }
}
