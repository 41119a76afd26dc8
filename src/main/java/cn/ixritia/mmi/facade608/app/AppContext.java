/*
 * Keeps app-wide settings in a single instance: config fields read from the bundled asset files,
 * screen sizes and links to live activities. Application.onCreate calls initAppContext to build
 * it, and getAppContext throws until that has happened. The constructor runs initCfg first so that
 * SITE_ID is set before initTimerReceiver builds MSG_ACTION. It then creates the database manager
 * and the PropertyManager instance, which getImagePrefix needs later. The message timer and
 * dynamic receiver start 30 seconds after construction, on the handler of the thread that built
 * the instance.
 */
package cn.ixritia.mmi.facade608.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import cn.ixritia.mmi.facade608.app.timer.DynamicReceiver;
import cn.ixritia.mmi.facade608.app.timer.TimerManager;
import cn.ixritia.mmi.facade608.db.DataBaseManager;
import cn.ixritia.mmi.facade608.ui.activity.FavouritesActivity;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

public class AppContext {
	/**
	 * Null until initTimerReceiver runs, then holds a per-site action name that ends in SITE_ID.
	 */
	public static String MSG_ACTION;
	public final static String WEIXINAPPID = "YOUR_WEIXIN_APP_ID";
	private Context context;
	private String SITE_ID;
	private int appVersion;
	private int buildType = 0;
	private DataBaseManager dbManager;
	private String sdkId;
	private int style;
	private int guideCount;
	private boolean alawayGuide = false;
	
	private String imagePrefix;
	private String imageSavePath;

	private FavouritesActivity favouritesActivity;
	private MainActivity mainActivity;	 
	/**
	 * Only initAppContext sets this, and each call replaces the earlier instance.
	 */
	private static AppContext appContext;
	
	private DynamicReceiver receiver;
 
	
	public void startCs(){
	}
	
	/**
	 * Becomes true only when the build type is 1 and the submit flag is 1, and initCfg resets it
	 * on every read.
	 */
	public boolean needSubmitInfo = false;
	
	private float density;
	private int windowWidth;
	private int leftWidth;
	private int windowHeight;
	
	/**
	 * Order matters: the config must be loaded before the timer action name is built from SITE_ID.
	 */
	private AppContext(Context context) {
		this.context = context;
		initCfg();
		initTimerReceiver();
		dbManager = new DataBaseManager(context, null);
		PropertyManager.getInstance(context);
	}

	/**
	 * Throws rather than returning null, so a call made before Application.onCreate fails at once.
	 */
	public static AppContext getAppContext() {
		if(appContext == null){
			throw new RuntimeException("appContext is null in AppContext.java at 19 line.");
		}  
		return appContext;
	}
	static void initAppContext(Context context) {
		appContext = new AppContext(context);
	}
	
