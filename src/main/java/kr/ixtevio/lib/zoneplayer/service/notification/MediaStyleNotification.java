/*
 * Builds and posts the media-style playback notification for the attached player, with four
 * buttons that each send a broadcast: rewind, play/pause toggle, fast forward and close. `send`
 * reads the shared `player2`, `token` and `context` from the parent class, and builds a fresh
 * notification on each call. Because the play/pause icon is chosen from the player's state at
 * build time, `send` has to be called again after play state changes. The finished builder is
 * passed to `sendNotificationBuilder`.
 */
package kr.ixtevio.lib.zoneplayer.service.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.app.NotificationCompat;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;

public class MediaStyleNotification extends MediaNotification {

    public MediaStyleNotification(Context context, MediaSessionCompat.Token token, DogPlayer dogPlayer, Intent intent) {
        super(context, token, dogPlayer, intent);
        this.tagName = "MediaStyleNotification";
    }

    @Override
    public synchronized void send() {
        // Nothing is built while the notification is not open or no player is attached, because
        // `player2` is read below for the play state and the thumbnail.
        if(!isOpen()) return;
        if(player2 == null) return;

        NotificationCompat.MediaStyle style;
        // The style is linked to a media session only when a token was supplied; otherwise it is a
        // plain media layout.
        if(token == null) {
            style = new NotificationCompat.MediaStyle();
        } else {
            style = new NotificationCompat.MediaStyle()
                    .setMediaSession(token);
        }
        // These indices refer to actions in the order they are added below: rewind is 0,
        // play/pause 1, forward 2 and close 3, so all four appear in the compact view. Reordering
        // the `addAction` calls changes which button sits where.
        style.setShowActionsInCompactView(0, 1, 2, 3);

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context.getApplicationContext(), "channelId1");
        // The activity intent is immutable, so its extras cannot be filled in by whoever fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, getActivityIntent(),
                PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingDeleteIntent = createBroadcastIntent("kr.ixtevio.lib.zoneplayer.ACTION_SWAP_DELETE");

        // Both branches send the same toggle broadcast; only the icon and label differ, following
        // whether the player is playing right now.
        androidx.core.app.NotificationCompat.Action playPauseAction = player2.isPlaying()
            ? createBroadcastAction(R.drawable.ic_pause, "pause", "kr.ixtevio.lib.zoneplayer.ACTION_TOGGLE")
            : createBroadcastAction(R.drawable.ic_play, "play", "kr.ixtevio.lib.zoneplayer.ACTION_TOGGLE");

        androidx.core.app.NotificationCompat.Action fastrewindAction = createBroadcastAction(R.drawable.ic_fast_rewind, "skip to previous", "kr.ixtevio.lib.zoneplayer.ACTION_FAST_REWIND");
        androidx.core.app.NotificationCompat.Action fastforwardAction = createBroadcastAction(R.drawable.ic_fast_forward, "skip to next", "kr.ixtevio.lib.zoneplayer.ACTION_FAST_FORWARD");
        androidx.core.app.NotificationCompat.Action closeAction = createBroadcastAction(R.drawable.ic_close, "close", "kr.ixtevio.lib.zoneplayer.ACTION_CLOSE");

        // Auto-cancel is on and the notification is not ongoing, so the user can swipe it away,
        // which fires the delete broadcast created above.
        builder.setSmallIcon(R.drawable.ic_play)
               .setContentIntent(contentIntent)
               .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
               .setStyle(style)
               .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
               .setCategory(androidx.core.app.NotificationCompat.CATEGORY_SERVICE)
               .setDeleteIntent(pendingDeleteIntent)
               .setAutoCancel(true)
               .setOngoing(false);

        builder
                .addAction(fastrewindAction)
                .addAction(playPauseAction)
                .addAction(fastforwardAction)
                .addAction(closeAction);

        // The large icon is optional; with no cached bitmap the notification shows only the small
        // icon.
        Bitmap thumbnail = player2.getCachedBitmapImage();
        if(thumbnail != null) {
            builder.setLargeIcon(thumbnail);
        }

        sendNotificationBuilder(builder);
    }
}
