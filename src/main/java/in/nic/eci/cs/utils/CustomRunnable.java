/*
 * Counts a TextView down one second at a time by posting itself to a Handler. Each run shows the
 * remaining time as minutes and seconds, e.g. 65000 ms shows "01: 05", then subtracts 1000 ms. It
 * reposts itself every second until the value drops below zero, so the last text shown is "00:
 * 00". Minutes are taken mod 60, so any hours are dropped.
 */
package in.nic.eci.cs.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

public class CustomRunnable implements Runnable {

    Handler handler;
    public TextView holder;
    public long millisUntilFinished;
    private Context mContext;


    public CustomRunnable(Handler handler, TextView holder, long millisUntilFinished, Context ctx) {
        this.handler = handler;
        this.holder = holder;
        this.millisUntilFinished = millisUntilFinished;
        this.mContext = ctx;
    }

    @Override
    public void run() {
        long seconds = millisUntilFinished / 1000;
        long minutes = seconds / 60;
        String timeStr = String.format("%02d", minutes % 60) + ": " + String.format("%02d", seconds % 60);
        holder.setText(timeStr);
        millisUntilFinished -= 1000;
        checkTimer();
    }

    private void checkTimer() {
        if (millisUntilFinished < 0L) {
            handler.removeCallbacksAndMessages(this);
        } else
            handler.postDelayed(this, 1000);
    }

}
