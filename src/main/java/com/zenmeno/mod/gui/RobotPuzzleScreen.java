/*
 * Client screen for a grid-filling puzzle: the player picks a piece from a two-column slot panel
 * or from the n×n board, rotates it with the right button, and drops it on free board cells or
 * back into an empty slot. `occu` records which piece index owns each board cell. After every
 * board change, `recountRowColCounts` rebuilds the per-colour row and column tallies from `occu`
 * and the locked cells. `drawSideBar` compares those tallies with the spec's requirements, and
 * `checkSolve` sends the unlock packet once every tally matches. The constructor builds the cell
 * and piece state, and `init` must run before any drawing or hit test because it computes every
 * pixel position used later.
 */
package com.zenmeno.mod.gui;

import com.zenmeno.mod.data.PuzzleSpec;
import com.zenmeno.mod.network.C2SUnlockData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Layering in `renderBg` is fixed: backdrop, panel, board cells, board frame, side bars, hints,
 * placed and slotted pieces, and finally the hover preview, so each later step paints over the
 * earlier ones.
 */
public class RobotPuzzleScreen extends AbstractContainerScreen<RobotPuzzleMenu> {
    /**
     * Supplies board size, colour list, blocked and locked cells, piece shapes and their variants,
     * and the per-row and per-column colour requirements.
     */
    private final PuzzleSpec spec; // 当前谜题结构
    /**
     * Index into `pieces`. A selected piece is never on the board and never bound to a slot,
     * because picking it up removes it from either place.
     */
    private int selected_piece;// 当前选中的 Piece 编号, -1 为无
    /**
     * `occu[r][c]` holds the owning piece index, or -1 for a free cell; blocked and locked cells
     * stay -1.
     */
    private int[][] occu; // 棋盘占用矩阵
    /**
     * Indexed as `[colorIndex][row or column]`. Both arrays are rebuilt from scratch by
     * `recountRowColCounts` and never updated incrementally.
     */
    private int[][] col_cnt, row_cnt; // [颜色][行/列] 已摆放计数
    /**
     * One entry per board position, in row-major order; its only state is blocked, locked and the
     * locked colour, while placed pieces are tracked in `occu`.
     */
    private List<GridCell> base_cells; // 原始二维棋盘
    /**
     * A piece's position in this list equals its `index`, which lets `occu` and
     * `Slot.bind_piece_id` store list positions directly.
     */
    private List<Piece> pieces; // 所有可用的方块
    /**
     * Slot i starts holding piece i; `bind_piece_id` becomes -1 when the player takes the piece
     * out.
     */
    private List<Slot> slots;// 方块对应的放置槽 slot (不能放置的地方)
    /**
     * Sent to the server as a string in the unlock packet when the puzzle is solved.
     */
    private UUID lock_id;

    /**
     * ARGB values are written as 0xAARRGGBB, so the leading byte is opacity; 0xAA (170 of 255)
     * leaves the world visible behind the screen.
     */
    private static final int UI_BACKDROP = 0xAA000000;     // 全屏半透明遮罩

    // —— 面板 ——
    private static final int PANEL_BG = 0xFF121418;        // 面板主底色（深冷灰）
    private static final int PANEL_EDGE_IN = 0xFF3A3F46;   // 内层描边
    private static final int PANEL_EDGE_OUT = 0xFF0A0B0D;  // 外层描边/阴影

    // —— 网格（盘面）——
    private static final int GRID_BG = 0xFF15181D;         // 盘面底色
    private static final int GRID_BG_ALT = 0xFF101216;     // 备用交替底（可做细分）
    private static final int GRID_EDGE = 0xFF2E333A;       // 网格线/边框
    private static final int GRID_HATCH = 0x26FFFFFF;      // 细斜纹高光（~15% 白）
    private static final int GRID_HATCH_2 = 0x18FFFFFF;      // 细斜纹高光（~9% 白）

    // —— 槽位与暗部槽（slots/side 的空槽）——
    private static final int SLOT_BG = 0xFF14171C;         // 槽位底
    private static final int SLOT_EDGE = 0xFF2E343B;       // 槽位边框

    // —— 强调/状态色（只取 1～2 个点睛）——
    private static final int FOCUS = 0xFF8BD94A;           // 统一“焦点环”淡绿描边
    private static final int ERROR_ACCENT = 0xFFB24BFF;    // 错放描边/斜纹
    private static final int ERROR_FILL = 0x22000000;      // 错放内部微染（~13%）

    /**
     * Layout sizes in GUI pixels: board cells are 20 px, slots 40 px with 5 px gaps, and each side
     * bar tick is 15×6 px with a 2 px gap between ticks.
     */
    private final  int CELL_SIZE = 20;
    private final int SLOT_SIZE = 40;
    private final int SLOT_GAP = 5;
    private final int SLOT_INNER_BORDER = 5;
    private final int SIDE_BAR_L = 15;
    private final int SIDE_BAR_W = 6;
    private final int SIDE_BAR_GAP = 2;
    private final int SIDE_BAR_THICK = 1;
    private final int GRID_BORDER_THICK = 1;
    private final int PIECE_BORDER_THICK = 1;
    /**
     * Keys are the colour names listed in the spec plus two status keys used by name; a spec name
     * missing here falls back to opaque white in `getColor`.
     */
    private final Map<String, Integer> COLOR_MAP = Map.of(
            "green", 0xFF3BD16F,
            "yellow", 0xFFFFD24A,       // 黄色用金黄
            "blue", 0xFF4AB3FF,         // 天蓝/电光蓝
            "CANT_PLACE_ON", 0xFFC84A5A, // 不可放置的格子
            "WRONG_PLACE", 0xFFB3473E  // 此处颜色有问题 不符合提示器
    );

    // 棋盘，slots和两侧参数
    private int grid_size;
    /**
     * Recomputed in `init`, so they follow screen resizes; `GridCell.updateXY` and
     * `PieceCell.updateXY` read them.
     */
    private int grid_start_x, grid_start_y;
    /**
     * The slot panel is pinned to the right edge with a 20 px margin and spans the full height
     * minus 20 px top and bottom.
     */
    private int menu_start_x, menu_start_y, menu_w, menu_h;
    /**
     * Entries 0..n-1 are the column bars above the board; entries n..2n-1 are the row bars left of
     * it.
     */
    private int[] side_bar_x, side_bar_y;

    /**
     * Builds all puzzle state from the menu's spec. Pixel positions are left unset here because
     * screen width and height are only known in `init`.
     */
    public RobotPuzzleScreen(RobotPuzzleMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        spec = menu.spec;
        lock_id = menu.lock_id;
        selected_piece = -1;
        // Every board cell starts free (-1) before the loop below runs.
        occu = new int[spec.n()][spec.n()];
        col_cnt = new int[spec.colorCount()][spec.n()];
        row_cnt = new int[spec.colorCount()][spec.n()];
        side_bar_x = new int[2 * spec.n()];
        side_bar_y = new int[2 * spec.n()];

        // Moving both labels far below the screen hides the default title and inventory texts.
        this.inventoryLabelY = 10000;
        this.titleLabelY = 10000;

        base_cells = new ArrayList<>(); // 初始化地图情况
        // `i` is passed to `setRC` as the row and `j` as the column, matching `occu[i][j]`. Cells
        // are added row by row, so entry `i*n+j` describes row i, column j.
        for (int i = 0; i < spec.n(); ++i) { // i 代表横向 j 代表竖向
            for (int j = 0; j < spec.n(); ++j) {
                occu[i][j] = -1;
                // Blocked takes precedence over locked. A locked cell keeps its colour index so it
                // can count toward the row and column tallies.
                if (spec.isBlocked(i, j)) {
                    GridCell c = new GridCell(true, false, -1);
                    c.setRC(i, j);
                    base_cells.add(c);
                } else if (spec.isLocked(i, j)) {
                    GridCell c = new GridCell(false, true, spec.lockedColorIndex(i, j));
                    c.setRC(i, j);
                    base_cells.add(c);
                } else {
                    GridCell c = new GridCell(false, false, -1);
                    c.setRC(i, j);
                    base_cells.add(c);
                }
            }
        }

        // All pieces start in their own slot with variant 0 and unplaced.
        pieces = new ArrayList<>(); // 初始化方块和槽，第 i 个槽绑定第 i 个方块
        slots = new ArrayList<>();
        for (int i = 0; i < spec.pieces().size(); ++i) {
            pieces.add(new Piece(i, spec.pieces().get(i).colorIndex()));
            slots.add(new Slot(i, i));
        }

        // Locked cells already contribute to the tallies, so counts must exist before the first
        // frame even with an empty board.
        recountRowColCounts();
    }

