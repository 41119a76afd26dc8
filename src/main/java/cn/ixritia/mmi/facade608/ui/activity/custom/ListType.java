/*
 * Lists the custom-type items of one menu page from a local database cursor and opens
 * CustomeTypeDetialActivity for a tapped row. onCreate reads the MainMenu from the intent, queries
 * rows by its s_id and templet_id, and binds them through a CursorAdapter whose row layout and
 * image size depend on templet_id. A CustomTask loads the first 20 items. When the list's bottom
 * comes into view and no load is running, the scroll listener asks for 10 more, starting after the
 * last row's index. customeCallBack requeries the cursor so new rows appear, and isLoading is what
 * lets the next page load.
 */
package cn.ixritia.mmi.facade608.ui.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.NewTpyeDao;
import cn.ixritia.mmi.facade608.model.CustomTypeModel;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.task.CustomTask;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.framework.cache.ImageLoader;

/**
 * <h3>功能描述：</h3>列表页面
 */
public class ListType extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private CustomeAdapter adapter;

    private MainMenu pageModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page model supplies the title, the query keys, the row template and the task's
        // parameters.
        pageModel = getIntent().getParcelableExtra("pageModel");

        setContentView(R.layout.activity_custom_type_list);
        initViewData();
    }

    /**
     * 初始化数据View
     */
    private void initViewData() {
        listview = (ListView) findViewById(R.id.cutome_list);
        setNodataView();

        findViewById(R.id.show_left).setOnClickListener(this);

        ((TextView) findViewById(R.id.text_title)).setText(pageModel.name);

        // startManagingCursor ties the cursor's lifecycle to this activity's.
        mCursor = new NewTpyeDao().getCustomTypes(pageModel.s_id, pageModel.templet_id);
        startManagingCursor(mCursor);

        adapter = new CustomeAdapter(this, mCursor);

        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Fires when the last row is visible, for example first 15 + visible 5 = total 20.
                // It also fires when all rows fit on screen, and isLoading keeps this from
                // stacking requests.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading) {
                    //加载下一页
                    nextPage(adapter.getItem(adapter.getCount() - 1));
                }

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomTypeModel ctModel = adapter.getItem(position);

                Intent intent = new Intent(ListType.this, CustomeTypeDetialActivity.class);
                intent.putExtra("customeModel", ctModel);
                startActivity(intent);
            }
        });

        task = new CustomTask(this, pageModel);
        // Offset "0" and count "20" are passed as strings. isLoading is set right after execute so
        // scroll events cannot start a second load.
        task.execute("0", "20");
        isLoading = true;
    }

    private Cursor mCursor;

    class CustomeAdapter extends CursorAdapter {
        ImageLoader imageLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(),
                AppContext.getAppContext().getImageSavePath());

        float screenWidth;

        public CustomeAdapter(Context context, Cursor c) {
            super(context, c);
            // The screen width in pixels; it is the base for all image sizes in bindView.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        private View initView() {
            View convertView = null;

            // Only templet_id 2 and 3 have a row layout here.
            if (pageModel.templet_id == 2) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_custome_list_type_item_0, null);
            } else if (pageModel.templet_id == 3) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_custome_list_type_item_1, null);
            }

            return convertView;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return initView();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Builds the model from the row the cursor is currently on.
            CustomTypeModel item = new CustomTypeModel(cursor);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.name);

            int iconW, iconH;
            // When no bitmap is returned, the placeholder branch below sizes the icon and clears
            // its background.
            Bitmap bm = imageLoader.loadImage(item.img, this);
            if (bm != null) {
                if (pageModel.templet_id == 2) {
                    // On a 1080 px wide screen, template 2 gives 1056 x 606 (1080 / 1.78 = 606.7,
                    // truncated) and template 3 gives 1080 x 450.
                    iconW = (int) screenWidth - 24;
                    iconH = (int) (screenWidth / 1.78f);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconW, iconH);
                    icon.setLayoutParams(lp);
                } else if (pageModel.templet_id == 3) {
                    iconW = (int) screenWidth;
                    iconH = (int) (screenWidth / 2.4f);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconW, iconH);
                    icon.setLayoutParams(lp);
                }

                icon.setBackgroundDrawable(new BitmapDrawable(bm));
            } else {
                // The placeholder uses template 2's sizing whatever the template is.
                int defaultWidth = (int) screenWidth - 24;
                int defaultHeight = (int) (screenWidth / 1.78f);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(defaultWidth,
                        defaultHeight);
                icon.setLayoutParams(lp);
                icon.setBackgroundDrawable(null);
            }

            title.setText(item.name);

            // Only template 2's row layout has a summary field.
            if (pageModel.templet_id == 2) {
                TextView summary = (TextView) view.findViewById(R.id.summary);
                summary.setText(item.subhead);
            }

        }

        @Override
        public CustomTypeModel getItem(int position) {
            // Moves the shared mCursor to the position and returns null when the position is out
            // of range, for example -1 or past the end.
            if (mCursor.moveToPosition(position)) {
                return new CustomTypeModel(mCursor);
            }
            return null;
        }

    }

    /**
     * A full-size, centered image is added next to the list in its parent. setEmptyView makes the
     * ListView show that image only while the adapter has no rows.
     */
    private void setNodataView() {
        ImageView view = new ImageView(this);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        view.setImageResource(R.drawable.nodata_bg);

        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        ll.addView(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setVisibility(View.GONE);

        ((ViewGroup) listview.getParent()).addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listview.setEmptyView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_left:
                AppContext.getAppContext().getMainActivity().showLeft();
                break;

            default:
                break;
        }
    }

    private CustomTask task;

    private boolean isLoading;

    /**
     * The next page starts at the given row's index and asks for 10 rows; a null model or a
     * running load starts nothing.
     */
    private void nextPage(CustomTypeModel model) {
        if (model != null) {
            if (!isLoading) {
                task = new CustomTask(this, pageModel);
                task.execute(String.valueOf(model.index), "10");
                isLoading = true;
            }
        }
    }

    @Override
    public void customeCallBack(int type, int size) {
        // New rows are shown by requerying the cursor. isLoading is cleared only when 0 < size <
        // 50, so a size of 0 or of 50 and more leaves it true and paging stops.
        if (size > 0) {
            adapter.getCursor().requery();
            if (size < 50) {
                isLoading = false;
            }
        }
        super.customeCallBack(type, size);
    }
}
