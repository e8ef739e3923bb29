/*
 * Shows a web page in a WebView, with a progress bar visible while a page loads. The URL comes
 * from the hosting activity's intent extra when present and otherwise from DataManager's default.
 * LoadUrl can switch it later, and LoadedFromUrban tells the host which source was used.
 */
package beit.mikdash.hordus.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.interfaces.IMainViewerListener;

public class WebInfoFragment extends Fragment {
	
	protected final static String DEBUG_TAG = "WebInfoFragment";
	
	private View mRoot;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String mURL = "";
	/**
	 * True only when the URL came from the intent extra.
	 */
	private boolean mUrlFromUrban = false;
	private IMainViewerListener mViewerListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.fragment_webinfo, container, false);
		mWebView = (WebView)mRoot.findViewById(R.id.webView);
		mProgressBar = (ProgressBar)mRoot.findViewById(R.id.pbLoadingWebView);
		
		String sUrbanURL = getActivity().getIntent().getStringExtra(AppParams.URBANURL);
		// Load From Urban
		if(sUrbanURL != null)
		{
			if(!sUrbanURL.substring(0, 1).toLowerCase().equals("h"))
				sUrbanURL = "http://" + sUrbanURL;
			mURL = sUrbanURL;
			mUrlFromUrban = true;
		}		
		// Otherwise fall back to the default URL
		if(mURL == "")
		{	
			// Reached when there is no extra and LoadUrl has not set a URL before the view was
			// created.
			mURL = DataManager.getInstance().GetDefaultUrl();
		}
		InitWebView();
			
		return mRoot;
	}
	
	private void InitWebView()
	{
		WebSettings settings = mWebView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// JavaScript, zoom and wide-viewport overview mode are turned on, so pages are fitted to
		// the screen width and can be zoomed.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(mMyClient);
		mWebView.loadUrl(mURL);
	}
	
	private void setProgressBarIndeterminateVisibility(boolean show) {
		if(show)
			mProgressBar.setVisibility(View.VISIBLE);
		else
			mProgressBar.setVisibility(View.GONE);
	}
	    
	/**
	 * Shows the progress bar when a page starts, hides it when the page finishes, and logs load
	 * errors.
	 */
	private WebViewClient mMyClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(DEBUG_TAG, "onPageStarted: " + url);
			setProgressBarIndeterminateVisibility(true);
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			Log.i(DEBUG_TAG, "onPageFinished: " + url);
			setProgressBarIndeterminateVisibility(false);
			super.onPageFinished(view, url);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e(DEBUG_TAG, "Error in Webview: " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};
	
	/**
	 * Before onCreateView the new URL is only stored, and onCreateView then loads it unless an
	 * intent extra overrides it.
	 */
	public void LoadUrl(String sURL)
	{
		if(sURL != mURL)
		{
			mURL = sURL;
			if(mWebView != null)
				mWebView.loadUrl(mURL);	
		}
	}
	/**
	 * Only stored; this class does not call the listener.
	 */
	public void SetListener(IMainViewerListener viewListen)
	{
		mViewerListener = viewListen;
	}
	
	public boolean LoadedFromUrban()
	{
		return mUrlFromUrban;
	}
}
