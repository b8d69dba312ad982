package com.fenvelin.wewedding;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenvelin.datepicker.CustomDatePicker;
import com.fenvelin.datepicker.DateFormatUtils;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.util.LunarCalendarlUtils;

public class InvitationMode extends AppCompatActivity implements View.OnClickListener {

    private InvitationModel invitationModel;
    private Handler mHander = new Handler();
    private Runnable mCounter;
    private int numberTemp;
    private boolean isBuild;
    private LongImageAdapter longImageAdapter;
    private RelativeLayout relaLoading;


    class LongImageAdapter extends BaseAdapter {
        private CustomDatePicker mTimerPicker;
        Activity mAcity;
        int maxWidth;

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list contents shift.
            return position;
        }



        private void closeLoadingDialog() {
            // The loading view is hidden only once numberTemp drops below 1. mCounter is then
            // posted after 100 ms unless isBuild is set.
            if (numberTemp < 1) {
                relaLoading.setVisibility(View.GONE);
                if (!isBuild) {
                    mHander.postDelayed(mCounter, 100);
                }

            }
        }

        private Drawable getBackground(String backgroundColor, double borderRadius) {

            // Empty text, "transparent", or any length other than 7 falls back to fully
            // transparent white.
            String backgroundColorTV = TextUtils.isEmpty(backgroundColor)
                    || backgroundColor.equals("transparent")
                    || backgroundColor.length() != 7 ? "#00ffffff" : backgroundColor;

            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setColor(Color.parseColor(backgroundColorTV));

            // The radius is truncated to whole pixels.
            bgDrawable.setCornerRadius((int) borderRadius);
            return bgDrawable;
        }


        /**
         * One value rounds every corner. Four comma-separated values set the corners clockwise
         * from top-left. A value that is not a number throws NumberFormatException.
         */
        private float[] getRadiusArr(String borderRadius) {
            String[] split = borderRadius.split(",");
            float[] outerRadii;
            if (split.length == 4) {
                float topLeft = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[0]), maxWidth);
                float topRight = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[1]), maxWidth);
                float bottomRight = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[2]), maxWidth);
                float bottomLeft = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[3]), maxWidth);
                // GradientDrawable reads outer radii as x,y pairs, so each corner value appears
                // twice.
                outerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            } else {
                float radius = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(borderRadius), maxWidth);
                outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            }
            return outerRadii;
        }

        /**
         * Builds #AARRGGBB colors by inserting an alpha byte after the '#'. Colors must be #RRGGBB
         * and opacities fractions from 0 to 1. A '|' splits start and end values; without one,
         * both ends use the same value.
         */
        private int[] parserColorNum(String ColorNum, String ColorNumOpacity) {

            String endColor;
            String startColor;
            String endColorOpacity;
            String startColorOpacity;
            String[] StartAndEndColor = new String[2];

            if (ColorNum.contains("|")) {
                StartAndEndColor = ColorNum.split("[|]");
            } else {
                StartAndEndColor[0] = ColorNum;
                StartAndEndColor[1] = ColorNum;
            }
            if (ColorNumOpacity.contains("|")) {
                String[] StartAndEndColorOpacity = ColorNumOpacity.split("[|]");
                startColorOpacity = StartAndEndColorOpacity[0];
                endColorOpacity = StartAndEndColorOpacity[1];
            } else {
                startColorOpacity = ColorNumOpacity;
                endColorOpacity = ColorNumOpacity;
            }

            //开始色高低位补位
            startColor = new StringBuilder(StartAndEndColor[0]).insert(1, Integer.toHexString((int) (Double.parseDouble(startColorOpacity) * 255)).length() == 1 ? "0" + Integer.toHexString((int) (Double.parseDouble(startColorOpacity) * 255)) : Integer.toHexString((int) (Double.parseDouble(startColorOpacity) * 255))).toString();
            //结束色高低位补位
            endColor = new StringBuilder(StartAndEndColor[1]).insert(1, Integer.toHexString((int) (Double.parseDouble(endColorOpacity) * 255)).length() == 1 ? "0" + Integer.toHexString((int) (Double.parseDouble(endColorOpacity) * 255)) : Integer.toHexString((int) (Double.parseDouble(endColorOpacity) * 255))).toString();
            int[] colorInt = new int[2];
            colorInt[0] = Color.parseColor(startColor);
            colorInt[1] = Color.parseColor(endColor);
            return colorInt;
        }

        private int getTextAlignment(String mTamplate) {
            // Values other than left, center and right fall back to START. A null value throws
            // NullPointerException from the string switch.
            int result = Gravity.START;
            switch (mTamplate) {
                case "left":
                    result = Gravity.START;
                    break;
                case "center":
                    result = Gravity.CENTER_HORIZONTAL;
                    break;
                case "right":
                    result = Gravity.END;
                    break;
            }
            return result;
        }

        private void initTimerPicker(InvitationModel.PagesDTO.ElementsDTO item) {
            String now = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
            // The picker allows times from now up to a fixed latest bound.
            mTimerPicker = new CustomDatePicker(mAcity, new CustomDatePicker.Callback() {
                @Override
                public void onTimeSelected(long timestamp) {
                    String time = DateFormatUtils.long2Str(timestamp, true);
                    longImageAdapter.notifyDataSetChanged();

                    // Every time, calendar and countdown element on every page gets the same
                    // chosen time. Elements of the picked item's type get updateNotice.
                    invitationModel.getPages().forEach(pagesDTO -> {
                        pagesDTO.getElements().forEach(elementsDTO -> {
                            if (elementsDTO.getType().equals("timePicker") || elementsDTO.getType().equals("calendar") || elementsDTO.getType().equals("countdown")) {
                                elementsDTO.setValue(time);
                            }
                            if (elementsDTO.getType().equals(item.getType())) {
                                updateNotice(elementsDTO);
                            }
                            if (elementsDTO.getType().equals("timeLunarPicker")) {
                                // The lunar text is built from the date-only form of the chosen
                                // timestamp.
                                String time_0 = DateFormatUtils.long2Str(timestamp, false);
                                LunarCalendarlUtils lunarCalendarlUtils = new LunarCalendarlUtils();
                                lunarCalendarlUtils.initLunarCalendarInfo(time_0);
                                elementsDTO.setValue(lunarCalendarlUtils.getGanZhiYear() + "年 " + lunarCalendarlUtils.getLunarMonth() + "月" + lunarCalendarlUtils.getLunarDay() + "日 (星期" + DateFormatUtils.long2week(timestamp) + ")");
                            }
                        });
                    });

                    // Runs only after every page has been updated.
                    SaveShareTempData();


                }
            }, now, "2040-12-31 23:59:00");
            mTimerPicker.setCancelable(true);
            mTimerPicker.setCanShowPreciseTime(true);
            mTimerPicker.setScrollLoop(true);
            mTimerPicker.setCanShowAnim(true);

        }


        /**
         * Keeps a button together with the constraint layout params it is placed with.
         */
        class ModeButton {
            Button btn;
            ConstraintLayout.LayoutParams layoutParams;

            public ModeButton(Button mButton, ConstraintLayout.LayoutParams mLayoutParams) {
                btn = mButton;
                layoutParams = mLayoutParams;
            }
        }

    }


    public interface OnCallBackDialog {
        void callBack(boolean isFinish);

    }


}
