/*
 * Holds an immutable n-by-n puzzle definition: blocked cells, cells locked to a color, per-color
 * row and column requirements, the pieces to place and an optional list of hint pieces. The
 * constructor copies every input and then derives, for each piece, its distinct rotated and
 * flipped shapes plus lookup tables that step from one shape to the next. A spec made by Builder,
 * by read or directly therefore always carries the same derived tables. write and read share one
 * fixed field order for FriendlyByteBuf and must change together. read ends in the constructor, so
 * the receiving side recomputes the variants rather than receiving them.
 */
package com.zenmeno.mod.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.FriendlyByteBuf;

public final class PuzzleSpec {

    /**
     * Side length of the square grid; every per-cell array is indexed r * n + c, so cell (2,3) on
     * a 5-wide grid is slot 13.
     */
    private final int n;

    // n*n
    private final BitSet blocked;
    /**
     * One byte per cell holding the color index the cell is locked to; any negative value means
     * unlocked, and the Builder fills -1 for that.
     */
    private final byte[] locked_color;

    private final List<String> colors;
    // (color,n)
    private final short[][] row_req;
    // (color,n)
    private final short[][] col_req;

    /**
     * Pieces in the order that piece indices refer to; variants_cells, rot_next and flip_next are
     * built in the same order.
     */
    private final List<PieceDef> pieces;
    /**
     * Pieces sent along with the puzzle as a hint; never null, because an absent hint becomes an
     * empty list.
     */
    private final List<PieceDef> hint;

    // variants_cells.get(pieceIndex).get(variantIndex) = Cells
    private final List<List<List<Cell>>> variants_cells;
    // rot_next.get(pieceIndex)[variantIndex] = next
    private final List<int[]> rot_next;
    // flip_next.get(pieceIndex)[variantIndex] = next
    private final List<int[]> flip_next;

    public PuzzleSpec(
            int n,
            BitSet blocked,
            byte[] locked_color,
            List<String> colors,
            short[][] row_req,
            short[][] col_req,
            List<PieceDef> pieces,
            List<PieceDef> hint
    ) {
        this.n = n;
        // Inputs are cloned or copied so later changes to the caller's arrays or lists cannot
        // alter this spec; List.copyOf also rejects null elements.
        this.blocked = (BitSet) blocked.clone();
        this.locked_color = locked_color.clone();
        this.colors = List.copyOf(colors);
        this.row_req = deepCopy2D(row_req);
        this.col_req = deepCopy2D(col_req);
        this.pieces = List.copyOf(pieces);
        this.hint = (hint == null) ? List.of() : List.copyOf(hint);

        // サーバ側ロードでもクライアント受信でも同じ再計算を行う
        Precomputed pre = Precomputed.buildForPieces(pieces);
        this.variants_cells = pre.variantsCells;
        this.rot_next = pre.rot_next;
        this.flip_next = pre.flip_next;
    }

    public List<PieceDef> getHint() {
        return this.hint;
    }

    public int n() {
        return n;
    }

    public List<PieceDef> pieces() {
        return pieces;
    }

    public boolean isBlocked(int r, int c) {
        return blocked.get(r * n + c);
    }

    public boolean isLocked(int r, int c) {
        return locked_color[r * n + c] >= 0;
    }

    /**
     * Returns the raw stored byte, so an unlocked cell gives -1; check isLocked first when a real
     * color index is needed.
     */
    public int lockedColorIndex(int r, int c) {
        return locked_color[r * n + c];
    }

    public int rowReq(int colorIndex, int r) {
        return row_req[colorIndex][r];
    }

    public int colReq(int colorIndex, int c) {
        return col_req[colorIndex][c];
    }

    /**
     * Shorthand for color 0, the single "default" color a Builder starts with.
     */
    public int rowReq(int r) {
        return row_req[0][r];
    }

    public int colReq(int c) {
        return col_req[0][c];
    }

    public List<String> colors() {
        return colors;
    }

    public int colorCount() {
        return colors.size();
    }

