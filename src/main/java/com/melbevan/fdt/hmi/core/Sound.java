package com.melbevan.fdt.hmi.core;

import java.awt.Toolkit;

/**
 * Audio related renderables.
 */
public class Sound {
    private static final long MIN_DELAY_BETWEEN_BEEPS_MILLI_SECONDS = 500;

    private static HmiThread beepThread;

    private Sound() {}

    /**
     * Plays an audible tone one time.
     * Ignores multiple requests that occur while a beep was executed less than 500 milliseconds earlier. This prevents
     * the beep from overloading the PC speaker.
     */
    public static synchronized void beep() {
        // A new beep starts only after the previous thread ends. Because that thread sleeps 500
        // ms, calls in that window are dropped, not queued. The synchronized method keeps two
        // callers from both starting one.
        if ((beepThread == null) || !beepThread.isAlive()) {
            beepThread = new HmiThread(new Runnable() {
                @Override
                public void run() {
                    beepThreadProc();
                }
            }, "Beep Thread");
            beepThread.start();
        }
    }

    private static void beepThreadProc() {
        try {
            Toolkit.getDefaultToolkit().beep();
            Thread.sleep(MIN_DELAY_BETWEEN_BEEPS_MILLI_SECONDS);
        } catch (InterruptedException e) {
            // This restores the interrupt flag so the thread still shows it was interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
