/*
 * File visitor used by searchForFiles: each visited file whose name alone matches the glob is
 * added to the shared list, and the walk always continues. The recursive flag only decides whether
 * the rss filter applies.
 */
package hec.rss.util;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class ComputeConfigFileEditor$ConfigFilePanel$21 extends SimpleFileVisitor<Path> {
   
   private boolean recursive;
   private PathMatcher matcher;
   private List files;
   ComputeConfigFileEditor$ConfigFilePanel$21(boolean recursive, PathMatcher matcher, List files) {
      this.recursive = recursive;
      this.matcher = matcher;
      this.files = files;
   }

   @Override
   public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {

      boolean okFilepath = true;
      // In recursive mode any path containing \rss\ is dropped, e.g. D:\w\rss\s.simperiod, while
      // D:\w\base\x.wksp is kept; only backslash-separated paths can match.
      if (recursive) {
         int idx = file.toString().indexOf("\\rss\\");
         okFilepath = (idx < 0);

      }
      Path name = file.getFileName();
      if (matcher.matches(name) && okFilepath) {
         files.add(file);
      }
      return FileVisitResult.CONTINUE;
   }
}
