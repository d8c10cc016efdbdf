package kr.ixtevio.lib.zoneplayer.gui.scene.webview;

/**
 * A web layout of the scene screens; the host's SceneSettings.createUserWebLayout builds one per
 * index inside a given parent view.
 */
public abstract class UserWebLayout {
}
