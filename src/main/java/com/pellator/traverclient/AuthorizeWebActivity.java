/*
 * Shows an authorization page in a WebView and turns its redirect into a token request. The page
 * comes from the "weburl" extra, with caching off and JavaScript on. The chrome client feeds load
 * progress into a progress bar that hides at 100. The view client checks each navigation, and when
 * the fixed redirect address carries a code, it hands the text after "code=" to
 * ShareUtils.getAccessTokenByCode and closes the activity.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pellator.traverclient.weibo.ShareUtils;

public class AuthorizeWebActivity extends Activity implements View.OnClickListener   {
	 private WebView m_webview;
	    private ProgressBar m_progressBar;
	    private boolean m_usewebtile=false;
	    private String m_strUrl;    

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.ui_authorize_web);
	    	initialize();
	    }
	    
	    public void initialize()
	    {
	    	m_webview=(WebView)findViewById(R.id.webview);
	    	m_progressBar=(ProgressBar) findViewById(R.id.web_progressbar);
	    	// LOAD_NO_CACHE makes every load of the page come from the network.
	    	m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	        
			m_webview.getSettings().setJavaScriptEnabled(true);

	    	
	    	Bundle bundle=getIntent().getExtras();
	    	// Without extras no URL is loaded and the WebView stays blank.
	    	if(bundle!=null)
	    	{
	    		m_strUrl=bundle.getString("weburl");
	    		 m_webview.loadUrl(m_strUrl);
	    		 
	    	}
	    	
	    	WebChromeClient wc=new WebChromeClient(){
	             @Override
	         public void onReceivedTitle(WebView view, String title) {
	        	 
	             	if(m_usewebtile)
	             		setTitle(title);
	                 super.onReceivedTitle(view, title);
	             }
	             @Override
	            public void onProgressChanged(WebView view, int newProgress) {
	            	m_progressBar.setProgress(newProgress);
	            	// The bar is hidden at 100 and nothing here shows it again, so later
	            	// navigations show no progress.
	            	if(newProgress==100)
	            	{
	            		m_progressBar.setVisibility(View.GONE);
	            	}
	            	
	                super.onProgressChanged(view, newProgress);
	            }

	         };
	         m_webview.setWebChromeClient(wc);

	        WebViewClient client=new WebViewClient(){
	            	

	                 
	                @Override
	                public void onPageFinished(WebView view, String url) {
	                	
	                		super.onPageFinished(view, url);
	                }
	                @Override
	                public void onPageStarted(WebView view, String url,
	                		Bitmap favicon) {
	                	super.onPageStarted(view, url, favicon);
	                	
	                }
	                @Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                
	                	boolean res=false;
	                	
	             
	                	// 授权回调地址带有 code 时换取 access token
	                	if(url.startsWith("http://www.redirect.example/response")&&url.contains("code="))
	                	{
	                		
	                		// For example, ".../response?code=abc" splits into two parts, and
	                		// "abc" is used. If "code=" appears twice, the array is longer than 2.
	                		// If the value is empty, split drops the trailing empty string and the
	                		// array has length 1. In both cases no token is requested.
	                		String[] ss=url.split("code=");
	                		if(ss!=null&&ss.length==2)
	                		{
	                			// The application context is passed because this activity finishes
	                			// on the very next line.
	                			ShareUtils.getAccessTokenByCode(getApplicationContext(), ss[1]);
	                			finish();
	                			// Reached only for the callback URL. Every other URL returns false,
	                			// so the WebView follows links and redirects by itself.
	                			res=true;
	                		}
	               
	                	}
	                	
	                    	
	                	return res;
	                }

	           

	        };
	        
	        m_webview.setWebViewClient(client);
	    }

		@Override
		public void onClick(View arg0) {
			
		}
}
