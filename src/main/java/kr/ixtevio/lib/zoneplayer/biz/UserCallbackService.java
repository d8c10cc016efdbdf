/*
 * Static helpers send player events back to the host app. Each one builds an Intent for one action
 * string below, limits delivery to the calling Activity's own package, attaches one string extra
 * and sends it. Receivers must register for these exact actions and read the matching key. The
 * Service part holds no state and refuses binding.
 */
package kr.ixtevio.lib.zoneplayer.biz;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCallbackService extends Service {

    // 콜백으로 넘어오는 Activity로 전달되는 인터페이스들의 액션명 (앱에서 리시버 등록시 필요)
    public static final String ACTION_STUDY_HISTORY = "action_study_history";
    public static final String ACTION_CB_PREVIOUS_SOURCE = "ACTION_CB_PREVIOUS_SOURCE";
    public static final String ACTION_CB_NEXT_SOURCE = "ACTION_CB_NEXT_SOURCE";
    public static final String ACTION_RECEIVE_PLAY_DATA = "ACTION_RECEIVE_PLAY_DATA";

    // 콜백으로 넘어오는 Activity로 전달되는 데이터 키값들
    public static final String KEY_STUDY_HISTORY = "key_study_history"; // (콜백) 1. 수강 이력 콜백 데이터 키값
    public static final String KEY_DATA = "KEY_DATA"; // (콜백) 2. 인터페이스 콜백 데이터 키값
    public static final String RECEIVE_PLAY_DATA_LATEST_PLAY = "RECEIVE_PLAY_DATA_LATEST_PLAY"; // (콜백) 3. 최신 재생 정보 콜백 키값  : {"course-id":"000001","lecture-id":"1"}

    /**
     * The study-history payload goes under KEY_STUDY_HISTORY untouched; the caller decides the
     * string's format.
     */
    public static void sendActionStudyHistoryBroadcast(Activity context, String value) {
        Intent intent = new Intent(ACTION_STUDY_HISTORY);
        intent.setPackage(context.getPackageName());    // 앱의 패키지명이 지정되어야 함
        intent.putExtra(KEY_STUDY_HISTORY, value);
        context.sendBroadcast(intent);
    }

    /**
     * The previous and next source callbacks share KEY_DATA, so receivers can tell them apart only
     * by action.
     */
    public static void sendActionCbPreviousSource(Activity context, String jsonData) {
        Intent intent = new Intent(ACTION_CB_PREVIOUS_SOURCE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_DATA, jsonData);
        context.sendBroadcast(intent);
    }

    public static void sendActionCbNextSource(Activity context, String jsonData) {
        Intent intent = new Intent(ACTION_CB_NEXT_SOURCE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_DATA, jsonData);
        context.sendBroadcast(intent);
    }

    /**
     * Builds the JSON text itself, so callers pass the raw ids; the result goes under
     * RECEIVE_PLAY_DATA_LATEST_PLAY with the hyphenated keys course-id and lecture-id.
     */
    public static void sendActionReceivePlayData(Activity context, String courseId, String lectureId) {
        JSONObject json = new JSONObject();
        try {
            json.put("course-id", courseId);
            json.put("lecture-id", lectureId);
        } catch (JSONException e) {
            // If a put fails, nothing is broadcast and the error is only logged, so receivers get
            // no signal at all.
            Log.e(">>>>>", "ERROR: " + "sendActionReceivePlayData");
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(ACTION_RECEIVE_PLAY_DATA);
        intent.setPackage(context.getPackageName());
        intent.putExtra(RECEIVE_PLAY_DATA_LATEST_PLAY, json.toString());
        context.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the static broadcast helpers above do not need
        // a running instance.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
