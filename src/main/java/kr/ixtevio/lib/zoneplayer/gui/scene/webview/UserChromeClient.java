/*
 * Handles the browser-side UI for a web fragment: popup windows, load progress, HTML5 fullscreen
 * video, JavaScript alert and confirm dialogs, and file uploads. Fullscreen entry and exit share
 * customView, fullscreenContainer and customViewCallback, so onHideCustomView undoes only what
 * onShowCustomView set up. Uploads begin in openFileChooser or onShowFileChooser, which store the
 * page's callback and launch a picker or camera chooser under the fragment's input-file request
 * code. The host must then pass the activity result to patchActivityResult to answer the page.
 * Popup windows get a fresh WebView that is either shown in a fullscreen dialog or given a client
 * that routes its link loads elsewhere.
 */
package kr.ixtevio.lib.zoneplayer.gui.scene.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.gun0912.tedpermission.PermissionListener;

import pellabex.android.solah.sys.SolahActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.fragments.intent.WebFragmentIntent;
import kr.ixtevio.lib.zoneplayer.service.settings.SceneSettings;

//webChrome client process webview 's ui
public class UserChromeClient extends WebChromeClient {

	private final SolahActivity mSolahActivity;
	private final UserWebFragment  mWebFragment;
	private final WebView          mWebView;

	/**
	 * Set to true by onShowFileChooser and never reset here, so from then on imageChooser takes
	 * the camera branch and patchActivityResult parses results the camera way.
	 */
	private boolean  mIsCurrentCameraCapture = false;
	/**
	 * Path of the temp file handed to the camera; patchActivityResult turns it into a file URI
	 * when the camera returns no data.
	 */
	String mCameraPhotoPath ="";
	/**
	 * Single-URI callback from the openFileChooser overloads; only the failure branch of
	 * patchActivityResult answers it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private View                             customView;
	private FrameLayout                      fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Orientation read on entering fullscreen.
	 */
	private int                              originalOrientation;

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

