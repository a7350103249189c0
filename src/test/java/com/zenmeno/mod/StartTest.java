/*
 * Checks, through one Play start, the registry keys of the lock attachment and the puzzle menu,
 * the start log Play captured from standard error, and that "config" opens ConfigurationScreen.
 */
package com.zenmeno.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenmeno.mod.registers.ModAttachments;
import com.zenmeno.mod.registers.ModMenus;

import java.nio.file.Path;

import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void theLoaderStartsBothModClassesAndRegistersTheirParts(@TempDir Path world) throws Exception {
        Play play = new Play(world);
        assertEquals("zenmeno:puzzle_lock_data", NeoForgeRegistries.ATTACHMENT_TYPES.getKey(ModAttachments.LOCK_DATA.get()).toString());
        // The menu's key uses the robotpuzzle namespace, unlike the attachment's zenmeno.
        assertEquals("robotpuzzle:robot_puzzle", Registries.MENU.getKey(ModMenus.ROBOT_PUZZLE.get()).toString());
        assertTrue(Play.startLog.contains("MINECRAFT NAME >> Dev"), Play.startLog);
        assertEquals("screen: ConfigurationScreen\n", play.run("config"));
    }
}
