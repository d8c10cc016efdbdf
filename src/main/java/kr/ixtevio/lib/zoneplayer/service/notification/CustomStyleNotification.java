/*
 * Builds and posts the player's notification as a custom RemoteViews layout showing the current
 * title, a play/pause button and a close button. send() reads the player's title and playing state
 * at call time, so it must be called again after each change to refresh the view. It does nothing
 * while the notification is not open or no player is set. Button taps become broadcasts to
 * DogMediaButtonReceiver, built by the base class. The notification is posted under the base
 * class's fixed id, so each send replaces the previous one.
 */
package kr.ixtevio.lib.zoneplayer.service.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;

public class CustomStyleNotification extends MediaNotification {

    public CustomStyleNotification(Context context, MediaSessionCompat.Token token, DogPlayer player, Intent activityIntent) {
        super(context, token, player, activityIntent);
        // Prefix that the base class log() uses to tag this subclass's messages.
        tagName = "CustomStyleNotification";
    }

    @Override
    public synchronized void send(){
        // open() in the base class sets the flag before calling send(), so this check only stops
        // sends made before open() or after close().
        if(isOpen() == false)
            return;

        if(player2 == null){
            return;
        }

        // The PendingIntent built from this intent is attached to the notification, so tapping
        // the body opens the player screen.
        Intent intent = new Intent(context.getApplicationContext(), CustomPlayer.getPlayerClass());
        intent.putExtra("INTENT_FROM_STATUS_SESSION", true);

        // Request code 0 with FLAG_IMMUTABLE. The extra set above marks the launch as coming from
        // the notification.
        PendingIntent contentPending = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        PendingIntent togglePending = createBroadcastIntent(ACTION_TOGGLE);

        PendingIntent closePending = createBroadcastIntent(ACTION_CLOSE);

        // 알림창 설정
        RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.notification_sound_mode);
        // A blank title is shown as an empty string rather than left unset.
        String title = StringUtil.isNotBlank(player2.getTitle()) ? player2.getTitle() : "";
        bigViews.setTextViewText(R.id.tv_title, title);
        // The icon reflects the state at build time: the pause icon while playing, the play icon
        // otherwise.
        bigViews.setImageViewResource(R.id.view_play_pause, player2.isPlaying() ? R.drawable.baseline_pause_circle_outline_white : R.drawable.baseline_play_circle_outline_white);
        bigViews.setOnClickPendingIntent(R.id.view_play_pause, togglePending);
        bigViews.setOnClickPendingIntent(R.id.view_close, closePending);

        // Use NotificationCompat.Builder to set up our notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID1);

        // The two branches differ only in that Android O and later also set a priority and the
        // service category.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            builder.setSmallIcon(R.drawable.ic_graphic_eq_white)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(bigViews)
                    .setContent(bigViews)
                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);
        }else {
            builder.setSmallIcon(R.drawable.ic_graphic_eq_white)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(bigViews)
                    .setContent(bigViews)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);
        }

        builder.setContentIntent(contentPending);

        sendNotificationBuilder(builder);
    }
}
