/*
 * Connects a DogPlayer to a MediaSessionCompat and to the player notification. The constructor
 * creates the session, whose media-button PendingIntent targets DogMediaButtonReceiver, creates
 * the notification through MediaNotificationFactory with the session token, and registers itself
 * as the receiver's listener. Player events come in through the onPlayerChange methods, which
 * publish metadata or playback state to the session and re-send the notification. Commands come in
 * by two paths, the session callback (media buttons, play, pause, seek) and
 * onDogMediaButtonReceiver (notification buttons and media-button broadcasts), and both end in
 * calls on the player. Most methods synchronize on this instance because player, mediaSession and
 * mediaNotification are shared between these paths; after destory() the session and notification
 * are null and the guarded methods do nothing.
 */
package kr.ixtevio.lib.zoneplayer.service.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.receiver.DogMediaButtonReceiver;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.PlayerState;

public class DogMediaSession implements DogMediaButtonReceiver.DogMediaButtonListener{

    /**
     * Tag passed to the MediaSessionCompat constructor.
     */
    public static final String TAG_NAME = "MediaSession";

    private Context context = null;
    private Context application = null;
    /**
     * May be null; every use below checks it first.
     */
    private DogPlayer player = null;
    /**
     * Null after destory(); each method that uses it checks for null first.
     */
    protected MediaSessionCompat mediaSession = null;
    private MediaNotification mediaNotification = null;

    public DogMediaSession(Context context, DogPlayer player, Intent activityIntent){
        this.context = context;
        this.application = context.getApplicationContext();
        this.player = player;

        // The session and notification are created before this object registers as the listener,
        // so events reaching onDogMediaButtonReceiver find them set.
        createMediaSession(activityIntent);

        // DogMediaButtonReceiver에 이벤트 수신 리스너를 설정한다.
        DogMediaButtonReceiver.setDogMediaButtonListener(this);
    }

    /**
     * Swaps the player for both this session and its notification, so both act on the same player.
     * The session's published state is not refreshed until the next player event.
     */
    public synchronized void setDogPlayer(DogPlayer player) {
        this.player = player;
        if(mediaNotification != null)
            mediaNotification.setDogPlayer(player);
    }

    protected synchronized void createMediaSession(Intent activityIntent) {

            // The same receiver component is used for the media-button PendingIntent and is passed
            // to the session constructor.
            ComponentName receiver = new ComponentName(context, DogMediaButtonReceiver.class.getName());

            Intent receiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            receiverIntent.setComponent(receiver);

            PendingIntent mediaButtonReceiverIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    0,
                    receiverIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            mediaSession = new MediaSessionCompat(context.getApplicationContext(), TAG_NAME, receiver, mediaButtonReceiverIntent);
            // Asks for both media-button and transport-control delivery to the callback set below.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // The initial playback state comes from the player: playing if it reports playing,
            // paused otherwise, including when there is no player.
            mediaSession.setPlaybackState(getPlaybackStateCompat());
            // mediaSessionCallback is a field initializer, which runs before the constructor body,
            // so it is already set when this constructor-time call reads it.
            mediaSession.setCallback(mediaSessionCallback);
            setSessionActivity(activityIntent);


            // Created last, after the session exists, so getMediaSessionToken() returns the
            // session's token instead of null.
            mediaNotification = MediaNotificationFactory.createMediaNotification(
                    context, getMediaSessionToken(), player, activityIntent);
    }

