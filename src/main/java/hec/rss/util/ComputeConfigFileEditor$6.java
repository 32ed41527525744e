package hec.rss.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

 /**
  * Shutdown hook body. It starts the command without waiting, its output going to
  * ComputeConfigFileEditor.log in the working directory, then points stdout at
  * ComputeConfigFileEditor.bat there and writes the command with that log redirect.
  */
 class ComputeConfigFileEditor$6 extends Thread {
   private List<String> command; 

    ComputeConfigFileEditor$6(List<String> command) {
      this.command = command;
   }

   @Override
   public void run() {
      try {
         new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("ComputeConfigFileEditor.log")).start();
         System.setOut(new PrintStream(new FileOutputStream("ComputeConfigFileEditor.bat")));
         System.out.println(String.join(" ", command) + " >ComputeConfigFileEditor.log");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
