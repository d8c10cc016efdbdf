package kr.ixtevio.zoneplayer2.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.interfaces.IBackPressedListener;

/**
 * 홈 화면: 사이트의 웹 페이지(R.string.url_home)를 WebView 로 보여줍니다.
 * 앱 스킴(zoneplayer://) 링크는 브라우저가 넘겨주듯 ACTION_VIEW 로 앱의 화면에 넘깁니다.
 */
public class HomeFragment extends Fragment implements IBackPressedListener {
    /**
     * 설정 화면의 로그아웃이 켜는 플래그. 다음 페이지 로드가 끝나면 쿠키를 지우고 홈을 다시 엽니다.
     */
    public static boolean needLogoutAfterPageLoaded = false;

    /**
     * There is one shared instance, so returning to home reuses the same fragment and any pending
     * mUrl.
     */
    static HomeFragment instance;

    /**
     * 화면에 떠 있는 WebView. 하단 메뉴의 뒤로/새로고침/홈이 이것을 다룹니다.
     */
    private static WebView mWebView;

    /**
     * 다음에 뷰를 만들 때 열 주소. 비어 있으면 이전 상태를 복원하거나 홈을 엽니다.
     */
    String mUrl;

    public HomeFragment() {
    }

    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    public static HomeFragment getInstance(String url) {
        HomeFragment fragment = getInstance();
        // getView() equals the WebView only while the view exists. Otherwise the address waits in
        // mUrl for onCreateView.
        if (mWebView != null && fragment.getView() == mWebView) {
            // 이미 떠 있는 홈 화면이면 바로 엽니다.
            mWebView.loadUrl(url);
        } else {
            fragment.mUrl = url;
        }
        return fragment;
    }

    public static void goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public static void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public static void goHome() {
        if (mWebView != null) {
            mWebView.loadUrl(getHomeUrl(mWebView.getContext()));
        } else {
            // 홈 화면이 아직 만들어지지 않았으면 저장된 상태를 버려서 새 화면이 홈에서 시작하게 합니다.
            MainActivity.setWebViewState(null);
        }
    }

    static String getHomeUrl(Context context) {
        return context.getString(R.string.url_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new HomeWebViewClient());
        mWebView = webView;

        // Priority order is a pending address, then the saved state, then home. mUrl is cleared so
        // a later recreate restores the page instead of loading the address again.
        if (StringUtil.isNotBlank(mUrl)) {
            webView.loadUrl(mUrl);
            mUrl = null;
        } else if (MainActivity.getWebViewState() != null) {
            // 다른 탭에 다녀온 경우 보던 페이지를 복원합니다.
            webView.restoreState(MainActivity.getWebViewState());
        } else {
            webView.loadUrl(getHomeUrl(inflater.getContext()));
        }

        return webView;
    }

    @Override
    public void onDestroyView() {
        if (getView() instanceof WebView) {
            WebView webView = (WebView) getView();
            // State is handed to MainActivity before the view goes away, so the next onCreateView
            // can restore the page.
            Bundle state = new Bundle();
            webView.saveState(state);
            MainActivity.setWebViewState(state);
            // The static field is cleared only while it still refers to this view, so a newer
            // WebView is not dropped.
            if (mWebView == webView) {
                mWebView = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (getActivity() != null) {
            // 홈에서 더 돌아갈 곳이 없으면 종료를 확인합니다.
            ((MainActivity) getActivity()).finishApplicationProcess();
        }
    }

    /**
     * 앱 스킴 링크를 앱에 넘기는 인텐트를 시작합니다.
     */
    void startAppLink(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        // setPackage limits resolution to this app, so scheme links never open another app. If
        // nothing matches, the exception is printed and the tap does nothing.
        intent.setPackage(context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class HomeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // Only the app scheme is intercepted. Returning false lets the WebView load every
            // other address itself.
            if (StringUtil.equals(uri.getScheme(), view.getContext().getString(R.string.scheme_zone_player))) {
                startAppLink(view.getContext(), uri);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            if (needLogoutAfterPageLoaded) {
                // 로그아웃: 세션 쿠키를 모두 지운 뒤 홈을 다시 엽니다.
                needLogoutAfterPageLoaded = false;
                CookieManager.getInstance().removeAllCookies(value -> {
                    // Home is loaded only in the callback, after removal is done and flushed to
                    // storage, so the reloaded page sends no old session cookie.
                    CookieManager.getInstance().flush();
                    view.loadUrl(getHomeUrl(view.getContext()));
                });
            }
        }
    }
}
