/*
 * Shows one custom-type item as an HTML page in a web view, with previous/next navigation, a
 * text-size popup, sharing and a top toolbar that slides with scrolling. onCreate reads the model
 * passed in the intent, adds a loading spinner, binds the views, renders that model at once and
 * starts a CustomeTypeDetialTask in mode 0. The previous and next buttons start the task in mode 1
 * or 2, and taskCallBack takes a returned model: it either replaces ct and re-renders, or shows a
 * toast, and in both cases removes the spinner. The web view's scroll listener shifts the
 * toolbar's top margin by each scroll delta, and a runnable posted on the handler snaps a
 * half-hidden toolbar fully in or out once scrolling pauses. currentTextSizeIndex is shared by the
 * size popup and toHtml, so the text size and the top padding change together.
 */
package cn.ixritia.mmi.facade608.ui.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings.TextSize;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.NewTpyeDao;
import cn.ixritia.mmi.facade608.model.CustomTypeModel;
import cn.ixritia.mmi.facade608.task.CustomeTypeDetialTask;
import cn.ixritia.mmi.facade608.ui.base.BaseActivity;
import cn.ixritia.mmi.framework.util.NetWorkUtil;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.view.MyWebView;
import cn.ixritia.mmi.framework.view.MyWebView.MyWebViewClient;
import cn.ixritia.mmi.framework.view.RedLoadingView;

/**
 * <h3>功能描述：</h3>自定义类型详情页面
 */
