/*
 * Refreshes the stored child menu entries of one main menu from the server, then notifies
 * whichever fragment started the task. The menu's type_id picks the endpoint, and the reply
 * replaces the children stored under the menu's s_id. onPostExecute calls back on either the
 * right-side menu or the search fragment; each constructor sets only one of them.
 */
package cn.ixritia.mmi.facade608.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ChildMenuDao;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.ui.activity.fragment.SearchFragment;
import cn.ixritia.mmi.facade608.ui.main.RightFragment;
import cn.ixritia.mmi.framework.net.HttpProxy;
import cn.ixritia.mmi.framework.net.UrlHold;
import cn.ixritia.mmi.framework.util.StringUtil;

import org.json.JSONArray;

public class MenuChildTask extends AsyncTask<String, String, String> {

	private SearchFragment search;
	private RightFragment rightMenu;
	private MainMenu menu;

	public MenuChildTask(SearchFragment  search, MainMenu menu) {
		this.search = search;
		this.menu = menu;
	}
	
	public MenuChildTask(RightFragment rightMenu, MainMenu menu) {
		this.rightMenu = rightMenu;
		this.menu = menu;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = null;
		// Type ids 2, 4, 5 and 1 select the news, product, expo and company child-menu endpoints;
		// any other id makes no request.
		switch (menu.type_id) {
		case 2: // 文章
			url = UrlHold.NEWS_MENU_CHILD_URL
					+ AppContext.getAppContext().getSITE_ID();
			break;
		case 4:// 产品
			url = UrlHold.PRODUCT_MENU_CHILD_URL
					+ AppContext.getAppContext().getSITE_ID();
			break;
		case 5:// 展会
			url = UrlHold.EXPO_MENU_CHILD_URL
					+ AppContext.getAppContext().getSITE_ID();
			break;
		case 1:// 企业
			url = UrlHold.COMPANY_MENU_CHILD_URL
					+ AppContext.getAppContext().getSITE_ID();
			break;
		default:
			break;
		}
		// The callback still runs when no request was made, so the caller carries on with whatever
		// is already stored.
		if (url != null) {
			try {
				HttpProxy proxy = new HttpProxy();
				String result = proxy.httpPostContent(url);
				// 解析
				if (StringUtil.notNullAndEmpty(result)) {
					JSONArray array = new JSONArray(result);
					// Existing children are deleted only when the new array is non-empty, so an
					// empty reply keeps the old entries.
					if (array.length() > 0) {
						ChildMenuDao dao = new ChildMenuDao();
						dao.deleteAllChildMenuByPid(menu.s_id);
						for (int i = 0; i < array.length(); i++) {
							ChildMenu child = new ChildMenu(array
									.getJSONObject(i));
							// Each child is linked to its parent through p_id, which lets
							// deleteAllChildMenuByPid find it on the next refresh.
							child.p_id = menu.s_id;
							dao.insertChildMenu(child);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// rightMenu takes priority when both are set. The right menu gets the menu back, while the
		// search fragment is called with no argument.
		if (rightMenu != null) {
			rightMenu.taskCallBack(menu);
		} else if(search != null){
			search.taskCallBack();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
