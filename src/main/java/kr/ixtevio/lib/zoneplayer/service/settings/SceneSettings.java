/*
 * Abstract per-app configuration for the web and scene layer, held as one process-wide object
 * fixed by the first instance(settings) call. A subclass supplies the app name, user agent,
 * JavaScript interface name, messaging-notification activity and icon, and notification dialog
 * resource ids. It also classifies login/logout URLs and provides actions such as opening
 * settings, running web requests, building web layouts, asking for permissions and giving the
 * store URL. The base class keeps the Context from construction and a settable web layout flag. By
 * default it accepts any file type, returns false for cookie data and makes both Facebook login
 * calls no-ops.
 */
package kr.ixtevio.lib.zoneplayer.service.settings;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.gun0912.tedpermission.PermissionListener;

import pellabex.android.solah.sys.SolahActivity;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.scene.webview.BaseJavascriptInterface;
import kr.ixtevio.lib.zoneplayer.gui.scene.webview.UserWebLayout;

public abstract class SceneSettings {
    private static SceneSettings INSTANCE;

    public static synchronized SceneSettings instance() {
        return INSTANCE;
    }

    /**
     * Later arguments are ignored once an object is registered, and instance() returns null before
     * that.
     */
    public static synchronized SceneSettings instance(SceneSettings settings) {
        if (INSTANCE == null) {
            INSTANCE = settings;
        }

        return INSTANCE;
    }

    public SceneSettings(Context context) {
        // The field initializer below runs before this constructor body, so context ends up
        // holding the argument even though the field is declared after the constructor.
        this.context = context;
    }

    protected Context context = null;

    public abstract String getAppName();

    public abstract String getWebUserAgentString(Context context, WebSettings settings);

    public abstract String getJavascriptInterfaceName(Context context);

    public abstract Class<?> getFireBaseMessagingServiceMainActivity();

    public abstract int getFireBaseMessagingServiceNotificationSmallIconId();

    public abstract String getDialogMessageWaiting();

    public String getWebOpenFileType() {
        return "*/*";
    }

    public String getWebImageChooseFileType() {
        return "*/*";
    }

    /**
     * Stored as given, with no range check; the flag starts at 0.
     */
    public void setCustomWebLayoutType(int flag) {
        mCustomWebLayoutType = flag;
    }

    public int getCustomWebLayoutType() {
        return mCustomWebLayoutType;
    }

    int mCustomWebLayoutType = 0;

    public abstract int getDialogNotificationLayoutId();

    public abstract int getDialogNotificationLayoutDialogId();

    public abstract int getDialogNotificationBodyId();

    public abstract int getDialogNotificationTitleId();

    public abstract int getDialogNotificationBtnOkId();

    public enum LoginoutUrlType {
        NONE(0),
        LOGIN(1),
        LOGOUT(2);

        private final int value;

        LoginoutUrlType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract LoginoutUrlType getWebLoginUrlType(final String url);

    public abstract void openSettingsFragment(SolahActivity activity);

    public abstract void webExecute(final int requestCode, final String url, final SolahActivity activity, final BaseJavascriptInterface.OnInterface onInterface);

    public boolean getCookieData(Context context) {
        return false;
    }

    public abstract UserWebLayout createUserWebLayout(SolahActivity activity, int index, ViewGroup viewGroup);

    public abstract void onWebShowFileChooserPermission(SolahActivity activity, PermissionListener l);

    public abstract void onWebWriteExternalStoragePermission(SolahActivity activity, PermissionListener l);

    public abstract void openGuide2Activity(Context context);

    public void openFacebookLogin(Context context) {
    }

    public void openFacebookLogin(Context context, String fbType) {
    }

    /**
     * Returns an id resource, not an elevation value.
     */
    public int getItemTouchHelperPreviousElevation() {
        return R.id.item_touch_helper_previous_elevation;
    }

    public abstract String getPlayStoreUrl(Context context);
}