    /**
     * Runs on open and on every resize, and lays out the centred board, the right-hand slot panel
     * and the side bar anchors.
     */
    @Override
    protected void init() {
        super.init();
        // The board is centred, e.g. n=5 on a 400×300 screen gives `grid_size` 100 and top-left
        // (150,100).
        grid_size = spec.n() * CELL_SIZE;
        grid_start_x = this.width / 2 - grid_size / 2; // 中心网格左上角的x,y坐标
        grid_start_y = this.height / 2 - grid_size / 2;
        for (GridCell c : base_cells) {
            c.updateXY();
        }

        // UI x left, right边框的宽度
        int LR_inner_border = 4 ; // 在右边框内边距
        int UD_inner_border = 4 ; // 在底边框内边距
        int UD_outer_border = 20 ; // 在底边框外边距
        int LR_outer_border = 20 ; // 在右边框外边距
        menu_h = this.height - 2 * UD_outer_border; // UI总高度
        // Two slot columns plus gap plus 4 px padding each side: 40*2+5+8 = 93 px.
        menu_w = SLOT_SIZE * 2 + SLOT_GAP + 2 * LR_inner_border; // UI总宽度
        menu_start_x = this.width - LR_outer_border - menu_w;
        menu_start_y = this.height - UD_outer_border - menu_h;

        int slot_start_x = menu_start_x + LR_inner_border;
        int slot_start_y = menu_start_y + UD_inner_border;
        // `getFirst` requires at least one piece in the spec.
        slots.getFirst().setLocation(slot_start_x, slot_start_y);
        // Slots zigzag into two columns: an odd index sits 45 px right of its predecessor, and an
        // even index moves back to the left column and 45 px down. For example, slots 0, 1 and 2
        // go to (sx,sy), (sx+45,sy) and (sx,sy+45).
        for (int i = 1; i < slots.size(); ++i) { // Slots 之间相互排列
            Slot s_pre = slots.get(i - 1);
            if ((i & 1) == 1) { // 奇数
                slots.get(i).setLocation(s_pre.location_x + SLOT_SIZE + SLOT_GAP, s_pre.location_y);
            } else {
                slots.get(i).setLocation(s_pre.location_x - SLOT_SIZE - SLOT_GAP, s_pre.location_y + SLOT_SIZE + SLOT_GAP);
            }
        }

        // 准备side bar 画图
        for (int i = 0; i < spec.n(); ++i) { // 参数都是水平的
            // Centres a 15 px bar on column i: x = start + i*20 + 10 - 7. Its bottom edge sits 2
            // px above the board, since y = start - 2 - 6.
            side_bar_x[i] = grid_start_x + i * CELL_SIZE + CELL_SIZE / 2 - SIDE_BAR_L / 2;
            side_bar_y[i] = grid_start_y - SIDE_BAR_GAP - SIDE_BAR_W ;
        }
        for (int i = 0; i < spec.n(); ++i) { // 参数都是竖直的
            // Row bars are rotated to 6×15, sit 8 px left of the board and are centred vertically
            // on row i.
            side_bar_x[i + spec.n()] = grid_start_x - SIDE_BAR_GAP - SIDE_BAR_W ;
            side_bar_y[i + spec.n()] = grid_start_y + i * CELL_SIZE + CELL_SIZE / 2 - SIDE_BAR_L / 2;
        }
    }

    /**
     * All custom drawing happens in `renderBg`, which the superclass render calls before its slots
     * and labels.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // 当前函数是总画板
        super.render(g, mouseX, mouseY, partialTick); // 这个函数会调用对每个item（包括slot）进行渲染！
    }

    /**
     * Repaints the whole puzzle every frame from current state; nothing is cached between frames.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // 整体背景
        guiGraphics.fill(0, 0, width, height, UI_BACKDROP);
        // 控制界面背景 + (两侧Slot 槽位背景)
        drawPanel(guiGraphics, menu_start_x, menu_start_y, menu_w, menu_h);
        // 核心中间part = 画盘面方格
        for (GridCell c : base_cells) {
            // White is a sentinel that `drawBoardCell` treats as "no lock overlay", so a locked
            // cell with a negative colour index gets no lock drawn.
            int lockedColor = (c.locked && c.color_id >= 0) ? getColor(c.color_id) : 0xFFFFFFFF;
            drawBoardCell(guiGraphics, c.x, c.y, CELL_SIZE, c.blocked, c.locked, lockedColor);
        }
        // The frame sits 2 px outside the board on every side, so it is `grid_size+4` wide.
        drawBorder(guiGraphics, grid_start_x - 2, grid_start_y - 2, grid_size + 4, GRID_EDGE, GRID_BORDER_THICK,
                Direction.of(Direction.UP, Direction.DOWN, Direction.LEFT, Direction.RIGHT));
        // 画两旁的条状物
        drawSideBar(guiGraphics);

        // 画提示
        drawHint(guiGraphics);
        // 画放置的方块
        drawPieces(guiGraphics);
        // 画悬浮态方块预览
        drawHover(guiGraphics, mouseX, mouseY);
    }

    /**
     * Left click moves pieces between slots, the board and the cursor; right click rotates the
     * held piece. Slot hits are tested first, and clicks outside both the slots and the board
     * leave the selection unchanged.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean fromContainer) {
        double mouse_x = event.x(), mouse_y = event.y();
        int button = event.button();
        // Button 0 is the left mouse button and 1 the right.
        if (button == 0) {
            int slot_id = hitSlot(mouse_x, mouse_y);
            GridCell grid_cell = hitGrid(mouse_x, mouse_y);

            if (slot_id >= 0) { // 点击到slot
                if (selected_piece >= 0) {
                    // 如果当前没cell，则放下
                    if (slots.get(slot_id).bind_piece_id < 0) {
                        // A piece is dropped only into an empty slot; clicking an occupied slot
                        // while holding a piece does nothing.
                        slots.get(slot_id).bind_piece_id = selected_piece;
                        selected_piece = -1;
                    }
                } else { // 如果没有，则从Slot扣出来 变成selected
                    // Clicking an empty slot with nothing selected copies -1 and so leaves the
                    // selection empty.
                    selected_piece = slots.get(slot_id).bind_piece_id;
                    slots.get(slot_id).bind_piece_id = -1;
                }
            } else if (grid_cell != null) { // 点击到grid
                // 已经选中某个 piece 了
                if (selected_piece >= 0) {
                    // After a successful drop the counts are rebuilt and the win check runs; a
                    // rejected drop keeps the piece in hand.
                    Piece p = pieces.get(selected_piece);
                    if (canPlace(p, grid_cell.r, grid_cell.c)) {
                        place(p, grid_cell.r, grid_cell.c);
                        selected_piece = -1;
                        recountRowColCounts();
                        checkSolve();
                    }
                } else if (occu[grid_cell.r][grid_cell.c] >= 0) {
                    // Picking up a board piece removes it from `occu` before any rotation, so
                    // `remove` still sees the variant the piece was placed with.
                    selected_piece = occu[grid_cell.r][grid_cell.c];
                    remove(pieces.get(selected_piece));
                    recountRowColCounts();
                }
            }
        } else if (button == 1) {
            if (selected_piece >= 0) {
                Piece p = pieces.get(selected_piece);
                // Only the held piece can rotate; it is off the board, so `occu` needs no update.
                p.curr_variant = spec.nextVariantRotated(p.index, p.curr_variant);
            }
        }
        // Calls the superclass handler after the custom handling, whatever happened above.
        return super.mouseClicked(event, fromContainer);
    }

    /**
     * Placed pieces are drawn at board scale with black edges only on outer sides; slotted pieces
     * are scaled to fit the 30 px interior of their slot and have no edges.
     */
    private void drawPieces(GuiGraphics g) {
        for (Piece p : pieces) {
            if (p.placed) {
                List<PuzzleSpec.Cell> cells = spec.variantCells(p.index, p.curr_variant);
                List<PieceCell> piece_cells = buildPieceCellsForGrid(cells, p.r, p.c);
                for (PieceCell pc : piece_cells) {
                    drawGridCell(g, pc.x, pc.y, CELL_SIZE, getColor(p.color_index));
                    drawBorder(g, pc.x, pc.y, CELL_SIZE, 0xFF000000, PIECE_BORDER_THICK, pc.border);
                }
            }
        }

        // The slot's inner box is inset 5 px on each side, so 40 - 2*5 = 30 px is available for
        // the shape.
        for (Slot s : slots) {
            if (s.bind_piece_id >= 0) {
                Piece p = pieces.get(s.bind_piece_id);
                List<PuzzleSpec.Cell> cells = spec.variantCells(p.index, p.curr_variant);
                List<PieceCell> piece_cells = buildPieceCellsForSlot(cells, s.location_x + SLOT_INNER_BORDER , s.location_y + SLOT_INNER_BORDER, SLOT_SIZE - 2* SLOT_INNER_BORDER);
                for (PieceCell pc : piece_cells) {
                    drawGridCell(g, pc.x, pc.y, pc.size, getColor(p.color_index));
                }
            }
        }
    }

