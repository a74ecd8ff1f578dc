/*
 * Dialog configured through a fluent Builder. The Builder inflates a content layout, lets callers
 * attach click listeners, text and a DataLoader to it, and records size, position, gravity, style
 * and refresh options. build() copies the builder values into the dialog, and onCreate applies
 * them to the window attributes. For one specific application package name, the window type is
 * raised to a system alert, and when isUpdate is set, dismissing triggers a full e-paper refresh
 * of the host activity's root view. Builder methods that touch the content view depend on
 * view(...) having been called first.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvavex.lib.util.DensityUtil;
import com.alvavex.readerlib.util.RConstant;
import com.yotadevices.sdk.Epd;

/**
 * 自定义dialog，加入了yota后，全屏刷新
 *
 *  -------->>  CustomDialog.getBuilder(context)
 * |              .view(R.layout.dialog_update)
 * |              .cancelTouchout(false )
 * |              .heightDimenRes(R.dimen.x100)
 * |              .widthdp(300)
 * |              .addViewOnClickListener(R.id.button1, new ViewOnClickListener() {
 * |                    @Override
 * |                    public void avertRepeatOnClick(View v) {
 * |                    }
 * |                })
 *  -------->>  .build()
 *              .show();
 */

public class CustomDialog extends Dialog {

    private Context context;
    /**
     * For each of these, zero means "keep the window's default value" in onCreate.
     */
    private int height, width,x,y;
    private boolean cancelTouchout,isUpdate;
    private View view;
    /**
     * 17 is the value of Gravity.CENTER.
     */
    private int gravity=17;// 默认居中17
    /**
     * 默认的字体大小
     */
    public static final int SP_TEXT_SIZE_DEFAULT = 18;


    /**
     * 给dialog的view赋值，处理之后可通过OnEditResult回调结果
     *
     */
    public static class DataLoader {
        protected View view;
        protected OnEditResult mOnEditResult;

        /**
         * Called by the Builder with the inflated content view. All three hooks run immediately,
         * before the dialog exists.
         */
        public void addView(View view) {
            this.view = view;
            configViews();
            init();
            loadData();
        }

        public void setOnEditResult(OnEditResult onEditResult) {
            this.mOnEditResult = onEditResult;
        }

        // 配置控件
        protected void configViews() {

        }

        // 初始化数据 建议加载你私有变量
        protected void init() {

        }

        // 加载数据
        protected void loadData() {

        }

        // dialog可能需要返回修改之后的参数结果
        public interface OnEditResult {
            public void onResult(Object... params);
        }
    }


