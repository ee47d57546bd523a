/*
 * An auto-advancing image carousel. The adapter serves the supplied ImageViews one per page, tags
 * each with the url at the same index, and passes taps to the callback with that url. A
 * single-thread scheduled executor ticks every 6 seconds. If the pager is idle, it advances
 * currentItem modulo the image count and posts message 1 to the handler, which calls
 * setCurrentItem. The page change listener keeps currentItem, the title and the dot backgrounds in
 * step with swipes, and records the scroll state the timer checks. The executor runs until close
 * or detaching from the window shuts it down.
 */
package alrania.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 循环滚动ViewPager
 */
public class RollViewPager extends ViewPager {
    /**
     * 页面点击回调
     */
    interface OnPagerClickCallback {
        /**
         * 点击页面时回传该页面的url
         */
        void onPagerClick(String url);
    }

    /**
     * 图片轮播指示器控件
     */
    private ArrayList<View> dots;

    /**
     * 图片标题
     */
    private TextView title;

    /**
     * 图片标题集合
     */
    private ArrayList<String> titles;

    /**
     * 图片视图集合
     */
    private ArrayList<ImageView> images;

    /**
     * 图片对应的url集合
     */
    private ArrayList<String> urls;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 定时任务
     */
    private ScheduledExecutorService scheduledExecutor;
    /**
     * Shared between threads: the timer task and the page listener both write it, and the handler
     * reads it when applying the page.
     */
    private int currentItem; // 当前页面
    /**
     * Last scroll state reported by the listener. The timer advances only while it equals
     * SCROLL_STATE_IDLE, so a drag or a settling animation skips that tick.
     */
    private int state = 0; // 滚动状态

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the view. Only
     * message 1 is handled; it applies currentItem on that thread rather than on the executor
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setCurrentItem(currentItem);
            }
        }
    };
    private OnPagerClickCallback onPagerClickCallback;

    /**
     * @param context      上下文
     * @param imageList    滚动图片视图列表
     * @param urls         图片对应的url列表
     * @param dotList      指示器列表
     * @param titlelList   标题列表
     * @param txtTitle     标题
     * @param onPagerClick 回调
     */
    public RollViewPager(Context context, ArrayList<ImageView> imageList, ArrayList<String> urls, ArrayList<View> dotList, ArrayList<String> titlelList, TextView txtTitle, OnPagerClickCallback onPagerClick) {
        super(context);
        this.mContext = context;
        this.images = imageList;
        this.dots = dotList;
        this.title = txtTitle;
        this.titles = titlelList;
        this.urls = urls;
        this.onPagerClickCallback = onPagerClick;
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        // The pager's page count comes from images.size() through this adapter.
        this.setAdapter(adapter); // 把适配器注册给ViewPager
        //初始化标题
        if (txtTitle != null && titlelList != null && titlelList.size() > 0) {
            txtTitle.setText(titlelList.get(0));
        }
        // 设置一个监听器，当ViewPager中的页面改变时调用
        this.setOnPageChangeListener(new MyOnPageChangeListener());
        // 设置定时轮播
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        // 每隔6秒钟切换一张图片
        scheduledExecutor.scheduleAtFixedRate(new ViewPagerTask(), 6, 6,
                TimeUnit.SECONDS);
    }


    /**
     * 重置视图
     *
     * @param imageList 图片视图列表
     */
    public void resetView(ArrayList<ImageView> imageList, ArrayList<String> urls, ArrayList<View> dotList, ArrayList<String> titlelList, TextView txtTitle) {
        this.images = imageList;
        this.dots = dotList;
        this.title = txtTitle;
        this.titles = titlelList;
        this.urls = urls;
        // Makes the pager ask getCount again against the new images list. The index is then reset
        // to 0 and message 1 is posted, so the first page is shown.
        getAdapter().notifyDataSetChanged();
        currentItem = 0;
        handler.sendEmptyMessage(1);

    }


    /**
     * 空闲状态下切换到下一张图片
     */
    public class ViewPagerTask implements Runnable {
        public void run() {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Wraps around, e.g. with 3 images and currentItem 2, (2 + 1) % 3 = 0 returns to
                // the first page. images must be non-empty, since its size is the divisor.
                currentItem = (currentItem + 1) % images.size();
                handler.sendEmptyMessage(1);
            }

        }
    }

    /**
     * 每当页面改变时的事件监听器
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, so the first selection resets dot 0 to normal.
         */
        int oldPosition = 0;

        public void onPageSelected(int position) {
            currentItem = position; // 記錄當前項
            if (title != null && titles != null && position < titles.size()) {
                title.setText(titles.get(position));
            }
            // 当前dot设为选中，上一个dot设为未选中
            if (dots != null && dots.size() > 0) {
                // Both bounds checks allow fewer dots than pages. With 5 pages and 3 dots,
                // selecting page 4 focuses no dot.
                if (position < dots.size()) {
                    dots.get(position).setBackgroundResource(R.drawable.dot_focused);//选中
                }
                if (oldPosition < dots.size()) {
                    dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);//未选中
                }
            }

            oldPosition = position;

        }

        public void onPageScrollStateChanged(int scrollState) {
            // Read by ViewPagerTask on the executor thread to decide whether to advance.
            state = scrollState;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }


    /**
     * ViewPager的适配器
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        /**
         * The object is the ImageView returned by instantiateItem, removed when the pager drops
         * that page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Requires urls to be at least as long as images, because each page tags its view with the
         * url at the same position before adding it to the container.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            //设置图片所在的url路径
            images.get(position).setTag(urls.get(position));
            ((ViewPager) container).addView(images.get(position));
            images.get(position).setScaleType(ImageView.ScaleType.FIT_XY);//图片拉伸至全屏
            // The click reads the url back from the view's tag, so each page reports its own url.
            // onPagerClickCallback must be non-null when a tap happens.
            images.get(position).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //回调外部事件
                    onPagerClickCallback.onPagerClick(v.getTag().toString());
                }
            });
            return images.get(position);

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable savedState, ClassLoader loader) {
        }

        /**
         * Returning null and ignoring restoreState means the adapter keeps nothing across saved
         * instance state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the periodic ticks once the view leaves the window, before the superclass handles
        // the detach.
        scheduledExecutor.shutdown();
        super.onDetachedFromWindow();
    }

    /**
     * Lets the owner stop the timer explicitly. A second shutdown of an ExecutorService has no
     * further effect.
     */
    public void close() {
        scheduledExecutor.shutdown();
    }
}
