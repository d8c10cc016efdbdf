package kr.ixtevio.lib.zoneplayer.gui.scene.webview;

/**
 * Base of the JavaScript bridges of the web screens; SceneSettings.webExecute reports to an
 * OnInterface.
 */
public class BaseJavascriptInterface {

	/**
	 * Receiver of what a web page asks the app through the bridge; the host's SceneSettings
	 * defines the exchange.
	 */
	public interface OnInterface {
	}
}
