/*
 * Callbacks to switch viewer mode, open a URL in a web view with a mode, and toggle the menu bar.
 */
package beit.mikdash.hordus.interfaces;

import beit.mikdash.hordus.enums.ViewerMode;

public interface IMainViewerListener {
	public void SwitchView(ViewerMode mode);
	public void SwitchToWebView(String sUrl, ViewerMode mode);
	void ShowHideMenuBar();
}