    /**
     * Draws a padlock centred in the cell. For size 20: the body is 6×5 px with its top at the
     * cell's centre line, and the U-shaped shackle, also 6×5, starts 2 px higher and overlaps the
     * body.
     */
    private void drawLockSymbol(GuiGraphics g, int x, int y, int size, int color) {
        int c = withAlpha(color, 224);
        int w = size / 3;
        int h = size / 4;
        int cx = x + size / 2;
        int cy = y + size / 2;

        // body
        int bodyX = cx - w / 2;
        int bodyY = cy;
        g.fill(bodyX, bodyY, bodyX + w, bodyY + h, c);

        // keyhole
        int hole = Math.max(1, size / 12);
        // The keyhole is a darker square inside the body; its width comes from `hole/2` on both
        // sides of the centre.
        g.fill(cx - hole / 2, bodyY + h / 2, cx + hole / 2, bodyY + h / 2 + hole, darken(c, 0.5f));

        // shackle: U shape (clear lock even without emoji)
        int arcW = w;
        int arcH = h;
        int arcX = cx - arcW / 2;
        int arcY = bodyY - arcH / 2;
        int t = 1;
        // left
        g.fill(arcX, arcY, arcX + t, arcY + arcH, c);
        // right
        g.fill(arcX + arcW - t, arcY, arcX + arcW, arcY + arcH, c);
        // top
        g.fill(arcX, arcY, arcX + arcW, arcY + t, c);
    }

    /**
     * Lays small t×t squares along both diagonals to form an X; for size 20, t is 2.
     */
    private void drawBlockedMark(GuiGraphics g, int x, int y, int size) {
        int c = withAlpha(0xFFFFFFFF, 85);
        int t = Math.max(1, size / 10);

        // diagonal "\"
        for (int i = 0; i < size; i++) {
            g.fill(x + i, y + i, x + i + t, y + i + t, c);
        }
        // diagonal "/"
        for (int i = 0; i < size; i++) {
            g.fill(x + size - i - t, y + i, x + size - i, y + i + t, c);
        }
    }

    /**
     * Hint shapes use base 0,0, so each `baseCells` entry is treated as an absolute board row and
     * column and drawn translucently over the board with its own outline.
     */
    private void drawHint(GuiGraphics g) {
        final int hintAlpha = 102;
        final int hintBorderAlpha = 144;
        final int hintBorderThick = 1;

        for (PuzzleSpec.PieceDef hint_piece : spec.getHint()) { // 遍历 纯粹Grid里的 某个方块的所有 cells
            // 用 0,0 当作“纯图标原点”，只取相对形状
            List<PieceCell> ps = buildPieceCellsForGrid(hint_piece.baseCells, 0, 0);

            int fill = withAlpha(getColor(hint_piece.colorIndex), hintAlpha);
            int border = withAlpha(darken(getColor(hint_piece.colorIndex), 0.55f), hintBorderAlpha);

            for (PieceCell pc : ps) {
                drawGridCell(g, pc.x, pc.y, CELL_SIZE, fill);
                drawBorder(g, pc.x, pc.y, CELL_SIZE, border, hintBorderThick, pc.border);
            }
        }
    }

    /**
     * When the cursor is over the board, shows the held piece anchored at the hovered cell, in its
     * own colour if `canPlace` accepts it and in the warning colour otherwise. Off the board, it
     * shows the piece around the cursor in the warning colour.
     */
    private void drawHover(GuiGraphics g, double x, double y) {
        if (selected_piece < 0) return;
        Piece piece = pieces.get(selected_piece);
        GridCell cell = hitGrid(x, y);

        List<PuzzleSpec.Cell> cells = spec.variantCells(piece.index, piece.curr_variant);
        if (cell != null) {
            // The anchored preview is drawn even when cells run past the board edge; only the
            // colour signals rejection.
            int color = canPlace(piece, cell.r, cell.c) ? getColor(piece.color_index) : getColor("CANT_PLACE_ON");
            List<PieceCell> piece_cells = buildPieceCellsForGrid(cells, cell.r, cell.c);
            for (PieceCell pc : piece_cells) {
                drawGridCell(g, pc.x, pc.y, CELL_SIZE, color);
            }
        } else {
            List<PieceCell> piece_cells = buildPieceCellFree(cells, (int) x, (int) y, CELL_SIZE);
            for (PieceCell pc : piece_cells) {
                drawGridCell(g, pc.x, pc.y, CELL_SIZE, getColor("CANT_PLACE_ON"));
            }
        }
    }

    /**
     * One deferred error tick for `drawSideBar`: its position, orientation and the two colours
     * needed to draw it later.
     */
    private static final class ErrDraw {
        int x, y;
        boolean rotate;
        int color, errColor;
        ErrDraw(int x, int y, boolean rotate, int color, int errColor) {
            this.x = x; this.y = y; this.rotate = rotate; this.color = color; this.errColor = errColor;
        }
    }




