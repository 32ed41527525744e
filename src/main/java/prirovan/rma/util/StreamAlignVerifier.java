/*
 * Checks a stream alignment file named on the command line: nodes that have no stream are dropped,
 * and nodes lying outside the watershed extents read from a .wksp file in the same directory are
 * reported. The constructor validates the file and loads those extents. verifyAlignment then reads
 * the alignment, edits its node vector in place and, if a stream-less node was removed, keeps the
 * original as ".orig" before writing the edited alignment back. The process exits with status 1 on
 * bad input, 2 if the backup rename fails and 0 otherwise.
 */
package prirovan.rma.util;

import hec.clientapp.model.StreamAlignment;
import hec.io.FilePath;
import hec.io.Identifier;
import hec.map.WorldRect;
import hec.model.StreamNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.util.RMAIO;
import rma.util.WildCardFileFilter;

public class StreamAlignVerifier {
   private HecFileImpl file;
   /**
    * Stays null when no .wksp file is found or it has no Extents line, and range checks are then
    * skipped.
    */
   private WorldRect extents;

   /**
    * Exits the JVM with status 1 if the file is missing, unreadable or not writable, since
    * verifyAlignment may need to rename it and write it again.
    */
   public StreamAlignVerifier(String filepath) {
      // figure out if we can fix this file.
      file = new HecFileImpl(new FilePath(filepath));
      if (!file.exists()) {
         System.out.println("StreamAlignVerifier: can't find file " + filepath);
         System.exit(1);
      }
      if (!file.canRead()) {
         System.out.println("StreamAlignVerifier: can't read file " + filepath);
         System.exit(1);
      }
      if (!file.canWrite()) {
         System.out.println("StreamAlignVerifier: can't write file " + filepath);
         System.exit(1);
      }

      // try to find a .wksp file so that we can get the extents
      String dirPath = RMAIO.getDirectoryFromPath(filepath);
      File dir = new File(dirPath);
      WildCardFileFilter filter = new WildCardFileFilter("*.wksp");
      filter.setAcceptDirectories(false);
      // Only the first matching .wksp file is used, in whatever order listFiles returns them.
      File[] files = dir.listFiles(filter);
      if ((files == null) || (files.length == 0)) {
         // don't know the extents, so don't do any range checking.
         return;
      } else {
         try {
            System.out.println("Using watershed file " + files[0].getPath());
            BufferedReader reader = new BufferedReader(new FileReader(files[0]));
            String line;
            while ((line = reader.readLine()) != null) {
               // Every Extents line is parsed, so if there are several, the last one sets the
               // extents.
               if (line.startsWith("Extents")) {
                  // read the four comma separated values after "="
                  String ext = RMAIO.getParam(line, "=");
                  StringTokenizer toks = new StringTokenizer(ext, ",");
                  String w = toks.nextToken();
                  String s = toks.nextToken();
                  String e = toks.nextToken();
                  String n = toks.nextToken();
                  double west = (new Double(w)).doubleValue();
                  double south = (new Double(s)).doubleValue();
                  double east = (new Double(e)).doubleValue();
                  double north = (new Double(n)).doubleValue();
                  // The file lists west, south, east, north; they are passed here as west, north,
                  // south, east, so "Extents=1,2,3,4" gives west 1, north 4, south 2, east 3.
                  extents = new WorldRect(west, north, south, east);
               }
            }
            reader.close();
         } catch (IOException e) {
            System.out.println("Error reading " + files[0].getPath() + " Error:" + e);
            return;
         }
      }
   }

   public static void verifyAlignment(String[] args) {
      if ((args == null) || (args.length == 0)) {
         System.out.println("USAGE: StreamAlignVerifier stream align file");
         System.exit(1);
      }
      StreamAlignVerifier verifier = new StreamAlignVerifier(args[0]);

      StreamAlignment align = new StreamAlignment();
      Identifier id = new Identifier(verifier.file.getPath(), verifier.file);
      if (!align.readFile(id)) {
         System.out.println("failed to read file " + id.getPath());
      }

      boolean changed = false;
      Vector nodes = align.getNodeVector();
      StreamNode node;
      // Walking backward means removing index i leaves the indexes still to be visited unchanged.
      for (int i = nodes.size() - 1; i >= 0; i--) {
         node = (StreamNode) nodes.get(i);
         if (node == null) {
            // bad reference.
            nodes.remove(i);
         } else {
            if (node.getStream() == null) {
               // this node has no stream
               System.out.println("verify: node " + node.getIndex() + " with no stream");
               nodes.remove(i);
               changed = true;
            }
            // Nodes outside the extents are only reported; they are neither removed nor counted as
            // a change.
            if (verifier.extents != null) {
               if (!verifier.extents.contains(node.getLocation())) {
                  System.out.println("verify: WARNING node " + node.getIndex() +
                          " at (" + node.getLocation() +
                          ") is not within the Watershed's extents (" + verifier.extents + ")");
               }
            }
         }
      }
      // The original is renamed to the ".orig" path first so that the unedited copy is kept before
      // the edited alignment is written under the original path.
      if (changed) {
         File bak = new File(id.getPath() + ".orig");
         System.out.println("verify: saving original file to " + bak.getPath());
         boolean result = verifier.file.renameTo(bak);
         if (!result) {
            System.out.println("verify: failed to rename original file. Not saving changes");
            System.exit(2);
         }
         System.out.println("verify: saving " + id.getPath());
         align.writeFile(id);
      } else {
         System.out.println("verify: No Errors detected. no changes made.");
      }

      System.exit(0);
   }

}
