package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 让进度条从当前进度平滑地变化到目标进度（展板下方“第 i 张 / 共 n 张”的细进度条）
 */
public class ProgressChangeTask extends AsyncTask<Void, Integer, Void> {

	private static final int STEPS = 10;// 分几步走完
	private static final long STEP_DELAY = 20;// 每步间隔（毫秒）

	// 每个进度条最近一次启动的任务，新任务启动时取消旧任务（只在UI线程访问）
	private static final Map<ProgressBar, ProgressChangeTask> sRunningTasks = new WeakHashMap<ProgressBar, ProgressChangeTask>();

	private ProgressBar mProgressBar;
	private int mStartProgress;
	private int mTargetProgress;

	public ProgressChangeTask(ProgressBar pb, int targetProgress) {
		this.mProgressBar = pb;
		this.mTargetProgress = targetProgress;
	}

	/**
	 * 在线程池中执行，避免排在图片下载等串行任务之后
	 */
	public ProgressChangeTask execute() {
		ProgressChangeTask previous = sRunningTasks.put(mProgressBar, this);
		if (previous != null && previous != this) {
			previous.cancel(true);
		}
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return this;
	}

	@Override
	protected void onPreExecute() {
		mStartProgress = mProgressBar.getProgress();
	}

	@Override
	protected Void doInBackground(Void... params) {
		long distance = (long) mTargetProgress - mStartProgress;
		for (int i = 1; i <= STEPS; i++) {
			if (isCancelled()) {
				return null;
			}
			// 最后一步正好是目标值
			publishProgress((int) (mStartProgress + distance * i / STEPS));
			if (i < STEPS) {
				try {
					Thread.sleep(STEP_DELAY);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (!isCancelled()) {
			mProgressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		mProgressBar.setProgress(mTargetProgress);
		finish();
	}

	@Override
	protected void onCancelled() {
		finish();
	}

	private void finish() {
		if (sRunningTasks.get(mProgressBar) == this) {
			sRunningTasks.remove(mProgressBar);
		}
	}
}