    /**
     * For each column and each row, stacks one segment per colour outward from the board. Each
     * segment has `req` outline ticks, filled ticks up to `min(placed, req)`, then error ticks for
     * any surplus. The segment length is `max(req, placed)`, so the next colour starts after the
     * longer of the two.
     */
    private void drawSideBar(GuiGraphics g) {
        final int errColor = getColor("WRONG_PLACE");
        // Ticks advance by 6 px thickness plus 2 px gap.
        final int step = SIDE_BAR_W + SIDE_BAR_GAP;   // 单元步长 8
        final int k = spec.colorCount();
        final int n = spec.n();

        // 延后画“不匹配”的块，保证压在最上层
        ArrayList<ErrDraw> errors = new ArrayList<>();

        // 上方：每列
        for (int i = 0; i < n; ++i) {
            // Column bars grow upward, so y decreases by `step` for each tick.
            int x0 = side_bar_x[i];
            int yCursor = side_bar_y[i]; // 第一枚从这里画起（向上累加）

            // —— 先画空槽，再画填充条，最后推迟画 ERROR
            for (int color_id = 0; color_id < k; ++color_id) {
                int color = getColor(color_id);
                int req = spec.colReq(color_id, i);
                int placed = col_cnt[color_id][i];
                int fillCount = Math.min(placed, req);
                // For example, `req` 2 and `placed` 3 gives 2 outlines, 2 fills over them, 1 error
                // tick at `yCursor-16`, and moves the cursor 24 px up.
                int extra = Math.max(0, placed - req);
                int segLen = Math.max(req, placed);

                // 空槽（req 个）
                int y = yCursor;
                for (int j = 0; j < req; ++j) {
                    drawBarCell(g, x0, y, /*rotate=*/false, BarState.OUTLINE, color, errColor);
                    y -= step;
                }
                // 已放条（fillCount 个）
                y = yCursor;
                for (int j = 0; j < fillCount; ++j) {
                    drawBarCell(g, x0, y, false, BarState.FILL, color, errColor);
                    y -= step;
                }
                // 错放条 → 延后绘制
                if (extra > 0) {
                    // Error ticks start just past the required ticks, where no outline exists.
                    y = yCursor - req * step;
                    for (int j = 0; j < extra; ++j) {
                        errors.add(new ErrDraw(x0, y, false, color, errColor));
                        y -= step;
                    }
                }
                // 段高推进
                yCursor -= segLen * step;
            }
        }

        // 左方：每行（逻辑同上）
        for (int i = 0; i < n; ++i) {
            // Row bars grow leftward from the board, with x decreasing per tick; the rest mirrors
            // the column loop.
            int y0 = side_bar_y[i + n];
            int xCursor = side_bar_x[i + n];

            for (int color_id = 0; color_id < k; ++color_id) {
                int color = getColor(color_id);
                int req = spec.rowReq(color_id, i);
                int placed = row_cnt[color_id][i];
                int fillCount = Math.min(placed, req);
                int extra = Math.max(0, placed - req);
                int segLen = Math.max(req, placed);

                int x = xCursor;
                for (int j = 0; j < req; ++j) {
                    drawBarCell(g, x, y0, /*rotate=*/true, BarState.OUTLINE, color, errColor);
                    x -= step;
                }
                x = xCursor;
                for (int j = 0; j < fillCount; ++j) {
                    drawBarCell(g, x, y0, true, BarState.FILL, color, errColor);
                    x -= step;
                }
                if (extra > 0) {
                    x = xCursor - req * step;
                    for (int j = 0; j < extra; ++j) {
                        errors.add(new ErrDraw(x, y0, true, color, errColor));
                        x -= step;
                    }
                }
                // With `placed` 0 and `req` 0 the segment takes no space, so that colour leaves no
                // gap.
                xCursor -= segLen * step;
            }
        }

        // —— 最后统一绘制错误条，完全盖住底下的 FILL
        for (ErrDraw e : errors) {
            // Drawn after all segments so surplus ticks stay on top of later colours' outlines in
            // the same row or column.
            drawBarCell(g, e.x, e.y, e.rotate, BarState.ERROR, e.color, e.errColor);
        }
    }

//     【底板】浅梯度 + 外描边
    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // —— 绘制：内层实色 + 外层描边
        g.fill(x, y, x + w, y + h, PANEL_BG);
        // 外层描边（1px）
        g.fill(x,         y,         x + w,     y + 1,     PANEL_EDGE_OUT); // top
        // The outer 1 px ring is drawn over the solid fill, and the inner ring is inset by one
        // more pixel.
        g.fill(x,         y + h - 1, x + w,     y + h,     PANEL_EDGE_OUT); // bottom
        g.fill(x,         y,         x + 1,     y + h,     PANEL_EDGE_OUT); // left
        g.fill(x + w - 1, y,         x + w,     y + h,     PANEL_EDGE_OUT); // right
        // 内层描边（1px，贴边缩一圈）
        g.fill(x + 1,     y + 1,     x + w - 1, y + 2,     PANEL_EDGE_IN);  // top
        g.fill(x + 1,     y + h - 2, x + w - 1, y + h - 1, PANEL_EDGE_IN);  // bottom
        g.fill(x + 1,     y + 1,     x + 2,     y + h - 1, PANEL_EDGE_IN);  // left
        g.fill(x + w - 2, y + 1,     x + w - 1, y + h - 1, PANEL_EDGE_IN);  // right

