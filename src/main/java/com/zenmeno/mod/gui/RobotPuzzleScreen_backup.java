/*
 * Runs a client-side grid puzzle screen where the player moves colored pieces between a two-column
 * slot panel and an n×n board, turns the held piece with right-click, and sends an unlock packet
 * once every per-color row and column count matches the spec. The constructor builds the model
 * from the menu's spec: the cell list, the piece list and one slot per piece. init() then derives
 * every screen coordinate, so drawing and hit-testing need it to have run first. Each click edits
 * occu and selected_piece, then recountRowColCounts refreshes the tallies that drawSideBar shows
 * and checkSolve tests.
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

public class RobotPuzzleScreen_backup extends AbstractContainerScreen<RobotPuzzleMenu> {
    private final PuzzleSpec spec;
    /**
     * Index into pieces of the piece held by the cursor, or -1. A held piece is never on the
     * board, since picking one up from the grid removes it first.
     */
    private int selected_piece;
    /**
     * Board ownership, [row][col], holding the owning piece's index or -1 for empty. It is written
     * only by place and remove.
     */
    private int[][] occu;
    /**
     * Per color and column, the number of board cells of that color, counting locked cells and
     * placed pieces. It is rebuilt by recountRowColCounts.
     */
    private int[][] col_cnt;
    private int[][] row_cnt;
    private List<GridCell> base_cells;
    private List<Piece> pieces;
    /**
     * One slot per piece, created in piece order. Each slot holds a piece index or -1 when empty.
     */
    private List<Slot> slots;
    /**
     * Sent back as a string in the unlock packet once the puzzle is solved.
     */
    private UUID lock_id;
    private final int CELL_SIZE=20;
    private final int SLOT_SIZE=40;
    private final int SLOT_GAP=5;
    private final int SLOT_INNER_BORDER=5;
    private final int SIDE_BAR_L=15;
    private final int SIDE_BAR_W=6;
    private final int SIDE_BAR_GAP=5;
    private final int SIDE_BAR_THICK=1;
    private final int GRID_BORDER_THICK=1;
    private final int PIECE_BORDER_THICK=1;
    /**
     * Maps spec color names and two UI state keys to RGB values. getColor forces the alpha byte,
     * so entries may omit it.
     */
    private final Map<String, Integer> COLOR_MAP = Map.of(
            "green", 0xFF00FF00,
            "yellow", 0xFFFF00,
            "blue", 0x00FFFF,
            "CANT_PLACE_ON", 0xF08080,
            "WRONG_PLACE",0x4B0082
    );
    private int grid_size;
    private int grid_start_x;
    private int grid_start_y;
    private int menu_start_x;
    private int menu_start_y;
    private int menu_w;
    private int menu_h;
    /**
     * Anchors for the count markers: indices 0..n-1 sit above each column and n..2n-1 sit left of
     * each row. They are filled in init.
     */
    private int[] side_bar_x;
    private int[] side_bar_y;

    /**
     * Copies the spec and lock id from the menu and builds the model. Cell and slot screen
     * positions stay unset until init runs.
     */
    public RobotPuzzleScreen_backup(RobotPuzzleMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.spec = menu.spec;
        this.lock_id = menu.lock_id;
        this.selected_piece = -1;
        this.occu = new int[spec.n()][spec.n()];
        this.col_cnt = new int[spec.colorCount()][spec.n()];
        this.row_cnt = new int[spec.colorCount()][spec.n()];
        this.side_bar_x = new int[2 * spec.n()];
        this.side_bar_y = new int[2 * spec.n()];
        // Moves the default inventory and title labels far below the visible area so they are not
        // drawn over the puzzle.
        this.inventoryLabelY = 10000;
        this.titleLabelY = 10000;

        this.base_cells = new ArrayList<>();
        // Lists the board cells row by row, marking each one blocked, locked with its fixed color,
        // or free. It also clears occu to -1.
        for (int i = 0; i < spec.n(); i++) {
            for (int j = 0; j < spec.n(); j++) {
                occu[i][j]=-1;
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
        this.pieces = new ArrayList<>();
        this.slots = new ArrayList<>();
        // Piece i starts in slot i with variant 0 and is not placed.
        for (int i = 0; i < spec.pieces().size(); i++) {
            pieces.add(new Piece(i, spec.pieces().get(i).colorIndex()));
            slots.add(new Slot(i, i));
        }
        // Counts locked cells before any piece is placed, so the markers are correct on the first
        // frame.
        recountRowColCounts();
    }

    @Override
    protected void init() {
        super.init();
        // Centers the board on screen. For example, with n=5 the board is 100px wide and starts at
        // width/2-50.
        grid_size=spec.n()*CELL_SIZE;
        grid_start_x=width/2-grid_size/2;
        grid_start_y=height/2-grid_size/2;
        for (GridCell c:base_cells){
            c.updateXY();
        }
        final int LR_inner_border=4;
        final int UD_inner_border=4;
        final int UD_outer_border=20;
        final int LR_outer_border=20;
        menu_h=height-2*UD_outer_border;
        menu_w=2*SLOT_SIZE+SLOT_GAP+2*LR_inner_border;
        menu_start_x=width-LR_outer_border-menu_w;
        menu_start_y=height-UD_outer_border-menu_h;
        int slot_start_x=menu_start_x+LR_inner_border;
        int slot_start_y=menu_start_y+UD_inner_border;
        // Needs at least one piece, because the first slot anchors the layout.
        slots.getFirst().setLocation(slot_start_x,slot_start_y);
        for (int i=1;i<slots.size();i++){
            Slot s_pre=slots.get(i-1);
            // Lays the slots out in two columns. An odd index goes one step right of the previous
            // slot, and an even index wraps back left and one row down (slot0 at (sx,sy), slot1 at
            // (sx+45,sy), slot2 at (sx,sy+45)).
            if ((i&1)==1){
                slots.get(i).setLocation(s_pre.location_x+SLOT_SIZE+SLOT_GAP,s_pre.location_y);
            } else{
                slots.get(i).setLocation(s_pre.location_x-SLOT_SIZE-SLOT_GAP,s_pre.location_y+SLOT_SIZE+SLOT_GAP);
            }
        }
        // Centers each column marker on its column and places it 11px above the board. With
        // CELL_SIZE 20 and SIDE_BAR_L 15 the offset is i*20+10-7.
        for (int i=0;i<spec.n();i++){
            side_bar_x[i]=grid_start_x+i*CELL_SIZE+CELL_SIZE/2-SIDE_BAR_L/2;
            side_bar_y[i]=grid_start_y-SIDE_BAR_GAP-SIDE_BAR_W;
        }
        // Row markers use the same rule turned sideways, 11px left of the board and centered on
        // each row.
        for (int i=0;i<spec.n();i++){
            side_bar_x[i+spec.n()]=grid_start_x-SIDE_BAR_GAP-SIDE_BAR_W;
            side_bar_y[i+spec.n()]=grid_start_y+i*CELL_SIZE+CELL_SIZE/2-SIDE_BAR_L/2;
        }

    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Draws in layers so later steps paint over earlier ones: cell backgrounds, board frame,
        // slot panel, hint, placed and slotted pieces, hover preview, count markers.
        for (GridCell c:base_cells){
            if (c.blocked){
                drawGridCell(guiGraphics,c.x,c.y,CELL_SIZE,0xFFFFB6C1);
                drawBorder(guiGraphics,c.x,c.y,CELL_SIZE,0xFFFFFFFF,GRID_BORDER_THICK, Direction.of(Direction.UP,Direction.DOWN,Direction.LEFT,Direction.RIGHT));
            } else if (c.locked) {
                drawGridCell(guiGraphics,c.x,c.y,CELL_SIZE,0xFF7B68EE);
                drawBorder(guiGraphics,c.x,c.y,CELL_SIZE,0xFFFFFFFF,GRID_BORDER_THICK, Direction.of(Direction.UP,Direction.DOWN,Direction.LEFT,Direction.RIGHT));
            }
            else {
                drawGridCell(guiGraphics,c.x,c.y,CELL_SIZE,0xFF98FB98);
                drawBorder(guiGraphics,c.x,c.y,CELL_SIZE,0xFFFFFFFF,GRID_BORDER_THICK, Direction.of(Direction.UP,Direction.DOWN,Direction.LEFT,Direction.RIGHT));
            }
        }
        // The frame sits 2px outside the board on every side, so the box is grid_size+4 wide.
        drawBorder(guiGraphics,grid_start_x-2,grid_start_y-2,grid_size+4,0xFF98FB98,GRID_BORDER_THICK, Direction.of(Direction.UP,Direction.DOWN,Direction.LEFT,Direction.RIGHT));
        guiGraphics.fill(menu_start_x,menu_start_y,menu_start_x+menu_w,menu_start_y+menu_h,0xFFFFFFFF);
        for (Slot s:slots){
            drawGridCell(guiGraphics,s.location_x,s.location_y,SLOT_SIZE,0xFF98FB98);
        }
        // The hint is drawn before the pieces, so placed pieces cover it.
        drawHint(guiGraphics);
        drawPieces(guiGraphics);
        drawHover(guiGraphics,mouseX,mouseY);
        drawSideBar(guiGraphics);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean fromContainer) {
        double mouse_x=event.x();
        double mouse_y=event.y();
        int button=event.button();
        // Left-click tests the slots before the board, so a point inside a slot never reaches the
        // board logic.
        if (button==0){
            int slot_id=hitSlot(mouse_x,mouse_y);
            GridCell grid_cell=hitGrid(mouse_x,mouse_y);
            if (slot_id>=0){
                if (selected_piece>=0){
                    // Dropping into a slot only works when that slot is empty. Otherwise the click
                    // does nothing and the piece stays held.
                    if (slots.get(slot_id).bind_piece_id <0) {
                        slots.get(slot_id).bind_piece_id = selected_piece;
                        selected_piece = -1;
                    }
                }
                else {
                    // Takes whatever the slot holds. An empty slot yields -1, which leaves nothing
                    // selected.
                    selected_piece=slots.get(slot_id).bind_piece_id;
                    slots.get(slot_id).bind_piece_id =-1;
                }
            }
            else if (grid_cell!=null){
                // Placing needs canPlace to pass. The recount must run before checkSolve so the
                // check sees the new counts.
                if (selected_piece>=0){
                    Piece p=pieces.get(selected_piece);
                    if (canPlace(p,grid_cell.r,grid_cell.c)){
                        place(p,grid_cell.r,grid_cell.c);
                        selected_piece=-1;
                        recountRowColCounts();
                        checkSolve();
                    }
                }
                else{
                    // Picking up lifts the whole piece off the board and makes it the held piece.
                    if (occu[grid_cell.r][grid_cell.c]>=0){
                        selected_piece=occu[grid_cell.r][grid_cell.c];
                        remove(pieces.get(selected_piece));
                        recountRowColCounts();
                    }
                }
            }
        }
        else if (button == 1) {
            // Right-click only turns the held piece. That piece is off the board, so place and
            // remove always see one consistent variant.
            if (selected_piece>=0){
                Piece p=pieces.get(selected_piece);
                p.curr_variant=spec.nextVariantRotated(p.index,p.curr_variant);
            }
        }
        // The parent handler still runs after the puzzle logic for every button.
        return super.mouseClicked(event, fromContainer);
    }

    private void drawPieces(GuiGraphics g){
        for (Piece p:pieces){
            if (p.placed){
                // Placed pieces are drawn at board scale with black edges only on the shape's
                // outer sides, as computed by buildPieceCellsForGrid.
                List<PuzzleSpec.Cell> cells = spec.variantCells(p.index,p.curr_variant);
                List<PieceCell> piece_cells=buildPieceCellsForGrid(cells,p.r,p.c);
                for (PieceCell pc:piece_cells){
                    drawGridCell(g,pc.x,pc.y,CELL_SIZE,getColor(p.color_index));
                    drawBorder(g,pc.x,pc.y,CELL_SIZE,0xFF000000,PIECE_BORDER_THICK,pc.border);
                }
            }
        }
        for (Slot s:slots){
            if (s.bind_piece_id>=0){
                Piece p=pieces.get(s.bind_piece_id);
                List<PuzzleSpec.Cell> cells = spec.variantCells(p.index,p.curr_variant);
                // Slotted pieces are drawn shrunk into the slot minus a 5px inner margin on each
                // side (30px of a 40px slot), without borders.
                List<PieceCell> piece_cells=buildPieceCellsForSlot(cells,s.location_x+SLOT_INNER_BORDER,s.location_y+SLOT_INNER_BORDER,SLOT_SIZE-2*SLOT_INNER_BORDER);
                for (PieceCell pc:piece_cells){
                    drawGridCell(g,pc.x,pc.y,pc.size,getColor(p.color_index));
                }
            }
        }
    }

    private void drawHint(GuiGraphics g){
        for (PuzzleSpec.PieceDef hint_piece:spec.getHint()){
            // Hint cells are offset from row 0, column 0, so their coordinates are used directly
            // as board positions.
            List<PieceCell> ps = buildPieceCellsForGrid(hint_piece.baseCells ,0,0);
            for (PieceCell pc:ps){
                drawGridCell(g,pc.x,pc.y,CELL_SIZE,getColor(hint_piece.colorIndex));
            }
        }
    }
    private void drawHover(GuiGraphics g,double x,double y){
        if (selected_piece<0){
            return;
        }
        Piece piece =pieces.get(selected_piece);
        GridCell cell=hitGrid(x,y);
        List<PuzzleSpec.Cell> cells=spec.variantCells(piece.index,piece.curr_variant);
        // Over the board, the preview snaps to the hovered cell and uses the piece's color only if
        // canPlace passes. Otherwise it uses the CANT_PLACE_ON color.
        if (cell!=null){
            int color= canPlace(piece,cell.r,cell.c)? getColor (piece.color_index):getColor("CANT_PLACE_ON");
            List<PieceCell> piece_cells=buildPieceCellsForGrid(cells,cell.r,cell.c);
            for (PieceCell pc:piece_cells){
                drawGridCell(g,pc.x,pc.y,CELL_SIZE,color);
            }
        }else{
            // Off the board, the preview follows the cursor, centered on the piece's cell (0,0),
            // and always uses the CANT_PLACE_ON color.
            List<PieceCell> piece_cells=buildPieceCellFree(cells,(int) x,(int)y,CELL_SIZE);
            for (PieceCell pc:piece_cells){
                drawGridCell(g,pc.x,pc.y,CELL_SIZE,getColor("CANT_PLACE_ON"));
            }
        }
    }
    /**
     * For each color and each column or row, draws the required count of markers, stepping 11px
     * outward from the board. Met ones are filled and unmet ones outlined, and any surplus beyond
     * the requirement is drawn with the WRONG_PLACE overlay.
     */
    private void drawSideBar(GuiGraphics g){
        for (int color_id=0;color_id<spec.colorCount();color_id++){
            for (int i=0;i<spec.n();i++){
                int x=side_bar_x[i];
                int y=side_bar_y[i];
                // n counts down as met markers are drawn, so what remains after the loop is the
                // surplus.
                int n=col_cnt[color_id][i];
                for (int j=0;j<spec.colReq(color_id,i);j++){
                    if (n>0){
                        n--;
                        drawRectangle(g,x,y,SIDE_BAR_L,SIDE_BAR_W,getColor(color_id),SIDE_BAR_THICK,false,false,false);
                    }
                    else{
                        drawRectangle(g,x,y,SIDE_BAR_L,SIDE_BAR_W,getColor(color_id),SIDE_BAR_THICK,false,true,false);
                    }
                    y=y-SIDE_BAR_W-SIDE_BAR_GAP;
                }
                while (n>0){
                    drawRectangle(g,x,y,SIDE_BAR_L,SIDE_BAR_W,getColor(color_id),SIDE_BAR_THICK,false,false,true);
                    n--;
                    y=y-SIDE_BAR_W-SIDE_BAR_GAP;
                }
            }
            // Row markers pass rotate=true, so each bar stands vertically, and they step leftward
            // instead of upward.
            for (int i=0;i<spec.n();i++){
                int x=side_bar_x[i+spec.n()];
                int y=side_bar_y[i+spec.n()];
                int n=row_cnt[color_id][i];
                for (int j=0;j<spec.rowReq(color_id,i);j++){
                    if (n>0){
                        n--;
                        drawRectangle(g,x,y,SIDE_BAR_L,SIDE_BAR_W,getColor(color_id),SIDE_BAR_THICK,true,false,false);
                    }
                    else{
                        drawRectangle(g,x,y,SIDE_BAR_L,SIDE_BAR_W,getColor(color_id),SIDE_BAR_THICK,true,true,false);
                    }
                    x=x-SIDE_BAR_W-SIDE_BAR_GAP;
                }
                while (n>0){
                    drawRectangle(g,x,y,SIDE_BAR_L,SIDE_BAR_W,getColor(color_id),SIDE_BAR_THICK,true,false,true);
                    n--;
                    x=x-SIDE_BAR_W-SIDE_BAR_GAP;
                }
            }
        }
    }



    /**
     * Bit flags for cell edges, combined into an int mask with of() and tested with has().
     */
    private enum Direction {
        UP(1), DOWN(2), LEFT(4), RIGHT(8);
        private final int bit;
        Direction(int bit) { this.bit = bit; }
        public int bit() { return bit; }
        public static int of(Direction... dirs) {
            int mask = 0;
            for (Direction d : dirs) mask |= d.bit;
            return mask;
        }
        public static boolean has(int mask, Direction d) {
            return (mask & d.bit) != 0;
        }
    }


    /**
     * A drawable square of a piece. border holds the Direction mask of edges with no neighbor in
     * the same shape, and size is set only by the slot and free-position builders.
     */
    private class PieceCell{
        private int border;
        private int r;
        private int c;
        private int x;
        private int y;
        private int size;
        public PieceCell(int r, int c) {
            this.r = r;
            this.c = c;
        }
        public void updateXY() {
            this.x = grid_start_x + c * CELL_SIZE;
            this.y = grid_start_y + r * CELL_SIZE;
        }
    }

    /**
     * One board square. r and c are board indices, and x and y are its top-left pixel, valid only
     * after updateXY runs with the current grid origin.
     */
    private class GridCell {
        private int r;
        private int c;
        private int x;
        private int y;
        private boolean blocked;
        private boolean locked;
        private int color_id;

        public GridCell(int r, int c, int x, int y) {
            this.r = r;
            this.c = c;
            this.x = x;
            this.y = y;
        }

        public GridCell() {
            this.color_id = -1;
            this.y = -1;
            this.x = -1;
            this.c = -1;
            this.r = -1;
            this.locked = false;
            this.blocked = false;
        }

        /**
         * Used by the constructor, which then calls setRC. Pixel position is left for init to
         * fill.
         */
        public GridCell(boolean blocked, boolean locked, int color_id) {
            this.blocked = blocked;
            this.locked = locked;
            this.color_id = color_id;
        }

        /**
         * Derives r and c from a pixel by integer division. For example, x = grid_start_x+47 gives
         * c = 2.
         */
        public void setXY(int x, int y) {
            this.x = x;
            this.y = y;
            r=(y-grid_start_y)/CELL_SIZE;
            c=(x-grid_start_x)/CELL_SIZE;
        }

        public void setRC(int r, int c) {
            this.r=r;
            this.c=c;
        }
        public void updateXY(){
            this.x=grid_start_x+c*CELL_SIZE;
            this.y=grid_start_y+r*CELL_SIZE;
        }
    }

    /**
     * A puzzle piece. index both selects its shape in the spec and identifies it in occu, while r
     * and c are the board anchor that its variant's cell offsets are added to.
     */
    private class Piece {
        private int index;
        private int curr_variant;
        private boolean placed;
        private int color_index;
        private int r;
        private int c;

        public Piece(int index, int color_index) {
            this.index = index;
            this.color_index = color_index;
            this.curr_variant = 0;
            this.placed = false;
            this.r = -1;
            this.c = -1;
        }

    }

    /**
     * A panel slot. bind_piece_id is the held piece index or -1, and location_x and location_y are
     * set in init.
     */
    private class Slot {
        private int index;
        private int bind_piece_id;
        private int location_x;
        private int location_y;

        public Slot(int index, int bind_piece_id) {
            this.index = index;
            this.bind_piece_id = bind_piece_id;
            this.location_x = -1;
            this.location_y = -1;
        }

        public void setLocation(int x, int y) {
            this.location_x = x;
            this.location_y = y;
        }
    }
    /**
     * Returns at the first color, row or column whose count differs from the spec's requirement.
     * Only a full match sends the unlock packet.
     */
    private void checkSolve(){
        for (int color_id=0;color_id<spec.colorCount();color_id++){
            for (int i=0;i<spec.n();i++){
                if (row_cnt[color_id][i]!=spec.rowReq(color_id, i) || col_cnt[color_id][i]!=spec.colReq(color_id,i)){
                    return;
                }
            }
        }
        ClientPacketDistributor.sendToServer(new C2SUnlockData(lock_id.toString()));
    }
    /**
     * Uses strict inequalities, so the outer pixel edge of a slot does not count as a hit.
     */
    private int hitSlot(double x,double y){
        for (Slot s:slots){
            if (x>s.location_x && x<s.location_x+SLOT_SIZE && y>s.location_y && y<s.location_y+SLOT_SIZE){
                return slots.indexOf(s);
            }
        }
        return -1;
    }
    /**
     * l is the long side and w the short one. rotate swaps them, border_mode draws four thick
     * edges instead of a solid fill, and wrong_mode paints the whole rectangle over in the
     * WRONG_PLACE color.
     */
    private void drawRectangle(GuiGraphics g,int x,int y,int l,int w,int color,int thick,boolean rotate,boolean border_mode,boolean wrong_mode){
        if (border_mode){
            if (rotate){
                g.fill(x,y,x+w,y+thick,color);
                g.fill(x,y,x+thick,y+l,color);
                g.fill(x+w-thick,y,x+w,y+l,color);
                g.fill(x,y+l-thick,x+w,y+l,color);
            }else{
                g.fill(x,y,x+l,y+thick,color);
                g.fill(x,y,x+thick,y+w,color);
                g.fill(x+l-thick,y,x+l,y+w,color);
                g.fill(x,y+w-thick,x+l,y+w,color);
            }
        }
        else{
            if (rotate){
                g.fill(x,y,x+w,y+l,color);
            }else{
                g.fill(x,y,x+l,y+w,color);
            }
        }
        if (wrong_mode){
            if (rotate){
                g.fill(x,y,x+w,y+l,getColor("WRONG_PLACE"));
            }else{
                g.fill(x,y,x+l,y+w,getColor("WRONG_PLACE"));
            }
        }
    }
    /**
     * Returns a new cell rather than one from base_cells, so only its r, c, x and y are
     * meaningful. Its blocked and locked flags are always false.
     */
    private GridCell hitGrid(double x, double y) {
        if (x < grid_start_x || y < grid_start_y || x >= grid_start_x + grid_size || y >= grid_start_y + grid_size) return null;
        GridCell cell =new GridCell();
        cell.setXY((int)x,(int)y);
        // Snaps the pixel position to the cell corner, for example grid_start_x+47 becomes
        // grid_start_x+40.
        cell.updateXY();
        return cell;
    }
    /**
     * A spec color name missing from COLOR_MAP falls back to 0xFFFFFF, and the alpha is forced to
     * opaque.
     */
    private int getColor(int index){
        String color_name=spec.colors().get(index);
        return COLOR_MAP.getOrDefault(color_name, 0xFFFFFF) | 0xFF000000;
    }
    /**
     * Clamps alpha to 0..255 and shifts it into the top byte. The shift binds tighter than the OR,
     * so a=128 sets the top byte to 0x80 over the base RGB.
     */
    private int getColor(int index,int a){
        a=Math.max(0,a);
        a=Math.min(255,a);
        String color_name=spec.colors().get(index);
        return COLOR_MAP.getOrDefault(color_name, 0xFFFFFF) | a << 24;
    }
    private int getColor(String key){
        return COLOR_MAP.getOrDefault(key, 0xFFFFFF) | 0xFF000000;
    }
    private int getColor(String key,int a) {
        a=Math.max(0,a);
        a=Math.min(255,a);
        return COLOR_MAP.getOrDefault(key, 0xFFFFFF) | a << 24;
    }
    // Packs row and column into one long for set lookups.
    private static long key(int r, int c) {
        // Masking c keeps a negative column from sign-extending into the row bits, so neighbor
        // lookups such as key(-1, 0) stay distinct.
        return ((long) r << 32) ^ (c & 0xFFFF_FFFFL);
    }

    /**
     * Lays a shape out at any pixel position with cell size size. Cell (r,c) lands at baseX +
     * c*size and baseY + r*size.
     */
    public List<PieceCell> buildPieceCellFree(
            List<PuzzleSpec.Cell> cells,
            int absCx,
            int absCy,
            int size
    ) {
        if (cells == null || cells.isEmpty()) return Collections.emptyList();

        // Subtracting half a cell centers cell (0,0) on the given point.
        final int baseX = absCx - size / 2;
        final int baseY = absCy - size / 2;

        final HashSet<Long> occ = new HashSet<>(cells.size() * 2);
        for (var c : cells) occ.add(key(c.r, c.c));

        final ArrayList<PieceCell> out = new ArrayList<>(cells.size());

        for (var cell : cells) {
            PieceCell pc = new PieceCell(cell.r, cell.c);
            pc.size = size;
            pc.x = baseX + cell.c * size;
            pc.y = baseY + cell.r * size;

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
     * Maps relative shape cells onto board cells anchored at (baseR, baseC) with no bounds check,
     * so hover previews can extend past the board. Duplicate cells are dropped first so each
     * square is drawn once.
     */
    private List<PieceCell> buildPieceCellsForGrid(
            List<PuzzleSpec.Cell> relCells,
            int baseR,
            int baseC
    ) {
        var occ = new HashSet<Long>(Math.max(16, relCells.size() * 2));
        var uniq = new ArrayList<PuzzleSpec.Cell>(relCells.size());
        for (var cell : relCells) {
            long k = key(cell.r, cell.c);
            if (occ.add(k)) uniq.add(cell);
        }

        var out = new ArrayList<PieceCell>(uniq.size());
        for (var cell : uniq) {
            int rr = cell.r;
            int cc = cell.c;

            int mask = 0;
            if (!occ.contains(key(rr - 1, cc))) mask |= Direction.UP.bit();
            if (!occ.contains(key(rr + 1, cc))) mask |= Direction.DOWN.bit();
            if (!occ.contains(key(rr, cc - 1))) mask |= Direction.LEFT.bit();
            if (!occ.contains(key(rr, cc + 1))) mask |= Direction.RIGHT.bit();

            var pc = new PieceCell(baseR + rr, baseC + cc);
            pc.border = mask;
            pc.updateXY();
            out.add(pc);
        }
        return out;
    }

    /**
     * Scales a shape to fit a size×size box centered on it. The centroid of cell centers is placed
     * at the box center, and the scale makes the farthest bounding-box edge reach the box edge.
     */
    private List<PieceCell> buildPieceCellsForSlot(
            List<PuzzleSpec.Cell> cells,
            int x, int y,
            int size
    ) {
        if (cells == null || cells.isEmpty()) return Collections.emptyList();

        int minR = Integer.MAX_VALUE, maxR = Integer.MIN_VALUE;
        int minC = Integer.MAX_VALUE, maxC = Integer.MIN_VALUE;
        double sumCx = 0.0, sumCy = 0.0;

        for (var cell : cells) {
            minR = Math.min(minR, cell.r);
            maxR = Math.max(maxR, cell.r);
            minC = Math.min(minC, cell.c);
            maxC = Math.max(maxC, cell.c);

            sumCx += (cell.c + 0.5);
            sumCy += (cell.r + 0.5);
        }

        // Example: cells (0,0) and (0,1) give a centroid of (1.0, 0.5), and edge distances left=1,
        // right=1, top=0.5, bottom=0.5.
        int n = cells.size();
        double centroidX = sumCx / n;
        double centroidY = sumCy / n;

        double bboxMinX = minC;
        double bboxMaxX = maxC + 1;
        double bboxMinY = minR;
        double bboxMaxY = maxR + 1;

        double left   = centroidX - bboxMinX;
        double right  = bboxMaxX - centroidX;
        double top    = centroidY - bboxMinY;
        double bottom = bboxMaxY - centroidY;

        // Continuing the example, maxHalf is 1, so with size 30 the scale is 15 and the piece
        // becomes 30×15 centered in the box.
        double maxHalf = Math.max(Math.max(left, right), Math.max(top, bottom));
        // Guards against a zero divisor in the scale.
        if (maxHalf <= 0) maxHalf = 0.5;

        double targetCenterX = x + size / 2.0;
        double targetCenterY = y + size / 2.0;

        double halfSize = size / 2.0;
        double scale    = halfSize / maxHalf;

        var set = new HashSet<Long>(cells.size() * 2);
        for (var cell : cells) set.add(key(cell.r, cell.c));

        var out = new ArrayList<PieceCell>(cells.size());

        for (var cell : cells) {
            PieceCell pc = new PieceCell(cell.r, cell.c);

            int borderMask = 0;
            if (!set.contains(key(cell.r - 1, cell.c))) borderMask |= Direction.UP.bit();
            if (!set.contains(key(cell.r + 1, cell.c))) borderMask |= Direction.DOWN.bit();
            if (!set.contains(key(cell.r, cell.c - 1))) borderMask |= Direction.LEFT.bit();
            if (!set.contains(key(cell.r, cell.c + 1))) borderMask |= Direction.RIGHT.bit();
            pc.border = borderMask;

            // Cell corners are offset from the centroid in cell units, then scaled. In the
            // example, cell (0,0) starts 15px left of and 7.5px above the center, rounded to whole
            // pixels.
            double absXd = (cell.c - centroidX) * scale + targetCenterX;
            double absYd = (cell.r - centroidY) * scale + targetCenterY;

            pc.x = (int)Math.round(absXd);
            pc.y = (int)Math.round(absYd);
            pc.size = (int)Math.round(scale);
            out.add(pc);
        }

        return out;
    }

    /**
     * Each edge is a strip thick pixels wide drawn inside the square, selected by the Direction
     * bits in location.
     */
    private void drawBorder(GuiGraphics g,int x,int y,int cell_size,int color,int thick,int location){
        if (Direction.has(location,Direction.UP)){
            g.fill(x,y,x+cell_size,y+thick,color);
        }
        if (Direction.has(location,Direction.DOWN)){
            g.fill(x,y+cell_size-thick,x+cell_size,y+cell_size,color);
        }
        if (Direction.has(location,Direction.LEFT)){
            g.fill(x,y,x+thick,y+cell_size,color);
        }
        if (Direction.has(location,Direction.RIGHT)){
            g.fill(x+cell_size-thick,y,x+cell_size,y+cell_size,color);
        }
    }

    private void drawGridCell(GuiGraphics g,int x,int y,int size,int color){
        g.fill(x,y,x+size,y+size,color);
    }

    /**
     * Re-placing a piece that is already on the board first clears its old cells. Writes are
     * trusted to canPlace, which the click path checks first.
     */
    private void place(Piece p,int r,int c){
        if (p.placed){
            remove(p);
        }
        p.r=r;
        p.c=c;
        p.placed=true;
        List<PuzzleSpec.Cell> cells = spec.variantCells(p.index, p.curr_variant);
        int pid = p.index;
        for (var cc : cells) {
            int rr = r + cc.r, c2 = c + cc.c;
            // Cells outside the board are skipped rather than written.
            if (rr < 0 || rr >= spec.n() || c2 < 0 || c2 >= spec.n()) continue;
            occu[rr][c2] = pid;
        }
    }
    /**
     * Rejects the move if any cell falls off the board or onto a blocked, locked or
     * foreign-occupied square.
     */
    private boolean canPlace(Piece p, int r, int c) {
        int n = spec.n();
        final int pid = p.index;
        var cells = spec.variantCells(p.index, p.curr_variant);
        for (var cc : cells) {
            int rr = r + cc.r, c2 = c + cc.c;
            if (rr < 0 || rr >= n || c2 < 0 || c2 >= n) return false;

            if (spec.isBlocked(rr, c2)) return false;
            if (spec.isLocked(rr, c2)) return false;

            int occ = occu[rr][c2];
            // A square held by this same piece counts as free, so a piece may overlap its own
            // current footprint.
            if (occ == -1 || occ == pid) continue;
            return false;
        }
        return true;
    }

    /**
     * Clears only squares that still hold this piece's index, then resets its anchor to -1.
     */
    private void remove(Piece p) {
        if (!p.placed) return;
        int baseR = p.r, baseC = p.c;
        var cells = spec.variantCells(p.index, p.curr_variant);
        int pid = p.index;
        for (var cc : cells) {
            int rr = baseR + cc.r, c2 = baseC + cc.c;
            if (rr < 0 || rr >= spec.n() || c2 < 0 || c2 >= spec.n()) continue;
            if (occu[rr][c2] == pid) occu[rr][c2] = -1;
        }
        p.placed = false; p.r = -1; p.c = -1;
    }

    /**
     * Rebuilds all tallies from scratch. Blocked squares are skipped, locked squares count with
     * their fixed color, and other squares count with their occupant's color.
     */
    private void recountRowColCounts() {
        int n = spec.n(), k = spec.colorCount();
        for (int color = 0; color < k; color++){
            Arrays.fill(row_cnt[color], 0);
            Arrays.fill(col_cnt[color], 0);
        }
        for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) {
            if (spec.isBlocked(r,c)) continue;
            int colorIdx = -1;
            // Locked squares take precedence over occu. canPlace also keeps pieces off them.
            if (spec.isLocked(r,c)) {
                colorIdx = spec.lockedColorIndex(r,c);
            } else {
                int pid = occu[r][c];
                if (pid >= 0 && pid < pieces.size()) colorIdx = pieces.get(pid).color_index;
            }
            if (colorIdx >= 0 && colorIdx < k) {
                row_cnt[colorIdx][r]++;
                col_cnt[colorIdx][c]++;
            }
        }
    }

}