    public List<Cell> variantCells(int pieceIndex, int variantIndex) {
        return variants_cells.get(pieceIndex).get(variantIndex);
    }

    /**
     * Always at least 1, since the normalized base shape is always kept; a 2x2 square gives 1, and
     * an L-tromino with rotation and flipping gives 4.
     */
    public int variantsCount(int pieceIndex) {
        return variants_cells.get(pieceIndex).size();
    }

    /**
     * floorMod wraps any index into range first, so with 4 variants -1 maps to slot 3 and 5 to
     * slot 1.
     */
    public int nextVariantRotated(int pieceIndex, int curVariant) {
        int[] map = rot_next.get(pieceIndex);
        return map[Math.floorMod(curVariant, map.length)];
    }

    public int nextVariantFlipped(int pieceIndex, int curVariant) {
        int[] map = flip_next.get(pieceIndex);
        return map[Math.floorMod(curVariant, map.length)];
    }

    /**
     * The field order here is the wire format read expects: n, the color names, the color count
     * again, a row and a column requirement array per color, the blocked bit words, the locked
     * bytes, the pieces and then the hint pieces.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(n);

        buf.writeVarInt(colors.size());
        for (String s : colors) buf.writeUtf(s);

        buf.writeVarInt(colors.size());
        for (int k = 0; k < colors.size(); k++) {
            writeShortArray(buf, row_req[k]);
            writeShortArray(buf, col_req[k]);
        }

        // toLongArray omits trailing zero words, so fewer words than n*n/64 rounded up may be
        // sent; BitSet.valueOf restores the same bits.
        long[] longs = blocked.toLongArray();
        buf.writeVarInt(longs.length);
        for (long v : longs) buf.writeLong(v);

        buf.writeVarInt(locked_color.length);
        buf.writeBytes(locked_color);

        buf.writeVarInt(pieces.size());
        for (PieceDef p : pieces) p.write(buf);

        buf.writeVarInt(hint.size());
        for (PieceDef c : hint) c.write(buf);
    }

    public static PuzzleSpec read(FriendlyByteBuf buf) {
        int n = buf.readVarInt();

        int colorCount = buf.readVarInt();
        List<String> colors = new ArrayList<>(colorCount);
        for (int i = 0; i < colorCount; i++) colors.add(buf.readUtf());

        int colorCount2 = buf.readVarInt();
        // The requirement tables are sized by the smaller of the two counts, and only that many
        // row and column pairs are consumed.
        colorCount = Math.min(colorCount, colorCount2);
        short[][] rowReq = new short[colorCount][n];
        short[][] colReq = new short[colorCount][n];
        for (int k = 0; k < colorCount; k++) {
            // readShortArray always returns exactly n entries, padding with zeros or skipping
            // surplus values.
            rowReq[k] = readShortArray(buf, n);
            colReq[k] = readShortArray(buf, n);
        }

        int longLen = buf.readVarInt();
        long[] longs = new long[longLen];
        for (int i = 0; i < longLen; i++) longs[i] = buf.readLong();
        BitSet blocked = BitSet.valueOf(longs);

        int lockedLen = buf.readVarInt();
        byte[] lockedColor = new byte[lockedLen];
        buf.readBytes(lockedColor);

        int pieceCount = buf.readVarInt();
        List<PieceDef> pieces = new ArrayList<>(pieceCount);
        for (int i = 0; i < pieceCount; i++) pieces.add(PieceDef.read(buf));

        int hintCount = buf.readVarInt();
        List<PieceDef> hint = new ArrayList<>(hintCount);
        for (int i = 0; i < hintCount; i++) hint.add(PieceDef.read(buf));

        // Going through the constructor rebuilds the variant tables locally from the received
        // pieces.
        return new PuzzleSpec(n, blocked, lockedColor, colors, rowReq, colReq, pieces, hint);
    }

    // -----------------------------
    // Builder
    // -----------------------------
    @Deprecated
    public static Builder builder(int n) {
        return new Builder(n);
    }

    /**
     * Mutable helper that gathers grid contents and pieces before a build call; it starts with a
     * single "default" color and all-zero requirements.
     */
    public static final class Builder {
        private final int n;
        private final BitSet blocked;
        private final byte[] lockedColor;

