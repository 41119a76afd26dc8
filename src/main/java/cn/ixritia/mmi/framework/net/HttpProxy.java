/*
 * Thin helpers around the Apache HttpClient. Each request method builds a new DefaultHttpClient
 * with a connection timeout, runs one GET or POST, and returns either the response entity unread
 * or its body as a string. Only the two methods that decode with UrlHold.CHARSET also set a socket
 * read timeout. The form variants send name/value pairs URL-encoded as the POST body. Two stream
 * helpers drain an InputStream into a byte array or a file, then close it.
 */
package cn.ixritia.mmi.framework.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpProxy {

	public HttpProxy() {
	}

	/**
	 * Milliseconds allowed to establish a connection.
	 */
	public static final int CONNECTION_TIMEOUT = 30000;
	/**
	 * Milliseconds of read inactivity allowed; set only where it is passed as SO_TIMEOUT.
	 */
	public static final int CONNECTION_SO_TIMEOUT = 10000;

	// 读入out，返回读入的字节数，出错时返回-1
	public int handleInputStream(InputStream is,byte[] out){
		// The whole stream is buffered before at most out.length bytes are copied, so a 300-byte
		// body read into a 256-byte array returns 256 and the rest is dropped. Any exception gives
		// -1.
		int len = 0;
		byte[] buffer = new byte[256];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((len = is.read(buffer)) >= 0) {
				bos.write(buffer, 0, len);
			}
			len = Math.min(bos.size(), out.length);
			System.arraycopy(bos.toByteArray(), 0, out, 0, len);
			bos.close();
			is.close();
		} catch (Exception e) {
			len = -1;
			try {
				is.close();
			} catch (IOException e1) {
			}
		}
		return len;
	}

	/**
	 * The entity is returned unread; the caller reads the body from it. No read timeout applies
	 * here.
	 */
	public HttpEntity httpGet(String url) throws ClientProtocolException,
			IOException {
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		return client.execute(get).getEntity();
	}

	public String httpGetReturnContent(String url)
			throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				CONNECTION_SO_TIMEOUT);
		HttpEntity entity = client.execute(get).getEntity();
		// A charset declared by the response takes precedence; UTF-8 is used only when none is
		// declared.
		return EntityUtils.toString(entity, UrlHold.CHARSET);
	}

	public HttpEntity httpPost(String url) throws ClientProtocolException,
			IOException {
		HttpPost post = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT);
		return client.execute(post).getEntity();
	}
	
	public String httpPostContent(String url) throws ClientProtocolException,
			IOException {
		HttpPost post = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				CONNECTION_SO_TIMEOUT);
		HttpResponse httpResponse = client.execute(post);
		return EntityUtils.toString(httpResponse.getEntity(), UrlHold.CHARSET);
	}

	public String requestReturnContent(List<NameValuePair> nvps, String url)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		// The pairs become an application/x-www-form-urlencoded body.
		HttpEntity entity = new UrlEncodedFormEntity(nvps);
		post.setEntity(entity);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		HttpResponse httpResponse = client.execute(post);
		return EntityUtils.toString(httpResponse.getEntity());
	}
	
	public HttpEntity requestReturnEntity(List<NameValuePair> nvps,String url) throws ClientProtocolException, IOException{
		HttpPost post = new HttpPost(url);
		HttpEntity entity = new UrlEncodedFormEntity(nvps);
		post.setEntity(entity);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		return client.execute(post).getEntity();
	}

	/**
	 * Copies in 1 KB chunks and returns true when done. On failure it logs, closes both streams
	 * and returns false, and any partly written file stays on disk.
	 */
	public boolean saveInputStream(InputStream is, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int i = 0;
			while ((i = is.read(b)) != -1) {
				fos.write(b, 0, i);
			}
			fos.close();
			is.close();
			return true;
		} catch (FileNotFoundException e) {
			Log.d("httpProxy handleInputStream", String.valueOf(e));
		} catch (IOException e) {
			Log.d("httpProxy handleInputStream", String.valueOf(e));
		}
		try {
			if (fos != null)
				fos.close();
			is.close();
		} catch (IOException e) {
		}
		return false;
	}

}
