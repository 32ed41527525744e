/*
 * Paints an image icon scaled to fill its component's inner area while keeping the image's
 * proportions, centered in that area. It reports a size of 0 so layout never grows the component
 * for it, and reads the image's real size through its own default-size getters when painting.
 */
package hec.rss.wq.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * An image icon that fills the component painting it, keeping the image's proportions.
 */
public class StretchIcon extends ImageIcon {

    public StretchIcon(Image image) {
        super(image);
    }

    /**
     * The image's real width, read from ImageIcon because getIconWidth is overridden to return 0.
     */
    public int getDefaultIconWidth() {
        return super.getIconWidth();
    }

    public int getDefaultIconHeight() {
        return super.getIconHeight();
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        Image image = getImage();
        if (image == null) {
            return;
        }
        // Insets are subtracted so the image stays inside a border; components that are not
        // JComponents have none.
        Insets insets = c instanceof JComponent ? ((JComponent) c).getInsets() : new Insets(0, 0, 0, 0);
        int w = c.getWidth() - insets.left - insets.right;
        int h = c.getHeight() - insets.top - insets.bottom;
        int iw = getDefaultIconWidth();
        int ih = getDefaultIconHeight();
        // Nothing is drawn when there is no room or the image size is not known yet, which also
        // keeps the divisions below from going by zero.
        if (w <= 0 || h <= 0 || iw <= 0 || ih <= 0) {
            return;
        }
        // The smaller ratio fits the whole image: in a 200x100 area a 50x50 image gets min(4, 2) =
        // 2, so it is drawn 100x100, offset (200 - 100) / 2 = 50 from the left.
        double scale = Math.min((double) w / iw, (double) h / ih);
        int sw = (int) (iw * scale);
        int sh = (int) (ih * scale);
        // An observer set on the icon wins; otherwise the component is repainted as more of the
        // image loads.
        ImageObserver observer = getImageObserver() != null ? getImageObserver() : c;
        g.drawImage(image, insets.left + (w - sw) / 2, insets.top + (h - sh) / 2, sw, sh, observer);
    }

    /**
     * Reported as 0 so the icon never makes its component larger.
     */
    @Override
    public int getIconWidth() {
        return 0;
    }

    @Override
    public int getIconHeight() {
        return 0;
    }
}
