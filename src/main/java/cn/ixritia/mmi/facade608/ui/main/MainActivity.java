/*
 * Hosts a three-pane sliding menu whose left, right and center frames are filled by fragments, and
 * embeds child activities inside the center fragment's ViewFlipper through a LocalActivityManager
 * whose lifecycle it forwards from its own callbacks. Side-menu requests store a target MainMenu,
 * Intent and id in shared fields, and handler runnables read them 300 ms later to refresh the
 * right menu and/or swap the center page. onCreate registers the activity and screen metrics with
 * AppContext before the fragments are created, and schedules an update check after 5 seconds.
 * searchFragment is set only by showCategoryDialog, so both changeCategory overloads rely on that
 * call having happened first.
 */
package cn.ixritia.mmi.facade608.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.model.ChildMenu;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.task.CheckUpdateTask;
import cn.ixritia.mmi.facade608.ui.activity.fragment.SearchFragment;
import cn.ixritia.mmi.facade608.ui.dialog.CategoryDialog;
import cn.ixritia.mmi.framework.util.NetWorkUtil;
import cn.ixritia.mmi.framework.view.lib.SlidingMenu;

public class MainActivity extends FragmentActivity {
    final static String PARENT_NON_CONFIG_INSTANCE_KEY =
            "android:parent_non_config_instance";

    /**
     * Key under which the state of the LocalActivityManager is saved.
     */
    private static final String STATES_KEY =
            "android:states";

    /**
     * Current SlidingMenu.
     */
    private SlidingMenu mSlidingMenu;

    /**
     * The true argument puts the manager in single mode, in which only one embedded activity is
     * resumed at a time.
     */
    protected LocalActivityManager mLocalActivityManager =
            new LocalActivityManager(this, true);

    /**
     * Runs the delayed page switches after a side menu is shown
     */
    private Handler handler = new Handler();
    /**
     * Posted by showLeft(MainMenu, Intent, String) only when an intent was given; it loads the
     * right menu for forRight first, then embeds forNextPage under className, with "" as the id
     * when no name was stored.
     */
    private Runnable leftTask = new Runnable() {

        @Override
        public void run() {
            if (forRight != null) {
                showRightView(forRight);
            }
            if (forNextPage != null) {
                startActivity(forNextPage, className == null ? "" : className);
            }
        }
    };

    /**
     * Used as the LocalActivityManager id, so starting with the same id reuses that embedded
     * activity record instead of adding a new one.
     */
    private String className;

    /**
     * Posted by showRight(Intent); it only swaps the center page and reuses whatever className
     * showLeft stored last.
     */
    private Runnable rightTask = new Runnable() {

        @Override
        public void run() {
            if (forNextPage != null) {
                startActivity(forNextPage, className == null ? "" : className);
            }
        }
    };

    private CenterFragment centerFragment;
    private LeftFragment leftFragment;
    private RightFragment rightFragment;
    private SearchFragment searchFragment;

    /**
     * forRight and forNextPage are read when a runnable fires, not when it is posted, so a second
     * call within the 300 ms delay replaces what the pending runnable runs.
     */
    private MainMenu forRight;
    private Intent forNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        AppContext.getAppContext().setMainActivity(this);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        float density = getResources().getDisplayMetrics().density;
        AppContext.getAppContext().setWindowWidth(widthPixels);
        AppContext.getAppContext().setWindowHeight(heightPixels);
        AppContext.getAppContext().setDensity(density);