		// The new WebView must be handed back through the WebViewTransport in resultMsg and the
		// message sent, or the popup never loads.
		final WebView newWebView = new WebView(mSolahActivity);
		final WebSettings settings = newWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);

		// When the package name contains this substring, the popup is shown as a fullscreen dialog
		// with its own back handling; otherwise the new WebView is not attached to any layout here
		// and only gets CustomWebViewClient to route its link loads.
		if(mSolahActivity.getPackageName().contains("togetherschool")){
			final Dialog newDialog = new Dialog(view.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			newDialog.setContentView(newWebView);
			newDialog.show();
			newDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Key-down events are consumed as well, so the back action runs once, on
						// release.
						if (event.getAction() != KeyEvent.ACTION_UP) {
							return true;
						}
						if (newWebView.canGoBack()) {
							newWebView.goBack(); // 팝업창의 이전 페이지로 가준다.
						} else {
							// With no history left, the popup is torn down and the dialog closed.
							newWebView.setVisibility(View.GONE);
							newWebView.destroy(); // 팝업창의 이전페이지가 없다면 팝업창은 그만.
							dialog.dismiss();
						}
						return true;
					}
					return false;
				}
			});
			// A window.close() from the popup page dismisses the dialog.
			newWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onCloseWindow(WebView window) {
					newDialog.dismiss();
				}
			});
		}else{
			newWebView.setWebViewClient(new CustomWebViewClient());
		}

		((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Above 90 percent the bar is hidden instead of updated, e.g. 95 hides it while 60 sets
		// the bar to 60.
		if (newProgress > 90) {
			mWebFragment.setProgressVisibility(false);
		} else {
			mWebFragment.setProgressValue(newProgress);
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// The page's WebView is hidden so only the fullscreen holder is seen.
		mWebView.setVisibility(View.GONE);

		// Stash the current orientation
		originalOrientation = mSolahActivity.getRequestedOrientation();

		// Add the custom view to the view hierarchy
		FrameLayout decor = (FrameLayout) mSolahActivity.getWindow().getDecorView();
		// The holder is black and swallows touches the video view leaves unhandled, so nothing
		// beneath it reacts.
		fullscreenContainer = new FullScreenHolder(mSolahActivity);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);

		customView = view;
		setFullscreen(true);
		customViewCallback = callback;
		// The orientation is set back to the value just read, so entering fullscreen leaves it
		// unchanged; onHideCustomView later sets SCREEN_ORIENTATION_USER, not this stored value.
		mSolahActivity.setRequestedOrientation(originalOrientation);

        // Hides the system bars in sticky immersive mode and keeps the screen on during playback.
        setFullScreenMode(customView, true);
		super.onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		// There is nothing to undo unless onShowCustomView stored a view.
		if (customView == null) {
			return;
		}

		setFullscreen(false);
		mWebView.setVisibility(View.VISIBLE);
		FrameLayout decor = (FrameLayout) mSolahActivity.getWindow().getDecorView();
		decor.removeView(fullscreenContainer);

        // Passing false clears FLAG_KEEP_SCREEN_ON, so the screen can sleep again after leaving
        // fullscreen.
        setFullScreenMode(customView, false);

		fullscreenContainer = null;
		// Clearing customView lets the next onShowCustomView proceed instead of being rejected at
		// its first check.
		customView = null;
		customViewCallback.onCustomViewHidden();

		mSolahActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

	}

	/**
	 * Toggles FLAG_FULLSCREEN by editing and re-applying the window attributes. On exit it also
	 * resets the custom view's system UI flags, which is why onHideCustomView calls it before
	 * customView is nulled.
	 */
	private void setFullscreen(boolean enabled) {
		Window window = mSolahActivity.getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();

		if (enabled) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (customView != null) {
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		window.setAttributes(winParams);
	}

	private void setFullScreenMode(View view, boolean visible){
		// The layout flags are kept in both modes so content stays laid out behind the bars; e.g.
		// exit sets 256|512|1024 = 1792, while entry adds the hiding flags for 1792|2|4|4096 =
		// 5894.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE			//256
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION		//512
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;			//1024

		if (visible) {
			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION		//2
					| View.SYSTEM_UI_FLAG_FULLSCREEN				//4
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;			//4096
			mSolahActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			mSolahActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		view.setSystemUiVisibility(uiOptions);
	}

	/**
	 * The activity is read once from the fragment and used for every dialog, window flag and
	 * activity launch.
	 */
	public UserChromeClient(final UserWebFragment webFragment, final WebView mainWebView) {
		this.mWebFragment = webFragment;
		this.mSolahActivity = webFragment.getSolahActivity();
		this.mWebView = mainWebView;
	}

	/**
	 * Opens a content picker with the file type from SceneSettings; its result comes back to
	 * patchActivityResult under the fragment's input-file request code.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		mUploadMessage = uploadFile;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(SceneSettings.instance().getWebOpenFileType());
        mSolahActivity.startActivityForResult(intent, mWebFragment.getInputFileRequestCode());
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		// Passes an empty capture string, so this ends in imageChooser.
		openFileChooser(uploadFile, acceptType, "");
	}

	/**
	 * acceptType and capture are only logged; the chooser shown depends on mIsCurrentCameraCapture
	 * alone.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
		mUploadMessage = uploadMsg;
		imageChooser();
	}

	public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		// The return value is discarded, so the camera branch is chosen whatever the page's
		// capture attribute says.
		fileChooserParams.isCaptureEnabled();
		mIsCurrentCameraCapture = true;

		// A pending callback is answered with null first, since WebView expects every callback to
		// receive a value before another chooser is used.
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
		}
		mFilePathCallback = filePathCallback;

        // The chooser opens only from permissionlistener once permission is granted; returning
        // true tells WebView this client owns filePathCallback.
        SceneSettings.instance().onWebShowFileChooserPermission(mSolahActivity,permissionlistener);
		return true;
	}

	PermissionListener permissionlistener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			imageChooser();
		}
		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {

		}
	};

    private void imageChooser() {
        if (mIsCurrentCameraCapture) {
            Intent intent = null;
            // Camera capture intent
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo file and its FileProvider URI are prepared only when some app resolves the
            // capture intent.
            if (intent.resolveActivity(mSolahActivity.getPackageManager()) != null) {
                try {
                    // Create the File where the photo should go
                    File photoFile = createImageFile();
                    mCameraPhotoPath = photoFile.getPath();
                    // The authority is the package name plus ".fileprovider", which must match a
                    // provider declared for the app.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mSolahActivity,
                            mSolahActivity.getPackageName() + ".fileprovider", photoFile));
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(getClass().getName(), "Unable to create Image File", ex);
                    intent = null;
                }
            }

            // The gallery picker is the chooser's main entry, and the camera intent is offered
            // beside it as an initial intent.
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("vnd.android.cursor.dir/image");
            pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            String pickTitle = "Select file";
            Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

            // If the photo file could not be made, only the picker is offered.
            final Intent[] intentArray = intent != null ? new Intent[]{intent} : new Intent[0];
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            mSolahActivity.startActivityForResult(chooserIntent, mWebFragment.getInputFileRequestCode());
        } else {
            // Non-camera path: a document picker limited to the image type from SceneSettings,
            // wrapped in a chooser with no extra entries.
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(SceneSettings.instance().getWebImageChooseFileType());
            Intent chooserIntent = null;
            Intent[] intentArray = new Intent[0];
            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select file");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            mSolahActivity.startActivityForResult(chooserIntent,
                    mWebFragment.getInputFileRequestCode());
        }
    }

	/**
	 * Multi-URI callback from onShowFileChooser; at most one is held, and it is nulled once
	 * answered.
	 */
	ValueCallback<Uri[]> mFilePathCallback;

    @Override
    public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
        // The dialog can't be dismissed without a button, so the page's confirm() call is settled
        // only by OK (confirm) or Cancel (cancel).
        new AlertDialog.Builder(mSolahActivity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();

        // Returning true means this client shows the dialog and WebView shows none of its own.
        return true;
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        // Same as onJsConfirm but with OK only, which releases the page's alert() call.
        new AlertDialog.Builder(mSolahActivity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();

        return true;
    }

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// createTempFile throws IOException if this shared Pictures directory can't be written,
		// and imageChooser catches it.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
		return imageFile;
	}

	/**
	 * The host calls this from its activity result handler; it returns true only when an OK result
	 * for the input-file request code was delivered to mFilePathCallback.
	 */
	public boolean patchActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == mWebFragment.getInputFileRequestCode() && resultCode == Activity.RESULT_OK) {

			// An OK result from the single-URI openFileChooser path ends here with false, since
			// only mFilePathCallback is handled on success.
			if (mFilePathCallback == null) {
					return false;
			}

			Log.e("EHS ---- : ", "lolipop");

			if (mIsCurrentCameraCapture) {
				// A camera that wrote to EXTRA_OUTPUT may return no intent or no data, so the
				// stored photo path is used, e.g. a null intent becomes one whose data is the file
				// URI of mCameraPhotoPath.
				if (intent == null) {
					intent = new Intent();
					intent.setData(Uri.fromFile(new File(mCameraPhotoPath)));

				}

				if (intent.getData() == null) {
					intent.setData(Uri.fromFile(new File(mCameraPhotoPath)));
				}
				// parseResult turns the OK result and its data into the URI array that WebView
				// expects.
				mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			} else {
				// The document picker yields one URI, or a one-element array holding null when the
				// intent has no data string.
				Uri[] results = new Uri[]{getResultUri(intent)};
				mFilePathCallback.onReceiveValue(results);
			}
			mFilePathCallback = null;
			return true;


		}  else {

			// Any other request code or a cancelled result answers both pending callbacks with
			// null and clears them.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			mFilePathCallback = null;
			mUploadMessage  = null;
		}
		return false;
	}

	/**
	 * Returns null for a null intent or an empty data string.
	 */
	private Uri getResultUri(Intent data) {
		Uri result = null;
		if (data != null && !TextUtils.isEmpty(data.getDataString())) {
			result = Uri.parse(data.getDataString());
		}
		return result;
	}

	static private class FullScreenHolder extends FrameLayout {
		public FullScreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		/**
		 * Consuming every touch that reaches the holder keeps it from passing to the views
		 * beneath.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	/**
	 * Fills the parent in both dimensions; used both for the video view inside the holder and for
	 * the holder inside the decor view.
	 */
	private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Used only for popup WebViews outside the fullscreen-dialog case.
	 */
	private class CustomWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs containing one of these ids open in Chrome, all others in a custom web view
			if(StringUtil.contains(url,"28320") ||
					StringUtil.contains(url,"28321") ||
					StringUtil.contains(url,"28322") ||
					StringUtil.contains(url,"28323") ||
					StringUtil.contains(url,"28324") ||
					StringUtil.contains(url,"28325") ||
					StringUtil.contains(url,"28326") ||
					StringUtil.contains(url,"28327") ||
					StringUtil.contains(url,"28328") ||
					StringUtil.contains(url,"28329") ||
					StringUtil.contains(url,"28330") ||
					StringUtil.contains(url,"28331") ||
					StringUtil.contains(url,"28332") ||
					StringUtil.contains(url,"28333") ||
					StringUtil.contains(url,"28334") ||
					StringUtil.contains(url,"28336") ||
					StringUtil.contains(url,"28337") ||
					StringUtil.contains(url,"28338") ||
					StringUtil.contains(url,"28339") ||
					StringUtil.contains(url,"28340") ||
					StringUtil.contains(url,"28341") ||
					StringUtil.contains(url,"28342") ||
					StringUtil.contains(url,"28343") ||
					StringUtil.contains(url,"28344") ||
					StringUtil.contains(url,"28345")	)

			{

				// Matching URLs are sent to the Chrome app by package name as a browsable view
				// intent.
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				browser.addCategory(Intent.CATEGORY_BROWSABLE);
				browser.setPackage("com.android.chrome");
				mSolahActivity.startActivity(browser);
			}else{
				// All other URLs go to the fragment layer as a request to show a custom web view.
				new WebFragmentIntent("ACTION_SHOW_CUSTOM_WEBVIEW", mWebFragment.getPaperCompat())
						.setWeburl(url)
						.send();
			}
			// Returning false lets the popup WebView load the URL too.
			return false;
		}
	}
}
