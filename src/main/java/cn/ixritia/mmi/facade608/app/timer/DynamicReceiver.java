/*
 * Polls the server for newly published items each time the MSG_ACTION broadcast arrives, and hands
 * the reply to NotifyManager to post as status-bar notifications. register stores the context and
 * listens for that action. DReceiver forwards each broadcast to handleAction, which starts a
 * NotificationTask only when PropertyManager allows notifications. The task works off the main
 * thread: for each of five categories it picks the id to query from, fetches one JSON reply,
 * builds a Notify and saves each reported id back to PropertyManager. It then posts the result on
 * the main thread.
 */
package cn.ixritia.mmi.facade608.app.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.app.PropertyManager;
import cn.ixritia.mmi.facade608.db.CompanyDao;
import cn.ixritia.mmi.facade608.db.ExpoDao;
import cn.ixritia.mmi.facade608.db.NewsDao;
import cn.ixritia.mmi.facade608.db.OfferDao;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.Company;
import cn.ixritia.mmi.facade608.model.Expo;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.model.Notify;
import cn.ixritia.mmi.facade608.model.OfferInfo;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.util.TimeUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicReceiver {
	/**
	 * Set by register and passed to each NotificationTask, so register must run before any
	 * broadcast is handled.
	 */
	private Context context;
	private DReceiver dReceiver = new DReceiver();

	private PropertyManager pm = PropertyManager.getInstance();

	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.MSG_ACTION);
		return filter;
	}

	/**
	 * Called on the main thread through DReceiver; the lock covers only starting the task and does
	 * not wait for an earlier task to finish.
	 */
	public synchronized void handleAction(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (pm.shouldShowNotification("all")
					&& AppContext.MSG_ACTION.equals(action)) {
				new NotificationTask(context).execute();
			}
		}
	}

	public void register(Context context) {
		this.context = context;
		context.registerReceiver(dReceiver, getFilter());
	}

	/**
	 * Pass the context given to register, since the receiver was registered on that one.
	 */
	public void unRegisterReceiver(Context context) {
		context.unregisterReceiver(dReceiver);
	}

	class DReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleAction(intent);
		}
	}

	/**
	 * doInBackground returns null; the built Notify reaches onPostExecute through the notify field
	 * instead, which stays null when the reply is empty.
	 */
	private class NotificationTask extends
			AsyncTask<Void, Void, Map<String, Notify>> {

		private NewsDao newsDao;
		private ProductDao productDao;
		private ExpoDao expoDao;
		private CompanyDao companyDao;
		private OfferDao offerDao;
		private HttpProxy proxy;
		private Notify notify;
		private NotifyManager nm;

		public NotificationTask(Context context) {
			newsDao = new NewsDao();
			productDao = new ProductDao();
			expoDao = new ExpoDao();
			companyDao = new CompanyDao();
			offerDao = new OfferDao();
			proxy = new HttpProxy();
			nm = NotifyManager.getInstance(context);
		}

		@Override
		protected Map<String, Notify> doInBackground(Void... params) {
			PropertyManager pm = PropertyManager.getInstance();

			long newsId = pm.getLastNewsId();
			long companyId = pm.getLastCompanyId();
			long productId = pm.getLastProductId();
			long expoId = pm.getLastExpoId();
			long offerId = pm.getLastOfferInfoId();

			// Highest ids already stored in the local database for each category, compared below
			// with the ids saved from the last poll.
			long newNewsId = newsDao.getLatestId();
			long newCompanyId = companyDao.getLatestId();
			long newProductId = productDao.getLatestId();
			long newExpoId = expoDao.getLatestId();
			long newOfferId = offerDao.getLatestId();

			/**********************
			 * 
			 * 当设置中的最近更新id为初始新，则取本地的最大id 否则取大者
			 */
			if ((newsId == -1) || newNewsId > newsId) {
				newsId = newNewsId;
			}
			if ((companyId == -1) || newCompanyId > companyId) {
				companyId = newCompanyId;
			}
			if ((productId == -1) || newProductId > productId) {
				productId = newProductId;
			}
			if ((expoId == -1) || newExpoId > expoId) {
				expoId = newExpoId;
			}
			if ((offerId == -1) || newOfferId > offerId) {
				offerId = newOfferId;
			}

			// Example: a saved news id of 40 and a local latest of 55 gives news_id=55, while a
			// saved 70 stays 70. Any id that is still 0 or less is left out of the query entirely.
			StringBuilder sb = new StringBuilder(UrlHold.NOTIFY);
			sb.append(AppContext.getAppContext().getSITE_ID());
			sb.append(newsId > 0 ? ("&news_id=" + newsId) : "");
			sb.append(companyId > 0 ? ("&company_id=" + companyId) : "");
			sb.append(productId > 0 ? ("&product_id=" + productId) : "");
			sb.append(expoId > 0 ? ("&exhibition_id=" + expoId) : "");
			sb.append(offerId > 0 ? ("&supply_id=" + offerId) : "");
			String url = sb.toString();
			try {
				// An IOException or JSONException from here on is only printed. Items parsed
				// before the failure keep their saved ids and stay set on notify, so they are
				// still shown.
				String json = proxy.httpPostContent(url);
				if (StringUtil.notNullAndEmpty(json)) {
					notify = new Notify();
					JSONObject jObj = new JSONObject(json);

					// Every category key must be present, because get throws JSONException when it
					// is missing. A JSON null, or the string "null", marks a category with nothing
					// new.
					JSONObject companyObj = "null".equals(jObj.get("company")
							.toString()) ? null : jObj
							.getJSONObject("company");
					// 企业信息
					if (companyObj != null
							&& DynamicReceiver.this.pm.shouldShowNotification("company")) {
						Company c = new Company();
						c.s_id = companyObj.getInt("id");
						c.companyName = companyObj.getString("company_name");
						c.listImg = "";
						c.bannerImg = "";
						c.companySummary = "";
						c.desc = "";
						c.ifBanner = 0;
						c.isVip = 0;
						// Saving the id makes the next poll ask from this id. It is saved only
						// when this category's notification is enabled, so a disabled category
						// keeps querying from its old id.
						pm.saveLastCompanyId(c.s_id);
						notify.setCompany(c);
					}
					// 展会
					JSONObject expoObj = "null".equals(jObj
							.get("exhibition").toString()) ? null : jObj
							.getJSONObject("exhibition");
					if (expoObj != null
							&& DynamicReceiver.this.pm.shouldShowNotification("exhibition")) {
						Expo expo = new Expo();
						expo.s_id = expoObj.getInt("id");
						expo.title = expoObj.getString("title");
						expo.listImg = "";
						expo.bannerImg = "";
						expo.startTime = "";
						expo.endTime = "";
						expo.areaName = "";
						expo.ifBanner = 0;

						pm.saveLastExpoId(expo.s_id);
						notify.setExpo(expo);
					}
					// 新闻
					JSONObject newsObj = "null".equals(jObj.get("news")
							.toString()) ? null : jObj.getJSONObject("news");
					if (newsObj != null && DynamicReceiver.this.pm.shouldShowNotification("news")) {
						News news = new News();
						news.s_id = newsObj.getInt("id");
						news.title = newsObj.getString("title");
						news.subTitle = "";
						news.listImg = "";
						news.bannerImg = "";
						// createTime is the device's current time, not a value from the reply.
						news.createTime = TimeUtil.currentLocalDateString();
						news.ifBanner = 0;

						pm.saveLastNewsId(news.s_id);
						notify.setNews(news);
					}
					// 产品
					JSONObject productObj = "null".equals(jObj.get("product")
							.toString()) ? null : jObj
							.getJSONObject("product");
					if (productObj != null
							&& DynamicReceiver.this.pm.shouldShowNotification("product")) {
						Product p = new Product();
						p.s_id = productObj.getInt("id");
						p.name = productObj.getString("name");

						pm.saveLastProductId(p.s_id);
						notify.setProduct(p);
					}
					// 供求信息
					JSONObject offerObj = "null".equals(jObj.get("supply")
							.toString()) ? null : jObj.getJSONObject("supply");
					if (offerObj != null
							&& DynamicReceiver.this.pm.shouldShowNotification("supply")) {
						OfferInfo o = new OfferInfo();
						o.s_id = offerObj.getInt("id");
						o.title = offerObj.getString("title");
						o.companyName = "";
						o.bannerImg = "";
						o.ifBanner = 0;
						o.type = 0;

						pm.saveLastOfferInfoId(o.s_id);
						notify.setOfferinfo(o);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Notify> result) {
			// Runs on the main thread; a null notify is ignored by showNotification.
			nm.showNotification(notify);
		}

	}

}
