/*
 * Keeps, per world, the set of lock UUIDs each player UUID has unlocked, and persists it through
 * the game's saved-data storage. get fetches or creates the instance for a level through ID. The
 * mutators mark the data dirty only when a set actually changes, so the storage knows to save it.
 * On save the map becomes a list of player/locks entries with UUIDs as strings, and on load
 * fromEntries rebuilds the map.
 */
package com.zenmeno.mod.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * ワールドごとの「プレイヤー → 解除済みロックUUID集合」を保存するデータ
 */
public final class UnlockSavedData extends SavedData {

    /**
     * UUIDs are stored in their text form.
     */
    private static final Codec<UUID> UUID_CODEC =
            Codec.STRING.xmap(UUID::fromString, UUID::toString);

    private final Map<UUID, Set<UUID>> unlockedByPlayer;

    /**
     * The locks set is copied to a list for encoding, and decoding wraps the list back in a
     * HashSet, which drops duplicate UUIDs.
     */
    private static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    UUID_CODEC.fieldOf("player").forGetter(Entry::player),
                    UUID_CODEC.listOf().fieldOf("locks").forGetter(e -> List.copyOf(e.locks()))
            ).apply(instance, (player, locks) -> new Entry(player, new HashSet<>(locks)))
    );

    private static final Codec<List<Entry>> ENTRIES_CODEC = ENTRY_CODEC.listOf();

    private static final Codec<UnlockSavedData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    ENTRIES_CODEC.fieldOf("players").forGetter(UnlockSavedData::toEntries)
            ).apply(instance, UnlockSavedData::fromEntries)
    );

    public static final SavedDataType<UnlockSavedData> ID = new SavedDataType<>(
            "zenmeno_unlocks",
            UnlockSavedData::new,
            level -> CODEC
    );

    public UnlockSavedData(ServerLevel level) {
        this.unlockedByPlayer = new HashMap<>();
    }

    private UnlockSavedData(Map<UUID, Set<UUID>> unlockedByPlayer) {
        this.unlockedByPlayer = unlockedByPlayer;
    }

    public boolean isUnlocked(UUID playerUuid, UUID lockUuid) {
        var set = unlockedByPlayer.get(playerUuid);
        return set != null && set.contains(lockUuid);
    }

    /**
     * Returns true only when the lock was newly added; a player's set is created on first use.
     */
    public boolean markUnlocked(UUID playerUuid, UUID lockUuid) {
        var set = unlockedByPlayer.computeIfAbsent(playerUuid, k -> new HashSet<>());
        boolean added = set.add(lockUuid);
        if (added) setDirty();
        return added;
    }

    /**
     * A set emptied here stays in the map and is still saved as an entry with no locks.
     */
    public boolean revokeUnlocked(UUID playerUuid, UUID lockUuid) {
        var set = unlockedByPlayer.get(playerUuid);
        if (set == null) return false;
        boolean removed = set.remove(lockUuid);
        if (removed) setDirty();
        return removed;
    }

    /**
     * Read-only view of the live set, so it reflects later unlocks; an unknown player gets an
     * empty set.
     */
    public Set<UUID> unlockedLocksOf(UUID playerUuid) {
        var set = unlockedByPlayer.get(playerUuid);
        return set == null ? Set.of() : Collections.unmodifiableSet(set);
    }

    public static UnlockSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(ID);
    }

    private List<Entry> toEntries() {
        List<Entry> list = new ArrayList<>(unlockedByPlayer.size());
        for (var e : unlockedByPlayer.entrySet()) {
            list.add(new Entry(e.getKey(), new HashSet<>(e.getValue())));
        }
        return list;
    }

    /**
     * Entries without a player are skipped, and if the same player appears twice, the later entry
     * replaces the earlier one.
     */
    private static UnlockSavedData fromEntries(List<Entry> entries) {
        Map<UUID, Set<UUID>> map = new HashMap<>();
        for (Entry e : entries) {
            if (e.player() == null) continue;
            map.put(e.player(), new HashSet<>(e.locks()));
        }
        return new UnlockSavedData(map);
    }

    public record Entry(UUID player, Set<UUID> locks) {}
}
