/*
 * Lets the user pick a province and then a city on two linked wheels, and writes the chosen ids
 * into the User given to the constructor. configViews finds the views and builds the province list
 * from the map's keys. init and loadData both depend on that, since they use those wheels and that
 * list. init makes each province change reload the city wheel. loadData fills both wheels and then
 * moves them to the user's saved area. The OK button copies the selected ids into the user and
 * hands it to mOnEditResult.
 */
package com.alvavex.readerlib.modules.reader.loader;

import android.graphics.Color;
import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.AreaBean;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.view.CustomDialog;
import com.alvavex.readerlib.view.WheelView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AreaEditLoader extends CustomDialog.DataLoader implements View.OnClickListener {
    private View mOkBtn;
    /**
     * Keys of mAreaList copied in configViews; getProvince and loadData read it, so it must be
     * filled before either runs.
     */
    private ArrayList<AreaBean> mProvinceList;
    /**
     * Maps each province to its cities; being a LinkedHashMap, its key order is insertion order,
     * which becomes the province wheel's order.
     */
    private LinkedHashMap<AreaBean, List<AreaBean>> mAreaList;
    private WheelView mProvinceView;
    private WheelView mCityView;
    private User mUser;

    public AreaEditLoader(LinkedHashMap<AreaBean, List<AreaBean>> data, User user) {
        mAreaList = data;
        this.mUser = user;
    }

    @Override
    protected void configViews() {
        super.configViews();
        mProvinceView = (WheelView) view.findViewById(R.id.dialog_edit_date_province);
        mCityView = (WheelView) view.findViewById(R.id.dialog_edit_date_city);
        mOkBtn = view.findViewById(R.id.dialog_common_bottom_ok_btn);
        // The city wheel passes false, so setCycleDisable gets true; the province wheel passes
        // true and gets false.
        initWheelView(mCityView, false);
        initWheelView(mProvinceView, true);

        Set<AreaBean> set = mAreaList.keySet();
        mProvinceList = new ArrayList<>(set);
    }

    private void initWheelView(WheelView wheelView, boolean provinceAttr) {
        int selectedColor = RApplication.getInstance().getResources().getColor(R.color.write_note);
        int textColor = RApplication.getInstance().getResources().getColor(R.color.black);
        wheelView.setTextColor(selectedColor, textColor);//字体颜色
        wheelView.setTextSize(18);//字体大小
        wheelView.setCycleDisable(!provinceAttr);

        WheelView.LineConfig config = new WheelView.LineConfig();
        config.setColor(Color.BLACK);
        wheelView.setLineConfig(config);

    }

    /**
     * Selects both wheels only when both lookups succeed and configViews has already set the
     * views; otherwise the wheels keep their current items. Because getCity falls back, a known
     * province with an unknown city id still selects that province's center city.
     */
    public void setDefaultArea(int provinceId, int cityId) {
        AreaBean temp = getProvince(provinceId);
        AreaBean cityBean = getCity(temp, cityId);
        if (temp != null && cityBean != null && mCityView != null &&
                mProvinceView != null) {
            mProvinceView.setSelectedItem(temp);
            mCityView.setSelectedItem(cityBean);
        }
    }

    /**
     * Linear search by id; the first match wins if ids repeat, and null is returned when nothing
     * matches.
     */
    public AreaBean getProvince(int provinceId) {
        AreaBean temp = null;
        for (AreaBean item : mProvinceList) {
            if (item.id == provinceId) {
                temp = item;
                break;
            }
        }
        return temp;
    }

    public AreaBean getCity(AreaBean provinceBean, int cityid) {
        AreaBean temp = null;
        List<AreaBean> cityList;
        // getProvince returns null for a province id that is not in the list
        if (provinceBean != null) {
            cityList = mAreaList.get(provinceBean);
            // the city with the given id, else the first center city of the province
            for (AreaBean item : cityList) {
                // An exact id match replaces any fallback found earlier, because it overwrites
                // temp before the break. For example, a center city at index 0 and the wanted id
                // at index 3 yields the item at index 3.
                if (item.id == cityid) {
                    temp = item;
                    break;
                }
                if (temp == null && item.level == 2 && item.isCenter == 1) {
                    temp = item;
                }
            }
        }
        return temp;
    }

    @Override
    protected void init() {
        super.init();
        mProvinceView.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, Object item) {
                // Changing the province replaces the city items and selects the first city. An
                // empty city list empties the city wheel.
                if (item instanceof AreaBean) {
                    AreaBean areaBean = (AreaBean) item;
                    List<AreaBean> cityList = mAreaList.get(areaBean);
                    mCityView.setItems(cityList, 0);
                }
            }
        });
        mOkBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Needs at least one province: get(0) throws on an empty list. The first province and its
        // cities are the initial view.
        AreaBean provinceItem = mProvinceList.get(0);
        List<AreaBean> cityList = mAreaList.get(provinceItem);
        // An empty or absent city list leaves the city wheel without items.
        if (cityList != null && !cityList.isEmpty())
            mCityView.setItems(cityList, 0);
        mProvinceView.setItems(mProvinceList, provinceItem);

        // A zero province or city id counts as no saved area, so the wheels stay on the first
        // province.
        if (mUser.province == 0 || mUser.city == 0) {
            return;
        }
        setDefaultArea(mUser.province, mUser.city);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_common_bottom_ok_btn) {
            // Without a result listener the click changes nothing on the user.
            if (mOnEditResult != null) {
                AreaBean provinceItem = (AreaBean) mProvinceView.getSelectedItem();
                AreaBean cityItem = (AreaBean) mCityView.getSelectedItem();
                mUser.province = provinceItem.id;
                // An empty city wheel gives a null selection, which is stored as city 0.
                mUser.city = cityItem == null ? 0 : cityItem.id;
                mOnEditResult.onResult(mUser);
            }
        }
    }
}
