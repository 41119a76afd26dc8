/*
 * Lists the product types of a main-menu page, which comes in the intent extra "pageModel", using
 * a database cursor shown through ProductTypeAdapter. Tapping a type opens ProductListActivity
 * with that type as "productModel". onCreate shows a spinner, gets the cursor and starts a
 * ProductTypeTask, then binds the list and its empty view. taskCallBack receives the task result,
 * requeries the cursor and removes the spinner. More pages are requested when scrolling stops with
 * the last row visible; isLoading allows only one task at a time and stays true after a page
 * shorter than 20 rows.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.ProductDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.model.Product;
import cn.ixritia.mmi.facade608.task.ProductTypeTask;
import cn.ixritia.mmi.facade608.ui.adapter.ProductTypeAdapter;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.framework.cache.ImageLoader;
import cn.ixritia.mmi.framework.view.RedLoadingView;

public class ProductTypeActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private ProductTypeAdapter productAdapter;
    private ProductDao productDB;
    private Cursor cursor;
    private MainMenu pageModel;
    private ImageLoader imageLoader;
    private ImageButton showLeft;
    private TextView title;
    private RelativeLayout contentView;
    private RedLoadingView loadingView;
    public boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // The inflated root is kept so the spinner can be added over it.
        contentView = (RelativeLayout) inflater.inflate(R.layout.activity_product, null);
        pageModel = getIntent().getParcelableExtra("pageModel");
        setContentView(contentView);
        addLoading();
        initTitle();
        // initData must run before initListView, which reads the cursor it creates.
        initData();
        initListView();
        setListener();
    }

    /**
     * 添加加载中的view
     */
    private void addLoading() {
        loadingView = new RedLoadingView(ProductTypeActivity.this, getResources().getColor(R.color.progress_bar_color));
        RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentView.addView(loadingView, loadingParam);
    }

    /**
     * 删除加载中的view
     */
    private void removeLoadingView() {
        // Safe to call twice: once when cached rows exist and again from taskCallBack.
        if (loadingView != null) {
            contentView.removeView(loadingView);
            loadingView = null;
        }
    }

    private void setListener() {
        showLeft.setOnClickListener(this);
        listview.setOnScrollListener(mScrollListener);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a product are ignored.
                Product model = productAdapter.getItem(position);
                if (model != null) {
                    Intent intent = new Intent(ProductTypeActivity.this, ProductListActivity.class);
                    intent.putExtra("productModel", model);
                    startActivity(intent);
                }
            }
        });

    }

    private void initListView() {
        // Cached rows make the spinner go at once and create the image loader for the adapter.
        if (cursor.getCount() > 0) {
            initImageLoader();
            removeLoadingView();
        }
        listview = (ListView) findViewById(R.id.product_list);
        productAdapter = new ProductTypeAdapter(this, cursor);
        listview.setAdapter(productAdapter);
        this.startManagingCursor(cursor);
        // 设置无数据view
        setNodataView();
    }

    /**
     * The picture starts as GONE; ListView.setEmptyView shows it whenever the adapter is empty and
     * hides it otherwise.
     */
    private void setNodataView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(getResources().getColor(R.color.white));
        imageView.setImageResource(R.drawable.nodata_bg);
        LinearLayout nodataLayout = new LinearLayout(this);
        nodataLayout.setGravity(Gravity.CENTER);
        nodataLayout.addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setVisibility(View.GONE);

        ViewGroup parentView = (ViewGroup) listview.getParent();
        parentView.addView(nodataLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listview.setEmptyView(imageView);
    }

    /**
     * The DAO is created only once, on first use.
     */
    private void initData() {
        if (productDB == null) {
            productDB = new ProductDao();
        }
        cursor = productDB.getProductTypeCursor();
        getLatestData();
    }

    /**
     * 获取最新数据
     */
    private void getLatestData() {
        if (!isLoading) {
            isLoading = true;
            new ProductTypeTask(this, false).execute();
        }
    }

    /**
     * 获取分页数据
     */
    private void nextPage(Product product) {
        if (!isLoading) {
            // The last visible row's s_id is the paging key, and true marks this as a page
            // request.
            new ProductTypeTask(this, true).execute(product.s_id + "");
            isLoading = true;
        }
    }

    private void initTitle() {
        showLeft = (ImageButton) findViewById(R.id.show_left);
        title = (TextView) findViewById(R.id.text_title);
        title.setText(pageModel.name);
    }

    /**
     * 获取图片加载类
     */
    public ImageLoader initImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(AppContext.getAppContext().getImagePrefix(), AppContext.getAppContext()
                    .getImageSavePath());
        }
        return imageLoader;
    }

    /**
     * 20 rows means a full page and reopens paging; fewer leaves isLoading true so scrolling
     * requests nothing more.
     */
    public void taskCallBack(int listCount) {
        if (listCount == 20) {
            isLoading = false;
        } else {
            isLoading = true;
        }
        removeLoadingView();
        cursor.requery();
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.show_left:
            AppContext.getAppContext().getMainActivity().showLeft();
            break;
        case R.id.show_right:
            AppContext.getAppContext().getMainActivity().showRight();
            break;
        default:
            break;
        }
    }

    /**
     * Index of the last visible row, updated on every scroll, e.g. first visible 10 with 8 visible
     * gives 17.
     */
    private int lastVisibileItem;
    AbsListView.OnScrollListener mScrollListener=new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            lastVisibileItem=firstVisibleItem+visibleItemCount-1;
            
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops and the last adapter row is visible, that row's product starts
            // the next page.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibileItem+1==productAdapter.getCount()) {
                Product product = productAdapter.getItem(lastVisibileItem);
                if (product != null) {
                    nextPage(product);
                }
            }
        }
    };
}
