/*
 * Checks how PuzzleSpec builds a piece's variants from its rotate and flip flags, and that a write
 * then read through a Netty buffer gives the same spec. The contents helper flattens a spec to
 * text, so two specs compare as one string.
 */
package com.zenmeno.mod.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class PuzzleSpecTest {
    /**
     * An L of four cells: four turns, and four more mirrored.
     */
    private static final List<PuzzleSpec.Cell> L = List.of(
            new PuzzleSpec.Cell(0, 0), new PuzzleSpec.Cell(1, 0), new PuzzleSpec.Cell(2, 0), new PuzzleSpec.Cell(2, 1));

    private static String cells(List<PuzzleSpec.Cell> cells) {
        StringBuilder out = new StringBuilder();
        for (PuzzleSpec.Cell cell : cells) out.append(cell.r).append(',').append(cell.c).append(' ');
        return out.toString();
    }

    @Test
    void aPieceTurnsAndFlipsOnlyAsItsFileAllows() {
        List<PuzzleSpec.PieceDef> pieces = new ArrayList<>();
        for (boolean rotate : new boolean[]{false, true}) {
            // Pieces 0 to 3 get the flag pairs (rotate, flip) = (false, false), (false, true),
            // (true, false), (true, true), all on the same L.
            for (boolean flip : new boolean[]{false, true}) pieces.add(new PuzzleSpec.PieceDef("l", 0, rotate, flip, L));
        }
        byte[] unlocked = new byte[9];
        Arrays.fill(unlocked, (byte) -1);
        PuzzleSpec spec = new PuzzleSpec(3, new BitSet(), unlocked, List.of("green"), new short[1][3], new short[1][3], pieces, List.of());

        // No flags leave 1 variant, flip alone gives 2, turns alone give 4, and turns with flips
        // give 8.
        assertEquals(List.of(1, 2, 4, 8), List.of(spec.variantsCount(0), spec.variantsCount(1), spec.variantsCount(2), spec.variantsCount(3)));
        assertEquals(0, spec.nextVariantRotated(0, 0));
        assertEquals(0, spec.nextVariantRotated(1, 0));
        int turned = spec.nextVariantRotated(2, 0);
        // The turned cells equal each (r, c) of the L mapped to (c, 2 − r), listed by row and
        // column.
        assertEquals("0,0 0,1 0,2 1,0 ", cells(spec.variantCells(2, turned)));
        int variant = turned;
        // Three more turns, four in all, come back to variant 0.
        for (int turn = 1; turn < 4; turn++) variant = spec.nextVariantRotated(2, variant);
        assertEquals(0, variant);
        // The flip mirrors columns, mapping (r, c) to (r, 1 − c): 0,0 1,0 2,0 2,1 become 0,1 1,1
        // 2,1 2,0.
        assertEquals("0,1 1,1 2,0 2,1 ", cells(spec.variantCells(3, spec.nextVariantFlipped(3, 0))));
    }

    private static String contents(PuzzleSpec spec) {
        StringBuilder out = new StringBuilder(spec.n() + " " + spec.colors() + "\n");
        for (int k = 0; k < spec.colorCount(); k++) {
            for (int i = 0; i < spec.n(); i++) out.append(spec.rowReq(k, i)).append('/').append(spec.colReq(k, i)).append(' ');
        }
        for (int r = 0; r < spec.n(); r++) {
            // Each cell is written as B when blocked, as its locked colour index when locked, and
            // as "." otherwise, row by row.
            for (int c = 0; c < spec.n(); c++) out.append(spec.isBlocked(r, c) ? "B" : spec.isLocked(r, c) ? spec.lockedColorIndex(r, c) : ".");
        }
        List<PuzzleSpec.PieceDef> defs = new ArrayList<>(spec.pieces());
        defs.addAll(spec.getHint());
        for (PuzzleSpec.PieceDef def : defs) {
            out.append('\n').append(def.id).append(def.colorIndex).append(def.rotate).append(def.flip).append(' ').append(cells(def.baseCells));
        }
        return out.toString();
    }

    @Test
    void aSpecWrittenToABufferReadsBackTheSame() {
        PuzzleSpec spec = new PuzzleBank(Path.of("config/zenmeno/puzzles")).get("s_turn").orElseThrow();
        ByteBuf bytes = Unpooled.buffer();
        spec.write(new FriendlyByteBuf(bytes));
        assertEquals(contents(spec), contents(PuzzleSpec.read(new FriendlyByteBuf(bytes))));
        // No bytes left means read consumed exactly what write produced.
        assertEquals(0, bytes.readableBytes());
    }
}
