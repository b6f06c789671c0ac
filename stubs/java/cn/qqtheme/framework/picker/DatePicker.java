// Stand-in for AndroidPicker's DatePicker: a year-month-day picker view (the platform DatePicker) with zero-padded results.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePicker {
    private final android.widget.DatePicker mPicker;
    private OnWheelListener mOnWheelListener;
    private int mStartYear = 1900;
    private int mYear;
    private int mMonth;
    private int mDay;

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    /**
     * This builds the platform date widget and shows no dialog, whereas AndroidPicker's DatePicker
     * is a popup opened with show(); callers must place getContentView() themselves.
     */
    public DatePicker(Activity activity) {
        mPicker = new android.widget.DatePicker(activity);
        mYear = mPicker.getYear();
        mMonth = mPicker.getMonth();
        mDay = mPicker.getDayOfMonth();
        mPicker.setOnDateChangedListener((view, year, month, day) -> {
            if (mOnWheelListener != null) {
                if (year != mYear) {
                    mOnWheelListener.onYearWheeled(year - mStartYear, getSelectedYear());
                }
                if (month != mMonth) {
                    mOnWheelListener.onMonthWheeled(month, getSelectedMonth());
                }
                if (day != mDay) {
                    mOnWheelListener.onDayWheeled(day - 1, getSelectedDay());
                }
            }
            mYear = year;
            mMonth = month;
            mDay = day;
        });
    }

    public void setTopPadding(int topPadding) {
        mPicker.setPadding(0, topPadding, 0, 0);
    }

    /** Months are 1-based, as in the callbacks. */
    public void setRangeStart(int year, int month, int day) {
        mStartYear = year;
        mPicker.setMinDate(new GregorianCalendar(year, month - 1, day).getTimeInMillis());
    }

    public void setRangeEnd(int year, int month, int day) {
        mPicker.setMaxDate(new GregorianCalendar(year, month - 1, day).getTimeInMillis());
    }

    public void setSelectedItem(int year, int month, int day) {
        mPicker.updateDate(year, month - 1, day);
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        mOnWheelListener = onWheelListener;
    }

    public String getSelectedYear() {
        return String.format(Locale.ROOT, "%04d", mPicker.getYear());
    }

    public String getSelectedMonth() {
        return String.format(Locale.ROOT, "%02d", mPicker.getMonth() + 1);
    }

    public String getSelectedDay() {
        return String.format(Locale.ROOT, "%02d", mPicker.getDayOfMonth());
    }

    public View getContentView() {
        return mPicker;
    }
}
