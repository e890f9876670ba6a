// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.imageio.ImageIO;

/** PNG images drawn on demand: tickets, codes and the static map. */
final class Images {

    static byte[] text(int w, int h, Color bg, String... lines) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(bg.getRed() + bg.getGreen() + bg.getBlue() > 380 ? Color.BLACK : Color.WHITE);
        int size = Math.max(10, h / Math.max(6, lines.length * 2));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], size / 2, (int) (size * 1.5 * (i + 1)));
        g.dispose();
        return png(img);
    }

    /** A square matrix code whose modules are drawn from the content (a stand-in for an Aztec code). */
    static byte[] code(String content, int modules, int px) {
        BufferedImage img = new BufferedImage(modules * px, modules * px, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, modules * px, modules * px);
        g.setColor(Color.BLACK);
        // Modules outside the centre are random bits seeded from the content's hash, so equal
        // content always gives the same picture. Unlike a real Aztec symbol, it holds no encoded
        // data, and no scanner can read the content back from it.
        Random r = new Random(content.hashCode());
        for (int y = 0; y < modules; y++)
            for (int x = 0; x < modules; x++) {
                boolean finder = Math.max(Math.abs(x - modules / 2), Math.abs(y - modules / 2)) % 2 == 0
                        && Math.max(Math.abs(x - modules / 2), Math.abs(y - modules / 2)) < 5;
                boolean ring = Math.max(Math.abs(x - modules / 2), Math.abs(y - modules / 2)) < 6;
                if (ring ? finder : r.nextBoolean()) g.fillRect(x * px, y * px, px, px);
            }
        g.dispose();
        return png(img);
    }

    /** A map tile with the nearest stations around a marker at lat,lng. */
    static byte[] map(double lat, double lng, int w, int h, boolean night) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(night ? new Color(40, 44, 52) : new Color(236, 232, 224));
        g.fillRect(0, 0, w, h);
        double scale = w / 0.02;
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        for (City.Station s : City.STATIONS.values()) {
            int x = (int) (w / 2 + (s.lng - lng) * scale * Math.cos(Math.toRadians(lat))), y = (int) (h / 2 - (s.lat - lat) * scale);
            if (x < 0 || y < 0 || x > w || y > h) continue;
            g.setColor(new Color(0, 90, 160));
            g.fillOval(x - 4, y - 4, 8, 8);
            g.setColor(night ? Color.LIGHT_GRAY : Color.DARK_GRAY);
            g.drawString(s.title, x + 6, y + 4);
        }
        g.setColor(new Color(0, 160, 225));
        g.fillOval(w / 2 - 9, h / 2 - 9, 18, 18);
        g.setColor(Color.WHITE);
        g.fillOval(w / 2 - 4, h / 2 - 4, 8, 8);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
