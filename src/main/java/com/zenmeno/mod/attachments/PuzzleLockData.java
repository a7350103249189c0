/*
 * Holds one puzzle lock's state as four public fields and round-trips them through NeoForge value
 * storage, with `serialize` writing the same four keys that `deserialize` reads back. The
 * 3-argument constructor and `deserialize` assign `lock_id`; the no-argument constructor does not.
 */
package com.zenmeno.mod.attachments;

import com.zenmeno.mod.EndfieldRobotPuzzle;

import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

// 我们把数据封装成一个类
public class PuzzleLockData implements ValueIOSerializable {
    public boolean enabled;
    public String puzzle_id;
    public boolean is_global;
    public UUID lock_id;

    public PuzzleLockData() {
        enabled = false;
        puzzle_id = "unknow";
        is_global = false;
    }

    /**
     * Each lock made through this constructor gets a fresh random `lock_id`, so two locks with
     * equal settings still differ.
     */
    public PuzzleLockData(boolean enabled, String puzzle_id, boolean is_global) {
        this.enabled = enabled;
        this.puzzle_id = puzzle_id;
        this.is_global = is_global;
        lock_id = UUID.randomUUID();
    }

    @Override
    public void serialize(ValueOutput valueOutput) {
        valueOutput.putBoolean("enabled", enabled);
        valueOutput.putString("puzzle_id", puzzle_id);
        valueOutput.putBoolean("is_global", is_global);
        valueOutput.putString("UUID", lock_id.toString());
    }

    @Override
    public void deserialize(ValueInput valueInput) {
        // Missing keys fall back to the same defaults as the no-argument constructor.
        enabled = valueInput.getBooleanOr("enabled", false);
        puzzle_id = valueInput.getStringOr("puzzle_id", "unknow");
        is_global = valueInput.getBooleanOr("is_global", false);
        // A stored UUID is reused so the lock keeps its identity across saves; without one, a new
        // random UUID replaces it and a warning is logged.
        if(valueInput.getString("UUID").isPresent()){
            lock_id = UUID.fromString(valueInput.getString("UUID").get());
        }else{
            EndfieldRobotPuzzle.LOGGER.warn("Lock UUID Lose. Randomly generate a new UUID");
            lock_id = UUID.randomUUID();
        }
    }
}
