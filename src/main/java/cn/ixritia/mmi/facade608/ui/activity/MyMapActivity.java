package cn.ixritia.mmi.facade608.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.ixritia.mmi.facade608.R;

import com.baidu.mapapi.map.MapView;

/**
 * 地图:显示企业、展会或本站的位置
 *
 */
public class MyMapActivity extends Activity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_map);
		mapView = (MapView) findViewById(R.id.bmapsView);
		String name = getIntent().getStringExtra("name");
		String address = getIntent().getStringExtra("address");
		double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
		double lng = Double.parseDouble(getIntent().getStringExtra("lng"));
		mapView.setCenter(lat, lng);
		mapView.addMarker(name, address);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
