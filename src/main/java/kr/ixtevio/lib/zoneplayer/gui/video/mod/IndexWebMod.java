/*
 * Shows the index list of the current play data as a WebView popup over the activity and acts on
 * messages the page sends back. open() builds the WebView, registers a JavaScript bridge named
 * ZonePlayerAPP and loads a bundled HTML page, or loads a JavaScript alert when there is nothing
 * to show. Through postMessage, the page then asks for the list, seeks the player, closes the
 * popup or requests an index URL. close() tears the WebView down and restarts the activity's
 * subtitle listener.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.service.state.TitleType;
import kr.ixtevio.lib.zoneplayer.util.Lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexWebMod {
    private Yesterday2Activity activity;
    private WebView wIndexView;
    private ViewGroup rootView;
    private View indexView;
    /**
     * Bound to the looper of the thread that constructs the mod. close() and the list reply are
     * posted here because bridge methods are called on a WebView thread, not on the one that owns
     * the view.
     */
    Handler handler = new Handler(Looper.myLooper());

    public IndexWebMod(Yesterday2Activity activity) {
        this.activity = activity;
    }

    public void open() {
        // Attached to the decor view's root so the popup overlays the whole window; the layout
        // params below pin it to the bottom at content height.
        rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        indexView = LayoutInflater.from(activity.getApplication()).inflate(R.layout.popup_web_player, null);
        wIndexView = indexView.findViewById(R.id.popWebView);
        WebSettings wSettings = wIndexView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        wSettings.setUseWideViewPort(false);
        wSettings.setLoadWithOverviewMode(false);
        wSettings.setBuiltInZoomControls(false);
        wSettings.setSupportZoom(false);
        wIndexView.setWebViewClient(new WebViewClient());  // 웹뷰 클라이언트 설정

        wIndexView.setWebChromeClient(new PopupWebChromeClient());

        // The page reaches postMessage and showToast under the name ZonePlayerAPP.
        wIndexView.addJavascriptInterface(new MyJavaScriptInterface(), "ZonePlayerAPP");

        // Data with a non-empty index list loads the asset page, with the configured index color
        // as a query parameter. An empty list or missing data loads a javascript: URL instead, and
        // PopupWebChromeClient shows its alert as a native dialog.
        final String uri = isActivityValid(activity) ?
                activity.getZonePlayerData().arrayListIndex.size() > 0 ? "file:///android_asset/indexList.html?color=" + PlayerSettings.instance().getIndexColor() :
                        "javascript:alert('인덱스 목록이 없습니다.');" :
                "javascript:alert('데이터를 불러오는 중 오류가 발생했습니다.');";

        wIndexView.loadUrl(uri);
        wIndexView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams indexViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        );
        indexView.setLayoutParams(indexViewParams);


        rootView.addView(indexView);
    }

    /**
     * An index entry matches when its non-blank url equals either form the page sent, for example
     * "a%20b" as sent or "a b" after decoding; a null list matches nothing.
     */
    private static boolean isIndexUrl(List<IndexData> indexList, String rawUrl, String decodedUrl) {
        if (indexList == null) return false;
        for (IndexData indexData : indexList) {
            if (indexData != null && StringUtil.isNotBlank(indexData.url)
                    && (indexData.url.equals(rawUrl) || indexData.url.equals(decodedUrl))) {
                return true;
            }
        }
        return false;
    }

    boolean isActivityValid(Yesterday2Activity activity) {
        // All three must be non-null before open() reads the index list size.
        return activity != null && activity.getZonePlayerData() != null && activity.getZonePlayerData().arrayListIndex != null;
    }

    public void close() {
        // Loading about:blank and pausing stop page work, and the WebView is detached from its
        // parent before destroy(). The field is nulled so a late list reply skips loadUrl. Because
        // this runs on the handler, calling close() from the bridge is allowed.
        handler.post(() -> {
            if (wIndexView != null) {
                wIndexView.stopLoading();
                wIndexView.clearHistory();
                wIndexView.clearCache(true);
                wIndexView.loadUrl("about:blank");
                wIndexView.onPause();
                wIndexView.removeAllViews();
                wIndexView.destroyDrawingCache();
                if (wIndexView.getParent() != null)
                    ((ViewGroup) wIndexView.getParent()).removeView(wIndexView);
                wIndexView.destroy();
                wIndexView = null;
            }

            if (rootView != null) {
                rootView.removeView(indexView);
                indexView = null;
            }
            activity.scheduleSubtitleListener();
        });
    }

    /**
     * The page sends the time in seconds, and it is converted to milliseconds for seekTo; for
     * example, 90 seeks to 90000.
     */
    private void selectedBookmark(Integer time) {
        DogPlayer player2 = activity.getPlayer();
        if (player2 == null) return;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player2.seekTo(time * 1000);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class PopupWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }
                    )
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }
                    )
                    .setNegativeButton(
                            android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            }
                    )
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }
    }


    public class MyJavaScriptInterface {
        @JavascriptInterface
        public void postMessage(String message) {

            // Every action needs current play data; without it, the message is ignored.
            final ZonePlayerData zpd = activity.getZonePlayerData();
            if (zpd == null) return;

            try {
                JSONObject json = new JSONObject(message);

                if (json.has("action")) {
                    final String action = json.getString("action") != null ? json.getString("action") : null;

                    // Replies by calling the page's onZonePlayerAPP with the action and an object
                    // holding the title and an items array, for example
                    // {"title":"T","items":[{"title":"A","time":"10","url":"u"}]}.
                    if (StringUtil.equals(action, "GetIndexList")) {
                        final List<IndexData> arrayListIndex = zpd.arrayListIndex;
                        if (arrayListIndex != null) {
                            final JSONObject data = new JSONObject();
                            final JSONArray items = new JSONArray();

                            data.put("title", PlayerSettings.instance().getPlayerSourceTitle(activity, zpd, TitleType.NORMAL));
                            for (IndexData indexData : arrayListIndex) {
                                final JSONObject item = new JSONObject();
                                final String title = indexData.title;
                                final String time = indexData.startTime;
                                final String url = indexData.url;

                                item.put("title", title);
                                item.put("time", time);
                                item.put("url", url);

                                items.put(item);
                            }

                            data.put("items", items);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (wIndexView != null)
                                        wIndexView.loadUrl("javascript:onZonePlayerAPP('" + action + "', " + data + ")");
                                }
                            });
                        }
                    } else if (StringUtil.equals(action, "Close")) {
                        close();
                    } else if (StringUtil.equals(action, "MovePlayTime")) {
                        // param is itself a JSON string holding an integer time in seconds.
                        final JSONObject param = new JSONObject(json.getString("param"));
                        final Integer time = param.getInt("time");
                        selectedBookmark(time);
                    } else if (StringUtil.equals(action, "SendURL")) {
                        final JSONObject param = new JSONObject(json.getString("param"));
                        final String url = param.getString("url");

                        // Only URLs listed in the current index, in raw or decoded form, are
                        // fetched. The GET runs on its own thread with the data's cookie, and a
                        // non-blank response is only logged.
                        final String targetUrl = URLDecoder.decode(url, "UTF-8");

                        if (!isIndexUrl(zpd.arrayListIndex, url, targetUrl)) {
                            return;
                        }

                        new Thread(() -> {
                            try {
                                final String response = SafeNetwork.httpGet(activity, targetUrl, zpd.cookie);

                                if (StringUtil.isNotBlank(response)) {
                                    activity.runOnUiThread(() -> {
                                        Lib.log("response: " + response);
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON, a missing param or a non-integer time ends up here, and the
                // message is dropped.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
