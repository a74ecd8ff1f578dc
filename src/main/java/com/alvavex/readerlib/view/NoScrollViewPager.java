/*
 * A ViewPager that decides page turns itself instead of using the built-in drag handling.
 * onInterceptTouchEvent records the touch-down point and claims the gesture once it moves mostly
 * sideways past the paging slop. onTouchEvent then measures horizontal distance from an adjusted
 * start point and calls calculateSlide on each move and on lift. calculateSlide turns at most one
 * page per gesture, by distance or, on lift, by fling speed, and mIsDragDone blocks further turns
 * until the next touch-down. Page changes jump without animation and report the old and new
 * positions to the scroll listener, while an internal page listener tracks the selected position
 * and forwards it.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.UpdateAnimationUtils;

/**
 * 自行处理拖拽与翻页判断的 ViewPager
 * 1.横向与竖向滑动基于斜率判断（x轴滑动距离的2倍大于y轴移动距离则认定为x轴滑动）
 * 2.滑动距离达到屏幕宽度的 mOffSet 倍或滑动速度达到阈值时，切换上页或下页
 */
public class NoScrollViewPager extends ViewPager {

    public static final String TAG = "NoScrollViewPager";


    public NoScrollViewPager(Context context) {
        this(context, null);
        initViewPager(context);
    }

    /**
     * Both constructors end up here, so every instance registers mOnPageChangeListener, which
     * keeps mCurrentPosition in step with the selected page.
     */
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager(context);
        addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void setCurrentItem(int item) {
        // Every single-argument page change, including those made by the gesture code, jumps
        // straight to the page with no smooth scroll.
        super.setCurrentItem(item, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tracker is returned to the pool and nulled, so a later touch obtains a fresh one
        // instead of reusing a recycled tracker.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    private VelocityTracker mVelocityTracker;
    /**
     * Last and initial touch coordinates in view pixels. Once a drag starts, mLastMotionX becomes
     * the start point shifted by mTouchSlop, and horizontal distances in onTouchEvent are taken
     * from it.
     */
    float mLastMotionX;
    float mLastMotionY;
    float mInitialMotionY;
    float mInitialMotionX;
    boolean mIsBeingDragged; // onInterceptTouchEvent是否拦截的判断
    boolean mIsDragDone = false; // 判断是否单次滑屏已经完成
    int mActivePointerId = 1;
    int mTouchSlop = 32; // 最小滑屏间距

    /**
     * Defaults for the screen width and the derived 216-pixel turn distance (720 times 0.3). They
     * apply only until initViewPager replaces them with values from the real display width.
     */
    int mScreenWidth = 720; // 设备宽度
    float mOffSet = 0.3f; // 切换页面所需的最小偏移量为屏幕宽的 0.3 倍
    float mMinOffSetWidth = mScreenWidth * mOffSet;

    /**
     * Fling speed bounds in pixels per second, set in initViewPager; with density 3 the minimum is
     * 400 * 3 / 2 = 600.
     */
    private int mMinimumVelocity;
    private int mMaximumVelocity;

    private static final int MIN_FLING_VELOCITY = 400; // dips/s

    private GestureDetectorCompat mDetector = new GestureDetectorCompat(getContext(), new MyGestureListener());
    /**
     * Position last reported by onPageSelected; calculateSlide compares it with the last index
     * before making the forward update call.
     */
    private int mCurrentPosition;

    /**
     * Called from the constructor to replace the field defaults with the paging slop and fling
     * bounds from ViewConfiguration and the real turn distance. For example, a 1080-pixel-wide
     * display gives 1080 * 0.3 = 324 pixels.
     */
    void initViewPager(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mMinOffSetWidth = mScreenWidth * mOffSet;
        mTouchSlop = configuration.getScaledPagingTouchSlop(); // 不敏感滑动距离参数  touchSlop
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density / 2);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int height = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // For wrap_content or unbounded height, each child is measured with unlimited height and
        // the pager is forced to exactly the tallest child; with no children that height is 0. An
        // EXACTLY height spec passes through unchanged.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            YLLog.d(TAG, "warpContent");
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) {
                    height = h;
                }
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 横向移动超过 mTouchSlop 且以横向为主时拦截事件
     *
     * @param ev  event
     * @return 是否拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts here. The start point is stored, the drag and done flags
                // are cleared so one page turn is allowed again, and old velocity samples are
                // dropped.
                mLastMotionX = mInitialMotionX = ev.getX();
                mLastMotionY = mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                mIsDragDone = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                }
                downTime = System.currentTimeMillis();
                YLLog.d(TAG, "cy--onInterceptTouchEvent: down");
                break;

