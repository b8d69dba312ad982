/*
 * Shows one unit (days, hours, minutes or seconds) of the time left until a target date as a
 * styled box of digits with a unit label. The constructor parses the target and computes the
 * value, builds the box from the element's childStyles, then starts a one-second timer. Each tick
 * recomputes the value on the timer thread and posts the digit text update to handler. Attaching
 * to a window starts the timer if none is running, and detaching cancels it.
 */
package com.fenvelin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvelin.modle.InvitationModel;
import com.fenvelin.publics.SceeanUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DownTimerView extends LinearLayout {

    /**
     * Null only between onDetachedFromWindow and the next onAttachedToWindow; that null check
     * decides whether a new timer is started.
     */
    private Timer timer;
    /**
     * 0 days, 1 hours, 2 minutes, 3 seconds; any other value leaves unitValue unchanged and labels
     * the box as seconds.
     */
    private int numType;
    private String timerStr;
    /**
     * Written by prserTimer on the constructing thread and later on the timer thread, then read in
     * the Runnable posted to handler.
     */
    private int unitValue = 0;
    private int maxWidth = 0;
    private InvitationModel.PagesDTO.ElementsDTO  elementsDTO;
    /**
     * tv0 shows character 0 of the zero-padded value, tv1 character 1, and so on; only as many are
     * created as that string has characters when init runs.
     */
    private TextView tv0,tv1,tv2,tv3;

    public DownTimerView(Context context,String timer, int numType , InvitationModel.PagesDTO.ElementsDTO  elementsDTO,int maxWidth) {
        super(context);
        this.timerStr = timer;
        this.numType = numType;
        this.elementsDTO = elementsDTO;
        this.maxWidth = maxWidth;
        // prserTimer must run before init so unitValue already holds the value the digit views
        // are built from.
        prserTimer();
        if (getChildCount() == 0) {
            init();
        }
        // The timer already exists by the time the view is attached, so onAttachedToWindow does
        // not start a second one.
        startTimerStart();
    }

    public void init(){

        // Each box is square, both sides taken from gSc with 56.0; the 12.0 margin goes below the
        // box when childStyles orientation is "vertical", otherwise to its right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                SceeanUtil.gSc(getContext(),56.0,maxWidth),
                SceeanUtil.gSc(getContext(),56.0,maxWidth));
        if (elementsDTO.getChildStyles().getOrientation().equals("vertical")){
            layoutParams.bottomMargin = SceeanUtil.gSc(getContext(), 12.0,maxWidth);
        }else {
            layoutParams.rightMargin = SceeanUtil.gSc(getContext(), 12.0,maxWidth);
        }

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // "style2" keeps square corners; any other subType uses a corner radius as large as the
        // box side.
        if(elementsDTO.getChildStyles().getSubType().equals("style2")){
            gradientDrawable.setGradientRadius(0);
        }else {
            gradientDrawable.setCornerRadius(SceeanUtil.gSc(getContext(), 56.0,maxWidth));
        }
        // "transparent" is replaced by a hex colour with alpha 00; the change is written back into
        // the shared style object.
        if ("transparent".equals(elementsDTO.getChildStyles().getBorderColor())) {
            elementsDTO.getChildStyles().setBorderColor("#00ffffff");
        }
        if ("transparent".equals(elementsDTO.getChildStyles().getBackgroundColor())) {
            elementsDTO.getChildStyles().setBackgroundColor("#00ffffff");
        }

        // 把透明度作为两位十六进制插入到 "#" 之后
        StringBuilder stringBuilder = new StringBuilder(elementsDTO.getChildStyles().getBackgroundColor());
        // Opacity text in 0..1 scaled to 0..255 and truncated, e.g. "0.5" gives 127, hex "7f",
        // turning "#ffffff" into "#7fffffff"; 0.04 gives 10, hex "a", padded to "0a". This expects
        // a "#RRGGBB" background, so the result has the "#AARRGGBB" form.
        String opacity = Integer.toHexString((int) (Double.parseDouble(elementsDTO.getChildStyles().getBackgroundOpacity()) * 255.0));
        stringBuilder.insert(1,opacity.length() == 1 ? "0" + opacity:opacity);
        gradientDrawable.setColor(Color.parseColor(stringBuilder.toString()));
        gradientDrawable.setStroke(SceeanUtil.gSc(getContext(), elementsDTO.getChildStyles().getBorderWidth(), maxWidth)
                , Color.parseColor(elementsDTO.getChildStyles().getBorderColor()));

        linearLayout.setBackground(gradientDrawable);
        LinearLayout viewGroup = new LinearLayout(getContext());
        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Values under 10 get a leading zero, so there are at least two digits; 7 gives "07", 123
        // gives "123".
        String time = (unitValue < 10 ? "0" + unitValue : unitValue +"");

        // Although the loop runs backwards, each character lands in the field for its own index
        // and views are added tv0 first, so the digits read left to right; a fifth character
        // onward has no field and is not shown.
        for (int i = time.length() -1; i >= 0; i--) {

            TextView textView = new TextView(getContext());
            textView.setText("" + time.charAt(i));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(getContext(), 20.0, maxWidth * 2.8));
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setTextColor(Color.parseColor(elementsDTO.getChildStyles().getColor()));
            if (i == 0){
                tv0 = textView;
            }else if(i == 1) {
                tv1 = textView;
            }else if(i == 2){
                tv2 = textView;
            }else if(i == 3){
                tv3 = textView;
            }
        }
        if(tv0  != null){
            viewGroup.addView(tv0);
        }
        if(tv1  != null){
            viewGroup.addView(tv1);
        }
        if(tv2  != null){
            viewGroup.addView(tv2);
        }
        if(tv3  != null){
            viewGroup.addView(tv3);
        }
        linearLayout.addView(viewGroup, lp);
        TextView textView = new TextView(getContext());
        // Unit characters for numType 0, 1 and 2, and the seconds character for any other value.
        textView.setText(numType == 0 ? "天" : numType == 1 ? "时" : numType ==2? "分" : "秒");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor(elementsDTO.getChildStyles().getColor()));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(getContext(), 12.0, maxWidth * 2.8));
        linearLayout.addView(textView);

        addView(linearLayout,layoutParams);
    }

    /**
     * Field initialisers run before the constructor body, so handler exists when the constructor
     * starts the timer; it posts to the looper of the thread that built the view.
     */
    private Handler handler = new Handler();

    /**
     * Tries "yyyy-MM-dd HH:mm" first, then "yyyy/MM/dd HH:mm", both in the default time zone; if
     * neither parses, a RuntimeException escapes, from the constructor or from the timer thread.
     */
    void prserTimer(){
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = Objects.requireNonNull(simpleDateFormat.parse(timerStr));
        } catch (ParseException e) {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            try {
                date = Objects.requireNonNull(simpleDateFormat.parse(timerStr));
            } catch (ParseException ex) {
                throw new RuntimeException(ex);
            }
        }

        // Both times are cut to whole seconds, and a target already passed clamps the difference
        // to 0, so every unit then shows 00.
        long targetSeconds = date.getTime() / 1000;
        Calendar calendar = Calendar.getInstance();
        long nowSeconds = calendar.getTimeInMillis() / 1000;

        long diffTime = targetSeconds - nowSeconds;
        if (diffTime < 0){
            diffTime = 0;
        }
        if (numType == 0){
            // Example for 93784 s left: days 93784 / 86400 = 1; hours 7384 / 3600 = 2; minutes 184
            // / 60 = 3; seconds 93784 % 60 = 4.
            unitValue= (int) (diffTime / 60 /60 /24);
        }else if (numType == 1){
            unitValue = (int) (diffTime % (60 * 60 * 24) / 60 / 60);
        }else if (numType == 2){
            unitValue = (int) (diffTime % (60 * 60) / 60);
        }else if (numType == 3){
            unitValue = (int) (diffTime % (60 ) );
        }

    }


    /**
     * A daemon Timer runs first after 1 s, then every 1 s; only the calculation runs on the timer
     * thread, while the TextView changes are posted through handler.
     */
    void  startTimerStart(){
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                prserTimer();
                Log.d("TAG", "run: "+ unitValue);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same zero padding as init, so each character index maps to
                            // the digit view built for it.
                            String time = (unitValue < 10 ? "0" + unitValue : unitValue +"");

                            for (int i = time.length() -1; i >= 0; i--) {
                                if(i == 0) {
                                    tv0.setText("" + time.charAt(i));
                                }else if (i == 1){
                                    tv1.setText("" + time.charAt(i));
                                }else if (i == 2){
                                    tv2.setText("" + time.charAt(i));
                                }else if (i == 3){
                                    tv3.setText("" + time.charAt(i));
                                }
                            }
                        }
                    });

            }
        },1000,1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the ticks that a detach stopped.
        if (timer == null) {
            startTimerStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further ticks, and clearing the field lets the next attach start a new
        // timer; a timer always exists here because the constructor starts one.
        timer.cancel();
        timer = null;
    }

}