        private List<String> colors = List.of("default");
        private short[][] rowReqByColor;
        private short[][] colReqByColor;

        private final List<PieceDef> pieces = new ArrayList<>();

        /**
         * Each build copies the current state, so the Builder can keep changing and build again
         * without affecting earlier specs.
         */
        public PuzzleSpec buildWithHint(List<PieceDef> hint) {
            return new PuzzleSpec(n, blocked, lockedColor, colors, rowReqByColor, colReqByColor,
                    pieces, hint);
        }
        public PuzzleSpec build() {
            return buildWithHint(List.of());
        }

        public static Builder builder(int n) {
            return new Builder(n);
        }

        /**
         * Blocked starts empty, and every locked byte is set to -1 so that all cells start
         * unlocked.
         */
        public Builder(int n) {
            this.n = n;
            this.blocked = new BitSet(n * n);
            this.lockedColor = new byte[n * n];
            Arrays.fill(lockedColor, (byte)-1);
            this.rowReqByColor = new short[1][n];
            this.colReqByColor = new short[1][n];
        }

        /**
         * Replaces both requirement tables with fresh zeroed arrays, one per color, so any
         * setRowReq or setColReq made before this call is discarded; call colors first.
         */
        public Builder colors(List<String> colors) {
            if (colors == null || colors.isEmpty()) throw new IllegalArgumentException("colors empty");
            this.colors = List.copyOf(colors);
            this.rowReqByColor = new short[this.colors.size()][n];
            this.colReqByColor = new short[this.colors.size()][n];
            return this;
        }

        /**
         * The value is cast to short, so it must lie in -32768..32767 to be kept unchanged.
         */
        public Builder setRowReq(int colorIndex, int r, int v) {
            this.rowReqByColor[colorIndex][r] = (short)v;
            return this;
        }

        public Builder setColReq(int colorIndex, int c, int v) {
            this.colReqByColor[colorIndex][c] = (short)v;
            return this;
        }

        public Builder addBlocked(int r, int c) {
            blocked.set(r * n + c);
            return this;
        }

        /**
         * The index is cast to byte and must be in 0..127; larger values wrap negative, and the
         * cell then reads as unlocked.
         */
        public Builder addLocked(int r, int c, int colorIndex) {
            lockedColor[r * n + c] = (byte)colorIndex;
            return this;
        }

        public Builder addPiece(PieceDef piece) {
            pieces.add(piece);
            return this;
        }

    }

    // -----------------------------
    // Data classes
    // -----------------------------
    public static final class PieceDef {
        /**
         * Cells may use any coordinates; only their relative positions matter, because every
         * variant is shifted so its minimum row and column are 0.
         */
        public final String id;
        public final int colorIndex;
        /**
         * When false, only the given orientation, plus its mirror if flip is set, becomes a
         * variant.
         */
        public final boolean rotate;
        public final boolean flip;
        public final List<Cell> baseCells;

        public PieceDef(String id, int colorIndex, boolean rotate, boolean flip, List<Cell> baseCells) {
            this.id = id;
            this.colorIndex = colorIndex;
            this.rotate = rotate;
            this.flip = flip;
            this.baseCells = List.copyOf(baseCells);
        }

        public String id() { return id; }
        public int colorIndex() { return colorIndex; }
        public boolean rotate() { return rotate; }
        public boolean flip() { return flip; }

        /**
         * Fields go out in the order read consumes them; cells are sent as raw row and column
         * pairs, before normalization.
         */
        void write(FriendlyByteBuf buf) {
            buf.writeUtf(id);
            buf.writeVarInt(colorIndex);
            buf.writeBoolean(rotate);
            buf.writeBoolean(flip);
            buf.writeVarInt(baseCells.size());
            for (Cell c : baseCells) {
                buf.writeVarInt(c.r);
                buf.writeVarInt(c.c);
            }
        }

