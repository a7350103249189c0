/*
 * Runs /robotpuzzle add, remove, check and reload through the console host on chests generated at
 * x 0 and x 3, comparing the exact printed text. Indented lines are what the command told its
 * source. The last line echoes the command with "-> n", the value the command returned, or with
 * "failed:" and the error.
 */
package com.zenmeno.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenmeno.mod.attachments.PuzzleLockData;
import com.zenmeno.mod.server.PuzzleController;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RobotPuzzleCommandTest {
    private Play play;

    @BeforeEach
    void start(@TempDir Path world) throws Exception {
        play = new Play(world);
        play.run("generate 0 64 0 3 64 0");
    }

    @Test
    void addLocksTheBlockEntityWithTheGivenPuzzleOrOneFromTheBank() {
        assertEquals("  Successfully set puzzle lock on 3, 64, 0 Puzzle_id:tee_pair is_Global:false\n/robotpuzzle add 3 64 0 false tee_pair -> 1\n",
                play.run("/robotpuzzle add 3 64 0 false tee_pair"));
        PuzzleLockData lock = play.lock(3, 64, 0);
        assertTrue(lock.enabled && !lock.is_global);
        assertEquals("tee_pair", lock.puzzle_id);

        // Without a puzzle id, one is taken from PUZZLE_BANK, so the test only checks that it is
        // in the bank.
        play.run("/robotpuzzle add 3 64 0 true");
        assertTrue(PuzzleController.PUZZLE_BANK.contains(play.lock(3, 64, 0).puzzle_id));
        assertTrue(play.lock(3, 64, 0).is_global);
    }

    @Test
    void removeTakesTheLockOff() {
        // The lock from chunk generation is gone afterwards: the block entity carries no lock
        // attachment, so play.lock gives null.
        assertEquals("  No robot puzzle set at 0, 64, 0\n/robotpuzzle remove 0 64 0 -> 1\n", play.run("/robotpuzzle remove 0 64 0"));
        assertNull(play.lock(0, 64, 0));
    }

    @Test
    void checkTellsTheLockOfABlock() {
        play.run("/robotpuzzle add 0 64 0 true s_turn");
        assertEquals("  Checked block on 0, 64, 0 Puzzle_enable:true Puzzle_id:s_turn is_Global:true\n/robotpuzzle check 0 64 0 -> 1\n",
                play.run("/robotpuzzle check 0 64 0"));
    }

    @Test
    void reloadReadsThePuzzleDirectoryAgain() throws Exception {
        Path added = Path.of("config/zenmeno/puzzles/added.json");
        Files.copy(Path.of("config/zenmeno/puzzles/tee_pair.json"), added);
        // The copy of tee_pair.json goes into the shared config directory, so the finally block
        // deletes it and reloads even when the assertion fails.
        try {
            assertEquals("/robotpuzzle reload -> 1\n", play.run("/robotpuzzle reload"));
            assertTrue(PuzzleController.PUZZLE_BANK.contains("added"));
        } finally {
            Files.delete(added);
            play.run("/robotpuzzle reload");
        }
        assertFalse(PuzzleController.PUZZLE_BANK.contains("added"));
    }

    @Test
    void onlyAnAdminMayRunTheCommand() {
        // Alex is not an operator, so the command's requirement skips the node and the dispatcher
        // finds no match, reporting the whole line as unknown.
        assertTrue(play.run("player Alex", "/robotpuzzle check 0 64 0")
                .endsWith("/robotpuzzle check 0 64 0 failed: Unknown or incomplete command: robotpuzzle check 0 64 0\n"));
        assertTrue(play.run("player Alex op", "/robotpuzzle check 0 64 0").contains("-> 1"));
    }

    @Test
    void aPositionThatIsNotLoadedFailsTheCommand() {
        // x 40 lies in chunk 2 (40 >> 4), which generating chunk 0 did not load.
        assertEquals("/robotpuzzle add 40 64 0 true failed: That position is not loaded\n", play.run("/robotpuzzle add 40 64 0 true"));
    }

    @Test
    void blocksWithoutABlockEntityOrALockAreAnswered() {
        // Position x 1, between the two chests, answers "Unsupported block type" with 0.
        assertEquals("  Unsupported block type\n/robotpuzzle remove 1 64 0 -> 0\n", play.run("/robotpuzzle remove 1 64 0"));
        play.run("/robotpuzzle remove 3 64 0");
        // After remove, check still returns 1 but reports no puzzle data.
        assertEquals("  No puzzle data detected.\n/robotpuzzle check 3 64 0 -> 1\n", play.run("/robotpuzzle check 3 64 0"));
    }
}
