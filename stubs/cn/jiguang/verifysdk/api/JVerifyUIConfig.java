// Stand-in for the Jiguang verification SDK (sign-in service, not served): one-tap login is not available here.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the one-tap page settings; the page itself is never shown here. */
public class JVerifyUIConfig {
    private final Map<String, Object> values;
    private final List<View> customViews;

    private JVerifyUIConfig(Builder b) {
        values = new HashMap<>(b.values);
        customViews = new ArrayList<>(b.customViews);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<View> customViews = new ArrayList<>();

        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAuthBGImgPath(String v) {
            return set("authBGImgPath", v);
        }

        public Builder setStatusBarHidden(boolean v) {
            return set("statusBarHidden", v);
        }

        public Builder setNavHidden(boolean v) {
            return set("navHidden", v);
        }

        public Builder setNavTransparent(boolean v) {
            return set("navTransparent", v);
        }

        public Builder setLogoWidth(int v) {
            return set("logoWidth", v);
        }

        public Builder setLogoHeight(int v) {
            return set("logoHeight", v);
        }

        public Builder setLogoHidden(boolean v) {
            return set("logoHidden", v);
        }

        public Builder setLogoImgPath(String v) {
            return set("logoImgPath", v);
        }

        public Builder setLogoOffsetY(int v) {
            return set("logoOffsetY", v);
        }

        public Builder setLogoOffsetX(int v) {
            return set("logoOffsetX", v);
        }

        public Builder setNumberColor(int v) {
            return set("numberColor", v);
        }

        public Builder setNumFieldOffsetY(int v) {
            return set("numFieldOffsetY", v);
        }

        public Builder setNumberSize(int v) {
            return set("numberSize", v);
        }

        public Builder setNumberTextBold(boolean v) {
            return set("numberTextBold", v);
        }

        public Builder setSloganTextColor(int v) {
            return set("sloganTextColor", v);
        }

        public Builder setSloganOffsetY(int v) {
            return set("sloganOffsetY", v);
        }

        public Builder setSloganTextSize(int v) {
            return set("sloganTextSize", v);
        }

        public Builder setLogBtnText(String v) {
            return set("logBtnText", v);
        }

        public Builder setLogBtnTextColor(int v) {
            return set("logBtnTextColor", v);
        }

        public Builder setLogBtnImgPath(String v) {
            return set("logBtnImgPath", v);
        }

        public Builder setLogBtnHeight(int v) {
            return set("logBtnHeight", v);
        }

        public Builder setLogBtnOffsetY(int v) {
            return set("logBtnOffsetY", v);
        }

        public Builder setPrivacyState(boolean v) {
            return set("privacyState", v);
        }

        public Builder setAppPrivacyColor(int base, int link) {
            return set("appPrivacyColor", new int[]{base, link});
        }

        public Builder setUncheckedImgPath(String v) {
            return set("uncheckedImgPath", v);
        }

        public Builder setCheckedImgPath(String v) {
            return set("checkedImgPath", v);
        }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> v) {
            return set("privacyBeans", v);
        }

        public Builder setPrivacyWithBookTitleMark(boolean v) {
            return set("privacyWithBookTitleMark", v);
        }

        /**
         * The Toast argument is ignored in this stub, which records only the flag, whereas the
         * real SDK shows that toast when login is tapped with the privacy box unchecked.
         */
        public Builder enableHintToast(boolean enable, Toast toast) {
            return set("hintToast", enable);
        }

        public Builder setPrivacyCheckboxSize(int v) {
            return set("privacyCheckboxSize", v);
        }

        public Builder setPrivacyMarginL(int v) {
            return set("privacyMarginL", v);
        }

        public Builder setPrivacyMarginR(int v) {
            return set("privacyMarginR", v);
        }

        public Builder setPrivacyTextSize(int v) {
            return set("privacyTextSize", v);
        }

        /**
         * The finishFlag and click callback are dropped in this stub, so the callback never fires,
         * unlike the real SDK, which calls it when the view is clicked and closes the page when
         * finishFlag is true.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
