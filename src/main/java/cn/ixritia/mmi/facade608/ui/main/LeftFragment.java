/*
 * Builds the main screen's left menu in code: a title bar and a ListView inside a vertical
 * LinearLayout. The list holds menus from MainMenuDao plus four fixed entries with negative type
 * ids. A click records the selection, calls MainActivity.showLeft(), and routes by type id to an
 * activity intent for showLeft or to the chat SDK. The two selection fields decide which rows the
 * adapter highlights. onCreateView must run first, because the init steps in onActivityCreated add
 * children to leftContainer.
 */
package cn.ixritia.mmi.facade608.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.MainMenuDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.ui.activity.AboutActivity;
import cn.ixritia.mmi.facade608.ui.activity.CompanyActivity;
import cn.ixritia.mmi.facade608.ui.activity.ExpoActivity;
import cn.ixritia.mmi.facade608.ui.activity.FavouritesActivity;
import cn.ixritia.mmi.facade608.ui.activity.NewsActivity;
import cn.ixritia.mmi.facade608.ui.activity.OfferInfoActivity;
import cn.ixritia.mmi.facade608.ui.activity.ProductTypeActivity;
import cn.ixritia.mmi.facade608.ui.activity.SearchActivity;
import cn.ixritia.mmi.facade608.ui.activity.SettingActivity;
import cn.ixritia.mmi.facade608.ui.activity.ShortNewsActivity;
import cn.ixritia.mmi.facade608.ui.activity.custom.ListType;
import cn.ixritia.mmi.facade608.ui.activity.custom.ScrollType;
import cn.ixritia.mmi.framework.util.ResourceUtil;

import com.lorvoro.sdk.entry.LorvoroSDK;

import java.util.List;

/**
 * 主界面左侧的菜单栏,点击菜单切换页面
 */
public class LeftFragment extends Fragment {
	
	public static final String DYNAMIC = "cn.ixritia.mmi.facade608.menu";
	/**
	 * Intent extra key carrying the menu name to the search, favourites, about and settings
	 * screens.
	 */
	public static final String TITLE = "cn.ixritia.mmi.facade608.title";
	
	/**
	 * 记录当前选中大分类
	 */
	private int currentSelectedTypeId = 6;
	
	/**
	 * 记录当前选中子分类
	 */
	private int subSelectedTypeId = 1;
	
	private LinearLayout leftContainer;
	private ListView left_menu;
	
	private LayoutInflater inflater;
	private MenuAdapter adapter;
	
	/**
	 * Holds the database menus first and the fixed entries after them; it backs the adapter and
	 * the click handling.
	 */
	private List<MainMenu> itemMenu;
	
