package com.zenlator.library;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private SingleThread singleThread;

    /**
     * Posts to the main looper, so the runnable runs later even when called from the main thread.
     */
    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnNew(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Starts a thread only if none exists or the last one has finished or was marked stopped;
     * otherwise the runnable is dropped.
     */
    public void runOnSingleNew(Runnable runnable) {
        if (singleThread == null
                || (singleThread != null && (singleThread.isStop() || !singleThread.isAlive()))) {
            singleThread = new SingleThread(runnable);
            singleThread.start();

        }
    }

    // Just One Thread
    private class SingleThread extends Thread {
        private Runnable runnable;
        private boolean isStop = false;

        public SingleThread(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            if (!isStop) {
                runnable.run();
            }
        }

        public void setStop(boolean isStop) {
            this.isStop = isStop;
        }

        public boolean isStop() {
            return isStop;
        }

    }
}
