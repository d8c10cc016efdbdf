/*
 * Shows the courses stored locally for one site in a RecyclerView with an item touch helper
 * attached, and lets the user open or delete them. getInstance keeps one shared fragment and can
 * store an intent whose data URI carries the site-id. initView reads courses and their files from
 * the contents database, takes certification dates and days left from each course's first file,
 * and fills the adapter. Selecting a course builds a new URI intent and switches fragments.
 * Deleting goes through a confirmation dialog and a background task that removes files and rows,
 * and on pause the adapter's current order is written back as each course's sequence number.
 */
package kr.ixtevio.zoneplayer2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.components.CourseAdapter;
import kr.ixtevio.zoneplayer2.interfaces.IBackPressedListener;
import kr.ixtevio.zoneplayer2.widgets.CustomDialog;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperCallback;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperExtension;
import kr.ixtevio.zoneplayer2.widgets.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseFragment extends Fragment implements IBackPressedListener, IntentDataDefine, BaseInterface, BaseDialogListener, CourseAdapter.CourseAdapterListener {

    /**
     * Single shared instance handed out by both getInstance overloads; its fields, including
     * mListCourse, outlive each view it creates.
     */
    static CourseFragment mFragment;

    View tvNoContents;

    MainActivity activity;
    CourseAdapter mAdapter;

    RecyclerView mCourseRecyclerView;
    ItemTouchHelperExtension.Callback mHelperCallback;
    ItemTouchHelperExtension mItemTouchHelper;

    /**
     * Backing list handed to the adapter in initView; initView appends to it, so onDestroy clears
     * it before the shared instance builds another view.
     */
    ArrayList<CourseInfoData> mListCourse = new ArrayList<>();
    /**
     * One file list per course that has files, in course order; courses without files have no
     * entry, so indexes here do not match adapter positions. Every entry is non-empty.
     */
    ArrayList<ArrayList<ZoneDownloadData>> mLectureList = new ArrayList<>();

    ProgressDialog mProgressingDialog;

    /**
     * Site read from the intent URI's site-id parameter and passed on in the intent built when a
     * course is selected.
     */
    String mSiteID;

    /**
     * Intent whose data URI drives initView; while it is null, initView loads nothing.
     */
    Intent mIntent = null;

    ContentsDatabaseImpl mDB;

    /**
     * Creates the shared instance on the first call; later calls reset mIntent so a previously
     * passed intent is not loaded again.
     */
    public static CourseFragment getInstance() {
        if (mFragment == null) {
            mFragment = new CourseFragment();
        } else {
            mFragment.mIntent = null;
        }
        return mFragment;
    }

    /**
     * Goes through getInstance(), so mIntent is cleared first and then replaced by the Parcelable
     * stored under "intent" if a bundle is given; with a null bundle it stays null.
     */
    public static CourseFragment getInstance(Bundle b) {
        mFragment = getInstance();

        if (b != null) {
            mFragment.mIntent = b.getParcelable("intent");
        }

        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database handle must be set before initView, which queries it.
        mDB = ContentsDatabaseImpl.getInstance(getContext());
        setHasOptionsMenu(true);

        return initView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every row on return; the adapter is null only after onDestroy.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists the on-screen order: the task renumbers courseSeq from 0 in adapter order and
        // writes each course to the database off the UI thread.
        new UpdateItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAdapter.getCourseList());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance keeps this list and initView appends to it, so without clearing, a
        // later view would list each course twice.
        if (mListCourse != null) {
            mListCourse.clear();
        }

        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            activity.switchFragment(11, null);
        }
    }

    @Override
    public void onDialog(int type, int position, int response) {
        switch (type) {
            // Type 16 is the id dialogDeleteItem passes to CustomDialog, and position is the
            // adapter position it was given; only response 1 starts the deletion, and any other
            // response does nothing.
            case 16:
                switch (response) {
                    case 1:
                        // 강좌 전체 삭제
                        new DeleteItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemSelectedListener(int pos, boolean hasThumbnail, int remainTime) {
        // Values below 1 are treated as expired, so the course is not opened and a message is
        // shown instead.
        if (remainTime < 1) {
            Lib.toaster(getActivity().getApplicationContext(), R.string.message_cannot_expired);
            return;
        }

        // The row is looked up again by position; a null item is ignored.
        CourseInfoData data = mAdapter.getItem(pos);
        if (data != null) {
            Bundle b = new Bundle();
            // Course fields travel as URI query parameters, with user-id always empty here; the
            // Bundle key "intent" is the same key getInstance(Bundle) reads.
            b.putParcelable("intent",
                    makeContentIntent(mSiteID, "", data.courseID, data.teacherName, data.courseName, data.isCert, data.endTime, data.remainTime, data.courseImagePath));

            ((MainActivity)getActivity()).switchFragmentDelay(13, b);
        }
    }

    @Override
    public void onDeleteSelectedListener(int pos) {
        dialogDeleteItem(pos);
    }

    /*** 강좌 전체 삭제 **/
    private class DeleteItemAsyncTask extends AsyncTask<Integer, Void, ArrayList<CourseInfoData>> {
        /**
         * Shows the progress dialog on the UI thread before files are removed; onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected ArrayList<CourseInfoData> doInBackground(Integer... params) {
            // Holds the deleted course, or stays empty if the position had no item, so
            // onPostExecute removes exactly what was deleted.
            ArrayList<CourseInfoData> deleteList = new ArrayList<>();
            // The position is the one the confirmation dialog was opened with.
            CourseInfoData item = mAdapter.getItem(params[0]);

            // Stored files of the course, looked up by its site and course id, are removed first,
            // then the course row, then the matching mLectureList entry.
            if (item != null) {
                // 파일 모두 삭제
                deleteAllFileInfoInCourse(item);
                // 테이블 삭제
                ContentsDatabaseImpl.getInstance(getActivity()).deleteCourseInfo(item.siteID, item.courseID);
                deleteList.add(item);

                // mLectureList skips courses without files, so the entry is found by course id
                // rather than by adapter position.
                for (int i = 0; i < mLectureList.size(); i++) {
                    // get(0) cannot fail here because initView adds only non-empty file lists.
                    if (StringUtil.equals(item.courseID, mLectureList.get(i).get(0).courseID)) {
                        mLectureList.remove(i);
                        break;
                    }
                }
            }

            return deleteList;
        }

        @Override
        protected void onPostExecute(ArrayList<CourseInfoData> deleteList) {
            super.onPostExecute(deleteList);
            // Runs on the UI thread after the database work; mAdapter may have been nulled by
            // onDestroy while the task ran.
            if (deleteList != null && mAdapter != null) {
                for (CourseInfoData data : deleteList) {
                    mAdapter.removeItem(data);
                }
            }

            dismissWaiting();

            // An empty list after deletion shows the no-contents view; the RecyclerView itself is
            // left visible.
            if (mAdapter != null && mAdapter.getItemCount() < 1) {
                tvNoContents.setVisibility(View.VISIBLE);
            }
        }
    }

    private class UpdateItemAsyncTask extends AsyncTask<ArrayList<CourseInfoData>, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<CourseInfoData>... arrayLists) {
            // Only the first vararg is used; a null array or list makes the task do nothing.
            if (null != arrayLists && null != arrayLists[0]) {
                int cnt = 0;
                // Iterates a shallow copy, so UI-thread changes to the adapter's list do not
                // disturb the loop; the course objects are shared, so the new courseSeq also lands
                // on the ones shown. Example: rows A, B, C get courseSeq 0, 1, 2.
                for (CourseInfoData item : (ArrayList<CourseInfoData>) arrayLists[0].clone()) {
                    item.courseSeq = cnt++;
                    mDB.updateCourseInfo(item);
                }
            }

            return null;
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_box, container, false);

        activity = (MainActivity)getActivity();

        mCourseRecyclerView = view.findViewById(R.id.rv_course);

        mCourseRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mCourseRecyclerView.setHasFixedSize(true);

        tvNoContents = view.findViewById(R.id.tv_no_contents);

        mAdapter = new CourseAdapter(getContext());
        mAdapter.setOnSelectedListener(this);
        mCourseRecyclerView.setAdapter(mAdapter);

        mCourseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCourseRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mHelperCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mCourseRecyclerView);

        // The adapter gets the same list object that is filled below and passed again to
        // updateList.
        mAdapter.setCourseList(mListCourse);

        // Without an intent, or with an intent that has no data, nothing is loaded and the
        // no-contents view keeps its layout visibility.
        if (mIntent != null && mListCourse != null) {
            Uri uri = mIntent.getData();
            if (uri != null) {
                // A missing site-id gives null, which is then used for every database query below.
                mSiteID = uri.getQueryParameter("site-id");

                // course list
                ArrayList<CourseInfoData> courses = mDB.getCourseInfoDataBySiteID(mSiteID);

                if (courses != null && courses.size() > 0) {
                    tvNoContents.setVisibility(View.GONE);

                    // Rebuilt from scratch so that index below lines up with the entries added in
                    // this pass.
                    mLectureList.clear();
                    // Position of the next mLectureList entry; it advances only when a course with
                    // files is added, so it always points at the list just added. Example: A (2
                    // files), B (none), C (1 file): A reads index 0, B is flagged noLecture, C
                    // reads index 1.
                    int index = 0;

                    for (CourseInfoData course : courses) {
                        // lecture list
                        ArrayList<ZoneDownloadData> attachFiles = mDB.getFileInfoByCourseID(mSiteID, "", course.courseID);
                        if (attachFiles != null && attachFiles.size() > 0) {
                            mLectureList.add(attachFiles);

                            if (mLectureList != null && mLectureList.size() > 0) {
                                // Certification state and dates for the whole course come from its
                                // first file only.
                                ZoneDownloadData data = mLectureList.get(index++).get(0);
                                // Any isCert value above 0 counts as certified.
                                course.isCert = data.isCert > 0;
                                course.endTime = getFormatDate(data.certEndTime);
                                course.intRemainTime = getIntRemainTime(data.certEndTime);
                                course.remainTime = getRemainTime(data.certEndTime);
                            } else {
                                course.endTime = "";
                                course.remainTime = "";
                            }
                        } else {
                            // Courses without files are still listed, flagged noLecture, with no
                            // certification fields set here.
                            course.noLecture = true;
                        }

                        mListCourse.add(course);
                    }

                    mAdapter.updateList(mListCourse);
                } else {
                    // No stored courses for this site: the list is hidden and the message shown.
                    mCourseRecyclerView.setVisibility(View.GONE);
                    tvNoContents.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    /**
     * The argument is seconds since the epoch, scaled to milliseconds for Calendar; the result is
     * zero-padded year.month.day in the device's default time zone, with the 0-based MONTH shifted
     * by one. Zero or negative gives null.
     */
    private String getFormatDate(long timeMillis) {
        String format = null;

        if (timeMillis > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeMillis * 1000);

            format = String.format("%04d.%02d.%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        }

        return format;
    }

    /**
     * Days left are the whole days between now and the end time (both in seconds), truncated
     * toward zero, plus 2. Example: ending 3.5 days ahead, 302400 / 86400 = 3, so 5; ended 1.5
     * days ago, -129600 / 86400 = -1, so 1; ended 2 days ago gives 0, below the threshold
     * onItemSelectedListener rejects. A non-positive end time yields 1.
     */
    private int getIntRemainTime(long timeMillis) {
        int remainTime = 1;

        if (timeMillis > 0) {
            remainTime = (int) (((timeMillis  - (System.currentTimeMillis() / 1000)) / (60 * 60 * 24) + 2));
        }

        return remainTime;
    }

    /**
     * Same formula as getIntRemainTime, rendered as text, but a non-positive end time gives null
     * instead of 1.
     */
    private String getRemainTime(long timeMillis) {
        String format = null;

        if (timeMillis > 0) {
            format = Long.toString((timeMillis - (System.currentTimeMillis() / 1000)) / (60 * 60 * 24) + 2);
        }

        return format;
    }

    /**
     * Scheme and host come from string resources; title is sent as user-id and content as
     * course-name, with Uri.Builder encoding each value.
     */
    private Intent makeContentIntent(String siteID, String title, String courseID, String name, String content, boolean isCert, String endTime, String remainTime, String imagePath) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_zone_player))
                .authority(getString(R.string.host_lecture_list))
                .appendQueryParameter("site-id", siteID)
                .appendQueryParameter("user-id", title)
                .appendQueryParameter("course-id", courseID)
                .appendQueryParameter("teacher-name", name)
                .appendQueryParameter("course-name", content)
                .appendQueryParameter("is-cert", isCert ? "1" : "0")
                .appendQueryParameter("end-time", endTime)
                .appendQueryParameter("remain-time", remainTime)
                .appendQueryParameter("course-image", imagePath)
        ;

        Intent chunkingIntent = null;

        try {
            // For a URI that is not an intent: URI, parseUri returns an ACTION_VIEW intent whose
            // data is this URI, so a receiver can read the parameters back with getQueryParameter,
            // as initView does for site-id. A parse failure returns null.
            chunkingIntent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            chunkingIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return chunkingIntent;
    }

    /**
     * Runs on DeleteItemAsyncTask's background thread; for each stored file of the course it
     * deletes the file on disk, then its row, then waits 400 ms. Example: 10 files keep the
     * progress dialog up for at least 4 seconds.
     */
    private void deleteAllFileInfoInCourse(CourseInfoData course) {
        ArrayList<ZoneDownloadData> audiList = ContentsDatabaseImpl.getInstance(getActivity()).getFileInfoByCourseID(course.siteID, "", course.courseID);
        for (ZoneDownloadData data : audiList) {
            ContentFileManager.getInstance(getActivity()).deleteFile(data.filePath);
            ContentsDatabaseImpl.getInstance(getActivity()).deleteFileInfoDetail(data);
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a JSON response into one ZoneDownloadData; blank or invalid text, code "0", a missing
     * contents array or an empty one all give null.
     */
    private ZoneDownloadData parseRequestLectureInfo(String body) {
        if (StringUtil.isBlank(body)) {
            return null;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        String code;
        try {
            // Only code "0" rejects the response; a missing code or any other value continues.
            code = jsonObject.has("code") ? jsonObject.getString("code") : null ;

            if (StringUtil.equals("0", code)) {
                String message = jsonObject.has("message") ? jsonObject.getString("message") : getString(R.string.message_cannot_service);
                return null;
            }

            // Top-level site id, user id and site name are copied onto the item; missing keys
            // leave null.
            String currentSiteID = jsonObject.has("site-id") ? jsonObject.getString("site-id") : null;
            String currentUserID = jsonObject.has("user-id") ? jsonObject.getString("user-id") : null;
            String currentSiteName = jsonObject.has("site-name") ? jsonObject.getString("site-name") : null;

            JSONArray responseResult = jsonObject.has("contents") ? jsonObject.getJSONArray("contents") : null;
            ZoneDownloadData data = null;

            if (responseResult != null) {
                // only the first entry is read
                for (int i = 0; i < 1; i++) {
                    data = new ZoneDownloadData();

                    data.siteID = currentSiteID;
                    data.userID = currentUserID;
                    data.siteName = currentSiteName;

                    // An empty contents array makes getJSONObject(0) throw, which the outer catch
                    // turns into null.
                    JSONObject resultObject = responseResult.getJSONObject(i);
                    if (resultObject != null) {
                        // file-name is required; without it the whole result is null.
                        if (resultObject.has("file-name")) {
                            data.fileName = resultObject.getString("file-name");
                        } else {
                            return null;
                        }

                        // Certification times are read only when is-cert is present; an unparsable
                        // is-cert falls back to 0, and a bad start or end time leaves that field
                        // unset.
                        if (resultObject.has("is-cert")) {
                            try {
                                data.isCert = Byte.parseByte(resultObject.getString("is-cert"));
                            } catch (NumberFormatException | JSONException e) {
                                e.printStackTrace();
                                data.isCert = 0;
                            }

                            try {
                                if (resultObject.has("cert-start-time")) {
                                    data.certStartTime = Long.parseLong(resultObject.getString("cert-start-time"));
                                }
                            } catch (NumberFormatException | JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (resultObject.has("cert-end-time")) {
                                    data.certEndTime = Long.parseLong(resultObject.getString("cert-end-time"));
                                }
                            } catch (NumberFormatException | JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            data.isCert = 0;
                        }

                        // The remaining ids and names are optional and left unset when absent.
                        if (resultObject.has("course-id")) {
                            data.courseID = resultObject.getString("course-id");
                        }

                        if (resultObject.has("course-name")) {
                            data.courseName = resultObject.getString("course-name");
                        }

                        if (resultObject.has("lecture-id")) {
                            data.lectureID = resultObject.getString("lecture-id");
                        }

                        if (resultObject.has("lecture-name")) {
                            data.lectureName = resultObject.getString("lecture-name");
                        }
                    }
                }
            }

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressWarnings("ConstantConditions")
    private void dialogDeleteItem(int pos) {
        // Without an activity there is no fragment manager to show the dialog on.
        if (getActivity() == null) {
            return;
        }

        String message = "강좌";

        // Type 16 and the position come back through onDialog, which starts the deletion on
        // response 1.
        CustomDialog dialog = CustomDialog.getInstance(16, pos, message, this);
        dialog.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    @SuppressWarnings("ConstantConditions")
    private void dialogWaiting() {
        if (getActivity() == null) {
            return;
        }
        // Kept in a field so dismissWaiting can close it later.
        mProgressingDialog = ProgressDialog.getInstance(0);
        mProgressingDialog.show(getActivity().getSupportFragmentManager(), "progress-dialog");
    }

    private void dismissWaiting() {
        if (getActivity() == null) {
            return;
        }
        // Cleared after dismissal, so a second call does nothing.
        if (mProgressingDialog != null) {
            mProgressingDialog.dismiss();
            mProgressingDialog = null;
        }
    }

}