        static PieceDef read(FriendlyByteBuf buf) {
            String id = buf.readUtf();
            int colorIndex = buf.readVarInt();
            boolean rotate = buf.readBoolean();
            boolean flip = buf.readBoolean();
            int cnt = buf.readVarInt();
            List<Cell> cells = new ArrayList<>(cnt);
            for (int i = 0; i < cnt; i++) {
                int r = buf.readVarInt();
                int c = buf.readVarInt();
                cells.add(new Cell(r, c));
            }
            return new PieceDef(id, colorIndex, rotate, flip, cells);
        }
    }

    /**
     * Plain row/column pair with no equals or hashCode, so Precomputed compares shapes through
     * string keys.
     */
    public static final class Cell {
        public final int r;
        public final int c;
        public Cell(int r, int c) { this.r = r; this.c = c; }
    }

    // -----------------------------
    // Precomputation helpers
    // -----------------------------
    private static final class Precomputed {
        final List<List<List<Cell>>> variantsCells;
        final List<int[]> rot_next;
        final List<int[]> flip_next;

        private Precomputed(List<List<List<Cell>>> variantsCells,
                            List<int[]> rotNext,
                            List<int[]> flipNext) {
            this.variantsCells = variantsCells;
            this.rot_next = rotNext;
            this.flip_next = flipNext;
        }

        /**
         * Walks the pieces in order, so list position k describes piece k.
         */
        static Precomputed buildForPieces(List<PieceDef> pieces) {
            List<List<List<Cell>>> allVars = new ArrayList<>();
            List<int[]> allRotNext = new ArrayList<>();
            List<int[]> allFlipNext = new ArrayList<>();
            for (PieceDef p : pieces) {
                VariantsOnePiece v = computeVariants(p.baseCells, p.rotate, p.flip);
                allVars.add(v.variants);
                allRotNext.add(v.rotNext);
                allFlipNext.add(v.flipNext);
            }
            return new Precomputed(allVars, allRotNext, allFlipNext);
        }

        private static final class VariantsOnePiece {
            final List<List<Cell>> variants;
            final int[] rotNext;
            final int[] flipNext;
            VariantsOnePiece(List<List<Cell>> variants, int[] rotNext, int[] flipNext) {
                this.variants = variants;
                this.rotNext = rotNext;
                this.flipNext = flipNext;
            }
        }

        /**
         * Normalizes the base, adds up to three further quarter turns, and, when flipping is
         * allowed, inserts each orientation's mirror right after it. Duplicates are dropped
         * keeping the first occurrence, so variant 0 is always the normalized base. Each variant's
         * turned and mirrored shapes are then looked up by key to fill the two next tables.
         */
        private static VariantsOnePiece computeVariants(List<Cell> base, boolean allowRot, boolean allowFlip) {
            List<List<Cell>> candidates = new ArrayList<>();
            List<List<Cell>> rots = new ArrayList<>();
            List<Cell> v0 = normalize(base);
            rots.add(v0);
            if (allowRot) {
                rots.add(normalize(rotate90(v0)));
                // Each turn starts from the previous normalized result, so rots ends up holding 0,
                // 90, 180 and 270 degrees.
                rots.add(normalize(rotate90(rots.get(1))));
                rots.add(normalize(rotate90(rots.get(2))));
            }
            if (allowFlip) {
                for (List<Cell> r : rots) {
                    candidates.add(r);
                    candidates.add(normalize(flipH(r)));
                }
            } else {
                candidates.addAll(rots);
            }

            // Insertion order fixes variant numbering, and symmetric shapes collapse: all eight
            // candidates of a 2x2 square share the key "0,0;0,1;1,0;1,1;".
            LinkedHashMap<String, List<Cell>> unique = new LinkedHashMap<>();
            for (List<Cell> cand : candidates) {
                List<Cell> sorted = sortCells(cand);
                String key = keyOf(sorted);
                unique.putIfAbsent(key, sorted);
            }
            List<List<Cell>> variants = new ArrayList<>(unique.values());

            Map<String, Integer> idx = new HashMap<>();
            for (int i = 0; i < variants.size(); i++) idx.put(keyOf(variants.get(i)), i);

            int[] rotNext = new int[variants.size()];
            int[] flipNext = new int[variants.size()];
            for (int i = 0; i < variants.size(); i++) {
                List<Cell> cur = variants.get(i);
                List<Cell> r90 = normalize(rotate90(cur));
                Integer ri = idx.get(keyOf(sortCells(r90)));
                // When the turned shape is not among the variants, as can happen with rotation
                // disabled, the index maps to itself, so rotating leaves the piece unchanged.
                rotNext[i] = (ri != null) ? ri : i;

                List<Cell> fh = normalize(flipH(cur));
                Integer fi = idx.get(keyOf(sortCells(fh)));
                flipNext[i] = (fi != null) ? fi : i;
            }
            return new VariantsOnePiece(variants, rotNext, flipNext);
        }

