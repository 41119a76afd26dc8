/*
 * Turns a Notify into status-bar notifications, one per category that is set, each opening that
 * category's detail activity with the item passed as an extra. A single instance keeps the
 * context, resources and NotificationManager from the first getInstance call.
 */
package cn.ixritia.mmi.facade608.app.timer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.model.Notify;
import cn.ixritia.mmi.facade608.ui.activity.CompanyDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ExpoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.NewsDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoDetialActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductDetialActivity;

public class NotifyManager {

	private static NotifyManager nm;
	private Context context;
	private Resources resources;
	private NotificationManager mNotificationManager;

	private NotifyManager() {
	}

	private NotifyManager(Context context) {
		this.context = context;
		resources = context.getResources();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The first context passed is kept for the life of the process; contexts passed in later calls
	 * are ignored.
	 */
	public static NotifyManager getInstance(Context context) {
		if (nm == null) {
			nm = new NotifyManager(context);
		}

		return nm;
	}

	/**
	 * DEFAULT_ALL asks for the default sound, vibration and lights, and FLAG_AUTO_CANCEL removes
	 * the notification once it is tapped.
	 */
	private Notification initNotification(String text) {
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.icon;
		// 标题，没有title时，使用此方法在bar显示
		notification.tickerText = text;

		return notification;
	}

	/**
	 * For each item that is set, its title becomes both the ticker and the expanded title. Tapping
	 * it opens the matching detail activity with FLAG_ACTIVITY_CLEAR_TOP, which closes any
	 * activities above an existing instance of that activity.
	 */
	public void showNotification(Notify notify) {
		if (notify != null) {
			// 新闻id为2，展会为5，企业为1，产品为4，供求为3
			// 同一类型的id同一，不同类型的id不同
			// 如果有多条出现，覆盖
			if (notify.getNews() != null) {
				String title = notify.getNews().title;
				Notification n = initNotification(title);
				Intent intent = new Intent(context,
						NewsDetialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("news", notify.getNews());
				// Every category uses request code 0, but the intents target different activities,
				// so each category gets its own PendingIntent. FLAG_CANCEL_CURRENT drops an older
				// one for the same category, so a tap opens the newest item's extras.
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// Sets the expanded title, the fixed hint text for this category and the tap
				// action.
				n.setLatestEventInfo(context, title,
						resources.getString(R.string.notification_hint_news),
						pi);
				mNotificationManager.notify(2, n);
			}
			// Categories are checked independently, so one Notify can post up to five
			// notifications in a single call.
			if (notify.getExpo() != null) {
				String title = notify.getExpo().title;
				Notification n = initNotification(title);
				Intent intent = new Intent(context,
						ExpoDetialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("expoModel", notify.getExpo());
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				n.setLatestEventInfo(
						context,
						title,
						resources.getString(R.string.notification_hint_exhibition),
						pi);
				mNotificationManager.notify(5, n);
			}
			if (notify.getCompany() != null) {
				String title = notify.getCompany().companyName;
				Notification n = initNotification(title);
				Intent intent = new Intent(context,
						CompanyDetialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("companyModel", notify.getCompany());
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				n.setLatestEventInfo(
						context,
						title,
						resources.getString(R.string.notification_hint_company),
						pi);
				mNotificationManager.notify(1, n);
			}
			if (notify.getProduct() != null) {
				String title = notify.getProduct().name;
				Notification n = initNotification(title);
				Intent intent = new Intent(context,
						ProductDetialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("productModel", notify.getProduct());
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				n.setLatestEventInfo(
						context,
						title,
						resources.getString(R.string.notification_hint_product),
						pi);
				mNotificationManager.notify(4, n);
			}
			if (notify.getOfferinfo() != null) {
				String title = notify.getOfferinfo().title;
				Notification n = initNotification(title);
				Intent intent = new Intent(context,
						OfferInfoDetialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("offerInfoModel", notify.getOfferinfo());
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				n.setLatestEventInfo(
						context,
						title,
						resources
								.getString(R.string.notification_hint_supply_demand),
						pi);
				mNotificationManager.notify(3, n);
			}
		}
	}
}
