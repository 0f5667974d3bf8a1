package org.zalrelin.midp.common;

import java.util.TimerTask;

/**
 * Hands the splash screen over to the next screen when its time is up.
 */
class DismissTask extends TimerTask {

    private SplashCanvas canvas;

    DismissTask(SplashCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.dismiss();
    }
}
