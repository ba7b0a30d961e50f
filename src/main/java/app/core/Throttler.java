/*
 * Runs only the latest scheduled task on the Handler of the thread that created the Throttler,
 * spacing runs by intervalMs.
 */
package app.core;

import android.os.Handler;

public final class Throttler {

    private final long intervalMs;

    private final Handler handler;

    private Runnable pendingTask;
    private long lastRunTime;

    public Throttler(long intervalMs) {
        this.intervalMs = intervalMs;
        // Backdating the last run lets the first schedule run without waiting.
        lastRunTime = System.currentTimeMillis() - intervalMs;
        handler = new Handler();
    }

    public final void cancelPending() {
        // Only this class posts to its private handler, so this removes just the pending throttled
        // run.
        handler.removeCallbacksAndMessages(null);
    }

    public final void schedule(Runnable runnable) {
        cancelPending();
        pendingTask = runnable;
        long elapsed = Math.abs(System.currentTimeMillis() - lastRunTime);
        // The wait is a full interval, not the remainder; for example, with a 500 ms interval and
        // a last run 200 ms ago, the delay is still 500 ms.
        long delay = elapsed > intervalMs ? 0L : intervalMs;
        handler.postDelayed(() -> {
            Runnable task = pendingTask;
            if (task != null) {
                task.run();
            }
            lastRunTime = System.currentTimeMillis();
        }, delay);
    }
}