	private void initCfg(){
		 
		try {
			// app.cfg holds '#'-separated fields: site id, build type, style, guide count, guide flag, root url, submit flag
			DataInputStream dis = new DataInputStream(context.getAssets().open("app.cfg"));
			// The buffer is sized from available(), and the whole asset is read in one call.
			byte[] tmp = new byte[dis.available()];
			dis.read(tmp);
			dis.close();
			// Example: "S1#1#2#3#0#rootUrl#1" gives site id S1, build type 1, style 2, guide count
			// 3, guide flag 0 (alawayGuide true), root URL rootUrl and submit flag 1
			// (needSubmitInfo true). A missing field or a non-numeric value throws an unchecked
			// exception, which is not caught here.
			String[] cfg = new String(tmp).split("#");
			
			SITE_ID = cfg[0];
			buildType = Integer.parseInt(cfg[1]);
			style = Integer.parseInt(cfg[2]);
			guideCount = Integer.parseInt(cfg[3]);
			// Only this field is trimmed, so the other numeric fields must have no surrounding
			// whitespace.
			int guideFlag = Integer.parseInt(cfg[4].trim());
			if(guideFlag == 0) alawayGuide = true;
			else alawayGuide = false;
			UrlHold.refreshURL(cfg[5]);
			int submitFlag = Integer.parseInt(cfg[6]);
			
			if(buildType == 1){
				if(submitFlag == 1){
					needSubmitInfo = true;
				}else{
					needSubmitInfo = false;
				}
			}else{
				needSubmitInfo = false;
			}
			
			// Example for site S1: <external storage>/m_boxS1/S1/tmp/imgs.
			imageSavePath = Environment.getExternalStorageDirectory().getPath() + File.separator +
					"m_box" + SITE_ID + File.separator + SITE_ID + 
					File.separator + "tmp" + File.separator + "imgs";
			
			// Creates any missing parent directories too.
			new File(imageSavePath).mkdirs();

			
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionCode;
			
			dis = new DataInputStream(context.getAssets().open("sdk.cfg"));
			tmp = new byte[dis.available()];
			dis.read(tmp);
			dis.close();
			// The whole of sdk.cfg, trimmed, is the SDK id.
			sdkId = new String(tmp).trim();
			
		}catch(IOException e){
			throw new RuntimeException("read cfg io error.");
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("read cfg NameNotFoundException error.");
		}
	}
	
	private void initTimerReceiver() {
		MSG_ACTION = "cn.ixritia.mmi.facade608.intent.message.for.id_" + SITE_ID;
		// The Handler is bound to the looper of the constructing thread, which is the main thread
		// when called from Application.onCreate.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TimerManager.getInstance(context.getApplicationContext()).getMsgTask();
				// The existing receiver is reused if one has already been created.
				if(receiver == null)receiver = new DynamicReceiver();
				receiver.register(context.getApplicationContext());
			}
		}, 30000);
	}

	public int getAppVersion() {
		return appVersion;
	}

	public int getBuildType() {
		return buildType;
	}

	public Context getContext() {
		return context;
	}

	public DataBaseManager getDBManager() {
		return dbManager;
	}
	public float getDensity() {
		return density;
	} 

	public FavouritesActivity getFavouritesActivity() {
		return favouritesActivity;
	}

	public int getGuideCount() {
		return guideCount;
	}

	public String getImagePrefix() {
		// Cached after the first call, so later PropertyManager.setImagePrefix changes are not
		// seen here.
		if(imagePrefix == null){
			imagePrefix = PropertyManager.getInstance().getImagePrefix();
		}
		return imagePrefix;
	}
	
	public String getImageSavePath() {
		return imageSavePath;
	}

	public int getLeftWidth() {
		return leftWidth;
	}
	public MainActivity getMainActivity() {
		return mainActivity;
	}
	
	/**
	 * Example: width 1000 gives left 600 and right 400.
	 */
	public int getRightWidth() {
		return windowWidth - leftWidth;
	}	

	public String getSITE_ID() {
		// An empty SITE_ID triggers a full re-read of the config, which also re-parses every other
		// field and recreates the image directory.
		if(!StringUtil.notNullAndEmpty(SITE_ID)){
			initCfg();
		}
		return SITE_ID;
	}

	public String getSdkId() {
		return sdkId;
	}
	

	public int getStyle() {
		return style;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public int getWindowWidth() {
		return windowWidth;
	}
	public boolean isAlawayGuide() {
		return alawayGuide;
	}
	public void setDensity(float density) {
		this.density = density;
	}
	public void setFavouritesActivity(FavouritesActivity favouritesActivity) {
		this.favouritesActivity = favouritesActivity;
	}
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}	

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
		// The cast truncates, for example 1001 * 0.6 = 600.6 gives 600.
		leftWidth = (int)(windowWidth * 0.6);
	}

	public static final String ERROR_REPORT_EMAIL = "**@qq.com";
	public static final String ERROR_REPORT_EMAIL_2 = "";
}
