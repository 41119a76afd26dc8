/*
 * Wraps SharedPreferences for small persisted settings: whether the guide was shown, the image URL
 * prefix, the last seen id per content type, and notification switches. AppContext's constructor
 * creates the single instance through the protected getInstance(Context). Each setting lives in
 * its own preferences file, and every write uses commit, so it runs synchronously on the calling
 * thread.
 */
package cn.ixritia.mmi.facade608.app;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ixritia.mmi.framework.net.UrlHold;

public class PropertyManager {
	private Context context;
	private static PropertyManager property; 
	private PropertyManager(Context context){
		this.context = context;
	}	 
	/**
	 * Returns null until AppContext has been constructed.
	 */
	public static PropertyManager getInstance() {
		return property;
	}
	/**
	 * The first context passed is kept, and later calls ignore their argument.
	 */
	protected static PropertyManager getInstance(Context context) {
		if(property == null)property = new PropertyManager(context);
		return property;
	}
	public boolean canShowGuide() {
		boolean alreadyGuide = context.getSharedPreferences("guide", Context.MODE_PRIVATE).getBoolean("already_guide", false);
		// The guide shows when the config forces it or no guide has been recorded yet. For
		// example, flag false with already_guide true gives false.
		return AppContext.getAppContext().isAlawayGuide() || !alreadyGuide;
	}
	public String getImagePrefix() {
		// When nothing is saved, the fallback ROOT_URL + "/" is computed at call time, so it
		// follows later URL refreshes.
		return context.getSharedPreferences("image_prefix", Context.MODE_PRIVATE).getString("value", UrlHold.ROOT_URL + "/");
	}
	
	/**
	 * Returns -1 when no id has been saved, as do the other getLast*Id methods.
	 */
	public long getLastCompanyId() {
		return context.getSharedPreferences("last_company_id", Context.MODE_PRIVATE).getLong("id", -1);
	}

	public long getLastExpoId() {
		return context.getSharedPreferences("last_expo_id", Context.MODE_PRIVATE).getLong("id", -1);
	}

	public long getLastNewsId() {
		return context.getSharedPreferences("last_news_id", Context.MODE_PRIVATE).getLong("id", -1);
	}

	public long getLastOfferInfoId() {
		return context.getSharedPreferences("last_offer_id", Context.MODE_PRIVATE).getLong("id", -1);
	}

	public long getLastProductId() {
		return context.getSharedPreferences("last_product_id", Context.MODE_PRIVATE).getLong("id", -1);
	}
	
	public void saveGuideinit() {
		SharedPreferences.Editor edit = context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit();
		edit.putBoolean("already_guide", true);
		edit.commit();
	}
	public void saveLastCompanyId(long id) {
		SharedPreferences.Editor edit = context.getSharedPreferences("last_company_id", Context.MODE_PRIVATE).edit();
		edit.putLong("id", id);
		edit.commit();
	}

	public void saveLastExpoId(long id) {
		SharedPreferences.Editor edit = context.getSharedPreferences("last_expo_id", Context.MODE_PRIVATE).edit();
		edit.putLong("id", id);
		edit.commit();
	}

	public void saveLastNewsId(long id) {
		SharedPreferences.Editor edit = context.getSharedPreferences("last_news_id", Context.MODE_PRIVATE).edit();
		edit.putLong("id", id);
		edit.commit();
	}

	public void saveLastOfferInfoId(long id) {
		SharedPreferences.Editor edit = context.getSharedPreferences("last_offer_id", Context.MODE_PRIVATE).edit();
		edit.putLong("id", id);
		edit.commit();
	}

	public void saveLastProductId(long id) {
		SharedPreferences.Editor edit = context.getSharedPreferences("last_product_id", Context.MODE_PRIVATE).edit();
		edit.putLong("id", id);
		edit.commit();
	}
	public void setImagePrefix(String imagePrefix) {
		SharedPreferences.Editor edit = context.getSharedPreferences("image_prefix", Context.MODE_PRIVATE).edit();
		edit.putString("value", imagePrefix);
		edit.commit();
	}
	public void setShowNotification(String key, boolean value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("notify", Context.MODE_PRIVATE).edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	public boolean shouldShowNotification(String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
		boolean b = false;
		// The four built-in keys default to on and any other key defaults to off. For example,
		// "product" unset gives true, while "company" unset gives false.
		if(!"all".equals(key) && !"product".equals(key) && !"news".equals(key) && !"exhibition".equals(key)){
			b = sharedPreferences.getBoolean(key, false);
		}else{
			b = sharedPreferences.getBoolean(key, true);
		}
		return b;
	}
}