	/**
	 * Set after the first chat click so later chat clicks skip SDK initialisation.
	 */
	private boolean isSdkInit;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initTitle();
		initMenuView();
		initMenuData();
		setListener();
	}
	

	/**
	 * This is read once, when the fragment is constructed, not on each click.
	 */
	MainActivity mainActivity = AppContext.getAppContext().getMainActivity();
	
	/**
	 * 判断菜单类型,进行页面跳转
	 */
	private void handleClick(MainMenu menu){
		// Types 0 to 6 come from the database. The fixed entries built in initMenuData use -1, -2,
		// -4 and -5.
		switch (menu.type_id) {
		case 0:
			//外部连接
			if(menu.is_outside_link==0){
				// Other is_outside_link values open nothing.
				if(menu.templet_id != 1){
					//资讯部分  三图模式
					Intent i = new Intent(getActivity(),ListType.class);
					i.putExtra("pageModel", menu);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Template pages pass null as the first argument, as types 3, 4 and 6 do,
					// while types 1, 2 and 5 pass the menu itself.
					mainActivity.showLeft(null, i, SettingActivity.class.getSimpleName());
				}else{
					//资讯部分      长图模式
					Intent i = new Intent(getActivity(),ScrollType.class);
					i.putExtra("pageModel", menu);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainActivity.showLeft(null, i, SettingActivity.class.getSimpleName());
				}
			}else if(menu.is_outside_link==1){
				Intent i = new Intent(getActivity(),cn.ixritia.mmi.facade608.ui.activity.website.ListType.class);
				i.putExtra("pageModel", menu);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainActivity.showLeft(null, i, cn.ixritia.mmi.facade608.ui.activity.website.ListType.class.getSimpleName());
			}
			break;
		case 1:
			Intent c = new Intent(getActivity(), CompanyActivity.class);
			c.putExtra("pageModel", menu);
			c.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.showLeft(menu, c, CompanyActivity.class.getSimpleName());
			break;
		case 2:
			Intent n = new Intent(getActivity(), NewsActivity.class);
			n.putExtra("pageModel", menu);
			n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.showLeft(menu, n, NewsActivity.class.getSimpleName());
			break;
		case 3:
			Intent p = new Intent(getActivity(), OfferInfoActivity.class);
			p.putExtra("pageModel", menu);
			p.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.showLeft(null, p, NewsActivity.class.getSimpleName());
			break;
		case 4:
			Intent pt = new Intent(getActivity(), ProductTypeActivity.class);
			pt.putExtra("pageModel", menu);
			pt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.showLeft(null, pt, ProductTypeActivity.class.getSimpleName());
			break;
		case 5:
			Intent h = new Intent(getActivity(), ExpoActivity.class);
			h.putExtra("pageModel", menu);
			h.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.showLeft(menu, h, ExpoActivity.class.getSimpleName());
			break;
		case 6:
			Intent f = new Intent(getActivity(), ShortNewsActivity.class);
			f.putExtra("pageModel", menu);
			f.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.showLeft(null, f, ShortNewsActivity.class.getSimpleName());
			break;
		case -1:
			Intent search = new Intent(getActivity(), SearchActivity.class);
			// Search, about and settings also call rightMenuVisible(true) and set no CLEAR_TOP
			// flag. Favourites sets the flag but leaves the right menu alone.
			search.putExtra(TITLE, menu.name);
			mainActivity.rightMenuVisible(true);
			mainActivity.showLeft(null, search, SearchActivity.class.getSimpleName());
			break;
		case -2:
			Intent i = new Intent(getActivity(), FavouritesActivity.class);
			i.putExtra(TITLE, menu.name);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.showLeft(null, i, FavouritesActivity.class.getSimpleName());
			break;
		case -3:
			//聊天室,首次进入时初始化SDK
			if(!isSdkInit){
				Bundle b = new Bundle();
				b.putString(
						"LORVORO_APPLICATION_REGID", 
						AppContext.getAppContext().getSdkId());
				b.putString("LORVORO_LOADING_MESSAGE", "Loading...");
				b.putString("LORVORO_LOGIN_MESSAGE", "正在进入聊天室");
				b.putString("LORVORO_ROOM_TITLE_MESSAGE", "聊天室");
				
				LorvoroSDK.getInstance().Init(getActivity(), b);
				isSdkInit = true;
			}
			LorvoroSDK.getInstance().startLorvoro(getActivity());
			break;
		case -4:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			aboutIntent.putExtra(TITLE, menu.name);
			mainActivity.rightMenuVisible(true);
			mainActivity.showLeft(null, aboutIntent, AboutActivity.class.getSimpleName());
			break;
		case -5:
			Intent setting = new Intent(getActivity() ,SettingActivity.class);
			setting.putExtra(TITLE, menu.name);
			mainActivity.rightMenuVisible(true);
			mainActivity.showLeft(null, setting, SettingActivity.class.getSimpleName());
			break;
		default:
			break;
		}
	}
	
	private void initMenuData(){
		MainMenuDao db = new MainMenuDao();
		// The fixed entries are added straight to this list, so the DAO's list must accept
		// additions.
		itemMenu = db.getMainMenus();
		String[] strings = new String[]{
				getString(R.string.dynamic_menu_0), 
				getString(R.string.dynamic_menu_1),
				getString(R.string.dynamic_menu_2),
				getString(R.string.dynamic_menu_3),
				getString(R.string.dynamic_menu_4)
		};
		
		//追加固定菜单,跳过第三项
		for(int i = 1; i <= strings.length; i++){
			if(i == 3){
				continue;
			}
			MainMenu m = new MainMenu();
			// The type id is the negated 1-based index. For example, i = 4 gives type -4, name
			// dynamic_menu_3 and icon static_main_menu_icon_3.
			m.type_id = -i;
			m.name = strings[i - 1];
			m.icon = "static_main_menu_icon_" + (i - 1);
			itemMenu.add(m);
		}
		// A repeat call reuses the existing adapter and only refreshes it.
		if(null == adapter){
			adapter = new MenuAdapter();
			left_menu.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initMenuView(){
		left_menu = new ListView(getActivity());
		left_menu.setDividerHeight(0);
		left_menu.setVerticalScrollBarEnabled(false);
		left_menu.setSelector(R.drawable.left_menu_down);
		// Added after the title, so the list sits below it in the vertical container.
		leftContainer.addView(left_menu, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private void initTitle(){
		TextView title = new TextView(getActivity());
		title.setText(getString(R.string.app_name));
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(16f);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 5, 0, 5);
		title.setBackgroundResource(R.drawable.left_menu_layout_title_bg);
		// The height is a fixed 60 pixels; addView takes raw pixel sizes here.
		leftContainer.addView(title, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				60);
	}
	
	/**
	 * Opens the first entry as if it had been clicked, but without calling showLeft() or
	 * refreshing the adapter. It does nothing if itemMenu is not yet loaded or is empty.
	 */
	public void startFirstItem(){
		if(null != itemMenu && itemMenu.size() != 0){
			MainMenu menu = itemMenu.get(0);
			if(null != menu){
				currentSelectedTypeId = menu.type_id;
				subSelectedTypeId = menu.s_id;
				handleClick(menu);
			}
		}
	}
	
	private void setListener() {
		left_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MainMenu menu = adapter.getItem(position);
				// While a type-0 entry is selected, a click on any row whose s_id equals the
				// stored one only calls showLeft(). Every other click, including a repeat click on
				// a non-zero type, reopens the page.
				if(currentSelectedTypeId == 0){
					if(subSelectedTypeId != menu.s_id){
						mainActivity.showLeft();
						// Chat opens outside the menu, so the highlight stays on the previous
						// entry.
						if(menu.type_id != -3){
							currentSelectedTypeId = menu.type_id;
							subSelectedTypeId = menu.s_id;
						}
						handleClick(menu);
						adapter.notifyDataSetChanged();
					}else{
						mainActivity.showLeft();
					}
				}else{
					mainActivity.showLeft();
					if(menu.type_id != -3){
						currentSelectedTypeId = menu.type_id;
						subSelectedTypeId = menu.s_id;
					}
					handleClick(menu);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for MenuAdapter.getView, which inflates rows with it.
		this.inflater = inflater;
		leftContainer = new LinearLayout(getActivity());
		// Width is AppContext's left width; height fills the parent.
		leftContainer.setLayoutParams(new RelativeLayout.LayoutParams(AppContext.getAppContext().getLeftWidth(), RelativeLayout.LayoutParams.MATCH_PARENT));
		leftContainer.setOrientation(LinearLayout.VERTICAL);
		leftContainer.setBackgroundResource(R.drawable.left_menu_layout_bg);
		return leftContainer;
	}
	
	/**
	 * Row list backed directly by itemMenu; every item id is 0.
	 */
	class MenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemMenu.size();
		}

		@Override
		public MainMenu getItem(int position) {
			return itemMenu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			// Rows are inflated once and their child views cached in the tag, so recycled rows
			// skip the lookups.
			if(null == convertView){
				convertView = inflater.inflate(R.layout.layout_left_menu_item, null);
				hold = new ViewHold();
				hold.desc = (RelativeLayout) convertView.findViewById(R.id.desc_layout);
				hold.breakBar = (ImageView) convertView.findViewById(R.id.break_bar);
				hold.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
				hold.name = (TextView) convertView.findViewById(R.id.menu_name);
				hold.tip = (ImageView) convertView.findViewById(R.id.menu_tip);
				convertView.setTag(hold);
			}else{
				hold = (ViewHold) convertView.getTag();
			}
			
			MainMenu menu = getItem(position);
			// Recycled rows keep earlier visibility, so the break bar and tip are reset before
			// being shown for the matching types.
			hold.breakBar.setVisibility(View.GONE);
			// Fixed entries use bundled drawables chosen by type id, and the search entry also
			// shows the break bar.
			if(menu.type_id == -1){
				hold.breakBar.setVisibility(View.VISIBLE);
				hold.icon.setBackgroundResource(R.drawable.static_main_menu_icon_0);
			}else if(menu.type_id == -2){
				hold.icon.setBackgroundResource(R.drawable.static_main_menu_icon_1);
			}else if(menu.type_id == -3){
				hold.icon.setBackgroundResource(R.drawable.static_main_menu_icon_2);
			}else if(menu.type_id == -4){
				hold.icon.setBackgroundResource(R.drawable.static_main_menu_icon_3);
			}else if(menu.type_id == -5){
				hold.icon.setBackgroundResource(R.drawable.static_main_menu_icon_4);
			}else{
				// Database entries look up a drawable named dynamic_icon_ plus the stored icon
				// string; for example, icon "2" resolves dynamic_icon_2.
				int id = ResourceUtil.getDrableResourceID(getActivity(), "dynamic_icon_" + menu.icon);
				hold.icon.setBackgroundResource(id);
			}
			hold.name.setText(menu.name);
			hold.tip.setVisibility(View.GONE);
			// Only type-6 rows show the tip marker.
			if(menu.type_id == 6){
				hold.tip.setVisibility(View.VISIBLE);
			}
			// Every row of the current type is highlighted. For type 0, only the row with the
			// matching s_id is highlighted.
			if(menu.type_id == currentSelectedTypeId){
				if(currentSelectedTypeId != 0){
					hold.desc.setBackgroundResource(R.drawable.left_menu_down);
				}else{
					if(subSelectedTypeId == menu.s_id){
						hold.desc.setBackgroundResource(R.drawable.left_menu_down);
					}else{
						hold.desc.setBackgroundResource(R.drawable.left_menu_selector);
					}
				}
			}else{
				hold.desc.setBackgroundResource(R.drawable.left_menu_selector);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	class ViewHold{
		RelativeLayout desc;
		ImageView breakBar;
		ImageView icon;
		TextView name;
		ImageView tip;
	}	
}
