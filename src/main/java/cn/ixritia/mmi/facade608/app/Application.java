/*
 * Android application entry point. onCreate installs the crash handler first, then builds the
 * AppContext instance, then publishes this object through getInstance, which returns null before
 * onCreate has run.
 */
package cn.ixritia.mmi.facade608.app;

import android.content.Context;

import cn.ixritia.mmi.facade608.app.exception.CrashApplication;

public class Application extends android.app.Application {
	private static Application mInstance;

	public static Application getInstance() {
		return mInstance;
	}

	public void initEngineManager(Context context) {}
	
	public boolean m_bKeyRight = true;
	public static final String strKey = "YOUR_MAP_API_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
	    CrashApplication crash = CrashApplication.getInstance(this);
	    crash.onCreate();
	    AppContext.initAppContext(this);
	    mInstance = this;
		initEngineManager(mInstance);
    }
}
