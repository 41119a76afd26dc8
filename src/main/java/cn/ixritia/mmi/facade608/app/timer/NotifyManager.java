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

	public static NotifyManager getInstance(Context context) {
		if (nm == null) {
			nm = new NotifyManager(context);
		}

		return nm;
	}

	private Notification initNotification(String text) {
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.icon;
		// 标题，没有title时，使用此方法在bar显示
		notification.tickerText = text;

		return notification;
	}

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
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				n.setLatestEventInfo(context, title,
						resources.getString(R.string.notification_hint_news),
						pi);
				mNotificationManager.notify(2, n);
			}
			if (notify.getExpo() != null) {
				String title2 = notify.getExpo().title;
				Notification n2 = initNotification(title2);
				Intent intent2 = new Intent(context,
						ExpoDetialActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("expoModel", notify.getExpo());
				PendingIntent pi2 = PendingIntent.getActivity(context, 0,
						intent2, PendingIntent.FLAG_CANCEL_CURRENT);
				n2.setLatestEventInfo(
						context,
						title2,
						resources.getString(R.string.notification_hint_exhibition),
						pi2);
				mNotificationManager.notify(5, n2);
			}
			if (notify.getCompany() != null) {
				String title3 = notify.getCompany().companyName;
				Notification n3 = initNotification(title3);
				Intent intent3 = new Intent(context,
						CompanyDetialActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent3.putExtra("companyModel", notify.getCompany());
				PendingIntent pi3 = PendingIntent.getActivity(context, 0,
						intent3, PendingIntent.FLAG_CANCEL_CURRENT);
				n3.setLatestEventInfo(
						context,
						title3,
						resources.getString(R.string.notification_hint_company),
						pi3);
				mNotificationManager.notify(1, n3);
			}
			if (notify.getProduct() != null) {
				String title4 = notify.getProduct().name;
				Notification n4 = initNotification(title4);
				Intent intent4 = new Intent(context,
						ProductDetialActivity.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent4.putExtra("productModel", notify.getProduct());
				PendingIntent pi4 = PendingIntent.getActivity(context, 0,
						intent4, PendingIntent.FLAG_CANCEL_CURRENT);
				n4.setLatestEventInfo(
						context,
						title4,
						resources.getString(R.string.notification_hint_product),
						pi4);
				mNotificationManager.notify(4, n4);
			}
			if (notify.getOfferinfo() != null) {
				String title5 = notify.getOfferinfo().title;
				Notification n5 = initNotification(title5);
				Intent intent5 = new Intent(context,
						OfferInfoDetialActivity.class);
				intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent5.putExtra("offerInfoModel", notify.getOfferinfo());
				PendingIntent pi5 = PendingIntent.getActivity(context, 0,
						intent5, PendingIntent.FLAG_CANCEL_CURRENT);
				n5.setLatestEventInfo(
						context,
						title5,
						resources
								.getString(R.string.notification_hint_supply_demand),
						pi5);
				mNotificationManager.notify(3, n5);
			}
		}
	}
}