        // Restores embedded activities from the bundle stored under STATES_KEY by
        // onSaveInstanceState; on a fresh start null is passed.
        mLocalActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
        mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
        initMenu();
        initTransaction();
        // Runs checkUpdate on the main thread 5000 ms after creation.
        new Handler().postDelayed(checkUpdate, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells the manager whether the embedded activities are being finished for
        // good or only destroyed for recreation.
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager returns null when it has nothing to save; then no bundle is stored and
        // onCreate later receives null for STATES_KEY.
        Bundle state = mLocalActivityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle(STATES_KEY, state);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    /**
     * Show LEFT frame
     */
    public void showLeft() {
        mSlidingMenu.showLeftView();
    }

    /**
     * Show LEFT frame
     */
    protected void showLeft(MainMenu main, Intent next, String name) {
        mSlidingMenu.showLeftView();
        forRight = main;
        forNextPage = next;
        className = name;
        // The delayed task is posted only for a non-null intent, so with main set and next null
        // the right menu is enabled but its contents are not reloaded.
        if (forNextPage != null) {
            handler.postDelayed(leftTask, 300);
        }
        if (main != null) {
            rightMenuVisible(true);
        } else {
            rightMenuVisible(false);
        }
    }

    /**
     * Show Right frame
     */
    public void showRight() {
        mSlidingMenu.showRightView();
    }

    /**
     * Show RIGHT frame
     */
    protected void showRight(Intent next) {
        mSlidingMenu.showRightView();
        forNextPage = next;
        if (forNextPage != null) {
            handler.postDelayed(rightTask, 300);
        }
    }

    /**
     * Make current Activity visible inside container
     */
    public void startActivity(Intent intent, String id) {
        // Does nothing while the center fragment has no container yet; otherwise the flipper holds
        // exactly one page, the decor view of the activity started or reused for id.
        ViewFlipper container = centerFragment.getMainContainer();
        if (container != null) {
            container.removeAllViews();
            container.addView(getLocalActivityManager().startActivity(id, intent)
                    .getDecorView());
        }
    }

    /**
     * To find current Activity, really get Activity from LocalActivityManager
     */
    public Activity getCurrentActivity() {
        return mLocalActivityManager.getCurrentActivity();
    }

    public final LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    /**
     * Delegates straight to initFirstPage, which asks the left fragment to open its first item.
     */
    void callAfterContainerInited() {
        initFirstPage();
    }

    /**
     * init SlidingMenu, LEFT/RIGHT/CENTER
     */
    private void initMenu() {
        mSlidingMenu.setLeftView(getLayoutInflater()
                .inflate(R.layout.layout_main_left_frame, null));
        mSlidingMenu.setRightView(getLayoutInflater()
                .inflate(R.layout.layout_main_right_frame, null));
        mSlidingMenu.setCenterView(getLayoutInflater().inflate(
                R.layout.layout_main_center_frame, null));
    }

    /**
     * init Fragment
     */
    private void initTransaction() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        leftFragment = new LeftFragment();
        ft.replace(R.id.left_frame, leftFragment);
        rightFragment = new RightFragment();
        ft.replace(R.id.right_frame, rightFragment);
        centerFragment = new CenterFragment();
        ft.replace(R.id.center_frame, centerFragment);
        // One transaction fills all three frames; commit is asynchronous, so the fragment views do
        // not exist yet when onCreate returns.
        ft.commit();
    }

    /**
     * showRight: handle MainMenu
     */
    public void showRightView(MainMenu mainMenu) {
        // Message 0 puts the right fragment in the mode where choosing an item reloads the current
        // embedded activity; refreshRightMenu sends 1 for the favourites mode instead.
        rightFragment.setRightMenuParent(mainMenu);
        rightFragment.getHandler().sendEmptyMessage(0);
    }

    /**
     * public for refresh Right Menu
     */
    public void refreshRightMenu(MainMenu mainMenu) {
        if (mainMenu != null) {
            rightMenuVisible(true);
            rightFragment.setRightMenuParent(mainMenu);
            rightFragment.getHandler().sendEmptyMessage(1);
        } else {
            rightMenuVisible(false);
        }
    }

    public void changeCategory(ChildMenu childMenu) {
        searchFragment.changeCategory(childMenu);
    }

    public void changeCategory(Product product) {
        searchFragment.changeCategory(product);
    }

    /**
     * init First Page
     */
    public void initFirstPage() {
        // A LeftFragment created here is not added through a transaction.
        if (leftFragment == null) {
            leftFragment = new LeftFragment();
        }
        leftFragment.startFirstItem();
    }

    /**
     * Right frame visible
     */
    public void rightMenuVisible(boolean isVisible) {
        mSlidingMenu.setRightMenuVisible(isVisible);
    }

    @Override
    public void onBackPressed() {
        // Position codes: -1 shows the left view, 1 shows the right view, -2 ignores the press,
        // and any other value, such as 0, opens the exit dialog.
        int currPosition = mSlidingMenu.getMainPagePosition();
        if (currPosition == -1) {
            mSlidingMenu.showLeftView();
        } else if (currPosition == 1) {
            mSlidingMenu.showRightView();
        } else if (currPosition != -2) {
            showExitDialog();
        }
    }

    /**
     * 显示退出提示
     */
    private void showExitDialog() {
        // Confirmation dialog: the positive button dismisses and finishes the activity, the
        // negative button only dismisses.
        new AlertDialog.Builder(this).setTitle("退出提示")
                .setMessage("确定退出应用？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void checkUpdate() {
        // The update task runs only when a network is available; otherwise a long toast is shown.
        if (NetWorkUtil.isNetworkAvailable(this)) {
            new CheckUpdateTask(this, false).execute();
        } else {
            Toast.makeText(this, "network error.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps checkUpdate so onCreate can post it to a Handler.
     */
    private Runnable checkUpdate = new Runnable() {
        @Override
        public void run() {
            checkUpdate();
        }
    };

    /**
     * Keeps the calling fragment so the choice made in CategoryDialog can reach it through
     * changeCategory; isProduct and s_id are passed to the dialog unchanged.
     */
    public void showCategoryDialog(SearchFragment searchFragment, boolean isProduct, int s_id) {
        this.searchFragment = searchFragment;
        new CategoryDialog(this, isProduct, s_id).show();
    }
}
