/*
 * Loads puzzle definitions from the `*.json` files of one directory. Each file becomes a
 * `PuzzleSpec` keyed by its file name without the extension. Loaded specs are published as an
 * immutable `Snapshot` through an atomic reference, so the lookup methods read the current
 * snapshot without locking. `nextRandomId` draws ids from a shuffled bag guarded by `bagLock`, so
 * each id comes out once per round before the bag is reshuffled. `reload` rebuilds the snapshot
 * from disk and empties the bag so later draws refill it from the new id list. The constructor
 * runs `reload` once, so a new bank is already populated.
 */
package com.zenmeno.mod.data;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

public final class PuzzleBank {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Directory scanned on each reload; it is created if absent.
     */
    private final Path dir;

    /**
     * 不可变快照：reload 时整体替换（原子引用），读取无锁。
     */
    private final AtomicReference<Snapshot> snapshotRef = new AtomicReference<>(Snapshot.empty());

    /**
     * bag 只用于“每 id 1 周目不重复”，重载时清空。
     */
    private final Deque<String> bag = new ArrayDeque<>();
    /**
     * Guards every read and write of `bag`. The snapshot needs no lock because it is replaced
     * whole and never changed.
     */
    private final Object bagLock = new Object();

    public PuzzleBank(Path dir) {
        this.dir = Objects.requireNonNull(dir);
        reload();
    }

    public Path dir() {
        return dir;
    }

    /**
     * Count of puzzles that parsed successfully in the last reload, not of files in the directory.
     */
    public int size() {
        return snapshotRef.get().ids.size();
    }

    public List<String> allIds() {
        return snapshotRef.get().ids; // 不可变
    }

    public boolean contains(String puzzleId) {
        return snapshotRef.get().specs.containsKey(puzzleId);
    }

    /**
     * Empty when the id is unknown in the current snapshot, e.g. after its file was removed and
     * `reload` ran.
     */
    public Optional<PuzzleSpec> get(String puzzleId) {
        return Optional.ofNullable(snapshotRef.get().specs.get(puzzleId));
    }

    /**
     * 从 bank 抽谜题 id：每个谜题每周目只抽 1 次。
     * - 抽干后自动洗牌重置进入下一周目
     */
    public Optional<String> nextRandomId(RandomSource random) {
        // The snapshot is read once, so the whole draw checks ids against one consistent set even
        // if a reload swaps the reference meanwhile.
        Snapshot snap = snapshotRef.get();
        if (snap.ids.isEmpty()) return Optional.empty();

        synchronized (bagLock) {
            // A bag bigger than the current id list can only be left over from an earlier, larger
            // snapshot, so it is rebuilt rather than trimmed.
            if (bag.isEmpty() || bag.size() > snap.ids.size()) {
                refillBagLocked(snap, random);
            } else {
                // 快速剔除 bag 里已经不存在的 id（reload 后可能出现）
                int guard = bag.size();
                while (guard-- > 0 && !bag.isEmpty() && !snap.specs.containsKey(bag.peekFirst())) {
                    bag.pollFirst();
                }
                if (bag.isEmpty()) {
                    refillBagLocked(snap, random);
                }
            }

            String id = bag.pollFirst();
            // Null would mean the refilled bag was empty. That can't come from `snap`, whose id
            // list was checked non-empty above.
            if (id == null) return Optional.empty();

            // double-safety：理论上不会，但 reload 竞态可能出现
            if (!snap.specs.containsKey(id)) {
                // Retries with a freshly read snapshot. Java monitors are reentrant, so the
                // recursive call can take `bagLock` again while this call still holds it.
                return nextRandomId(random);
            }

            return Optional.of(id);
        }
    }

