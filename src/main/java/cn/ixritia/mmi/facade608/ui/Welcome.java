package cn.ixritia.mmi.facade608.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.app.PropertyManager;
import cn.ixritia.mmi.facade608.task.ModuleTask;
import cn.ixritia.mmi.facade608.ui.main.MainActivity;

/**
 * 启动页:下载站点菜单,首次启动时显示引导页,然后进入主界面
 *
 */
public class Welcome extends Activity implements View.OnClickListener {

	private ViewPager guideGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		guideGallery = (ViewPager) findViewById(R.id.guide_gallery);
		new ModuleTask(this).execute();
	}

	/**
	 * 菜单数据下载完成后的回调
	 */
	public void initDataCallBack() {
		if (PropertyManager.getInstance().canShowGuide()) {
			findViewById(R.id.loading_img).setVisibility(View.GONE);
			guideGallery.setAdapter(new GuideAdapter());
			guideGallery.setVisibility(View.VISIBLE);
		} else {
			startMain();
		}
	}

	/**
	 * 进入主界面
	 */
	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		// 跳过引导页
		PropertyManager.getInstance().saveGuideinit();
		startMain();
	}

	// 引导页适配器
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return AppContext.getAppContext().getGuideCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = getLayoutInflater().inflate(R.layout.guide_gallery_item, container, false);
			item.findViewById(R.id.skip).setOnClickListener(Welcome.this);
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
