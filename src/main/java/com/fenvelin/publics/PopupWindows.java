/*
 * Builds the app's modal popups on top of an Activity window and reports button presses back
 * through OnCallBackPopupWindow. Each show method inflates a layout and passes a new focusable
 * PopupWindow to initPopShowConfing, which dims the activity and shows the popup. It then wires
 * the buttons to dismiss and usually to call the listener with true or false, and sets a dismiss
 * listener that calls closeInitPopShowConfing to restore full opacity. Shared static state links
 * showPopupWindowImagePro to later setPopProgress calls, and a shared Handler lets the captcha
 * JavaScript bridge dismiss its popup after a delay. showShareWeix sends web-page links to WeChat,
 * with a thumbnail taken from a view or downloaded on a worker thread.
 */
package com.fenvelin.publics;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.util.ShareUtil;
import com.fenvelin.view.ZoomImageView;
import com.luck.picture.lib.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stateless apart from the static fields below, so every method is static and each popup lives
 * only in its local variables and listener closures.
 */
public class PopupWindows {
    /**
     * Progress popup opened by showPopupWindowImagePro and dismissed by setPopProgress once
     * progress reaches 100; a later showPopupWindowImagePro call replaces the reference.
     */
    private static PopupWindow popupWindowPorgross;
    private static PopupWindow popupWindow;
    private  static ZoomImageView zoomImageViewPlus;
   /**
    * Views of the current progress popup, cached here so setPopProgress can update them without a
    * reference to the layout.
    */
   private static ProgressBar progressBar;
   private static TextView tvProD;
    public static  OnCallBackPopupWindow OnCallBackPopupWindow;
    /**
     * Created when the class initialises and bound to that thread's Looper;
     * TencentCaptchaJsInterface posts its delayed dismiss through it, because its bridge methods
     * do not run on the UI thread.
     */
    private static android.os.Handler handler = new android.os.Handler();
    private static int checkPoss = -1;
    /**
     * Result contract for these popups: ok is true for the confirming button and false for the
     * declining one, and content carries entered text or the captcha result string, otherwise
     * null.
     */
    public interface OnCallBackPopupWindow {
        void callBack(boolean ok, String content);

    }

    /**
     * Callback shape that reports a Matrix instead of text, for image-positioning results.
     */
    public interface OnCallBackPopupWindowImage {
        void callBack(boolean ok, Matrix matrix);
    }

