/*
 * Hosts two fragment pages, a template library and the user's own invitations, in a ViewPager
 * linked to a TabLayout, and wires header buttons for settings, a customer-service chat and
 * sharing a mini-program card. Selecting a tab restyles every tab label and moves the pager, while
 * setTabFragmentListSelect lets other code switch pages. About 500 ms after setup, showDialog runs
 * the privacy consent flow: acceptance stores consent, starts StatService and calls initJver, and
 * refusal shows a second prompt that either ends the process or returns to the first. initJver
 * enables the verification SDK and pre-fetches a login when verification is usable and no phone is
 * logged in.
 */
package com.fenvelin.wewedding;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.baidu.mobstat.StatService;
import com.google.android.material.tabs.TabLayout;
import com.fenvelin.ecard.R;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.usercenter.Setting;
import com.fenvelin.util.SharePreFerencesInter;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InvitationTablayout extends AppCompatActivity {
    /**
     * Fixed page order: index 0 is invitationHome and index 1 is myInvitation, matching tabNames
     * so the adapter's getItem and getPageTitle stay aligned.
     */
    private List<Fragment> tabFragmentList=new ArrayList<>();
    private TabLayout tabLayout;
    public ViewPager viewPager;
    private String[] tabNames = new String[]{"请柬库","我的请柬"};
    private InvitationHome invitationHome;
    private MyInvitation myInvitation;
    /**
     * Created during field initialisation on the main thread, so runnables posted to it run on the
     * main thread and may touch views.
     */
    private Handler mHander = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_tab);
        initView();
        // Records the home-tab view event once per activity creation.
        UpdateImage.SaveEvent(this,"tab_home","tab_home_icon",null,null,0);
    }

    //初始化界面控件
    private void initView() {
        invitationHome=new InvitationHome();
        myInvitation=new MyInvitation();
        tabFragmentList.add(invitationHome);
        tabFragmentList.add(myInvitation);
        tabLayout = findViewById(R.id.tablayout_invitation_tab);
        viewPager = findViewById(R.id.vp_invitation_tab);

        findViewById(R.id.btn_invitation_tabllayout_ret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(getApplicationContext(),Setting.class));
                UpdateImage.SaveEvent(InvitationTablayout.this,"Tab_my","Tab_my",null,null,0);
            }
        });
        findViewById(R.id.btn_invitation_tabllayout_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWXAPI api = WXAPIFactory.createWXAPI(InvitationTablayout.this,"WECHAT_APP_ID_PLACEHOLDER");
                // The chat request is sent only when the installed app reports a supported API
                // level at or above this threshold; older clients get the in-app suggestion popup
                // instead.
                if (api.getWXAppSupportAPI() >= 671090490) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "CORP_ID_PLACEHOLDER"; // 企业ID
                    req.url = "https://work.weixin.qq.com/kfid/KFID_PLACEHOLDER"; // 客服URL
                    api.sendReq(req);
                }else{
                    PopupWindows.showPopupWindowSuggest(InvitationTablayout.this,"",null);
                }
            }
        });

        findViewById(R.id.btn_invitation_tabllayout_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appId= SceeanUtil.getMetaValue(InvitationTablayout.this,"wechat_app_id");
                // The app id is read from manifest meta-data and registered before sending, so the
                // share request is tied to this app.
                IWXAPI api = WXAPIFactory.createWXAPI(InvitationTablayout.this,appId,true);
                api.registerApp(appId);
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "https://www.wedding-card.example"; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER"; // 小程序原始id
                miniProgramObj.path = "/pages/invitation/index/index";//小程序页面路径
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = "一键做请柬，小众不撞款";//小程序消息title
                msg.description = "一键做请柬，小众不撞款";//小程序消息desc
                msg.thumbData = SceeanUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.invita_home_share), false);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is the type plus the current millis, e.g. "webpage" with
                // millis 12345 gives "webpage12345", so each share request gets a distinct id.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // Sends the card to a single chat rather than to the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
                api.sendReq(req);
                UpdateImage.SaveEvent(InvitationTablayout.this,"Home_shar","Home_share_icon",null,null,0);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the selected position is passed; updateTabTextView restyles every tab, so
                // unselected tabs are reset without needing onTabUnselected.
                updateTabTextView(tab.getPosition(), true);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Styles the tabs present before the adapter is attached; it needs at least
        // tabNames.length tab views to exist, otherwise the cast chain in updateTabTextView meets
        // a null child.
        updateTabTextView(tabLayout.getSelectedTabPosition(), false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return tabFragmentList.size();
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames[position];
            }
        });
        // Links tab clicks and page swipes in both directions, with tab titles taken from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        //等待500ms之后显示弹窗提示
        new Thread() {
            public void run() {
                super.run();
                // The thread only posts; the delayed runnable is executed by mHander on the main
                // thread, so showDialog can show popups safely.
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                }, 500);
            }
        }.start();

    }



    /**
     * 更新Tab栏所有TextView
     */
    private void updateTabTextView(int position, boolean isSelect) {
        for (int i = 0; i < tabNames.length; i++) {
            // Walks the TabLayout view tree by index: its first child is taken as the tab strip,
            // each i-th child as one tab, and child 1 of that tab as its TextView; a different tab
            // layout would break these casts.
            LinearLayout container = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            //取Tab中的TextView
            TextView textview = (TextView) container.getChildAt(1);
            //更新Tab的text
            textview.setText(tabNames[i]);
            if (position == i) {
                //选中的文字加粗
                textview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                //选中字号18
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                //颜色05091a
                textview.setTextColor(Color.parseColor("#05091a"));
            } else {
                //未选中的非粗体
                textview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                //未选中字号15
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                //颜色656A73
                textview.setTextColor(Color.parseColor("#656A73"));
            }
        }

    }

    /**
     * Public entry point for other code to switch pages; the null check covers calls made before
     * initView has assigned viewPager.
     */
    public void setTabFragmentListSelect(int pos){
        if(viewPager!=null){
            viewPager.setCurrentItem(pos);
        }
    }

    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void showDialog(){
        // The consent prompt appears only while no consent is stored; once stored, later launches
        // go straight to initJver.
        if(!SharePreFerencesInter.getArrgePrivacy(this)) {
            PopupWindows.showPopupPirvacy(this, new PopupWindows.OnCallBackPopupWindow() {
                @Override
                public void callBack(boolean isSuccess, String data) {
                    if (isSuccess) {
                        initJver();
                        SharePreFerencesInter.InsertArrgePrivacy(InvitationTablayout.this);
                        //统计SDK配置初始化
                        StatService.setAuthorizedState(getApplicationContext(), false);
                        StatService.start(InvitationTablayout.this);
                        StatService.setDebugOn(true);//Debug调试
                    } else {
                        // Refusing the first prompt does not end the app; it leads to the second
                        // prompt.
                        showDialogScend();
                    }
                }
            });
        }else{
            initJver();
        }
    }

    private void showDialogScend(){
        PopupWindows.showPopupPirvacySc(this, new PopupWindows.OnCallBackPopupWindow() {
            @Override
            public void callBack(boolean isSuccess, String data) {
                // Refusing the second prompt terminates the process; accepting loops back to
                // showDialog, which shows the first prompt again since consent is still unstored.
                if (!isSuccess) {
                    System.exit(0);
                    System.exit(0);
                    System.exit(0);
                    System.exit(0);
                }else{
                    showDialog();
                }
            }
        });
    }

    /**
     * 初始化极光认证组件
     */
    private void initJver(){
        // True on the already-consented launch path, so analytics starts here; on the
        // fresh-consent path showDialog starts it instead.
        if (SharePreFerencesInter.getArrgePrivacy(InvitationTablayout.this)) {
            /**
             * 统计分析初始化
             */
            //统计SDK配置初始化
            StatService.setAuthorizedState(getApplicationContext(), false);
            StatService.start(InvitationTablayout.this);
            StatService.setDebugOn(true);//Debug调试


        }
        // Turns on the authorisation flags that MainApplication sets to false at startup, so these
        // SDKs become active only after consent.
        JVerificationInterface.setAuth(getApplicationContext(), true);
        JCollectionAuth.setAuth(getApplicationContext(), true);

        // The pre-login below is requested only from inside this init callback, so it never runs
        // before init has reported a result.
        JVerificationInterface.init(getApplicationContext(), 1000, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String msg) {
                Log.d("JVerificationInterface_init", "onResult_init: " + "code =" + code + "msg =" + msg);
                boolean isEnableVerify = JVerificationInterface.checkVerifyEnable(InvitationTablayout.this);
                Log.d("JVerificationInterface_checkVerifyEnable", "onResult_init: " + isEnableVerify);
                // Pre-login is requested only when the device supports verification and
                // GolbalValue holds no login phone, i.e. the user is not logged in.
                if (isEnableVerify && GolbalValue.getLoginPhone() == null) {
                    //当认证可用并且没有登录
                    JVerificationInterface.preLogin(InvitationTablayout.this, 30000, new PreLoginListener() {
                        @Override
                        public void onResult(int code, String message, JSONObject jsonObject) {
                            Log.d("JVerificationInterface_preLogin", "onResult_init: " + "code =" + message + "msg =" + jsonObject.toString());
                        }
                    });
                }
            }
        });
    }
}