    /**
     * No-op after destory(), when the session is null.
     */
    public synchronized void setSessionActivity(Intent activityIntent) {
        if(mediaSession != null) {
            // pending intent는 immutable 해야한다.
            mediaSession.setSessionActivity(PendingIntent.getActivity(context, 0, activityIntent,
                    PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * Returns null after destory().
     */
    public synchronized MediaSessionCompat.Token getMediaSessionToken(){

        if(mediaSession != null) {
            return mediaSession.getSessionToken();
        } else {
            return null;
        }
    }

    // MediaSession객체를 활성화시킨다.
    public synchronized void open(){

        // The session must be active to receive media buttons and transport controls. The
        // notification's open() then posts only if it was not already open.
        if(mediaSession != null) {
            mediaSession.setActive(true);
        }

        if(mediaNotification != null) {
            mediaNotification.open();
        }
    }

    // MediaSession객체를 비활성화시킨다.
    public synchronized void close(){

        // Inverse of open(): the notification's close() cancels the posted notification only if it
        // was open.
        if(mediaSession != null) {
            mediaSession.setActive(false);
        }

        if(mediaNotification != null) {
            mediaNotification.close();
        }
    }

    // 자원해제
    public synchronized void destory() {

        // Guarded by the session reference, so a second call does nothing. close() runs first,
        // while mediaNotification is still set, so the posted notification is cancelled before the
        // reference is dropped.
        if(mediaSession != null) {
            close();
            mediaSession.release();
            mediaSession = null;
            mediaNotification = null;
        }
    }

    /**
     * Takes the state from the player's isPlaying(); reports paused when there is no player.
     */
    private synchronized PlaybackStateCompat getPlaybackStateCompat() {
        int playbackState = PlaybackStateCompat.STATE_PAUSED;
        if(player != null && player.isPlaying() == true)
            playbackState = PlaybackStateCompat.STATE_PLAYING;

        return getPlaybackStateCompat(playbackState);
    }

    /**
     * With no player the state is reported at position 0 and speed 1. The advertised actions are
     * the same whatever the state.
     */
    private synchronized PlaybackStateCompat getPlaybackStateCompat(int playbackState) {
        long position = 0;
        float speed = 1;
        if(player != null){
            position = player.currentTime();
            speed = player.getPlaybackSpeed();
        }

        PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY|
                                PlaybackStateCompat.ACTION_PLAY_PAUSE|
                                PlaybackStateCompat.ACTION_FAST_FORWARD|PlaybackStateCompat.ACTION_REWIND|
                                PlaybackStateCompat.ACTION_SEEK_TO);

        state.setState(playbackState, position, speed);

        return state.build();
    }

    /**
     * Builds session metadata from the player, falling back to string resources for a blank title
     * or artist. Album art is added only when the player has a cached bitmap, and the duration is
     * 0 without a player.
     */
    private synchronized MediaMetadataCompat getMediaMetadataCompat() {
        String nowTitle = "";
        String nowArtist = "";
        Bitmap bitmapSong = null;
        long duration = 0;

        if(player != null) {

            bitmapSong = player.getCachedBitmapImage();
            nowTitle = player.getTitle();
            nowArtist = player.getArtist();
            duration = player.duration();
        }

        if(StringUtil.isBlank(nowTitle)) {
            nowTitle = context.getString(R.string.player_noti_no_title);
        }

        if(StringUtil.isBlank(nowArtist)) {
            nowArtist = context.getString(R.string.player_noti_no_artist);
        }

        // Update the current metadata.
        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();

        metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, nowTitle);
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, nowArtist);
        if(bitmapSong != null) {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmapSong);
        }
        metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);

