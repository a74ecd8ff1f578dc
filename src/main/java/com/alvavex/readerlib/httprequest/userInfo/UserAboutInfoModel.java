/*
 * Implements the model by turning each request into an RxJava Observable and passing it, with its
 * callback, to the inherited toSubscribe. The network requests send an empty map through
 * getRequestBody to one API service method each, except edit, which serializes the user's fields
 * into a JSON body itself. Area data needs no network: initData reads an SQLite database opened
 * through SQLiteAssetHelper and groups provinces with their cities. getAreaData then emits that
 * map once to an Action1. parseData and initAreaDataByJson offer a JSON-file route for area data
 * that also caches the list in shared preferences.
 */
package com.alvavex.readerlib.httprequest.userInfo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.AreaBean;
import com.alvavex.readerlib.bean.LevelBean;
import com.alvavex.readerlib.bean.Preferenc;
import com.alvavex.readerlib.bean.RightsSummary;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.util.SQLiteAssetHelper;
import com.alvavex.readerlib.util.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class UserAboutInfoModel extends ApiModel implements UserAboutInfoContract.IModel {
    private static final String TAG = UserAboutInfoModel.class.getName();

    private static final String DATABASE_NAME = "area.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "area";
    private static final String COL_ID = "id";
    private static final String COL_LEVEL = "level";
    private static final String COL_AREA_NAME = "area_name";
    private static final String COL_PARENT_ID = "parent_id";
    /**
     * The isCenter flag comes from the is_province column; a value of 1 makes a province's city
     * list hold only the province itself.
     */
    private static final String COL_IS_CENTER = "is_province";
    /**
     * Rows at level 2 become provinces and rows at level 3 become cities; rows at any other level
     * are read and dropped.
     */
    private static final int VALUE_LEVEL_PROVINCE = 2;
    private static final int VALUE_LEVEL_CITY = 3;

    @Override
    public void getUserAbout(OnRequestCallback<UserAboutInfo> subscriber) {
        // The map is empty yet still goes through getRequestBody, so anything that helper adds is
        // sent; the next three methods and getPreferencList repeat this with another service call.
        Map<String, String> params = new HashMap<>();
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getUserAboutInfo(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void judgeReadCard(OnRequestCallback<UserAboutInfo> subscriber) {
        Map<String, String> params = new HashMap<>();
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().judgeReadCard(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRightsSummary(OnRequestCallback<RightsSummary> subscriber) {
        Map<String, String> params = new HashMap<>();
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getRightsSummary(requestBody);
        toSubscribe(observable, subscriber);
    }
    @Override
    public void getLevel(OnRequestCallback<LevelBean> subscriber) {
        Map<String, String> params = new HashMap<>();
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getLevel(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getAreaData(Action1<LinkedHashMap<AreaBean, List<AreaBean>>> action1) {
        // The database read runs only when toSubscribe subscribes, with any scheduling left to
        // that helper; on success the map is emitted once and the stream completes.
        Observable<LinkedHashMap<AreaBean, List<AreaBean>>> observable = Observable.create(new Observable.OnSubscribe<LinkedHashMap<AreaBean, List<AreaBean>>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<AreaBean, List<AreaBean>>> subscriber) {
                try {
                    long start = TimeUtils.getCurrentTimeInLong();
                    LinkedHashMap<AreaBean, List<AreaBean>> areaBeanListLinkedHashMap = initData();
                    long end = TimeUtils.getCurrentTimeInLong();
                    YLLog.i(TAG, "time:" + (end - start));
                    YLLog.i(TAG, "areaList:" + areaBeanListLinkedHashMap.toString());
                    subscriber.onNext(areaBeanListLinkedHashMap);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        toSubscribe(observable, action1);
    }

    @Override
    public void getPreferencList(OnRequestCallback<List<Preferenc>> subscriber) {
        Map<String, String> params = new HashMap<>();
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getPreferencList(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void edit(OnRequestCallback<Integer> subscriber, User users) {

        // String.valueOf turns a number into its digits and a null reference into the text "null";
        // headIconUrl, nickname and preferenceId are put in as they are.
        Map<String, Object> params = new HashMap<>();
        params.put("birthday", String.valueOf(users.birthday));
        params.put("city", String.valueOf(users.city));
        params.put("country", String.valueOf(users.country));
        params.put("gender", String.valueOf(users.gender));
        params.put("headIconUrl", users.headIconUrl);
        params.put("nickname", users.nickname);
        params.put("occupation", String.valueOf(users.occupation));
        params.put("preferenceId", users.preferenceId);
        params.put("province", String.valueOf(users.province));

        // The body is built here rather than by getRequestBody, so it holds just this map as JSON.
        String paramsJson = mGson.toJson(params);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);

        Observable observable = providesApiService().edit(requestBody);
        toSubscribe(observable, subscriber);
    }

    /**
     * Reads json/province.json via FileUtils.getJson and parses it with parseData. It then
     * re-serializes the list with Gson and stores it under the shared preferences key
     * local_area_data before returning it. A bad file stores and returns an empty or partial list.
     */
    private ArrayList<AreaBean> initAreaDataByJson() {
        String fileName = "json/province.json";
        String json = FileUtils.getJson(RApplication.getInstance().getApplicationContext(), fileName);
        ArrayList<AreaBean> areaList = parseData(json);//用Gson 转成实体

        Gson gson = new Gson();
        String areaStr = gson.toJson(areaList);
        SharedPreferencesHelper.setSharedString("local_area_data", areaStr);

        return areaList;
    }

    /**
     * Reads every area row ordered by level, splits the rows into provinces and cities, then
     * builds a map whose key order follows the order of the province rows. Example: a province
     * with id 13 and isCenter 0 maps to every city whose parentId is 13, or to an empty list if
     * none match. A province with isCenter 1 maps to a list holding just itself. For each province
     * that is not a center, all cities are scanned.
     */
    private LinkedHashMap<AreaBean, List<AreaBean>> initData() {
        SQLiteDatabase db = new SQLiteAssetHelper(RApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION).getWritableDatabase();
        String[] columns = new String[]{COL_ID, COL_LEVEL, COL_AREA_NAME, COL_PARENT_ID, COL_IS_CENTER};
        LinkedHashMap<AreaBean, List<AreaBean>> mapList = new LinkedHashMap<>();
        List<AreaBean> provinces = new ArrayList<>();
        List<AreaBean> citys = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =
                    db.query(TABLE_NAME, columns, null, null, null, null, COL_LEVEL);
            while (cursor.moveToNext()) {
                AreaBean area = new AreaBean();
                area.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                area.level = cursor.getInt(cursor.getColumnIndex(COL_LEVEL));
                area.areaName = cursor.getString(cursor.getColumnIndex(COL_AREA_NAME));
                area.parentId = cursor.getInt(cursor.getColumnIndex(COL_PARENT_ID));
                area.isCenter = cursor.getInt(cursor.getColumnIndex(COL_IS_CENTER));

                if (area.level == VALUE_LEVEL_PROVINCE) {
                    provinces.add(area);
                } else if (area.level == VALUE_LEVEL_CITY) {
                    citys.add(area);
                }
            }
        } finally {
            // Cursor and database close even if the query or a column read throws; the grouping
            // below works only on the beans already copied out.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        // 直辖市的城市列表只含其自身
        for (AreaBean province : provinces) {
            List<AreaBean> areaCityList = new ArrayList<>();
            if (province.isCenter == 1) {
                areaCityList.add(province);
            } else {
                for (AreaBean city : citys) {
                    // A city whose parentId matches no level-2 row ends up in no list.
                    if (city.parentId == province.id) {
                        areaCityList.add(city);
                    }
                }
            }
            mapList.put(province, areaCityList);
        }

        return mapList;
    }

    /**
     * Converts each element of a JSON array text into an AreaBean with Gson. Any exception is
     * printed and ends parsing, for example text that is not an array or an element that is not an
     * object. The result then holds the beans built before the exception, and the returned list is
     * never null.
     */
    public ArrayList<AreaBean> parseData(String result) {//Gson 解析
        ArrayList<AreaBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                AreaBean entity = gson.fromJson(data.optJSONObject(i).toString(), AreaBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
