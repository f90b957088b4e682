// Stands in for the sites' cover and page images: JPEGs drawn at run time from the catalog.

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Every cover and page is a generated 360 by 540 JPEG with a gradient, noise and the title,
 * chapter and page written on it, not the scanned artwork a real site serves.
 */
final class PageImage {

    private static final int WIDTH = 360;
    private static final int HEIGHT = 540;
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private PageImage() {
    }

    /** A page of a chapter, or the cover when chapter is 0. Noise keeps every file well over 5000 bytes. */
    static byte[] jpeg(String title, int chapter, int page) {
        String key = title + "/" + chapter + "/" + page;
        return CACHE.computeIfAbsent(key, k -> draw(title, chapter == 0 ? "Cover" : "Chapter " + chapter,
                chapter == 0 ? "" : "Page " + page, k.hashCode()));
    }

    private static byte[] draw(String title, String line2, String line3, long seed) {
        Random random = new Random(seed);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color top = Color.getHSBColor(random.nextFloat(), 0.5f, 0.95f);
        g.setPaint(new GradientPaint(0, 0, top, WIDTH, HEIGHT, top.darker().darker()));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        for (int y = 0; y < HEIGHT; y += 2) {
            for (int x = 0; x < WIDTH; x += 2) {
                int rgb = image.getRGB(x, y);
                int d = random.nextInt(48) - 24;
                image.setRGB(x, y, new Color(clamp((rgb >> 16 & 255) + d), clamp((rgb >> 8 & 255) + d),
                        clamp((rgb & 255) + d)).getRGB());
            }
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(20, 190, WIDTH - 40, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        g.drawString(title, 35, 240);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 26));
        g.drawString(line2, 35, 285);
        g.drawString(line3, 35, 325);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
