/*
 * Fragment that shows the signed-in user's own music tracks, fetched from the server, and lets the
 * user record (after a microphone permission check), upload, play, rename, delete or choose a
 * track. The header row shows the track the host activity currently has selected (its mapCheck),
 * with name and an mm:ss duration. Row highlighting lives in each row map's "isCheck" string, and
 * the adapter is redrawn after every change to it. onCreateView wires the views and the refresh
 * listener. onStart then either opens the login screen or triggers a refresh and updates the
 * header. Playback, the selected track and the user-mode track are all owned by the host activity,
 * which is cast to MusicMan at each use.
 */
package com.fenvelin.wewedding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvelin.ecard.Login;
import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.view.LoadingDialogUtil;
import com.fenvelin.view.PermissDialog;
import com.luck.picture.lib.utils.ToastUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MusicLocal extends Fragment implements View.OnClickListener {

    View view;
    private ListView lvmusic;
    private LinearLayout linearNull;
    RefreshLayout xref;
    /**
     * Built anew on every successful load and null until then, so every notify call is guarded.
     */
    private SwithcAdapter swithcAdapter;
    private TextView tvName, tvTime;
    public ImageView imGim;//播放动态图
    public RelativeLayout rela;//当前使用的背景音乐

    /**
     * Row maps parsed from the server's JSON array; null until the first load, and set to an empty
     * list on a failed load once an adapter exists.
     */
    List<Map<String, String>> listMusic;

    private Handler mHander = new Handler();
    private Map<String, String> palyTempMap;//为了断点播放的temp
    /**
     * Set to true once recording starts, so the next refresh does not re-highlight a row; cleared
     * by clearCheck and by a row click.
     */
    public boolean isPasue = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be inflated before initView, since every findViewById call there goes through this
        // root view.
        view = inflater.inflate(R.layout.music_local, container, false);
        initView();
        initData();
        return view;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        view.findViewById(R.id.linear_music_local_record).setOnClickListener(this);
        view.findViewById(R.id.linear_music_local_upload).setOnClickListener(this);
        linearNull = view.findViewById(R.id.linear_music_local_null);
        xref = (RefreshLayout) view.findViewById(R.id.xref_music_local);
        lvmusic = view.findViewById(R.id.lv_music_local);
        tvName = view.findViewById(R.id.tv_music_mode_local_name);
        tvTime = view.findViewById(R.id.tv_music_mode_local_time);
        rela = view.findViewById(R.id.rela_music_local_mode);
        rela.setOnClickListener(this);
        imGim = view.findViewById(R.id.gim_music_local_item);
        imGim.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a login phone nothing is loaded; the login screen is opened instead.
        if (GolbalValue.getLoginPhone() == null) {
            Intent intent = new Intent(getActivity(), Login.class);
            intentActivityResultLauncher.launch(intent);
        } else {
            // Only refreshes when nothing has been loaded yet, after a 200 ms delay, so coming
            // back from another screen keeps the current list.
            if (listMusic == null || listMusic.size() == 0) {
                xref.autoRefresh(200);
            }
            // The header is refreshed on every start because the host's selection or mode may have
            // changed meanwhile.
            loadCheckMusic();
            loadShowUser();
        }

    }

    /**
     * 登录页返回结果
     */

    ActivityResultLauncher<Intent> intentActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only a result code of 101 that carries data is read.
                if (result.getResultCode() == 101) {
                    if (result.getData() != null) {
                        Intent data = result.getData();
                        boolean loginBusiness = data.getBooleanExtra("isLogin", false);

                    }
                }

            });

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn on resume so their "isCheck" flags show any change made while the
        // fragment was in the background.
        if (swithcAdapter != null) {
            swithcAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        // Only pull-to-refresh is used; each refresh reloads the whole list and there is no
        // paging.
        xref.setEnableAutoLoadMore(false);
        xref.setOnMultiListener(new SimpleMultiListener() {
            //刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                Log.d("TAG", "onRefresh: ");
                // requeList finishes the refresh in both its success and failure callbacks.
                requeList();
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                super.onStateChanged(refreshLayout, oldState, newState);
                Log.d("TAG", "onStateChanged: " + oldState + "-->" + newState);
            }
        });
        // 开启嵌套滚动功能
        xref.setEnableNestedScroll(true);
        // 刷新时禁止操作内容
        xref.setDisableContentWhenRefresh(true);
    }


    //点击事件
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.linear_music_local_record://录制

                // The recording branch runs only when the callback reports that permission was
                // granted.
                perDialogShow(new OnCallBackDialog() {
                    @Override
                    public void callBack(boolean isAgree) {
                        if (isAgree) {
                            ((MusicMan) getActivity()).showRecordView();
                            // clearCheck resets isPasue to false, so isPasue must be set to true
                            // after it for the next refresh to skip re-highlighting.
                            clearCheck();
                            if (swithcAdapter != null) {
                                swithcAdapter.notifyDataSetChanged();
                            }
                            isPasue = true;
                            imGim.setVisibility(View.GONE);
                            ((MusicMan) getActivity()).cleanPlayGim(1);
                        }
                    }
                });

                break;
            case R.id.linear_music_local_upload://上传
                getActivity().startActivity(new Intent(getActivity(), MusicUpload.class));

                break;
            case R.id.rela_music_local_mode://立即使用

                // The throttle is shared with row clicks through the static lastClickTime, so a
                // header tap within 1 s of any accepted click is dropped silently.
                if (!isFastClick()) return;

                // Using the header track clears every row highlight, shows the playing icon and
                // plays the host's selected track with type 1.
                imGim.setVisibility(View.VISIBLE);
                // The list and its adapter exist only once a load has succeeded.
                for (int i = 0; listMusic != null && i < listMusic.size(); i++) {
                    listMusic.get(i).put("isCheck", "false");
                }
                //用户模式
                Glide.with(getActivity()).load(R.mipmap.music_ico).into(imGim);
                if (swithcAdapter != null) {
                    swithcAdapter.notifyDataSetChanged();
                }
                // palyTempMap now points to the same map object as the host's mapCheck.
                palyTempMap = ((MusicMan) getActivity()).mapCheck;
                //开始播放
                ((MusicMan) getActivity()).playCheckItemMusic(palyTempMap.get("musicAddress"), 1);
                ((MusicMan) getActivity()).checkPlayGim(1);
                break;
            default:
                break;
        }
    }

    /**
     * 加载选中的player
     */
    public void loadCheckMusic() {
        // view is null before onCreateView, which lets the host call this method early without
        // effect.
        if (view == null) return;

        Map<String, String> mapCheck = ((MusicMan) getActivity()).mapCheck;

        tvName.setText(mapCheck.get("name"));
        // Example: duration "75.6" is cut to 75, which gives 1 minute and 15 seconds, shown as
        // "01:15"; minutes above 99 keep all their digits.
        String duration = String.valueOf(mapCheck.get("duration"));
        //01:02            
        int minutes = ((int) Double.parseDouble(duration)) / 60;
        int seconds = ((int) Double.parseDouble(duration)) % 60;
        // Values of 9 or less get a leading zero, so 5 becomes "05" and 10 stays "10".
        String minuteText = minutes > 9 ? (minutes + "") : ("0" + minutes);
        String secondText = seconds > 9 ? (seconds + "") : ("0" + seconds);

        tvTime.setText(minuteText + ":" + secondText);

    }

    public void loadShowUser() {
        Log.d("TAG", "loadShowUser: ," + ((MusicMan) getActivity()).isPlayUser);
        // In user mode the playing icon and the header are shown.
        if (((MusicMan) getActivity()).isPlayUser) {
            //展示系统播放按钮
            imGim.setVisibility(View.VISIBLE);
            //用户模式
            Glide.with(getActivity()).load(R.mipmap.music_ico).into(imGim);
            rela.setVisibility(View.VISIBLE);
        }
        // This compares references with !=, not content, so any map object other than mapUserMode
        // hides the icon, even one with the same entries; it runs after the block above and
        // overrides it.
        if (((MusicMan) getActivity()).mapCheck != ((MusicMan) getActivity()).mapUserMode) {
            //更换为别人,隐藏我得
            imGim.setVisibility(View.GONE);
            rela.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flags are reset only when an adapter exists; callers redraw the adapter themselves.
     */
    public void clearCheck() {
        if (listMusic != null && swithcAdapter != null) {
            for (int i = 0; i < listMusic.size(); i++) {
                listMusic.get(i).put("isCheck", "false");
            }
        }
        // Replaced by an empty map, so later "musicAddress" lookups on it return null.
        palyTempMap = new HashMap<>();
        isPasue = false;
        Log.d("TAG", "playCheckItemMusic: 3," + new Date().getTime());
    }

    public interface OnCallBackDialog {
        void callBack(boolean isAgree);
    }

    private void perDialogShow(OnCallBackDialog onCallBackDialog) {
        // If permission is already granted, the callback runs at once with true and no dialog
        // appears.
        if (!XXPermissions.isGranted(getActivity(), Permission.RECORD_AUDIO)) {
            // The explanation dialog sits at the top of the screen while the system request is
            // open, and is cancelled in onGranted.
            PermissDialog per = new PermissDialog(getActivity(), "权限说明：在您录制自定义歌曲时访问麦克风（录音）权限。不授权上述权限，将无法录音。");
            per.getWindow().setGravity(Gravity.TOP);
            per.show();
            XXPermissions.with(this).permission(Permission.RECORD_AUDIO).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    per.cancel();
                    // all is false when only part of the request was granted, which counts as a
                    // refusal.
                    if (all) {
                        onCallBackDialog.callBack(true);
                    } else {
                        onCallBackDialog.callBack(false);
                    }
                }
            });

        } else {
            onCallBackDialog.callBack(true);
        }
    }

    /**
     * 获取用户音乐
     */
    private void requeList() {
        // The request body carries only the user id, and the server returns the full list.
        Map<String, String> mapP = new HashMap<>();
        mapP.put("userId", GolbalValue.getUserId());
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v1/getUserMusicList", mapP, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                // The refresh spinner is finished before the activity check, so it also stops when
                // the screen has been left.
                xref.finishRefresh();
                // The screen may have been left while the request was pending.
                if (getActivity() == null) return;
                // Gson with a raw ArrayList.class turns each JSON object into a map, which the
                // rest of the code reads as String-to-String.
                listMusic = OkHttpManager.mGson.fromJson(data, ArrayList.class);
                // On the first load, the host's selection becomes the row to highlight.
                if (palyTempMap == null) {
                    palyTempMap = ((MusicMan) getActivity()).mapCheck;
                }
                // Re-highlighting is skipped while paused or while both the icon and the header
                // are visible; in those cases palyTempMap just follows the host's mapCheck.
                // Example: isPasue false and the icon GONE lead into the loop.
                if (!(isPasue || imGim.getVisibility() == View.VISIBLE && rela.getVisibility() == View.VISIBLE)) {
                    // An empty or null body parses to null; the check below shows the empty view.
                    for (int i = 0; listMusic != null && i < listMusic.size(); i++) {
                        // Only the first row with a matching address is marked, because of the
                        // break.
                        if (listMusic.get(i).get("musicAddress").equals(palyTempMap.get("musicAddress"))) {
                            listMusic.get(i).put("isCheck", "true");
                            break;
                        }
                    }
                } else {
                    palyTempMap = ((MusicMan) getActivity()).mapCheck;
                }
                if (listMusic != null && listMusic.size() != 0) {
                    linearNull.setVisibility(View.GONE);
                    lvmusic.setVisibility(View.VISIBLE);
                    //适配数据
                    final String userModeUrl = ((MusicMan) getActivity()).mapUserMode.get("musicAddress");
                    // The adapter's type codes map to actions here: 1 deletes, 2 renames, and any
                    // other value selects the row as the host's track.
                    swithcAdapter = new SwithcAdapter(listMusic, getActivity(), userModeUrl, new SwithcAdapter.onItemUserClick() {
                        @Override
                        public void onItemUserClicks(int possition, int type) {
                            if (type == 1) {//删除
                                PopupWindows.showPopupDelmUsic(getActivity(), new PopupWindows.OnCallBackPopupWindow() {
                                    @Override
                                    public void callBack(boolean isConfirm, String names) {
                                        if (isConfirm) {
                                            // The position is captured at click time, but
                                            // listMusic is read only when the popup is confirmed.
                                            MusicItemDel(listMusic.get(possition));
                                        }
                                    }
                                });

                            } else if (type == 2) {//重命名
                                PopupWindows.showPopupRemovemUsic(getActivity(), listMusic.get(possition).get("name"), new PopupWindows.OnCallBackPopupWindow() {
                                    @Override
                                    public void callBack(boolean isConfirm, String names) {
                                        if (isConfirm) {
                                            MusicItemRename(listMusic.get(possition), names);
                                        }
                                    }
                                });
                            } else {//使用
                                ToastUtils.showToast(getActivity(), "使用成功");
                                ((MusicMan) getActivity()).setMpaCheck(listMusic.get(possition));
                                // The header is shown after the row map is handed to the host as
                                // its selection.
                                rela.setVisibility(View.VISIBLE);
                            }

                        }
                    }, true);
                    lvmusic.setAdapter(swithcAdapter);
                    lvmusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            // Row clicks that come too fast show a toast instead of playing.
                            if (!isFastClick()) {
                                ToastUtils.showToast(getActivity(), "点击太频繁啦，请歇一下");
                                return;
                            }
                            //播放样式改变
                            isPasue = false;
                            for (int i = 0; i < listMusic.size(); i++) {
                                listMusic.get(i).put("isCheck", "false");
                            }
                            listMusic.get(position).put("isCheck", "true");
                            imGim.setVisibility(View.GONE);
                            ((MusicMan) getActivity()).cleanPlayGim(1);
                            // Keeping the row object here lets MusicItemDel tell whether the
                            // deleted track is the one playing.
                            palyTempMap = listMusic.get(position);
                            ((MusicMan) getActivity()).playCheckItemMusic(listMusic.get(position).get("musicAddress"), 1);
                            swithcAdapter.notifyDataSetChanged();

                        }

                    });


                } else {
                    linearNull.setVisibility(View.VISIBLE);
                    lvmusic.setVisibility(View.GONE);
                }
                // Also closes a loading dialog left open by a delete or rename that triggered this
                // refresh.
                LoadingDialogUtil.getInstance().closeLoadingDialog();

            }

            @Override
            public void onFail(int code, String msg) {
                if (xref != null) {
                    xref.finishRefresh();
                }
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                // Any failure shows the empty view, whatever was listed before.
                linearNull.setVisibility(View.VISIBLE);
                lvmusic.setVisibility(View.GONE);
                if (swithcAdapter != null) {
                    // The list is replaced with an empty one only when an adapter was already
                    // built.
                    listMusic = new ArrayList<>();
                    swithcAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 删除背景
     */
    public void MusicItemDel(Map<String, String> maptemp) {
        LoadingDialogUtil.getInstance().showLoadingDialog(getActivity());
        Map<String, String> mapP = new HashMap<>();
        mapP.put("id", maptemp.get("id"));
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v1/deleteUserMusic", mapP, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                // Objects.equals treats two null addresses as equal; when the deleted track is the
                // one playing, the host stops the audio.
                if (Objects.equals(maptemp.get("musicAddress"), palyTempMap.get("musicAddress"))) {
                    ((MusicMan) getActivity()).stopPlayAudio();
                }
                //刷新
                xref.autoRefresh();

                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void onFail(int code, String msg) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 重命名背景
     */
    public void MusicItemRename(Map<String, String> map, String names) {
        LoadingDialogUtil.getInstance().showLoadingDialog(getActivity());
        Map<String, String> mapP = new HashMap<>();
        // Only the id and the new name are sent; on success the list is reloaded to show the
        // change.
        mapP.put("id", map.get("id"));
        mapP.put("name", names);
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v1/updateUserMusicName", mapP, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
                //刷新
                xref.autoRefresh();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void onFail(int code, String msg) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(getActivity(), "修改失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static, so one throttle window covers every instance and every click path in this class.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Returns true and records the time only when at least 1000 ms have passed since the last
     * accepted click. Example: accepted at 5000, a click at 5600 returns false and leaves the time
     * unchanged, and a click at 6000 returns true.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }

}