        return metaData.build();
    }

    /**
     * STATE_PREPARED publishes new metadata; STATE_PLAYING and STATE_PAUSED publish a playback
     * state; any other state changes nothing. In each handled case the notification is re-sent,
     * but only while the session exists.
     */
    public synchronized void onPlayerChangePlayerState(PlayerState playerState) {

        switch(playerState) {

            case STATE_PREPARED:

                if (mediaSession != null) {

                    mediaSession.setMetadata(getMediaMetadataCompat());

                    if(mediaNotification != null)
                        mediaNotification.send();
                }

                break;

            case STATE_PLAYING:
            case STATE_PAUSED:

                // The state comes from the event rather than from player.isPlaying(), so the
                // published state matches the event being reported. Position and speed are still
                // read from the player.
                int playbackState = PlaybackStateCompat.STATE_PAUSED;
                if(playerState == PlayerState.STATE_PLAYING)
                    playbackState = PlaybackStateCompat.STATE_PLAYING;

                if(mediaSession != null) {
                    mediaSession.setPlaybackState(getPlaybackStateCompat(playbackState));

                    if(mediaNotification != null)
                        mediaNotification.send();
                }

                break;

            default:

                break;
        }
    }

    /**
     * The state is rebuilt from the player: the speed comes from getPlaybackSpeed() and the play
     * state from isPlaying().
     */
    public synchronized void onPlayerChangePlaybackSpeed(float speed){

        if(mediaSession != null) {
            mediaSession.setPlaybackState(getPlaybackStateCompat());
        }
    }

    /**
     * Player 시간 증가에 따른 이벤트
     * setPlayback은 무겁기 때문에,
     * 위치가 바뀔 때만 업데이트한다.**/
    long mPosition = 0;
    /**
     * mPosition holds the last position divided by 100, and the state is re-published only when
     * that quotient changes. For example, 1234 and 1299 both give 12, so the second call does
     * nothing, while 1300 gives 13 and triggers an update. The argument only decides when to
     * update; the published position is read again from player.currentTime().
     */
    public synchronized void onPlayerChangeCurrentTime(long aPosition) {
        if(mediaSession == null)
            return;

        long position = 0;
        if(aPosition != 0)
            position = aPosition / 100;

        if(mPosition != position) {
            mPosition = position;
            mediaSession.setPlaybackState(getPlaybackStateCompat());
        }
    }

    /**
     * Each command is logged, handed to a matching private synchronized handler so it runs under
     * the same lock as the rest of the class, and then passed to the base implementation.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            log("onCommand, command: " + command);
            super.onCommand(command, extras, cb);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            // Returning true consumes the event. When the handler returns false, the base class's
            // default media-button handling runs instead.
            if(onMediaButtonEventOfMediaSessionCompatCallback(mediaButtonIntent) == true) {
                return true;
            }

            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPlay() {
            log("onPlay");

            onPlayOfMediaSessionCompatCallback();
            super.onPlay();
        }

        @Override
        public void onPause() {
            log("onPause");

            onPauseOfMediaSessionCompatCallback();
            super.onPause();
        }

        @Override
        public void onSeekTo(long pos) {
            log("onSeekTo, pos:" + pos);

            onSeekToOfMediaSessionCompatCallback(pos);
            super.onSeekTo(pos);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            log("onCustomAction, action: " + action);
            super.onCustomAction(action, extras);
        }

    };

    /**
     * 이어폰 등의 미디어 버튼이 클릭되면 이벤트가 여기로 넘어온다.
     * */
    private synchronized boolean onMediaButtonEventOfMediaSessionCompatCallback(Intent mediaButtonIntent){
        // Returns false, which leaves the event to the base class, for a missing intent, an action
        // other than ACTION_MEDIA_BUTTON, a missing key event, no player, or an unhandled key code
        // such as KEYCODE_HEADSETHOOK. Every listed key code returns true, even for the key event
        // it does not act on.
        String action = null;

        if(mediaButtonIntent != null) {
            action = mediaButtonIntent.getAction();
        }

        log("onMediaButtonEvent, action: " + action);

        if(action == null) {
            return false;
        }

        boolean isMediaButtonIntent = action.equals(Intent.ACTION_MEDIA_BUTTON);

        if(isMediaButtonIntent == false) {
            return false;
        }

        KeyEvent ke = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if(ke == null) {
            return false;
        }

        if(player == null) {
            return false;
        }

        int action2 = ke.getAction();
        int keyCode = ke.getKeyCode();

        // 클릭 한 다음 승인 했을때 발생하는 이벤트
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Acts only on key release, but the press also returns true, so the default
                // handling does not act on it either. Plays only when the player is not already
                // playing.
                if (action2 == KeyEvent.ACTION_UP) {
                    log("KEYCODE_MEDIA_PLAY");

                    if (!player.isPlaying()) {
                        player.play();
                    }
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_STOP:
                log("KEYCODE_MEDIA_STOP");
                // Stop is consumed without changing playback.
                return true;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Pause toggles as well: it plays when the player is not playing.
                if (action2 == KeyEvent.ACTION_UP) {
                    log("KEYCODE_MEDIA_PAUSE");
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.play();
                    }
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (action2 == KeyEvent.ACTION_UP) {
                    log("KEYCODE_MEDIA_PLAY_PAUSE");
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.play();
                    }
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_NEXT:

                log("KEYCODE_MEDIA_NEXT");
                // Next seeks forward only when the media-button type setting is 1; otherwise it is
                // consumed with no effect. This case and those below do not check the key action,
                // so they run for each key event delivered.
                int mediaNextButtonType = PlayerSettings.instance().getMediaButtonType();
                if(mediaNextButtonType == 1){

                    player.fastForward();
                }

                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                player.fastForward();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:

                log("KEYCODE_MEDIA_PREVIOUS");

                int mediaPreviousButtonType = PlayerSettings.instance().getMediaButtonType();
                // Same setting rule as next: rewinds only when the type is 1.
                if(mediaPreviousButtonType == 1){

                    player.fastRewind();
                }

                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                player.fastRewind();
                return true;

            default:
                return false;
        }
    }

    /**
     * These play, pause and seek handlers ignore the command when no player is set.
     */
    private synchronized void onPlayOfMediaSessionCompatCallback(){

        if(player != null) {

            player.play();
        }
    }

    private synchronized void onPauseOfMediaSessionCompatCallback(){

        if(player != null) {
            player.pause();
        }
    }

    private synchronized void onSeekToOfMediaSessionCompatCallback(long pos){

        if(player != null) {

            player.seekTo(pos);
        }
    }

    private void log(String aLog) {
        Log.v(">>>>>>", "[MediaSession] " + aLog);
    }

    /**
     * 미디어 버튼 및 알림 버튼의 이벤트를 수신한다.
     * 1. ACTION_MEDIA_BUTTON
     * 2. ACTION_SWAP_DELETE
     * 3. ACTION_CLOSE
     * 4. ACTION_TOGGLE
     * 5. ACTION_FAST_REWIND
     * 6. ACTION_FAST_FORWARD
     * **/
    @Override
    public synchronized void onDogMediaButtonReceiver(Context context, Intent intent) {

        // Both must be set. After destory() mediaNotification is null, so every event here is
        // ignored.
        if(mediaNotification == null || player == null)
            return;

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        log("onDogMediaButtonReceiver, >>>>>>>>>>>>>>>>>> action: " + action);

        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            int keyCode = 0;
            KeyEvent keyEvent = null;
            if (intent != null) {
                keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            }

            if (keyEvent != null) {
                keyCode = keyEvent.getKeyCode();
            }

            int action2 = -1;
            if (keyEvent != null) {
                action2 = keyEvent.getAction();
            }

            // Only the key press is handled here, unlike the session callback, which acts on
            // release. A missing key event leaves action2 at -1, so it is ignored.
            if (action2 != KeyEvent.ACTION_DOWN) {
                return;
            }

            if(player == null)
                return;

            // Headset hook, play, pause and play/pause all toggle based on isPlaying(). Previous
            // and next seek without checking the media-button type setting.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                ) {
                if(player.isPlaying()) {
                    player.pause();
                }else{
                    player.play();
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                if(player != null) {

                    player.fastRewind();
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                if(player != null) {
                    player.fastForward();
                }
            }

        } else if(action.equals(MediaNotification.ACTION_SWAP_DELETE)) {

            log("ACTION_SWAP_DELETE");
            // Only the flag is cleared; nothing is cancelled here. Clearing it lets the delayed
            // open() below post again, since the notification's open() does nothing while the flag
            // is set.
            mediaNotification.setIsOpenPlayerNotification(false);

            boolean cantDelete = PlayerSettings.instance().cantDeleteMediaNotification();

            if(cantDelete) {

                // new Handler() uses the calling thread's Looper, so open() runs on that thread
                // about 1000 ms later; open() also re-activates the session.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        open();
                    }
                }, 1000);
            }

        } else if(action.equals(MediaNotification.ACTION_CLOSE)) {
            log("ACTION_CLOSE");

            boolean cantDelete = PlayerSettings.instance().cantDeleteMediaNotification();

            // When deletion is not allowed, the flag is cleared without cancelling and the
            // notification is re-posted after 1000 ms, replacing it under the same id. Otherwise
            // close() deactivates the session and cancels the notification.
            if(cantDelete) {

                mediaNotification.setIsOpenPlayerNotification(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        open();
                    }
                }, 1000);

            } else {

                close();
            }

        } else if(action.equals(MediaNotification.ACTION_TOGGLE)) {

            log("ACTION_TOGGLE");

            if(player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        } else if(action.equals(MediaNotification.ACTION_FAST_REWIND)) {

            log("ACTION_FAST_REWIND");

            if(player != null) {
                player.fastRewind();
            }
        } else if(action.equals(MediaNotification.ACTION_FAST_FORWARD)) {

            log("ACTION_FAST_FORWARD");

            if(player != null) {
                player.fastForward();
            }
        }
    }
}
