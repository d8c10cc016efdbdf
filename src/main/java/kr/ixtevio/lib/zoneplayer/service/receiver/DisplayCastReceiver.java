/*
 * Reports external display changes from two sources, each enabled by a PlayerSettings flag:
 * MediaRouter callbacks when the live-video route gains or loses a presentation display, and HDMI
 * plug broadcasts. The constructor builds the MediaRouter callback, start attaches it and
 * registers for HDMI broadcasts, and stop undoes both and drops the listener. The static helpers
 * wrap that pair, with stop returning null for the caller to store.
 */
package kr.ixtevio.lib.zoneplayer.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRouter;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Base2Activity;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

public class DisplayCastReceiver extends DogBroadcastReceiver {
    private MediaRouter mediaRouter;
    private MediaRouter.SimpleCallback mediaRouterCallback;

    public interface Listener {
        void onChangeHDMI(boolean isConnected);
        void onChangePresentationDisplay(boolean isConnected);
    }

    private Listener listener;

    public static DisplayCastReceiver start(Base2Activity activity, Listener listener) {
        DisplayCastReceiver receiver = new DisplayCastReceiver(activity);
        receiver.start(listener);

        return receiver;
    }
    public static DisplayCastReceiver stop(DisplayCastReceiver receiver) {
        if(receiver!=null) {
            receiver.stop();
        }

        return null;
    }

    public DisplayCastReceiver(Context context) {
        super(context);

        // The callback exists only when the media-router flag is on at construction; start and
        // stop leave the router alone while it is null.
        if(PlayerSettings.instance().getUseMediaRounter()) {
            mediaRouterCallback =
                    new MediaRouter.SimpleCallback() {
                        // 프리젠테이션 표시 활성 경로가 변경될 떄 호출됨
                        @Override
                        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                            onRoutePresentationDisplayChangedOfMediaRouter(router, route);
                        }
                    };
        }
    }
    /**
     * True only when start has obtained the router and its selected live-video route currently has
     * a presentation display.
     */
    public synchronized boolean isConnectedDisplayCast() {
        if (PlayerSettings.instance().getUseMediaRounter() &&  mediaRouter!=null) {
            MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            if(route.getPresentationDisplay()!=null) {
                return true;
            }
            return false;
        }
        return false;
    }
    private synchronized void onRoutePresentationDisplayChangedOfMediaRouter(MediaRouter router, MediaRouter.RouteInfo info) {
        // 투사형 디스플레이가 없다면 경로 정보에는 현재 출력 디스플레이를 포함 하지 않음.
        boolean isConnected = info.getPresentationDisplay() != null;

        // The listener hears true when the changed route now carries a presentation display and
        // false when it no longer does.
        if(listener!=null) {
            listener.onChangePresentationDisplay(isConnected);
        }
    }
    public synchronized void start(Listener listener) {
        this.listener = listener;

        // The router is looked up here rather than in the constructor, so isConnectedDisplayCast
        // returns false until start has run.
        if (PlayerSettings.instance().getUseMediaRounter() && mediaRouterCallback!=null) {
            mediaRouter = (MediaRouter)context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mediaRouterCallback);
        }

        if(PlayerSettings.instance().getUseHDMIReceiver()) {
            super.start(getHDMIIntent());
        }
    }
    public synchronized void stop() {
        // The HDMI flag is checked again so the base stop runs on the same condition under which
        // start registered the HDMI filter.
        if(PlayerSettings.instance().getUseHDMIReceiver()) {
            super.stop();
        }

        if (mediaRouter!=null && mediaRouterCallback!=null) {
            mediaRouter.removeCallback(mediaRouterCallback);
        }

        this.listener = null;
    }

    /**
     * HDMI 이벤트 처리
     * @param context
     * @param intent
     */
    public synchronized void onReceive(Context context, Intent intent) {
        if(intent==null) {
            return;
        }

        String action = intent.getAction();
        // Either action string counts as an HDMI event; the "state" boolean extra gives the
        // connection, defaulting to false.
        if(StringUtil.equals(action, "android.intent.action.HDMI_PLUGGED") ||
            StringUtil.equals(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
            if(listener!=null) {
                listener.onChangeHDMI(intent.getBooleanExtra("state", false));
            }
        }
    }
}
