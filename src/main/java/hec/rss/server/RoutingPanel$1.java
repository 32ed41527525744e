/*
 * Orders Duration values from shortest to longest for raw-typed sorting, casting both arguments to
 * Duration before comparing.
 */
package hec.rss.server;

import java.time.Duration;
import java.util.Comparator;

class RoutingPanel$1 implements Comparator {
   public int compareDurations(Duration d1, Duration d2) {
      return d1.compareTo(d2);
   }

   @Override
  public int compare(Object o1, Object o2) {
      return this.compareDurations((Duration)o1, (Duration)o2);
   }
}
