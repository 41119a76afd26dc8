/*
 * Builds the right-side list of child menus for the MainMenu chosen in MainActivity. The activity
 * sets the parent with setRightMenuParent and then sends message 0 or 1 to the handler; either
 * rebuilds the list from ChildMenuDao with a leading "all" entry, and when the store holds no
 * children for the parent, starts MenuChildTask if a network is available. taskCallBack rebuilds
 * the list for a loaded menu whose id matches the current parent. Clicking an item either reloads
 * the current embedded activity with the chosen ChildMenu (mode 0) or hands it to the favourites
 * activity (mode 1).
 */
package cn.ixritia.mmi.facade608.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.ixritia.mmi.facade608.db.ChildMenuDao;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.task.MenuChildTask;
import cn.ixritia.mmi.framework.util.NetWorkUtil;
import cn.ixritia.mmi.framework.view.RedLoadingView;

import java.util.List;

public class RightFragment extends Fragment {

    public static final int BASE_ID = 1;
    private RelativeLayout rightContainer;
    /**
     * -1 means no selection, and it is also the s_id of the "all" entry, so right after initView
     * the "all" row is drawn as selected and a click on it only shows the right view.
     */
    private int currentSelectedId = -1;
    private ListView listView;
    private List<ChildMenu> items;
    private RightMenuAdapter adapter;
    private MainMenu mainMenu;
    private ChildMenuDao childDB;
    private MainActivity mMainActivity;
    /**
     * Mode from the last handler message (0 or 1); hanldeRightMenu uses it to choose how a click
     * is applied.
     */
    private int currentMessageValue;

    public RightFragment() {
        // Requires MainActivity to be registered in AppContext first; MainActivity.onCreate does
        // that before creating this fragment.
        mMainActivity = AppContext.getAppContext().getMainActivity();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases 0 and 1 differ only in the mode they store; any other message is ignored.
            switch (msg.what) {
                case 0:
                    currentMessageValue = 0;
                    initView();
                    exeTask();
                    break;
                case 1:
                    currentMessageValue = 1;
                    initView();
                    exeTask();
                    break;
                default:

                    break;
            }
        }
    };

    private void exeTask() {
        // After initNewsChilds the list always holds the "all" entry, so a size of 1 or less means
        // the store had no children for this parent.
        if (items.size() <= 1) {// only the "all" entry is present
            if (NetWorkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                new MenuChildTask(this, mainMenu).execute();
            } else {
                NetWorkUtil.showErrorHint(getActivity(), getString(R.string.network_unavailable));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void hanldeRightMenu(ChildMenu childMenu) {
        if (currentSelectedId != childMenu.s_id) {
            currentSelectedId = childMenu.s_id;
            if (currentMessageValue == 0) {
                // Reuses the current embedded activity's intent, adds the chosen ChildMenu and
                // CLEAR_TOP, and lets MainActivity restart it 300 ms later through
                // showRight(Intent).
                Intent intentActivity = mMainActivity.getCurrentActivity().getIntent();
                intentActivity.putExtra("childMenu", childMenu);
                intentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mMainActivity.showRight(intentActivity);
            } else if (currentMessageValue == 1) {
                AppContext.getAppContext().getFavouritesActivity()
                        .setChildMenu(childMenu);
                mMainActivity.showRight();
            }
            // Redraws so the highlight moves to the newly selected row.
            adapter.notifyDataSetChanged();
        } else {
            mMainActivity.showRight();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        childDB = new ChildMenuDao();
        // When online, the stored child menus are cleared each time the view is created, so lists
        // are fetched again; offline, the stored data is kept.
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            childDB.deleteAllChildMenu();
        }
        rightContainer = new RelativeLayout(getActivity());
        rightContainer.setLayoutParams(new ViewGroup.LayoutParams(AppContext.getAppContext().getRightWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        rightContainer.setBackgroundResource(R.drawable.right_child_menu_up);
        return rightContainer;
    }

    /**
     * Synchronized because both the handler and taskCallBack rebuild the shared items list.
     * Example: a parent with 3 stored children yields 4 rows, "all" (s_id -1, p_id = parent id)
     * first; with none stored it yields 1 row plus a centered loading view.
     */
    private synchronized void initNewsChilds() {
        items = childDB.getMenuChildByPid(mainMenu.s_id);
        ChildMenu all = new ChildMenu();
        all.s_id = -1;
        all.name = "全部";
        all.p_id = mainMenu.s_id;
        items.add(0, all);
        rightContainer.removeAllViews();
        if (items.size() > 0) {
            // The ListView and adapter are created once and reused; the adapter reads the items
            // field, so notifying it shows the newly built list.
            if (listView == null) {
                listView = new ListView(getActivity());
                adapter = new RightMenuAdapter();
                listView.setAdapter(adapter);
                listView.setDividerHeight(0);
                setListener();
            } else {
                adapter.notifyDataSetChanged();
            }
            // Re-added each time because removeAllViews above detached it.
            rightContainer.addView(listView, AppContext.getAppContext().getRightWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            if (items.size() == 1) {
                RedLoadingView loadView = new RedLoadingView(getActivity(),
                        getResources().getColor(R.color.progress_bar_color));
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rightContainer.addView(loadView, rl);
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void setRightMenuParent(MainMenu mainMenu) {
        this.mainMenu = mainMenu;
    }

    private void initView() {
        currentSelectedId = -1;
        initNewsChilds();
    }

    public void taskCallBack(MainMenu main) {
        // Results for a parent that is no longer shown are dropped, for example when the user
        // picked another main menu before loading finished.
        if (main.s_id == mainMenu.s_id) {
            this.mainMenu = main;
            initNewsChilds();
        }
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ChildMenu item = adapter.getItem(position);
                hanldeRightMenu(item);
            }
        });
    }

    class RightMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ChildMenu getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener resolves items by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildMenu item = getItem(position);
            LinearLayout menuItem = new LinearLayout(getActivity());
            menuItem.setPadding(20, 0, 0, 0);
            menuItem.setGravity(Gravity.CENTER_VERTICAL);
            ImageView redCircle = new ImageView(getActivity());
            redCircle.setBackgroundResource(R.drawable.right_menu_selected_tip);
            TextView menuName = new TextView(getActivity());
            menuName.setText(item.name);
            menuName.setGravity(Gravity.CENTER_VERTICAL);
            menuName.setTextColor(getResources().getColor(R.color.white));
            if (currentSelectedId == item.s_id) {
                redCircle.setVisibility(View.VISIBLE);
                menuItem.setBackgroundResource(R.drawable.right_child_menu_down);
            } else {
                redCircle.setVisibility(View.INVISIBLE);
                menuItem.setBackgroundResource(R.drawable.right_child_menu_selector);
            }
            menuItem.addView(redCircle);
            menuItem.addView(menuName);
            return menuItem;
        }

    }

}
