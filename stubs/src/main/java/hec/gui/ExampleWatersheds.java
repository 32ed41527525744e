// Stand-in for the maker's UI library: installs the example watersheds shipped with the program into a directory.
package hec.gui;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

public class ExampleWatersheds {
    /** The directory the examples are shipped in: the "examples" directory of the program's working directory. */
    private static final File SOURCE = new File(System.getProperty("user.dir"), "examples");

    /** Copies the example watersheds into the directory; the parent (may be null) places the messages. */
    public void installExampleWatersheds(String directory, Component parent) {
        if (!SOURCE.isDirectory()) {
            JOptionPane.showMessageDialog(parent, "No example watersheds are available (" + SOURCE + " is missing).",
                    "Example Watersheds", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Path from = SOURCE.toPath();
        Path to = new File(directory).toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            JOptionPane.showMessageDialog(parent, "The example watersheds were installed in " + directory + ".",
                    "Example Watersheds", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, "The example watersheds could not be installed: " + e.getMessage(),
                    "Example Watersheds", JOptionPane.ERROR_MESSAGE);
        }
    }
}