public class CustomeTypeDetialActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * contentView is the inflated root RelativeLayout; the loading spinner is added to it and
     * removed from it directly.
     */
    private RelativeLayout contentView, topBar;
    /**
     * This is the toolbar's own layout params object; the scroll listener and touchUp change its
     * topMargin and then reapply it, with 0 meaning fully shown and -topBarHeight meaning fully
     * hidden.
     */
    private RelativeLayout.LayoutParams topBarParam;
    private Button backBtn, changeTextSizeBtn, storeBtn, shareBtn;

    private RedLoadingView loadingView;

    private MyWebView webview;
    private Button preNews, nextNews;
    private TextView preNewsText, nextNewsText;
    private PopupWindow changeTextSizeMenu;
    /**
     * Created lazily in showChageTextSizeWindow, so they stay null until the text-size popup opens
     * for the first time.
     */
    private ImageView size0, size1, size2, size3;

    /**
     * The item currently shown; taskCallBack replaces it, and sharing, re-rendering and the next
     * previous/next request all read it.
     */
    private CustomTypeModel ct;

    /**
     * Index 0 to 3 maps to SMALLER, NORMAL, LARGER and LARGEST; it starts at 1 to match NORMAL and
     * the popup's initial highlight on size1.
     */
    private int currentTextSizeIndex = 1;
    /**
     * Set to oldt - t on each scroll event, so a positive value means the scroll offset went down;
     * touchUp uses its sign to choose between revealing and hiding the toolbar.
     */
    private int lastScrollDisc = 0;
    /**
     * Read once from the toolbar's layout params and used as the limit for hiding, since the top
     * margin is clamped at -topBarHeight.
     */
    private int topBarHeight;

    private Handler handler;

    /**
     * Posted 1500 ms after every scroll event and removed before each repost, so it runs only
     * after scrolling has paused for that long.
     */
    private Runnable topBarAnim = new Runnable() { //顶部topbar的动画
        @Override
        public void run() {
            touchUp();
        }

    };

    private NewTpyeDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated as a RelativeLayout so that addLoading can center the spinner over the content
        // with CENTER_IN_PARENT.
        contentView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.layout_news_detial, null);
        setContentView(contentView);
        Intent intent = getIntent();
        // ListType puts the tapped row's model under this key.
        ct = intent.getParcelableExtra("customeModel");
        mGestureDetector = new GestureDetector(this, this);
        handler = new Handler();

        // The spinner stays up until taskCallBack removes it. initView must run before initData
        // and setListener, because both use the view fields it assigns.
        addLoading();
        initView();
        initData();
        setListener();
    }

    /**
     * When true, a back press reports RESULT_OK to the caller; otherwise the result is left unset.
     */
    private boolean hasDeleted = false;

    @Override
    public void onBackPressed() {
        if (hasDeleted) {
            setResult(RESULT_OK);
        }

        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.pre:
            case R.id.pre_text: {
                // Mode 1 asks for the item before ct, and mode 2 (below) asks for the one after
                // it; taskCallBack uses the same numbers to pick its toast.
                new CustomeTypeDetialTask(this, 1, ct).execute();
                // addLoading does nothing while a spinner already exists, so repeated taps do not
                // stack spinners.
                addLoading();
            }
            break;
            case R.id.next:
            case R.id.next_text: {
                new CustomeTypeDetialTask(this, 2, ct).execute();
                addLoading();
            }
            break;
            case R.id.text_size: {
                showChageTextSizeWindow(view);
            }
            break;
            case R.id.news_share: {
                // The thumbnail path is the cached image's file name under the image save path,
                // plus ".tmp": for img ending in "/a/b.jpg" it becomes savePath + "/b.jpg.tmp".
                // img is preferred over headline_img, and thumb stays empty when neither is set.
                String content = ct.name + ct.subhead + "--分享来自客户端Android版";
                String thumb = "";
                if (StringUtil.notNullAndEmpty(ct.img))
                    thumb = AppContext.getAppContext().getImageSavePath()
                            + "/" + ct.img.substring(ct.img.lastIndexOf("/") + 1)
                            + ".tmp";
                else if (StringUtil.notNullAndEmpty(ct.headline_img)) {
                    thumb = AppContext.getAppContext().getImageSavePath()
                            + "/" + ct.headline_img.substring(ct.headline_img.lastIndexOf("/") + 1)
                            + ".tmp";
                }
                share(content, thumb);
            }
            break;
            case R.id.size_0: //设置小字体
            case R.id.size_1: //中字体
            case R.id.size_2: //大字体
            case R.id.size_3: //超级大字体
                chageTextSize(view.getId());
                break;
        }
    }

    /**
     * 设置字体大小，并修改选择框的状态
     */
    private void chageTextSize(int id) {
        // All four icons are reset to their selector first, then only the chosen one gets its
        // "down" drawable, so exactly one appears selected.
        size0.setBackgroundResource(R.drawable.news_text_size_0_selector);
        size1.setBackgroundResource(R.drawable.news_text_size_1_selector);
        size2.setBackgroundResource(R.drawable.news_text_size_2_selector);
        size3.setBackgroundResource(R.drawable.news_text_size_3_selector);
        switch (id) {
            case R.id.size_0: {
                size0.setBackgroundResource(R.drawable.news_text_size_0_down);
                // The page is re-rendered only when the size actually changes; picking the current
                // size just refreshes the highlight and closes the popup.
                if (currentTextSizeIndex != 0) {
                    currentTextSizeIndex = 0;
                    setWebviewTextSize(TextSize.SMALLER);
                }
            }
            break;
            case R.id.size_1: {
                size1.setBackgroundResource(R.drawable.news_text_size_1_down);
                if (currentTextSizeIndex != 1) {
                    currentTextSizeIndex = 1;
                    setWebviewTextSize(TextSize.NORMAL);
                }
            }
            break;
            case R.id.size_2: {
                size2.setBackgroundResource(R.drawable.news_text_size_2_down);
                if (currentTextSizeIndex != 2) {
                    currentTextSizeIndex = 2;
                    setWebviewTextSize(TextSize.LARGER);
                }
            }
            break;
            case R.id.size_3: {
                size3.setBackgroundResource(R.drawable.news_text_size_3_down);
                if (currentTextSizeIndex != 3) {
                    currentTextSizeIndex = 3;
                    setWebviewTextSize(TextSize.LARGEST);
                }
            }
            break;
        }
        dismissChangeTextSizeMenu();
    }

    /**
     * 隐藏文字大小选择的popupwindow
     */
    private void dismissChangeTextSizeMenu() {
        // The popup only exists after the first text-size click, so a touch on the page before
        // that must not dereference it.
        if (changeTextSizeMenu != null && changeTextSizeMenu.isShowing())
            changeTextSizeMenu.dismiss();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // The model from the intent is shown at once; the mode 0 task then runs, and if it hands a
        // model to taskCallBack, that model replaces the one shown.
        setWebView(ct);
        new CustomeTypeDetialTask(this, 0, ct).execute();
    }

    /**
     * 初始化view
     */
    private void initView() {
        webview = (MyWebView) findViewById(R.id.news_detial);
        preNews = (Button) findViewById(R.id.pre);
        nextNews = (Button) findViewById(R.id.next);
        preNewsText = (TextView) findViewById(R.id.pre_text);
        nextNewsText = (TextView) findViewById(R.id.next_text);
        topBar = (RelativeLayout) findViewById(R.id.top_tool_bar);
        // The same params object is kept, and later margin changes are applied through it; the
        // height is captured once here.
        topBarParam = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        topBarHeight = topBarParam.height;


        backBtn = (Button) topBar.findViewById(R.id.back);
        changeTextSizeBtn = (Button) topBar.findViewById(R.id.text_size);
        storeBtn = (Button) topBar.findViewById(R.id.news_store);
        // The store button is hidden and gets no click listener.
        storeBtn.setVisibility(View.GONE);
        shareBtn = (Button) topBar.findViewById(R.id.news_share);
    }

    /**
     * 增加loading圈
     */
    private void addLoading() {
        // The null check keeps at most one spinner; removeLoadingView clears the field so the next
        // call creates a new one.
        if (loadingView == null) {
            loadingView = new RedLoadingView(this, getResources()
                    .getColor(R.color.progress_bar_color));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            contentView.addView(loadingView, params);
        }
    }

    /**
     * 删除loading圈
     */
    private void removeLoadingView() {
        if (loadingView != null) {
            contentView.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        preNews.setOnClickListener(this);
        nextNews.setOnClickListener(this);
        preNewsText.setOnClickListener(this);
        nextNewsText.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        changeTextSizeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    /**
     * 初化始webview
     */
    @SuppressWarnings("deprecation")
    private void setWebView(CustomTypeModel topic) {
        // The client and touch listener are attached before the first load, so the popup dismissal
        // and the gesture handling apply from the start.
        webview.setWebViewClient(new MyWebViewClient(this));
        webview.setOnTouchListener(this);
        webview.loadData(toHtml(topic), "text/html; charset=utf-8", null);
        webview.setOnScrollChangeListener(new MyWebView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Example: t=130, oldt=100 gives -30, a move further down the content.
                lastScrollDisc = oldt - t; //大于0为向下滚动
                if (t > oldt) { //向上滚动
                    // The toolbar follows the scroll: with topMargin 0 and a 30 px move, it
                    // becomes -30, then it is clamped so it never goes past fully hidden.
                    topBarParam.topMargin = topBarParam.topMargin - (t - oldt);
                    if (topBarParam.topMargin <= -topBarHeight)
                        topBarParam.topMargin = -topBarHeight;
                    topBar.setLayoutParams(topBarParam);
                } else {//向下滚动
                    // Here t - oldt is zero or negative, so the margin grows: -50 with a 20 px
                    // move back gives -30, capped at 0 (fully shown).
                    topBarParam.topMargin = topBarParam.topMargin - (t - oldt);
                    if (topBarParam.topMargin >= 0)
                        topBarParam.topMargin = 0;
                    topBar.setLayoutParams(topBarParam);
                }
                // This debounces the snap animation; only the last scroll event's post survives.
                handler.removeCallbacks(topBarAnim);
                handler.postDelayed(topBarAnim, 1500);
            }
        });
    }

    /**
     * 将内容重新写入webview中
     */
    private void setWebViewText(CustomTypeModel data) {
        // Replaces the page with the newly received item.
        webview.loadData(toHtml(data), "text/html; charset=utf-8", null);
        webview.reload();
    }

    /**
     * 改变webview字体大小
     */
    private void setWebviewTextSize(TextSize size) {
        // The setting changes the base font, and the page is rebuilt because toHtml also picks its
        // top padding from currentTextSizeIndex.
        webview.getSettings().setTextSize(size);
        webview.loadData(toHtml(ct), "text/html; charset=utf-8", null);
    }

    /**
     * 点击改变字体，弹出字体改变的菜单
     */
    private void showChageTextSizeWindow(View anchor) {
        // Built once and reused; the initial highlight on size1 matches the starting index of 1,
        // and later highlights come from chageTextSize.
        if (changeTextSizeMenu == null) {

            View changeTextSizeMenuLayout = getLayoutInflater().inflate(
                    R.layout.layout_news_detial_change_text_size_menu, null);
            size0 = (ImageView) changeTextSizeMenuLayout.findViewById(R.id.size_0);
            size1 = (ImageView) changeTextSizeMenuLayout.findViewById(R.id.size_1);
            size2 = (ImageView) changeTextSizeMenuLayout.findViewById(R.id.size_2);
            size3 = (ImageView) changeTextSizeMenuLayout.findViewById(R.id.size_3);
            size1.setBackgroundResource(R.drawable.news_text_size_1_down);
            size0.setOnClickListener(this);
            size1.setOnClickListener(this);
            size2.setOnClickListener(this);
            size3.setOnClickListener(this);
            changeTextSizeMenu = new PopupWindow(changeTextSizeMenuLayout,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            changeTextSizeMenu.setContentView(changeTextSizeMenuLayout);
        }
        // Dismissing first lets a second tap re-show the popup instead of leaving it as it was.
        if (changeTextSizeMenu.isShowing())
            changeTextSizeMenu.dismiss();
        // Always anchored below the toolbar's text-size button.
        changeTextSizeMenu.showAsDropDown(changeTextSizeBtn);

    }

    /**
     * 将数据生成html格式
     */
    private String toHtml(CustomTypeModel topic) {

        StringBuilder builder = new StringBuilder();
        // The viewport meta fixes the scale to 1.0 and turns off user zoom.
        builder.append("<html><head>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">");
        builder.append("</head><body>");

        // The number of line breaks before the title depends on the size index: index 0 gets the
        // most and index 3 the fewest.
        if (currentTextSizeIndex == 0) {
            builder.append("<br></br><br></br>");
        } else if (currentTextSizeIndex == 1) {
            builder.append("<br></br><br>");
        } else if (currentTextSizeIndex == 2) {
            builder.append("<br></br><br>");
        } else if (currentTextSizeIndex == 3) {
            builder.append("<br></br>");
        }

        if (StringUtil.notNullAndEmpty(topic.name)) {
            // Name and subhead are HTML-escaped, while content below is inserted as raw HTML
            // markup.
            builder.append("&nbsp;&nbsp;<font size=5>" + TextUtils.htmlEncode(topic.name) + "</font>");
            builder.append("<br/>");

        }
        if (StringUtil.notNullAndEmpty(topic.subhead)) {
            builder.append("&nbsp;&nbsp;<font size=3 color=#D2D2D2>" + TextUtils.htmlEncode(topic.subhead)
                    + "</font>");
        }
        // This break is added even when the subhead is empty.
        builder.append("<br/>");

        if (StringUtil.notNullAndEmpty(topic.content))
            builder.append(topic.content);

        builder.append("</body></html>");

        return builder.toString();
    }

    /**
     * 监听webview的手势
     */
    private GestureDetector mGestureDetector;

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Any touch on the page closes the text-size popup. The gesture callbacks above return
        // false or do nothing, so the detector does not claim the event and the web view keeps its
        // own scrolling.
        dismissChangeTextSizeMenu();
        return mGestureDetector.onTouchEvent(arg1);
    }

    /**
     * 滚动停止后，将半露出的topbar动画到完全显示或完全隐藏
     */
    private void touchUp() {
        // Acts only when the bar is partly hidden, strictly between 0 and -topBarHeight; a bar
        // that is fully shown or fully hidden is left alone.
        int topMargin = topBarParam.topMargin;
        int scrollDisc = webview.getScrollY();
        if (topMargin < 0 && topMargin > -topBarHeight) {
            int topMarginOffset;
            // With height 100 and margin -30, revealing moves it by +30 to 0, and hiding moves it
            // by -(-30 + 100) = -70 to -100.
            if (lastScrollDisc > 0) {
                topMarginOffset = -topBarParam.topMargin;
            } else {
                topMarginOffset = -(topBarParam.topMargin + topBarHeight);
            }
            //靠近顶部时让topbar完全显示
            if (scrollDisc <= topBarHeight) {
                topMarginOffset = -topBarParam.topMargin;
            }
            // The translation only moves the drawn bar; its layout margin changes in
            // onAnimationEnd, which makes the final position stick.
            TranslateAnimation anim = new TranslateAnimation(0,
                    0, 0, topMarginOffset);
            anim.setDuration(400);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The animation is cleared before the margin is set so the bar is not offset
                    // twice. The final margin repeats the decision made above, including the
                    // override near the top of the page.
                    if (lastScrollDisc > 0) {
                        topBar.clearAnimation();
                        topBarParam.topMargin = 0;
                        topBar.setLayoutParams(topBarParam);
                    } else {
                        topBar.clearAnimation();
                        if (scrollDisc <= topBarHeight) {
                            topBarParam.topMargin = 0;
                        } else {
                            topBarParam.topMargin = -topBarHeight;
                        }
                        topBar.setLayoutParams(topBarParam);
                    }
                }
            });
            topBar.startAnimation(anim);
        }
    }

    public void taskCallBack(CustomTypeModel obj, int type) {
        // A null model means nothing was returned. For modes 1 and 2 the toast tells apart the end
        // of the list and a missing network; other modes show no toast and only remove the
        // spinner.
        if (obj == null) {
            if (type == 1) {
                if (NetWorkUtil.isNetworkAvailable(getApplicationContext()))
                    showToast("没有上一条了");
                else
                    showToast("网络异常");
            } else if (type == 2) {
                if (NetWorkUtil.isNetworkAvailable(getApplicationContext()))
                    showToast("没有下一条了");
                else
                    showToast("网络异常");
            }
            removeLoadingView();
        } else {
            // Replacing ct makes later previous/next requests, sharing and text-size re-rendering
            // use the new item.
            ct = obj;
            setWebViewText(ct);
            removeLoadingView();
        }
    }
}
