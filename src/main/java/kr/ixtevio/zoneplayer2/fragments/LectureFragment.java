/*
 * Lists the lectures of one course that are stored on the device, plays a chosen lecture, deletes
 * lectures after confirmation and uploads saved learning records. The course comes from the query
 * parameters of the Uri in the intent handed over through getInstance(Bundle). onResume reads
 * site-id and course-id from that Uri, loads the matching rows from the database into the adapter
 * and wires the send button. Playback runs from onItemSelectedListener through playContents, which
 * checks storage and expiry and then either calls startPlayIntent directly or first runs
 * DRMAuthAsyncTask, whose result goes through parseDRMResponse. Background work reports back on
 * the main thread through onPostExecute or handler posts, and the confirmation dialog answers
 * through onDialog.
 */
package kr.ixtevio.zoneplayer2.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.ixtevio.lib.zonedrm.CertificateInfo;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.BaseProvider;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.data.LMSProvider;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.components.LectureAdapter;
import kr.ixtevio.zoneplayer2.interfaces.IBackPressedListener;
import kr.ixtevio.zoneplayer2.widgets.CustomDialog;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperCallback;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperExtension;
import kr.ixtevio.zoneplayer2.widgets.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectureFragment extends Fragment implements IBackPressedListener, IntentDataDefine,
        BaseInterface, BaseDialogListener, LectureAdapter.LectureAdapterListener {

    /**
     * Read from the "site-id" query parameter in onResume. onBackPressed uses it to build the
     * course-list intent.
     */
    private String mSiteID;
    /**
     * Read from the "course-id" query parameter in onResume. It filters the saved learning records
     * sent by requestSavedLmsData, and whether it is blank decides the flag passed to
     * updateFileInfoSeq.
     */
    private String mCourseID;
    private RecyclerView mLectureRecycledView;
    private LectureAdapter mAdapter;
    private ItemTouchHelperExtension.Callback mHelperCallback;
    private ItemTouchHelperExtension mItemTouchHelper;
    private ProgressDialog mProgressingDialog;

    /**
     * Send button for saved learning records. It only gets a click listener in onResume, and only
     * when the intent carries a data Uri.
     */
    View tvLmsSend;
    /**
     * Handed to the adapter in initView and cleared in onDestroy. It starts empty; onResume fills
     * the adapter through updateList with a list fresh from the database.
     */
    private ArrayList<ZoneDownloadData> mListLecture = new ArrayList<>();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. requestSavedLmsData uses it to show toasts and close the waiting dialog from
     * its background thread.
     */
    Handler handler = new Handler();

    private ContentsDatabaseImpl mDB;

    /**
     * Filled in onPause and written back to the RecyclerView in onResume.
     */
    private int mScrolledY = 0; // 스크롤 위치 저장 변수

    /**
     * Its data Uri carries the course parameters read by onResume and setCourseTitle. It is null
     * when the fragment was obtained through getInstance() with no bundle.
     */
    private Intent mIntent = null;
    /**
     * One shared fragment object, reused by both getInstance methods across navigations.
     */
    private static LectureFragment instance;

    /**
     * Creates the shared fragment on the first call. Later calls reset mIntent to null, so a
     * course intent left from an earlier navigation is dropped unless getInstance(Bundle) sets a
     * new one.
     */
    public static LectureFragment getInstance() {
        if (instance == null) {
            instance = new LectureFragment();
        } else {
            instance.mIntent = null;
        }
        return instance;
    }

    /**
     * Goes through getInstance(), which clears mIntent, and then takes the "intent" parcelable
     * from the bundle. onBackPressed stores its intent under the same key. A null bundle leaves
     * mIntent null.
     */
    public static LectureFragment getInstance(Bundle bundle) {
        instance = getInstance();
        if (bundle != null) {
            instance.mIntent = bundle.getParcelable("intent");
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database handle must be set before initView and onResume, because onResume uses it
        // to load the lecture rows.
        mDB = ContentsDatabaseImpl.getInstance(getContext());
        return initView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is null before the view is built and after onDestroy, so the whole refresh,
        // including restoring the scroll position, is skipped then.
        if (mAdapter != null) {
            if (mIntent != null && mListLecture != null) {
                Uri uri = mIntent.getData();
                if (uri != null) {
                    mSiteID = uri.getQueryParameter("site-id");
                    mCourseID = uri.getQueryParameter("course-id");
                    // Replaces the adapter contents with the stored rows for this site and course
                    // each time the fragment resumes. Changes made while it was paused therefore
                    // show up here.
                    ArrayList<ZoneDownloadData> list = mDB.getAllFileInfoDetail(mSiteID, mCourseID, false);
                    mAdapter.updateList(list);

                    if (tvLmsSend != null) {
                        tvLmsSend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the thread-pool executor so the upload can run in parallel
                                // with other AsyncTasks instead of waiting behind them on the
                                // default serial executor.
                                new LmsSendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                }
            }
            // Writes back the offset saved in onPause.
            mLectureRecycledView.setScrollY(mScrolledY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here and written back in onResume.
        mScrolledY = mLectureRecycledView.getScrollY();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the list and dropping the adapter makes the mAdapter null checks in onResume
        // and in DeleteItemAsyncTask.onPostExecute skip work after destruction.
        if (mListLecture != null) {
            mListLecture.clear();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks MainActivity for the course-list screen. The intent for the current site, with an
        // empty course-id, goes under the "intent" key, which getInstance(Bundle) reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", makeCourseIntent(mSiteID));
        ((MainActivity)getActivity()).switchFragment(12, bundle);
    }

    @Override
    public void onDialog(int requestCode, int itemIndex, int resultCode) {
        // Request code 16 comes from dialogDeleteItem, and itemIndex is the adapter position
        // passed there. Only resultCode 1 starts deletion; any other result keeps the item.
        switch (requestCode) {
            case 16:
                if (resultCode == 1) {
                    new DeleteItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemIndex);
                }
                break;
        }
    }

    @Override
    public void onItemSelectedListener(int position) {
        // Looks up the full stored record by the item's fileID, and that record, not the adapter
        // item, is what gets played.
        ZoneDownloadData item = mAdapter.getItem(position);
        playContents(ContentsDatabaseImpl.getInstance(getActivity()).getFileInfoDetail(item.fileID));
    }

    @Override
    public void onDeleteSelectedListener(int position) {
        dialogDeleteItem(position);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {

        // Builds the header, the send button and the list. setHasFixedSize tells the RecyclerView
        // that adapter changes do not change its own size.
        View rootView = inflater.inflate(R.layout.fragment_lecture, container, false);

        setCourseTitle(rootView);

        tvLmsSend = rootView.findViewById(R.id.tv_lms_send);

        mLectureRecycledView = (RecyclerView) rootView.findViewById(R.id.rv_lecture);
        mLectureRecycledView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mLectureRecycledView.setHasFixedSize(true);

        mAdapter = new LectureAdapter(getContext());
        mAdapter.setOnSelectedListener(this);
        mLectureRecycledView.setAdapter(mAdapter);
        mLectureRecycledView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLectureRecycledView.setItemAnimator(new DefaultItemAnimator());

        // The swipe helper is attached so rows can be swiped. The adapter then reports play or
        // delete choices through the LectureAdapterListener methods.
        mHelperCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mLectureRecycledView);

        // The adapter starts with the empty list. Real rows arrive later in onResume.
        mAdapter.setCourseList(mListLecture);

        return rootView;
    }

    private void setCourseTitle(View rootView) {
        // Without an intent there are no course parameters, so the header views keep their layout
        // defaults.
        if (mIntent == null) {
            return;
        }

        CircleImageView ivThumb = (CircleImageView) rootView.findViewById(R.id.iv_course_thumb);
        TextView tvTeacher = (TextView) rootView.findViewById(R.id.tv_teacher);
        TextView tvCourseName = (TextView) rootView.findViewById(R.id.tv_course_name);
        TextView tvEndTime = (TextView) rootView.findViewById(R.id.tv_end_time);

        Uri uri = mIntent.getData();
        String teacherName = uri.getQueryParameter("teacher-name");
        String courseName = uri.getQueryParameter("course-name");
        String isCert = uri.getQueryParameter("is-cert");
        String endTime = uri.getQueryParameter("end-time");
        String remainTime = uri.getQueryParameter("remain-time");
        String imageFilePath = uri.getQueryParameter("course-image");

        if (StringUtil.isNotBlank(imageFilePath)) {
            Picasso.with(getContext())
                    .load("file://" + imageFilePath)
                    .placeholder(AppCompatResources.getDrawable(getContext(), R.drawable.ic_account_circle))
                    .into(ivThumb);
        }
        if (StringUtil.isNotBlank(teacherName)) {
            tvTeacher.setText(teacherName);
        } else {
            tvTeacher.setText("");
        }

        tvCourseName.setText(courseName);

        // When both end-time and remain-time are present, the text is "end label: end-time remain
        // label: remain-time" followed by the day suffix, whatever is-cert holds. If either is
        // missing, the text is "-" when is-cert is "1", and the no-expiry string otherwise.
        if (StringUtil.equals(isCert, "1")) {
            if (StringUtil.isNotBlank(endTime) && StringUtil.isNotBlank(remainTime)) {
                tvEndTime.setText(getString(R.string.end_time) + ": " + endTime + " " + getString(R.string.remain_time) + ": " + remainTime + getString(R.string.day));
            } else {
                tvEndTime.setText("-");
            }
        } else {
            if (StringUtil.isNotBlank(endTime) && StringUtil.isNotBlank(remainTime)) {
                tvEndTime.setText(getString(R.string.end_time) + ": " + endTime + " " + getString(R.string.remain_time) + ": " + remainTime + getString(R.string.day));
            } else {
                tvEndTime.setText(getString(R.string.no_expired));

            }
        }
    }

    /**
     * Takes seconds since the epoch, multiplies them into milliseconds and formats the local date
     * as yyyy.MM.dd. Calendar months start at zero, hence the +1. For example, 86400 gives
     * 1970.01.02 in a UTC zone.
     */
    private String getFormatDate(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);

        int yyyy = calendar.get(Calendar.YEAR);
        int MM = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DATE);

        return String.format("%04d.%02d.%02d", yyyy, MM + 1, dd);
    }

    /**
     * Returns local midnight of the current day as seconds since the epoch. For example, at 15:30
     * it returns the value for 00:00:00 of that date, so expiry checks work at whole-day
     * granularity.
     */
    private long getTodayZeroHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),	calendar.get(Calendar.DATE), // Date
                0, // Hour
                0, // Minute
                0); // Second
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis()/1000;
    }

    private Intent makeCourseIntent(String siteId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_zone_player))
                .authority(getString(R.string.host_course_list))
                .appendQueryParameter("site-id", siteId)
                .appendQueryParameter("course-id", "");

        Intent intent = null;

        try {
            // A URI without the intent: prefix parses into an ACTION_VIEW intent carrying that URI
            // as its data. The package is then pinned to this app. On URISyntaxException the
            // method returns null.
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
            intent.setPackage(getContext().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Renumbers lectures in list order: the first item gets lectureSeq 0, the second 1, and so on,
     * and each one is written back with updateFileInfoSeq. The flag is true when mCourseID is
     * blank.
     */
    private class UpdateItemAsyncTask extends AsyncTask<ArrayList<ZoneDownloadData>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ArrayList<ZoneDownloadData>... params) {

            if (params != null && params[0] != null) {
                // The clone copies the list, not its items, so the lectureSeq values set below are
                // also visible through the caller's list.
                ArrayList<ZoneDownloadData> listCopy = (ArrayList<ZoneDownloadData>) params[0].clone();
                int seq = 0;
                for (ZoneDownloadData updateItem : listCopy) {
                    updateItem.lectureSeq = seq;
                    mDB.updateFileInfoSeq(updateItem, StringUtil.isBlank(mCourseID));
                    seq++;
                }
            }

            return null;
        }
    }

    public void playContents(ZoneDownloadData zoneDownloadData) {

        String filePath = zoneDownloadData.filePath;

        // Chooses the external SD root when the file path contains it, and the internal root
        // otherwise. That root is then checked for availability.
        String pathForSaving = StringUtil.contains(filePath, ContentFileManager.getInstance(getContext()).mExtSDCardPath) ?
                ContentFileManager.getInstance(getContext()).mExtSDCardPath : ContentFileManager.getInstance(getContext()).mIntSDCardPath;

        // 파일이 있는 메모리를 사용할 수 없는 경우
        if (!ContentFileManager.getInstance(getContext()).isAvailSpace(pathForSaving)) {
            dialogNoExtSDCard();
            return;
        }

        // An expired lecture shows the invalid-term dialog and is not played.
        if (!isValidCert2(zoneDownloadData)) {
            dialogInvalidCertTerm();
            return;
        }

        // isCert 0 plays the file directly. 1 or 2 plays through the local HTTP server. 5, 6 or 7
        // goes through DRMAuthAsyncTask, which contacts the DRM server only when drmURL is set and
        // the allow-non-DRM setting is off. Any other value does nothing.
        if (zoneDownloadData.isCert == 0) {
            String playURL = "file://" + zoneDownloadData.filePath;
            startPlayIntent(zoneDownloadData, playURL);
        } else if (zoneDownloadData.isCert == 1 || zoneDownloadData.isCert == 2) {
            String playURL = "http://localhost:" + IMGApplication.mZoneHttpDPort + zoneDownloadData.filePath;
            startPlayIntent(zoneDownloadData, playURL);
        } else if (zoneDownloadData.isCert == 5 ||
                zoneDownloadData.isCert == 6 ||
                zoneDownloadData.isCert == 7) {
            if (StringUtil.isNotBlank(zoneDownloadData.drmURL)) {
                // 예외 처리 모드가 설정되어 있으면 DRM 인증 없이 재생한다.
                if (ConfigurationManager.getAllowNonDRMAuth(getContext())) {
                    new DRMAuthAsyncTask(zoneDownloadData.isCert, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zoneDownloadData);
                } else {
                    // DRM 인증에 성공해야 재생된다.
                    new DRMAuthAsyncTask(zoneDownloadData.isCert, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zoneDownloadData);
                }
            } else {
                // DRM URL이 없을 경우
                new DRMAuthAsyncTask(zoneDownloadData.isCert, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zoneDownloadData);
            }
        }
    }

    /**
     * Reads the certificate stored for the content. It is valid only while today's local midnight,
     * in seconds, is before certInfo.endDate. A missing certificate counts as invalid.
     */
    private boolean isValidCert(String contentsPath) {
        LibZoneDRM libZoneDRM = new LibZoneDRM(getContext());
        CertificateInfo certInfo = libZoneDRM.getLocalCertificate(contentsPath);
        if (certInfo == null) {
            return false;
        }

        if (getTodayZeroHour() < certInfo.endDate) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isValidCert2(ZoneDownloadData zoneDownloadData) {
        // A certEndTime of 0 means there is no end date.
        if (zoneDownloadData.certEndTime == 0) {
            return true;
        }

        // The comparison is strict. If certEndTime equals today's midnight, the lecture is already
        // invalid on that day.
        if (getTodayZeroHour() < zoneDownloadData.certEndTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the optional DRM check off the main thread and then starts playback. isCertCode chooses
     * the play URL form and needDRMAuth chooses whether the server response is checked.
     */
    private class DRMAuthAsyncTask extends AsyncTask<ZoneDownloadData, Void, JSONObject> {

        /**
         * Set on the background thread and read by parseDRMResponse on the main thread.
         */
        private ZoneDownloadData data;
        private boolean needDRMAuth;
        private int isCertCode;

        DRMAuthAsyncTask(int isCertCode, boolean needDRMAuth) {
            this.isCertCode = isCertCode;
            this.needDRMAuth = needDRMAuth;
        }

        @Override
        protected JSONObject doInBackground(ZoneDownloadData... params) {
            // Without authentication the task only keeps the item. parseDRMResponse then skips the
            // response check and plays it.
            if (!needDRMAuth) {
                this.data = params[0];
                return null;
            }

            // If the fragment has lost its context, the task returns null with data unset.
            // parseDRMResponse treats that as an auth error before it touches data.
            if (getContext() == null || params == null || params[0] == null) {
                return null;
            }
            this.data = params[0];

            // The request identifies site, user and device. ext-info is URL-encoded as UTF-8 and
            // sent as an empty string when blank.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("site-id", data.siteID);
            headers.put("user-id", data.userID);
            try {
                headers.put("ext-info", URLEncoder.encode(StringUtil.isNotBlank(data.extInfo) ? data.extInfo : "", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            headers.put("status", "1");
            headers.put("mode", "DRM");
            headers.put("device-id", Lib.getDeviceUUID(getContext()));
            headers.put("device-model", Lib.getModelName());
            headers.put("device-os", "Android");
            headers.put("os-version", Lib.getOsName());
            headers.put("app-version", Lib.getAppVersionName(getContext()));

            Date date = new Date();
            // Timestamp in the device's default time zone, in the form 2000-01-31 13:05:09.
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            headers.put("time-stamp", simpleDateFormat.format(date).toString());

            String httpResponseBodyAsString = null;
            JSONObject response = null;
            // The configuration setting picks the OkHttp path or the HttpURLConnection path. Both
            // leave a body string, or null when there is no response or body.
            if (ConfigurationManager.getHttpConnectingMode(getContext())) { // OkHttp
                OkHttpResponse okHttpResponse = null;
                try {
                    okHttpResponse = HttpUtil.with().get2(data.drmURL, null, headers);
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    e.printStackTrace();
                }

                if (okHttpResponse != null && okHttpResponse.getHttpResponseBody() != null) {
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    httpResponseBodyAsString = new String(okHttpResponse.getHttpResponseBody());
                }
            } else { // HttpURLConnection
                SimpleHttpResponse simpleHttpResponse = HttpUtil.with().get(data.drmURL, null, headers);
                if (simpleHttpResponse != null && simpleHttpResponse.getHttpResponseBody() != null) {
                    httpResponseBodyAsString = simpleHttpResponse.getHttpResponseBodyAsString();
                }
            }

            // A body that is not a JSON object leaves the response null, which counts as an auth
            // error when authentication is required.
            if (httpResponseBodyAsString != null) {
                try {
                    response = new JSONObject(httpResponseBodyAsString);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Runs on the main thread, so parseDRMResponse can show dialogs and start activities.
            super.onPostExecute(jsonObject);

            parseDRMResponse(jsonObject);
        }

        private String makeDRMAuthURL(ZoneDownloadData data) {
            String URL = null;
            if (data != null && StringUtil.isNotBlank(data.userID) && StringUtil.isNotBlank(data.drmURL)) {
                String symbol = "?";
                if (data.drmURL.contains("?")) {
                    symbol = "&";
                }

                String extInfo = "";
                if (StringUtil.isNotBlank(data.extInfo)) {
                    try {
                        extInfo = URLEncoder.encode(data.extInfo, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        extInfo = data.extInfo;
                    }
                }

                URL = data.drmURL + symbol +
                        "site-id" + "=" + data.siteID + "&" +
                        "user-id" + "=" + data.userID + "&" +
                        "ext-info" + "=" + extInfo + "&" +
                        "device-id" + "=" + Lib.getDeviceUUID(getContext());
            }
            return URL;
        }

        private void parseDRMResponse(JSONObject jsonObject) {
            // The task can finish after the fragment is detached. Then no dialog or playback is
            // started.
            if (!isAdded()) {
                return;
            }
            if (needDRMAuth) {
                if (jsonObject == null) {
                    dialogDRMError(getResources().getString(R.string.dialog_drm_auth_error));
                    return;
                }

                try {
                    // Missing keys become null. A null code does not equal "0", so a response
                    // without code still plays. For example, {"code":"1"} plays, while
                    // {"code":"0","message":"m"} shows "m".
                    String code = jsonObject.has("code") ? jsonObject.getString("code") : null;
                    String message = jsonObject.has("message") ? jsonObject.getString("message") : null;

                    if (StringUtil.equals(code, "0")) {
                        dialogDRMError(message);
                        return;
                    }
                } catch (JSONException e) {
                    dialogDRMError(getResources().getString(R.string.dialog_drm_auth_error) + e.getMessage());
                    return;
                }
            }

            // Code 5 plays the file directly. Codes 6 and 7 play through the local HTTP server.
            if (isCertCode != 5) {
                String playURL = "http://localhost:" + IMGApplication.mZoneHttpDPort + data.filePath;
                startPlayIntent(data, playURL);
            } else {
                String playURL = "file://" + data.filePath;
                startPlayIntent(data, playURL);
            }
        }
    }

    private void startPlayIntent(ZoneDownloadData data, String playURL) {

        // Starting an activity needs an attached fragment and activity.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Builds one JSON object with the identifiers, a single-entry "mrls" array holding the
        // play URL, optional subtitle and bookmark arrays, and the LMS, DRM and auth fields. It
        // passes the object to the player as the URL-encoded query of the download-play URI.
        JSONObject jsonObject = new JSONObject();
        String encodedData = null;
        try {
            jsonObject.put("code", "1");
            jsonObject.put("site-id", data.siteID);
            jsonObject.put("course-id", data.courseID);
            jsonObject.put("lecture-id", data.lectureID);
            jsonObject.put("user-id", data.userID);

            JSONArray mrlsArray = new JSONArray();
            JSONObject mrls1 = new JSONObject();
            mrls1.put("url", playURL);
            // A blank quality name falls back to a fixed default label.
            mrls1.put("title", StringUtil.isNotBlank(data.videoQualityName) ? data.videoQualityName : "일반");
            mrlsArray.put(mrls1);
            jsonObject.put("mrls", mrlsArray);

            jsonObject.put("play-title", data.lectureName);

            if (data.arrayListSubtitles != null && data.arrayListSubtitles.size() > 0) {
                JSONArray subtitlesList = new JSONArray();
                for (SubtitlesData subtitlesData : data.arrayListSubtitles) {
                    JSONObject subtitles = new JSONObject();
                    subtitles.put("subtitles-url", subtitlesData.subtitlesURL);
                    subtitles.put("subtitles-path", subtitlesData.subtitlesPath);
                    subtitles.put("subtitles-charset", subtitlesData.subtitlesCharSet);
                    subtitles.put("subtitles-title", subtitlesData.subtitlesTitle);
                    subtitlesList.put(subtitles);
                }
                jsonObject.put("subtitles-list", subtitlesList);
            }

            jsonObject.put("lms-url", data.lmsURL);
            jsonObject.put("lms-time", data.lmsTime);
            jsonObject.put("play-cur-time", data.playCurTime);
            jsonObject.put("progress-time", data.progressTime);
            jsonObject.put("progress-time-exit", data.progressTimeExit);

            if (data.arrayListBookmark != null && data.arrayListBookmark.size() > 0) {
                JSONArray bookmarkList = new JSONArray();
                for (BookmarkData bookmarkData : data.arrayListBookmark) {
                    JSONObject bookmarkObject = new JSONObject();
                    bookmarkObject.put("title", bookmarkData.title);
                    bookmarkObject.put("time", bookmarkData.startTime);
                    bookmarkList.put(bookmarkObject);
                }
                jsonObject.put("bookmark-list", bookmarkList);
            }

            jsonObject.put("ext-info", data.extInfo);
            jsonObject.put("drm-url", data.drmURL);
            jsonObject.put("drm-time", data.drmTime);
            jsonObject.put("is-cert", data.isCert);
            jsonObject.put("file-id", data.fileID);
            jsonObject.put("alert-play", data.alertPlay);
            jsonObject.put("alert-play-msg", data.alertPlayMsg);
            jsonObject.put("prev-data", data.prevData);
            jsonObject.put("next-data", data.nextData);
            jsonObject.put("auth-url", data.authURL);
            jsonObject.put("auth-time", data.authTime);
            jsonObject.put("json_column", data.jsonColumn);

            // Encodes the whole JSON text as one query value, for example {"code":"1"} becomes
            // %7B%22code%22%3A%221%22%7D. encodedQuery below inserts it without encoding it again.
            encodedData = URLEncoder.encode(jsonObject.toString(), "UTF-8");

        } catch (JSONException | UnsupportedEncodingException e) {
            // If building or encoding fails, encodedData stays null and the URI is built without
            // that data.
            e.printStackTrace();
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_zone_player))
                .authority(getString(R.string.host_download_play))
                .encodedQuery(encodedData);

        Intent intent = null;
        try {
            intent = Intent.parseUri(builder.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // A failed parse leaves intent null and nothing is launched.
        if (intent != null) {
            try {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no activity handles the intent, opens the store URL with this app's package
                // name appended.
                Uri marketLaunch = Uri.parse(getResources().getString(R.string.url_play_store) + intent.getPackage());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketLaunch);
                startActivity(marketIntent);
            }
        }
    }

    /**
     * Shows the waiting dialog, then deletes the lecture's file and database row off the main
     * thread. Afterwards it removes the item from the adapter, goes back to the course list when
     * none are left, and closes the dialog.
     */
    private class DeleteItemAsyncTask extends AsyncTask<Integer, Void, ArrayList<ZoneDownloadData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();

        }

        @Override
        protected ArrayList<ZoneDownloadData> doInBackground(Integer... params) {
            ArrayList<ZoneDownloadData> listDeleteData = new ArrayList<>();
            // The position is the one passed through the confirmation dialog. A null item leaves
            // the delete list empty, so nothing is deleted.
            ZoneDownloadData data = mAdapter.getItem(params[0]);
            if (data != null) {
                listDeleteData.add(data);
            }

            for (ZoneDownloadData deleteItem : listDeleteData) {
                ContentFileManager.getInstance(getActivity()).deleteFile(deleteItem.filePath);
                ContentsDatabaseImpl.getInstance(getActivity()).deleteFileInfoDetail(data);
                try {
                    // Each deletion is followed by a 400 ms pause.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return listDeleteData;
        }

        @Override
        protected void onPostExecute(ArrayList<ZoneDownloadData> deleteData) {
            super.onPostExecute(deleteData);

            // mAdapter is null if the fragment was destroyed while the task ran.
            if (deleteData != null && mAdapter != null) {
                for (ZoneDownloadData data : deleteData) {
                    mAdapter.removeItem(data);
                }
            }

            // Deleting the last lecture returns to the course list.
            if (mAdapter != null && mAdapter.getItemCount() == 0) {
                onBackPressed();
            }
            dismissWaiting();
        }
    }

    private void dialogDeleteItem(int index) {
        if (getActivity() == null) {
            return;
        }
        String title = "강의";
        // Request code 16 and the index come back through onDialog once the user answers.
        CustomDialog dialog = CustomDialog.getInstance(16, index, title, this);
        dialog.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    private void dialogNoExtSDCard() {
        if (getActivity() == null) {
            return;
        }
        // Every dialog here returns early without an activity, because the FragmentManager comes
        // from it.
        CustomDialog dialog = CustomDialog.getInstance(25, this);
        dialog.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    private void dialogInvalidCertTerm() {
        if (getActivity() == null) {
            return;
        }
        CustomDialog dialog = CustomDialog.getInstance(20, this);
        dialog.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    /**
     * Shows the server message when there is one, and the invalid-device string otherwise.
     */
    private void dialogDRMError(String message) {
        if (getActivity() == null) {
            return;
        }
        CustomDialog dialog;
        if (StringUtil.isNotBlank(message)) {
            dialog = CustomDialog.getInstance(21, 0, message, this);
        } else {
            String title = getActivity().getResources().getString(R.string.dialog_message_invalid_device);
            dialog = CustomDialog.getInstance(21, 0, title, this);
        }
        dialog.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    private void dialogWaiting() {
        if (getActivity() == null) {
            return;
        }
        // The reference is kept so dismissWaiting can close the dialog later.
        mProgressingDialog = ProgressDialog.getInstance(0);
        mProgressingDialog.show(getActivity().getSupportFragmentManager(), "progress-dialog");
    }

    private void dismissWaiting() {
        if (getActivity() == null) {
            return;
        }
        // Clearing the reference makes a second dismiss call do nothing.
        if (mProgressingDialog != null) {
            mProgressingDialog.dismiss();
            mProgressingDialog = null;
        }
    }

    // 저장된 LMS 데이터 전송
    void requestSavedLmsData() {

        // Runs on LmsSendTask's background thread, so every toast and the dialog dismissal go
        // through handler. Without a network it posts a notice and stops at once.
        if (!Lib.isNetworkAvailable(getContext())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Lib.toaster(getContext(), "인터넷 연결을 먼저 확인하세요.");
                    dismissWaiting();
                }
            });
            return;
        }

        // The provider returns the saved records for mCourseID and hands them to this callback.
        // The whole loop, with its network calls and sleeps, runs inside it.
        new LMSProvider(getContext()).get(new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> resultList) {
                // No saved records means a notice toast, and the waiting dialog is closed.
                if (resultList.size() < 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Lib.toaster(getContext(), "전송할 학습 정보가 없습니다.");
                            dismissWaiting();
                        }
                    });
                    return;
                }

                for (LMSDTO lmsdto : resultList) {
                    // A record without an LMS URL is skipped.
                    if (StringUtil.isBlank(lmsdto.getLmsUrl())) {
                        continue;
                    }

                    // Headers describe the playback record and the device. ext-info is encoded as
                    // EUC-KR here. If that encoding throws, the headers after ext-info are not
                    // added.
                    HashMap<String, String> headers = new HashMap<>();
                    try {
                        headers.put("mode", lmsdto.getPlayMode());
                        headers.put("site-id", lmsdto.getSiteId());
                        headers.put("user-id", lmsdto.getUserId());
                        headers.put("ext-info", URLEncoder.encode(StringUtil.isNotBlank(lmsdto.getExtInfo()) ? lmsdto.getExtInfo() : "", "EUC-KR"));
                        headers.put("time-stamp", lmsdto.getEndTimeStamp());
                        headers.put("duration-time", String.valueOf(lmsdto.getDurationTime()));
                        headers.put("play-cur-time", String.valueOf(lmsdto.getCurrentTime()));
                        headers.put("normal-time", String.valueOf(lmsdto.getNormalTime()));
                        headers.put("rate-time", String.valueOf(lmsdto.getRateTime()));
                        headers.put("bookmark-list", lmsdto.getBookmarkList());
                        headers.put("rate", lmsdto.getRate());
                        headers.put("video-quality", lmsdto.getVideoQuality());
                        headers.put("subtitles-title", lmsdto.getSubtitlesTitle());
                        headers.put("device-id", Lib.getDeviceUUID(getContext()));
                        headers.put("device-model", Lib.getModelName());
                        headers.put("device-os", "Android");
                        headers.put("os-version", Lib.getOsName());
                        headers.put("app-version", Lib.getAppVersionName(getContext()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String log;
                    OkHttpResponse okHttpResponse = null;
                    try {
                        // This upload always uses the OkHttp path, whatever the connection-mode
                        // setting says.
                        okHttpResponse = HttpUtil.with().get2(lmsdto.getLmsUrl(), null, headers);
                    } catch (NoSuchAlgorithmException | KeyManagementException e) {
                        e.printStackTrace();
                    }
                    // A record counts as sent when the status is below 400 and the lower-cased
                    // body contains "ok". For example "Result: OK" deletes the local record, while
                    // "fail" keeps it for a later send.
                    if (okHttpResponse != null && okHttpResponse.getHttpStatusCode() < 400 && okHttpResponse.getHttpResponseBody() != null) {
                        String responseBody = new String(okHttpResponse.getHttpResponseBody());
                        if (ConfigurationManager.getDebug(getContext())) {
                            log = "response:";
                            log += responseBody;
                            Lib.log(log);
                        }

                        String lowerCaseBody = StringUtil.lowerCase(responseBody);
                        if (StringUtil.contains(lowerCaseBody, "ok")) {
                            new LMSProvider(getContext()).delete(lmsdto);
                        }
                    }

                    try {
                        // A 300 ms pause follows each record, whether or not it was sent.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The completion toast and dialog dismissal are posted after the loop, even if
                // some records stayed unsent.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Lib.toaster(getContext(), "학습 정보 전송을 완료했습니다.");
                        dismissWaiting();
                    }
                });
            }
        }, mCourseID);
    }

    /**
     * Shows the waiting dialog, then runs requestSavedLmsData on a background thread. It is
     * started without arguments, and the dialog is closed by that method's handler posts, not by
     * onPostExecute.
     */
    private class LmsSendTask extends AsyncTask<ArrayList<ZoneDownloadData>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected Void doInBackground(ArrayList<ZoneDownloadData>... params) {
            requestSavedLmsData();
            return null;
        }
    }
}
