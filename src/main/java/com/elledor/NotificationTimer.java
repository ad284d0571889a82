/*
 * Builds and refreshes the ongoing countdown notification for TimerService, and starts and stops
 * that service. Builder.build stores a new instance in the static INSTANCE field and calls play,
 * which sends DISMISS and then PLAY intents. The service then calls
 * getInstance().createNotification for startForeground, updateTimeLeft on every tick, and
 * removeNotification when it stops. createNotification must run first: it sets the notification
 * manager, the channel and the stop intent, and until then updateTimeLeft and removeNotification
 * return without doing anything. terminate reads the service's static state to decide whether a
 * DISMISS is needed.
 */
package com.elledor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

public class NotificationTimer {
  private CharSequence notiTitle = "";
  private boolean showWhen = false;
  private String message = "";
  private int notificationPriority = -1;
  private boolean isAutoCancel = false;
  private boolean isOnlyAlertOnce = true;
  private boolean isControlMode = false;
  private PendingIntent contentPendingIntent;
  /**
   * Total duration given to createNotification; the progress bar uses it as its maximum.
   */
  private long setStartTime = 0;
  private boolean showCountDown = false;
  private Bitmap bigPicture = null;
  private Context context;
  /**
   * Null until createNotification runs, so updateTimeLeft and removeNotification do nothing before
   * the service has started the timer.
   */
  private NotificationManagerCompat notificationManager;
  private int stopBtnIcon;
  private String channelId;
  /**
   * Created in createNotification; it is read only by playStateNotification, which runs after it
   * has been set.
   */
  private PendingIntent stopPendingIntent;
  private int notiIcon;

  /**
   * The Boolean showWhen is unboxed here, so setShowWhen must have been given a non-null value
   * before build. Context is the only field not tied to notification display that is copied;
   * channelId, the manager and the stop intent come later from createNotification.
   */
  public NotificationTimer(Builder builder) {
    this.context = builder.context;
    this.notiIcon = builder.notiIcon;
    this.notiTitle = builder.notiTitle;
    this.showWhen = builder.showWhen;
    this.message = builder.message;
    this.notificationPriority = builder.notificationPriority;
    this.isAutoCancel = builder.isAutoCancel;
    this.isOnlyAlertOnce = builder.isOnlyAlertOnce;
    this.isControlMode = builder.isControlMode;
    this.contentPendingIntent = builder.contentPendingIntent;
    this.stopBtnIcon = builder.stopBtnIcon;
    this.showCountDown = builder.showCountDown;
    this.bigPicture = builder.bigPicture;
  }

  /**
   * Returns whichever instance was built last, or null before any build; TimerService catches the
   * exception that a null here causes.
   */
  public static NotificationTimer getInstance() {
    return Builder.INSTANCE;
  }

  /**
   * DISMISS goes out before PLAY, so a running countdown is cancelled before the new one starts.
   * The duration travels as the "setTime" extra, which TimerService reads back.
   * startForegroundService requires the service to call startForeground, and its PLAY branch does
   * so.
   */
  public void play(long time) {
    terminate();
    Intent intent = new Intent(context, TimerService.class);
    intent.setAction("PLAY");
    intent.putExtra("setTime", time);
    ContextCompat.startForegroundService(context, intent);
  }

  /**
   * This is skipped when the service reports TERMINATED, as it is stopped then and a DISMISS would
   * start it only to stop it without startForeground; otherwise a DISMISS is always sent.
   */
  public void terminate() {
    if(TimerService.state == TimerState.TERMINATED){
      return;
    }
    Intent intent = new Intent(context, TimerService.class);
    intent.setAction("DISMISS");
    ContextCompat.startForegroundService(context, intent);
  }

