/*
 * Shows the chat page at WebServices.CHAT_URL in a WebView with JavaScript on. The progress layout
 * is visible from creation until a page finishes loading.
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class ChatFragment extends Fragment{
	boolean redirect=false;
	boolean loadingFinished=true;
	WebView chat;
	RelativeLayout layoutProgress;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.chat_fragment, container,false);
		layoutProgress=(RelativeLayout)view.findViewById(R.id.chat_layout);
		layoutProgress.setVisibility(View.VISIBLE);
		chat=(WebView)view.findViewById(R.id.webView);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);



		WebSettings ws=chat.getSettings();
		// Setting a WebViewClient keeps link navigation inside the WebView. onPageFinished runs
		// after each page load, and hiding an already hidden layout changes nothing.
		chat.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				layoutProgress.setVisibility(View.GONE);
			}

		});

		// JavaScript is enabled before loadUrl, so the chat page's scripts run from its first
		// load.
		ws.setJavaScriptEnabled(true);
		chat.loadUrl(WebServices.CHAT_URL);
	}
}
