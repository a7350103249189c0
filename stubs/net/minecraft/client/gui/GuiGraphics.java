// Stand-in of Minecraft's GuiGraphics (Minecraft can't be had here): paints into an image, blending
// by the colour's alpha.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;

public class GuiGraphics {
    private final BufferedImage image;
    private boolean blurred;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    /**
     * Fills the rectangle from (x1, y1) up to but not including (x2, y2) with an ARGB colour.
     */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.max(0, Math.min(x1, x2)), right = Math.min(image.getWidth(), Math.max(x1, x2));
        int top = Math.max(0, Math.min(y1, y2)), bottom = Math.min(image.getHeight(), Math.max(y1, y2));
        int alpha = argb >>> 24;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int under = image.getRGB(x, y);
                int out = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int src = (argb >> shift) & 0xFF, dst = (under >> shift) & 0xFF;
                    out |= ((src * alpha + dst * (255 - alpha)) / 255) << shift;
                }
                image.setRGB(x, y, out);
            }
        }
    }

    /**
     * Blurs what was drawn so far (the stand-in paints no blur). As in the game, a frame may blur once.
     */
    public void blurBeforeThisStratum() {
        if (blurred) throw new IllegalStateException("Can only blur once per frame");
        blurred = true;
    }
}
