/*
 * Abstract base for the player's notification: it holds the shared channel setup, an open flag,
 * and the helpers that subclasses use to post notifications and wire buttons. open() sets the flag
 * and calls the subclass's send(), and close() clears it and cancels the notification; both do
 * nothing if the flag already has the target value. send() implementations build a
 * NotificationCompat.Builder and post it through sendNotificationBuilder(), which always uses id
 * CHANNEL_ID1_NUMBER, so each post replaces the last and close() cancels that same id. Button
 * PendingIntents are explicit broadcasts to DogMediaButtonReceiver, each carrying one of the
 * ACTION_ constants.
 */
package kr.ixtevio.lib.zoneplayer.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.receiver.DogMediaButtonReceiver;

abstract public class MediaNotification {

    /**
     * Channel id used both when creating the channel and when building notifications; on Android O
     * and later the two must match for posts to appear in this channel.
     */
    public static final String CHANNEL_ID1 = "channelId1";
    public static final String CHANNEL_ID1_DESCRIPTION = "channel1";
    /**
     * Notification id used by notify() and cancel(), not a channel id.
     */
    public static final int CHANNEL_ID1_NUMBER = 1;
    public static final String CHANNEL_ID_FOREGROUND_NAME = "channelId2";
    public static final String CHANNEL_ID_FOREGROUND_DESCRIPTION = "Foreground Service Channel";

    // 알림 채널2 ID
    public static final int CHANNEL_ID_FOREGROUND = 2;
    /**
     * Actions carried by button broadcasts and matched in
     * DogMediaSession.onDogMediaButtonReceiver.
     */
    public static final String ACTION_SWAP_DELETE = "kr.ixtevio.lib.zoneplayer.ACTION_SWAP_DELETE";
    public static final String ACTION_CLOSE = "kr.ixtevio.lib.zoneplayer.ACTION_CLOSE";
    public static final String ACTION_TOGGLE = "kr.ixtevio.lib.zoneplayer.ACTION_TOGGLE";
    public static final String ACTION_FAST_REWIND = "kr.ixtevio.lib.zoneplayer.ACTION_FAST_REWIND";
    public static final String ACTION_FAST_FORWARD = "kr.ixtevio.lib.zoneplayer.ACTION_FAST_FORWARD";

    protected String tagName = "MediaNotification";

    protected Context context;
    protected MediaSessionCompat.Token token;
    protected DogPlayer player2;
    /**
     * Read and written only through synchronized methods of this instance.
     */
    private boolean _isOpenPlayerNotification = false;

    private Intent activityIntent;

    public MediaNotification(Context context, MediaSessionCompat.Token token, DogPlayer player, Intent activityIntent){

        // The channel is created on each construction; creating a channel id that already exists
        // does not reset settings the user has changed.
        createNotificationChannel(context);
        this.context = context;
        this.token = token;
        this.player2 = player;
        this.activityIntent = activityIntent;
    }

    /**
     * Changes only the flag: nothing is posted or cancelled, so a later open() will post again.
     */
    public synchronized void setIsOpenPlayerNotification(boolean isOpen) {
        this._isOpenPlayerNotification = isOpen;
    }

    abstract public void send();

    protected synchronized Intent getActivityIntent(){
        return activityIntent;
    }

    public synchronized void setActivityIntent(Intent activityIntent) {
        this.activityIntent = activityIntent;
    }

    public synchronized void setDogPlayer(DogPlayer player) {
        this.player2 = player;
    }

    public static void createNotificationChannel(Context aContext) {

        // Version code가 Oreo보다 크거나 같은 경우
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            NotificationManager notificationManager = aContext.getSystemService(NotificationManager.class);
            CharSequence name = aContext.getString(R.string.app_name);

            NotificationChannel channel1 = new NotificationChannel(
                    CHANNEL_ID1,
                    name,
                    NotificationManager.IMPORTANCE_HIGH);
            channel1.setDescription(CHANNEL_ID1_DESCRIPTION);
            channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel1.enableVibration(false);
            channel1.enableLights(false);
            // A null sound, with vibration and lights off, keeps this high-importance channel
            // silent.
            channel1.setSound(null, null);

            notificationManager.createNotificationChannel(channel1);
        }
    }

    public synchronized boolean isOpen(){
        return _isOpenPlayerNotification;
    }

    public synchronized void open() {
        // The flag is set before send() because send() implementations return early while the
        // notification is not open.
        if(!isOpen()) {
            this._isOpenPlayerNotification = true;
            send();
        }
    }

    public synchronized void close() {
        if (isOpen()) {
            this._isOpenPlayerNotification = false;

            NotificationManager notiManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancel(CHANNEL_ID1_NUMBER);
        }
    }

    protected void log(String aLog) {
        Log.v(">>>>>>", "[" + tagName + "] "+ aLog);
    }

    protected synchronized void sendNotificationBuilder(NotificationCompat.Builder builder){

        NotificationManager notiManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notiManager.notify(CHANNEL_ID1_NUMBER, builder.build());
    }

    protected synchronized NotificationCompat.Action createBroadcastAction(int resId, CharSequence title, String action) {
        return new NotificationCompat.Action(resId, title, createBroadcastIntent(action));
    }

    /**
     * Request code 0 is shared by every button, but the PendingIntents stay distinct because
     * intent equality includes the action.
     */
    protected synchronized PendingIntent createBroadcastIntent(String action) {
        Intent intent = createReceiverIntent(action);
        return PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    protected synchronized Intent createReceiverIntent(String action) {
        Intent intent = new Intent(context.getApplicationContext(), DogMediaButtonReceiver.class); // 버튼이 클릭 될 때 브로드 캐스트를 수신하는 BroadcastReceiver
        // The explicit component plus the package keeps this broadcast within this app.
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        intent.putExtra("INTENT_FROM_STATUS_SESSION", true);
        return intent;
    }
}
