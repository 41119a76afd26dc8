/*
 * Gives a WebView that passes each scroll change to one optional listener, and a WebViewClient
 * that opens link navigations in an external app through an ACTION_VIEW intent instead of loading
 * them in place.
 */
package cn.ixritia.mmi.framework.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 可以监听滚动的WebView，文章中的链接用外部浏览器打开
 */
public class MyWebView extends WebView {

	/**
	 * Holds at most one listener; setting a new one replaces the old, and null stops forwarding.
	 */
	private OnScrollChangedListener mOnScrollChangedListener;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 内容滚动的回调
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public void setOnScrollChangeListener(OnScrollChangedListener l) {
		mOnScrollChangedListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * 点击文章里的链接时交给外部浏览器，不在当前WebView中跳转
	 */
	public static class MyWebViewClient extends WebViewClient {

		private Context mContext;

		public MyWebViewClient(Context context) {
			mContext = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			openUrl(url);
			// Returning true keeps the WebView from loading the URL itself, even when openUrl
			// drops it as empty.
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			openUrl(request.getUrl() == null ? null : request.getUrl().toString());
			return true;
		}

		private void openUrl(String url) {
			if (url == null || url.length() == 0) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Starting an activity from a non-Activity context, such as the application context,
			// needs FLAG_ACTIVITY_NEW_TASK or the platform throws.
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
