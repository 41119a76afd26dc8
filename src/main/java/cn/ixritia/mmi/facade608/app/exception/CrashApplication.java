package cn.ixritia.mmi.facade608.app.exception;

import android.content.Context;
import android.util.Log;

import cn.ixritia.mmi.framework.file.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理:把异常写入日志文件(Data/log),再交给系统默认的处理器
 * 在AppContext初始化之前运行,不能使用AppContext
 */
public class CrashApplication implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashApplication";
	private static CrashApplication instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashApplication(Context context) {
		mContext = context;
	}

	public static CrashApplication getInstance(Context context) {
		if (instance == null) {
			instance = new CrashApplication(context);
		}
		return instance;
	}

	public void onCreate() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		File f = FileManager.getInstance().createLogFile("crash-" + time + ".log");
		if (f == null) {
			return;
		}
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(f));
			pw.println(mContext.getPackageName() + " " + time);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "save crash info error", e);
		}
	}
}
