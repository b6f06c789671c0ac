/*
 * Shows a bottom-anchored, full-width dialog with a year/month/day wheel picker that spans year
 * 1900, month 1, day 1 through the current day, and reports the chosen date as a hyphen-joined
 * year-month-day string. The constructor positions and sizes the window, and onCreate builds the
 * picker and buttons through init. The wheel listener keeps curString in step with each wheel that
 * turns. Confirm rebuilds the string from the picker's current selection, passes it to the
 * OnSelectedLitener and closes the dialog, while cancel only closes it.
 */
package com.syvilix.flyelephant.weight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.syvilix.flyelephant.R;

import java.util.Calendar;

public class DateSelectorDialog extends Dialog {


    private Activity context;
    private OnSelectedLitener onSelectedLitener;
    private View view;
    private TextView btnCancel;
    private TextView btnConfirm;
    /**
     * These fields start from today's date, and one is added to Calendar.MONTH because it counts
     * months from zero.
     */
    private String curYear = Calendar.getInstance().get(Calendar.YEAR)+"";
    private String curMonth =( Calendar.getInstance().get(Calendar.MONTH)+1)+"";
    private String curDay =Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+ "";
    /**
     * Parts are joined without zero padding, so month 3 and day 9 appear as "3" and "9".
     */
    private String curString = curYear+"-"+curMonth+"-"+curDay;
    /**
     * The listener must be non-null, since confirm calls it without a check.
     */
    public DateSelectorDialog(Activity context,OnSelectedLitener onSelectedLitener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.onSelectedLitener = onSelectedLitener;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        //去掉这句， 设置background 时，4个角不是纯圆角
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        //布局填充整个屏幕宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //布局的高度根据里面的内容适当的高
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Neither a back press nor a tap outside closes the dialog, so only the cancel and confirm
        // buttons dismiss it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built here rather than in the constructor, so init runs once, when the
        // dialog is first created on show.
        init();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_selector, null);
        btnCancel = view.findViewById(R.id.nest_back);
        btnConfirm = view.findViewById(R.id.nest_confirm);

        final DatePicker picker = new DatePicker(context);
        picker.setTopPadding(15);
        // This is the lower bound of the range; the upper bound is set below to today, so no
        // future date can be picked.
        picker.setRangeStart(1900, 1, 1);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Adding one turns Calendar's zero-based month into the 1 to 12 month the picker takes,
        // matching the month 1 used for the range start.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        picker.setRangeEnd(year,month, day);
        picker.setSelectedItem(year,month,day);
        // Each handler stores the new value of the wheel that turned and rebuilds curString from
        // it plus the picker's other two selections.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                curYear = year;
                curString = year+"-"+picker.getSelectedMonth()+"-"+picker.getSelectedDay();
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                curMonth =month;
                curString = picker.getSelectedYear()+"-"+curMonth+"-"+picker.getSelectedDay();
            }

            @Override
            public void onDayWheeled(int index, String day) {
                curDay = day;
                curString = picker.getSelectedYear()+"-"+picker.getSelectedMonth()+"-"+curDay;
            }
        });
        ViewGroup viewGroup = view.findViewById(R.id.wheelview_container);
        // The picker's own view is placed inside the inflated layout's container, so the layout
        // supplies the buttons around it.
        viewGroup.addView(picker.getContentView());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string is rebuilt from the picker's live selection, so the result is right
                // even when no wheel event fired, such as when the user confirms today's
                // preselected date.
                curString = picker.getSelectedYear()+"-"+picker.getSelectedMonth()+"-"+picker.getSelectedDay();
                onSelectedLitener.onSelected(curString);
                dismiss();

            }
        });
        setContentView(view);
    }


    /**
     * The callback is called once per confirm, with the date string, before the dialog is
     * dismissed.
     */
    public interface OnSelectedLitener {
        void onSelected(String result);

    }
}
