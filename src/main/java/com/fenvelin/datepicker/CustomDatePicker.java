/*
 * Shows a bottom dialog with five NumberPicker wheels (year, month, day, hour, minute) whose
 * ranges stay inside the begin–end window given to the constructor. The constructor builds the
 * view tree in code and parses both bounds. show clamps the starting time into that window and
 * calls refresh, and every wheel change calls refresh again with all five current values. refresh
 * narrows a wheel to a bound only while all higher wheels sit on that bound's value. The confirm
 * button reports the selection through Callback as epoch milliseconds.
 */
package com.fenvelin.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的日期时间选择框：年、月、日（可选时、分）滚轮，只能选 begin 到 end 之间的时间。
 */
public class CustomDatePicker implements NumberPicker.OnValueChangeListener {
    /**
     * Calendar field for each wheel index, used by field(); the index order must match pickers,
     * columns and UNITS.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};
    private final Callback callback;
    private final Calendar begin = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker[] pickers = new NumberPicker[5];
    /**
     * Each wheel's column (picker plus unit label); hour and minute columns are hidden as a whole
     * when precise time is off.
     */
    private final View[] columns = new View[5];
    /**
     * Decides both the pattern show() parses with and whether selectedMillis() keeps hour and
     * minute, so set it before show().
     */
    private boolean canShowPreciseTime;
    private boolean scrollLoop = true;

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    /** beginDateStr、endDateStr 为 yyyy-MM-dd HH:mm（后面多余的秒被忽略）。 */
    public CustomDatePicker(Context context, Callback callback, String beginDateStr, String endDateStr) {
        this.callback = callback;
        // Bounds are always parsed with minutes; an unparsable string yields 0, which puts that
        // bound at the epoch.
        begin.setTimeInMillis(DateFormatUtils.str2Long(beginDateStr, true));
        end.setTimeInMillis(DateFormatUtils.str2Long(endDateStr, true));
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context, "取消", 0xFF999999, dp);
        TextView title = barText(context, "选择时间", 0xFF333333, dp);
        title.setGravity(Gravity.CENTER);
        TextView ok = barText(context, "确定", 0xFFE8546B, dp);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 0, 0, (int) (16 * dp));
        for (int i = 0; i < 5; i++) {
            LinearLayout column = new LinearLayout(context);
            column.setGravity(Gravity.CENTER_VERTICAL);
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(this);
            if (i > 0) {
                // Year stays unpadded; the other wheels show two digits, e.g. 5 as 05.
                picker.setFormatter(value -> String.format(Locale.CHINA, "%02d", value));
            }
            column.addView(picker);
            TextView unit = new TextView(context);
            unit.setText(UNITS[i]);
            unit.setTextColor(0xFF333333);
            column.addView(unit);
            // The year column gets weight 1.3 against 1 for the rest, so it is wider than the
            // two-digit columns.
            row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 1.3f : 1));
            pickers[i] = picker;
            columns[i] = column;
        }
        root.addView(row);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        ok.setOnClickListener(v -> {
            callback.onTimeSelected(selectedMillis());
            dialog.dismiss();
        });
        // Date-only and animated by default; both can be changed before show().
        setCanShowPreciseTime(false);
        setCanShowAnim(true);
    }

    private static TextView barText(Context context, String text, int color, float dp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        return tv;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** 是否可以选择时、分；不能时只选到日。 */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
        columns[3].setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        columns[4].setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
    }

    /** 滚轮到头是否循环。 */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
        for (NumberPicker picker : pickers) picker.setWrapSelectorWheel(scrollLoop);
    }

    /** 弹出与收起是否带滑动动画。 */
    public void setCanShowAnim(boolean canShowAnim) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(canShowAnim ? android.R.style.Animation_InputMethod : 0);
        }
    }

    /** 以 dateStr 为初始选中时间弹出，超出范围时取最近的边界。 */
    public void show(String dateStr) {
        long time = DateFormatUtils.str2Long(dateStr, canShowPreciseTime);
        // Clamps into the window: a string before begin, or an unparsable one (0), starts at
        // begin.
        time = Math.max(begin.getTimeInMillis(), Math.min(end.getTimeInMillis(), time));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int[] values = new int[5];
        for (int i = 0; i < 5; i++) values[i] = field(c, i);
        refresh(values);
        dialog.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int[] values = new int[5];
        // Reads all five wheels, hidden hour and minute included, so refresh can re-check every
        // range after any change.
        for (int i = 0; i < 5; i++) values[i] = pickers[i].getValue();
        refresh(values);
    }

    /** 按已选的上级值重算每个滚轮的范围并把值夹在范围内。 */
    private void refresh(int[] values) {
        // Each flag stays true only while every wheel so far equals the matching begin or end
        // field.
        boolean atBegin = true, atEnd = true;
        for (int i = 0; i < 5; i++) {
            // Ranges used when no bound applies are month 1–12, day 1 to month length, hour 0–23
            // and minute 0–59. Year's placeholder 0..0 is always replaced because both flags start
            // true.
            int min = i == 2 ? 1 : i == 1 ? 1 : 0;
            int max;
            if (i == 2) {
                Calendar c = Calendar.getInstance();
                c.clear();
                // Day count of the month already chosen, e.g. year 2024 month 2 gives 29.
                c.set(values[0], values[1] - 1, 1);
                max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                max = new int[]{0, 12, 0, 23, 59}[i];
            }
            if (atBegin) {
                min = field(begin, i);
            }
            if (atEnd) {
                max = field(end, i);
            }
            values[i] = Math.max(min, Math.min(max, values[i]));
            // Example: with begin 2020-03-15, year 2020 and month 3 keep atBegin true, so day
            // starts at 15; picking month 4 clears it and day starts at 1.
            atBegin &= values[i] == field(begin, i);
            atEnd &= values[i] == field(end, i);
            NumberPicker picker = pickers[i];
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(values[i]);
            // Re-applied after each new range so the loop setting holds for it.
            picker.setWrapSelectorWheel(scrollLoop);
        }
    }

    private long selectedMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() first zeroes hour and minute, so in date-only mode the result is midnight of the
        // chosen day.
        c.set(pickers[0].getValue(), pickers[1].getValue() - 1, pickers[2].getValue());
        if (canShowPreciseTime) {
            c.set(Calendar.HOUR_OF_DAY, pickers[3].getValue());
            c.set(Calendar.MINUTE, pickers[4].getValue());
        }
        return c.getTimeInMillis();
    }

    /** 第 i 个滚轮对应的日历值，月份从 1 起。 */
    private static int field(Calendar c, int i) {
        // Calendar.MONTH counts from 0, so month is shifted by one to match the wheel's 1–12.
        return i == 1 ? c.get(Calendar.MONTH) + 1 : c.get(FIELDS[i]);
    }
}
