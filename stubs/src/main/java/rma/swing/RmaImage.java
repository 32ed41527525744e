// Stand-in for the maker's UI library: loads images by path from the class path or the working directory.
package rma.swing;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

public class RmaImage {
    private RmaImage() {
    }

    private static URL find(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        URL url = RmaImage.class.getClassLoader().getResource(p.startsWith("/") ? p.substring(1) : p);
        if (url == null) {
            File f = new File(path);
            try {
                url = f.isFile() ? f.toURI().toURL() : null;
            } catch (java.net.MalformedURLException e) {
                url = null;
            }
        }
        return url;
    }

    /** The image at the path, or null when there is none. */
    public static ImageIcon getImageIcon(String path) {
        URL url = find(path);
        return url == null ? null : new ImageIcon(url);
    }

    public static Image loadURLImage(String path) {
        URL url = find(path);
        return url == null ? null : new ImageIcon(url).getImage();
    }

    public static Image loadURLImage(Component c, String path) {
        URL url = find(path);
        return url == null ? null : Toolkit.getDefaultToolkit().createImage(url);
    }
}