  public android.app.Notification createNotification(Context context, long timeMillis) {
    // The channel id is the package name plus ".timer", for example "com.example.app.timer".
    channelId = context.getPackageName() + ".timer";
    notificationManager = NotificationManagerCompat.from(context);
    // Channels exist only from API 26, so on older versions the priority set on the builder
    // applies instead of the channel's importance.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(
              channelId,
              "timer",
              NotificationManager.IMPORTANCE_HIGH
      );
      channel.setShowBadge(false);
      notificationManager.createNotificationChannel(channel);
    }

    Intent intent = new Intent(context, TimerService.class);
    intent.setAction("DISMISS");
    // Tapping the stop action delivers DISMISS to TimerService. FLAG_UPDATE_CURRENT reuses an
    // existing intent with request code 29 and replaces its extras; an explicit mutability flag is
    // required on newer Android versions.
    this.stopPendingIntent =
            PendingIntent.getService(
                    context,
                    29,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


    // Must be set before playStateNotification, because the progress bar values are derived from
    // it.
    this.setStartTime = timeMillis;
    return playStateNotification(context, timeMillis);
  }

  public void updateTimeLeft(Context context, long timeMillis){
    if(notificationManager == null){
      return;
    }
    // Uses id 55, the same as TimerService.foreGroundId, so each tick replaces the foreground
    // notification instead of posting another one.
    notificationManager.notify(55, playStateNotification(context, timeMillis));
  }

  public void removeNotification(){
    if(notificationManager==null){
      return;
    }
    // cancelAll removes every notification this app has posted, not only the timer.
    notificationManager.cancelAll();
  }

  /**
   * Fills a collapsed and an expanded custom view with the same title, message and progress. The
   * bar's maximum is the total and its progress is the elapsed time: with setStartTime 60000 and
   * timeMillis 45000 it shows 15000 of 60000, one quarter full.
   */
  private NotificationCompat.Builder baseNotificationBuilder(Context context, long timeMillis){

    RemoteViews collapsedRemoteView = new RemoteViews(context.getPackageName(),
            R.layout.notification_small);

    // The time is added directly after the title with no separator, so "Timer" becomes
    // "Timer00:01:05"; it is just the title when the countdown is hidden or the time is not
    // positive.
    collapsedRemoteView.setTextViewText(R.id.title, notiTitle + formatTimeLeft(timeMillis, showCountDown));
    collapsedRemoteView.setTextViewText(R.id.msg, message);
    collapsedRemoteView.setProgressBar(R.id.progress, (int)setStartTime, (int)(setStartTime - timeMillis), false);


    RemoteViews expandedRemoteView = new RemoteViews(context.getPackageName(),
            R.layout.notification_large);

    // The expanded view is attached only when bigPicture is non-null.
    expandedRemoteView.setImageViewBitmap(R.id.image, bigPicture);
    expandedRemoteView.setTextViewText(R.id.title, notiTitle + formatTimeLeft(timeMillis, showCountDown));
    expandedRemoteView.setTextViewText(R.id.msg, message);
    expandedRemoteView.setProgressBar(R.id.progress, (int)setStartTime, (int)(setStartTime - timeMillis), false);




    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

    notificationBuilder.setSmallIcon(notiIcon);
    notificationBuilder.setShowWhen(showWhen);
    notificationBuilder.setPriority(notificationPriority);
    notificationBuilder.setAutoCancel(isAutoCancel);
    notificationBuilder.setOnlyAlertOnce(isOnlyAlertOnce);
    notificationBuilder.setCustomContentView(collapsedRemoteView);
    if(bigPicture != null) notificationBuilder.setCustomBigContentView(expandedRemoteView);
    // The decorated style keeps the system header and action buttons around the custom views.
    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
    notificationBuilder.setContentIntent(contentPendingIntent);
    // An ongoing notification cannot be swiped away; it disappears only through cancelAll when the
    // service terminates.
    notificationBuilder.setOngoing(true);

    return notificationBuilder;
  }

  /**
   * Returns hours, then minutes and seconds left over after the larger units. For 3,725,000 ms the
   * hours are 1, the minutes 62-60=2 and the seconds 3725-3720=5, giving "01:02:05". %02d sets
   * only a minimum width, so 100 hours prints as "100". Parts smaller than a second are dropped,
   * so 999 ms gives "00:00:00".
   */
  private String formatTimeLeft(long millis, boolean showCountDown) {
    if(millis <= 0) return "";
    if(!showCountDown) return "";
    return String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
            TimeUnit.MILLISECONDS.toSeconds(millis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
    );
  }

  private android.app.Notification playStateNotification(Context context, long timeMillis) {

    NotificationCompat.Builder builder = baseNotificationBuilder(context, timeMillis);
    // In control mode a "DISMISS" action button is added that fires the stop intent built in
    // createNotification.
    if (isControlMode) {
      builder.addAction(stopBtnIcon, "DISMISS", stopPendingIntent);
    }
    return builder.build();
  }

  /**
   * A fluent builder whose build starts the timer instead of returning the object; get the result
   * through getInstance.
   */
  public static final class Builder {
    private final Context context;
    /**
     * Shared with TimerService through getInstance; each build replaces it.
     */
    public static NotificationTimer INSTANCE;
    private int notiIcon;
    private CharSequence notiTitle;
    private Boolean showWhen;
    private String message;
    private boolean showCountDown;
    private Bitmap bigPicture;
    private int notificationPriority;
    private boolean isAutoCancel = false;
    private boolean isOnlyAlertOnce;
    private boolean isControlMode = false;
    private PendingIntent contentPendingIntent;
    private int stopBtnIcon;
    /**
     * Duration in milliseconds passed to play; it is 0 when setTimeMillis is never called.
     */
    private long timeDifferenceInMillis;

    public Builder(Context context) {
      this.context = context;
    }

    Builder setSmallIcon(int notiIcon) {
      this.notiIcon = notiIcon;
      return this;
    }

    Builder setContentTitle(CharSequence notiTitle) {
      this.notiTitle = notiTitle;
      return this;
    }

    Builder setShowWhen(Boolean showWhen) {
      this.showWhen = showWhen;
      return this;
    }

    Builder setMessageDescription(String message) {
      this.message = message;
      return this;
    }

    Builder setPriority(int notificationPriority) {
      this.notificationPriority = notificationPriority;
      return this;
    }

    Builder setAutoCancel(boolean isAutoCancel) {
      this.isAutoCancel = isAutoCancel;
      return this;
    }

    Builder setOnlyAlertOnce(boolean isOnlyAlertOnce) {
      this.isOnlyAlertOnce = isOnlyAlertOnce;
      return this;
    }

    Builder setControlMode(boolean isControlMode) {
      this.isControlMode = isControlMode;
      return this;
    }

    Builder setContentIntent(PendingIntent contentPendingIntent) {
      this.contentPendingIntent = contentPendingIntent;
      return this;
    }

    Builder setStopButtonIcon(int stopButtonIcon) {
      this.stopBtnIcon = stopButtonIcon;
      return this;
    }

    public Builder setTimeMillis(long timeInMillis) {
      this.timeDifferenceInMillis = timeInMillis;
      return this;
    }

    public void build() {
      // INSTANCE is assigned before play, so the service receives this instance's settings when it
      // handles PLAY.
      INSTANCE = new NotificationTimer(this);
      INSTANCE.play(timeDifferenceInMillis);
    }

    public Builder setShowCountDown(boolean showCountDown) {
      this.showCountDown = showCountDown;
      return this;
    }

    public Builder setBigPicture(Bitmap bigPicture) {
      this.bigPicture = bigPicture;
      return this;
    }
  }


}
