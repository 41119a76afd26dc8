/*
 * Shows a company profile: a swipeable image gallery sized to the window width at 16:9, a thin
 * progress bar under it, a title taken from the arguments, and rows for name and description, web,
 * wap, address, telephone, mobile and email. onCreate must run before onCreateView because it sets
 * the sizes, the Resources handle, the image fetcher and the adapter that the view setup reads.
 * onActivityCreated reads the stored About record, shows a loading view when the record or its
 * name is missing, and starts an AboutTask with this fragment. refreshData fills the rows, hides
 * empty ones and styles the last visible row, and onClick turns a tapped row into a browser, map,
 * dialer or email intent.
 */
package cn.ixritia.mmi.facade608.ui.activity.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.db.AboutDao;
import cn.ixritia.mmi.facade608.model.About;
import cn.ixritia.mmi.facade608.task.AboutTask;
import cn.ixritia.mmi.facade608.ui.activity.MyMapActivity;
import cn.ixritia.mmi.facade608.ui.adapter.InfiniteGalleryCachedAdapter;
import cn.ixritia.mmi.facade608.ui.listener.GalleryOnItemSelectedListener;
import cn.ixritia.mmi.facade608.ui.listener.GalleryOnTouchListener;
import cn.ixritia.mmi.facade608.ui.view.ecogallery.infinite.InfiniteGallery;
import cn.ixritia.mmi.framework.util.BeanUtils;
import cn.ixritia.mmi.framework.util.StringUtil;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageCache;
import cn.ixritia.mmi.framework.util.com.example.android.bitmapfun.util.ImageFetcher;
import cn.ixritia.mmi.framework.view.RedLoadingView;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Height is width times 9/16, so a 1080 px wide window gives a gallery 607 px high after int
     * truncation of 607.5.
     */
    private static final float aspectRatio = 0.5625f;// 16:9

    /**
     * Only the last entry is used in onCreateView, to give the email row the bottom-row background
     * before any data arrives.
     */
    private static final int[] itemIds = new int[] { // 各项的id
    R.id.item_web, R.id.item_wap, R.id.item_address, R.id.item_tel, R.id.item_mobile, R.id.item_email };

    /**
     * Created in onCreate, paused in onPause, resumed in onResume and closed in onDestroy.
     */
    private ImageFetcher mImageFetcher;
    private AboutDao mAboutDao;

    // 图片显示相关
    private InfiniteGalleryCachedAdapter mAdapter;
    /**
     * Gallery width and height in pixels, both set in onCreate and reused for the fetcher, the
     * gallery and the progress bar.
     */
    private int mPagerW;
    private int mPagerH;
    private InfiniteGallery iGallery;
    /**
     * Shows the place within the image set, where a larger share means further along; it is
     * created in initProgressBar and sized in initImageDisplay.
     */
    private ProgressBar mProgress;
    private Resources resources;

    // 公司内容信息
    private LinearLayout items;
    private TextView titleView;
    private RedLoadingView mLoadingView;
    private LinearLayout mLinearLayout;

    /**
     * 图片显示
     */
    private void initImageDisplay(View view) {
        LinearLayout imgContainer = (LinearLayout) view.findViewById(R.id.img_container);
        iGallery = new InfiniteGallery(getActivity());
        iGallery.setAdapter(mAdapter);
        // Starts at position 200 while no image count is known. refreshData later moves it to 200
        // * count.
        iGallery.setSelection(200);
        iGallery.setOnTouchListener(new GalleryOnTouchListener());
        // The gallery is built in code, so its size comes from the pixel fields rather than from
        // the layout.
        imgContainer.addView(iGallery, mPagerW, mPagerH);

        initProgressBar();
        // Three density-independent pixels in real pixels; at density 2.0 the bar is 6 px high.
        int progressHeight = (int) (3 * AppContext.getAppContext().getDensity());
        LinearLayout proContainer = (LinearLayout) view.findViewById(R.id.progress_container);
        proContainer.addView(mProgress, mPagerW, progressHeight);

        // The listener is handed mProgress, so initProgressBar has to run before this line.
        iGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener(mProgress));
    }

    /**
     * 进度条
     */
    private void initProgressBar() {
        mProgress = new ProgressBar(getActivity());
        // A ProgressBar made with the default style is indeterminate-only, and then
        // setIndeterminate(false) is ignored. Clearing this field by name first lets the next line
        // switch it to determinate.
        BeanUtils.setFieldValue(mProgress, "mOnlyIndeterminate", false);
        mProgress.setIndeterminate(false);
        mProgress.setProgressDrawable(resources.getDrawable(R.drawable.gallery_progress));
        // A large maximum keeps rounding small when refreshData divides it by the image count: 3
        // images give 333333, about one third of the bar.
        mProgress.setMax(1000000);
    }

    /**
     * 标题
     */
    private void initTitle() {
        // getArguments() must be non-null here. If the title key is absent, the layout's own title
        // text stays.
        String title = getArguments().getString("cn.ixritia.mmi.facade608.title");
        if (title != null)
            titleView.setText(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO is created lazily and shared with onStart, whichever runs first.
        if (mAboutDao == null) {
            mAboutDao = new AboutDao();
        }
        About about = mAboutDao.getAbout();
        // With no stored record or an empty name there is nothing to show. The content is hidden
        // and the spinner shown, and only refreshData(…, true) reverses this.
        if (about == null || !StringUtil.notNullAndEmpty(about.name)) {
            mLinearLayout.setVisibility(View.INVISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
        }

        // The task runs on every activity creation, even when a stored record was found.
        new AboutTask(this).execute();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each data row has an item_content child, while the back button does not, so for it text
        // stays null.
        TextView contentTextView = getContentView(v);
        String text = null;
        if (contentTextView != null)
            text = contentTextView.getText().toString();

        switch (v.getId()) {
        case R.id.item_web:
        case R.id.item_wap:
            if (text != null) {
                Uri uri;
                if (!text.startsWith("http://") && !text.startsWith("https://"))
                    uri = Uri.parse("http://" + text);
                else
                    uri = Uri.parse(text);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            break;

        case R.id.item_address:
            // refreshData tags the address row with the whole About record, which supplies the
            // name, address and coordinates passed to the map screen.
            About about = (About) v.getTag();

            Intent intent = new Intent(getActivity(), MyMapActivity.class);
            intent.putExtra("name", about.name).putExtra("address", about.address).putExtra("lat", about.lat)
                    .putExtra("lng", about.lng);
            // If the map activity is already in the task, the activities above it are cleared
            // rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;

        case R.id.item_tel:
        case R.id.item_mobile:
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Uri uri = Uri.parse("tel:" + text);
            intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            break;

        case R.id.item_email:
            intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to email apps. The row text goes in as
            // the single recipient.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { text });
            startActivity(Intent.createChooser(intent, resources.getString(R.string.choose_email_client)));
            break;
        case R.id.back:
        	// The back button opens the main activity's left-side panel.
        	AppContext.getAppContext().getMainActivity().showLeft();
        	break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here for initProgressBar, onCreateView and onClick, all of which run after
        // onCreate.
        resources = getResources();

        // 图片
        mPagerW = AppContext.getAppContext().getWindowWidth();
        mPagerH = (int) (aspectRatio * mPagerW);

        // Image cache named "images", with its memory part limited to a quarter of the app's
        // memory.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "images");
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
        mImageFetcher = new ImageFetcher(getActivity(), mPagerW, mPagerH);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        // The adapter starts without image URLs. refreshData supplies them through setImgUrls.
        mAdapter = new InfiniteGalleryCachedAdapter(getActivity(), mImageFetcher, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_about, container, false);

        mLinearLayout = (LinearLayout) view.findViewById(R.id.linear_content);

        // 初始化ProgressBar
        mLoadingView = new RedLoadingView(getActivity(), resources.getColor(R.color.progress_bar_color));
        // The image area is black while images load or when there are none.
        view.findViewById(R.id.img_container).setBackgroundColor(resources.getColor(android.R.color.black));

        // The spinner starts hidden. onActivityCreated shows it only when no usable record is
        // stored.
        mLoadingView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams mLoadingParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_about);
        // The spinner fills the whole RelativeLayout, so it covers the content while shown.
        relativeLayout.addView(mLoadingView, mLoadingParams);

        items = (LinearLayout) view.findViewById(R.id.items);

        titleView = (TextView) view.findViewById(R.id.text_title);
        initTitle();

        initImageDisplay(view);

        View backView = view.findViewById(R.id.back);
        backView.setOnClickListener(this);

        // Only the last index does anything: the email row gets the bottom-row background.
        // refreshData later moves that background to whichever row is actually last visible.
        int size = itemIds.length;
        for (int i = 0; i < size; i++) {
            if (i == size - 1)
                view.findViewById(itemIds[i]).setBackgroundResource(R.drawable.setting_item_selector_02);
        }

        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pending image work is told to stop early and the cache is flushed while the fragment is
        // not visible. onResume clears the flag.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        mImageFetcher.setExitTasksEarly(false);

        // Redraws the gallery so images skipped while paused are requested again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAboutDao == null) {
            mAboutDao = new AboutDao();
        }
        // Pushes the stored record with isVisible false, so the visibility chosen in
        // onActivityCreated is left alone. A null record returns right after that step.
        refreshData(mAboutDao.getAbout(), false);
    }

    /**
     * 刷新公司数据
     * 
     * @param about
     * @param isVisible
     *            是否设置内容可见
     */
    public synchronized void refreshData(About about, boolean isVisible) {
        // Content is revealed even when about is null, because this check comes before the null
        // return.
        if (isVisible) {
            mLinearLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.INVISIBLE);
        }

        if (about == null)
            return;

        mAdapter.setImgUrls(about.logos);
        int count = mAdapter.getRealCount();
        // With zero or one image there is nowhere to scroll, so the bar is hidden.
        if (count == 0 || count == 1) {
            mProgress.setVisibility(View.GONE);
        } else {
            // Jumps to a multiple of count; with 3 images that is position 600, and the bar starts
            // at max / 3.
            iGallery.setSelection(200 * count);
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setProgress(mProgress.getMax() / count);
        }

        // The first row always shows the name and description and is never hidden.
        View view = items.findViewById(R.id.item_00);
        ((TextView) view.findViewById(R.id.item_title)).setText(about.name);
        getContentView(view).setText(about.description);

        // Records the last visible row in the order web, wap, address, tel, mobile, email, for the
        // background styling at the end.
        View lastitem = null;

        view = items.findViewById(R.id.item_web);
        // Each contact row follows the same pattern: with a non-empty value it is shown, made
        // clickable and given a title, text and icon; otherwise it is set to GONE and takes no
        // click.
        if (StringUtil.notNullAndEmpty(about.web)) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);

            ((TextView) view.findViewById(R.id.item_title)).setText(R.string.website);
            getContentView(view).setText(about.web);

            getIconView(view).setImageResource(R.drawable.ic_right_web);
            lastitem = view;
        } else {
            view.setVisibility(View.GONE);
        }

        view = items.findViewById(R.id.item_wap);
        if (StringUtil.notNullAndEmpty(about.wap)) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);

            ((TextView) view.findViewById(R.id.item_title)).setText(R.string.wapsite);
            getContentView(view).setText(about.wap);

            getIconView(view).setImageResource(R.drawable.ic_right_wap);
            lastitem = view;
        } else {
            view.setVisibility(View.GONE);
        }

        view = items.findViewById(R.id.item_address);
        if (StringUtil.notNullAndEmpty(about.address)) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);

            ((TextView) view.findViewById(R.id.item_title)).setText(R.string.address);
            getContentView(view).setText(about.address);

            getIconView(view).setImageResource(R.drawable.ic_right_address);
            // onClick reads this tag to build the map intent, so the address row must carry it
            // whenever it is visible.
            view.setTag(about);// tag
            lastitem = view;
        } else {
            view.setVisibility(View.GONE);
        }

        view = items.findViewById(R.id.item_tel);
        if (StringUtil.notNullAndEmpty(about.telephone)) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);

            ((TextView) view.findViewById(R.id.item_title)).setText(R.string.telephone);
            getContentView(view).setText(about.telephone);

            getIconView(view).setImageResource(R.drawable.ic_right_tel);
            lastitem = view;
        } else {
            view.setVisibility(View.GONE);
        }

        view = items.findViewById(R.id.item_mobile);
        if (StringUtil.notNullAndEmpty(about.mobile)) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);

            ((TextView) view.findViewById(R.id.item_title)).setText(R.string.mobilephone);
            getContentView(view).setText(about.mobile);

            getIconView(view).setImageResource(R.drawable.ic_right_mobile);
            lastitem = view;
        } else {
            view.setVisibility(View.GONE);
        }

        view = items.findViewById(R.id.item_email);
        if (StringUtil.notNullAndEmpty(about.email)) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);

            ((TextView) view.findViewById(R.id.item_title)).setText(R.string.email);
            getContentView(view).setText(about.email);

            getIconView(view).setImageResource(R.drawable.ic_right_email);
            lastitem = view;
        } else {
            view.setVisibility(View.GONE);
        }

        // The last visible row gets the bottom background and the first row the top one. With no
        // contact rows, the first row stands alone and gets the fully rounded background.
        if (lastitem != null) {
            lastitem.setBackgroundResource(R.drawable.setting_item_selector_02);
            view = items.findViewById(R.id.item_00);
            view.setBackgroundResource(R.drawable.bg_settings_item_00_up);
        } else {
            view = items.findViewById(R.id.item_00);
            view.setBackgroundResource(R.drawable.bg_settings_item_round_up);
        }
    }

    /**
     * Returns null for views without an item_content child, which onClick checks for.
     */
    private TextView getContentView(View view) {
        return (TextView) view.findViewById(R.id.item_content);
    }

    private ImageView getIconView(View view) {
        return (ImageView) view.findViewById(R.id.item_icon);
    }
}
