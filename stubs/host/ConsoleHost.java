// The console host, part of the stand-in of the game (it can't be had here): loads the mods, keeps a
// small world with one player at a time, and turns typed lines into what a player does in the game.
// It runs in the game directory; the world is saved under world/ there.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class ConsoleHost {
    public static final ChestBlock CHEST = new ChestBlock();

    private final PrintStream out;
    private final Path worldDir;
    private final List<ModContainer> mods;
    private final ServerLevel level;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final Minecraft client = Minecraft.getInstance();
    private ServerPlayer player;
    private int mouseX;
    private int mouseY;

    /**
     * Starts the game: loads the mods, builds the commands, loads the saved world if there is one, and
     * lets the operator Dev join.
     */
    public ConsoleHost(PrintStream out, Path worldDir) throws Exception {
        this.out = out;
        this.worldDir = worldDir;
        mods = ModLoader.load();
        level = new ServerLevel(worldDir.resolve("data"));
        // The event is posted once here, while the game posts it again each time /reload rebuilds
        // the commands.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        loadWorld();
        run("player Dev op");
    }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(System.out, Path.of("world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) host.run(line);
        host.save();
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /**
     * Does what the line says and prints it, and then the open screen when that changed.
     */
    public void run(String line) {
        String screenBefore = screenName();
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "player" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "generate" -> generate(words);
                case "place" -> place(pos(words, 1));
                case "use" -> use(pos(words, 1));
                case "break" -> breakBlock(pos(words, 1));
                case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
                case "screenshot" -> screenshot(words[1]);
                case "close" -> close();
                case "config" -> config();
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                    CommandSourceStack source = new CommandSourceStack(player, message -> out.println("  " + message.getString()));
                    out.println(line + " -> " + commands.execute(line.substring(1), source));
                }
            }
        } catch (Exception e) {
            out.println(line + " failed: " + e.getMessage());
        }
        if (!screenName().equals(screenBefore)) out.println("screen: " + screenName());
    }

    /**
     * The screen the player sees: the client's screen, or the open chest (the stand-in draws no chest
     * screen), or none.
     */
    public String screenName() {
        if (client.screen != null) return client.screen.getClass().getSimpleName();
        return player != null && player.containerMenu instanceof ChestMenu ? "chest" : "none";
    }

    private void join(String name, boolean op) {
        close();
        player = players.computeIfAbsent(name, n -> new ServerPlayer(level, n));
        if (op) player.setOp(true);
        client.player = player;
        out.println("playing as " + name + (player.isOp() ? " (op)" : ""));
    }

    private static BlockPos pos(String[] words, int at) {
        return new BlockPos(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
    }

    /**
     * Generates the chunk of each position anew, with a chest at each of the positions, and posts
     * each chunk's load as a new chunk.
     */
    private void generate(String[] words) {
        Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
        for (int at = 1; at + 2 < words.length; at += 3) {
            BlockPos pos = pos(words, at);
            chunks.computeIfAbsent(LevelChunk.key(pos.x() >> 4, pos.z() >> 4), key -> {
                LevelChunk fresh = new LevelChunk(pos.x() >> 4, pos.z() >> 4);
                level.setChunk(fresh);
                return fresh;
            });
            level.setBlock(pos, CHEST.defaultBlockState(), 3);
        }
        for (LevelChunk chunk : chunks.values()) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk, true));
            out.println("generated chunk " + chunk.x + ", " + chunk.z + " with chests at " + chunk.getBlockStates().keySet().stream().map(BlockPos::toShortString).toList());
        }
    }

    /**
     * Places a chest; beside a single chest on the x axis it joins it into a double chest.
     */
    private void place(BlockPos pos) {
        // The game pairs chests by the placed chest's facing, so a pair may also run along z, and
        // it does not pair them while the player sneaks; here only the x neighbours count and
        // facing is ignored.
        if (!level.isLoaded(pos)) throw new IllegalArgumentException("position not loaded");
        BlockState state = CHEST.defaultBlockState();
        for (int dx : new int[]{-1, 1}) {
            BlockPos side = new BlockPos(pos.x() + dx, pos.y(), pos.z());
            BlockState other = level.getBlockState(side);
            if (other != null && other.getBlock() instanceof ChestBlock && other.getValue(BlockStateProperties.CHEST_TYPE) == ChestType.SINGLE) {
                state = state.setValue(BlockStateProperties.CHEST_TYPE, dx < 0 ? ChestType.RIGHT : ChestType.LEFT);
                level.setBlock(side, other.setValue(BlockStateProperties.CHEST_TYPE, dx < 0 ? ChestType.LEFT : ChestType.RIGHT), 3);
                break;
            }
        }
        level.setBlock(pos, state, 3);
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state));
        StringBuilder types = new StringBuilder("placed chest at " + pos.toShortString() + "; chests:");
        for (int dx = -1; dx <= 1; dx++) {
            BlockPos at = new BlockPos(pos.x() + dx, pos.y(), pos.z());
            BlockState chest = level.getBlockState(at);
            if (chest != null) types.append(' ').append(at.toShortString()).append(' ').append(chestType(at));
        }
        out.println(types);
    }

    public String chestType(BlockPos pos) {
        return level.getBlockState(pos).getValue(BlockStateProperties.CHEST_TYPE).name().toLowerCase();
    }

    /**
     * Right-clicks the block: the main hand, then the off hand; the block's menu opens when neither
     * was cancelled.
     */
    private void use(BlockPos pos) {
        Object menuBefore = player.containerMenu;
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos)).isCanceled()
                && !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.OFF_HAND, pos)).isCanceled()
                && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            player.openMenu(provider);
        }
        out.println("use " + pos.toShortString() + ": " + (player.containerMenu != menuBefore ? screenName() : "none") + " opened");
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state == null) throw new IllegalArgumentException("no block at " + pos.toShortString());
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            out.println("break " + pos.toShortString() + ": refused");
            return;
        }
        level.setBlock(pos, null, 3);
        if (state.getValue(BlockStateProperties.CHEST_TYPE) != ChestType.SINGLE) {
            BlockPos other = ChestBlock.getConnectedBlockPos(pos, state);
            level.setBlock(other, level.getBlockState(other).setValue(BlockStateProperties.CHEST_TYPE, ChestType.SINGLE), 3);
        }
        out.println("break " + pos.toShortString() + ": broken");
    }

    private Screen screen() {
        if (client.screen == null) throw new IllegalStateException("no screen open");
        return client.screen;
    }

    private void click(int x, int y, boolean right) {
        mouseX = x;
        mouseY = y;
        // A click never counts as a double click here, while the game marks a click that quickly
        // follows another as one.
        screen().mouseClicked(new MouseButtonEvent(x, y, right ? 1 : 0), false);
        out.println("clicked " + x + ", " + y + (right ? " (right)" : ""));
    }

    /**
     * Draws the open screen, with the mouse where it last clicked.
     */
    public BufferedImage draw() {
        // The image is always the fixed GUI size, while the game's GUI size follows the window
        // size and the GUI scale.
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_RGB);
        screen().render(new GuiGraphics(image), mouseX, mouseY, 0);
        return image;
    }

    private void screenshot(String file) throws IOException {
        ImageIO.write(draw(), "png", new File(file));
        out.println("wrote " + file);
    }

    private void close() {
        if (player != null) player.containerMenu = null;
        client.setScreen(null);
    }

    private void config() {
        for (ModContainer mod : mods) {
            IConfigScreenFactory factory = mod.getExtensionPoint(IConfigScreenFactory.class).orElse(null);
            // The game opens one mod's config screen from the mods list and passes that list as
            // the parent; here every mod's factory is called with no parent, and the screen from
            // the last mod that has a factory stays open.
            if (factory != null) client.setScreen(factory.createScreen(mod, null));
        }
    }

    /**
     * Writes the chunks, with each chest's type and its block entity's attachments, and the saved data.
     */
    public void save() throws IOException {
        JsonArray chunks = new JsonArray();
        for (LevelChunk chunk : level.getChunks()) {
            JsonObject json = new JsonObject();
            json.addProperty("x", chunk.x);
            json.addProperty("z", chunk.z);
            JsonArray chests = new JsonArray();
            chunk.getBlockStates().forEach((pos, state) -> {
                JsonObject chest = new JsonObject();
                chest.addProperty("pos", pos.x() + " " + pos.y() + " " + pos.z());
                chest.addProperty("type", state.getValue(BlockStateProperties.CHEST_TYPE).name());
                chest.add("attachments", chunk.getBlockEntities().get(pos).saveAttachments());
                chests.add(chest);
            });
            json.add("chests", chests);
            chunks.add(json);
        }
        Files.createDirectories(worldDir);
        Files.writeString(worldDir.resolve("chunks.json"), chunks.toString());
        level.getDataStorage().save();
        out.println("saved the world");
    }

    private void loadWorld() throws IOException {
        Path file = worldDir.resolve("chunks.json");
        if (!Files.exists(file)) return;
        for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            LevelChunk chunk = new LevelChunk(json.get("x").getAsInt(), json.get("z").getAsInt());
            level.setChunk(chunk);
            for (JsonElement chestElement : json.getAsJsonArray("chests")) {
                JsonObject chest = chestElement.getAsJsonObject();
                BlockPos pos = pos(chest.get("pos").getAsString().split(" "), 0);
                level.setBlock(pos, CHEST.defaultBlockState().setValue(BlockStateProperties.CHEST_TYPE, ChestType.valueOf(chest.get("type").getAsString())), 3);
                level.getBlockEntity(pos).loadAttachments(chest.getAsJsonObject("attachments"));
            }
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk, false));
        }
        out.println("loaded the world: " + level.getChunks().size() + " chunks");
    }
}
