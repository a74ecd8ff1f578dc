/*
 * Fills a date dialog with a year wheel and a month wheel and writes the chosen month into the
 * user's birthday. init builds the year labels from FIRST_YEAR to the current year and the twelve
 * month labels, and loadData needs those lists to exist when it hands them to the wheels. A
 * selected index maps back by offset: year index i means FIRST_YEAR + i.
 */
package com.alvavex.readerlib.modules.reader.loader;

import android.graphics.Color;
import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.view.CustomDialog;
import com.alvavex.readerlib.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog loader for picking the birthday's year and month on two wheels. OK stores the first day
 * of the chosen month, in milliseconds, as the user's birthday.
 */
public class DateEditLoader extends CustomDialog.DataLoader implements View.OnClickListener {
    private static final int FIRST_YEAR = 1900;
    /**
     * Shown when no birthday is stored yet.
     */
    private static final int DEFAULT_YEAR = 1990;

    private View mOkBtn;
    private WheelView mYearView;
    private WheelView mMonthView;
    private List<String> mYears;
    private List<String> mMonths;
    private User mUser;

    public DateEditLoader(User user) {
        this.mUser = user;
    }

    @Override
    protected void configViews() {
        super.configViews();
        mYearView = (WheelView) view.findViewById(R.id.dialog_edit_date_year);
        mMonthView = (WheelView) view.findViewById(R.id.dialog_edit_date_month);
        mOkBtn = view.findViewById(R.id.dialog_common_bottom_ok_btn);
        initWheelView(mYearView, false);
        initWheelView(mMonthView, true);
    }

    private void initWheelView(WheelView wheelView, boolean cycle) {
        int selectedColor = RApplication.getInstance().getResources().getColor(R.color.write_note);
        int textColor = RApplication.getInstance().getResources().getColor(R.color.black);
        wheelView.setTextColor(selectedColor, textColor);
        wheelView.setTextSize(18);
        // Months wrap around; years stop at the first and the current year.
        wheelView.setCycleDisable(!cycle);

        WheelView.LineConfig config = new WheelView.LineConfig();
        config.setColor(Color.BLACK);
        wheelView.setLineConfig(config);
    }

    @Override
    protected void init() {
        super.init();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        mYears = new ArrayList<>();
        for (int year = FIRST_YEAR; year <= currentYear; year++) {
            mYears.add(year + "年");
        }
        mMonths = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            mMonths.add(month + "月");
        }
        mOkBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        int year = DEFAULT_YEAR;
        int month = 1;
        // A birthday of 0 counts as unset, and the month then defaults to January.
        if (mUser.birthday != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mUser.birthday);
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added here to get a 1-based month and
            // subtracted again for the wheel index.
            month = calendar.get(Calendar.MONTH) + 1;
        }
        // Clamps a year outside the list: a year before FIRST_YEAR selects index 0, and a year
        // after the current one selects the last entry.
        int yearIndex = Math.max(0, Math.min(year - FIRST_YEAR, mYears.size() - 1));
        mYearView.setItems(mYears, yearIndex);
        mMonthView.setItems(mMonths, month - 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_common_bottom_ok_btn) {
            // With no result listener the tap does nothing and the user is left unchanged.
            if (mOnEditResult != null) {
                Calendar calendar = Calendar.getInstance();
                // clear zeroes every field, so the stored value is midnight on day 1 of the month,
                // in the default time zone.
                calendar.clear();
                // The month index goes to Calendar unchanged, since both count from 0: index 2 is
                // the "3月" entry, which is March.
                calendar.set(FIRST_YEAR + mYearView.getSelectedIndex(), mMonthView.getSelectedIndex(), 1);
                mUser.birthday = calendar.getTimeInMillis();
                mOnEditResult.onResult(mUser);
            }
        }
    }
}