    /**
     * The name's suffix marks the rule that callers must already hold `bagLock`.
     */
    private void refillBagLocked(Snapshot snap, RandomSource random) {
        bag.clear();
        List<String> copy = new ArrayList<>(snap.ids);
        // Fisher–Yates shuffle
        for (int i = copy.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            String tmp = copy.get(i);
            copy.set(i, copy.get(j));
            copy.set(j, tmp);
        }
        // Bag order is the shuffled order; draws take from the front.
        for (String s : copy) bag.addLast(s);
    }

    /**
     * Returns the number of puzzles loaded; 0 when the directory can't be created.
     */
    public int reload() {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("Failed to create puzzle directory: {}", dir, e);
            // If the directory can't be created, all puzzles are cleared instead of keeping the
            // old set.
            snapshotRef.set(Snapshot.empty());
            synchronized (bagLock) { bag.clear(); }
            return 0;
        }

        // `LinkedHashMap` keeps the directory listing order, which becomes the order of
        // `allIds()`. A later file with the same stripped id replaces the earlier spec.
        Map<String, PuzzleSpec> map = new LinkedHashMap<>();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path p : stream) {
                if (!Files.isRegularFile(p)) continue;
                String fileName = p.getFileName().toString();
                // For example, `maze_01.json` gives id `maze_01`. A name that is blank once
                // stripped and trimmed is skipped.
                String id = stripJsonExt(fileName);
                if (id.isBlank()) continue;

                try (BufferedReader br = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    JsonElement root = JsonParser.parseReader(br);
                    PuzzleSpec spec = PuzzleSpecJson.parse(root);
                    map.put(id, spec);
                } catch (Exception ex) {
                    LOGGER.warn("Failed to load puzzle json: {} (id={})", p, id, ex);
                }
            }
        } catch (IOException e) {
            // If listing fails partway, the specs read so far are still published below.
            LOGGER.error("Failed to list puzzle directory: {}", dir, e);
        }

        ImmutableMap<String, PuzzleSpec> specs = ImmutableMap.copyOf(map);
        ImmutableList<String> ids = ImmutableList.copyOf(map.keySet());
        snapshotRef.set(new Snapshot(specs, ids));

        synchronized (bagLock) {
            // Clearing forces the next draw to refill from the new id list, so no id from the
            // replaced snapshot is handed out.
            bag.clear(); // 重载后立刻丢弃旧牌堆，避免指向旧 snapshot
        }

        LOGGER.info("PuzzleBank reload complete: {} puzzles from {}", ids.size(), dir.toAbsolutePath());
        return ids.size();
    }

    /**
     * The extension match ignores case, so `Maze.JSON` becomes `Maze`, and surrounding spaces are
     * trimmed, so ` a .json` becomes `a`.
     */
    private static String stripJsonExt(String fileName) {
        String s = fileName;
        if (s.toLowerCase(Locale.ROOT).endsWith(".json")) {
            s = s.substring(0, s.length() - 5);
        }
        return s.trim();
    }

    /**
     * Pairs the spec map with its key list, so size, order and lookups always describe the same
     * load.
     */
    private record Snapshot(ImmutableMap<String, PuzzleSpec> specs, ImmutableList<String> ids) {
        static Snapshot empty() {
            return new Snapshot(ImmutableMap.of(), ImmutableList.of());
        }
    }

    /**
     * JSON -> PuzzleSpec 解析器（严格但容错长度不一致）
     */
    private static final class PuzzleSpecJson {
        /**
         * Throws `JsonParseException` on any structural error, which makes `reload` skip the whole
         * file. Out-of-range grid positions in `blocked` and `locked` are dropped quietly instead.
         */
        private static PuzzleSpec parse(JsonElement root) {
            if (root == null || !root.isJsonObject()) {
                throw new JsonParseException("root must be a JSON object");
            }
            JsonObject obj = root.getAsJsonObject();

            int n = getInt(obj, "n");
            if (n <= 0) throw new JsonParseException("n must be > 0");

            List<String> colors = getStringList(obj, "colors");
            // Without a `colors` array, a single colour named `default` is used. Pieces and locks
            // must then name `default`.
            if (colors.isEmpty()) colors = List.of("default");

            Map<String, Integer> colorIndex = new HashMap<>();
            // If a colour name repeats, the map keeps its last index.
            for (int i = 0; i < colors.size(); i++) colorIndex.put(colors.get(i), i);

            // One requirement row per colour, each n entries long; entries stay 0 unless `fillReq`
            // sets them.
            short[][] rowReq = new short[colors.size()][n];
            short[][] colReq = new short[colors.size()][n];
            fillReq(obj, "row_req", rowReq, colors, n);
            fillReq(obj, "col_req", colReq, colors, n);

            BitSet blocked = new BitSet(n * n);
            JsonArray blockedArr = optArray(obj, "blocked");
            if (blockedArr != null) {
                for (JsonElement e : blockedArr) {
                    int[] rc = readInt2(e, "blocked cell");
                    int r = rc[0], c = rc[1];
                    // Cells are flattened row-major: with n=5, cell [2,3] becomes bit 2*5+3=13.
                    if (inBounds(n, r, c)) blocked.set(r * n + c);
                }
            }

            byte[] lockedColor = new byte[n * n];
            // -1 marks a cell with no locked colour; otherwise the byte holds an index into
            // `colors`.
            Arrays.fill(lockedColor, (byte) -1);
            JsonArray lockedArr = optArray(obj, "locked");
            if (lockedArr != null) {
                for (JsonElement e : lockedArr) {
                    if (!e.isJsonObject()) continue;
                    JsonObject lo = e.getAsJsonObject();
                    int[] rc = readInt2(lo.get("pos"), "locked.pos");
                    String cName = getString(lo, "color");
                    Integer idx = colorIndex.get(cName);
                    // Unlike an out-of-range position, an unknown colour name rejects the whole
                    // file.
                    if (idx == null) throw new JsonParseException("unknown locked color: " + cName);

                    int r = rc[0], c = rc[1];
                    if (inBounds(n, r, c)) lockedColor[r * n + c] = (byte) idx.intValue();
                }
            }

            List<PuzzleSpec.PieceDef> pieces = new ArrayList<>();
            // A `pieces` array is required, but it may be empty.
            JsonArray piecesArr = mustArray(obj, "pieces");
            for (JsonElement pe : piecesArr) {
                if (!pe.isJsonObject()) throw new JsonParseException("piece must be object");
                JsonObject po = pe.getAsJsonObject();
                String pid = getString(po, "id");
                String cName = getString(po, "color");
                Integer idx = colorIndex.get(cName);
                if (idx == null) throw new JsonParseException("unknown piece color: " + cName);

                // `rotate` and `flip` default to false when absent.
                boolean rotate = getBoolean(po, "rotate", false);
                boolean flip = getBoolean(po, "flip", false);

                JsonArray cellsArr = mustArray(po, "cells");
                List<PuzzleSpec.Cell> baseCells = new ArrayList<>(cellsArr.size());
                for (JsonElement ce : cellsArr) {
                    int[] rc = readInt2(ce, "piece.cells");
                    // Piece cells are stored as written, with no bounds check against n, because
                    // they are shape offsets, not grid positions.
                    baseCells.add(new PuzzleSpec.Cell(rc[0], rc[1]));
                }

                pieces.add(new PuzzleSpec.PieceDef(pid, idx, rotate, flip, baseCells));
            }

            List<PuzzleSpec.PieceDef> hint_pieces = new ArrayList<>();
            // A `hint` array is required as well, even if empty; each hint names a colour and
            // cells.
            JsonArray hints_arr = mustArray(obj, "hint");
            for (JsonElement hint_piece : hints_arr) {
                if (!hint_piece.isJsonObject()) throw new JsonParseException("piece must be object");
                JsonObject po = hint_piece.getAsJsonObject();
                String cName = getString(po, "color");
                Integer idx = colorIndex.get(cName);
                if (idx == null) throw new JsonParseException("unknown piece color: " + cName);

                JsonArray hint_cells = mustArray(po, "cells");
                List<PuzzleSpec.Cell> hint_base_cells = new ArrayList<>(hint_cells.size());
                for (JsonElement ce : hint_cells) {
                    int[] rc = readInt2(ce, "hint.cells");
                    hint_base_cells.add(new PuzzleSpec.Cell(rc[0], rc[1]));
                }

                // Every hint becomes a `PieceDef` with the fixed id `hint` and no rotation or
                // flipping.
                hint_pieces.add(new PuzzleSpec.PieceDef("hint", idx, false, false, hint_base_cells));
            }

            return new PuzzleSpec(n, blocked, lockedColor, colors, rowReq, colReq, pieces, hint_pieces);
        }

        /**
         * A missing or non-object field leaves all counts at 0, and so does a colour absent from
         * it. Extra values past n are ignored and short arrays leave the rest 0: with n=3, `[1,2]`
         * gives `[1,2,0]`.
         */
        private static void fillReq(JsonObject obj, String field, short[][] out, List<String> colors, int n) {
            JsonObject req = optObject(obj, field);
            if (req == null) return;

            for (int ci = 0; ci < colors.size(); ci++) {
                String name = colors.get(ci);
                if (req.has(name)) {
                    JsonArray arr = req.getAsJsonArray(name);
                    for (int i = 0; i < Math.min(n, arr.size()); i++) {
                        out[ci][i] = (short) arr.get(i).getAsInt();
                    }
                }
            }
        }

        private static boolean inBounds(int n, int r, int c) {
            return r >= 0 && r < n && c >= 0 && c < n;
        }

        /**
         * Only the first two values are read. `[4,1,9]` yields r=4, c=1.
         */
        private static int[] readInt2(JsonElement e, String what) {
            if (e == null || !e.isJsonArray()) throw new JsonParseException(what + " must be [r,c]");
            JsonArray a = e.getAsJsonArray();
            if (a.size() < 2) throw new JsonParseException(what + " must have 2 ints");
            return new int[]{a.get(0).getAsInt(), a.get(1).getAsInt()};
        }

        private static JsonArray mustArray(JsonObject obj, String key) {
            JsonArray a = optArray(obj, key);
            if (a == null) throw new JsonParseException("missing array: " + key);
            return a;
        }

        private static JsonArray optArray(JsonObject obj, String key) {
            JsonElement e = obj.get(key);
            return (e != null && e.isJsonArray()) ? e.getAsJsonArray() : null;
        }

        private static JsonObject optObject(JsonObject obj, String key) {
            JsonElement e = obj.get(key);
            return (e != null && e.isJsonObject()) ? e.getAsJsonObject() : null;
        }

        private static int getInt(JsonObject obj, String key) {
            JsonElement e = obj.get(key);
            if (e == null) throw new JsonParseException("missing int: " + key);
            return e.getAsInt();
        }

        private static String getString(JsonObject obj, String key) {
            JsonElement e = obj.get(key);
            if (e == null) throw new JsonParseException("missing string: " + key);
            return e.getAsString();
        }

        /**
         * A missing key gives `def`, but a present non-boolean value throws.
         */
        private static boolean getBoolean(JsonObject obj, String key, boolean def) {
            JsonElement e = obj.get(key);
            return (e == null) ? def : e.getAsBoolean();
        }

        /**
         * A missing or non-array field gives an empty list, which `parse` replaces with `default`.
         */
        private static List<String> getStringList(JsonObject obj, String key) {
            JsonArray a = optArray(obj, key);
            if (a == null) return new ArrayList<>();
            List<String> out = new ArrayList<>(a.size());
            for (JsonElement e : a) out.add(e.getAsString());
            return out;
        }
    }
}
