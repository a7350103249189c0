/*
 * Tests what chunk generation does to chests and what a save keeps, each on its own temporary
 * world. A second Play on the same path starts from that world's save while the mods stay loaded.
 * PuzzleController.PUZZLE_BANK is a static field that a test may swap and must put back.
 */
package com.zenmeno.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenmeno.mod.attachments.PuzzleLockData;
import com.zenmeno.mod.data.PuzzleBank;
import com.zenmeno.mod.server.PuzzleController;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * New chunks, and what a save keeps for the next start.
 */
class WorldTest {
    @Test
    void everyChestOfANewChunkGetsAGlobalLockWithEachPuzzleOnceInACycle(@TempDir Path world) throws Exception {
        Play play = new Play(world);
        // Reloading first leaves the bank with just the files on disk. The three chests take one
        // draw each, so their ids equal the bank's whole id set only when a cycle covers the bank
        // in three draws.
        play.run("/robotpuzzle reload", "generate 0 64 0 3 64 0 6 64 0");
        Set<String> ids = new HashSet<>();
        for (int x : new int[]{0, 3, 6}) {
            PuzzleLockData lock = play.lock(x, 64, 0);
            assertTrue(lock.enabled && lock.is_global);
            ids.add(lock.puzzle_id);
        }
        assertEquals(new HashSet<>(PuzzleController.PUZZLE_BANK.allIds()), ids);
    }

    @Test
    void withNoPuzzlesANewChunksChestsStayUnlockedAndAddFails(@TempDir Path world, @TempDir Path noPuzzles) throws Exception {
        Play play = new Play(world);
        PuzzleBank bank = PuzzleController.PUZZLE_BANK;
        // An empty temporary directory makes a bank with no ids; the finally block restores the
        // shared bank for later tests.
        PuzzleController.PUZZLE_BANK = new PuzzleBank(noPuzzles);
        try {
            assertEquals("generated chunk 0, 0 with chests at [0, 64, 0]\n", play.run("generate 0 64 0"));
            assertEquals("  Filed to add puzzle lock.\n/robotpuzzle add 0 64 0 true -> 0\n", play.run("/robotpuzzle add 0 64 0 true"));
        } finally {
            PuzzleController.PUZZLE_BANK = bank;
        }
        assertNull(play.lock(0, 64, 0));
    }

    @Test
    void locksAndEachPlayersUnlocksSurviveASaveAndANewStart(@TempDir Path world) throws Exception {
        Play first = new Play(world);
        first.run("generate 0 64 0 5 64 0", "/robotpuzzle add 5 64 0 false corner_and_bar", "use 5 64 0");
        first.run(Play.SOLVE_CORNER_AND_BAR);
        PuzzleLockData global = first.lock(0, 64, 0);
        // The second Play loads this save, so the default player's unlock of the per-player lock
        // at x 5 must persist.
        first.host.save();

        Play second = new Play(world);
        PuzzleLockData loaded = second.lock(0, 64, 0);
        assertEquals(global.lock_id, loaded.lock_id);
        assertEquals(global.puzzle_id, loaded.puzzle_id);
        assertTrue(loaded.enabled && loaded.is_global);
        assertTrue(second.run("use 5 64 0").contains("use 5, 64, 0: chest opened"));
        assertTrue(second.run("player Alex", "use 5 64 0").contains("RobotPuzzleScreen opened"));
    }

    @Test
    void aChunkLoadedFromTheSaveIsNotLockedAgain(@TempDir Path world) throws Exception {
        Play first = new Play(world);
        first.run("generate 0 64 0", "/robotpuzzle remove 0 64 0");
        first.host.save();
        // Loading the saved chunk does not count as a new chunk, so the removed lock does not
        // return.
        assertNull(new Play(world).lock(0, 64, 0));
    }
}
