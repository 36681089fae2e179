package com.zenbevio.to;

final class AppExit$1 implements Runnable {
   AppExit$1() {
   }

   @Override
   public void run() {
      // Ends the whole process with status zero, so this run never returns normally.
      System.exit(0);
   }
}
