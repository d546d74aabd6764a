/*
 * Timer task that resets UserHelper's exit flag to false when it fires.
 */
package com.zenlevan.android;

import java.util.TimerTask;

public class ExitTimerTask extends TimerTask{
    @Override
    public void run() {
        UserHelper.setIsExit(false);
    }
}