            case MotionEvent.ACTION_MOVE:
                // Horizontal distance runs from the last recorded x, while vertical distance is
                // always measured from the touch-down y.
                final float x = ev.getX();
                final float dx = x - mLastMotionX;
                final float xDiff = Math.abs(dx);
                final float y = ev.getY();
                final float yDiff = Math.abs(y - mInitialMotionY);
                YLLog.d(TAG, "onIntercept Moved x to " + x + "," + y + " xDiff = " + xDiff + "," +
                        "yDiff = " + yDiff + ", 倍数 = " + (yDiff / xDiff));
                YLLog.d(TAG,  "onIntercept 跳屏值mTouchSlop = "+mTouchSlop );
                // A drag starts when sideways travel passes the slop and is more than half the
                // vertical travel. For example, dx 40 and dy 70 qualify with slop 24 because 80 >
                // 70.
                if (xDiff > mTouchSlop && 2*xDiff > yDiff  ) {
                    YLLog.d(TAG, "onIntercept Starting drag!");
                    mIsBeingDragged = true;
                    // The reference x becomes the down point moved one slop toward the finger.
                    // With down at 100, slop 24 and a rightward move it becomes 124, so later
                    // distances leave out the slop.
                    mLastMotionX = dx > 0 ?mInitialMotionX+ mTouchSlop  : mInitialMotionX-mTouchSlop;
                    mLastMotionY = y;
                }
                break;
            default:
                break;
        }
        YLLog.d(TAG, "onInterceptTouchEvent: mIsBeingDragged = " + mIsBeingDragged);
        // Every intercepted event, including the down, is fed to the velocity tracker so
        // calculateSlide can read fling speed on lift.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        return mIsBeingDragged;
    }


    /**
     * Static timestamps shared by every instance; they are only read to log how long the finger
     * moved before a turn was decided.
     */
    public static long downTime;
    public static long calculateSlideTime;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        float x;
        float xDiff;
        float y;
        float yDiff;

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                YLLog.d(TAG, "cy--onTouchEvent: Down x = " + ev.getX());
                break;
            case MotionEvent.ACTION_UP:
                x = ev.getX();
                // On lift the distance is measured from the adjusted reference x. Continuing the
                // earlier example, lifting at 450 gives 450 - 124 = 326, which turns back a page
                // on a 1080-pixel display.
                xDiff = x - mLastMotionX;
                y = ev.getY();
                yDiff = y - mLastMotionY;

                YLLog.d(TAG, "onTouchEvent: UP  xDiff = " + xDiff + ", yDiff = " + yDiff + ", 倍数 = " +
                        "" + (yDiff / xDiff) + ", mMinOffSetWidth = " + mMinOffSetWidth);
                YLLog.d(TAG, "onTouchEvent: UP  mIsBeingDragged = " + mIsBeingDragged);
                // A lift that is mostly vertical, with vertical travel more than twice the
                // horizontal, cancels the drag before any turn is tried.
                if (Math.abs(xDiff)*2 < Math.abs(yDiff)){
                    mIsBeingDragged = false;
                }
                // calculateSlide runs only for an active drag that has not yet turned a page. The
                // drag flag is cleared afterwards unless calculateSlide reports a vertical fling.
                if (mIsBeingDragged && !mIsDragDone && calculateSlide(xDiff, true));
                else {
                    mIsBeingDragged = false;
                    YLLog.d(TAG, "onTouchEvent: UP end");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                YLLog.d(TAG, "onTouchEvent: Move x = " + ev.getX());
                x = ev.getX();
                xDiff = x - mLastMotionX;
                y = ev.getY();
                yDiff = y - mLastMotionY;
                // Before a drag exists, a move can start one with the same slop and slope test,
                // though no page turns on that event. Once dragging, each move that is not mostly
                // vertical tries a distance-only turn, so the page flips as soon as the finger
                // crosses the turn distance without waiting for the lift.
                if (!mIsBeingDragged){
                    YLLog.d(TAG, "onTouchEvent: Moved x to " + x +
                            "," + y + " xDiff = " + xDiff + ", yDiff = " + yDiff +  ", 倍数 = " + (yDiff /
                            xDiff));
                    if (Math.abs(xDiff) > mTouchSlop && Math.abs(xDiff*2) > Math.abs(yDiff)) {
                        YLLog.d(TAG, "onTouchEvent: Starting drag!");
                        mIsBeingDragged = true;
                    }
                }
                else if (!mIsDragDone &&
                        !(Math.abs(xDiff)*2 < Math.abs(yDiff)) &&
                        calculateSlide(xDiff, false));
                break;
            // A cancelled gesture only drops the drag flag; mIsDragDone stays as it is until the
            // next touch-down.
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
        }

        // Always consuming the event keeps the later events of the gesture coming here.
        return true;
    }


    /**
     * Turns at most one page and returns true only for a mostly vertical fling on lift; every
     * other path returns false whether or not a page changed. Distance is checked first: a
     * positive xDiff at or beyond mMinOffSetWidth is a rightward swipe and goes back a page, and a
     * negative one at or beyond it goes forward. Only on lift, and only below that distance, does
     * it fall back to fling speed with the same sign rule.
     */
    private boolean calculateSlide(float xDiff, boolean isUP) {
        // Without an adapter there is no page count, so nothing is turned.
        if (getAdapter() == null) {
            return false;
        }

        int count = getAdapter().getCount();
        int prePos = getCurrentItem();
        if ((Math.abs(xDiff) >= mMinOffSetWidth)) {
            calculateSlideTime =  System.currentTimeMillis();
            YLLog.i(TAG,"cy--256--calculateSlide: 手滑动时间:"+ (calculateSlideTime-downTime) );
            if (xDiff >= mMinOffSetWidth) { // 切换至上一页
                if (prePos > 0) {
                    // For one package name only, UpdateAnimationUtils.performSingleUpdate is
                    // called on the root view before the jump, with argument 0 for backward and 1
                    // for forward.
                    if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase
                            ("com.alvavex.breader")){
                        UpdateAnimationUtils.performSingleUpdate(getRootView(),
                                RApplication.mContext,0);
                    }
                    setCurrentItem(prePos - 1);
                    if (mOnMScrollChangeListener != null) {
                        mOnMScrollChangeListener.onScrollChange(prePos, prePos - 1);
                    }
                    // Setting the flag after a turn stops later moves and the lift of the same
                    // gesture from turning again.
                    mIsDragDone = true;
                }
            } else {
                // 切换至下一页
                if (xDiff <= -mMinOffSetWidth) {
                    // On the last page the forward turn is skipped, so at either edge a swipe
                    // changes nothing and mIsDragDone stays false.
                    if (prePos < count - 1) {
                        // The forward update call is skipped when mCurrentPosition, taken from the
                        // page listener, already equals the last index.
                        if (mCurrentPosition != count - 1 && RConstant

                                .APP_PACKAGE_NAME.equalsIgnoreCase
                                        ("com.alvavex.breader")){
                            UpdateAnimationUtils.performSingleUpdate(getRootView(),
                                    RApplication.mContext,1);
                        }
                        setCurrentItem(prePos + 1);
                        if (mOnMScrollChangeListener != null) {
                            mOnMScrollChangeListener.onScrollChange(prePos, prePos + 1);

                        }
                        mIsDragDone = true;
                    }
                }

            }
            YLLog.i(TAG,"cy--301--calculateSlide: endTime = "+ (System.currentTimeMillis()-calculateSlideTime) );
        }
        else if (isUP){
            calculateSlideTime =  System.currentTimeMillis();
            YLLog.i(TAG,"cy--302--calculateSlide 手滑动时间:"+ (calculateSlideTime-downTime) );
            final VelocityTracker velocityTraker = mVelocityTracker;

            //最大速度的值
            velocityTraker.computeCurrentVelocity(1000, mMaximumVelocity);
            int velocityX = (int) velocityTraker.getXVelocity();
            int velocityY = (int) velocityTraker.getYVelocity();
            YLLog.d(TAG, "Up onTouchEvent:" + "Min = " + mMinimumVelocity + ", Max = " +
                    mMaximumVelocity + ", velocityX = " + velocityX + ", velocityY = " + velocityY);
            // A lift whose horizontal speed times five is below the vertical speed counts as a
            // vertical fling. For example, vx 100 and vy 600 give 500 < 600, so the gesture is
            // closed without a turn.
            if (Math.abs(velocityX) * 5 < Math.abs(velocityY)) {
                mIsDragDone = true; // 属于竖滑
                return true;
            }
            // Otherwise a rightward speed of at least mMinimumVelocity goes back a page and a
            // leftward one goes forward, with the same edge and listener handling as the distance
            // branch.
            if (velocityX >= mMinimumVelocity) {
                if (prePos > 0) {
                    if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase
                            ("com.alvavex.breader")){
                        UpdateAnimationUtils.performSingleUpdate(getRootView(),
                                RApplication.mContext,0);
                    }
                    setCurrentItem(prePos - 1);
                    mIsDragDone = true;
                    if (mOnMScrollChangeListener != null) {
                        mOnMScrollChangeListener.onScrollChange(prePos, prePos - 1);
                    }
                }
            } else {
                // 切换至下一页
                if (velocityX <= -mMinimumVelocity) {
                    if (prePos < count - 1) {
                        if (mCurrentPosition != count - 1 && RConstant

                                .APP_PACKAGE_NAME.equalsIgnoreCase
                                        ("com.alvavex.breader")){
                            UpdateAnimationUtils.performSingleUpdate(getRootView(),
                                    RApplication.mContext,1);
                        }
                        setCurrentItem(prePos + 1);
                        mIsDragDone = true;
                        if (mOnMScrollChangeListener != null) {
                            mOnMScrollChangeListener.onScrollChange(prePos, prePos + 1);
                        }

                    }
                }

            }
            YLLog.i(TAG,"cy--360"+"calculateSlide: endTime = "+ (System.currentTimeMillis()-calculateSlideTime) );
        }
        return false;

    }

    /**
     * 在翻页的时候，通知监听者
     */
    private OnMScrollChangeListener mOnMScrollChangeListener;

    /**
     * 设置翻页监听者
     *
     * @param mOnMScrollChangeListener 监听者
     */
    public void setOnMScrollChangeListener(OnMScrollChangeListener mOnMScrollChangeListener) {
        this.mOnMScrollChangeListener = mOnMScrollChangeListener;
    }

    public OnMScrollChangeListener getOnMScrollChangeListener(
    ) {
        return mOnMScrollChangeListener;
    }

    /**
     * 通知监听者，viewpager正在滚动
     */
    public void callONScrollChange(int prePosition,int curPosition) {
        // Lets outside code send the same old and new positions that a gesture turn sends, to
        // whatever listener is set.
        if (mOnMScrollChangeListener != null) {
            mOnMScrollChangeListener.onScrollChange(prePosition,curPosition);

        }
    }

    /**
     * 监听 ViewPager 里滑动时产生的回调方法
     */
    public interface OnMScrollChangeListener {
        /**
         * 翻页时通知监听者
         * @param prePosition 上一个位置
         * @param curPosition 当前位置
         */
        void onScrollChange(int prePosition,int curPosition);
    }




    /**
     * Gesture callbacks held by mDetector. onFling turns one page by the sign of the horizontal
     * speed and ignores flings that are more vertical than horizontal.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float
                velocityY) {

            YLLog.d(TAG, "onFling: velocityX = " + velocityX);
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                return true;
            }

            int count = getAdapter().getCount();

            if (velocityX > 0) {
                // 切换至上一页
                if (getCurrentItem() > 0) {
                    setCurrentItem(getCurrentItem() - 1);
                }
            } else {
                // 切换至下一页
                if (getCurrentItem() < count) {
                    setCurrentItem(getCurrentItem() + 1);
                }
            }

            return true;
        }

        /**
         * onScroll函数是当手指滚动手机的时候回调的，会连续给出滚动的距离。
         */
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float
                distanceY) {

            return super.onScroll(event1, event2, distanceX, distanceY);

        }
    }



    /**
     * Registered in the constructor, it records each selected position into mCurrentPosition
     * before passing it on to any PageStateChangeListener; the scroll and state callbacks do
     * nothing.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager
            .OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

        }

        @Override
        public void onPageSelected(int position) {

            mCurrentPosition = position;
            if (mPageStateChangeListener != null){
                mPageStateChangeListener.onPageSelected(position);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private  PageStateChangeListener mPageStateChangeListener;

    /**
     * 设置监听
     * @param pageStateChangeListener 页面选中监听
     */
    public void setPageChangeListener(PageStateChangeListener pageStateChangeListener){
        mPageStateChangeListener = pageStateChangeListener;
    }


    public interface PageStateChangeListener{
        void onPageSelected(int position);
    }
}
