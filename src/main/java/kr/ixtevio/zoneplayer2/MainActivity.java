/*
 * Hosts one content area whose screen is swapped by switchFragment among the home web view, the
 * site, course and lecture boxes, the download manager and settings. The current screen is kept in
 * the static CURRENT_ID and the previous one in PRE_ID, so transition animations depend on where
 * the user came from. onCreate and onNewIntent route incoming URIs by host: pending download
 * requests, push user registration, launcher badge counts and course-list links. Back presses go
 * to the fragment switchFragment last registered, unless a tap-target tour is running. When the
 * network is up at start, LMS records saved after earlier failed sends are sent again and deleted
 * once the server answers "ok".
 */
package kr.ixtevio.zoneplayer2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.BaseProvider;
import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.data.LMSProvider;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.zoneplayer2.fragments.CourseFragment;
import kr.ixtevio.zoneplayer2.fragments.DownloadManager6;
import kr.ixtevio.zoneplayer2.fragments.HomeFragment;
import kr.ixtevio.zoneplayer2.fragments.LectureFragment;
import kr.ixtevio.zoneplayer2.fragments.SettingsFragment;
import kr.ixtevio.zoneplayer2.fragments.SiteFragment;
import kr.ixtevio.zoneplayer2.interfaces.IBackPressedListener;
import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;
import kr.ixtevio.zoneplayer2.widgets.Util;

public class MainActivity extends AppCompatActivity implements IntentDataDefine, AppInterface {
    /**
     * Bundle key under which a parsed Intent is handed to the download and course screens through
     * switchFragment.
     */
    public static final String KEY_INTENT = "intent";
    public static final String KEY_REQUEST_URL = "request-url";
    public static final String KEY_DELETE_URL = "delete-url";
    /**
     * Bundle key read only by the ID_HOME case to open the home web view at a given URL instead of
     * the default page.
     */
    public static final String KEY_ARG_WEB_URL = "web_url";

    /**
     * Screen identifiers; each value selects one case in switchFragment and one highlight in the
     * bottom bars' setBottomMenu.
     */
    public static final int ID_HOME = 1;
    public static final int ID_DOWNLOAD = 2;
    public static final int ID_SETTINGS = 3;
    public static final int ID_BOX_SITE = 11;
    public static final int ID_BOX_COURSE = 12;
    public static final int ID_BOX_LECTURE = 13;
    /**
     * Static, so it outlives a single activity instance within the process. onCreate without saved
     * state reopens this screen, and both bottom bars read it directly to decide what back and
     * refresh do.
     */
    public static int CURRENT_ID = ID_HOME;
    /**
     * Screen shown before the latest switch; it is read only to choose the transition animation.
     */
    int PRE_ID = ID_HOME;

    /**
     * Fragment that currently receives back presses: the one switchFragment last placed in
     * R.id.content, or the restored one after recreation.
     */
    private IBackPressedListener mBackPressedListener;
    /**
     * Created with the activity and used by switchFragmentDelay to post the 200 ms delayed switch.
     */
    private Handler mHandler = new Handler();

    public MainBottomFragment bottomFragment;
    public DownloadBottomFragment downloadBottomFragment;
    /**
     * Set true by the course, lecture and download cases and false by the home case; the site and
     * settings cases leave it unchanged.
     */
    public boolean isDownloadMain;

    private ContentsDatabaseImpl mDB;
    /**
     * Stays false until the first home switch, so the very first home screen appears without the
     * slide-in animation and later returns to home slide in from the left.
     */
    boolean isCreated;

    public static final int REQUEST_CODE = 1004; // request code for overlay window
    /**
     * Static holder for the bundle passed to setWebViewState, shared by every instance of this
     * activity in the process.
     */
    private static Bundle mWVState;

