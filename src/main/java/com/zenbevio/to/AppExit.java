/*
 * ExitTask, when run, ends the process with status zero; prepare does nothing.
 */
package com.zenbevio.to;

import android.content.Context;

public class AppExit {

    public static void prepare(Context context) {
    }

    static final class ExitTask implements Runnable {
        ExitTask() {
        }

        @Override
        public void run() {
            System.exit(0);
        }
    }

}