    /**
     * Centered prompt with three buttons. Close only dismisses, cancel clears the stored
     * invitation through SharePreFerencesInter.cleanInvitation before dismissing, and the continue
     * button reports true. Every path goes through dismiss, so the dismiss listener restores the
     * activity's opacity.
     */
    public static void showPopupWindowBuild(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_pop_build, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_build_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_build_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs before dismiss, so the stored invitation is already gone by the
                // time the dismiss listener fires.
                SharePreFerencesInter.cleanInvitation(activity);
                popupWindows.dismiss();
            }
        });
        // The listener is called before dismiss, so it runs while the popup is still showing and
        // the activity is still dimmed.
        contentView.findViewById(R.id.btn_invitation_pop_build_nextbuild).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
                popupWindows.dismiss();
            }
        });
    }

    /**
     * Inflates from the given context but dims and anchors to the activity's window. The
     * my-invitation button dismisses first and then reports true; close dismisses without calling
     * the listener.
     */
    public static void showPopupWindowCeilling(final Activity activity, Context context, View view, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.invitation_pop_ceilling, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        contentView.findViewById(R.id.btn_invitation_pop_myInvi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });

    }

    /**
     * Save-confirmation popup whose layout depends on two conditions. When isMan is true, the
     * extra section is shown and the alternative button is greyed out and ignores taps. When
     * GolbalValue.isIsUnlockAll() is false, the save button is hidden. The close button records an
     * analytics event tagged with id, typeName and type.
     */
    public static void showPopupWindowSaveCheck(final Activity activity, final boolean isMan, final String id, final String typeName, final int type, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_pop_save_check, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        Button button = contentView.findViewById(R.id.btn_invitation_pop_save_other);
        // The grey background and grey text only signal that the button is disabled; the click
        // handler below checks isMan separately to do nothing.
        if (isMan) {
            contentView.findViewById(R.id.linear_invitation_pop_save).setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.color.color_eee);
            button.setTextColor(activity.getResources().getColor(R.color.color_999));
        }
        // Hiding the button leaves its listener attached but unreachable, so the only remaining
        // exits are the alternative and close buttons.
        if (!GolbalValue.isIsUnlockAll()) {
            contentView.findViewById(R.id.btn_invitation_pop_save_save).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.btn_invitation_pop_save_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
            }
        });

        // The popup stays open on this tap when isMan is true or the listener is null. Otherwise
        // it dismisses first and then reports false.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMan) {
                    if (onclick != null) {
                        popupWindows.dismiss();
                        onclick.callBack(false, null);
                    }
                }
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_save_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();

                // The event is sent after dismiss, so the analytics call does not hold up closing
                // the popup.
                UpdateImage.SaveEvent(activity, "invitation_savepopup_changemodel", "invitation_savepopup_changemodel_close", id, typeName, type);
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });

    }
    /**
     * Full-width bottom sheet holding the consent sentence with two tappable agreement links and
     * one accept button. The accept button dismisses and then reports true; leaving by an outside
     * touch or back press gives no callback.
     */
    public static void showPopupWindowSavePrivacy(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_login_private, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.BOTTOM, 0, 0);
        TextView tvContent=contentView.findViewById(R.id.tv_invitation_pop_private);
        // Worked offsets: the first seven characters are the lead-in before the first 《, so that
        // title, brackets included, is ten characters and spans 7 to 17. The second title, also
        // bracketed, is six characters and spans 17 to 23, the end of the string. Any change to
        // the wording means recounting these numbers.
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder("我已阅读并同意《如意请柬服务协议》《隐私协议》");
        // character ranges of the two 《…》 links
        spanableInfo.setSpan(new URLSpan("https://m.invite.example/landing/landingPage/wishInfo.html"), 7,17,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanableInfo.setSpan(new URLSpan("https://m.invite.example/landing/landingPage/wishPolicy.html"), 17,23,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The colour spans cover the same ranges as the links, so the highlighted text is exactly
        // the tappable text.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF405F")),7,17,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF405F")),17,23,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvContent.setText(spanableInfo);
        // Without LinkMovementMethod the URLSpans would be drawn but taps would not open them.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.findViewById(R.id.btn_invitation_pop_save_checked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });

    }

    /**
     * Login prompt: save reports true and cancel reports false, and each sends its own analytics
     * event before dismissing. Close dismisses silently, so the caller gets no callback on that
     * path.
     */
    public static void showPopupGoLogin(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_pop_login, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        // No listener call here, so callers cannot tell a close from an outside-touch dismissal.
        contentView.findViewById(R.id.btn_invitation_pop_save_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_save_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
                UpdateImage.SaveEvent(activity, "invitation_edit", "invitation_edit_save_login", null, null, 0);
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_save_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(false, null);
                }
                UpdateImage.SaveEvent(activity, "invitation_edit", "invitation_edit_save_login_back", null, null, 0);
                popupWindows.dismiss();
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });

    }
    /**
     * Same three-button behaviour as showPopupGoLogin, but with a different layout and analytics
     * labels for the music-upload flow.
     */
    public static void showPopupGoLogins(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_pop_logins, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        contentView.findViewById(R.id.btn_invitation_pop_save_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_save_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
                UpdateImage.SaveEvent(activity, "invitation_edit", "invitation_edit_bgm_upload_login", null, null, 0);
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_save_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(false, null);
                }
                UpdateImage.SaveEvent(activity, "invitation_edit", "invitation_edit_bgm_upload_back", null, null, 0);
                popupWindows.dismiss();
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });

    }

    /**
     * Prompt offering to add photos. The add button's label shows nums in brackets, and the
     * listener receives true for add or false for the skip button; close reports nothing.
     */
    public static void showPopupWindowAddImage(final Activity activity, int nums, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_pop_addimg, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        Button button = contentView.findViewById(R.id.btn_invitation_addimg_add);
        // For example, nums of 3 makes the label end in "(3)". The count is only shown here and is
        // not checked against anything.
        button.setText("添加照片(" + nums + ")");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
                popupWindows.dismiss();
            }
        });

        contentView.findViewById(R.id.btn_invitation_addimg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_addimg_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(false, null);
                }
                popupWindows.dismiss();
            }
        });

        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
    }

    /**
     * Three-button save prompt: save reports true, cancel reports false, and close dismisses
     * without a callback. The listener always runs before dismiss.
     */
    public static void showPopupWindowSave(final Activity activity, View view, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_pop_save, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        contentView.findViewById(R.id.btn_invitation_pop_save_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_save_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_invitation_pop_save_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(false, null);
                }
                popupWindows.dismiss();
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });

    }

    /**
     * Delete confirmation where only the ok button calls the listener; close and cancel both just
     * dismiss.
     */
    public static void showPopupWindowDel(final Activity activity, Context context, View view, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.invitation_pop_del, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        contentView.findViewById(R.id.id_invitation_pop_del_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.id_invitation_pop_del_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.id_invitation_pop_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                }
                popupWindows.dismiss();
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });

    }


    /**
     * Bottom text-entry sheet. The field is limited to typeNumber characters, prefilled with text,
     * and focused with the keyboard shown shortly after display. Finish passes the current text as
     * content, so onclick must be non-null here.
     */
    public static void showPopupWindowBuildTxt(final Activity activity, Context context, View view, final String text, final int typeNumber, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.pop_invitation_mode_build, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.BOTTOM, 0, 0);
        final EditText editText = contentView.findViewById(R.id.et_invitation_pop_build);
        // The filter also applies to setText below. For example, with typeNumber 20 a 30-character
        // text is cut to its first 20 characters, and a cap of 0 leaves the field empty.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(typeNumber)});
        contentView.findViewById(R.id.btn_invitation_pop_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclick.callBack(true, editText.getText().toString());
                popupWindows.dismiss();
            }
        });

        editText.setText(text);
        // show the keyboard once the popup is laid out
        new android.os.Handler().postDelayed(new Runnable() {
            // Runs on the Looper of the calling thread about 100 ms later. This lets the popup
            // window attach before focus and showSoftInput are requested.
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.requestFocus();
                InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(editText, 0);
                // Moves the cursor to the end of the prefilled text so typing continues it rather
                // than inserting at the start.
                editText.setSelection(editText.getText().length());
            }
        }, 100);
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
                // Dropping focus on dismiss stops the detached field from keeping the input method
                // attached.
                editText.setFocusable(false);
            }
        });
    }


    /**
     * Shows a feedback image loaded from a remote URL with buttons to save it to the gallery or
     * share it to WeChat. Neither action dismisses the popup; only the close button does.
     */
    public static void showPopupWindowSuggest(final Activity activity, String key, final OnCallBackPopupWindow callBackPopupWindow) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.pop_invitation_suggest, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        final ImageView imageView = contentView.findViewById(R.id.im_invitation_pop_suggest);
        Glide.with(activity)
                .load("https://img.invite.example/img/invitation/fankuiwxs.png")
                .into(imageView);
        // Drawing cache lets getDrawingCache return a bitmap of the image as drawn. Both the save
        // and share paths read it, so they get whatever Glide has rendered at tap time.
        imageView.setDrawingCacheEnabled(true);


        contentView.findViewById(R.id.btn_invitation_pop_suggest_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.linear_invitation_pop_suggest_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs WRITE_EXTERNAL_STORAGE already granted. This method does not
                // request it; it only shows a toast asking the user to enable storage.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // insertImage returns the new content URI as a string, or null on failure;
                    // TextUtils.isEmpty treats null and an empty string alike as failure.
                    if (TextUtils.isEmpty(MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageView.getDrawingCache(), "分享的图片", "分享的微信图片，反馈用"))) {
                        Toast.makeText(activity, "保存失败，请稍后重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "保存成功！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "请打开APP本地存储权限！", Toast.LENGTH_LONG).show();
                }
            }
        });
        contentView.findViewById(R.id.linear_invitation_pop_suggest_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.ShareWeixinImage(activity, imageView.getDrawingCache());
            }
        });

    }

    /**
     * Captcha popup built on a WebView. It loads the bundled captcha.html, starts verification
     * once the page finishes loading, and receives the outcome through a JavaScript bridge that
     * dismisses the popup and reports true with the result on success or false on failure.
     */
    public static void showPopupWindowCodeVersion(final Activity activity, OnCallBackPopupWindow onCallBackPopupWindow) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_login_verify, null);
        // Kept as a local because TencentCaptchaJsInterface receives this reference and dismisses
        // it itself.
        PopupWindow popupWindow = initPopShowConfing(activity, new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        final WebView webView = contentView.findViewById(R.id.web_login_verify);
        webView.setBackgroundColor(android.R.color.transparent);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each showing fetch fresh resources rather than reusing cached
        // captcha content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Calls window._verify, passing the JSON config as a single-quoted JavaScript
                // string; the config uses only double quotes, so it stays a valid string literal.
                super.onPageFinished(view, url);
                // start the captcha in the loaded page
                String verifyScript = String.format("window._verify('%s');",
                        "{\"appId\":\"YOUR_CAPTCHA_APP_ID\",\"bizState\":\"tencent-captcha\",\"enableDarkMode\":\"true\"}");
                // The script's return value is ignored; results arrive through the messageHandlers
                // bridge instead.
                webView.evaluateJavascript(verifyScript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // External http and https links open in the system browser, and returning true
                // stops the WebView loading them. Other schemes return false and load inside the
                // WebView.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error, so the captcha does not
                // appear over a failed TLS connection.
                handler.cancel();
            }
        });

        // JavaScript and the bridge are configured before loadUrl, so the page's scripts can see
        // messageHandlers from the first load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();
        // Exposes onSuccess, onFail and onLoaded to page JavaScript as methods of the global
        // object messageHandlers.
        webView.addJavascriptInterface(new TencentCaptchaJsInterface(onCallBackPopupWindow, popupWindow), "messageHandlers");
        webView.loadUrl("file:///android_asset/captcha.html");
    }

    /**
     * Bridge object the captcha page calls through messageHandlers. It holds the caller's listener
     * and the popup to close, and the listener must be non-null because both result methods call
     * it without a check.
     */
    public static class TencentCaptchaJsInterface {

        private OnCallBackPopupWindow listener;
        private PopupWindow popupWindow;

        public TencentCaptchaJsInterface(OnCallBackPopupWindow listener, PopupWindow popupWindow) {
            this.listener = listener;
            this.popupWindow = popupWindow;
        }

        /**
         * Called on a WebView bridge thread. The dismiss is posted through the shared Handler to
         * run about 100 ms later, while the listener is called immediately on the bridge thread,
         * before the popup closes. Listeners that touch views must switch to the UI thread
         * themselves.
         */
        @JavascriptInterface
        public void onSuccess(String res) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            },100);
            listener.callBack(true, res);
        }

        @JavascriptInterface
        public void onFail(String res) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            },100);
            // Same order as onSuccess: the popup is still showing when the listener gets false and
            // the failure payload.
            listener.callBack(false, res);
        }

        /**
         * Page load notification that needs no handling; the method is present so the page's call
         * resolves.
         */
        @JavascriptInterface
        public void onLoaded(String res) {
        }
    }

    /**
     * Opens the upload progress popup and stores it and its views in static fields so
     * setPopProgress can drive it. Only the most recent popup is tracked, since a second call
     * overwrites the references.
     */
    public static void showPopupWindowImagePro(final Activity activity, final OnCallBackPopupWindow callBackPopupWindow){
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.pop_invitation_image_update, null);
        popupWindowPorgross = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, -10);
        popupWindowPorgross.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        tvProD=contentView.findViewById(R.id.tv_pop_invitation_progress);
        progressBar=contentView.findViewById(R.id.progress_pop_invitation_imageupload);
        // Starts at 0 so a reused layout never shows a previous upload's progress.
        progressBar.setProgress(0);
    }

    /**
     * Drives the popup from showPopupWindowImagePro. Values below 100 update the label and bar,
     * for example 42 makes the label end in "42%" and sets the bar to 42. Any value of 100 or more
     * dismisses the popup instead. Repeated values of 100 are harmless because PopupWindow.dismiss
     * returns early when the popup is not showing.
     */
    public static void setPopProgress(int pr){
        Log.d("TAG", "setPopProgress: "+pr);
        if(pr<100) {
            if (tvProD != null) {
                tvProD.setText("请柬正在保存…" + pr + "%");
            }
            if (progressBar != null) {
                progressBar.setProgress(pr);
            }
        }else{
            // The fields are not cleared here, so later values below 100 still update the detached
            // views without effect.
            if(popupWindowPorgross!=null) {
                popupWindowPorgross.dismiss();
            }
        }
    }

    /**
     * Bottom share sheet for a template. It builds a share URL from OkHttpManager.SHARE_URL and
     * the model id, then offers WeChat chat, WeChat timeline, and copy-link. The share buttons
     * leave the popup open; only cancel or an outside touch closes it.
     */
    public static void showPopupWindowShareMode(final Activity activity, final MouldModel invitationModel, final OnCallBackPopupWindow callBackPopupWindow) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.invitation_pop_share_dialog, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.BOTTOM, 0, 0);
        LinearLayout linearLayout = contentView.findViewById(R.id.linear_invitation_share_pop);
        // This section is hidden unconditionally, so only the three share rows and the cancel
        // button are visible.
        linearLayout.setVisibility(View.GONE);
        LinearLayout weixin = contentView.findViewById(R.id.linear_invitation_share_weixin);
        LinearLayout pengy = contentView.findViewById(R.id.linear_invitation_share_pengyouquan);
        LinearLayout url = contentView.findViewById(R.id.linear_invitation_share_copyurl);
        // For example, model id 57 yields SHARE_URL followed by
        // "/ecard/index?mouldId=57&fromType=other"; the inner listeners capture this string.
        String urlString = OkHttpManager.SHARE_URL + "/ecard/index?mouldId=" + invitationModel.getId() + "&fromType=other";
        contentView.findViewById(R.id.btn_invitation_share_pop_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String thumbUrl = null;
                // Adds an image-processing query that crops to a 200 by 200 thumbnail unless the
                // address already carries processing parameters, in which case it is used as is.
                if (!invitationModel.getPageAddress().contains("x-oss-process")) {
                    thumbUrl = invitationModel.getPageAddress() + "?x-oss-process=image/resize,m_fill,w_200,h_200";
                } else {
                    thumbUrl = invitationModel.getPageAddress();
                }
                // Passes a null view so showShareWeix downloads thumbUrl on a worker thread
                // instead of reading a drawing cache.
                showShareWeix(SendMessageToWX.Req.WXSceneSession, urlString, invitationModel.getTitle(), invitationModel.getTitle(), null, thumbUrl, activity);
            }
        });
        pengy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String thumbUrl = null;
                if (!invitationModel.getPageAddress().contains("x-oss-process")) {
                    thumbUrl = invitationModel.getPageAddress() + "?x-oss-process=image/resize,m_fill,w_200,h_200";
                } else {
                    thumbUrl = invitationModel.getPageAddress();
                }
                // Same as the chat share except for the timeline scene constant.
                showShareWeix(SendMessageToWX.Req.WXSceneTimeline, urlString, invitationModel.getTitle(), invitationModel.getTitle(), null, thumbUrl, activity);
            }
        });
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", urlString);
                // Replaces whatever was on the clipboard with the share URL under a fixed label.
                cm.setPrimaryClip(mClipData);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
    }


    /**
     * Delete confirmation for music. Cancel dismisses, while confirm reports true and dismisses
     * only when a listener is set, so with a null listener confirm leaves the popup open.
     */
    public static void showPopupDelmUsic(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.music_pop_del, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                    popupWindows.dismiss();
                }
            }
        });

    }
    /**
     * Same confirm and cancel handling as showPopupDelmUsic, shown with the logout layout.
     */
    public static void showPopupLoginout(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_loginout, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                    popupWindows.dismiss();
                }
            }
        });
    }

    /**
     * Generic message layout whose text is set in code to a logout question; confirm again
     * dismisses only when a listener is set.
     */
    public static void showPopupDialog(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_message, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        final TextView textView = contentView.findViewById(R.id.tv_dialog_message);
        textView.setText("是否退出登录");
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.callBack(true, null);
                    popupWindows.dismiss();
                }
            }
        });
    }


    /**
     * Privacy popup with a long consent text and two agreement links. Both buttons dismiss first
     * and then report false for cancel or true for confirm. With a null listener neither button
     * closes the popup.
     */
    public static void showPopupPirvacy(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.privacy_dialog, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        TextView tvContent=contentView.findViewById(R.id.tv_privacy_dialog_content);
        // Worked offsets: the intro runs 64 characters up to the first 《. That bracketed title is
        // ten characters, from 64 to 74; one joining character follows, and the second bracketed
        // title is six characters, from 75 to 81.
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder("亲爱的用户，感谢您信任并使用如意请柬依据相关法律法规，我们将充分保障您的知情权且获得您明确授权后收集使用您的个人信息。请仔细阅读《如意请柬服务协议》和《隐私政策》，并确保您已经全部了解关于您个人信息的收集规则。我们依据最新的监管要求更新了这个产品的隐私政策特向您说明如下");
                // The numbered items are appended after the intro, so they never shift the link
                // offsets that point into the intro.
                spanableInfo.append(":\n");
                spanableInfo.append("   1. 基于您的明示授权我们可能会申请您的位置权限，以便向您提供所在区域的婚礼案例、酒店等内容。\n");
                spanableInfo.append("    2.在浏览应用内容时，我们可能收集并使用你的设备信息(包括设备型号为设备标识符、如IMEI、IMSI信息设备Mac地址、软件安装列表、软件版本号等)，并根据不同的使用场景，获取相关权限。\n");
                spanableInfo.append("    3.打开存储权限，实现图片音频的缓存,降低流量消耗。\n");
                spanableInfo.append("    4.收集您的手机号，便于快速登录。\n");
                spanableInfo.append("    5.根据你在使用如意请柬过程中的不同服务或场景，可能需要你开通一些设备权限，包括通知、读取软件安装列表、存储、相册、相机、麦克风。\n");
                spanableInfo.append("    6.我们会努力采取各种安全技术保护您的个人信息，未经您同意，我们不会从第三方处获取、共享或向其提供您的信息。\n");
                spanableInfo.append("    7.您有权拒绝提供这些信息，但这将导致您无法使用相关功能或服务。");
        // character ranges of the two 《…》 links in the intro
        spanableInfo.setSpan(new URLSpan("https://m.invite.example/landing/landingPage/wishInfo.html"), 64,74,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanableInfo.setSpan(new URLSpan("https://m.invite.example/landing/landingPage/wishPolicy.html"), 75,81,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Colours exactly the same ranges as the two link spans.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4081")),64,74,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4081")),75,81,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvContent.setText(spanableInfo);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    popupWindows.dismiss();
                    onclick.callBack(false, null);
                }
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    popupWindows.dismiss();
                    onclick.callBack(true, null);
                }
            }
        });
    }

    /**
     * Shorter privacy reminder with a single policy link, using the same button handling as
     * showPopupPirvacy.
     */
    public static void showPopupPirvacySc(final Activity activity, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.privacy_dialog_sc, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        String info1="如意请柬将坚决保护你的隐私安全，所有信息仅用于为你提供服务或者改善服务。如不同意此《隐私政策》将无法为您进行后续的服务";
        TextView tvContent=contentView.findViewById(R.id.tv_privacy_dialog_sc_content);
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(info1);
        // Worked offset: 41 characters precede the 《 of the policy title, and the six-character
        // bracketed title spans 41 to 47. Edits to info1 before that point move the range.
        spanableInfo.setSpan(new URLSpan("https://m.invite.example/landing/landingPage/wishPolicy.html"), 41,47,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4081")),41,47,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvContent.setText(spanableInfo);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    popupWindows.dismiss();
                    onclick.callBack(false, null);
                }
            }
        });
        contentView.findViewById(R.id.btn_music_pop_del_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    popupWindows.dismiss();
                    onclick.callBack(true, null);
                }
            }
        });
    }


    /**
     * Rename popup for music. It prefills content, focuses the field, and asks for the keyboard
     * straight away; confirm passes the text back only when it is not empty.
     */
    public static void showPopupRemovemUsic(final Activity activity, String content, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.music_pop_rename, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        final EditText etx = contentView.findViewById(R.id.et_music_pop_rename);
        etx.setText(content);
        etx.setFocusable(true);
        etx.setFocusableInTouchMode(true);
        etx.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requested immediately rather than with a delay as in showPopupWindowBuildTxt;
        // SHOW_IMPLICIT allows the input method to decline showing itself.
        inputManager.showSoftInput(etx, InputMethodManager.SHOW_IMPLICIT);
        contentView.findViewById(R.id.btn_music_pop_rename_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });

        contentView.findViewById(R.id.btn_music_pop_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero length counts as empty, so a single space is accepted and passed back
                // as the new name.
                if (etx.getText().toString().length() > 0) {
                    if (onclick != null) {
                        onclick.callBack(true, etx.getText().toString());
                    }
                    popupWindows.dismiss();
                } else {
                    // The popup stays open with its text so the user can correct it.
                    ToastUtils.showToast(activity, "请输入内容");
                }
            }
        });
    }

    /**
     * Home prompt whose image reports true and dismisses, and whose close icon just dismisses;
     * onclick must be non-null because the image handler calls it without a check.
     */
    public static void showPopupOnekeyDialog(final Activity activity, String string, final OnCallBackPopupWindow onclick) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.home_pop_onekey, null);
        final PopupWindow popupWindows = initPopShowConfing(activity, new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true), Gravity.CENTER, 0, 0);
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeInitPopShowConfing(activity);
            }
        });
        contentView.findViewById(R.id.im_invitation_home_onekey_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclick.callBack(true, null);
                popupWindows.dismiss();
            }
        });
        contentView.findViewById(R.id.im_invitation_home_onekey_dialogclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
    }


    /**
     * Sends a web-page link to WeChat with mTargetScene choosing chat or timeline. When view is
     * given, its drawing cache becomes the thumbnail and the request is sent on the calling
     * thread. Otherwise imgUrl is downloaded on a new thread before sending. When both view and
     * imgUrl are null, nothing is sent.
     */
    public static void showShareWeix(int mTargetScene, String url, String title, String desc, ImageView view, String imgUrl, Activity activity) {
        // The WeChat app id comes from the manifest meta-data key wechat_app_id and is registered
        // again on every call before the request is built.
        String wechatId = SceeanUtil.getMetaValue(activity, "wechat_app_id");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wechatId, true);
        api.registerApp(wechatId);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        // Title and description are fixed literals on the message.
        msg.title = "备婚必看";
        msg.description = "0元就可做的高级请柬 | 赞爆朋友圈";
        if (view != null) {
           Log.d("TAG", "showShareWeix: " + msg.description);
            // Reads the view's drawing cache as is, so the thumbnail matches what that view last
            // drew.
            msg.thumbData = SceeanUtil.bmpToByteArray(view.getDrawingCache(), false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction tag.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = mTargetScene;
            api.sendReq(req);
        } else {
            if (imgUrl != null) {
                Log.d("TAG", "showShareWeix: " + msg.description);
                // the thumbnail is downloaded off the main thread before sending
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Network access runs on this worker thread because it must not block the
                        // UI thread; the message built above is finished and sent here.
                        Bitmap thumb = SceeanUtil.netPicToBmp(imgUrl);
                        // Without a picture the link is sent without its thumbnail.
                        if (thumb != null) {
                            msg.thumbData = SceeanUtil.bmpToByteArray(thumb, false);
                        }
                        // Sent from the worker thread once the thumbnail step is done.
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = mTargetScene;
                        api.sendReq(req);
                    }
                }.start();
            }

        }

    }

    /**
     * Shared display step for the show methods. It dims the activity by lowering its window alpha
     * to 0.4, makes the popup touchable and focusable, applies the popup animation, and shows it
     * on the activity's decor view at the given gravity and offset. It returns the same popup so
     * callers can attach listeners in one expression.
     */
    public static PopupWindow initPopShowConfing(final Activity activity, PopupWindow popupWindow, int gravity, int x, int y) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        // A non-null background is what lets outside touches and the back key dismiss the popup on
        // older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // ADJUST_RESIZE makes the popup shrink above the keyboard, so the text-entry popups keep
        // their fields visible.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // With Gravity.CENTER an offset of 0, -10 places the popup 10 pixels above the window
        // centre; with Gravity.BOTTOM and 0, 0 it sits flush with the bottom edge.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, x, y);
        return popupWindow;
    }

    /**
     * Restores full window opacity after a popup closes. The alpha is set back to 1
     * unconditionally with no count of open popups, so when two popups overlap, closing either
     * undims the activity.
     */
    public static void closeInitPopShowConfing(final Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Maximum character count for a text field type, used with a LengthFilter. For example,
     * "bride" and "bridegroom" give 20, "address" gives 128, and "timeLunarPicker" gives 50. Any
     * other type, including null, gives 500, because equals on the literal handles null.
     */
    public static int getTypeNumber(String type) {
        int nums = 500;
        if ("bride".equals(type)) {
            nums = 20;
        } else if ("bridegroom".equals(type)) {
            nums = 20;
        } else if ("address".equals(type)) {
            nums = 128;
        } else if ("timeLunarPicker".equals(type)) {
            nums = 50;
        } else {
            nums = 500;
        }
        return nums;
    }

}
