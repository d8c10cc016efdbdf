/*
 * Shows the stored sites as a swipeable list, opens a site's course list on tap, and deletes a
 * site together with its downloaded files and course records. The list is read from the database
 * when the view is built, and every pause writes the adapter's current order back as sequence
 * numbers. A delete request goes from the adapter's callback to a dialog with code 16, comes back
 * through onDialog, and runs in a background task. That task removes files and rows, then removes
 * the item from the adapter on the UI thread while a progress dialog is shown.
 */
package kr.ixtevio.zoneplayer2.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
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

import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.data.SiteInfoData;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.components.SiteAdapter;
import kr.ixtevio.zoneplayer2.interfaces.IBackPressedListener;
import kr.ixtevio.zoneplayer2.widgets.CustomDialog;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperCallback;
import kr.ixtevio.zoneplayer2.widgets.ItemTouchHelperExtension;
import kr.ixtevio.zoneplayer2.widgets.ProgressDialog;

public class SiteFragment extends Fragment implements BaseInterface, BaseDialogListener, IBackPressedListener, IntentDataDefine, SiteAdapter.SiteAdapterListener {
    /**
     * Created on the first getInstance call and returned on every later call, so callers reuse one
     * fragment object.
     */
    static SiteFragment instance;

    RecyclerView recyclerView;
    ArrayList<SiteInfoData> siteInfoDataArrayList;
    View tvNoContents;

    /**
     * Set in onCreateView; initList, the async tasks and the delete helper all read it, so they
     * depend on the view having been created first.
     */
    ContentsDatabaseImpl db;

    /**
     * Holds the dialog shown by dialogWaiting until dismissWaiting clears it; null while no
     * waiting dialog is up.
     */
    ProgressDialog progressDialog;


    SiteAdapter siteAdapter;

    ItemTouchHelperExtension.Callback helperCallback;
    ItemTouchHelperExtension itemTouchHelperExtension;

    public SiteFragment() {

    }

