/*
 * Shows a URL from the intent extras in a WebView with JavaScript on and caching off. The chrome
 * client drives the progress bar, hides the loading view at 100 and, when "usewebtile" is set,
 * records each page's title by URL. The view client applies stored titles when a page finishes and
 * toggles the back button. It hands custom-scheme and tel: links to other activities and loads
 * every other link itself, remembering it in newUrl. loadedFailed is set by onReceivedError and
 * cleared when progress reaches 100; while set, it stops titles from being stored or applied and
 * keeps the failure view showing.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.StringUtil;

import java.net.URISyntaxException;
import java.util.HashMap;

public class WebActivity extends BaseActivity implements OnClickListener {
	private WebView m_webview;
	private ProgressBar m_progressBar;
	private String m_strTitle = "";
	private String m_strUrl;
	private boolean m_usewebtile = false;
	/**
	 * URL-to-title map, filled only when usewebtile is true, read in onPageFinished.
	 */
	private HashMap<String, String> titleMap = new HashMap<String, String>();
	private boolean loadedFailed = false;

	/**
	 * Last link followed inside the page; null until one is tapped, and the retry target when set.
	 */
	private String newUrl = null;

	public static Intent getStartIntent(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("weburl", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}

	@Override
	public void initialize() {
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);

		// Back moves through WebView history rather than closing the activity.
		base_button_back.setOnClickListener(this);
		setContentLayout(R.layout.ui_web, true);

		m_webview = (WebView) findViewById(R.id.webview);
		m_progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_webview.getSettings().setJavaScriptEnabled(true);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			m_strUrl = bundle.getString("weburl");
			m_strTitle = bundle.getString("title");
			m_usewebtile = bundle.getBoolean("usewebtile");
			if (!StringUtil.isEmpty(m_strUrl)) {
				m_webview.loadUrl(m_strUrl);
			}
		}
		setTitle(m_strTitle);
		WebChromeClient client = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!loadedFailed) {
					if (m_usewebtile) {
						// Once any link has been followed, titles are stored under newUrl,
						// otherwise under the start URL.
						if (newUrl != null) {
							titleMap.put(newUrl, title);
						} else {
							titleMap.put(m_strUrl, title);
						}
					}
				}
				super.onReceivedTitle(view, title);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				m_progressBar.setProgress(newProgress);

				// At 100 the failure view is hidden only if no error occurred, and the flag is
				// reset so the next load starts clean.
				if (newProgress == 100) {
					m_progressBar.setVisibility(View.GONE);
					hideLoadingView();
					if (!loadedFailed) {
						hideLoadFailedView();
					}
					loadedFailed = false;
				}
				super.onProgressChanged(view, newProgress);
			}

		};
		m_webview.setWebChromeClient(client);
		WebViewClient webclient = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The back button shows only while the finished page differs from the start URL.
				if (!url.equals(m_strUrl)) {
					showBackButton(true);
				} else {
					showBackButton(false);
				}

				if(!loadedFailed) {
					String strTitle = titleMap.get(url);
					if (!StringUtil.isEmpty(strTitle)) {
						setTitle(strTitle);
					}
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "ijiajiahui:" links are parsed as intent URIs; the target component and selector
				// are cleared and the URI read/write grant flags removed before starting. A parse
				// error is ignored, so nothing opens.
				if (url.startsWith("ijiajiahui:")) {
					Uri localUri = Uri.parse(url);
					if (localUri != null) {
						try {
							Intent localIntent = Intent.getIntent(url);
							localIntent.setComponent(null);
							localIntent.setSelector(null);
							localIntent.setFlags(localIntent.getFlags()
									& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
							startActivity(localIntent);

						} catch (URISyntaxException e) {
						} catch (ActivityNotFoundException e) {
						}
					}
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					newUrl = url;
					view.loadUrl(url);
				}
				// Always true, so the WebView never navigates on its own; plain links go through
				// loadUrl above so newUrl is tracked.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showLoadFailedView();
				loadedFailed = true;
			}
		};
		m_webview.setWebViewClient(webclient);
		load_failed_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_button_back:
			m_webview.goBack();
			break;
		case R.id.load_failed_lay:
			// Retrying needs a start URL; it reloads the last followed link if there is one, else
			// the start URL.
			if (!StringUtil.isEmpty(m_strUrl)) {
				if(!StringUtil.isEmpty(newUrl)) {
					m_webview.loadUrl(newUrl);
				}
				else {
					m_webview.loadUrl(m_strUrl);
				}
				hideLoadFailedView();
				showLoadingView();
			}
			break;
		default:
			break;
		}
	}
}
