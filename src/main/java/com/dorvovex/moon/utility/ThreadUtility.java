package com.dorvovex.moon.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtility {
    /**
     * Start and return handler to work on background thread
     * @param label name of new background thread
     * @param priority not used
     * @return handler object to direct task to background thread
     */
    public static Handler startNewBackgroundHandler(String label, int priority) {
        // Both overloads create the same thread; the priority argument has no effect.
        HandlerThread thread = new HandlerThread(label);
        thread.start();
        // getLooper blocks until the new thread has prepared its looper.
        return new Handler(thread.getLooper());
    }

    /**
     * Start and return handler to work on background thread
     * @param label name of new background thread
     * @return handler object to direct task to background thread
     */
    public static Handler startNewBackgroundHandler(String label) {
        HandlerThread thread = new HandlerThread(label);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Drops pending work, quits the handler's looper and waits up to 5 seconds for its thread to end.
     * @param handler handler to stop
     */
    public static void stopHandler(Handler handler){
        if(handler == null){
            return;
        }

        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);

        try {
            Looper looper = handler.getLooper();
            if(looper != null){
                looper.quit();
            }

                // Waits at most 5 seconds; if the thread is still running after that, the method
                // returns anyway.
                looper.getThread().join(5000);
        } catch (InterruptedException e){
            e.printStackTrace();
        }
    }
}
