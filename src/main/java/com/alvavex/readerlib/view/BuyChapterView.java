/*
 * Drives the screen for buying chapters of a book and, once paid, opening it in the reader.
 * loadData stores the book and requests the balance, and the balance reply always triggers a
 * chapter-price request. The price reply fills the price labels, shows a coupon switch when the
 * server offers a right, and setJumpState picks which of the buy, recharge or read buttons is
 * visible. Pressing buy creates an order, pays it from the balance unless the coupon channel is
 * chosen, polls the payment status, reloads the book info and hands it to jumpToLoading, which
 * shelves the book, opens the reader and closes the purchase activities. Most steps are chained
 * through presenter callbacks and delayed posts, and they share the selected tile, the price, the
 * balance and mCurrentPayChannel as state.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterPriceBean;
import com.alvavex.readerlib.bean.Coupons;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.bean.PayInfo;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoContract;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoPresenter;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.httprequest.checkpayinfo.CheckPayInfoContract;
import com.alvavex.readerlib.httprequest.checkpayinfo.CheckPayInfoPresenter;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderContract;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderPresenter;
import com.alvavex.readerlib.httprequest.getchapterprice.ChapterPriceContract;
import com.alvavex.readerlib.httprequest.getchapterprice.ChapterPricePresenter;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargeContract;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargePresenter;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.ui.BuyActivity;
import com.alvavex.readerlib.ui.BuyBookActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

/**
 * Custom frame layout that inflates the purchase panel and acts as the shelf presenter's view, and
 * as the click listener for the four count tiles.
 */
