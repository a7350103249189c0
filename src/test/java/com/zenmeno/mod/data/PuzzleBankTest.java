/*
 * Builds PuzzleBank over a JUnit temporary directory holding one "<id>.json" per puzzle; GOOD is a
 * puzzle that loads, with n 2, one colour and a one-cell piece. Tests cover which files load, what
 * reload picks up, and the draw order of nextRandomId.
 */
package com.zenmeno.mod.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PuzzleBankTest {
    private static final String GOOD =
            "{\"n\": 2, \"colors\": [\"green\"], \"pieces\": [{\"id\": \"a\", \"color\": \"green\", \"cells\": [[0, 0]]}], \"hint\": []}";

    @TempDir
    Path dir;

    private void write(String id, String json) throws IOException {
        Files.writeString(dir.resolve(id + ".json"), json);
    }

    @Test
    void aFileWithoutARequiredFieldOrWithAnUnknownColourIsSkipped() throws IOException {
        write("good", GOOD);
        // Each broken variant drops n or hint, or gives the piece a colour not in colors, and only
        // "good" stays.
        write("no_n", GOOD.replace("\"n\": 2, ", ""));
        write("no_hint", GOOD.replace(", \"hint\": []", ""));
        write("unknown_colour", GOOD.replace("\"color\": \"green\"", "\"color\": \"red\""));
        assertEquals(List.of("good"), new PuzzleBank(dir).allIds());
    }

    @Test
    void reloadPicksUpAddedAndRemovedFiles() throws IOException {
        write("a", GOOD);
        PuzzleBank bank = new PuzzleBank(dir);
        write("b", GOOD);
        Files.delete(dir.resolve("a.json"));
        // reload returns 1 here, for the one file, b, left in the directory.
        assertEquals(1, bank.reload());
        assertEquals(List.of("b"), bank.allIds());
    }

    @Test
    void eachIdIsDrawnOnceInEveryCycle() throws IOException {
        for (String id : List.of("a", "b", "c")) write(id, GOOD);
        PuzzleBank bank = new PuzzleBank(dir);
        // A fixed seed keeps the order repeatable; three cycles of three draws, nine in all, each
        // give every id once.
        RandomSource random = RandomSource.create(7);
        for (int cycle = 0; cycle < 3; cycle++) {
            Set<String> drawn = new HashSet<>();
            for (int i = 0; i < 3; i++) drawn.add(bank.nextRandomId(random).orElseThrow());
            assertEquals(Set.of("a", "b", "c"), drawn);
        }
    }
}
