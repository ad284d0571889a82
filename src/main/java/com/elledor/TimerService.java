/*
 * Foreground service that counts down in one-second steps and keeps the notification in step with
 * the time left. A PLAY intent resets the totals, goes to the foreground with the notification
 * from NotificationTimer and starts a CountDownTimer. Each tick stores the time left and pushes it
 * to the notification. DISMISS, the timer finishing or removal of the task cancels the timer,
 * removes the notification and stops the service. The static state field exposes RUNNING or
 * TERMINATED to NotificationTimer.terminate.
 */
package com.elledor;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

public class TimerService extends Service {

    private CountDownTimer timer;

    /**
     * Static so that NotificationTimer can read it without binding; it starts as TERMINATED.
     */
    public static TimerState state = TimerState.TERMINATED;
    private final int foreGroundId = 55;
    private long timeMillisRemain = 0;
    private long setTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            // Actions other than PLAY and DISMISS are ignored.
            switch (action) {
                case "PLAY":
                    // A missing extra gives 0; a zero-length CountDownTimer finishes almost at
                    // once, which terminates the service.
                    long timeMillis = intent.getLongExtra("setTime", 0);
                    playTimer(timeMillis, false);
                    break;
                case "DISMISS":
                    terminateTimer();
                    break;
            }
        }

        // After the system kills the service it is not recreated, so the countdown is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        terminateTimer();
    }

    /**
     * With restart true, the reset and startForeground are skipped and counting resumes from
     * timeMillisRemain; the only call shown passes false.
     */
    private void playTimer(long timeMillis, boolean restart) {
        if(!restart){
            try {
                this.setTime = timeMillis;
                timeMillisRemain = timeMillis;
                startForeground(foreGroundId, NotificationTimer.getInstance().createNotification(this, timeMillis));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any earlier timer has already been cancelled by the DISMISS that NotificationTimer.play
        // sends ahead of PLAY.
        timer = new CountDownTimer(timeMillisRemain, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeMillisRemain = millisUntilFinished;
                updateCountdownUI();
            }

            @Override
            public void onFinish() {
                terminateTimer();
            }
        }.start();
        state = TimerState.RUNNING;
    }

    private void terminateTimer(){
        // state changes to TERMINATED only when a timer exists, while stopSelf runs in every case.
        if(timer != null) {
            timer.cancel();
            state = TimerState.TERMINATED;
        }
        try{
            NotificationTimer.getInstance().removeNotification();
        }catch(Exception e){
            e.printStackTrace();
        }
        stopSelf();
    }

    private void updateCountdownUI() {
        try {
            NotificationTimer.getInstance().updateTimeLeft(this, timeMillisRemain);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
