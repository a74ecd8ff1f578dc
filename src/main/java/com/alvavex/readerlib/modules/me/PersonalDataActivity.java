/*
 * An Android screen that loads a signed-in user's profile, lets the user edit avatar, nickname,
 * sex, birthday, occupation, area and reading hobbies, and saves the edited profile. Loading runs
 * as a strict chain of callbacks: area data, then user info, then the preference list, and each
 * step starts the next from its success callback. Only after all three arrive is the form filled
 * in. Each edit dialog writes one field back into the shared mUser object, redraws that row and
 * sets isChangeData. Saving and leaving both finish the activity, and leaving asks for
 * confirmation only when isChangeData is set.
 */
package com.alvavex.readerlib.modules.me;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.AreaBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.Preferenc;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoContract;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoPresenter;
import com.alvavex.readerlib.modules.reader.adapter.ChooseHeadAdapter;
import com.alvavex.readerlib.modules.reader.loader.AreaEditLoader;
import com.alvavex.readerlib.modules.reader.loader.DateEditLoader;
import com.alvavex.readerlib.modules.reader.loader.HobbyEditLoader;
import com.alvavex.readerlib.modules.reader.loader.OccupationEditLoader;
import com.alvavex.readerlib.modules.reader.loader.SexEditLoader;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.user.UserContract;
import com.alvavex.readerlib.user.UserPresenter;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.CustomDialog;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import group.pals.android.lib.ui.filechooser.utils.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class PersonalDataActivity extends RBaseActivity implements View.OnClickListener, BookRackListContract.IView {
    public static final String TAG = PersonalDataActivity.class.getName();
    /**
     * Request code passed to the avatar picker and matched again in onActivityResult.
     */
    private static final int CHOOSE_HEAD = 10001;
    /**
     * Province beans mapped to their city lists, kept in insertion order; stays null until
     * showAreaData runs, and showAreaEditDialog does nothing while it is null.
     */
    private LinkedHashMap<AreaBean, List<AreaBean>> mAreaMap;
    /**
     * All selectable reading preferences, set in showPreference; while null, showHobbyEditDialog
     * does nothing.
     */
    private List<Preferenc> mList;
    /**
     * Loads area data and the preference list, and reports to mPresonalDataView.
     */
    private UserAboutInfoPresenter mUserAboutInfoPresenter;
    /**
     * A second instance of the same presenter class, bound to mShowPersonEditView, so save results
     * go to a different callback than load results.
     */
    private UserAboutInfoPresenter mUserEditPresenter;
    private SimpleDraweeView mHeadSDV;
    private View mHeadContainer;
    private View mSexContainer;
    private View mBirthDayContainer;
    private View mWorkContainer;
    private View mAreaContainer;
    private View mHobbyContainer;
    private EditText mNameEt;
    private TextView mSexTv;
    private TextView mBirthTv;
    private TextView mWorkTv;
    private TextView mAreaTv;
    private TextView mHobbyTv;
    private TextView mBackTv;
    private ImageView mSaveIv;
    private CustomDialog mDateEditDialog;
    private CustomDialog mSexEditDialog;
    private CustomDialog mOccupationEditDialog;
    private CustomDialog mAreaEditDialog;
    private CustomDialog mHobbyEditDialog;
    private CustomDialog mBackDialog;
    private CustomDialog mSaveDialog;
    /**
     * Dialog width is 90% of the screen width, for example 1080 px gives 972 px; the Y offset is a
     * tenth of the screen height, for example 1920 px gives 192 px.
     */
    private int mDialogWidth;
    private int mDialogYDistence;
    /**
     * Set by showUserInfo and edited in place by every dialog callback and the nickname watcher;
     * the whole object is what edit() sends on save.
     */
    private User mUser;
    /**
     * Avatar index picked in this session; -1 means none was picked, so the stored preference is
     * left alone on save.
     */
    private int mIndex = -1;
    /**
     * Set by any edit; when false, back and the title back button finish at once with no
     * confirmation.
     */
    private boolean isChangeData = false;
    /**
     * Keeps mUser.nickname in step with the text field while the user types.
     */
    private TextWatcher mNicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is ignored and leaves mUser.nickname unchanged, so clearing the name
            // does not count as a change. Setting the loaded nickname in setNickname also does not
            // flag a change, because the text equals the stored value.
            if (!TextUtils.isEmpty(s)){
                if (!s.toString().equals(mUser.nickname)){
                    PersonalDataActivity.this.isChangeData = true;
                    mUser.nickname = s.toString();
                }
            }
        }
    };

    @Override
    protected void preCreate() {
        super.preCreate();
        // Hides the action bar; the layout supplies its own title bar with a back view.
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected int setView() {
        return R.layout.activity_personal_data;
    }

    @Override
    protected void configViews() {
        mHeadSDV = (SimpleDraweeView) findViewById(R.id.activity_personal_head_iv);
        mSaveIv = (ImageView) findViewById(R.id.activity_personal_save_data_iv);
        mNameEt = (EditText) findViewById(R.id.activity_personal_name_et);
        mSexTv = (TextView) findViewById(R.id.activity_personal_sex_tv);
        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mBirthTv = (TextView) findViewById(R.id.activity_personal_birth_tv);
        mWorkTv = (TextView) findViewById(R.id.activity_personal_work_tv);
        mAreaTv = (TextView) findViewById(R.id.activity_personal_area_tv);
        mHobbyTv = (TextView) findViewById(R.id.activity_personal_reading_hobby_tv);
        mHeadContainer = findViewById(R.id.activity_personal_head_container);
        mSexContainer = findViewById(R.id.activity_personal_sex_container);
        mBirthDayContainer = findViewById(R.id.activity_personal_birth_container);
        mWorkContainer = findViewById(R.id.activity_personal_work_container);
        mAreaContainer = findViewById(R.id.activity_personal_area_container);
        mHobbyContainer = findViewById(R.id.activity_personal_hobby_container);



    }

    @Override
    protected void init() {
        mHeadContainer.setOnClickListener(this);
        mSexContainer.setOnClickListener(this);
        mBirthDayContainer.setOnClickListener(this);
        mWorkContainer.setOnClickListener(this);
        mAreaContainer.setOnClickListener(this);
        mHobbyContainer.setOnClickListener(this);
        mNameEt.setOnClickListener(this);
        mSaveIv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mNameEt.addTextChangedListener(mNicknameWatcher);

        mUserAboutInfoPresenter = new UserAboutInfoPresenter(mPresonalDataView);
        mUserEditPresenter = new UserAboutInfoPresenter(mShowPersonEditView);
        mUserPresenter = new UserPresenter(mUserView);

        // Integer math multiplies before it divides, so the 90% width is exact to the pixel.
        mDialogWidth = getWindowManager().getDefaultDisplay().getWidth() * 9 / 10;
        mDialogYDistence = getWindowManager().getDefaultDisplay().getHeight()/10;
    }

    @Override
    protected void loadData() {
        // The loading dialog stays up until showPreference or loadNetDataFailed dismisses it, at
        // the end of the load chain.
        LoadingDialog.showDialog(this,false);
        mUserAboutInfoPresenter.getAreaData();
    }

    /**
     * Called only from showPreference, once mUser, mAreaMap and the preference list are all set.
     */
    private void loadPersonalData(LinkedHashMap<AreaBean, List<AreaBean>> map, List<Preferenc> list) {

        setHeadImage();
        setNickname();
        setSex();
        setBirthday();
        setOccupation();
//        没有面积的情况
        if (mUser.province == 0 || mUser.city == 0){
            mAreaTv.setText(getResources().getString(R.string.user_null));
        }else {
            setPrinceAndCity(mAreaTv, map);
        }

//        没有爱好的情况
        if (mUser.preferenceId.size() == 0){
            mHobbyTv.setText(getResources().getString(R.string.user_null));
        }else {
            setHobby(mHobbyTv, list);
        }
    }

    private void setBirthday() {
        // A birthday of 0 means unset. Otherwise only the year and month from the stored time are
        // shown, each followed by its localized suffix.
        if (mUser.birthday == 0){
            mBirthTv.setText(getResources().getString(R.string.user_null));
        }else {
            String year = String.valueOf(DateUtils.getYearByTime(mUser.birthday));
            String month = String.valueOf(DateUtils.getMonthByTime(mUser.birthday));
            mBirthTv.setText(year + getResources().getString(R.string.year)
                    + month + getResources().getString(R.string.month));
        }
    }

    private void setSex() {
        // Gender 0 means unset and 1 means male; any other value is shown as female.
        if (mUser.gender == 0){
            mSexTv.setText(getResources().getString(R.string.user_null));
        }else {
            mSexTv.setText(mUser.gender == 1 ? getResources().getString(R.string.user_sex_male) :
                    getResources().getString(R.string.user_sex_female));
        }
    }

    private void setNickname() {

        // An empty nickname shows only a hint, so the field stays empty and save is refused until
        // the user types a name.
        if (TextUtils.isEmpty(mUser.nickname)){
            mNameEt.setHint(getResources().getString(R.string.user_null));
        }else {
            mNameEt.setText(mUser.nickname);
        }
    }

    private void setHeadImage() {
        // The avatar index is stored in shared preferences under the user ID, with -1 meaning none
        // has been stored.
        int headImageIndex = SharedPreferencesHelper.getSharedInt(String.valueOf(RApplication.userID), -1);
        // A missing URL, or one without an http or https scheme, falls back to a built-in icon.
        if ( TextUtils.isEmpty(mUser.headIconUrl) || (!mUser.headIconUrl.startsWith("http://") && !mUser.headIconUrl.startsWith("https://"))){
            // If no index is stored yet, index 0 is stored so later visits find the same default
            // icon.
            if (headImageIndex < 0){
                headImageIndex = 0;
                SharedPreferencesHelper.setSharedInt(String.valueOf(RApplication.userID),0);
            }

            mHeadSDV.setImageResource(ChooseHeadAdapter.icon[headImageIndex]);
        }else {
            // A stored local index takes priority over a valid remote URL; the URL is loaded
            // through Fresco only when no index is stored.
            if (headImageIndex >= 0){
                mHeadSDV.setImageResource(ChooseHeadAdapter.icon[headImageIndex]);

            }else {
                FrescoUtil.ImageLoader(mHeadSDV, mUser.headIconUrl);
            }
        }
    }

    private void setOccupation() {
        if (mUser.occupation == 0){
            mWorkTv.setText(getResources().getString(R.string.user_null));
        }else {
//            设置的是职业,因为两个从11开始数
            mWorkTv.setText(getResources().getString(OccupationEditLoader.occupationStrings[mUser.occupation - 11 ]));

        }
    }

    /**
     * Walks the full preference list in its own order and writes the names of the ones the user
     * selected, showing at most three names.
     */
    private void setHobby(TextView hobbyTv, List<Preferenc> list) {
        List<Long> longList = mUser.preferenceId;
        StringBuilder stringBuilder = new StringBuilder();
        int num = 0;
        for (Preferenc p : list) {
            if (!longList.contains(p.id)) continue;
            // A fourth match adds an ellipsis and stops, so selecting A, B, C and D gives "A B
            // C...".
            if (num == 3) {
                stringBuilder.append("...");
                break;
            }
            // The first two names get a trailing space and the third gets none, so the names stay
            // separated.
            if (num <= 1) {
                stringBuilder.append(p.name + " ");
            } else {
                stringBuilder.append(p.name);
            }
            num++;
        }
        // Trimming removes the trailing space when only one or two names matched, for example "A B
        // " becomes "A B".
        String result = stringBuilder.toString().trim();
        hobbyTv.setText(result);
    }

    /**
     * Looks up the province by mUser.province and then the city within it, and shows both names
     * separated by a space.
     */
    private void setPrinceAndCity(TextView cityTv, LinkedHashMap<AreaBean, List<AreaBean>> map) {

        Set<AreaBean> sets = map.keySet();
        ArrayList<AreaBean> provinceList = new ArrayList<>(sets);
        AreaBean provinceBean = getProvince(mUser.province, provinceList);
        AreaBean centerCityBean = getCity(provinceBean, mUser.city, map);
        cityTv.setText(provinceBean.areaName + " " + centerCityBean.areaName);
    }

    public AreaBean getProvince(int id, ArrayList<AreaBean> areaBeens) {
        for (AreaBean province : areaBeens) {
            if (province.id == id) {
                return province;

            }
        }
        return null;
    }

    /**
     * Returns the city with the given id; if none has it, returns the first level-2 center city in
     * list order.
     */
    public AreaBean getCity(AreaBean province, int id, LinkedHashMap<AreaBean, List<AreaBean>> maps) {
        // The province bean taken from the map's own key set is used as the key, so this returns
        // that province's city list.
        List<AreaBean> list = maps.get(province);
        for (AreaBean area : list) {
            if (area.id == id) {
                return area;
            }
        }
        // Reached only when no city matched the id; it scans the same list again in order.
        for (AreaBean area : list) {
            if (area.level == 2 && area.isCenter == 1) {
                return area;
            }
        }
        return null;
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
//        切换CustomView的时候.让EditText失去焦点
        mNameEt.clearFocus();
        // Each container id opens its own editor; save and back have their own paths.
        if (id == R.id.activity_personal_head_container) {
            ReaderJumpManager.jumpToChooseHead(this, CHOOSE_HEAD);
        } else if (id == R.id.activity_personal_sex_container) {
            showSexEditDialog();
        } else if (id == R.id.activity_personal_birth_container) {
            showDateEditDialog();
        } else if (id == R.id.activity_personal_work_container) {
            showOccupationEditDialog();
        } else if (id == R.id.activity_personal_area_container) {
            showAreaEditDialog();
        } else if (id == R.id.activity_personal_hobby_container) {
            showHobbyEditDialog();
        } else if (id == R.id.activity_personal_save_data_iv) {
            savePersonalData();
        } else if (id == R.id.base_title_back) {
            showBackDialog();
        }
    }

    // 监听手机返回按钮
    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the title back view, and finish() is called
        // only from there.
        showBackDialog();
    }

    private void savePersonalData() {
        // An empty name field blocks saving with a toast. The name in mUser itself may still hold
        // the last non-empty value.
        if (TextUtils.isEmpty(mNameEt.getText())){
            ToastUtil.show(R.string.no_nickname,null);
        }else {
            // The progress dialog cannot be dismissed by touching outside it; only the edit
            // callbacks close it.
            mSaveDialog = CustomDialog.getBuilder(this).view(R.layout.save_prepare_layout)
                    .cancelTouchout(false)
                    .setGravity(Gravity.CENTER)
                    .setStyle(R.style.LoadingDialog)
                    .setIsUpdate(false)
                    .addViewOnInflateFinish(new CustomDialog.Builder.ViewInflateFinishListener() {
                        @Override
                        public void inflateFinish(View view) {

                        }
                    }).build();
            mSaveDialog.show();
            // The avatar index chosen in this session is written to shared preferences only here,
            // so leaving without saving keeps the old avatar.
            if (mIndex >= 0){
                SharedPreferencesHelper.setSharedInt(String.valueOf(RApplication.userID), mIndex);
            }
            // Sends the whole mUser; the result arrives at mShowPersonEditView.
            mUserEditPresenter.edit(mUser);
        }


    }

    private UserAboutInfoContract.IPersonEditView mShowPersonEditView = new UserAboutInfoContract.IPersonEditView() {

        @Override
        public void showEditResult(Integer integer) {
            // Every outcome dismisses the progress dialog first.
            mSaveDialog.dismiss();
//            保存成功的套路
            if (integer == 1){
                ToastUtil.show(R.string.complete_data,null);

            }else {
                ToastUtil.show(R.string.add_note_suc, null);
            }
            finish();
        }

        @Override
        public void onUserException(Throwable e) {
            // On a failure the screen stays open with its edits, so the user can try saving again.
            mSaveDialog.dismiss();
            ToastUtil.show(R.string.connect_fail, null);
        }

        @Override
        public void onUserFailed(int code, String msg) {
            mSaveDialog.dismiss();
            ToastUtil.show(R.string.connect_fail, null);
        }


        @Override
        public void onGetUserDataFinish() {
        }
    };

    private void showBackDialog() {
        // The confirmation dialog offers cancel, which just closes it, and ok, which closes it and
        // leaves the screen.
        if (isChangeData){
            mBackDialog = CustomDialog.getBuilder(this).view(R.layout.dialog_edit_exit).
                    cancelTouchout(true).setGravity(Gravity.BOTTOM)
                    .setStyle(R.style.LoadingDialog)
                    .setIsUpdate(false)
                    .widthpx(mDialogWidth).yDistence(mDialogYDistence)
                    .addViewOnClickListener(R.id.dialog_common_bottom_cancel_btn, new ViewOnClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            mBackDialog.dismiss();
                        }
                    })
                    .addViewOnClickListener(R.id.dialog_common_bottom_ok_btn, new ViewOnClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            mBackDialog.dismiss();
                            finish();
                        }
                    }).build();
            mBackDialog.show();
        }else {
            finish();
        }

    }

    private void showHobbyEditDialog() {
        // Needs the preference list from the load chain; until it arrives the click does nothing.
        if (mList != null){
            mHobbyEditDialog = CustomDialog.getBuilder(this).
                    view(R.layout.dialog_edit_occupation).
                    cancelTouchout(true).setGravity(Gravity.BOTTOM)
                    .setStyle(R.style.LoadingDialog)
                    .setIsUpdate(false)
                    .widthpx(mDialogWidth).yDistence(mDialogYDistence)
                    .addDataLoader(new HobbyEditLoader(mUser, mList), new CustomDialog.DataLoader.OnEditResult() {
                        @Override
                        public void onResult(Object... result) {
                            // Results that are not a User only close the dialog, with no change to
                            // the form.
                            if (result[0] instanceof User) {
                                PersonalDataActivity.this.isChangeData = true;
                                User u = (User) result[0];
                                // Only the preference ids are copied back, and the row is redrawn
                                // from the full list.
                                mUser.preferenceId = u.preferenceId;
                                setHobby(mHobbyTv, mList);
                            }
                            mHobbyEditDialog.dismiss();
                        }
                    })
                    .addViewOnClickListener(R.id.dialog_common_bottom_cancel_btn, new ViewOnClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            mHobbyEditDialog.dismiss();
                        }
                    }).build();
            mHobbyEditDialog.show();
        }

    }

    private void showAreaEditDialog() {
        // Needs the area map from the load chain; until it arrives the click does nothing.
        if (mAreaMap != null){
            mAreaEditDialog = CustomDialog.getBuilder(this).view(R.layout.dialog_edit_area)
                    .cancelTouchout(true).setGravity(Gravity.BOTTOM)
                    .setStyle(R.style.LoadingDialog)
                    .setIsUpdate(false)
                    .widthpx(mDialogWidth)
                    .yDistence(mDialogYDistence)
                    .addDataLoader(new AreaEditLoader(mAreaMap, mUser), new CustomDialog.DataLoader.OnEditResult() {
                        @Override
                        public void onResult(Object... result) {
                            if (result[0] instanceof User) {
                                PersonalDataActivity.this.isChangeData = true;
                                User u = (User) result[0];
                                // City and province are copied together, then the row is redrawn
                                // through the same lookup used at load time.
                                mUser.city = u.city;
                                mUser.province = u.province;
                                setPrinceAndCity(mAreaTv, mAreaMap);
                            }
                            mAreaEditDialog.dismiss();
                        }
                    })
                    .addViewOnClickListener(R.id.dialog_common_bottom_cancel_btn, new ViewOnClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            mAreaEditDialog.dismiss();
                        }
                    }).build();
            mAreaEditDialog.show();
        }

    }

    private void showOccupationEditDialog() {
        // Occupation and birthday dialogs need no extra data, so they open as soon as mUser
        // exists.
        mOccupationEditDialog = CustomDialog.getBuilder(this).view(R.layout.dialog_edit_occupation)
                .cancelTouchout(true).setGravity(Gravity.BOTTOM)
                .setStyle(R.style.LoadingDialog)
                .setIsUpdate(false)
                .widthpx(mDialogWidth)
                .yDistence(mDialogYDistence)
                .addDataLoader(new OccupationEditLoader(mUser), new CustomDialog.DataLoader.OnEditResult() {
                    @Override
                    public void onResult(Object... result) {
                        if (result[0] instanceof User) {
                            PersonalDataActivity.this.isChangeData = true;
                            User u = (User) result[0];
                            mUser.occupation = u.occupation;
                            setOccupation();
                        }
                        mOccupationEditDialog.dismiss();
                    }
                })
                .addViewOnClickListener(R.id.dialog_common_bottom_cancel_btn, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        mOccupationEditDialog.dismiss();
                    }
                }).build();
        mOccupationEditDialog.show();
    }

    private void showDateEditDialog() {
        // Only the birthday field is copied back from the loader's result.
        mDateEditDialog = CustomDialog.getBuilder(this).view(R.layout.dialog_edit_date)
                .cancelTouchout(true).setGravity(Gravity.BOTTOM)
                .setStyle(R.style.LoadingDialog)
                .setIsUpdate(false)
                .widthpx(mDialogWidth)
                .yDistence(mDialogYDistence)
                .addDataLoader(new DateEditLoader(mUser), new CustomDialog.DataLoader.OnEditResult() {
                    @Override
                    public void onResult(Object... result) {
                        if (result[0] instanceof User) {
                            PersonalDataActivity.this.isChangeData = true;
                            User u = (User) result[0];
                            mUser.birthday = u.birthday;
                            setBirthday();
                        }
                        mDateEditDialog.dismiss();
                    }
                })
                .addViewOnClickListener(R.id.dialog_common_bottom_cancel_btn, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        mDateEditDialog.dismiss();
                    }
                }).build();

        mDateEditDialog.show();

    }

    private void showSexEditDialog() {

        // This dialog registers no cancel button; it closes through its result callback or by a
        // touch outside it.
        mSexEditDialog = CustomDialog.getBuilder(this).view(R.layout.dialog_edit_sex)
                .cancelTouchout(true).widthpx(mDialogWidth).setGravity(Gravity.BOTTOM)
                .setStyle(R.style.LoadingDialog)
                .setIsUpdate(false)
                .yDistence(mDialogYDistence)
                .addDataLoader(new SexEditLoader(mUser), new CustomDialog.DataLoader.OnEditResult() {
                    @Override
                    public void onResult(Object... result) {
                        if (result[0] instanceof User) {
                            PersonalDataActivity.this.isChangeData = true;
                            User u = (User) result[0];
                            mUser.gender = u.gender;
                            setSex();
                        }
                        mSexEditDialog.dismiss();
                    }
                }).build();
        mSexEditDialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks are ignored, so the current avatar and mIndex stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_HEAD:
                    isChangeData = true;
                    // The picked index defaults to 0 if the extra is missing, and it is used
                    // straight away to index the built-in icon array.
                    mIndex = data.getIntExtra("INTENT_FLAG_OBJ", 0);
                    // The new icon shows at once, but it is stored only when the user saves.
                    mHeadSDV.setImageResource(ChooseHeadAdapter.icon[mIndex]);

                    break;

                default:
                    break;

            }
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookInfos) {
    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookInfos) {

    }

    /**
     * Receives results for the first and last steps of the load chain; any failure ends the screen
     * through loadNetDataFailed.
     */
    private UserAboutInfoContract.IPresonalDataView mPresonalDataView = new UserAboutInfoContract.IPresonalDataView() {

        @Override
        public void onUserException(Throwable e) {
            loadNetDataFailed();
        }

        @Override
        public void onUserFailed(int code, String msg) {
            loadNetDataFailed();
        }

        @Override
        public void onGetUserDataFinish() {

        }

        @Override
        public void showPreference(List<Preferenc> list) {
            LoadingDialog.dismissDialog();
            PersonalDataActivity.this.mList = list;
            // Last step of the chain: the loading dialog is closed here and the form is filled
            // from the stored area map and this list.
            loadPersonalData(mAreaMap, list);

        }

        @Override
        public void showAreaData(LinkedHashMap<AreaBean, List<AreaBean>> map) {
            PersonalDataActivity.this.mAreaMap = map;
            // Second step: with the areas stored, the current user is fetched next.
            mUserPresenter.getUserInfo();

        }
    };
    private UserPresenter mUserPresenter;
    private UserContract.IView mUserView = new UserContract.IView() {
        @Override
        public void loginResult(boolean isSuccess) {

        }

        @Override
        public void showUserInfo(User user) {
            PersonalDataActivity.this.mUser = user;
            // Third step: with the user stored, the preference list is fetched. Its result arrives
            // at mPresonalDataView.showPreference.
            mUserAboutInfoPresenter.getPreferencList();
        }

        @Override
        public void showUserInfoExecption(Throwable e) {
            loadNetDataFailed();

        }

        @Override
        public void showUserInfoFailed(int errorCode, String errorMsg) {
            loadNetDataFailed();

        }

        @Override
        public void showUserInfoFinish() {

        }

        @Override
        public void logOutResult(boolean isSuccess) {

        }
    };

    /**
     * Shared by every load failure: it closes the loading dialog, shows a connection toast and
     * leaves the screen, since the form cannot be filled.
     */
    private void loadNetDataFailed() {
        LoadingDialog.dismissDialog();
        ToastUtil.show(R.string.connect_fail,null);
        finish();
    }




}
