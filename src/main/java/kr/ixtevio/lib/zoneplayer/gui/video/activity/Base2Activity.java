/*
 * Abstract base for the player activity: onCreate builds a DogPlayer from the current intent and
 * the subclass's isAirplaneMode answer, and lifecycle callbacks record created, resumed and
 * destroyed flags. The flags, the player getter and the cached intent are all guarded by the
 * activity's own monitor. setIntent replaces the intent that getIntent returns, and that intent
 * decides whether playback counts as download play or online play. Subclasses supply
 * isAirplaneMode and onBeginPlayer.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayerFactory;
import kr.ixtevio.lib.zoneplayer.service.player.needs.SourceData;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;

public abstract class Base2Activity extends AppCompatActivity implements PlayerDialog.Listener, IntentDataParserListener, BaseInterface, IntentDataDefine {
    public static final String TAG_NAME = "Base2Activity";

    // region >>>>> Variables (Etc Components)
    private boolean isActivityResume = false;
    private boolean isActivityCreated = false;
    private boolean isActivityDestory = false;
    /**
     * Changed only through setIsRunningPlayerStarter; read and written under this activity's
     * monitor.
     */
    private  boolean _isRunningPlayerStarter = false;
    /**
     * Holds the intent from the last setIntent call, or the launch intent once getIntent has been
     * called; null before either.
     */
    private Intent currentIntent = null;
    // endregion

    // region >>>>> Variables (Player)
    protected DogPlayer player2;
    // endregion

    // region >>>>> life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntent here goes through the override below, so the launch intent is cached at this
        // point. isAirplaneMode is called during this super-class onCreate, so a subclass must
        // answer it before its own onCreate body has run.
        player2 = DogPlayerFactory.createDogPlayerCompat(this, getIntent(), isAirplaneMode());

        synchronized (this) {
            isActivityCreated = true;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        synchronized (this){
            isActivityResume = true;
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        synchronized (this){
            isActivityResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        // isActivityDestory is never cleared again in this class, so it stays true for the rest of
        // the instance's life.
        synchronized (this){
            isActivityCreated = false;
            isActivityDestory = true;
        }

        super.onDestroy();
    }
    // endregion

    public boolean isEnablePopupPlayer(){
        // The popup player is offered only on API 26 (O) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        } else {
            return false;
        }
    }

    // region >>>>> support flags method
    /***
     * 배속 기능 사용 여부(변경 불가 항목)
     * **/
    protected boolean isEnableSpeedPlayer() {
        // With no player, speed playback is reported as unsupported.
        if(player2 != null){
            return player2.isEnableSpeed();
        } else {
            return false;
        }
    }

    /***
     * 사운드 플레이어 사용 여부
     * **/
    protected boolean isEnableSoundPlayer() {
        return true;
    }
    // endregion

    // region >>>>> interface method
    public abstract boolean isAirplaneMode();

    public abstract void onBeginPlayer(boolean begin);
    // endregion

    // region >>>>> System.getter/setter
    public synchronized boolean isActivityResume(){
        return isActivityResume;
    }

    public synchronized boolean isActivityCreated(){
        return isActivityCreated;
    }

    public synchronized boolean isActivityDestory(){
        return isActivityDestory;
    }
    // endregion

    // region >>>>> Override Bridge Method
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the flags overload is used with RECEIVER_NOT_EXPORTED, so the receiver
            // does not get broadcasts from other apps. Older versions fall back to the
            // two-argument call.
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }
    // endregion

    // region >>>>> player getter
    public synchronized DogPlayer getPlayer(){
        return player2;
    }

    public boolean isDownloadPlay(){
        // The intent's data host is checked first. If it equals R.string.host_download_play, the
        // result is true even when the player is null. Otherwise the result is true only when the
        // player reports a local file.
        if(getIntent().getData() != null && StringUtil.equals(getIntent().getData().getHost(), getString(R.string.host_download_play))){
            return true;
        } else if(player2 != null && player2.isLocalFile()){
            return true;
        }

        return false;
    }

    public boolean isDownloadPlay(SourceData sourceData){
        // Same host check as above, but it tests the given SourceData instead of player2, so it
        // works before a player is available.
        if(getIntent().getData() != null && StringUtil.equals(getIntent().getData().getHost(), getString(R.string.host_download_play))){
            return true;
        } else if( sourceData != null && sourceData.isLocalFile()){
            return true;
        }

        return false;
    }

    public boolean isOnlinePlay(){
        // Plain negation: a null player with a non-matching intent host counts as online.
        return !isDownloadPlay();
    }
    // endregion

    // region >>>>> player starter
    public synchronized boolean isRunningPlayerStarter(){
        return _isRunningPlayerStarter;
    }

    public synchronized void setIsRunningPlayerStarter(boolean isRunning){
        _isRunningPlayerStarter = isRunning;
    }
    // endregion

    // region >>>>> Log
    protected void log(String text){
        Log.v(">>>>>>", "[" + TAG_NAME + "] " + text);
    }
    // endregion

    // region >>>>> intent data
    @Override
    public synchronized void setIntent(Intent intent){
        super.setIntent(intent);
        // Caching the intent keeps getIntent consistent with the latest intent under the same
        // lock.
        currentIntent = intent;
    }

    @Override
    public synchronized Intent getIntent(){
        // Lazily falls back to the launch intent on the first call.
        if(currentIntent == null){
            currentIntent = super.getIntent();
        }

        return currentIntent;
    }

    public void setRealOnlinePlay(){

    }
    // endregion

    public boolean isUseBookmark(ZonePlayerData playerData){
        // If bookmarkOff is "1", bookmarks are disabled. Any other non-blank value, for example
        // "0", enables them. A null playerData or a blank value defers to the global
        // PlayerSettings choice.
        if(playerData != null && StringUtil.isNotBlank(playerData.bookmarkOff)){
            return !StringUtil.equals(playerData.bookmarkOff, "1");
        } else {
            return PlayerSettings.instance().isUseBookmark();
        }
    }

    public Context getContext(){
        return this;
    }

    // region 커스텀 기능 관련
    public boolean custom_IsVisibleHelpButton() {
        return false;
    }

    public void custom_OnClickHelpButton() {

    }
    // endregion

    // region >>>>> Util
    public Dog2Activity getActivity(){
        // This cast throws ClassCastException unless the concrete activity is a Dog2Activity.
        return (Dog2Activity) this;
    }
    // endregion
}
