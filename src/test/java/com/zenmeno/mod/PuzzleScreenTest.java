/*
 * Opens corner_and_bar behind a global lock before each test, then drives the screen with clicks
 * and reads back pixel colours. A left click on a slot takes its piece, and a right click turns
 * the held piece. A click on a cell places the piece there or, over a placed piece, takes it off.
 */
package com.zenmeno.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The puzzle screen on corner_and_bar (n = 4): a cell (r, c) is centred at (210 + 20c, 105 + 20r),
 * slot 0 at (391, 44) and slot 1 at (436, 44); (0, 3) is blocked and (3, 0) locked.
 */
class PuzzleScreenTest {
    private static final int PIECE_GREEN = 0x3BD16F;
    private static final int CANT_PLACE_ON = 0xC84A5A;

    private Play play;

    @BeforeEach
    void openThePuzzle(@TempDir Path world) throws Exception {
        play = new Play(world);
        play.run("generate 0 64 0", "/robotpuzzle add 0 64 0 true corner_and_bar", "use 0 64 0");
    }

    private static int green(int rgb) {
        // The green channel of an RGB value, e.g. 209 for PIECE_GREEN's 0x3BD16F.
        return (rgb >> 8) & 0xFF;
    }

    @Test
    void piecesGoFromSlotToGridAndBackWhileTheBarsCount() {
        assertTrue(green(play.pixel(230, 105)) > 80, "the hint at (0, 1)");
        assertTrue(green(play.pixel(250, 125)) < 60);
        assertEquals(PIECE_GREEN, play.pixel(391, 44));
        // Pixel (230, 90) lies above row 0 in column 1, where that column's requirement bar is
        // drawn.
        assertTrue(green(play.pixel(230, 90)) < 60, "column 1's bar before");

        // Turned upright, the bar placed at (0, 1) covers (0, 1), (1, 1) and (2, 1), which fills
        // column 1's bar.
        play.run("click 391 44", "click 391 44 right", "click 230 105");
        for (int y : new int[]{105, 125, 145}) assertEquals(PIECE_GREEN, play.pixel(230, y));
        assertNotEquals(PIECE_GREEN, play.pixel(250, 105));
        assertTrue(green(play.pixel(230, 90)) > 150, "column 1's bar filled");

        play.run("click 230 125");
        assertNotEquals(PIECE_GREEN, play.pixel(230, 105));
        play.run("click 436 44", "click 391 44");
        assertEquals(PIECE_GREEN, play.pixel(391, 44));
        assertNotEquals(PIECE_GREEN, play.pixel(230, 125));
    }

    @Test
    void aPlacementOnABlockedLockedOccupiedOrOutsideCellIsRefused() {
        // Not turned, the bar placed at (1, 2) would cover (1, 2), (1, 3) and (1, 4), and column 4
        // lies outside a grid of n = 4. Each refused placement shows CANT_PLACE_ON at the cell
        // under the mouse.
        play.run("click 391 44", "click 250 125");
        assertEquals(CANT_PLACE_ON, play.pixel(250, 125), "(1, 4) lies outside");
        play.run("click 391 44 right", "click 270 105");
        assertEquals(CANT_PLACE_ON, play.pixel(270, 105), "(0, 3) is blocked");
        // Upright at (1, 0), the bar reaches down to (3, 0), the locked cell.
        play.run("click 210 125");
        assertEquals(CANT_PLACE_ON, play.pixel(210, 125), "(3, 0) is locked");
        play.run("click 230 105");
        assertEquals(PIECE_GREEN, play.pixel(230, 105));
        // The corner placed from (0, 0) would need (1, 1), which the bar now holds.
        play.run("click 436 44", "click 210 105");
        assertEquals(CANT_PLACE_ON, play.pixel(210, 105), "(1, 1) is taken");
    }

    @Test
    void anOverfilledRowDoesNotSolveAndShowsItsOverflow() throws IOException {
        // Two dots where row 0 asks for one: with both on row 0 every column matches, and row 0 is one over.
        Path file = Path.of("config/zenmeno/puzzles/overfill.json");
        Files.writeString(file, "{\"n\": 2, \"colors\": [\"green\"], \"row_req\": {\"green\": [1, 0]}, \"col_req\": {\"green\": [1, 1]},"
                + " \"pieces\": [{\"id\": \"a\", \"color\": \"green\", \"cells\": [[0, 0]]}, {\"id\": \"b\", \"color\": \"green\", \"cells\": [[0, 0]]}],"
                + " \"hint\": []}");
        // The finally block deletes the file and reloads whether or not the setup fails, so later
        // tests see the bank without overfill.
        try {
            play.run("/robotpuzzle reload", "/robotpuzzle add 0 64 0 true overfill", "use 0 64 0");
        } finally {
            Files.delete(file);
            play.run("/robotpuzzle reload");
        }
        assertEquals(0, play.pixel(207, 125));
        String printed = play.run("click 391 44", "click 230 125", "click 436 44", "click 250 125");
        // No "screen:" line means no chest screen opened, and the lock stays enabled.
        assertFalse(printed.contains("screen:"), printed);
        assertTrue(play.lock(0, 64, 0).enabled);
        assertNotEquals(0, play.pixel(207, 125), "row 0's overflow");
    }
}
