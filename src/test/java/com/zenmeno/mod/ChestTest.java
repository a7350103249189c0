/*
 * Plays a fresh temporary world per test through Play and asserts on the lines the console host
 * prints for each use, break or place. Chests come from "generate", which locks each chest of a
 * new chunk, and "/robotpuzzle add" or "remove" then sets the lock a test needs; "player Alex"
 * switches to a second player.
 */
package com.zenmeno.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenmeno.mod.network.C2SUnlockData;

import java.nio.file.Path;

import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What a player does to a locked chest: opening, solving, breaking, placing beside it.
 */
class ChestTest {
    @TempDir
    Path world;

    @Test
    void aGlobalLockShowsThePuzzleToEveryPlayerUntilSolved() throws Exception {
        Play play = new Play(world);
        play.run("generate 0 64 0", "/robotpuzzle add 0 64 0 true corner_and_bar");
        assertTrue(play.run("use 0 64 0").contains("use 0, 64, 0: RobotPuzzleScreen opened"));
        assertTrue(play.run("player Alex", "use 0 64 0").contains("use 0, 64, 0: RobotPuzzleScreen opened"));
    }

    @Test
    void solvingSendsTheUnlockThatTurnsAGlobalLockOffAndOpensTheChest() throws Exception {
        Play play = new Play(world);
        play.run("generate 0 64 0", "/robotpuzzle add 0 64 0 true corner_and_bar", "use 0 64 0");
        assertTrue(play.run(Play.SOLVE_CORNER_AND_BAR).endsWith("screen: chest\n"));
        // Solving a global lock turns the lock itself off, so the block no longer counts as locked
        // for anyone.
        assertFalse(play.lock(0, 64, 0).enabled);
        assertTrue(play.run("player Alex", "use 0 64 0").contains("use 0, 64, 0: chest opened"));
    }

    @Test
    void aPerPlayerLockOpensOnlyForThePlayerWhoSolvedIt() throws Exception {
        Play play = new Play(world);
        play.run("generate 0 64 0", "/robotpuzzle add 0 64 0 false corner_and_bar", "use 0 64 0");
        assertTrue(play.run(Play.SOLVE_CORNER_AND_BAR).endsWith("screen: chest\n"));
        // A per-player lock stays enabled on the block after a solve; the chest opens again for
        // the solver, but Alex still gets the puzzle.
        assertTrue(play.lock(0, 64, 0).enabled);
        assertTrue(play.run("close", "use 0 64 0").contains("use 0, 64, 0: chest opened"));
        assertTrue(play.run("player Alex", "use 0 64 0").contains("use 0, 64, 0: RobotPuzzleScreen opened"));
    }

    @Test
    void anUnlockForALockWhosePuzzleIsNotOpenUnlocksNothing() throws Exception {
        Play play = new Play(world);
        play.run("generate 0 64 0 3 64 0", "/robotpuzzle add 0 64 0 false corner_and_bar", "/robotpuzzle add 3 64 0 false s_turn", "use 3 64 0");
        // The open puzzle is s_turn at x 3. The first unlock for the x 0 lock is sent while that
        // other puzzle shows, and the second is sent after "close", when none shows.
        ClientPacketDistributor.sendToServer(new C2SUnlockData(play.lock(0, 64, 0).lock_id.toString()));
        play.run("close");
        ClientPacketDistributor.sendToServer(new C2SUnlockData(play.lock(0, 64, 0).lock_id.toString()));
        assertTrue(play.run("use 0 64 0").contains("use 0, 64, 0: RobotPuzzleScreen opened"));
    }

    @Test
    void aChestWhosePuzzleIsNotInTheBankOpensAsAChest() throws Exception {
        Play play = new Play(world);
        // "gone" names no puzzle in the bank, and the chest then opens as a plain chest for both
        // players.
        play.run("generate 0 64 0", "/robotpuzzle add 0 64 0 true gone");
        assertTrue(play.run("use 0 64 0").contains("use 0, 64, 0: chest opened"));
        assertTrue(play.run("player Alex", "use 0 64 0").contains("use 0, 64, 0: chest opened"));
    }

    @Test
    void aLockedChestCannotBeBroken() throws Exception {
        Play play = new Play(world);
        // The chest at x 0 keeps the lock it got when its chunk was generated; only x 3 is
        // unlocked.
        play.run("generate 0 64 0 3 64 0", "/robotpuzzle remove 3 64 0");
        assertEquals("break 0, 64, 0: refused\n", play.run("break 0 64 0"));
        assertEquals("break 3, 64, 0: broken\n", play.run("break 3 64 0"));
    }

    @Test
    void aChestPlacedBesideALockedChestStaysSingle() throws Exception {
        Play play = new Play(world);
        play.run("generate 0 64 0 4 64 0", "/robotpuzzle remove 4 64 0");
        // Beside the locked x 0 the new chest stays single; beside the unlocked x 4 it forms a
        // double chest.
        assertEquals("placed chest at 1, 64, 0; chests: 0, 64, 0 single 1, 64, 0 single\n", play.run("place 1 64 0"));
        assertEquals("placed chest at 5, 64, 0; chests: 4, 64, 0 left 5, 64, 0 right\n", play.run("place 5 64 0"));
    }
}