        // （可选）四角高光短线，增加体积感：约 6px 长、颜色略亮
        final int L = 6, t = 1;
        // Short 6 px L-shaped strokes in each inner corner, coloured 15% closer to white than the
        // inner ring.
        int c = lighten(PANEL_EDGE_IN, 0.15f);
        // 左上
        g.fill(x + 2, y + 2,     x + 2 + L, y + 2 + t, c);
        g.fill(x + 2, y + 2,     x + 2 + t, y + 2 + L, c);
        // 右上
        g.fill(x + w - 2 - L, y + 2,     x + w - 2,     y + 2 + t, c);
        g.fill(x + w - 2 - t, y + 2,     x + w - 2,     y + 2 + L, c);
        // 左下
        g.fill(x + 2,     y + h - 2 - t, x + 2 + L, y + h - 2,     c);
        g.fill(x + 2,     y + h - 2 - L, x + 2 + t, y + h - 2,     c);
        // 右下
        g.fill(x + w - 2 - L, y + h - 2 - t, x + w - 2,     y + h - 2,     c);
        g.fill(x + w - 2 - t, y + h - 2 - L, x + w - 2,     y + h - 2,     c);
    }

    //画斜线 注意 这里的斜线是 “\”
    private void drawHatch(GuiGraphics g, int x, int y, int w, int h, int spacing, int color) {
        // 线条从左上到右下：(x+s, y) -> (x+s+h, y+h)
        int x1 = x + w, y1 = y + h;

        // Each diagonal starts at offset s on the top edge. Starting at -h lets lines that enter
        // from the left side still cross the lower-left part of the rectangle.
        for (int s = -h; s < w; s += spacing) {
            int lx0 = x + s,          ly0 = y;        // 起点：上边界

            // 沿斜线走 2px 步长，逐点剪裁
            // Dots are placed every 2 px along each diagonal. Points outside the rectangle are
            // skipped, giving a dotted hatch that never leaves the cell.
            for (int i = 0; i < h; i += 2) {
                int px = lx0 + i; // 线是 20:20，dx/dy = 1
                int py = ly0 + i;
                if (px < x || px >= x1 || py < y || py >= y1) continue;
                g.fill(px, py, px + 1, py + 1, color);
            }
        }
    }


    // 焦点环：1px 描边 +  淡 glow（1px）
    private void drawFocusRing(GuiGraphics g, int x, int y, int w, int h, int accentColor) {
        // 外侧 1px 的 glow（更淡一点）
        int outer = withAlpha(accentColor, 85); // ~33%

        // glow
        g.fill(x - 1, y - 1, x + w + 1, y,             outer); // top
        // A translucent 1 px halo is drawn just outside the rectangle and a solid 1 px line just
        // inside it.
        g.fill(x - 1, y + h,  x + w + 1, y + h + 1,     outer); // bottom
        g.fill(x - 1, y,      x,         y + h,         outer); // left
        g.fill(x + w, y,      x + w + 1, y + h,         outer); // right

        // 主描边 1px
        g.fill(x,     y,     x + w,     y + 1,         accentColor); // top
        g.fill(x,     y + h - 1, x + w, y + h,         accentColor); // bottom
        g.fill(x,     y,     x + 1,     y + h,         accentColor); // left
        g.fill(x + w - 1, y, x + w,     y + h,         accentColor); // right
    }

    // Board/盘面格：底色 + 控制几何 + 细斜纹 + blocked/locked 状态
    private void drawBoardCell(GuiGraphics g, int x, int y, int size, boolean blocked, boolean locked, int lockedColorArgb) {
        // 底色（preserve contrast asymmetry: blocked more contrasty）
        int bg = blocked ? 0xFF07090C : GRID_BG;
        // Blocked cells use a near-black background, a denser and brighter hatch (spacing 4 versus
        // 8), a 2 px lighter border and an X mark, which sets them apart from free cells.
        g.fill(x, y, x + size, y + size, bg);

        // 极细斜纹（非 blocked 格稀疏且更淡）
        if (!blocked) {
            // The hatch is inset 1 px so it never touches the cell border.
            drawHatch(g, x + 1, y + 1, size - 2, size - 2, 8, GRID_HATCH_2);
        } else {
            // blocked 格用更密更亮的斜纹，表示“禁行”
            drawHatch(g, x + 1, y + 1, size - 2, size - 2, 4, 0x40FFFFFF);
        }

        // 边框：普通格 1px，blocked 格 2px
        int edge = blocked ? 0xFF5A5F66 : GRID_EDGE;
        int t = blocked? 2 : 1;
        g.fill(x, y, x + size, y + t, edge);
        g.fill(x, y + size - t, x + size, y + size, edge);
        g.fill(x, y, x + t, y + size, edge);
        g.fill(x + size - t, y, x + size, y + size, edge);

        // locked 叠在
        if (locked && lockedColorArgb != 0xFFFFFFFF) {
            // 再叠一层浅底色
            g.fill(x + 2, y + 2, x + size - 2, y + size - 2, withAlpha(lockedColorArgb, 34));
            // 锁图标
            drawLockSymbol(g, x, y, size, lockedColorArgb);
        }

        // blocked 叠在
        if (blocked) {
            // 两条淡交叉线
            drawBlockedMark(g, x, y, size);
        }
    }

    // Slot 格（可放 piece 或空槽）：底色 + 细斜纹 + focus ring（hover/selected）
    private void drawSlotCell(GuiGraphics g, int x, int y, int size, boolean hovered, boolean selected) {
        // Draws a 40 px slot base with a faint hatch and a 1 px edge, adding a focus ring when
        // hovered or selected; the hover colour takes precedence when both apply.
        g.fill(x, y, x + size, y + size, SLOT_BG);
        drawHatch(g, x + 2, y + 2, size - 4, size - 4, 10, withAlpha(0xFFFFFFFF, 16)); // 更淡更小间距，弱底座
        // 边框
        g.fill(x, y, x + size, y + 1, SLOT_EDGE);
        g.fill(x, y + size - 1, x + size, y + size, SLOT_EDGE);
        g.fill(x, y, x + 1, y + size, SLOT_EDGE);
        g.fill(x + size - 1, y, x + size, y + size, SLOT_EDGE);

        // 焦点环
        if (hovered || selected) drawFocusRing(g, x, y, size, size, hovered ? FOCUS : lighten(FOCUS, 0.15f));
    }

    /**
     * `OUTLINE` marks a required but unfilled tick, `FILL` a required tick that is met, and
     * `ERROR` a tick placed beyond the requirement.
     */
    private enum BarState { OUTLINE, FILL, ERROR }

    /**
     * The left and right sides stop `t` px short of the top and bottom, so corner pixels are
     * painted once and translucent borders show no darker corners.
     */
    private void drawRectBorderNoCornerOverdraw(GuiGraphics g, int x, int y, int w, int h, int t, int color) {
        g.fill(x, y, x + w, y + t, color);                      // 上
        g.fill(x, y + h - t, x + w, y + h, color);              // 下
        g.fill(x, y + t, x + t, y + h - t, color);              // 左
        g.fill(x + w - t, y + t, x + w, y + h - t, color);      // 右
    }

    /**
     * `rotate` swaps width and height, so ticks are 15×6 above the board and 6×15 to its left.
     */
    private void drawBarCell(GuiGraphics g, int x, int y, boolean rotate,
                             BarState state, int color, int errColor) {
        final int rw = rotate ? SIDE_BAR_W : SIDE_BAR_L;
        final int rh = rotate ? SIDE_BAR_L : SIDE_BAR_W;

        // 不再在循环里 fill 整块底；直接按模式处理
        switch (state) {
            // The fill is nearly transparent (22/255), so an unmet requirement reads as an
            // outline.
            case OUTLINE: {
                // 轻底色 + 描边
                g.fill(x, y, x + rw, y + rh, withAlpha(color, 22));
                int border = withAlpha(color, 224);
                drawRectBorderNoCornerOverdraw(g, x, y, rw, rh, SIDE_BAR_THICK, border);
                break;
            }
            // Paints over an `OUTLINE` tick at the same spot, and its border is the colour
            // darkened by 35%.
            case FILL: {
                // 主体 + 描边
                g.fill(x, y, x + rw, y + rh, withAlpha(color, 230));
                int border = withAlpha(darken(color, 0.35f), 230);
                drawRectBorderNoCornerOverdraw(g, x, y, rw, rh, SIDE_BAR_THICK, border);
                break;
            }
            // The piece colour is blended 55% toward grey, then darkened by 35%, so surplus ticks
            // look muted under the warning border and hatch.
            case ERROR: {
                // 只画这一层的底
                int desat = lerpColor(color, 0xFF7A7F86, 0.55f);
                int base  = withAlpha(darken(desat, 0.35f), 216);
                g.fill(x, y, x + rw, y + rh, base);

                g.fill(x + 1, y + 1, x + rw - 1, y + rh - 1, ERROR_FILL);

                // 描边
                int eBorder = withAlpha(errColor, 240);
                drawRectBorderNoCornerOverdraw(g, x, y, rw, rh, SIDE_BAR_THICK, eBorder);

                // 细斜纹
                drawHatch(g, x + 1, y + 1, rw - 2, rh - 2, 4, withAlpha(errColor, 48));
                break;
            }
        }
    }


    /**
     * One drawable square of a piece: board or shape coordinates, pixel position, pixel size, and
     * a `Direction` mask of the sides without a neighbour in the same shape.
     */
    private class PieceCell {
        /**
         * A set bit means the side lies on the shape's outline, so `drawBorder` edges it.
         */
        private int border;
        private int r, c;
        private int x, y;
        private int size;

        public PieceCell(int r, int c) {
            this.r = r;
            this.c = c;
        }

        /**
         * Converts a board row and column into the pixel top-left; used only for board-scale
         * cells.
         */
        public void updateXY() {
            this.x = grid_start_x + this.c * CELL_SIZE;
            this.y = grid_start_y + this.r * CELL_SIZE;
        }
    }

    /**
     * A board position and its static kind. Pixel coordinates are valid only after `updateXY` runs
     * following `init`.
     */
    private class GridCell {
        private int r, c;
        private int x, y;
        private boolean blocked, locked;
        private int color_id;

        public GridCell(int r, int c, int x, int y) {
            this.r = r;
            this.c = c;
            this.x = x;
            this.y = y;
        }

        /**
         * Blank cell that `hitGrid` fills from mouse pixels through `setXY`.
         */
        public GridCell() {
            this.color_id = -1;
            this.y = this.x = this.c = this.r = -1;
            this.locked = this.blocked = false;
        }

        /**
         * Leaves r and c at 0; the constructor sets them afterward with `setRC`.
         */
        public GridCell(boolean blocked, boolean locked, int color_id) {
            this.blocked = blocked;
            this.locked = locked;
            this.color_id = color_id;
        }

        /**
         * Converts pixels to row and column by integer division. With `grid_start_x` 100, x=147
         * gives c = 47/20 = 2.
         */
        public void setXY(int x, int y) {
            this.x = x;
            this.y = y;
            this.r = (y - grid_start_y) / CELL_SIZE;
            this.c = (x - grid_start_x) / CELL_SIZE;
        }

        public void setRC(int r, int c) {
            this.r = r;
            this.c = c;
        }

        /**
         * Snaps x and y to the top-left of the cell's row and column, e.g. c=2 gives x = 140.
         */
        public void updateXY() {
            this.x = grid_start_x + this.c * CELL_SIZE;
            this.y = grid_start_y + this.r * CELL_SIZE;
        }
    }

    /**
     * Runtime state of one spec piece: its orientation, and its anchor cell when placed (otherwise
     * -1,-1).
     */
    private class Piece {
        private int index;
        /**
         * Index into the spec's variant list for this piece; `nextVariantRotated` chooses the next
         * one.
         */
        private int curr_variant;
        private boolean placed;
        private int color_index;
        /**
         * The anchor is the board cell matching shape offset (0,0); every covered cell is the
         * anchor plus an offset.
         */
        private int r, c;

        public Piece(int index, int color_index) {
            this.index = index;
            this.color_index = color_index;
            this.curr_variant = 0;
            this.placed = false;
            this.r = this.c = -1;
        }
    }

    /**
     * A panel position that holds at most one piece.
     */
    private class Slot {
        private int index;
        /**
         * Index into `pieces`, or -1 when the slot is empty.
         */
        private int bind_piece_id;
        private int location_x, location_y;

        public Slot(int index, int bind_piece_id) {
            this.index = index;
            this.bind_piece_id = bind_piece_id;
            this.location_x = this.location_y = -1;
        }

        public void setLocation(int x, int y) {
            location_x = x;
            location_y = y;
        }
    }

    /**
     * Wins only if, for every colour, every row and column tally exactly equals its requirement; a
     * surplus anywhere fails like a shortfall. The packet is sent again on each placement that
     * leaves the board in a matching state.
     */
    private void checkSolve() {
        for (int color_id = 0; color_id < spec.colorCount(); ++ color_id) {
            for (int i = 0; i < spec.n(); ++ i) {
                if(row_cnt[color_id][i] != spec.rowReq(color_id, i)) {
                    return;
                }
                if(col_cnt[color_id][i] != spec.colReq(color_id, i)) {
                    return;
                }
            }
        }
        // win!
        ClientPacketDistributor.sendToServer(new C2SUnlockData(lock_id.toString()));
    }

    /**
     * Bounds are strict on all sides, so a slot's edge pixels do not count as hits; returns the
     * slot's list position or -1.
     */
    private int hitSlot(double x, double y) {
        for (Slot s : slots) {
            if (x > s.location_x && x < s.location_x + SLOT_SIZE
                    && y > s.location_y && y < s.location_y + SLOT_SIZE)
                return slots.indexOf(s);
        }
        return -1;
    }

    /**
     * Draws a bar of length `l` and width `w`, turned upright when `rotate` is set, either
     * outlined or filled. `wrong_mode` adds the error tint, an accent border and a hatch on top.
     */
    private void drawRectangle(GuiGraphics g, int x, int y, int l, int w, int color, int thick, boolean rotate, boolean border_mode, boolean wrong_mode) {
        // 天地两方向 l 是长方向 thick 是边框的厚度
        if (border_mode) {
            int border = withAlpha(color, 204);
            if (rotate) {
                g.fill(x, y, x + w, y + thick, border);
                g.fill(x, y, x + thick, y + l, border);
                g.fill(x + w - thick, y, x + w, y + l, border);
                g.fill(x, y + l - thick, x + w, y + l, border);
            } else {
                g.fill(x, y, x + l, y + thick, border);
                g.fill(x, y, x + thick, y + w, border);
                g.fill(x + l - thick, y, x + l, y + w, border);
                g.fill(x, y + w - thick, x + l, y + w, border);
            }
        } else { // 填充型
            int fill = withAlpha(color, 230);
            if (rotate)
                g.fill(x, y, x + w, y + l, fill);
            else
                g.fill(x, y, x + l, y + w, fill);
        }
        // 错误填充 & 边框 & 斜纹（复用统一的状态色）
        if (wrong_mode) {
            int rw = rotate ? w : l;
            int rh = rotate ? l : w;
            g.fill(x + 1, y + 1, x + rw - 1, y + rh - 1, ERROR_FILL);
            int e = withAlpha(ERROR_ACCENT, 221);
            g.fill(x, y, x + rw, y + 1, e);
            g.fill(x, y + rh - 1, x + rw, y + rh, e);
            g.fill(x, y, x + 1, y + rh, e);
            g.fill(x + rw - 1, y, x + rw, y + rh, e);
            drawHatch(g, x + 2, y + 2, rw - 4, rh - 4, 5, withAlpha(ERROR_ACCENT, 40));
        }
    }

    /**
     * Returns a fresh cell with the hovered row and column and a snapped pixel position, or null
     * off the board; it carries no blocked or locked state.
     */
    private GridCell hitGrid(double x, double y) {
        // 右/下边界不属于任何格子
        if (x < grid_start_x || y < grid_start_y || x >= grid_start_x + grid_size || y >= grid_start_y + grid_size) {
            return null;
        }
        // A new object is built instead of reading `base_cells`, so only r, c, x and y are
        // meaningful in the result.
        GridCell cell = new GridCell();
        cell.setXY((int) x, (int) y);
        cell.updateXY();
        return cell;
    }

    /**
     * The OR forces full opacity; an unknown colour name gives 0xFFFFFFFF.
     */
    private int getColor(int index) {
        String color_name = spec.colors().get(index);
        return COLOR_MAP.getOrDefault(color_name, 0xFFFFFF) | 0xFF000000; // 默认白色
    }

    /**
     * Alpha is clamped to 0..255 before shifting it into the top byte; the map values carry no
     * alpha byte of their own.
     */
    private int getColor(int index, int a) {
        a = Math.max(0, a);
        a = Math.min(255, a);
        String color_name = spec.colors().get(index);
        return COLOR_MAP.getOrDefault(color_name, 0xFFFFFF) | (a << 24); // 默认白色
    }

    /**
     * Lookup by key instead of by spec index; used for the status colours.
     */
    private int getColor(String key) {
        return COLOR_MAP.getOrDefault(key, 0xFFFFFF) | 0xFF000000;
    }

    private int getColor(String key, int a) {
        a = Math.max(0, a);
        a = Math.min(255, a);
        return COLOR_MAP.getOrDefault(key, 0xFFFFFF) | (a << 24);
    }

    /**
     * Packs a row and column into one long: the row fills the high 32 bits and the column's raw
     * bits the low 32. Negative neighbours such as (0,-1) therefore get distinct keys and never
     * collide with real cells.
     */
    private static long key(int r, int c) {
        return ( (long) r << 32) ^ (c & 0xffffffffL);
    }

    /**
     * Lays a shape out in free pixel space so that the centre of cell (0,0) sits at the given
     * point, with each cell `size` px apart and its outer sides marked in the border mask.
     */
    public List<PieceCell> buildPieceCellFree(List<PuzzleSpec.Cell> cells, int absCx, int absCy, int size) {
        if (cells == null || cells.isEmpty()) return Collections.emptyList();

        // For example, cursor (300,200) and size 20 put cell (0,0) at (290,190) and cell (1,2) at
        // (330,210).
        int baseX = absCx - size / 2;
        int baseY = absCy - size / 2;

        // Holds every cell so neighbour tests are set lookups instead of list scans.
        HashSet<Long> occ = new HashSet<>(cells.size() * 2);
        for (PuzzleSpec.Cell c : cells) occ.add(key(c.r, c.c));

        List<PieceCell> out = new ArrayList<>(cells.size());
        for (PuzzleSpec.Cell cell : cells) {
            PieceCell pc = new PieceCell(cell.r, cell.c);
            pc.size = size;
            pc.x = baseX + cell.c * size;
            pc.y = baseY + cell.r * size;

            // A side gets a border bit when the neighbouring cell in that direction is not part of
            // the shape.
            int mask = 0;
            if (!occ.contains(key(cell.r - 1, cell.c))) mask |= Direction.UP.bit();
            if (!occ.contains(key(cell.r + 1, cell.c))) mask |= Direction.DOWN.bit();
            if (!occ.contains(key(cell.r, cell.c - 1))) mask |= Direction.LEFT.bit();
            if (!occ.contains(key(cell.r, cell.c + 1))) mask |= Direction.RIGHT.bit();
            pc.border = mask;
            out.add(pc);
        }
        return out;
    }

    /**
     * Places shape offsets at an anchor row and column on the board; cells may fall outside the
     * board and are still returned.
     */
    private List<PieceCell> buildPieceCellsForGrid(List<PuzzleSpec.Cell> relCells, int baseR, int baseC) {
        // set seen benefits
        HashSet<Long> occ = new HashSet<>(Math.max(16, relCells.size() * 2));
        // Duplicate offsets are dropped, so no square is drawn twice.
        ArrayList<PuzzleSpec.Cell> uniq = new ArrayList<>(relCells.size());
        for (PuzzleSpec.Cell cell : relCells) {
            long k = key(cell.r, cell.c);
            if (occ.add(k)) uniq.add(cell);
        }

        ArrayList<PieceCell> out = new ArrayList<>(uniq.size());
        for (PuzzleSpec.Cell cell : uniq) {
            int rr = cell.r, cc = cell.c;
            int mask = 0;
            if (!occ.contains(key(rr - 1, cc))) mask |= Direction.UP.bit();
            if (!occ.contains(key(rr + 1, cc))) mask |= Direction.DOWN.bit();
            if (!occ.contains(key(rr, cc - 1))) mask |= Direction.LEFT.bit();
            if (!occ.contains(key(rr, cc + 1))) mask |= Direction.RIGHT.bit();

            // The result is the anchor plus the offset, converted to pixels through `updateXY`.
            PieceCell pc = new PieceCell(baseR + rr, baseC + cc); // cell r/c 是绝对格坐标
            pc.border = mask;
            pc.updateXY(); // 用基类  CELL_SIZE
            out.add(pc);
        }
        return out;
    }

    /**
     * Scales a shape to fit a `size`-px box with its centroid at the box centre. The scale is
     * chosen so the bounding-box side farthest from the centroid just reaches the box edge.
     */
    private List<PieceCell> buildPieceCellsForSlot(List<PuzzleSpec.Cell> cells, int x, int y, int size) {
        if (cells == null || cells.isEmpty()) return Collections.emptyList();

        // --- 0) 读取参数 ---
        final double targetCenterX = x + size / 2.0;      // 预览中心（绝对像素）
        final double targetCenterY = y + size / 2.0;

        // --- 1) 计算质心（以格子中心为参照） & 包围盒跨度 ---
        int minR = Integer.MAX_VALUE, maxR = Integer.MIN_VALUE;
        int minC = Integer.MAX_VALUE, maxC = Integer.MIN_VALUE;
        double sumCx = 0.0, sumCy = 0.0;

        for (PuzzleSpec.Cell cell : cells) {
            final int r = cell.r;
            final int c = cell.c;
            minR = Math.min(minR, r);
            maxR = Math.max(maxR, r);
            minC = Math.min(minC, c);
            maxC = Math.max(maxC, c);

            // 把格子看成单位方块，取其“像素中心”来算质心
            sumCx += (c + 0.5);
            sumCy += (r + 0.5);
        }

        // For the L shape (0,0),(1,0),(1,1): centroid x is (0.5+0.5+1.5)/3 = 0.833 and centroid y
        // is (0.5+1.5+1.5)/3 = 1.167.
        final int n = cells.size();
        final double centroidX = sumCx / n; // 质心在“格子坐标系”里的中心（列+0.5）
        final double centroidY = sumCy / n; // 质心在“格子坐标系”里的中心（行+0.5）

        // 形状在“格子坐标系”的包围盒边界（以单位格为基准）
        final double bboxMinX = minC;
        final double bboxMaxX = maxC + 1;
        final double bboxMinY = minR;
        final double bboxMaxY = maxR + 1;

        // --- 2) 以质心为“原点”，求出到包围盒四条边界的最大距离（在“格坐标系”中的半径） ---
        // 这样缩放后，包围盒的“离质心最远的一侧”刚好顶到 size/2，不会越界
        final double left = centroidX - bboxMinX;  // >= 0
        final double right = bboxMaxX - centroidX;  // >= 0
        final double top = centroidY - bboxMinY;  // >= 0
        final double bottom = bboxMaxY - centroidY;  // >= 0

        // For the same L shape the box spans 0..2 on both axes, so maxHalf = 2 - 0.833 = 1.167.
        // With size 30 the scale is 15/1.167 ≈ 12.86 px per cell, and the right edge lands at
        // (2-0.833)*12.86+15 = 30.
        double maxHalf = Math.max(Math.max(left, right), Math.max(top, bottom)); // 单位：格子边长=1
        // A single cell already gives 0.5, so it is scaled to fill the whole box, e.g. 30 px.
        if (maxHalf <= 0.0) { // 极端保护：单点形状
            maxHalf = 0.5;
        }

        // --- 3) 计算缩放，使“质心放到预览中心，包围盒最远侧正好贴到 size/2” ---
        // 格坐标 -> 绝对像素： absX = (c - centroidX) * scale + targetCenterX
        //                      absY = (r - centroidY) * scale + targetCenterY
        // 我们要求： scale * maxHalf = size/2  =>  scale = (size/2) / maxHalf
        final double scale = (size / 2.0) / maxHalf;

        // --- 4) 为邻接遮罩准备集合 ---
        HashSet<Long> set = new HashSet<>(cells.size() * 2);
        for (PuzzleSpec.Cell cell : cells) {
            set.add(key(cell.r, cell.c));
        }

        // --- 5) 生成 PieceCell（格坐标 + 邻接 + 绝对像素 + 尺寸） ---
        List<PieceCell> out = new ArrayList<>(cells.size());
        for (PuzzleSpec.Cell cell : cells) {
            PieceCell pc = new PieceCell(cell.r, cell.c);

            // 邻接遮罩
            int m = 0;
            if (!set.contains(key(cell.r - 1, cell.c))) m |= Direction.UP.bit();
            if (!set.contains(key(cell.r + 1, cell.c))) m |= Direction.DOWN.bit();
            if (!set.contains(key(cell.r, cell.c - 1))) m |= Direction.LEFT.bit();
            if (!set.contains(key(cell.r, cell.c + 1))) m |= Direction.RIGHT.bit();
            pc.border = m;

            // 格子左上角相对“质心”的偏移，再乘缩放，最后加到预览中心
            double absXd = (cell.c - centroidX) * scale + targetCenterX;
            double absYd = (cell.r - centroidY) * scale + targetCenterY;

            // 绝对像素（四舍五入）
            pc.x = (int) Math.round(absXd);
            pc.y = (int) Math.round(absYd);
            // The rounded scale can differ from the true gap between rounded positions by a pixel,
            // so adjacent squares may touch, overlap or leave a hairline.
            pc.size = (int) Math.round(scale); // 单格像素尺寸等于 scale（因为格子边长=1）

            out.add(pc);
        }
        return out;
    }

    // Direction enum (bitmask friendly)
    private enum Direction {
        /**
         * Each side has its own bit, so any set of sides fits in one int mask.
         */
        UP(1), DOWN(2), LEFT(4), RIGHT(8);
        private final int bit;
        Direction(int bit) { this.bit = bit; }
        public int bit() { return bit; }
        /**
         * ORs the given sides; for example, all four make 15.
         */
        public static int of(Direction... dirs) {
            int m = 0; for (Direction d : dirs) m |= d.bit; return m;
        }
        /**
         * Tests a single side's bit in a mask.
         */
        public static boolean has(int mask, Direction d) { return (mask & d.bit) != 0; }
    }

    /**
     * Paints only the sides named in the mask, each `thick` px wide and inside the square; with
     * neighbour masks, this outlines a shape without drawing internal seams.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int cell_size, int color, int thick, int location) {
        if (Direction.has(location, Direction.UP)) g.fill(x, y, x + cell_size, y + thick, color);
        if (Direction.has(location, Direction.DOWN)) g.fill(x, y + cell_size - thick, x + cell_size, y + cell_size, color);
        if (Direction.has(location, Direction.LEFT)) g.fill(x, y, x + thick, y + cell_size, color);
        if (Direction.has(location, Direction.RIGHT)) g.fill(x + cell_size - thick, y, x + cell_size, y + cell_size, color);
    }

    private void drawGridCell(GuiGraphics g, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + size, color);
    }

    /**
     * Writes the piece index into every covered in-range cell of `occu`. Callers check `canPlace`
     * first; cells outside the board are skipped instead of failing.
     */
    private void place(Piece p, int r, int c) {
        // Clears the old footprint before claiming the new one, so a piece already on the board
        // never leaves stale cells in `occu`.
        if (p.placed) remove(p);
        p.r = r;
        p.c = c;
        p.placed = true;

        List<PuzzleSpec.Cell> cells = spec.variantCells(p.index, p.curr_variant);
        int pid = p.index;
        for (PuzzleSpec.Cell cc : cells) {
            int rr = r + cc.r, cc2 = c + cc.c;
            if (rr >= 0 && rr < spec.n() && cc2 >= 0 && cc2 < spec.n())
                occu[rr][cc2] = pid;
        }
    }

    /**
     * Rejects the anchor if any covered cell is off the board, blocked, locked, or owned by
     * another piece. Cells owned by this same piece are allowed.
     */
    private boolean canPlace(Piece p, int r, int c) {
        int n = spec.n();
        int pid = p.index;
        List<PuzzleSpec.Cell> cells = spec.variantCells(p.index, p.curr_variant);

        for (PuzzleSpec.Cell cc : cells) {
            int rr = r + cc.r, cc2 = c + cc.c;
            // 0) 边界
            if (rr < 0 || rr >= n || cc2 < 0 || cc2 >= n) return false;
            // 1) blocked 禁止
            if (spec.isBlocked(rr, cc2)) return false;
            // Locked cells are pre-filled and always reject a piece; their colour counts come from
            // the spec instead.
            if(spec.isLocked(rr, cc2)) return false;
            // 2) 碰撞：占用非空且不是自己
            int occ = occu[rr][cc2];
            // This also accepts the piece's own cells, which only matters when a placed piece is
            // re-placed.
            if (occ != -1 && occ != pid) return false;
        }
        return true;
    }

    /**
     * Clears the footprint using the piece's current variant, so the variant must not change while
     * the piece is on the board; in this screen only the held, already removed piece is rotated.
     */
    private void remove(Piece p) {
        if (!p.placed) return;
        int baseR = p.r;
        int baseC = p.c;
        List<PuzzleSpec.Cell> cells = spec.variantCells(p.index, p.curr_variant);
        int pid = p.index;

        for (PuzzleSpec.Cell cc : cells) {
            int rr = baseR + cc.r, cc2 = baseC + cc.c;
            if (rr < 0 || rr >= spec.n() || cc2 < 0 || cc2 >= spec.n()) continue;
            // Only cells still owned by this piece are cleared, so a cell owned by another piece
            // is left alone.
            if (occu[rr][cc2] == pid) {
                occu[rr][cc2] = -1;
            }
        }
        // Marks the piece as off the board; the caller decides whether it becomes the selection or
        // goes to a slot.
        p.placed = false;
        p.r = -1;
        p.c = -1;
    }

    /**
     * Rebuilds both tallies from scratch by scanning every board cell. A locked cell counts its
     * locked colour, a piece-owned cell counts its piece's colour, and blocked or free cells count
     * nothing.
     */
    private void recountRowColCounts() {
        int n = spec.n();
        int k = spec.colorCount();

        // Zeroing first keeps repeated recounts from accumulating.
        for (int color = 0; color < k; ++ color) {
            Arrays.fill(row_cnt[color], 0);
            Arrays.fill(col_cnt[color], 0);
        }

        for (int r = 0; r < n; ++ r) {
            for (int c = 0; c < n; ++ c) {
                // Blocked cells are skipped before the locked test, matching the constructor's
                // precedence.
                if(spec.isBlocked(r, c)) {
                    continue;
                }
                int colorIdx = -1;
                if(spec.isLocked(r, c)) {
                    colorIdx = spec.lockedColorIndex(r, c);
                } else {
                    int pid = occu[r][c];
                    if(pid < 0) continue;
                    // Piece indices equal list positions, so `occu`'s value indexes `pieces`
                    // directly; an out-of-range index is skipped.
                    if(pid < pieces.size()) {
                        colorIdx = pieces.get(pid).color_index;
                    }
                    else continue;
                }

                // The colour must lie within the spec's colour count to be tallied; -1 or larger
                // values are ignored.
                if(colorIdx >= 0 && colorIdx < k) { // 若为 -1 则为空 非blocked
                    row_cnt[colorIdx][r] ++;
                    col_cnt[colorIdx][c] ++;
                }
            }
        }
    }


    /**
     * Replaces only the top byte, keeping the RGB; the alpha is clamped to 0..255 first.
     */
    private static int withAlpha(int argb, int a) {
        a = Math.max(0, Math.min(255, a));
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Blends each ARGB channel separately, with t clamped to 0..1 and the result truncated toward
     * zero.
     */
    private static int lerpColor(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24) & 0xFF, ar = (a >>> 16) & 0xFF, ag = (a >>> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >>> 16) & 0xFF, bg = (b >>> 8) & 0xFF, bb = b & 0xFF;
        // For example, darkening red 0x3B (59) by 0.35 gives 59 - 59*0.35 = 38.35, truncated to
        // 38. Alpha 255 blended toward another 255 stays 255.
        int oa = (int)(aa + (ba - aa) * t), or = (int)(ar + (br - ar) * t),
                og = (int)(ag + (bg - ag) * t), ob = (int)(ab + (bb - ab) * t);
        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }

    /**
     * Both helpers blend toward opaque white or black, so an opaque input stays opaque; the alpha
     * moves only when the input is translucent.
     */
    private static int lighten(int argb, float t) { return lerpColor(argb, 0xFFFFFFFF, t); }
    private static int darken (int argb, float t) { return lerpColor(argb, 0xFF000000, t); }
}
