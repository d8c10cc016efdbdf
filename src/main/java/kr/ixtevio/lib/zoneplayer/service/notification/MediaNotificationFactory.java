/*
 * Picks the MediaNotification used by DogMediaSession; it always returns a MediaStyleNotification
 * built from the given arguments.
 */
package kr.ixtevio.lib.zoneplayer.service.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;

public class MediaNotificationFactory {

    public static MediaNotification createMediaNotification(
            Context context, MediaSessionCompat.Token token, DogPlayer player, Intent activityIntent) {

        return new MediaStyleNotification(context, token, player, activityIntent);
    }
}
