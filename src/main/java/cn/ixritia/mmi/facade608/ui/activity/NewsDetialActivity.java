/*
 * Shows one news item as HTML built in the activity and loaded into a custom web view, with a top
 * bar that slides away as the page scrolls down and back as it scrolls up, then snaps fully open
 * or closed once scrolling pauses. onCreate reads the item and a search flag from the intent, may
 * swap in the locally stored copy, renders it at once, then starts a detail task that reports
 * through taskCallBack. Previous and next taps start a second task that reports through
 * preOrNextNewsCallBack. The current item, its stored flag and the text size index are shared
 * state read by toHtml and the click handlers.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.NewsDao;
import cn.ixritia.mmi.facade608.model.News;
import cn.ixritia.mmi.facade608.task.NewsDetialTask;
import cn.ixritia.mmi.facade608.task.NewsPreAndNextDetialTask;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.framework.util.NetWorkUtil;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.view.MyWebView;
import cn.ixritia.mmi.framework.view.MyWebView.MyWebViewClient;
import cn.ixritia.mmi.framework.view.RedLoadingView;

public class NewsDetialActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {
    private Button preNews, nextNews;
    private TextView preNewsText, nextNewsText;
    // top bar layout
    private RelativeLayout topBar;
    private Button backBtn, changeTextSizeBtn, storeBtn, shareBtn;
    private PopupWindow changeTextSizeMenu;
    private ImageView size0, size1, size2, size3;
    /**
     * Index 0 to 3 of the chosen text size. It starts at 1 to match NORMAL, whose icon is drawn
     * pressed when the menu is first built, and toHtml also uses it to choose the leading line
     * breaks.
     */
    private int currentTextSizeIndex = 1;
    /**
     * The bar's own layout params, changed in place. topMargin stays between -topBarHeight (fully
     * hidden) and 0 (fully shown).
     */
    private RelativeLayout.LayoutParams topBarParam;
    /**
     * Sign of the last scroll step as oldt - t. It is positive when the page moved back toward the
     * top and negative when it scrolled further down, and touchUp reads it to pick a direction.
     */
    private int lastScrollDisc = 0;
    /**
     * Copied from the layout params in initView, not measured from the drawn view.
     */
    private int topBarHeight;

    private MyWebView webview;
    private News news;
    private boolean isStored = false;
    /**
     * Set once the server reports the item as deleted, so onBackPressed returns RESULT_OK to the
     * caller.
     */
    private boolean hasDeleted = false;
    private NewsDao newsDB;
    private RedLoadingView loadingView;

    private RelativeLayout contentView;
    private GestureDetector mGestureDetector;

    private Handler handler;
    private boolean fromSearch;// 是否是从搜索结果中进入
    /**
     * Category of the item that opened the screen. It is passed to every previous or next request,
     * even after news has been replaced.
     */
    private int currentType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is kept so the loading view and the deleted notice can be added centered over
        // the page.
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_news_detial, null);
        setContentView(contentView);

        fromSearch = getIntent().getBooleanExtra("search", false);
        // The next line dereferences this extra, so the caller must always supply "news".
        news = getIntent().getParcelableExtra("news");
        currentType = news.typeId;

        mGestureDetector = new GestureDetector(this, this);
        handler = new Handler();

        // The loading view is removed only by the callbacks of the tasks started later.
        addLoading();
        initView();
        initData();
        setListener();
    }

    private void setListener(){
        preNews.setOnClickListener(this);
        nextNews.setOnClickListener(this);
        preNewsText.setOnClickListener(this);
        nextNewsText.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        changeTextSizeBtn.setOnClickListener(this);
        storeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    /**
     * The null check keeps repeated previous or next taps from stacking loading views.
     * removeLoadingView clears the field, so the next call creates a fresh view.
     */
    private void addLoading(){
        if(loadingView == null) {
            loadingView = new RedLoadingView(this, getResources().getColor(R.color.progress_bar_color));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            contentView.addView(loadingView, params);
        }
    }

    private void removeLoadingView() {
        if (loadingView != null) {
            contentView.removeView(loadingView);
            loadingView = null;
        }
    }

    private void initData() {
        newsDB = new NewsDao();
        // Items opened from search skip the local lookup, so the intent's object is rendered as
        // given and isStored stays false.
        if(!fromSearch){
            // A stored copy matched by s_id and type replaces the intent's item when one exists,
            // while the stored check uses s_id alone.
            News tmp = newsDB.getDetialNewsBySid(news.s_id, news.typeId);
            isStored = newsDB.isStoreBySid(news.s_id);
            if (isStored)
                storeBtn.setBackgroundResource(R.drawable.product_has_stored_selector);
            if(tmp != null)
                news = tmp;
        }
        // The page renders from what is at hand before the task fetches fresh detail.
        setWebView(news);

        new NewsDetialTask(this, news).execute();
    }

    private void initView() {
        webview = (MyWebView) findViewById(R.id.news_detial);
        preNews = (Button) findViewById(R.id.pre);
        nextNews = (Button) findViewById(R.id.next);
        preNewsText = (TextView) findViewById(R.id.pre_text);
        nextNewsText = (TextView) findViewById(R.id.next_text);

        topBar = (RelativeLayout) findViewById(R.id.top_tool_bar);
        topBarParam = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        topBarHeight = topBarParam.height;

        backBtn = (Button) topBar.findViewById(R.id.back);
        changeTextSizeBtn = (Button) topBar.findViewById(R.id.text_size);
        storeBtn = (Button) topBar.findViewById(R.id.news_store);
        shareBtn = (Button) topBar.findViewById(R.id.news_share);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Any touch on the page closes the text size popup first. The gesture callbacks here all
     * return false, so the web view still gets the touch for scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismissChangeTextSizeMenu();
        return mGestureDetector.onTouchEvent(event);
    }

    private void setWebView(News news) {
        webview.setWebViewClient(new MyWebViewClient(this));
        webview.setOnTouchListener(NewsDetialActivity.this);
        webview.loadData(toHtml(news), "text/html; charset=utf-8", null);
        // Each step shifts the margin by the scroll delta and then clamps it. With a 100 px bar at
        // margin 0, scrolling t from 0 to 30 gives -30. Going on to 150 gives -150, which is
        // clamped to -100. Going back from 150 to 120 adds 30 and gives -70.
        webview.setOnScrollChangeListener(new MyWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t > oldt) {// down
                    topBarParam.topMargin -= (t - oldt);
                    if (topBarParam.topMargin <= -topBarHeight) {
                        topBarParam.topMargin = -topBarHeight;
                    }
                    topBar.setLayoutParams(topBarParam);
                } else {// up
                    topBarParam.topMargin -= (t - oldt);
                    if (topBarParam.topMargin >= 0) {
                        topBarParam.topMargin = 0;
                    }
                    topBar.setLayoutParams(topBarParam);
                }
                lastScrollDisc = oldt - t;
                // Every scroll event restarts the 1.5 s timer, so touchUp runs only after
                // scrolling has paused.
                handler.removeCallbacks(topBarAnim);
                handler.postDelayed(topBarAnim, 1500L);
            }
        });
    }

    private Runnable topBarAnim = new Runnable() {
        @Override
        public void run() {
            touchUp();
        }
    };

    /**
     * Snaps a half-shown bar to a final state and returns early if the bar is already fully shown
     * or fully hidden. With a 100 px bar at margin -40, an upward last step animates down by 40 to
     * show it. A downward step animates up by 60 to hide it, unless the page is scrolled 100 px or
     * less, in which case it still moves down 40 and stays shown.
     */
    private void touchUp(){
        int startY = topBarParam.topMargin;
        final int detaiY;
        final int disc = webview.getScrollY();
        if (startY >= 0 || startY <= -topBarHeight) {
            return;
        }
        if (lastScrollDisc > 0) {// up
            detaiY = -topBarParam.topMargin;
        } else {// down
            detaiY = -(topBarHeight + topBarParam.topMargin);
        }
        int toY = disc <= topBarHeight ? -topBarParam.topMargin : detaiY;
        // The translation only moves what is drawn. The real margin is written in onAnimationEnd
        // after clearAnimation, so the bar does not jump by twice the distance.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toY);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (lastScrollDisc > 0) {// up
                    topBar.clearAnimation();
                    topBarParam.topMargin = 0;
                    topBar.setLayoutParams(topBarParam);
                } else {// down
                    topBar.clearAnimation();
                    // Uses the scroll offset captured when the animation started, which matches
                    // the toY choice above.
                    if (disc <= topBarHeight) {
                        topBarParam.topMargin = 0;
                    } else {
                        topBarParam.topMargin = -topBarHeight;
                    }
                    topBar.setLayoutParams(topBarParam);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topBar.startAnimation(animation);
    }

    private void setWebViewText(News news) {
        webview.loadData(toHtml(news), "text/html; charset=utf-8", null);
    }

    /**
     * Setting the size alone does not redraw the page, so the same item is loaded again with the
     * new setting.
     */
    private void setWebviewTextSize(WebSettings.TextSize size) {
        webview.getSettings().setTextSize(size);
        webview.loadData(toHtml(news), "text/html; charset=utf-8", null);
    }

    /**
     * Builds a full page with a fixed viewport and user zoom turned off. Below that come leading
     * breaks chosen by size index, where indexes 1 and 2 add the same breaks and any other value
     * adds none. Then come the title, the time with the source on the same line, and finally desc,
     * which is inserted as HTML so its markup renders.
     */
    private String toHtml(News news) {
        StringBuilder htmlText = new StringBuilder();
        htmlText.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">");
        htmlText.append("</head><body>");
        if (currentTextSizeIndex == 0) {
            htmlText.append("<br></br><br></br>");
        } else if (currentTextSizeIndex == 1) {
            htmlText.append("<br></br><br>");
        } else if (currentTextSizeIndex == 2) {
            htmlText.append("<br></br><br>");
        } else if (currentTextSizeIndex == 3) {
            htmlText.append("<br></br>");
        }
        // news title
        if (StringUtil.notNullAndEmpty(news.title)) {
            htmlText.append("&nbsp;&nbsp;<font size=5>" + news.title + "</font>").append("<br/>");
        }
        // create time
        if (StringUtil.notNullAndEmpty(news.createTime)) {
            htmlText.append("&nbsp;&nbsp;<font size=3 color=#D2D2D2>" + news.createTime + "</font>");
        }
        if (StringUtil.notNullAndEmpty(news.source)) {
            // A run of non-breaking spaces pushes the source to the right of the time on the same
            // line.
            htmlText.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                .append ("<font size=3 color=#D2D2D2>" + news.source + "</font>")
                .append("<br/>");
        } else {
            // Without a source, this break still ends the header line so the body starts below.
            htmlText.append("<br/>");
        }
        if (StringUtil.notNullAndEmpty(news.desc)) {
            htmlText.append(news.desc);
        }
        htmlText.append("</body></html>");
        return htmlText.toString();
    }

    /**
     * The popup is built once and reused. The size 1 icon is drawn pressed only at build time, and
     * chageTextSize keeps the icons in step after that. A popup that is already showing is
     * dismissed and shown again under changeTextSizeBtn.
     */
    private void showChageTextSizeWindow(View anchor) {
        if (changeTextSizeMenu == null) {
            View contentView = getLayoutInflater().inflate(R.layout.layout_news_detial_change_text_size_menu, null);
            size0 = (ImageView) contentView.findViewById(R.id.size_0);
            size1 = (ImageView) contentView.findViewById(R.id.size_1);
            size2 = (ImageView) contentView.findViewById(R.id.size_2);
            size3 = (ImageView) contentView.findViewById(R.id.size_3);

            size1.setBackgroundResource(R.drawable.news_text_size_1_down);

            size0.setOnClickListener(this);
            size1.setOnClickListener(this);
            size2.setOnClickListener(this);
            size3.setOnClickListener(this);
            changeTextSizeMenu = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            changeTextSizeMenu.setContentView(contentView);
        }
        if (changeTextSizeMenu.isShowing()) {
            changeTextSizeMenu.dismiss();
        }
        changeTextSizeMenu.showAsDropDown(changeTextSizeBtn);
    }

    private void dismissChangeTextSizeMenu(){
        if (changeTextSizeMenu != null && changeTextSizeMenu.isShowing()) {
            changeTextSizeMenu.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.pre:
            case R.id.pre_text:
                // 上一篇新闻
                new NewsPreAndNextDetialTask(NewsDetialActivity.this, false, currentType).execute(String
                    .valueOf(news.s_id));
                addLoading();
                break;
            case R.id.next:
            case R.id.next_text:
                // 下一篇新闻
                new NewsPreAndNextDetialTask(NewsDetialActivity.this, true, currentType).execute(String
                    .valueOf(news.s_id));
                addLoading();
                break;
            case R.id.text_size:
                showChageTextSizeWindow(v);
                break;
            case R.id.news_store:
                // The flag, the database record and the button image are changed together, so the
                // next tap reverses exactly this change.
                if(isStored){// unStore
                    newsDB.clearStoreBySid(news.s_id);
                    showToast("已取消收藏!");
                    storeBtn.setBackgroundResource(R.drawable.product_store_selector);
                    isStored = false;
                } else {
                    newsDB.storeNews(news);
                    showToast("收藏成功!");
                    isStored = true;
                    storeBtn.setBackgroundResource(R.drawable.product_has_stored_selector);
                }
                break;
            case R.id.news_share:
                // Title and subtitle are joined with no separator, and the share URL is appended
                // when present.
                String msg = news.title + news.subTitle + "--分享来自客户端Android版";
                if(StringUtil.notNullAndEmpty(news.html5ForShareUrl))
                    msg = msg + news.html5ForShareUrl;
                String img = news.listImg;
                if(StringUtil.notNullAndEmpty(img)){
                    // file path
                    String fileName = AppContext.getAppContext().getImageSavePath() + img.substring(img.lastIndexOf("/")) + ".tmp";
                    share(msg, fileName);
                } else {
                    share(msg, null);
                }
                break;
            case R.id.size_0:
            case R.id.size_1:
            case R.id.size_2:
            case R.id.size_3:
                chageTextSize(v.getId());
                break;
        }
    }

    /**
     * Maps size_0 to size_3 onto SMALLER, NORMAL, LARGER and LARGEST. Icons are reset first, and
     * the page reloads only when the index actually changes. The popup closes in every case.
     */
    private void chageTextSize(int id) {
        size0.setBackgroundResource(R.drawable.news_text_size_0_selector);
        size1.setBackgroundResource(R.drawable.news_text_size_1_selector);
        size2.setBackgroundResource(R.drawable.news_text_size_2_selector);
        size3.setBackgroundResource(R.drawable.news_text_size_3_selector);
        switch (id) {
            case R.id.size_0:
                if (currentTextSizeIndex != 0) {
                    currentTextSizeIndex = 0;
                    size0.setBackgroundResource(R.drawable.news_text_size_0_down);
                    setWebviewTextSize(WebSettings.TextSize.SMALLER);
                }
                break;
            case R.id.size_1:
                if (currentTextSizeIndex != 1) {
                    currentTextSizeIndex = 1;
                    size1.setBackgroundResource(R.drawable.news_text_size_1_down);
                    setWebviewTextSize(WebSettings.TextSize.NORMAL);
                }
                break;
            case R.id.size_2:
                if (currentTextSizeIndex != 2) {
                    currentTextSizeIndex = 2;
                    size2.setBackgroundResource(R.drawable.news_text_size_2_down);
                    setWebviewTextSize(WebSettings.TextSize.LARGER);
                }
                break;
            case R.id.size_3:
                if (currentTextSizeIndex != 3) {
                    currentTextSizeIndex = 3;
                    size3.setBackgroundResource(R.drawable.news_text_size_3_down);
                    setWebviewTextSize(WebSettings.TextSize.LARGEST);
                }
                break;
        }
        dismissChangeTextSizeMenu();
    }

    /**
     * A null entity means the fetch failed, and the toast wording depends on whether a network is
     * available. The loading view is removed on every path.
     */
    public void taskCallBack(News entity, boolean hasDeleted) {// 下载之后回调
        if(entity == null){
            if(NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
                showToast("数据加载异常");
            } else {
                showToast("未检查到网络");
            }
            removeLoadingView();
        } else {
            if(hasDeleted){
                this.hasDeleted = true;
                // if has delete,show toast and remove this news from DB
                showToast(getString(R.string.news_has_deleted));
                // Deletes the row by the local _id of the item on screen, not the id of the
                // fetched entity.
                newsDB.deleteData(news._id);// 删除此新闻
                // remove all
                webview.removeAllViews();
                TextView tv = new TextView(this);
                tv.setText(getString(R.string.news_has_deleted));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                contentView.addView(tv, params);
                removeLoadingView();
            } else {
                // only update desc
                if (StringUtil.notNullAndEmpty(entity.desc)) {
                    newsDB.updateModelWithDesc(entity);
                    news = entity;
                    setWebViewText(news);
                    webview.reload();
                }
                removeLoadingView();
            }
        }
        
    }

    /**
     * A null item means there is no neighbour in that direction, and the toast names which one.
     * Otherwise the new item replaces news, and the stored state is read again because it is kept
     * per s_id. currentType is left unchanged.
     */
    public void preOrNextNewsCallBack(News detialNews, boolean requestNext) {
        if (detialNews == null) {
            if(requestNext){
                showToast("没有更新的新闻了");
            } else {
                showToast("没有更早的新闻了");
            }
        } else {
            news = detialNews;
            if(requestNext) {
                setWebViewText(news);
            } else {
                setWebViewText(news);
            }
            isStored = newsDB.isStoreBySid(news.s_id);
            if (isStored) {
                storeBtn.setBackgroundResource(R.drawable.product_has_stored_selector);
            } else {
                storeBtn.setBackgroundResource(R.drawable.product_store_selector);
            }
        }
         removeLoadingView();
    }

    @Override
    public void onBackPressed() {
        // Without a deletion, no result is set, so the caller gets the default one.
        if (hasDeleted) {
            setResult(RESULT_OK);
        }
        finish();

    }

}