    /**
     * Non-null while the guided tour runs; onBackPressed ignores back during that time, and the
     * tour listener clears it on finish or cancel.
     */
    public TapTargetSequence tapTargetSequence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-Edge 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Edge-to-edge is enabled before super.onCreate and only on API 34 and above; on older
            // versions the window keeps its default system bar handling.
            EdgeToEdge.enable(this);
        }
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Edge-to-Edge 인셋 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The inset listeners look up views from activity_main, so this must run after
            // setContentView.
            applyEdgeToEdgeInsets();
        }

        // Shared content database; existCourseInfo fetches it again before it reads course data.
        mDB = ContentsDatabaseImpl.getInstance(getApplicationContext());

        // The bottom bar is committed before any content switch, so switchFragment below can
        // repaint it.
        initView();

        // Asks for the storage permissions IntroActivity checks when they are missing. Granting
        // does nothing further, while denying shows a toast that appends the denied permission
        // names.
        if (!IntroActivity.checkPermissionWES(getApplicationContext())) {
            TedPermission.create().setDeniedMessage(getString(R.string.message_permission_alert)).setPermissions(IntroActivity.getPermissionsArrayWES()).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {

                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Lib.toaster(MainActivity.this, getString(R.string.message_permission_need) + " " + deniedPermissions.toString());
                }
            }).check();
        }

        // 작업중인 다운로드를 처리함.
        Intent intent = getIntent();
        // Stays null if the stored request string fails to parse, in which case the bundle carries
        // null under KEY_INTENT.
        Intent intent1 = null;
        // Only links that carry a data URI are routed by host; a plain launch or a recreation
        // takes the else branch.
        if (intent != null && intent.getData() != null) {
            if (StringUtil.equals(intent.getData().getHost(), getString(R.string.host_download_working))) {
                // The pending download request is stored as an intent URI string and cleared right
                // after it is read, so a later download-working link does not replay the same
                // request.
                String strIntent = DownloadRequestActivity.getDownloadReq(getApplicationContext());
                if (StringUtil.isNotBlank(strIntent)) {
                    try {
                        intent1 = Intent.parseUri(strIntent, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_INTENT, intent1);
                    DownloadRequestActivity.setDownloadReq(getApplicationContext(), "");
                    switchFragment(MainActivity.ID_DOWNLOAD, bundle);
                } else {
                    switchFragment(MainActivity.ID_DOWNLOAD, null);
                }
            } else if (StringUtil.equals(intent.getData().getHost(), getResources().getString(R.string.host_push_registration))) {
                // 푸시 등록을 처리함.
                Uri uri = intent.getData();
                // Null when the link has no user-id parameter; the value is stored and shown as
                // received.
                String userID = uri.getQueryParameter("user-id");
                PreferenceUtil.getInstance(getApplicationContext()).putString("user-id", userID);
                Lib.toaster(getApplicationContext(), getString(R.string.message_welcome_user, userID));
                switchFragment(ID_HOME, null);
            } else if (StringUtil.equals(intent.getData().getHost(), getResources().getString(R.string.host_badge_count))) {
                // 배지 카운트를 처리합니다.
                Uri uri = intent.getData();
                String count = uri.getQueryParameter("count");
                setBadge(count);
                switchFragment(ID_HOME, null);
            } else if (StringUtil.equals(intent.getData().getHost(), getResources().getString(R.string.host_course_list))) {
                // 특정 과정을 실행합니다.
                if (!switchCourseList(intent)) {
                    switchFragment(ID_HOME, null);
                }
            }
        } else {
            // 앱이 종료된 후 재실행 상황이면 state가 null
            // 화면 회전으로 인한 재실행이면 state가 null 아님
            if (savedInstanceState == null) { // null 인 경우에만 최초 실행화면을 표시하며, 이렇게 안하면 화면 회전으로 인해 액티비티가 재실행 될 때 최초 실행화면이 2번 반복 표출됨.
                // On the first launch in a process CURRENT_ID is ID_HOME. If the process survived,
                // the last screen reopens with a fresh fragment.
                switchFragment(CURRENT_ID, null);
            } else if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof IBackPressedListener) {
                // 다시 만들어진 화면은 복원된 프래그먼트가 뒤로가기를 받습니다.
                mBackPressedListener = (IBackPressedListener) getSupportFragmentManager().findFragmentById(R.id.content);
            }
        }

        // Resending happens only at creation; records that still fail stay stored for the next
        // launch.
        if (Lib.isNetworkAvailable(getApplicationContext())) {
            // 네트워크가 가능하면 강제 종료 등으로 인해 저장된 LMS 데이터 전송을 시도합니다.
            requestSavedLmsData();
        }
    }

    /**
     * Each listener returns CONSUMED, so the insets are not passed on to that view's children.
     * Example with a 24 px status bar and a 48 px navigation bar: the status background becomes 24
     * high, the navigation background 48 high, the content is padded 24 at the top, and
     * layout_bottom gets a 48 bottom margin.
     */
    private void applyEdgeToEdgeInsets() {
        // 각 뷰에 대한 인셋 처리
        View statusBarBackground = findViewById(R.id.status_bar_background);
        View navigationBarBackground = findViewById(R.id.navigation_bar_background);
        View contentView = findViewById(R.id.content);
        View layoutBottom = findViewById(R.id.layout_bottom);
        
        // 상태 바 배경 뷰의 높이를 상태 바 높이만큼 설정
        ViewCompat.setOnApplyWindowInsetsListener(statusBarBackground, (v, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Changing the height in place needs requestLayout before the new size takes effect.
            params.height = sysBars.top;
            v.requestLayout();
            return WindowInsetsCompat.CONSUMED;
        });
        
        // 네비게이션 바 배경 뷰의 높이를 네비게이션 바 높이만큼 설정
        ViewCompat.setOnApplyWindowInsetsListener(navigationBarBackground, (v, insets) -> {
            Insets navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = navBars.bottom;
            v.requestLayout();
            return WindowInsetsCompat.CONSUMED;
        });
        
        // 컨텐츠 뷰에 시스템 바 패딩 적용
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // With the bottom padding at zero, the content ends where layout_bottom starts, and
            // that bar is the one lifted above the navigation bar.
            v.setPadding(sysBars.left, sysBars.top, sysBars.right, 0); // 하단 패딩 0 (백그라운드에서 처리)
            return WindowInsetsCompat.CONSUMED;
        });

        // 하단 레이아웃에 네비게이션 바 높이만큼 하단 마진 적용
        ViewCompat.setOnApplyWindowInsetsListener(layoutBottom, (v, insets) -> {
            Insets navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.bottomMargin = navBars.bottom;
            // Setting the params back triggers a relayout with the new margin.
            v.setLayoutParams(params);
            return WindowInsetsCompat.CONSUMED;
        });

        // 시스템 바 스타일 설정
        applySystemBarAppearance();
    }

    /**
     * Asks for light status-bar icons; the call is made only on API 34 and above, matching when
     * the dark status bar background is sized.
     */
    private void applySystemBarAppearance() {
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), decorView);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            controller.setAppearanceLightStatusBars(false); // 어두운 배경에 밝은 아이콘
        }
    }

    /**
     * Routes links the same way as onCreate, with two differences: push registration and badge
     * links do not change the screen, and a course link with no stored course leaves the current
     * screen in place. getIntent is not replaced here and still returns the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Intent intent1 = null;
        if (intent != null && intent.getData() != null) {
            if (StringUtil.equals(intent.getData().getHost(), getString(R.string.host_download_working))) {
                String strIntent = DownloadRequestActivity.getDownloadReq(getApplicationContext());
                if (StringUtil.isNotBlank(strIntent)) {
                    try {
                        intent1 = Intent.parseUri(strIntent, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_INTENT, intent1);
                    DownloadRequestActivity.setDownloadReq(getApplicationContext(), "");
                    switchFragment(MainActivity.ID_DOWNLOAD, bundle);
                } else {
                    switchFragment(MainActivity.ID_DOWNLOAD, null);
                }
            } else if (StringUtil.equals(intent.getData().getHost(), getResources().getString(R.string.host_push_registration))) {
                // 푸시 등록을 처리함.
                Uri uri = intent.getData();
                String userID = uri.getQueryParameter("user-id");
                PreferenceUtil.getInstance(getApplicationContext()).putString("user-id", userID);
                Lib.toaster(getApplicationContext(), getString(R.string.message_welcome_user, userID));
            } else if (StringUtil.equals(intent.getData().getHost(), getResources().getString(R.string.host_badge_count))) {
                // 배지 카운트를 처리합니다.
                Uri uri = intent.getData();
                String count = uri.getQueryParameter("count");
                setBadge(count);
            } else if (StringUtil.equals(intent.getData().getHost(), getResources().getString(R.string.host_course_list))) {
                // 특정 과정을 실행합니다.
                switchCourseList(intent);
            }
        } else {
            // A relaunch without data rebuilds the current screen with a new fragment instance and
            // no bundle.
            switchFragment(CURRENT_ID, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed entirely while the tour is showing.
        if (tapTargetSequence != null) {
            return;
        }
        // The fragment decides what back means, for example web history or returning to a parent
        // list; with no listener the default activity handling runs.
        if (null != mBackPressedListener) {
            mBackPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The home screen is a web view, so losing the network while it is shown moves the user to
        // the site box on resume.
        if (CURRENT_ID == ID_HOME && !Lib.isNetworkAvailable(getApplicationContext())) {
            switchFragment(ID_BOX_SITE, null);
        }
    }

    /**
     * Only downloadBottomFragment is placed into layout_bottom here. bottomFragment is created,
     * but its views stay null, so its setBottomMenu returns early.
     */
    void initView() {
        bottomFragment = new MainBottomFragment();
        downloadBottomFragment = new DownloadBottomFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.layout_bottom, downloadBottomFragment);
        // Because this transaction is on the back stack, a back press that reaches
        // super.onBackPressed pops it before the activity finishes.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Two-step exit: a call while the snackbar is reported as showing dismisses it; otherwise it
     * shows a 4-second snackbar whose close action finishes the activity.
     */
    public void finishApplicationProcess() {
        if (Util.isSnack()) {
            Util.dismissSnack();
        } else {
            Util.snack(findViewById(R.id.layout_bottom), R.string.message_finish_confirm, 4000, R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Switches 200 ms later on mHandler; the id and bundle are captured when this is called.
     */
    public void switchFragmentDelay(final int id, final Bundle bundle) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchFragment(id, bundle);
            }
        }, 200);

    }

    /**
     * Records the previous screen, fills one transaction for the new id, commits it, and then
     * repaints both bottom bars. An id with no case commits an empty transaction, but CURRENT_ID
     * still changes and the listener stays cleared.
     */
    public void switchFragment(int newId, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (null != mBackPressedListener) {
            // Cleared first so that an id with no case leaves no stale back handler.
            mBackPressedListener = null;
        }

        // PRE_ID must be saved before CURRENT_ID is overwritten, because the animation choices
        // below compare the two.
        PRE_ID = CURRENT_ID;
        CURRENT_ID = newId;

        switch (CURRENT_ID) {
            case ID_HOME: {
                isDownloadMain = false;
                PreferenceUtil.getInstance(getApplicationContext()).getString("user-id", "");
                String url = null;

                if (bundle != null) {
                    url = bundle.getString(KEY_ARG_WEB_URL);
                }

                HomeFragment fragment;
                // A blank or missing web_url opens the default home page.
                if (StringUtil.isNotBlank(url)) {
                    fragment = HomeFragment.getInstance(url);
                } else {
                    fragment = HomeFragment.getInstance();
                }

                if (isCreated) {
                    // The four arguments are enter, exit, pop-enter and pop-exit animations. Home
                    // slides in from the left, as a return.
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                }
                isCreated = true;

                transaction.replace(R.id.content, fragment);
                mBackPressedListener = (IBackPressedListener) fragment;
                break;
            }
            case ID_BOX_SITE: {
                SiteFragment fragment = SiteFragment.getInstance();

                // Example: coming from ID_BOX_COURSE (12) fades, coming from ID_DOWNLOAD (2) or
                // ID_SETTINGS (3) slides in from the left, and coming from ID_HOME (1) slides in
                // from the right.
                if (PRE_ID == ID_BOX_COURSE) {
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                } else if (PRE_ID == ID_DOWNLOAD || PRE_ID == ID_SETTINGS) {
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                } else {
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                }
                transaction.replace(R.id.content, fragment);
                mBackPressedListener = (IBackPressedListener) fragment;
                break;
            }
            case ID_BOX_COURSE: {
                isDownloadMain = true;
                CourseFragment fragment;
                // The bundle may be null, for example when the download bar's back button returns
                // here from settings.
                fragment = CourseFragment.getInstance(bundle);

                // Going back from a lecture to its course fades. Arriving from download or
                // settings slides in from the left, and anything else slides in from the right.
                if (PRE_ID == ID_BOX_LECTURE) {
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                } else if (PRE_ID == ID_DOWNLOAD || PRE_ID == ID_SETTINGS) {
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                } else {
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                }
                transaction.replace(R.id.content, fragment);
                mBackPressedListener = (IBackPressedListener) fragment;
                break;
            }
            case ID_BOX_LECTURE: {
                isDownloadMain = true;
                LectureFragment fragment;
                fragment = LectureFragment.getInstance(bundle);

                // The lecture screen always fades, whatever the previous screen was.
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                transaction.replace(R.id.content, fragment);
                mBackPressedListener = (IBackPressedListener) fragment;
                break;
            }
            case ID_DOWNLOAD: {
                isDownloadMain = true;
                // A bundle built from a stored download request carries the parsed intent under
                // KEY_INTENT. A null bundle opens the manager without a new request.
                DownloadManager6 fragment = DownloadManager6.getInstance(this, bundle);
                transaction.replace(R.id.content, fragment);
                mBackPressedListener = (IBackPressedListener) fragment;
                if (downloadBottomFragment != null) {
                    // The download bar is placed in layout_bottom again in the same transaction as
                    // the download screen.
                    transaction.replace(R.id.layout_bottom, downloadBottomFragment);
                } else {
                    Log.e("MainActivity", "downloadBottomFragment is null, cannot update UI.");
                }
                break;
            }
            case ID_SETTINGS: {
                SettingsFragment fragment = new SettingsFragment();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                transaction.replace(R.id.content, fragment);
                mBackPressedListener = (IBackPressedListener) fragment;
                break;
            }
        }

        // Allowing state loss lets switches fired from delayed callbacks or link handling commit
        // even after the activity state was saved, instead of throwing.
        transaction.commitAllowingStateLoss();

        if (bottomFragment != null) {
            // Each bar ignores the call until its views are inflated.
            bottomFragment.setBottomMenu(CURRENT_ID);
        } else {
            Log.e("MainActivity", "bottomFragment is null, cannot update UI.");
        }

        if (downloadBottomFragment != null) {
            downloadBottomFragment.setBottomMenu(CURRENT_ID);
        } else {
            Log.e("MainActivity", "downloadBottomFragment is null, cannot update UI.");
        }
    }

    public void goHomeProcess() {
        if (Lib.isNetworkAvailable(getApplicationContext())) {
            // Online: shows home and also tells the home web view to load its home page.
            switchFragment(ID_HOME, null);
            HomeFragment.goHome();
        } else {
            // Offline: shows the site box instead and explains why with a toast.
            switchFragment(ID_BOX_SITE, null);
            Lib.toaster(getApplicationContext(), R.string.message_no_network);
        }
    }

    /**
     * 과정 목록 링크가 가리키는 사이트의 과정 목록을 엽니다 (SiteFragment 에서 고를 때와 같음).
     * 저장된 과정이 없으면 알리고 false 를 돌려줍니다.
     */
    private boolean switchCourseList(Intent intent) {
        if (!existCourseInfo(intent)) {
            Lib.toaster(getApplicationContext(), getResources().getString(R.string.message_no_course_data));
            return false;
        }
        Bundle bundle = new Bundle();
        // Only site-id is carried over. The course-id checked by existCourseInfo is not forwarded,
        // because makeCourseIntent sets it to an empty string.
        bundle.putParcelable(KEY_INTENT, makeCourseIntent(intent.getData().getQueryParameter("site-id")));
        switchFragment(ID_BOX_COURSE, bundle);
        return true;
    }

    private Intent makeCourseIntent(String siteID) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_zone_player))
                .authority(getString(R.string.host_course_list))
                .appendQueryParameter("site-id", siteID)
                .appendQueryParameter("user-id", "")
                .appendQueryParameter("request-url", "")
                .appendQueryParameter("delete-url", "")
                .appendQueryParameter("course-id", "");

        Intent i = null;
        try {
            i = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            // Restricting the package keeps the intent from resolving to another app.
            i.setPackage(getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Opens the system overlay-permission screen for this package only while the permission is
     * missing; when it is already granted, nothing happens.
     */
    public void startOverlayWindowService(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(i, REQUEST_CODE);
        }
    }

    public static void setWebViewState(Bundle b) {
        mWVState = b;
    }

    public static Bundle getWebViewState() {
        return mWVState;
    }

    /**
     * Example: count "5" broadcasts 5, while "abc" or a missing parameter makes parseInt throw and
     * 0 is broadcast. The broadcast names this package and its IntroActivity as the badged
     * launcher entry.
     */
    private void setBadge(String count) {
        int cnt = 0;
        try {
            cnt = Integer.parseInt(count);
        } catch (NumberFormatException e) {
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", cnt);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", getPackageName() + ".IntroActivity");
        sendBroadcast(intent);
    }

    /**
     * 과정 정보가 있는지 확인합니다.
     *
     * @param intent 인텐트
     * @return 과정이 존재하면 true, 존재하지 않으면 false
     */
    private boolean existCourseInfo(Intent intent) {
        // Both site-id and course-id must be present. The method fetches every course stored for
        // the site and returns true on the first course whose ID equals course-id; an empty list
        // gives false.
        mDB = ContentsDatabaseImpl.getInstance(getApplicationContext());
        boolean result = false;

        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String siteID = uri.getQueryParameter("site-id");
                String courseID = uri.getQueryParameter("course-id");
                if (siteID != null && courseID != null) {
                    ArrayList<CourseInfoData> courseInfoData = mDB.getCourseInfoDataBySiteID(siteID);
                    for (int i = 0; i < courseInfoData.size(); i++) {
                        if (StringUtil.equals(courseInfoData.get(i).courseID, courseID)) {
                            result = true;
                            break;
                        }
                    }

                }
            }
        }

        return result;
    }

    /**
     * 이전에 전송이 되지 않은 LMS 데이터가 있는지 확인하여 있으면 전송합니다.
     */
    void requestSavedLmsData() {
        // LMSProvider.get with a null query hands every stored LMS record to the callback. Each
        // record with a URL is sent as an async request, and its response handler deletes that
        // record only on an "ok" answer.
        LMSProvider lmsProvider = new LMSProvider(getApplicationContext());
        lmsProvider.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> data) {
                for (final LMSDTO lmsDTO : data) {
                    // LMS 데이터를 이전에 성공적으로 전송완료하지 못하면 임시로 DB 에 저장된다.
                    // DB 에 있는데 lmsUrl 값이 없는 경우이므로 LMS 통신으로 이동하면 안된다.
                    if (StringUtil.isBlank(lmsDTO.getLmsUrl())) {
                        continue;
                    }

                    // 데이터 설정
                    HashMap<String, String> params = new HashMap<>();
                    try {
                        params.put("mode", lmsDTO.getPlayMode());
                        params.put("site-id", lmsDTO.getSiteId());
                        params.put("user-id", lmsDTO.getUserId());
                        // ext-info is URL-encoded as EUC-KR, and a blank value becomes an empty
                        // string. If that encoding were unsupported, the entries after user-id
                        // would be missing but the request would still be sent.
                        params.put("ext-info", URLEncoder.encode(StringUtil.isNotBlank(lmsDTO.getExtInfo()) ? lmsDTO.getExtInfo() : "", "EUC-KR"));
                        params.put("time-stamp", lmsDTO.getEndTimeStamp());
                        // Numeric playback times are sent as decimal strings.
                        params.put("duration-time", String.valueOf(lmsDTO.getDurationTime()));
                        params.put("play-cur-time", String.valueOf(lmsDTO.getCurrentTime()));
                        params.put("normal-time", String.valueOf(lmsDTO.getNormalTime()));
                        params.put("rate-time", String.valueOf(lmsDTO.getRateTime()));
                        params.put("bookmark-list", lmsDTO.getBookmarkList());
                        params.put("rate", lmsDTO.getRate());
                        params.put("video-quality", lmsDTO.getVideoQuality());
                        params.put("subtitles-title", lmsDTO.getSubtitlesTitle());
                        // Device and app details are read at send time, not taken from the stored
                        // record.
                        params.put("device-id", Lib.getDeviceUUID(MainActivity.this.getApplicationContext()));
                        params.put("device-model", Lib.getModelName());
                        params.put("device-os", "Android");
                        params.put("os-version", Lib.getOsName());
                        params.put("app-version", Lib.getAppVersionName(MainActivity.this.getApplicationContext()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    HttpUtil.with().getAsync(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            String response = null;
                            // The HTTP status code arrives in arg1, and the response body arrives
                            // as a SimpleHttpResponse parcelable in the message data.
                            int statusCode = msg.arg1;
                            // Codes of 400 and above are only logged in debug mode, and response
                            // stays null for them.
                            if (statusCode < 400 && msg.getData() != null) {
                                if (msg.getData().getParcelable("http-util.async.result") != null) {
                                    SimpleHttpResponse simpleHttpResponse = msg.getData().getParcelable("http-util.async.result");
                                    response = simpleHttpResponse.getHttpResponseBodyAsString();
                                    if (ConfigurationManager.getDebug(MainActivity.this.getApplicationContext())) {
                                        Lib.log("response:" + response);
                                    }
                                }
                            } else {
                                if (ConfigurationManager.getDebug(MainActivity.this.getApplicationContext())) {
                                    Lib.log("httpStatusCode:" + statusCode);
                                }
                            }

                            // The body is lowercased before the check, so "OK" and "ok" both
                            // count. Anything else leaves the record stored for a later retry.
                            if (StringUtil.contains(StringUtil.lowerCase(response), "ok")) {
                                LMSProvider lmsProvider = new LMSProvider(MainActivity.this.getApplicationContext());
                                // lmsDTO is final and captured, so the handler deletes exactly the
                                // record this request sent.
                                lmsProvider.delete(lmsDTO);
                            }
                        }
                    }, lmsDTO.getLmsUrl(), null, params);
                }
            }
        });
    }

    /**
     * Bottom bar with home, back, refresh, box and settings buttons. On the home screen, back and
     * refresh act on the web view through HomeFragment. Elsewhere, back goes through goHomeProcess
     * and refresh does nothing.
     */
    public static class MainBottomFragment extends Fragment implements View.OnClickListener {

        View iv_home, iv_box, iv_settings, iv_refresh, iv_back;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_bottom_main, container, false);
            initView(view);

            return view;
        }

        @Override
        public void onClick(View v) {
            MainActivity mainActivity = (MainActivity) this.getActivity();
            // Clicks that arrive after the fragment is detached are ignored.
            if (mainActivity == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.iv_back:
                    if (CURRENT_ID == ID_HOME) {
                        HomeFragment.goBack();
                    } else {
                        mainActivity.goHomeProcess();
                    }
                    break;

                case R.id.iv_refresh:
                    if (CURRENT_ID == ID_HOME) {
                        HomeFragment.refresh();
                    }
                    break;

                case R.id.iv_home:
                    mainActivity.goHomeProcess();
                    break;

                case R.id.iv_box:
                    mainActivity.switchFragment(ID_BOX_SITE, null);
                    break;

                case R.id.iv_settings:
                    mainActivity.switchFragment(ID_SETTINGS, null);
                    break;
            }
        }

        private void initView(View view) {
            iv_home = view.findViewById(R.id.iv_home);
            iv_home.setOnClickListener(this);

            iv_back = view.findViewById(R.id.iv_back);
            iv_back.setOnClickListener(this);

            iv_refresh = view.findViewById(R.id.iv_refresh);
            iv_refresh.setOnClickListener(this);

            iv_box = view.findViewById(R.id.iv_box);
            iv_box.setOnClickListener(this);

            iv_settings = view.findViewById(R.id.iv_settings);
            iv_settings.setOnClickListener(this);
        }

        public void setBottomMenu(int id) {
            // Returns early before onCreateView has bound the views. Otherwise it resets both
            // buttons to gray_800 and darkens the current one. ID_BOX_SITE highlights nothing in
            // this bar.
            if (iv_home == null || iv_settings == null) {
                return;
            }

            iv_home.setBackgroundResource(R.color.gray_800);
            iv_settings.setBackgroundResource(R.color.gray_800);

            switch (id) {
                case ID_HOME:
                    iv_home.setBackgroundResource(R.color.gray_900);

                    break;

                case ID_BOX_SITE:
                    break;

                case ID_SETTINGS:
                    iv_settings.setBackgroundResource(R.color.gray_900);

                    break;
            }
        }

        /**
         * The tour runs only while the use-tap-target preference is false. It points first at the
         * home button (id 1) and then at the box button (id 2). Both targets are non-cancelable,
         * so tapping outside does not dismiss them.
         */
        public void initTapTarget() {
            if (null == getActivity()) {
                return;
            }

            boolean showTapTarget = PreferenceUtil.getInstance(getContext()).getBoolean("use-tap-target", false);

            if (!showTapTarget) {
                ((MainActivity) getActivity()).tapTargetSequence = new TapTargetSequence(getActivity())
                        .targets(TapTarget.forView(iv_home, getString(R.string.tap_target_home_title), getString(R.string.tap_target_home_desc))
                                        .dimColor(android.R.color.black)
                                        .outerCircleColor(R.color.colorPrimary)
                                        .outerCircleAlpha(0.9f)
                                        .titleTextSize(20)
                                        .titleTextColor(R.color.gray_100)
                                        .descriptionTextSize(16)
                                        .descriptionTextColor(R.color.gray_100)
                                        .transparentTarget(true)
                                        .cancelable(false)
                                        .id(1),
                                TapTarget.forView(iv_box, getString(R.string.tap_target_box), getString(R.string.tap_target_box_desc))
                                        .dimColor(android.R.color.black)
                                        .outerCircleColor(R.color.colorPrimary)
                                        .outerCircleAlpha(0.9f)
                                        .titleTextSize(20)
                                        .titleTextColor(R.color.gray_100)
                                        .descriptionTextSize(16)
                                        .descriptionTextColor(R.color.gray_100)
                                        .transparentTarget(true)
                                        .cancelable(false)
                                        .id(2)
                        ).listener(new TapTargetSequence.Listener() {
                            // 시퀀스가 끝나거나 취소되면 다시 표시하지 않도록 저장함
                            @Override
                            public void onSequenceFinish() {
                                ((MainActivity) getActivity()).tapTargetSequence = null;
                                // Marking the tour as seen, together with clearing
                                // tapTargetSequence, ends the back-press block and keeps the tour
                                // from showing again.
                                PreferenceUtil.getInstance(getContext()).putBoolean("use-tap-target", true);
                            }

                            @Override
                            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                            }

                            @Override
                            public void onSequenceCanceled(TapTarget lastTarget) {
                                ((MainActivity) getActivity()).tapTargetSequence = null;
                                // Cancelling has the same effect as finishing, so the tour shows
                                // once either way.
                                PreferenceUtil.getInstance(getContext()).putBoolean("use-tap-target", true);
                            }
                        });
                ((MainActivity) getActivity()).tapTargetSequence.start();
            }
        }
    }

    /**
     * Bottom bar with home, box, download and settings buttons that switch screens directly. Its
     * home button skips the network check that goHomeProcess makes.
     */
    public static class DownloadBottomFragment extends Fragment implements View.OnClickListener {

        View ivHome, ivBox, ivDownload, ivSettings;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_bottom_download, container, false);
            initView(view);

            return view;
        }

        @Override
        public void onClick(View v) {
            MainActivity mainActivity = (MainActivity) this.getActivity();
            if (mainActivity == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.iv_back:
                    // From settings, back returns to the course box with a null bundle. From any
                    // other screen, back goes home through the network check.
                    if (CURRENT_ID == ID_SETTINGS) {
                        mainActivity.switchFragment(ID_BOX_COURSE, null);
                    } else {
                        mainActivity.goHomeProcess();
                    }
                    break;

                case R.id.iv_home:
                    mainActivity.switchFragment(ID_HOME, null);
                    break;

                case R.id.iv_box:
                    mainActivity.switchFragment(ID_BOX_SITE, null);
                    break;

                case R.id.iv_download:
                    mainActivity.switchFragment(ID_DOWNLOAD, null);
                    break;

                case R.id.iv_settings:
                    mainActivity.switchFragment(ID_SETTINGS, null);
                    break;
            }
        }

        private void initView(View view) {
            ivHome = view.findViewById(R.id.iv_home);
            ivBox = view.findViewById(R.id.iv_box);
            ivDownload = view.findViewById(R.id.iv_download);
            ivSettings = view.findViewById(R.id.iv_settings);

            // Only these four buttons get this fragment as their click listener.
            ivHome.setOnClickListener(this);
            ivBox.setOnClickListener(this);
            ivDownload.setOnClickListener(this);
            ivSettings.setOnClickListener(this);
        }

        public void setBottomMenu(int id) {
            // Returns early until all four views are bound. Otherwise it resets every button to
            // gray_800 before darkening the current one.
            if (ivHome == null || ivBox == null || ivDownload == null || ivSettings == null) {
                return;
            }

            ivHome.setBackgroundResource(R.color.gray_800);
            ivBox.setBackgroundResource(R.color.gray_800);
            ivDownload.setBackgroundResource(R.color.gray_800);
            ivSettings.setBackgroundResource(R.color.gray_800);

            switch (id) {
                case ID_HOME:
                    ivHome.setBackgroundResource(R.color.gray_900);

                    break;

                case ID_BOX_SITE:
                // Any of the three box screens highlights the same box button.
                case ID_BOX_COURSE:
                case ID_BOX_LECTURE:
                    ivBox.setBackgroundResource(R.color.gray_900);

                    break;

                case ID_DOWNLOAD:
                    ivDownload.setBackgroundResource(R.color.gray_900);

                    break;

                case ID_SETTINGS:
                    ivSettings.setBackgroundResource(R.color.gray_900);

                    break;
            }
        }
    }
}
