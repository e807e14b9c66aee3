/*
 * Draws PNG images in memory and caches their bytes in a concurrent map. A card is a flat colour
 * picked from the hash of its key, with centred, wrapped text, and is cached by key and size. A
 * picture paints the background and boxes of a JSON spec, with box corners given as fractions of
 * the size, and is cached by name alone.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The API server's pictures, drawn on request as plain PNG cards: a word's picture shows its
 * English definition, a lesson cover its name, an avatar the initials, and the named pictures of
 * data.json ("pictures") their coloured boxes. Nothing here pretends to be artwork.
 */
final class Media {

    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    byte[] card(String key, String text, int width, int height) {
        return cache.computeIfAbsent("card:" + key + ":" + width + "x" + height, k -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(colourFor(key));
            g.fillRect(0, 0, width, height);
            drawText(g, text, width, height);
            g.dispose();
            return png(image);
        });
    }

    byte[] picture(String name, JsonObject spec, int width, int height) {
        return cache.computeIfAbsent("picture:" + name, k -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(spec.has("background") ? spec.get("background").getAsString() : "#ffffff"));
            g.fillRect(0, 0, width, height);
            if (spec.has("boxes")) {
                for (JsonElement e : spec.getAsJsonArray("boxes")) {
                    JsonObject box = e.getAsJsonObject();
                    int x0 = (int) (box.get("x0").getAsDouble() * width);
                    int y0 = (int) (box.get("y0").getAsDouble() * height);
                    int x1 = (int) (box.get("x1").getAsDouble() * width);
                    int y1 = (int) (box.get("y1").getAsDouble() * height);
                    g.setColor(Color.decode(box.get("colour").getAsString()));
                    g.fillRect(x0, y0, x1 - x0, y1 - y0);
                    g.setColor(Color.DARK_GRAY);
                    g.setStroke(new BasicStroke(3));
                    g.drawRect(x0, y0, x1 - x0, y1 - y0);
                }
            }
            if (spec.has("label")) {
                drawText(g, spec.get("label").getAsString(), width, height);
            }
            g.dispose();
            return png(image);
        });
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Color colourFor(String key) {
        float hue = (key.hashCode() & 0xffff) / (float) 0xffff;
        return Color.getHSBColor(hue, 0.35f, 0.95f);
    }

    /** Centred, wrapped text; drawn only where the JDK has a font to draw with. */
    private static void drawText(Graphics2D g, String text, int width, int height) {
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(40, 40, 40));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(14, height / 9)));
            FontMetrics metrics = g.getFontMetrics();
            List<String> lines = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            for (String word : text.split("\\s+")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (metrics.stringWidth(candidate) > width * 0.85 && line.length() > 0) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
            int y = (height - lines.size() * metrics.getHeight()) / 2 + metrics.getAscent();
            for (String l : lines) {
                g.drawString(l, (width - metrics.stringWidth(l)) / 2, y);
                y += metrics.getHeight();
            }
        } catch (RuntimeException | Error e) {
            // no fonts: the card keeps its colour only
        }
    }
}