    /**
     * Used when a style resource was set on the builder.
     */
    private CustomDialog(Builder builder,int resStyle) {
        super(builder.context, resStyle);
        this.context = builder.context;
        this.height = builder.height;
        this.width = builder.width;
        this.x=builder.x;
        this.y=builder.y;
        this.gravity=builder.gravity;
        this.isUpdate=builder.isUpdate;
        this.cancelTouchout = builder.cancelTouchout;
        this.view = builder.view;
    }

    
    /**
     * Used when no style was set, so the default dialog theme applies.
     */
    private CustomDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.height = builder.height;
        this.width = builder.width;
        this.x=builder.x;
        this.y=builder.y;
        this.gravity=builder.gravity;
        this.isUpdate=builder.isUpdate;
        this.cancelTouchout = builder.cancelTouchout;
        this.view = builder.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // One flag controls both outside-touch cancel and back-key cancel. With false, the dialog
        // closes only through code.
        setCanceledOnTouchOutside(cancelTouchout);
        setCancelable(cancelTouchout);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Only for this package name is the window type raised to a system alert.
        if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader"))
        	lp.type =  WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        lp.gravity = gravity;
        // A nonzero builder value replaces the default. For example, heightdp(100) on a density of
        // 2 gives 200 px, while a height left at 0 keeps the theme's height.
        lp.height = (height == 0 ? lp.height : height);
        lp.width = (width == 0 ? lp.width : width);
        lp.x=(x==0? lp.x:x);
        lp.y=(y==0? lp.y:y);
        win.setAttributes(lp);
    }

    /**
	 * 取消Dialog
	 */
	@Override
	public void dismiss() {
		// For the matching package with isUpdate set, context is cast to Activity, so the builder
		// must have been given an Activity in that case.
		super.dismiss();
		// 调用全屏刷新
		if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")&&isUpdate)
			Epd.fullUpdate(getRootView((Activity) context), true);
	}

    /**
     * 获取根布局
     *
     * @return
     */
    private View getRootView(Activity context) {
        // Returns the first child of the activity's content frame, which is the root of its
        // inflated layout.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * baseBuilder 构造方法
     *
     * @param context
     */
    public static Builder getBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Holds settings until build(). gravity starts at 0 here and is always copied into the dialog,
     * so it replaces the dialog's default of 17 unless setGravity is called.
     */
    public static final class Builder {
        private Context context;
        private int height, width;
        private int x,y;
        private boolean cancelTouchout,isUpdate;
        private View view;
        private DataLoader loader;
        private int gravity;
        /**
         * -1 means no style was chosen, and build() then uses the default theme.
         */
        private int resStyle=-1;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflated with a null parent. This must come before addViewOnClickListener, setText,
         * addViewOnInflateFinish and addDataLoader, which all use this view.
         */
        public Builder view(int resView) {
            view = LayoutInflater.from(context).inflate(resView, null);
            return this;
        }

        public Builder heightpx(int val) {
            height = val;
            return this;
        }

        public Builder widthpx(int val) {
            width = val;
            return this;
        }
        /**
         * The dp value is converted to pixels immediately, using the builder's context.
         */
        public Builder heightdp(int val) {
            height = DensityUtil.dipToPx(context, val);
            return this;
        }

        public Builder widthdp(int val) {
            width = DensityUtil.dipToPx(context, val);
            return this;
        }
        /**
         * getDimensionPixelOffset truncates the dimension to a whole pixel count.
         */
        public Builder heightDimenRes(int dimenRes) {
            height = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder widthDimenRes(int dimenRes) {
            width = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }
        public Builder setStyle(int val) {
        	resStyle = val;
            return this;
        }
        public Builder setGravity(int val) {
        	gravity = val;
            return this;
        }
        public Builder setIsUpdate(boolean val) {
        	isUpdate = val;
            return this;
        }
        /**
         * 设置x坐标
         * @param val
         */
        public Builder xDistence(int val){
        	x = val;
        	return this;
        }
        
        /**
         * 设置y坐标
         * @param val
         */
        public Builder yDistence(int val){
        	y = val;
        	return this;
        }
        /**
         * touch屏幕外消失，默认false 不可取消
         * @param cancel true：可以取消
         */
        public Builder cancelTouchout(boolean cancel) {
            cancelTouchout = cancel;
            return this;
        }

        /**
         * The listener is attached to the inflated view right away, before the dialog is built.
         */
        public Builder addViewOnClickListener(int viewRes, View.OnClickListener listener){
            view.findViewById(viewRes).setOnClickListener(listener);
            return this ;
        }
        /**
         * The callback runs right away with the inflated content view.
         */
        public Builder addViewOnInflateFinish(ViewInflateFinishListener listener){
            listener.inflateFinish(view);
            return this ;
        }
        public Builder setText(int viewRes,CharSequence val){
            ((TextView)( view.findViewById(viewRes))).setText(val);
            return this ;
        }
        /**
         * 将dataloader添加到builder中，需要注意的是一个dialog只能对应一个dataloader<br/>
         * @param loader 由用户实现
         */
        public Builder addDataLoader(DataLoader loader) {
            // The loader is stored so that addDataLoaderResultListener can reach it later. Its
            // hooks run immediately on the content view.
            this.loader = loader;
            loader.addView(view);
            return this;
        }   

        public Builder addDataLoader(DataLoader loader,
                                     DataLoader.OnEditResult listener) {
            // Runs the loader's hooks on the content view, then attaches the result listener to
            // it.
            loader.addView(view);
            loader.setOnEditResult(listener);
            return this;
        }

        public Builder addDataLoaderResultListener(DataLoader.OnEditResult listener) {
            // Acts on the loader stored by the one-argument addDataLoader, so that call must come
            // first.
            loader.setOnEditResult(listener);
            return this;
        }
        public interface ViewInflateFinishListener{
            void inflateFinish(View contentView);
        }
        public CustomDialog build() {
            return resStyle==-1?new CustomDialog(this):new CustomDialog(this,resStyle);
        }
    }
}