    public static SiteFragment getInstance(){
        if(instance == null){
            instance = new SiteFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        db = ContentsDatabaseImpl.getInstance(getActivity());

        // Because the container passed on is null, the inflated layout is returned unattached and
        // the fragment machinery attaches it.
        View view = initView(inflater, null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(siteAdapter != null) {
            // Redraws the rows from the list the adapter already holds; the database is not reread
            // here.
            siteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on the thread pool instead of AsyncTask's serial default executor and stores
        // whatever order the adapter's list has at pause time.
        new UpdateItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, siteAdapter.getSiteList());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(siteInfoDataArrayList != null) {
            siteInfoDataArrayList.clear();
        }

        if(siteAdapter != null){
            siteAdapter = null;
        }
    }

    @Override
    public void onDialog(int msg, int select, int status) {
        switch (msg) {
            // Code 16 is the delete dialog opened by dialogDeleteItem; here select carries the
            // adapter position that was passed into that dialog, and status 1 confirms.
            case 16:
                if (status == 1) {
                    // select is the adapter position given to dialogDeleteItem; the task boxes it
                    // and reads it back as index[0].
                    new DeleteItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, select);
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // 뒤로가기가 들어왔을 때.
        // 핸더폰의 왼쪽 아래 뒤로 가기 버튼
        ((MainActivity)getActivity()).goHomeProcess();
    }

    @Override
    public void onItemSelectedListener(int position, String siteID) {
        if(getActivity() == null){
            return;
        }

        // Used only as a check that the position still maps to an item before navigating.
        SiteInfoData mData = siteAdapter.getItem(position);

        if(mData != null){
            // 강좌 페이지로 이동
            Bundle bundle = new Bundle();
            // makeIntent returns null when there is no activity or the URI fails to parse, and
            // that null is what goes into the bundle.
            bundle.putParcelable("intent", makeIntent(siteID));
            ((MainActivity)getActivity()).switchFragmentDelay(12, bundle);
        }
    }

    @Override
    public void onDeleteSelectedListener(int position) {
        // open delete window.
        dialogDeleteItem(position);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_site, container);

        recyclerView = view.findViewById(R.id.rv_site);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Tells the list that content changes do not change its own size, so it skips a relayout
        // on each data change.
        recyclerView.setHasFixedSize(true);

        tvNoContents = view.findViewById(R.id.tv_no_contents);

        siteAdapter = new SiteAdapter(getContext());
        siteAdapter.setOnSelectedListener(this);
        recyclerView.setAdapter(siteAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        helperCallback = new ItemTouchHelperCallback();
        itemTouchHelperExtension = new ItemTouchHelperExtension(helperCallback);
        itemTouchHelperExtension.attachToRecyclerView(recyclerView);
        // The adapter gets the same helper instance that was attached to the list above.
        siteAdapter.setItemTouchHelperExtension(itemTouchHelperExtension);

        initList();

        initTapTarget();

        // Called after the list has been filled and the tap-target step has run.
        itemTouchHelperExtension.closeOpened();

        return view;
    }

    private void initList() {
        if(recyclerView == null){
            return;
        }

        siteInfoDataArrayList = db.getAllSiteInfo();

        // The no-contents view is only ever hidden here, so it stays visible when the result is
        // null or empty.
        if(siteInfoDataArrayList != null && siteInfoDataArrayList.size() > 0){
            tvNoContents.setVisibility(View.GONE);
        }
        // Passed to the adapter even when null or empty.
        siteAdapter.updateList(siteInfoDataArrayList);
    }

    private Intent makeIntent(String siteId){
        if(getActivity() == null){
            return null;
        }

        Intent mIntent = null;
        String url = String.format("zoneplayer://course-list?site-id=%s", siteId);
        try{
            // On URISyntaxException the trace is printed and mIntent stays null, which is then
            // returned.
            mIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            mIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            // Restricting the package means only this app's own components can receive the intent.
            mIntent.setPackage(getActivity().getPackageName());
        }catch(URISyntaxException e){
            e.printStackTrace();
        }

        return mIntent;
    }

    private void dialogDelete() {
        if(getActivity() == null)
            return;

        // Same code 16 as the item delete, but with no position, so onDialog would get whatever
        // select the dialog supplies by default.
        CustomDialog customDialog = CustomDialog.getInstance(16, this);

        customDialog.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    private void dialogDeleteItem(int position){
        if(getActivity() == null)
            return;

        // The position given here comes back as select in onDialog, which is how the confirmed
        // delete knows which row to remove.
        CustomDialog customDialog = CustomDialog.getInstance(
                16,
                position,
                "그룹",
                this);

        customDialog.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    private void dialogWaiting() {
        if(getActivity() == null)
            return;

        progressDialog = ProgressDialog.getInstance(0);

        progressDialog.show(getActivity().getSupportFragmentManager(), "progress-dialog");
    }

    private void dismissWaiting() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            // Cleared after dismissing so a second call does nothing.
            progressDialog = null;
        }
    }

    void initTapTarget(){
        getActivity();
    }

    private class UpdateItemAsyncTask extends  AsyncTask<ArrayList<SiteInfoData>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<SiteInfoData>... params) {
            if(params != null && params[0] != null) {
                int index = 0;
                // ArrayList.clone is shallow, so the loop walks a separate list but updates the
                // same item objects the adapter shows.
                ArrayList<SiteInfoData> mData = (ArrayList<SiteInfoData>) params[0].clone();
                for(SiteInfoData siteData : mData){
                    // Positions become sequence numbers: a list [A, B, C] stores A=0, B=1, C=2.
                    siteData.siteSeq = index;
                    db.updateSiteSeq(siteData);
                    index ++;
                }
            }

            return null;
        }


    }

    /**
     * Deletes every site whose flag is true in the adapter's selection list, reading the adapter
     * from the background thread.
     */
    private class DeleteItemAsyncTask2 extends  AsyncTask<Void, Void, ArrayList<SiteInfoData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected ArrayList<SiteInfoData> doInBackground(Void... params) {
            ArrayList<SiteInfoData> toRemove = new ArrayList<>();
            ArrayList<Boolean> selections = siteAdapter.getSelected();

            // Flag i belongs to adapter position i; flags [false, true, true] delete the items at
            // positions 1 and 2.
            for(int i = 0; i < selections.size(); i++){
                if(selections.get(i)){
                    SiteInfoData item = siteAdapter.getItem(i);
                    deleteAllFileCourseInfoInSite(item);
                    toRemove.add(item);
                    try {
                        // Adds a 400 ms pause after each deleted site, on top of the pauses inside
                        // deleteAllFileCourseInfoInSite.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return toRemove;
        }

        @Override
        protected void onPostExecute(ArrayList<SiteInfoData> result) {
            super.onPostExecute(result);
            // Items are removed by object only after every delete has run, so positions do not
            // shift while the loop is still reading them.
            for(SiteInfoData i : result){
                siteAdapter.removeItem(i);
            }
            // Leaves selection mode once the selected items are gone.
            siteAdapter.toggleSelectMode();
            dismissWaiting();
        }
    }

    private class DeleteItemAsyncTask extends  AsyncTask<Integer, Void, ArrayList<SiteInfoData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected ArrayList<SiteInfoData> doInBackground(Integer... index) {
            ArrayList<SiteInfoData> toRemove = new ArrayList<>();
            // index[0] is the position confirmed in onDialog; if it maps to no item the result is
            // empty and nothing is deleted or removed.
            SiteInfoData item = siteAdapter.getItem(index[0]);
            if(item != null) {
                toRemove.add(item);
            }

            for(SiteInfoData selection : toRemove){
                deleteAllFileCourseInfoInSite(selection);
            }

            return toRemove;
        }

        @Override
        protected void onPostExecute(ArrayList<SiteInfoData> result) {
            super.onPostExecute(result);
            // onDestroy may have nulled the adapter while the task ran; then only the waiting
            // dialog is dismissed.
            if(siteAdapter != null) {
                for(SiteInfoData i : result){
                    siteAdapter.removeItem(i);
                }
            }
            dismissWaiting();
        }
    }

    /**
     * Runs on a task's background thread and deletes in a fixed order: each file on disk and then
     * its row, then each course row, and the site row last. Each file adds a 300 ms pause and each
     * course a 200 ms pause, so a site with 5 files and 2 courses spends at least 1.9 s sleeping.
     */
    private void deleteAllFileCourseInfoInSite(SiteInfoData siteInfoData){
        ArrayList<ZoneDownloadData> zoneDownloadDataArrayList = db.getFileInfoBySiteID(siteInfoData.siteID);
        ArrayList<CourseInfoData> courseInfoDataArrayList = db.getCourseInfoDataBySiteID(siteInfoData.siteID);
        for(ZoneDownloadData mDownloadData : zoneDownloadDataArrayList){
            ContentFileManager.getInstance(getActivity()).deleteFile(mDownloadData.filePath);
            ContentsDatabaseImpl.getInstance(getActivity()).deleteFileInfoDetail(mDownloadData);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        for(CourseInfoData mCourseInfo : courseInfoDataArrayList){
            db.deleteCourseInfo(siteInfoData.siteID, mCourseInfo.courseID);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        db.deleteSiteInfo(siteInfoData.siteID);
    }
}
