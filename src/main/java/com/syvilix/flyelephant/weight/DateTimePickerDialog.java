/*
 * Bottom-anchored dialog holding a date picker and a 24-hour time picker. The constructor pins the
 * window to the bottom at full width and content height. onCreate inflates the pickers, wires
 * cancel to dismiss, and wires confirm to build a Calendar from both pickers, format it and pass
 * the text to the listener before dismissing.
 */
package com.syvilix.flyelephant.weight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syvilix.flyelephant.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom date and time picker. Confirm reports the choice as "yyyy-MM-dd HH:mm", the pattern
 * TimeUtils.string2Millis parses by default.
 */
public class DateTimePickerDialog extends Dialog {

    private OnSelectedLitener onSelectedLitener;

    public DateTimePickerDialog(Activity context, OnSelectedLitener onSelectedLitener) {
        super(context, R.style.Dialog);
        this.onSelectedLitener = onSelectedLitener;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_datetime);
        final DatePicker datePicker = findViewById(R.id.date_picker);
        final TimePicker timePicker = findViewById(R.id.time_picker);
        // This changes only how the picker shows hours; getHour returns 0 to 23 either way.
        timePicker.setIs24HourView(true);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance starts at the current time, and set leaves seconds and milliseconds
                // as they were; the pattern drops both, so the text is not affected.
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so getMonth passes through
                // unchanged; for example, March is 2 and formats as 03. getHour and getMinute need
                // API level 23 or higher.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute());
                // The listener is called before dismiss and without a null check, so it must not
                // be null.
                onSelectedLitener.onSelected(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(calendar.getTime()));
                dismiss();
            }
        });
    }

    public interface OnSelectedLitener {
        void onSelected(String selected);
    }
}
