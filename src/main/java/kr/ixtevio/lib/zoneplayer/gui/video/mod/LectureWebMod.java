/*
 * Shows a web page as an overlay at the bottom of the activity's window and later removes it.
 * open() picks a URL, sets up the WebView, starts loading it and adds the inflated view to the
 * window root. The page reports back through a JavaScript bridge: a "MoveLecture" message hands a
 * URL to the activity, and "Close" calls close(). Page alerts appear as native dialogs, and
 * dismissing one closes the overlay. close() reads the fields that open() set, posts its teardown
 * to the handler, and then tells the activity to schedule its subtitle listener again.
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
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Yesterday2Activity;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class LectureWebMod {

	
	private Yesterday2Activity activity;
	/**
	 * Bound to the looper of the thread that builds this object. close() posts here so teardown
	 * runs on that thread even when close() is called from the JavaScript bridge thread.
	 */
	Handler handler = new Handler(Looper.myLooper());
	private View lectureView;
	private ViewGroup rootView;
	private WebView wLectureView;
	
	public LectureWebMod(Yesterday2Activity activity){
		this.activity = activity;
		
	}

	@SuppressWarnings("deprecation")
	public void  open() {
		
			// The overlay is attached to the decor view's root, so it is drawn above the
			// activity's own content.
			rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
			LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplication());
			// The view is inflated without a parent, so its layout params come from the explicit
			// FrameLayout params set below.
			lectureView = layoutInflater.inflate(R.layout.popup_web_player, null);
	        
	
				String courseInfoUrl = null;
		        
				// Uses courseInfoUrl only when the player data exists and the URL is non-empty.
				courseInfoUrl = (activity.getZonePlayerData() != null && (activity.getZonePlayerData().courseInfoUrl != null && !activity.getZonePlayerData().courseInfoUrl.isEmpty())) ? activity.getZonePlayerData().courseInfoUrl : null;
		        DogPlayer player = (DogPlayer) activity.getPlayer();
		        
		        String url = null;
		        if(player != null) {
		        	// When the device is offline or in airplane mode, a javascript: URL is loaded
		        	// instead of a page. It raises an alert, and onJsAlert closes the overlay once
		        	// the user presses OK.
		        	if(player.getNetworkState() == NetworkStateReceiver.NetworkState.NONE_NETWORK || player.isAirplaneMode()) {
		        		url = "javascript:alert('네트워크 연결 후 사용하여 주십시오.');";
		        	} else {
		        		// Whitespace-only values count as missing, so "  " also loads the alert
		        		// URL.
		        		url = isNullOrEmpty(courseInfoUrl) ? "javascript:alert('강의 목록이 없습니다.');" : courseInfoUrl;
		        	}
		        }
		        
		        wLectureView = (WebView) lectureView.findViewById(R.id.popWebView);
		        WebSettings webSettings = wLectureView.getSettings();
		        webSettings.setJavaScriptEnabled(true);
		        webSettings.setUseWideViewPort(false);
		        webSettings.setLoadWithOverviewMode(false);
		        webSettings.setBuiltInZoomControls(false);
		        webSettings.setSupportZoom(false);
		        // Setting any WebViewClient keeps link navigation inside this WebView.
		        wLectureView.setWebViewClient(new CustomWebViewClient());
		        wLectureView.setWebChromeClient(new PopupWebChromeClient());
		        // Page script reaches the inner class under this name, for example
		        // ZonePlayerAPP.postMessage(...).
		        wLectureView.addJavascriptInterface(new MyJavaScriptInterface(), "ZonePlayerAPP");
		        wLectureView.loadUrl(url);
		        // A transparent background lets the activity show around the page content.
		        wLectureView.setBackgroundColor(Color.TRANSPARENT);
		        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		                FrameLayout.LayoutParams.MATCH_PARENT, // Width: Full screen
		                FrameLayout.LayoutParams.WRAP_CONTENT, // Height: Content-based
		                Gravity.BOTTOM // Gravity: Bottom
		        );
		        lectureView.setLayoutParams(params); // Apply parameters to the view
		        
		        rootView.addView(lectureView);
		        
		  
	}
	private boolean isNullOrEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	public void close(){
		
	    
			// Callers may be on the WebView's JavaScript thread, so all view work is posted to the
			// handler.
			handler.post(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
		            if (wLectureView != null) {
		            	// Stop any ongoing load
		            	wLectureView.stopLoading();

		            	// Clear the internal WebView caches
		            	wLectureView.clearHistory();
		            	wLectureView.clearCache(true);
		            	// Loading about:blank after clearing the caches replaces whatever page was
		            	// still shown.
		            	wLectureView.loadUrl("about:blank");

		            	// Call onPause to stop any JavaScript and layout processing
		            	wLectureView.onPause();
		            	wLectureView.removeAllViews();

		            	// Remove related resources
		            	wLectureView.destroyDrawingCache();
		            	// The WebView is detached from its parent before destroy() is called.
		            	if (wLectureView.getParent() != null) {
		            		((ViewGroup) wLectureView.getParent()).removeView(wLectureView);
		            	}
		            	// Call destroy to release the WebView resources
		            	wLectureView.destroy();
		            	// Nulling the field makes a second close() skip the WebView teardown.
		            	wLectureView = null;
		            }

		            if (rootView != null) {
		            	rootView.removeView(lectureView);
		            	lectureView = null;
		            } 

		            // This runs on every close(), even when no overlay was open.
		            activity.scheduleSubtitleListener();
				}
			});

	}
	
	/**
	 * Its methods are called on a WebView background thread, not the UI thread, so UI work is
	 * handed off.
	 */
	public class MyJavaScriptInterface {
		@JavascriptInterface
		public void postMessage(String message) {
			try {
				// Expected shape: {"action":"MoveLecture","param":"{\"info\":\"<url>\"}"}. The
				// param is read as a string and then parsed again, and info holds the URL.
				JSONObject o = new JSONObject(message);
				if(o.has("action")) {
					String action = o.getString("action") != null ? o.getString("action") : null;

					if(StringUtil.equals(action, "MoveLecture")) {
						JSONObject param = new JSONObject(o.getString("param"));
						final String url = param.getString("info");

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// goLectureUrl is run on the UI thread.
								activity.goLectureUrl(url);
							}
						});

					}else if(StringUtil.equals(action, "Close")) {
						close();
					}
				}
				
			} catch (JSONException e) {
				// Malformed JSON, or a missing param or info, is logged and the message is
				// ignored.
				e.printStackTrace();
			}
        }

		@JavascriptInterface
		public void showToast(String message) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	private class PopupWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
			// Every page alert becomes a modal dialog that cannot be cancelled. OK confirms the
			// script's alert and then closes the whole overlay.
			new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
							close();
						}
					})
					.setCancelable(false)
					.create()
					.show();
			// Returning true tells the WebView the alert is handled, so the script waits until
			// result.confirm() is called.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// OK resolves the page's confirm() as true and Cancel as false. Unlike alerts, neither
			// button closes the overlay.
			new AlertDialog.Builder(activity).setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			})
			.setCancelable(false)
			.create()
			.show();

			return true;
		}
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			if(request.isForMainFrame()){
				errorResponse.getStatusCode();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}


}
