package hec.rss.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

 /**
  * Shutdown hook body. It starts the command without waiting, then points stdout at
  * ComputeConfigFileEditor.bat in the working directory and writes the command there with a log
  * redirect.
  */
 class ComputeConfigFileEditor$6 extends Thread {
   private String command; 

    ComputeConfigFileEditor$6(String command) {
      this.command = command;
   }

   @Override
   public void run() {
      try {
         Runtime.getRuntime().exec(command);
         System.setOut(new PrintStream(new FileOutputStream("ComputeConfigFileEditor.bat")));
         System.out.println(command + " >ComputeConfigFileEditor.log");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
