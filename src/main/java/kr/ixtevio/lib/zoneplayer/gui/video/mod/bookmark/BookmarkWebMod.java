/*
 * Runs a bookmark popup for a video player activity: a WebView loaded from a bundled HTML page is
 * laid over the window's root view and swaps JSON with that page through a JavaScript bridge. The
 * page sends actions to postMessage, and the class answers by calling the page's onZonePlayerAPP
 * function, adding or replacing bookmarks, seeking the player or closing the popup. Bookmarks live
 * in several places that are updated together: a sorted in-memory list used to reject duplicate
 * times, a simple list checked against a limit of 20, the current player data's list, marks on the
 * seek bar and, for local files, rows in the contents database. initView must run before reset or
 * any add, because it creates both lists.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod.bookmark;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.BookmarkSimpleList;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkWebMod {

    /**
     * Set by open and nulled by close, so every posted runnable that touches it checks for null
     * first.
     */
    private WebView wBookmarkView;
    private ViewGroup rootView;
    private View bookmarkView;

    /**
     * Bound to the looper of the thread that builds this object; page calls and teardown are
     * posted through it.
     */
    Handler handler = new Handler(Looper.myLooper());
    /**
     * Kept so the previous toast can be cancelled before a new one is shown, instead of queueing
     * behind it.
     */
    private Toast mToast;

    /**
     * Re-sorted after each insert by addBookmarkItem; its start times are what duplicate checks
     * compare against.
     */
    private ArrayList<BookmarkData> mBookmarkList;
    /**
     * Its size is what the limit of 20 is checked against; after a local-file add it is rebuilt
     * from the database.
     */
    private BookmarkSimpleList mBookmarkSimpleList;
    /**
     * Set only by initList; reset sets it back to null, which makes addBookmarkWeb return early.
     */
    private ZonePlayerData data;

    private Yesterday2Activity activity;
    private ContentsDatabaseImpl cb;
    private BaseSeekBar baseSeekBar;

    public BookmarkWebMod(Yesterday2Activity activity, ContentsDatabaseImpl cb, BaseSeekBar baseSeekBar) {
        this.activity = activity;
        this.cb = cb;
        this.baseSeekBar = baseSeekBar;
    }

    /**
     * Clears the seek bar marks and both lists, then calls initList with null data and an empty
     * list, so nothing is drawn and this.data becomes null.
     */
    public void reset() {
        baseSeekBar.resetSeekBar();

        mBookmarkList.clear();
        mBookmarkSimpleList.clear();
        initList(null, new ArrayList<BookmarkData>());
    }

    public void initView() {
        mBookmarkList = new ArrayList<BookmarkData>();
        mBookmarkSimpleList = new BookmarkSimpleList();
    }

    /**
     * Uses the decor view's root as the parent; if the popup is already attached there, it returns
     * so a second WebView is never stacked.
     */
    public void open() {
        rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        if (bookmarkView != null && rootView.indexOfChild(bookmarkView) != -1) return;

        bookmarkView = LayoutInflater.from(activity.getApplication()).inflate(R.layout.popup_web_player, null);
        // The fixed id lets the activity find the popup in its view tree.
        bookmarkView.setId(Yesterday2Activity.WEB_VIEW_ID);

        wBookmarkView = bookmarkView.findViewById(R.id.popWebView);

        WebSettings settings = wBookmarkView.getSettings();

        // JavaScript must be on for the page and the bridge; wide viewport, overview mode and zoom
        // are off so the page keeps its own layout.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        wBookmarkView.setWebViewClient(new WebViewClient());
        wBookmarkView.setWebChromeClient(new PopupWebChromeClient());
        // The page reaches this object as window.ZonePlayerAPP and talks to it through postMessage
        // with a JSON string.
        wBookmarkView.addJavascriptInterface(new MyJavaScriptInterface(), "ZonePlayerAPP");
        // The page receives the player's colour index as a query parameter.
        wBookmarkView.loadUrl("file:///android_asset/bookmark.html?color=" + PlayerSettings.instance().getIndexColor());
        wBookmarkView.setBackgroundColor(Color.TRANSPARENT);

        rootView.addView(bookmarkView);
    }

    /**
     * Stores the player data and draws one seek-bar mark per bookmark; startTime holds whole
     * seconds as text, and an entry that does not parse is printed and skipped. It does not fill
     * mBookmarkList.
     */
    public void initList(ZonePlayerData data, ArrayList<BookmarkData> arrayListBookmark) {
        this.data = data;
        if (baseSeekBar != null) {
            if (arrayListBookmark.size() > 0) {
                for (BookmarkData i : arrayListBookmark) {
                    try {
                        baseSeekBar.addDrawBookmark2(activity.getApplicationContext(), Integer.parseInt(i.startTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Cancels any toast still showing, so rapid messages replace each other.
     */
    protected void toast(String message) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Adds a bookmark at the current play position, draws it, tells the page, and for local files
     * stores it and reloads the list from the database.
     */
    public void addBookmarkWeb() throws JSONException {
        DogPlayer player = activity.getPlayer();
        ZonePlayerData data = this.data;

        if (player == null || data == null) return;
        // The check is for exactly 20, the same limit shown in the toast.
        if (mBookmarkSimpleList.size() == 20) {
            toast(String.format(activity.getResources().getString(R.string.toast_message_over_bookmark_max), 20));
            return;
        }

        // currentTime is in milliseconds and the bookmark keeps whole seconds, for example 95400
        // ms becomes "95".
        long pos = player.currentTime();
        BookmarkData bookmarkData = new BookmarkData();
        bookmarkData.title = activity.getResources().getString(R.string.bookmark);
        bookmarkData.startTime = Long.toString(pos / 1000);
        bookmarkData.flag = "1";

        // addBookmarkItem returns false when the same second is already in mBookmarkList; then the
        // player data list is left alone, while the mark, toast and page update below still run.
        if (addBookmarkItem(bookmarkData) && data != null) {
            data.arrayListBookmark.add(bookmarkData);
        }
        baseSeekBar.addDrawBookmark2(activity.getApplicationContext(), (int) pos / 1000);
        activity.toast(activity.getResources().getString(R.string.toast_message_add_bookmark));

        // The page receives {"items":[{"title":…,"time":…}]} as the second argument of
        // onZonePlayerAPP.
        final JSONObject jsData = new JSONObject();
        final JSONArray jsArray = new JSONArray();

        JSONObject bm = new JSONObject();
        bm.put("title", bookmarkData.title);
        bm.put("time", bookmarkData.startTime);
        jsArray.put(bm);
        jsData.put("items", jsArray);

        // loadUrl is run through the handler rather than called directly here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wBookmarkView != null) {
                    wBookmarkView.loadUrl("javascript:onZonePlayerAPP('" + "AddBookMark" + "', " + String.valueOf(jsData) + ")");
                }
            }
        });

        // Cleared here and refilled only in the local-file branch, from the rows the database
        // returns.
        mBookmarkSimpleList.clear();
        if (player.isLocalFile()) {
            try {
                cb.addBookmarkData(data.fileID, bookmarkData);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The activity's player data list is replaced by the database's list, so it matches
            // the stored rows.
            ZoneDownloadData item = ContentsDatabaseImpl.getInstance(activity).getFileInfoDetail(data.fileID);
            activity.getZonePlayerData().arrayListBookmark = item.arrayListBookmark;

            for (BookmarkData b : item.arrayListBookmark) {
                mBookmarkSimpleList.add(b);
            }
        }
    }

    /**
     * Adds one bookmark with a title and time from the page, without the toast or page callback of
     * addBookmarkWeb. bookmarkTime must be an integer string of seconds, or parseInt throws a
     * NumberFormatException that is not caught here.
     */
    public void ChangeBookMark(String bookmarkTitle, String bookmarkTime) {
        DogPlayer player = activity.getPlayer();
        ZonePlayerData data = this.data;
        if (mBookmarkSimpleList.size() == 20) {
            toast(String.format(activity.getResources().getString(R.string.toast_message_over_bookmark_max), 20));
            return;
        }
        BookmarkData bookmarkData = new BookmarkData();
        bookmarkData.title = bookmarkTitle;
        bookmarkData.startTime = bookmarkTime;
        bookmarkData.flag = "1";

        if (addBookmarkItem(bookmarkData) && data != null) {
            data.arrayListBookmark.add(bookmarkData);
        }
        baseSeekBar.addDrawBookmark2(activity.getApplicationContext(), Integer.parseInt(bookmarkData.startTime));

        // Like addBookmarkWeb, only local files are written to the database and reread into the
        // simple list.
        if (player.isLocalFile()) {
            try {
                cb.addBookmarkData(data.fileID, bookmarkData);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ZoneDownloadData item = ContentsDatabaseImpl.getInstance(activity).getFileInfoDetail(data.fileID);
            activity.getZonePlayerData().arrayListBookmark = item.arrayListBookmark;
            mBookmarkSimpleList.clear();
            for (BookmarkData b : item.arrayListBookmark) {
                mBookmarkSimpleList.add(b);
            }
        }
    }

    /**
     * Undoes the newest entry: removes the seek-bar mark at the time of the player data list's
     * last bookmark and the last element of each list. It does nothing unless the data list and
     * mBookmarkList both have entries.
     */
    public void cancelBookmarkWeb() {
        ZonePlayerData data = this.data;
        if (data != null && baseSeekBar != null && data.arrayListBookmark.size() > 0 && mBookmarkList.size() > 0) {
            baseSeekBar.removeDrawBookmark2(
                    Integer.parseInt(
                            ((BookmarkData) this.data.arrayListBookmark.get(this.data.arrayListBookmark.size() - 1)).startTime
                    )
            );
            mBookmarkList.remove(mBookmarkList.size() - 1);
            this.data.arrayListBookmark.remove(this.data.arrayListBookmark.size() - 1);
            if (mBookmarkSimpleList.size() > 0) {
                mBookmarkSimpleList.remove(mBookmarkSimpleList.get(mBookmarkSimpleList.size() - 1));
            }
        }
    }

    /**
     * Posted through the handler; tears down the WebView step by step (stop, clear, blank page,
     * pause, detach, destroy), then removes the popup from the root view and resumes the
     * activity's subtitle listener.
     */
    public void close() {
        handler.post(() -> {
            if (wBookmarkView != null) {

                wBookmarkView.stopLoading();
                wBookmarkView.clearHistory();
                wBookmarkView.clearCache(true);
                wBookmarkView.loadUrl("about:blank");
                wBookmarkView.onPause();
                wBookmarkView.removeAllViews();
                wBookmarkView.destroyDrawingCache();

                // The WebView is detached from its parent before destroy is called.
                if (wBookmarkView.getParent() != null) {
                    ((ViewGroup) wBookmarkView.getParent()).removeView(wBookmarkView);
                }
                wBookmarkView.destroy();

                wBookmarkView = null;
            }

            if (rootView != null) {
                rootView.removeView(bookmarkView);
                bookmarkView = null;
            }
            activity.scheduleSubtitleListener();
        });
    }

    /**
     * Returns true and inserts in sorted order only when no stored bookmark has the same startTime
     * text; the compare is on strings, so "95" and "095" count as different.
     */
    public boolean addBookmarkItem(BookmarkData bookmarkData) {
        for (int i = 0; i < mBookmarkList.size(); i++) {
            if (Objects.equals(mBookmarkList.get(i).startTime, bookmarkData.startTime)) return false;
        }
        // maxId follows the highest index seen among inserted bookmarks.
        if (bookmarkData.index > maxId) maxId = bookmarkData.index;
        mBookmarkList.add(bookmarkData);
        patchSortBookmarkList();
        return true;
    }

    /**
     * Starts at -1, below any index added.
     */
    private int maxId = -1;

    /**
     * Seeks to the given second (converted to milliseconds) and closes the popup; the work runs on
     * the UI thread because the call comes from the bridge.
     */
    private void selectedBookmark(final Integer integer) {
        final DogPlayer player = activity.getPlayer();
        if (player == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.seekTo(integer * 1000);
                    close();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ordering comes from BookmarkData's natural order.
     */
    private void patchSortBookmarkList() {
        Collections.sort(mBookmarkList);
    }


    /**
     * Shows the page's alert and confirm calls as native dialogs; returning true tells the WebView
     * the dialog is handled, and it waits until result is confirmed or cancelled.
     */
    private class PopupWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Not cancellable, so the only way out is OK, which confirms the result.
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelBookmarkWeb();
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }
    }

    /**
     * Its annotated methods are called by the WebView from a thread other than the main one, which
     * is why the actions below post their UI work.
     */
    public class MyJavaScriptInterface {

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void postMessage(String param) {
            // Expects {"action":…, "param":…}; unknown actions are ignored and malformed JSON is
            // printed and dropped.
            try {
                JSONObject jsonObject = new JSONObject(param);
                if (jsonObject.has("action")) {
                    String key = jsonObject.getString("action") != null ? jsonObject.getString("action") : null;

                    // Reads the activity's player data, not this.data, and sends every bookmark in
                    // it to the page in the same items format used by addBookmarkWeb.
                    if (StringUtil.equals(key, "GetBookMarkList")) {
                        List<BookmarkData> data = activity.getZonePlayerData().arrayListBookmark;
                        if (data != null) {
                            final JSONObject jsData = new JSONObject();
                            final JSONArray jsArray = new JSONArray();

                            for (BookmarkData bm : data) {
                                JSONObject item = new JSONObject();
                                item.put("title", bm.title);
                                item.put("time", bm.startTime);
                                jsArray.put(item);
                            }
                            jsData.put("items", jsArray);
                            final String actionName = key;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (wBookmarkView != null) {
                                        wBookmarkView.loadUrl("javascript:onZonePlayerAPP('" + actionName + "', " + String.valueOf(jsData) + ")");
                                    }
                                }
                            });
                        }

                    } else if (StringUtil.equals(key, "Close")) {

                        // close posts its own teardown, so it can be called from here directly.
                        close();

                    } else if (StringUtil.equals(key, "AddBookMark")) {

                        // Run on the main looper because addBookmarkWeb shows toasts and draws on
                        // the seek bar; a JSONException is rethrown unchecked there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addBookmarkWeb();
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });

                    } else if (StringUtil.equals(key, "ChangeBookMark")) {

                        // Posted to the main looper, like AddBookMark. The whole list is replaced:
                        // the in-memory lists, the seek bar marks and, for local files, the stored
                        // rows are cleared before each incoming bookmark is re-added through
                        // ChangeBookMark.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // data here is the outer field set by initList.
                                data.arrayListBookmark.clear();
                                mBookmarkList.clear();
                                baseSeekBar.resetSeekBar();

                                if (activity.getPlayer().isLocalFile()) {
                                    cb.deleteBookmarkByFileID(data.fileID);
                                }

                                // param is read as text and parsed again, and its "bookmarks"
                                // value is read as text and parsed again as an array.
                                String jsonParams = jsonObject.getString("param");
                                JSONObject jsonObjParam = new JSONObject(jsonParams);
                                String objString = jsonObjParam.getString("bookmarks");

                                JSONArray bookmarksArray = new JSONArray(objString);
                                if (bookmarksArray.length() > 0) {
                                    for (int i = 0; i < bookmarksArray.length(); i++) {
                                        JSONObject bookmark = bookmarksArray.getJSONObject(i);
                                        String bookmarkTitle = bookmark.getString("title");
                                        String bookmarkTime = bookmark.getString("time");
                                        // Each entry goes through ChangeBookMark, which stops
                                        // adding at 20 in the simple list.
                                        ChangeBookMark(bookmarkTitle, bookmarkTime);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });

                    } else if (StringUtil.equals(key, "MovePlayTime")) {

                        // time is whole seconds; a missing or non-numeric time throws a
                        // JSONException that the outer catch prints.
                        String jsonParams = jsonObject.getString("param");
                        JSONObject jsonObjParam = new JSONObject(jsonParams);
                        Integer currentTime = jsonObjParam.getInt("time");
                        selectedBookmark(currentTime);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
