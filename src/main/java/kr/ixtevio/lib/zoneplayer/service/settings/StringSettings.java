/*
 * Abstract map from message keys to string resource ids. Each app supplies the ids, and getString
 * resolves them through the Context given at construction. One process-wide object is fixed by the
 * first instance(settings) call, and instance() returns null before that.
 */
package kr.ixtevio.lib.zoneplayer.service.settings;

import android.content.Context;

public abstract class StringSettings {
    private static StringSettings INSTANCE;

    public static synchronized StringSettings instance() {
        return INSTANCE;
    }

    /**
     * Later arguments are ignored once an object is registered.
     */
    public static synchronized StringSettings instance(StringSettings settings) {
        if (INSTANCE == null) {
            INSTANCE = settings;
        }

        return INSTANCE;
    }

    public StringSettings(Context context) {
        this.context = context;
    }

    /**
     * Final, so it is set once in the constructor and cannot be swapped later.
     */
    protected final Context context;

    /**
     * Context.getString throws Resources.NotFoundException for an id that names no string
     * resource, such as 0.
     */
    public String getString(int i) {
        return context.getString(i);
    }

    /**
     * Each abstract method returns a resource id rather than text; for example, getString(ok())
     * gives the text of the app's ok string.
     */
    public abstract int app_notification_channel_id();

    public abstract int app_scheme();

    public abstract int message_no_network();

    public abstract int message_permission_overlay();

    public abstract int dialog_message_network_warning2();

    public abstract int dialog_message_network_warning3();

    public abstract int dialog_message_cancel_item();

    public abstract int dialog_message_cancel_all();

    public abstract int dialog_message_download_cancel();

    public abstract int dialog_message_delete_item();

    public abstract int dialog_message_invalid_cert_term();

    public abstract int dialog_message_no_ext_sd();

    public abstract int dialog_message_no_download();

    public abstract int dialog_unusable_space();

    public abstract int dialog_message_go_folder();

    /**
     * close and finish are plain abstract methods returning ids, unrelated to Activity.finish
     * since this class is not an Activity.
     */
    public abstract int close();

    public abstract int finish();

    public abstract int dialog_confirm_delete();

    public abstract int dialog_title_finish_yes_no();

    public abstract int url_key_registration();

    public abstract int host_download_working();

    public abstract int message_logout_alert();

    public abstract int network_error();

    public abstract int dialog_message_update_yes_no();

    public abstract int update();

    public abstract int dialog_permission_need();

    public abstract int dialog_update_need();

    public abstract int dialog_media_mount_error();

    public abstract int dialog_exist_active_download();

    public abstract int dialog_message_no_content();

    public abstract int dialog_message_error_finish();

    public abstract int dialog_message_network_warning();

    public abstract int host_google_login_result();

    public abstract int host_fb_login_result();

    public abstract int host_receive_google_id();

    public abstract int host_receive_fb_id();

    public abstract int dialog_title_common();

    public abstract int dialog_confirm_delete_download();

    public abstract int ok();

    public abstract int retry();

    public abstract int cancel();
}
