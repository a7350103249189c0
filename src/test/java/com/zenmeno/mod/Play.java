package com.zenmeno.mod;

import com.zenmeno.mod.attachments.PuzzleLockData;
import com.zenmeno.mod.registers.ModAttachments;

import host.ConsoleHost;
import host.ModLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Plays the game through the console host, on a world of its own, and keeps what each run printed.
 * The mods load once for the test process, as they do once a game start; the start's log is kept.
 */
final class Play {
    /**
     * Solves corner_and_bar (n = 4): the bar turned upright at (0, 1), the corner turned twice at (2, 2).
     */
    static final String[] SOLVE_CORNER_AND_BAR = {
            "click 391 44", "click 391 44 right", "click 230 105",
            "click 436 44", "click 436 44 right", "click 436 44 right", "click 250 145"};

    static String startLog;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final ConsoleHost host;

    Play(Path world) throws Exception {
        synchronized (Play.class) {
            if (startLog == null) {
                PrintStream err = System.err;
                ByteArrayOutputStream log = new ByteArrayOutputStream();
                System.setErr(new PrintStream(log, true));
                try {
                    ModLoader.load();
                } finally {
                    System.setErr(err);
                }
                startLog = log.toString();
            }
        }
        host = new ConsoleHost(new PrintStream(printed, true), world);
    }

    String run(String... lines) {
        printed.reset();
        for (String line : lines) host.run(line);
        return printed.toString();
    }

    /**
     * The lock on the block entity there, or null when it carries none.
     */
    PuzzleLockData lock(int x, int y, int z) {
        BlockEntity blockEntity = host.level().getBlockEntity(new BlockPos(x, y, z));
        return blockEntity.hasData(ModAttachments.LOCK_DATA) ? blockEntity.getData(ModAttachments.LOCK_DATA) : null;
    }

    /**
     * The colour (RGB) the open screen shows at a GUI pixel, drawn with the mouse at the last click.
     */
    int pixel(int x, int y) {
        return host.draw().getRGB(x, y) & 0xFFFFFF;
    }
}