        /**
         * Maps (r, c) to (c, -r); for example L cells (0,0),(1,0),(1,1) become
         * (0,0),(0,-1),(1,-1), which normalize shifts to (0,1),(0,0),(1,0).
         */
        private static List<Cell> rotate90(List<Cell> in) {
            List<Cell> out = new ArrayList<>(in.size());
            for (Cell c : in) out.add(new Cell(c.c, -c.r));
            return out;
        }

        /**
         * Mirrors the shape by negating columns; normalize then shifts it back to non-negative
         * coordinates.
         */
        private static List<Cell> flipH(List<Cell> in) {
            List<Cell> out = new ArrayList<>(in.size());
            for (Cell c : in) out.add(new Cell(c.r, -c.c));
            return out;
        }

        /**
         * Shifts the cells so the smallest row and column become 0; an empty list comes back
         * empty.
         */
        private static List<Cell> normalize(List<Cell> in) {
            int minR = Integer.MAX_VALUE, minC = Integer.MAX_VALUE;
            for (Cell c : in) {
                minR = Math.min(minR, c.r);
                minC = Math.min(minC, c.c);
            }
            List<Cell> out = new ArrayList<>(in.size());
            for (Cell c : in) out.add(new Cell(c.r - minR, c.c - minC));
            return out;
        }

        /**
         * Sorting by row, then by column, makes the key independent of the order the cells were
         * listed in.
         */
        private static List<Cell> sortCells(List<Cell> in) {
            return in.stream()
                    .sorted(Comparator.<Cell>comparingInt(a -> a.r).thenComparingInt(a -> a.c))
                    .collect(Collectors.toList());
        }

        /**
         * Two lists give the same key exactly when they hold the same cells in the same order.
         */
        private static String keyOf(List<Cell> sorted) {
            StringBuilder sb = new StringBuilder();
            for (Cell c : sorted) sb.append(c.r).append(',').append(c.c).append(';');
            return sb.toString();
        }
    }

    // -----------------------------
    // Array and buffer helpers
    // -----------------------------
    private static short[][] deepCopy2D(short[][] a) {
        // Clones each row so the spec owns its requirement arrays.
        short[][] out = new short[a.length][];
        for (int i = 0; i < a.length; i++) out[i] = a[i].clone();
        return out;
    }

    /**
     * The length prefix lets the reader cope with an array of a different size.
     */
    private static void writeShortArray(FriendlyByteBuf buf, short[] arr) {
        buf.writeVarInt(arr.length);
        for (short v : arr) buf.writeShort(v);
    }

    /**
     * The result always has expectedLen entries; missing values stay 0 and surplus values are read
     * and dropped, so with expectedLen 5 and len 7, two shorts are skipped.
     */
    private static short[] readShortArray(FriendlyByteBuf buf, int expectedLen) {
        int len = buf.readVarInt();
        short[] out = new short[expectedLen];
        for (int i = 0; i < Math.min(len, expectedLen); i++) out[i] = buf.readShort();
        for (int i = expectedLen; i < len; i++) buf.readShort();
        return out;
    }
}
