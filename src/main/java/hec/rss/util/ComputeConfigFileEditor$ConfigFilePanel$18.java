/*
 * Runs just before the restart exits, and only prints a restart notice to standard output.
 */
package hec.rss.util;

class ComputeConfigFileEditor$ConfigFilePanel$18 implements Runnable {

      @Override
      public void run() {
         System.out.println("Restarting the application ...");
      }
   }
