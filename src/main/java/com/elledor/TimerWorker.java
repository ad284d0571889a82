/*
 * Runs a notification countdown as background work. doWork reads the start time in milliseconds
 * from the "setTime" input (0 if absent) and has NotificationTimer show the notification. It then
 * starts a one-second CountDownTimer on the main thread, which refreshes the remaining time on
 * each tick and ends the notification when it finishes. Any Throwable during setup ends the
 * notification and reports failure.
 */
package com.elledor;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.Executor;

public class TimerWorker extends Worker {

    private Context context;
    private long timeMillisRemain = 0;

    public TimerWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            timeMillisRemain = getInputData().getLong("setTime", 0);
            NotificationTimer.getInstance().createNotification(context, timeMillisRemain);
            Executor mainExecutor = ContextCompat.getMainExecutor(context);
            // The CountDownTimer is built on the main thread so that its callbacks run there;
            // doWork returns success at once, without waiting for the countdown.
            mainExecutor.execute(this::updateNotificationTime);

            return ListenableWorker.Result.success();
        } catch (Throwable th) {
            terminateTimer();
            return ListenableWorker.Result.failure();
        }
    }

    /**
     * Static, so it is shared by every worker instance, and starting a new countdown first cancels
     * the one still running.
     */
    static CountDownTimer timer;
    private void updateNotificationTime() {
        if (timer != null) timer.cancel();
        TimerService.state = TimerState.RUNNING;
        timer = new CountDownTimer(timeMillisRemain, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Once the state is TERMINATED, ticks leave the remaining time and the
                // notification untouched, but the timer keeps running until onFinish.
                if (TimerService.state==TimerState.TERMINATED)return ;
                timeMillisRemain = millisUntilFinished;
                updateCountdownUI();
                TimerService.state = TimerState.RUNNING;
            }

            @Override
            public void onFinish() {
                terminateTimer();
            }
        }.start();
    }

    private void terminateTimer() {
        NotificationTimer.getInstance().terminate();
    }

    private void updateCountdownUI() {
        NotificationTimer.getInstance().updateTimeLeft(context, timeMillisRemain);
    }
}