public class BuyChapterView extends FrameLayout implements BookRackListContract.IView,
    View.OnClickListener {
    private String TAG = BuyChapterView.class.getName();
    /**
     * Tile count labels and the second and third tile captions, plus the total label that shows
     * either the price or zero when the coupon pays.
     */
    private TextView fourChapter, threeChapter, twoChapter, totalPrice, tvSecChapter, tvThrChapter;
    private ImageView add;
    /**
     * Free-entry chapter count for the first tile; its text is kept between 1 and the book's
     * addToBuyChapterNum by the text watcher.
     */
    private EditText chapterNumble;
    private ImageView reduce;
    /**
     * Discounted price, original price, the three action buttons (buy, read, recharge) and the
     * label showing the last chapter name of the priced range.
     */
    private TextView price, priceOrignal, goBuy, goDown, goCharge, beginChapter;
    private TextView balance;
    private RelativeLayout rlOne, rlTwo, rlThree, rlFour;
    private LinearLayout rlBalanceInsufficient;
    private RelativeLayout couponLayout, couponNameLayout;
    private TextView mPsvCoupon;
    /**
     * Host activity, taken by casting the constructor context; it is used for dialogs, the
     * keyboard, system services and finishing the flow.
     */
    private BuyBookActivity mActivity;
    private Context mContext;
    /**
     * Latest balance reply; the switch handler and setJumpState compare its avaBalance with the
     * chapter price, so the balance must arrive before the switch is touched.
     */
    private BalanceInfoBean mBalanceInfoBean;

    private BookInfoBean mBookInfoBean;
    /**
     * Check marks for the four tiles, each tagged 1 to 4 in configView; mCurrentSelectItemView is
     * the one currently visible.
     */
    private ImageView ivFir, ivSec, ivThr, ivFour, mCurrentSelectItemView;
    /**
     * Highlighted tile; its tag is the TextView whose text is the chapter count used for pricing,
     * recharge and the order.
     */
    private RelativeLayout mCurrentSelectView;
    private RechargePresenter mRechargePresenter;
    private ChapterPricePresenter mChapterPricePresenter;
    private PayPresenter mPayPresenter;
    /**
     * First usable right from the last price reply; it becomes the coupon in createOrder only
     * while the coupon channel is selected.
     */
    private ChapterPriceBean.UsableRightsBean mUsableRightsBean;
    private CheckPayInfoPresenter mCheckPayInfoPresenter;
    private BookInfoPresenter mBookInfoPresenter;
    private CreateOrderPresenter mCreateOrderPresenter;
    private BookRackListPresenter mBookRackListPresenter;
    /**
     * Order from the last successful create call; checkOrder polls its orderNo after payment.
     */
    private CreateOrder mCreateOrder;
    private SwitchView settingSV;
    private int mCurrentPayChannel;// 0: pay from balance, 404: pay with the coupon

    /**
     * Set by the add and reduce buttons so the keyboard-hidden callback does not request the price
     * a second time after setSelect already did; reset when the keyboard shows.
     */
    private boolean isAddReduceBuy;
    /**
     * Debounce window in milliseconds for tile clicks in onClick.
     */
    private long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;
    /**
     * Formatted price restored into the total label when the coupon switch is turned off.
     */
    private String priceTotal = "";
    /**
     * Raw price from the last price reply; the confirm dialog divides it by 100, and the buy
     * button asks for confirmation from 2000 upward when paying from balance.
     */
    private int priceChapter = 0;

    /**
     * Receives every error path; it is called without a null check, so it must be set before
     * loadData.
     */
    private OnErrorListener mOnErrorListener;

    public BuyChapterView(Context context) {
        this(context, null);
    }

    public BuyChapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Casting the context means this view can only be built inside a BuyBookActivity, any other
     * context throws ClassCastException.
     */
    public BuyChapterView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
        mActivity= (BuyBookActivity) context;
        mContext = context;
        // The layout must be inflated before configView looks up its children, and configView must
        // run before init because the listeners use those fields.
        LayoutInflater.from(context).inflate(R.layout.buy_chapter_view, this);
        configView();
        init();
    }

    /**
     * Binds the child views, sets the first tile as selected with its check mark and highlight,
     * creates one presenter per request type with the matching callback, and starts on the balance
     * channel.
     */
    private void configView() {
        goBuy = (TextView) findViewById(R.id.go_buy);
        goDown = (TextView) findViewById(R.id.go_down);
        goCharge = (TextView) findViewById(R.id.go_charge);
        fourChapter = (TextView) findViewById(R.id.four_chapter);
        threeChapter = (TextView) findViewById(R.id.three_chapter);
        twoChapter = (TextView) findViewById(R.id.two_chapter);
        totalPrice = (TextView) findViewById(R.id.total_price);
        tvSecChapter = (TextView) findViewById(R.id.tv_sec_chapter);
        tvThrChapter = (TextView) findViewById(R.id.tv_thr_chapter);
        add = (ImageView) findViewById(R.id.add);
        chapterNumble = (EditText) findViewById(R.id.chapter_numble);
        reduce = (ImageView) findViewById(R.id.reduce);
        price = (TextView) findViewById(R.id.price_chapter);
        priceOrignal = (TextView) findViewById(R.id.price_orignal_chapter);
        balance = (TextView) findViewById(R.id.balance);
        beginChapter = (TextView) findViewById(R.id.begin_chapter);
        rlOne = (RelativeLayout) findViewById(R.id.rl_original_fir);
        rlTwo = (RelativeLayout) findViewById(R.id.ll_original_sec);
        rlThree = (RelativeLayout) findViewById(R.id.ll_original_thr);
        rlFour = (RelativeLayout) findViewById(R.id.ll_original_four);
        rlBalanceInsufficient = (LinearLayout) findViewById(R.id.rl_balance_insufficient);
        ivFir = (ImageView) findViewById(R.id.iv_orignal_fir_sel);
        ivSec = (ImageView) findViewById(R.id.iv_orignal_sec_sel);
        ivThr = (ImageView) findViewById(R.id.iv_orignal_thr_sel);
        ivFour = (ImageView) findViewById(R.id.iv_orignal_four_sel);

        // Tags let the keyboard callback tell whether the editable first tile is selected by
        // checking for 1.
        ivFir.setTag(Integer.valueOf(1));
        ivSec.setTag(Integer.valueOf(2));
        ivThr.setTag(Integer.valueOf(3));
        ivFour.setTag(Integer.valueOf(4));
        mCurrentSelectItemView = ivFir;
        mCurrentSelectItemView.setVisibility(View.VISIBLE);

        mCurrentSelectView = rlOne;
        mCurrentSelectView.setBackgroundResource(R.drawable.shape_cb_payway);

        mRechargePresenter = new RechargePresenter(mRechargeCallBack);
        mChapterPricePresenter = new ChapterPricePresenter(mChapterPriceCallBack);
        mPayPresenter = new PayPresenter(mPayCallBack);
        mCheckPayInfoPresenter = new CheckPayInfoPresenter(mCheckPayInfoCallBack);
        mBookInfoPresenter = new BookInfoPresenter(mBookInfoCallBack);
        mCreateOrderPresenter = new CreateOrderPresenter(mOrderCallback);
        mBookRackListPresenter = new BookRackListPresenter(mContext, this);

        // Each tile carries its count label as a tag, so the first tile's count comes from the
        // edit text and the others from fixed labels.
        rlOne.setTag(chapterNumble);
        rlTwo.setTag(twoChapter);
        rlThree.setTag(threeChapter);
        rlFour.setTag(fourChapter);

        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        couponNameLayout = (RelativeLayout) findViewById(R.id.couponNameLayout);
        mPsvCoupon = (TextView) findViewById(R.id.tv_Coupon_name);
        settingSV = (SwitchView) findViewById(R.id.sv_setting_view);

        mCurrentPayChannel = 0;
    }


    /**
     * Installs the listeners for the count buttons, the action buttons, the count edit text,
     * keyboard visibility and the coupon switch.
     */
    private void init() {
        add.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // With no book or an empty field the count is written as 0, which the text watcher
                // then turns into 1.
                int num = 0;

                if (TextUtils.isEmpty(chapterNumble.getText()) || mBookInfoBean == null) {
                    chapterNumble.setText(String.valueOf(num));
                } else {
                    num = Integer.valueOf(chapterNumble.getText().toString());

                    // Steps up by 10 below the book limit and snaps down to the limit above it;
                    // the text watcher clamps a step that overshoots, e.g. limit 25 and count 20
                    // gives 30, then 25.
                    if (num == mBookInfoBean.addToBuyChapterNum) {
                        return;
                    } else if (num < mBookInfoBean.addToBuyChapterNum) {
                        num = num + 10;
                    } else {
                        num = mBookInfoBean.addToBuyChapterNum;
                    }
                }

                // Writing the count and selecting the first tile requests a fresh price for it.
                addReduceBuy(num);
            }
        });

        reduce.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Steps down by 10 with a floor of 1, e.g. 15 becomes 5 and 8 becomes 1; at
                // exactly 1 nothing happens, and an empty field becomes 1.
                int num = 1;
                if (!TextUtils.isEmpty(chapterNumble.getText())) {
                    num = Integer.valueOf(chapterNumble.getText().toString());

                    if (num > 0) {
                        if (num == 1) {
                            return;
                        } else {
                            num = num - 10;

                            if (num <= 0) {
                                num = 1;
                            }
                        }

                    }
                } else {
                    chapterNumble.setText(String.valueOf(num));
                }

                addReduceBuy(num);
            }
        });
        // Buy needs a network and a loaded price; balance payments of 2000 or more go through the
        // confirm dialog, others show the loading dialog and create the order after 1500 ms.
        goBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(RApplication.getApplication())) {
                    if (checkNum()) {
                        // The threshold only applies to the balance channel; a coupon purchase
                        // skips confirmation.
                        if (priceChapter >= 2000 && mCurrentPayChannel == 0) {
                            if (mBookInfoBean != null) {
                                showConfirmDialog(mBookInfoBean, priceChapter);
                            }
                        } else {
                            LoadingDialog.showDialog(mActivity, false);
                            UIUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBookInfoBean != null) {
                                        createOrder(mBookInfoBean.bookId);
                                    }
                                }
                            }, 1500);
                        }
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        // Read button, shown when the book is already paid; it opens the book without buying.
        goDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToLoading(mBookInfoBean);
            }
        });

        // Recharge button: when the app package matches the literal it asks the pay presenter for
        // a balance recharge with the selected tile's count as the amount, otherwise it opens the
        // VIP page.
        goCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(RApplication.getApplication())) {
                    if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                        // The tag of the highlighted tile is the count label, as set in
                        // configView.
                        TextView textview = (TextView) mCurrentSelectView.getTag();
                        if (!TextUtils.isEmpty(textview.getText())) {
                            mPayPresenter.requestBalanceRecharge(mActivity,
                                Integer.valueOf(textview.getText().toString()));
                        }
                    } else {
                        ReaderJumpManager.jumpToOpenVIP(mActivity);
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        // Tapping the count field selects the first tile and opens the keyboard.
        chapterNumble.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                setFocus(rlOne);
            }
        });

        // Keeps the typed count valid and updates the add and reduce buttons to match.
        chapterNumble.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)) {
                    // A leading zero is dropped, e.g. "05" becomes "5", and a lone "0" becomes
                    // "1".
                    if (s.charAt(0) == '0') {
                        if (s.length() > 1) {
                            chapterNumble.setText(s.toString().substring(1, s.length()));
                        } else {
                            chapterNumble.setText(String.valueOf(1));
                        }
                    }
                    int num = Integer.valueOf(s.toString());

                    // Counts above a positive limit are cut to the limit and counts below 1 are
                    // raised to 1; a limit of 0 or less leaves the upper end open.
                    if (mBookInfoBean != null && num > mBookInfoBean.addToBuyChapterNum && mBookInfoBean.addToBuyChapterNum > 0) {//4状态下限制输入
                        chapterNumble.setText(String.valueOf(mBookInfoBean.addToBuyChapterNum));
                    } else if (num < 1) {
                        chapterNumble.setText(String.valueOf(1));
                    }
                    // At 1 the reduce button is disabled and at the limit the add button is
                    // disabled; otherwise both are enabled, and the first check wins when the
                    // limit itself is 1.
                    if (mBookInfoBean != null) {
                        if (Integer.valueOf(chapterNumble.getText().toString()) == 1) {
                            reduce.setBackgroundResource(R.mipmap.ic_reduce_un_sel);
                            reduce.setClickable(false);
                        } else if (Integer.valueOf(chapterNumble.getText().toString()) == mBookInfoBean.addToBuyChapterNum) {
                            add.setBackgroundResource(R.mipmap.ic_add_un_sel);
                            add.setClickable(false);
                        } else {
                            reduce.setBackgroundResource(R.mipmap.ic_reduce);
                            add.setBackgroundResource(R.mipmap.ic_add);
                            add.setClickable(true);
                            reduce.setClickable(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Hides the keyboard on the send or done action or an Enter key press; returning false
        // lets the default editor handling run as well.
        chapterNumble.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 4 and 6 match the send and done IME actions, and 66 with action 0 is an Enter
                // key-down event.
                if (actionId == 4 || actionId == 6 || event != null && 66 == event.getKeyCode()
                    && event.getAction() == 0) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(
                        mActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // Gaining focus highlights the first tile; losing it with an empty field restores 1 so
        // pricing and ordering always find a number.
        chapterNumble.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setFocus(rlOne);
                } else {
                    if (TextUtils.isEmpty(chapterNumble.getText())) {
                        chapterNumble.setText(String.valueOf(1));
                    }
                }
            }
        });

        // When the keyboard closes on the first tile after typing, rather than after an add or
        // reduce press, the field loses focus and the typed count is priced.
        new KeyBoardShowListener(mActivity).setKeyboardListener(
            new KeyBoardShowListener.OnKeyboardVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    if (visible) {
                        isAddReduceBuy = false;
                    } else {
                        if (!isAddReduceBuy && (Integer) mCurrentSelectItemView.getTag() == 1) {
                            editLostFocus(chapterNumble);
                            caculateChapterPrice(true);
                        }
                    }
                }
            }, mActivity);

        // The switch is toggled by hand here: turning it on selects the coupon channel and shows a
        // zero total with buy enabled, turning it off returns to the balance channel and shows buy
        // or recharge according to the balance.
        settingSV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (settingSV.mIsOn) {
                    settingSV.mIsOn = false;
                    totalPrice.setText(priceTotal);
                    mCurrentPayChannel = 0;
                    // Relies on mBalanceInfoBean from showBalanceInfo; the balance is compared
                    // with the price in the same units, e.g. a balance of 1500 against a price of
                    // 2000 shows recharge.
                    if (mBalanceInfoBean.avaBalance < priceChapter) {
                        goBuy.setVisibility(View.INVISIBLE);
                        goDown.setVisibility(View.INVISIBLE);
                        goCharge.setVisibility(View.VISIBLE);
                        setSelectState(true);
                    } else {
                        goDown.setVisibility(View.INVISIBLE);
                        goCharge.setVisibility(View.INVISIBLE);
                        goBuy.setVisibility(View.VISIBLE);
                        setSelectState(true);
                    }
                } else {
                    mCurrentPayChannel = 404;
                    settingSV.mIsOn = true;
                    String price = StringUtils.getBalance(0, true);
                    totalPrice.setText(price);
                    goDown.setVisibility(View.INVISIBLE);
                    goCharge.setVisibility(View.INVISIBLE);
                    goBuy.setVisibility(View.VISIBLE);
                    setSelectState(true);
                }
                // Returning false leaves the touch event unconsumed, so the switch view still
                // handles it after this state change.
                settingSV.setSwitchViewIsOn(settingSV.mIsOn);
                return false;
            }
        });
    }

    /**
     * An empty price label means no price reply has arrived since the last reset, so buying is
     * blocked.
     */
    private boolean checkNum() {
        return !TextUtils.isEmpty(price.getText().toString());
    }

    /**
     * Used by add and reduce: the flag is set before the text change so the keyboard callback does
     * not price twice, then the first tile is selected and priced.
     */
    private void addReduceBuy(int num) {
        isAddReduceBuy = true;
        chapterNumble.setText(String.valueOf(num));
        setSelect(rlOne);
        setCurrentSelectItem(ivFir);
    }

    /**
     * Tile clicks, ignored when they come within one second of the previous accepted click; the
     * first tile takes focus for typing, the others are selected and priced at once.
     */
    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            int id = v.getId();
            if (id == R.id.rl_original_fir) {
                setFocus(rlOne);
                setCurrentSelectItem(ivFir);
            } else if (id == R.id.ll_original_sec) {
                setSelect(rlTwo);
                setCurrentSelectItem(ivSec);
            } else if (id == R.id.ll_original_thr) {
                setSelect(rlThree);
                setCurrentSelectItem(ivThr);
            } else if (id == R.id.ll_original_four) {
                setSelect(rlFour);
                setCurrentSelectItem(ivFour);
            }
            lastClickTime = currentTime;
            // Any tile change hides the coupon row until the next price reply decides again
            // whether a right applies.
            couponLayout.setVisibility(GONE);
        }
    }

    /**
     * Moves the check mark: hides the old one, shows the new one and remembers it.
     */
    private void setCurrentSelectItem(ImageView item) {
        mCurrentSelectItemView.setVisibility(View.INVISIBLE);
        item.setVisibility(View.VISIBLE);
        mCurrentSelectItemView = item;
    }

    /**
     * Highlights the editable first tile and opens the keyboard; pricing waits for the keyboard to
     * close.
     */
    private void setFocus(RelativeLayout viewGroup) {
        editGetFocus(chapterNumble);
        mCurrentSelectView.setBackgroundResource(R.drawable.shape_cb_payway_un);
        viewGroup.setBackgroundResource(R.drawable.shape_cb_payway);
        mCurrentSelectView = viewGroup;
    }

    /**
     * Restores 1 for an empty field, then drops focus and hides the keyboard using the field's
     * window token.
     */
    private void editLostFocus(final EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            chapterNumble.setText(String.valueOf(1));
        }
        editText.clearFocus();
        InputMethodManager inputMethodManager =
            (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The keyboard is shown in a posted runnable so the request runs after focus has been given;
     * the cursor is put at the end of the text.
     */
    private void editGetFocus(final EditText editText) {
        setCurrentSelectItem(ivFir);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                    (InputMethodManager) editText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
        editText.setSelection(editText.getText().length());
    }

    /**
     * Hiding the keyboard first means the keyboard callback may fire, which isAddReduceBuy guards
     * against; then the highlight moves and the new count is priced with a loading dialog.
     */
    private void setSelect(RelativeLayout viewGroup) {
        editLostFocus(chapterNumble);

        mCurrentSelectView.setBackgroundResource(R.drawable.shape_cb_payway_un);
        viewGroup.setBackgroundResource(R.drawable.shape_cb_payway);

        mCurrentSelectView = viewGroup;
        caculateChapterPrice(true);
    }

    /**
     * Clears all three price labels, which also makes checkNum fail until the reply, then asks for
     * the price of the selected tile's count after 500 ms; an empty count sends no request.
     */
    private void caculateChapterPrice(boolean isNeedShowDialog) {
        if (isNeedShowDialog) {
            LoadingDialog.showDialog(mActivity, false);
        }
        price.setText("");
        priceOrignal.setText("");
        totalPrice.setText("");
        // Read once before the delay, so the count sent is the text of this tile when the request
        // runs.
        final TextView textView = (TextView) mCurrentSelectView.getTag();
        if (!TextUtils.isEmpty(textView.getText().toString())) {
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Needs mBookInfoBean, so this must not run before loadData.
                    mChapterPricePresenter.getChapterPriceInfo(mBookInfoBean.bookId,
                        Integer.valueOf(textView.getText().toString()), RApplication.userID);
                }
            }, 500);
        }

    }

    /**
     * Price reply: fills the price labels and total, decides whether to offer the coupon, and
     * finally updates the buttons through setJumpState.
     */
    private ChapterPriceContract.IView mChapterPriceCallBack =
        new ChapterPriceContract.IView() {
            @Override
            public void showChapterPriceInfo(final ChapterPriceBean chapterPriceBean) {
                LoadingDialog.dismissDialog();
                // A non-positive price reports an error but the labels are still filled from the
                // reply.
                if (chapterPriceBean.price <= 0) {
                    mOnErrorListener.onError();
                }
                // Coupons are only considered for an unpaid book; the first usable right is taken
                // and the switch is reset to off, so a new price always starts on the balance
                // channel.
                if (mBookInfoBean.isPay == 0) {
                    List<ChapterPriceBean.UsableRightsBean> rightsBeans =
                        chapterPriceBean.usableRights;
                    if (rightsBeans != null && rightsBeans.size() > 0) {
                        mUsableRightsBean = rightsBeans.get(0);
                        mPsvCoupon.setText(mUsableRightsBean.rightsName);
                        settingSV.mIsOn = false;
                        settingSV.setSwitchViewOff();
                        couponLayout.setVisibility(VISIBLE);
                    } else {
                        couponLayout.setVisibility(GONE);
                    }
                }

                priceOrignal.setText(StringUtils.getBalance(chapterPriceBean.totalAmount, true));
                price.setText(StringUtils.getBalance(chapterPriceBean.price, true));
                priceChapter = chapterPriceBean.price;
                priceTotal = StringUtils.getBalance(chapterPriceBean.price, true);
                totalPrice.setText(priceTotal);
                beginChapter.setText((chapterPriceBean.lastChapterName));
                // The original price is shown only when a reduction exists, e.g. a totalAmount of
                // 300 with reduceAmount 50 shows both amounts.
                if (chapterPriceBean.reduceAmount == 0) {
                    priceOrignal.setVisibility(INVISIBLE);
                    price.setVisibility(VISIBLE);
                } else if (chapterPriceBean.reduceAmount > 0) {
                    priceOrignal.setVisibility(VISIBLE);
                    price.setVisibility(VISIBLE);
                }

                // Chooses buy, recharge or read from the book state, the coupon row and the
                // balance.
                setJumpState(chapterPriceBean);
            }

            @Override
            public void onChapterPriceException(Throwable cause) {
                connectFail();
                mOnErrorListener.onError();
            }

            @Override
            public void onChapterPriceFailed(int code, String msg) {
                // For code 630035 only the buttons are refreshed with no price; code 61019 also
                // starts the login flow before the error path.
                if (code == 630035) {
                    setJumpState(null);
                } else {
                    if (code == 61019) {
                        UserModel.getInstance().login(mActivity);
                    }
                    connectFail();
                    mOnErrorListener.onError();
                }
            }

            @Override
            public void onChapterPriceFinish() {

            }
        };

    /**
     * Entry point: resets the count to 1, shows the book's maximum on the fourth tile and requests
     * the balance, whose reply goes on to request the price.
     */
    public void loadData(BookInfoBean bookInfoBean) {
        YLLog.i("TAG", "bookInfoBean:" + bookInfoBean.toString());
        mBookInfoBean = bookInfoBean;
        chapterNumble.setText(String.valueOf(1));
        fourChapter.setText(String.valueOf(mBookInfoBean.addToBuyChapterNum));
        LoadingDialog.showDialog(mActivity, false);
        mRechargePresenter.getBalanceInfo(1, RApplication.userID);

    }

    /**
     * Balance reply: shows the balance, reapplies the coupon switch to the total and channel when
     * the coupon row is visible, then prices the current tile without a new loading dialog.
     */
    private RechargeContract.IView mRechargeCallBack = new RechargeContract.IView() {
        @Override
        public void showRechargeInfo(List<RechargeBean> rechargeBeanList) {
        }

        @Override
        public void showBalanceInfo(BalanceInfoBean balanceInfoBean) {
            mBalanceInfoBean = balanceInfoBean;
            balance.setText(StringUtils.getBalance(balanceInfoBean.avaBalance, true));
            // Keeps the total and mCurrentPayChannel in step with the switch: off shows priceTotal
            // on channel 0, on shows zero on channel 404.
            if (couponLayout.getVisibility() == VISIBLE) {
                if (!settingSV.mIsOn) {
                    settingSV.mIsOn = false;
                    totalPrice.setText(priceTotal);
                    mCurrentPayChannel = 0;
                } else {
                    settingSV.mIsOn = true;
                    String price = StringUtils.getBalance(0, true);
                    totalPrice.setText(price);
                    mCurrentPayChannel = 404;
                }
                settingSV.setSwitchViewIsOn(settingSV.mIsOn);
            } else {
                totalPrice.setText(priceTotal);
            }
            caculateChapterPrice(false);
        }

        @Override
        public void onRechargeException(Throwable cause) {
            LoadingDialog.dismissDialog();
            mOnErrorListener.onError();
        }

        // Code 61019 starts the login flow; every failure dismisses the loading dialog and reports
        // an error.
        @Override
        public void onRechargeFailed(int code, String msg) {
            if (code == 61019) {
                UserModel.getInstance().login(mActivity);
            }
            LoadingDialog.dismissDialog();
            mOnErrorListener.onError();
        }
    };

    /**
     * Disables tiles that ask for more chapters than the book allows; it runs after setSelectState
     * has attached listeners, which is why the disable helpers also remove them.
     */
    private void loadItemState() {
        // A limit of 1 also disables the add button; a limit below 30 disables the second and
        // third tiles, e.g. 20, and a limit of 45 disables only the third.
        if (mBookInfoBean.addToBuyChapterNum == 1) {
            add.setBackgroundResource(R.mipmap.ic_add_un_sel);
            add.setClickable(false);
            setSecItemUnClickable();
            setThrItemUnClickable();
        } else if (mBookInfoBean.addToBuyChapterNum < 30) {
            setSecItemUnClickable();
            setThrItemUnClickable();
        } else if (mBookInfoBean.addToBuyChapterNum < 60 && mBookInfoBean.addToBuyChapterNum > 30) {
            setThrItemUnClickable();
        }
    }

    /**
     * Greys out the third tile and removes its click listener so it can no longer be selected.
     */
    private void setThrItemUnClickable() {
        rlThree.setBackgroundResource(R.drawable.shape_cb_payway_un);
        threeChapter.setTextColor(getResources().getColor(R.color.rack_author));
        tvThrChapter.setTextColor(getResources().getColor(R.color.rack_author));
        rlThree.setClickable(false);
        rlThree.setOnClickListener(null);
    }

    /**
     * Greys out the second tile and removes its click listener so it can no longer be selected.
     */
    private void setSecItemUnClickable() {
        rlTwo.setBackgroundResource(R.drawable.shape_cb_payway_un);
        twoChapter.setTextColor(getResources().getColor(R.color.rack_author));
        tvSecChapter.setTextColor(getResources().getColor(R.color.rack_author));
        rlTwo.setClickable(false);
        rlTwo.setOnClickListener(null);
    }

    /**
     * Payment results: success starts polling the order status, failure shows the buy-failed
     * toast.
     */
    private PayContract.IView mPayCallBack = new PayContract.IView() {
        @Override
        public void showPayResult(boolean isSuccess) {
            payResultOperate(isSuccess);
        }

        // Only request code 501 is handled; other codes are ignored.
        @Override
        public void showYOTAPayResult(int requestCode, boolean isSuccess) {
            switch (requestCode) {
                case 501:
                    payResultOperate(isSuccess);
                    break;
            }
        }

        @Override
        public void onPayException(Throwable cause) {
            connectFail();
        }

        @Override
        public void onPayFailed(int code, String msg) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.buy_fail), null);
        }
    };

    /**
     * Order status check: status 1 reloads the book to open it, 0 and unknown values end the
     * activity with a contact-service toast, 2 and 3 do nothing and leave the loading dialog up.
     */
    private CheckPayInfoContract.IPayView mCheckPayInfoCallBack =
        new CheckPayInfoContract.IPayView() {
            @Override
            public void showPayInfo(PayInfo payInfo) {
                switch (payInfo.payStatus) {
                    case 1://支付完成
                        ToastUtil.show(R.string.open_vip_pay_success, null);
                        // The loading dialog stays up here; jumpToLoading dismisses it after the
                        // book info arrives.
                        mBookInfoPresenter.getBookInfo(mBookInfoBean.bookId);
                        break;
                    case 0://失败
                        LoadingDialog.dismissDialog();
                        ToastUtil.show(R.string.contact_service, null);
                        mActivity.finish();
                        break;

                    case 2:
                        break;
                    case 3:
                        break;
                    default:
                        LoadingDialog.dismissDialog();
                        ToastUtil.show(R.string.contact_service, null);
                        mActivity.finish();
                        break;
                }
            }

            @Override
            public void onShowPayInfoException(Throwable cause) {
                connectFail();
                mOnErrorListener.onError();
            }

            @Override
            public void onShowPayInfoFailed(int code, String msg) {
                connectFail();
                mOnErrorListener.onError();
            }

            @Override
            public void onShowPayInfoFinish() {

            }
        };

    /**
     * Sets the buttons and the pay channel: a paid book shows only read and disables the tiles,
     * otherwise buy or recharge is chosen from the balance unless the coupon switch is on.
     */
    private void setJumpState(ChapterPriceBean chapterPriceBean) {
        if (mBookInfoBean != null && mBookInfoBean.isPay == 1) {
            goBuy.setVisibility(View.INVISIBLE);
            goCharge.setVisibility(View.INVISIBLE);
            goDown.setVisibility(View.VISIBLE);
            setSelectState(false);
        } else {
            // With no coupon row the balance is the only channel; without both a price and a
            // balance the buttons are left as they were.
            if (couponLayout.getVisibility() == GONE) {
                mCurrentPayChannel = 0;
                if (chapterPriceBean != null && mBalanceInfoBean != null) {
                    if (mBalanceInfoBean.avaBalance < chapterPriceBean.price) {
                        goBuy.setVisibility(View.INVISIBLE);
                        goDown.setVisibility(View.INVISIBLE);
                        goCharge.setVisibility(View.VISIBLE);
                        setSelectState(true);
                    } else {
                        goDown.setVisibility(View.INVISIBLE);
                        goCharge.setVisibility(View.INVISIBLE);
                        goBuy.setVisibility(View.VISIBLE);
                        setSelectState(true);
                    }
                }
            } else {
                // With the coupon row the switch decides; on means the coupon covers the order, so
                // buy is shown whatever the balance.
                mCurrentPayChannel = settingSV.mIsOn ? 404 : 0;
                if (settingSV.mIsOn) {
                    goDown.setVisibility(View.INVISIBLE);
                    goCharge.setVisibility(View.INVISIBLE);
                    goBuy.setVisibility(View.VISIBLE);
                    setSelectState(true);
                } else {
                    if (chapterPriceBean != null && mBalanceInfoBean != null) {
                        if (mBalanceInfoBean.avaBalance < chapterPriceBean.price) {
                            goBuy.setVisibility(View.INVISIBLE);
                            goDown.setVisibility(View.INVISIBLE);
                            goCharge.setVisibility(View.VISIBLE);
                            setSelectState(true);
                        } else {
                            goDown.setVisibility(View.INVISIBLE);
                            goCharge.setVisibility(View.INVISIBLE);
                            goBuy.setVisibility(View.VISIBLE);
                            setSelectState(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Book info reply after a successful payment: stores the refreshed book and opens it.
     */
    private BookInfoContract.IView mBookInfoCallBack = new BookInfoContract.IView() {
        @Override
        public void showBookInfo(BookInfoBean bookInfoBean) {
            YLLog.i(TAG, "bookInfoBean:" + bookInfoBean.toString());
            mBookInfoBean = bookInfoBean;
            jumpToLoading(bookInfoBean);
        }

        @Override
        public void onBookInfoException(Throwable cause) {
            LoadingDialog.dismissDialog();
            mOnErrorListener.onError();
        }

        @Override
        public void onBookInfoFailed(int code, String msg) {
            LoadingDialog.dismissDialog();
            mOnErrorListener.onError();
        }

        @Override
        public void onBookInfoFinish() {

        }
    };

    /**
     * Returns the name up to and including the first '章', e.g. "第12章 标题" gives "第12章"; a name
     * without it gives only its first character, and an empty or null name gives null.
     */
    private String splitChapterName(String chapterName) {
        if (!TextUtils.isEmpty(chapterName)) {
            int temp = 0;
            for (int i = 0; i < chapterName.length(); i++) {
                if (chapterName.charAt(i) == '章') {
                    temp = i;
                    break;
                }
            }

            return chapterName.substring(0, temp + 1);
        }

        return null;
    }

    /**
     * Dismisses the loading dialog and shows the recharge success or failure toast.
     */
    private void chargeResultOperate(boolean isSuccess) {
        LoadingDialog.dismissDialog();
        if (isSuccess) {
            ToastUtil.show(getResources().getString(R.string.recharge_success), null);
        } else {
            ToastUtil.show(getResources().getString(R.string.recharge_fail), null);
        }
    }

    /**
     * The failure branch is posted to the UI thread so the dialog and toast run there whatever
     * thread delivers the result.
     */
    private void payResultOperate(boolean isSuccess) {
        if (isSuccess) {
            checkOrder();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismissDialog();
                    ToastUtil.show(getResources().getString(R.string.buy_fail), null);
                }
            });

        }
    }

    /**
     * Checks the payment status of the last created order after 500 ms; nothing happens if no
     * order was stored.
     */
    private void checkOrder() {
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCreateOrder != null) {
                    mCheckPayInfoPresenter.checkPayInfo(mCreateOrder.orderNo);
                }
            }
        }, 500);
    }

    /**
     * On order creation the coupon channel skips payment, shows success and reloads the book; the
     * balance channel pays the order through the pay presenter.
     */
    private CreateOrderContract.IView mOrderCallback = new CreateOrderContract.IView() {
        @Override
        public void showCreateOrderInfo(CreateOrder createOrder) {
            mCreateOrder = createOrder;

            if (mCurrentPayChannel == 404) {
                ToastUtil.show(getResources().getString(R.string.open_vip_pay_success), null);
                mBookInfoPresenter.getBookInfo(mBookInfoBean.bookId);
            } else {
                mPayPresenter.payOrder(mActivity, 0, 0, createOrder);
            }
        }

        @Override
        public void onCreateOrderException(Throwable cause) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.buy_fail), null);
        }

        @Override
        public void onCreateOrderFailed(int code, String msg) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.buy_fail), null);
        }
    };

    /**
     * Dismisses the loading dialog on the UI thread; used by network failures.
     */
    private void connectFail() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissDialog();
            }
        });
    }

    /**
     * Builds a one-item order for the selected tile's count, attaching the first usable right as a
     * coupon only on the coupon channel; otherwise the coupon list stays null.
     */
    public void createOrder(long bookId) {
        TextView textView = (TextView) mCurrentSelectView.getTag();

        OrderRequest orderRequest = new OrderRequest();
        orderRequest.itemId = bookId;
        // Item type 2 and coupon source 1 are the values this order request is sent with.
        orderRequest.itemType = 2;
        orderRequest.itemNum = Integer.valueOf(textView.getText().toString());
        List<Coupons> couponsList = null;
        if (mUsableRightsBean != null && mCurrentPayChannel == 404) {
            Coupons coupons = new Coupons();
            coupons.couponId = mUsableRightsBean.userRightsId;
            coupons.couponSource = 1;
            couponsList = new ArrayList<>();
            couponsList.add(coupons);
        }

        List<OrderRequest> goodsBeanList = new ArrayList<>();
        goodsBeanList.add(orderRequest);

        mCreateOrderPresenter.setCreateOrderInfo(goodsBeanList, couponsList, 0L, "");
    }

    /**
     * Enabling re-attaches the tile listeners and buttons and then lets loadItemState disable
     * tiles beyond the book's limit; disabling stops the buttons and unhighlights all tiles.
     */
    private void setSelectState(boolean isClickable) {
        if (isClickable) {
            rlOne.setOnClickListener(this);
            rlTwo.setOnClickListener(this);
            rlThree.setOnClickListener(this);
            rlFour.setOnClickListener(this);
            add.setClickable(true);
            reduce.setClickable(true);
            loadItemState();
        } else {
            add.setClickable(false);
            reduce.setClickable(false);
            rlOne.setBackgroundResource(R.drawable.shape_cb_payway_un);
            rlTwo.setBackgroundResource(R.drawable.shape_cb_payway_un);
            rlThree.setBackgroundResource(R.drawable.shape_cb_payway_un);
            rlFour.setBackgroundResource(R.drawable.shape_cb_payway_un);
        }
    }


    /**
     * Adds the book to the shelf, reads its row back from the local database by user and book id,
     * opens it in the reader and closes the purchase activities; a null book does nothing.
     */
    private void jumpToLoading(BookInfoBean bookInfoBean) {

        if (bookInfoBean != null) {
            BookRackInfo bookRackInfo = ObjectUitls.bookInfoBean2BookRackInfo(bookInfoBean);
            mBookRackListPresenter.add(bookRackInfo, true);
            List<BookRackInfo> bookRackInfos = RApplication.getInstance().
                getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                    .whereEquals("userId", bookRackInfo.userId)
                    .whereAppendAnd()
                    .whereEquals("bookId", bookRackInfo.bookId));
            // Depends on the shelf row existing after the add call; an empty query result makes
            // get(0) throw.
            BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfos.get(0));
            // TXT books reuse a running reader's chapters to download when one exists; other
            // formats close any running reader before opening.
            if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                if (FBReader.instance != null) {
                    ReaderJumpManager.jumpToLoading(mActivity, bookInfo,
                        FBReader.instance.mNeedDownloadChapter, true);
                } else {
                    ReaderJumpManager.jumpToLoading(mActivity, bookInfo, true);
                }
            } else {
                if (FBReader.instance != null) {
                    FBReader.instance.finish();
                }
                ReaderJumpManager.jumpToLoading(mActivity, bookInfo);
            }

            LoadingDialog.dismissDialog();

            // Finishes the other purchase activity if one is open, then this host activity, so the
            // user lands in the reader.
            if (BuyActivity.instance != null) {
                BuyActivity.instance.finish();
            }
            mActivity.finish();
        }

    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfoList) {

    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }

    /**
     * Must be called before loadData, since the error callbacks use the listener directly.
     */
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    /**
     * Passes the host activity to the pay presenter's requestBuyMoyueCard.
     */
    public void requestBuyMoyueCard() {
        mPayPresenter.requestBuyMoyueCard(mActivity);
    }

    /**
     * Told when any price, balance, pay-status or book request fails.
     */
    public interface OnErrorListener {
        void onError();
    }

    /**
     * Asks for confirmation before a large balance payment; the parameter shadows the field of the
     * same name and is the book that gets ordered.
     */
    private void showConfirmDialog(final BookInfoBean mBookInfoBean, int price) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View layout1 = mActivity.getLayoutInflater()
            .inflate(R.layout.book_progress_choice_dialog, null);
        builder.setView(layout1);

        TextView tvTitle = (TextView) layout1.findViewById(R.id.title_text);
        // The price is shown divided by 100, e.g. 2500 is shown as 25.0 between the tip and unit
        // strings.
        float priceF = (float) price / 100;
        tvTitle.setText(mActivity.getString(R.string.confirm_tip) + priceF
            + mActivity.getString(R.string.Yuan));
        final TextView tvComfirm = (TextView) layout1.findViewById(R.id.dialog_comfirm);
        tvComfirm.setText(mActivity.getString(R.string.confirm));
        final TextView tvCancle = (TextView) layout1.findViewById(R.id.dialog_cancle);
        tvCancle.setText(mActivity.getString(R.string.cancel));

        // The dialog cannot be dismissed by the back key or an outside touch, only by its two
        // buttons.
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // Pinned to the bottom and lifted by a tenth of the screen height, e.g. 192 pixels on a
        // 1920-pixel screen.
        lp.y = screenHeight / 10;
        dialogWindow.setAttributes(lp);
        dialog.show();

        // Confirm behaves like the direct buy path: loading dialog, order created after 1500 ms,
        // and the dialog closed at once.
        tvComfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialog.showDialog(mActivity, false);
                UIUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBookInfoBean != null) {
                            createOrder(mBookInfoBean.bookId);
                        }
                    }
                }, 1500);
                dialog.dismiss();
            }
        });

        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
