/*
 * Runs a background-music picker: two pager tabs hold MusicMode and MusicLocal fragments, which
 * call back into the activity to select, play and mark tracks. An overlay lets the user record a
 * clip, play it back and upload it as a user track. One MediaPlayer field serves both the selected
 * track (looping) and the recording preview, so each new playback stops the old one first. A
 * once-per-second Timer drives the recording dot, the 4-minute limit and the duration value
 * through the main-thread handler. On exit the selection goes back as the activity result only
 * when a different map has been set.
 */
package com.fenvelin.wewedding;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.fenvelin.ecard.Login;
import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.view.LoadingDialogUtil;
import com.fenvelin.view.RoundImageView;
import com.luck.picture.lib.utils.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"UseValueOf", "InflateParams"})
public class MusicMan extends AppCompatActivity implements View.OnClickListener {

    // Tab labels: changeTab makes the current one bold and shows only the view under it (tvOnel or
    // tvTwol).
    TextView tvOne, tvOnel, tvTwo, tvTwol;
    ViewPager2 viewPager;
    FragAdapter fragAdapter;
    // Kept as fields so the activity can call into both fragments; initData reuses restored
    // instances when they exist, so these match the pages shown.
    MusicMode musicMode;
    MusicLocal musicLocal;

    // Adapter backing list, filled once in initData in page order: index 0 is musicMode, index 1
    // is musicLocal.
    List<Fragment> listtemp = new ArrayList<>();
    // Index of the shown page, 0 or 1; changeTab reads it, so it is set before each changeTab
    // call.
    int pageCurrent = 0;

    //录音弹框
    RelativeLayout relaRecord;
    // btnPlay and btnCheck stay hidden until a recording longer than 3 ticks exists; the
    // chronometer shows recording time or playback time.
    Button btnRecord, btnPlay, btnCheck;
    Chronometer timer;//时间
    // Recording dot: handler code 1 toggles it each second to blink, and every stop path forces it
    // back to visible.
    RoundImageView rim;
    LinearLayout linearTimers;
    TextView tvRecord;

    //录音播放
    MediaRecorder recorder;
    // Shared by the selected track and the recording preview; null means no player, and
    // startPlayAudio does nothing unless it is null.
    MediaPlayer mediaPlayer;

    // Fires every 1000 ms once startDian runs; stopDian cancels it and sets it to null, so
    // non-null means the tick count is running.
    Timer timers;
    // Seconds value written by stopDian from the tick count and by each successful playback start
    // from the track length; saveRecordOne sends whatever it holds at upload time.
    int duration = 0;
    // True from a successful recorder start until stopRecordAudio releases the recorder; the
    // record button uses it to choose start or stop, and each tick uses it to pick code 1 or 2.
    boolean isRecorded = false;
    boolean isSaveRecord = false;
    // Set on the playback worker thread after a player starts and cleared by stopPlayAudio; the
    // play button treats true as a request to stop.
    boolean isSavePlay = false;
    // Ticks since startDian, counting the immediate first run, so about one more than the elapsed
    // seconds: 3 seconds of recording gives 4.
    int dianNumber = 0;
    //选择map
    Map<String, String> mapCheck = new HashMap<>();
    // Holds the map built from the intent; resultActivaty compares it with mapCheck by reference,
    // so any setMpaCheck call counts as a change even if it names the same track.
    Map<String, String> mapUserMode = new HashMap<>();
    //是否播放用户音乐
    boolean isPlayUser = false;

    // Login result: only result code 101 with a true isLogin extra moves to the second tab; any
    // other result leaves the tabs as they were.
    ActivityResultLauncher<Intent> intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == 101) {
            if (result.getData() != null) {
                if (result.getData().getBooleanExtra("isLogin", false)) {
                    pageCurrent = 1;
                    changeTab();
                    viewPager.setCurrentItem(pageCurrent);
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_manager);
        // initview must run first, because initData uses the pager and tab views it looks up.
        initview();
        initData();
    }

    private void initview() {
        tvOne = findViewById(R.id.tv_music_tab_one);
        tvOnel = findViewById(R.id.tv_music_tab_onel);
        tvTwo = findViewById(R.id.tv_music_tab_two);
        tvTwol = findViewById(R.id.tv_music_tab_twol);
        viewPager = findViewById(R.id.vp_music_content);

        // relaRecord and the overlay background are also given this listener but match no case in
        // onClick, so the listener only makes them take the taps.
        findViewById(R.id.linear_music_tab_one).setOnClickListener(this);
        findViewById(R.id.linear_music_tab_two).setOnClickListener(this);

        relaRecord = findViewById(R.id.rela_music_local_record_view);
        relaRecord.setOnClickListener(this);
        findViewById(R.id.tv_music_local_record_cancle).setOnClickListener(this);
        findViewById(R.id.rela_music_local_record_viewbg).setOnClickListener(this);
        findViewById(R.id.btn_music_tab_ret).setOnClickListener(this);

        btnRecord = findViewById(R.id.btn_music_local_record_record);
        btnRecord.setOnClickListener(this);
        btnPlay = findViewById(R.id.btn_music_local_record_play);
        btnPlay.setOnClickListener(this);
        btnCheck = findViewById(R.id.btn_music_local_record_check);
        btnCheck.setOnClickListener(this);
        timer = findViewById(R.id.chronometer_music_local_record_time);
        rim = findViewById(R.id.rim_music_local_record_dian);
        linearTimers = findViewById(R.id.linear_music_main_record_times);
        tvRecord = findViewById(R.id.tv_music_local_record_state);
    }

    private void initData() {

        Map<String, String> maptemp = new HashMap<>();
        // Missing extras put null values into the map, and the address goes straight to
        // startPlayAudio.
        maptemp.put("musicAddress", getIntent().getStringExtra("musicAddress"));
        maptemp.put("duration", getIntent().getStringExtra("duration"));
        maptemp.put("name", getIntent().getStringExtra("name"));

        // Both fields point at this one map, so resultActivaty sees no change until setMpaCheck
        // replaces mapCheck.
        mapCheck = maptemp;

        //播放当前选中的音乐
        mapUserMode = maptemp;
        // Starts the incoming track looping; prepare runs on a worker thread, so this returns
        // before the track sounds.
        startPlayAudio(mapCheck.get("musicAddress"), true);

        // After a recreate the pager gets back the fragments it had shown (tagged "f" + position)
        // and asks createFragment only for the others, so those restored ones are used here.
        Fragment restoredMode = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment restoredLocal = getSupportFragmentManager().findFragmentByTag("f1");
        musicMode = restoredMode != null ? (MusicMode) restoredMode : new MusicMode();
        musicLocal = restoredLocal != null ? (MusicLocal) restoredLocal : new MusicLocal();
        listtemp.add(musicMode);
        listtemp.add(musicLocal);
        fragAdapter = new FragAdapter(MusicMan.this, listtemp);
        viewPager.setAdapter(fragAdapter);
        // Swipes update pageCurrent and the tab styles; tab clicks set both themselves before
        // setCurrentItem, and the callback then repeats the same styling.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageCurrent = position;
                changeTab();
            }

        });
        // Applies the styling for the starting page 0 directly.
        changeTab();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_music_tab_one:
                pageCurrent = 0;
                changeTab();
                viewPager.setCurrentItem(pageCurrent);
                break;
            case R.id.linear_music_tab_two:
                // Logs the tab-two tap as an event before the login check, so logged-out taps are
                // counted too.
                UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_bgm_upload", null, null, 0);
                // A null login phone is treated as logged out; the launcher callback switches tabs
                // after a successful login.
                if (GolbalValue.getLoginPhone() == null) {
                    Intent intent = new Intent(this, Login.class);
                    intentActivityResultLauncher.launch(intent);
                } else {
                    pageCurrent = 1;
                    changeTab();
                    viewPager.setCurrentItem(pageCurrent);
                }
                break;
            //录音弹框
            case R.id.tv_music_local_record_cancle://关闭录音页面
                hideRecordsView();
                break;
            case R.id.btn_music_local_record_check://确认录音
                // stopDian sets duration from the tick count only while the tick timer still runs;
                // otherwise the value left by an earlier stopDian or preview playback is what gets
                // uploaded.
                stopRecordAudio();
                stopPlayAudio();
                stopDian();
                rim.setVisibility(View.VISIBLE);
                isSaveRecord = true;
                btnPlay.setVisibility(View.VISIBLE);
                btnCheck.setVisibility(View.VISIBLE);
                btnRecord.setBackgroundResource(R.mipmap.music_main_record);
                tvRecord.setText("点击录音");
                btnPlay.setBackgroundResource(R.mipmap.music_main_play);

                // Checks the per-user limit on the server and uploads only if it allows; the
                // loading dialog opened there stays up until the upload chain ends.
                saveRecordNumber();

                break;
            case R.id.btn_music_local_record_play://播放录音
                // isFastClick returns false for a tap within 1000 ms of the last accepted one, so
                // double taps are ignored.
                if (!isFastClick()) {
                    return;
                }
                // Starts a non-looping preview of the recorded file when no playback is flagged or
                // running; any other state makes the tap stop playback.
                if (!isSavePlay && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                    startPlayAudio(getPath(), false);
                    btnPlay.setBackgroundResource(R.mipmap.music_main_pase);
                } else {
                    stopPlayAudio();
                    btnPlay.setBackgroundResource(R.mipmap.music_main_play);
                }

                break;
            case R.id.btn_music_local_record_record://开始录音
                // A missing permission triggers the request and ends the tap; the user must tap
                // again after granting.
                if (requestRecordPermissions()) {
                    return;
                }
                if (!isFastClick()) {
                    return;
                }

                // isRecorded chooses start or stop; a running preview is stopped first, and the
                // recorder writes to the same file the preview plays.
                if (!isRecorded) {
                    if (isSavePlay) {
                        stopPlayAudio();
                        btnPlay.setBackgroundResource(R.mipmap.music_main_play);
                    }
                    startRecordAudio();
                    linearTimers.setVisibility(View.VISIBLE);
                    btnRecord.setBackgroundResource(R.mipmap.music_main_unrecordd);
                    tvRecord.setText("停止录音");
                } else {
                    // stopRecordAudio shows play and confirm only above 3 ticks; at 1 to 3 ticks
                    // they stay hidden so the clip can't be confirmed, and the count and
                    // chronometer go back to zero.
                    stopRecordAudio();
                    //不达到3秒算是误操作，不保存
                    if (dianNumber > 0 && dianNumber <= 3) {
                        dianNumber = 0;
                        ToastUtils.showToast(MusicMan.this, "录音时间过短，请重试");
                        timer.setBase(SystemClock.elapsedRealtime());
                    }
                }
                break;

            case R.id.btn_music_tab_ret:
                // The in-screen back button takes the same exit path as the system back key.
                resultActivaty();
                break;
        }
    }

    /**
     * 关闭录音页面
     */
    private void hideRecordsView() {
        // Stops recorder, preview and tick timer together, and resets the dot and play icon so the
        // overlay is ready for the next showRecords.
        relaRecord.setVisibility(View.GONE);
        stopRecordAudio();
        stopPlayAudio();
        stopDian();
        rim.setVisibility(View.VISIBLE);
        btnPlay.setBackgroundResource(R.mipmap.music_main_play);
    }

    /**
     * 检查用户音乐数量后保存录音
     */
    private void saveRecordNumber() {
        // The dialog stays open on the success path: saveRecordOne closes it when the upload chain
        // ends, and each failure branch here closes it.
        LoadingDialogUtil.getInstance().showLoadingDialog(MusicMan.this);
        String url = "/icard/card/v1/checkUserMusic";
        Map<String, String> map = new HashMap<>();
        map.put("userId", GolbalValue.getUserId());
        OkHttpManager.getInstance().HttpRequestUrlPostMate(url, map, new OkMyHttpCallback() {

            @Override
            public void onSuccess(String data) {
                // The server body true means the user is under the limit; any other body, empty
                // included, is treated as the limit being reached.
                if ("true".equals(data)) {
                    //小于5首，上传录音
                    saveRecordOne();
                } else {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(MusicMan.this, "每位用户最多上传5首本地音乐");
                }

            }

            @Override
            public void onFail(int status, String msg) {
                //关闭对话框
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(MusicMan.this, "查询用户音乐总数失败！");
            }
        });
    }

    /**
     * 保存音乐
     */
    private void saveRecordOne() {

        // Uploads the file at getPath, then registers the returned URL as a user track; every
        // branch that ends the chain closes the dialog opened by saveRecordNumber.
        UpdateImage.UpdateRecords(getPath(), new UpdateImage.OnRecordAudio() {
            @Override
            public void imageCallback(boolean isSuccess, String url) {
                if (isSuccess) {
                    // The name is a fixed prefix plus a local yyyyMMdd_HHmmss timestamp, so two
                    // saves within the same second get the same name.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    String nameURL = "录音" + sdf.format(new Date());
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", GolbalValue.getUserId());
                    map.put("duration", duration + "");
                    map.put("name", nameURL);
                    map.put("musicAddress", url);
                    map.put("isPc", "false");
                    OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v1/createUserMusic", map, new OkMyHttpCallback() {

                        @Override
                        public void onSuccess(String data) {
                            //关闭对话框
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            // Closing the overlay also stops any preview; the local list is then
                            // told to refresh so the new track shows.
                            hideRecordsView();
                            //本地音乐列表
                            musicLocal.xref.autoRefresh(1000);
                        }

                        @Override
                        public void onFail(int status, String msg) {
                            //关闭对话框
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            ToastUtils.showToast(MusicMan.this, "同步录音文件失败！");

                        }
                    });
                } else {
                    //关闭对话框
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(MusicMan.this, "上传录音失败");
                }

            }
        });
    }

    private void changeTab() {
        // Bold text and a visible underline mark the current tab; any pageCurrent other than 0
        // styles the second tab.
        if (pageCurrent == 0) {
            tvOnel.setVisibility(View.VISIBLE);
            tvTwol.setVisibility(View.INVISIBLE);
            tvOne.setTypeface(null, Typeface.BOLD);
            tvTwo.setTypeface(null, Typeface.NORMAL);
        } else {
            tvOnel.setVisibility(View.INVISIBLE);
            tvTwol.setVisibility(View.VISIBLE);
            tvOne.setTypeface(null, Typeface.NORMAL);
            tvTwo.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * 设置选中的音乐，并刷新两个列表的选中状态
     *
     * @param mapCheck 音乐选中map
     */
    public void setMpaCheck(Map<String, String> mapCheck) {
        // Adds a fixed marker entry to the caller's own map before storing it; replacing the
        // reference makes resultActivaty return this selection.
        mapCheck.put("checksss", "123");
        this.mapCheck = mapCheck;
        // The Handler is bound to the calling thread's looper, and posting puts off refreshing
        // both lists until after the caller returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                musicMode.loadCheckMusic();
                musicLocal.loadCheckMusic();
            }
        });
    }

    /**
     * 播放单个
     *
     * @param path      音频路径
     * @param typeBgrod 0系统；1在线；2本地
     */
    public void playCheckItemMusic(String path, int typeBgrod) {
        Log.d("TAG", "playCheckItemMusic: 1," + new Date().getTime());
        // Stops first because startPlayAudio ignores calls while mediaPlayer is set; the new path
        // then plays looping.
        stopPlayAudio();
        startPlayAudio(path, true);
        Log.d("TAG", "playCheckItemMusic: 2," + new Date().getTime());
        // Only the list named by typeBgrod is cleared: 1 clears musicMode, 2 clears musicLocal,
        // other values clear neither.
        if (typeBgrod == 1) {
            musicMode.clearCheck();
        } else if (typeBgrod == 2) {
            musicLocal.clearCheck();
        }
    }

    /**
     * 移除用户播放状态
     *
     * @param typeBgrod 0系统；1在线；2本地
     */
    public void cleanPlayGim(int typeBgrod) {
        // Hides the playing icon in the list chosen by typeBgrod; only musicLocal's icon is
        // null-checked, so a call with 1 needs musicMode's views to exist.
        isPlayUser = false;
        if (typeBgrod == 1) {
            musicMode.imGim.setVisibility(View.GONE);
        } else if (typeBgrod == 2) {
            if (musicLocal.imGim != null) {
                musicLocal.imGim.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 用户播放状态
     *
     * @param typeBgrod 0系统；1在线；2本地
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void checkPlayGim(int typeBgrod) {
        // Shows the playing icon and its container in the chosen list and loads R.mipmap.music_ico
        // into it with Glide; for musicLocal nothing changes while either view is null.
        isPlayUser = true;
        Integer pathIntGim = R.mipmap.music_ico;
        if (typeBgrod == 1) {
            musicMode.imGim.setVisibility(View.VISIBLE);
            musicMode.rela.setVisibility(View.VISIBLE);
            Glide.with(this).load(pathIntGim).into(musicMode.imGim);
        } else if (typeBgrod == 2) {
            if (musicLocal.imGim != null) {
                if (musicLocal.rela != null) {
                    musicLocal.imGim.setVisibility(View.VISIBLE);
                    musicLocal.rela.setVisibility(View.VISIBLE);

                    Glide.with(this).load(pathIntGim).into(musicLocal.imGim);
                }
            }
        }
    }

    /**********************************************本地录音，播放音乐***********************************************/

    /**
     * 检查用户音乐数量后显示录音窗口
     */
    public void showRecordView() {
        //开启对话框
        LoadingDialogUtil.getInstance().showLoadingDialog(MusicMan.this);
        // Same limit check as saveRecordNumber, but here the dialog closes as soon as the reply
        // arrives and the overlay opens only on a true reply.
        String url = "/icard/card/v1/checkUserMusic";
        Map<String, String> map = new HashMap<>();
        map.put("userId", GolbalValue.getUserId());
        OkHttpManager.getInstance().HttpRequestUrlPostMate(url, map, new OkMyHttpCallback() {

            @Override
            public void onSuccess(String data) {
                //关闭对话框
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                if ("true".equals(data)) {
                    //小于5首，开始录音
                    showRecords();
                } else {
                    ToastUtils.showToast(MusicMan.this, "每位用户最多上传5首本地音乐");
                }

            }

            @Override
            public void onFail(int status, String msg) {
                //关闭对话框
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(MusicMan.this, "查询用户音乐总数失败！");
            }
        });

    }

    /**
     * 显示录音窗口
     */
    public void showRecords() {
        // Resets the overlay so only the record button and its label show until a recording
        // exists; it also asks for permissions, clears the first list's check and stops background
        // playback.
        relaRecord.setVisibility(View.VISIBLE);
        isSaveRecord = false;
        btnPlay.setVisibility(View.GONE);
        btnCheck.setVisibility(View.GONE);
        linearTimers.setVisibility(View.GONE);
        tvRecord.setText("点击录音");
        requestRecordPermissions();
        musicMode.clearCheck();
        stopPlayAudio();
    }

    /**
     * 申请录音所需权限
     *
     * @return 是否有未授予的权限
     */
    public boolean requestRecordPermissions() {
        // Each permission not yet granted triggers a request for the whole array with the loop
        // index as request code, so with both missing the request is made twice, with codes 0 and
        // 1; returns true if any was missing.
        boolean isShow = false;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        for (int i = 0; i < permissions.length; i++) {
            int result = this.checkSelfPermission(permissions[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(permissions, i);
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * 开始录音，并保存到文件中
     */
    @SuppressLint("SdCardPath")
    private void startRecordAudio() {
        Log.d("TAG", "startRecordAudio: ");
        //创建MediaRecorder
        btnPlay.setVisibility(View.GONE);
        btnCheck.setVisibility(View.GONE);
        if (recorder == null) {
            recorder = new MediaRecorder();
            // 设置音频源
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(getPath());
        }
        // If prepare throws an IOException, isRecorded stays false and neither the chronometer nor
        // the tick timer starts, so the next tap tries to record again.
        try {
            recorder.prepare();
            recorder.start();
            isRecorded = true;
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
            startDian();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音
     */
    void stopRecordAudio() {
        // Can be called with nothing recording; it then only resets the buttons and label and
        // stops the chronometer. Play and confirm appear only above 3 ticks.
        isSaveRecord = true;
        if (dianNumber > 3) {
            btnPlay.setVisibility(View.VISIBLE);
            btnCheck.setVisibility(View.VISIBLE);
        }
        btnRecord.setBackgroundResource(R.mipmap.music_main_record);
        tvRecord.setText("点击录音");
        Log.d("TAG", "stopRecordAudio: ");
        if (recorder != null) {
            // stop throws when nothing was recorded (left at once, or prepare failed).
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // reset and release run whether or not stop threw, freeing the recorder and clearing
            // the field.
            recorder.reset();
            recorder.release();
            recorder = null;
            isRecorded = false;
        }
        if (timer != null) {
            timer.stop();
        }
    }

    void startDian() {
        // Counts on a background Timer thread with no initial delay, so the first tick makes
        // dianNumber 1 at once. Ticks only post codes, and the handler changes the views. Past 241
        // ticks, about 4 minutes, code 3 ends the recording; otherwise code 1 blinks the dot while
        // recording, and code 2, sent on the first tick after recording stops, ends the count.
        dianNumber = 0;
        if (timers == null) {
            timers = new Timer();
        }
        timers.schedule(new TimerTask() {
            @Override
            public void run() {
                dianNumber++;
                if (dianNumber > 241) {//最长录音4分钟
                    handler.sendEmptyMessage(3);
                } else {
                    if (isRecorded) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

            }
        }, 0, 1000);
    }

    void stopDian() {
        // Acts only while the tick timer runs, so repeat calls leave duration alone. Above 3
        // ticks, 2 is taken off for the immediate first tick and the tick that reports the stop: a
        // recording started at 0 s and stopped during second 9 reaches 11 ticks, giving 9.
        if (timers != null) {
            timers.cancel();
            timers = null;
            duration = dianNumber;
            if (dianNumber > 3) {
                duration = dianNumber - 2;
            }
        }
    }

    /**
     * 播放音频
     */
    void startPlayAudio(String path, boolean isLooping) {
        // Does nothing while another player is set. prepare blocks, so it runs on a new thread and
        // this returns at once; looping is set after start, and only a non-looping player reaches
        // completion and posts code 4.
        if (mediaPlayer == null) {
            // The worker keeps its own player: stopPlayAudio may release and null the field while
            // it prepares, and the released player then throws IllegalStateException here.
            final MediaPlayer player = mediaPlayer = new MediaPlayer();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        player.setDataSource(path);
                        Log.d("TAG", "startPlayAudio: ");
                        player.prepare();
                        player.start();
                        player.setLooping(isLooping);
                        // Overwrites the shared duration with the track length in whole seconds:
                        // 95,400 ms gives 95, and an unknown length of -1 gives 0.
                        duration = player.getDuration() / 1000;
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                handler.sendEmptyMessage(4);
                            }
                        });
                        // The flag and code 5 come only after a successful start, so the
                        // chronometer restarts from zero when sound begins.
                        isSavePlay = true;
                        handler.sendEmptyMessage(5);

                    } catch (IOException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 停止播放音频
     */
    void stopPlayAudio() {
        Log.d("TAG", "stopPlayAudio: ");
        // After release the chronometer is stopped and set back so it reads duration seconds, e.g.
        // 00:09 for 9; isSavePlay is cleared even when there was no player.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (timer != null) {
                timer.stop();
                timer.setBase(SystemClock.elapsedRealtime() - duration * 1000);
            }
        }
        isSavePlay = false;
    }

    /**
     * 音频路径
     */
    @SuppressLint("SdCardPath")
    private String getPath() {
        // One fixed file in the app's external cache dir is shared by recorder, preview and
        // upload, so all three use the latest clip.
        return getExternalCacheDir().getPath() + "/record.aac";
    }


    /**
     * 设置录音
     */
    private Handler handler = new Handler() {
        // Built on the main thread with the activity, so it turns Timer and MediaPlayer callbacks
        // from background threads into view changes on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //1录音点闪烁；2停止计时；3超过最长录音时间；4播放完毕；5开始计时
            switch (msg.what) {
                case 1:
                    if (rim.getVisibility() != View.VISIBLE) {
                        rim.setVisibility(View.VISIBLE);
                    } else {
                        rim.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    // The tick after recording stops: the dot is left visible and the count ends,
                    // fixing duration.
                    rim.setVisibility(View.VISIBLE);
                    stopDian();
                    break;
                case 3:
                    // Limit reached: the count ends first, so duration comes from 242 ticks as
                    // 240, and then the recorder stops, which shows play and confirm.
                    ToastUtils.showToast(MusicMan.this, "最长录制4分钟音频");
                    stopDian();
                    rim.setVisibility(View.VISIBLE);
                    stopRecordAudio();
                    break;
                case 4://播放完毕
                    // The preview finished by itself; the player is released and the play icon
                    // reset.
                    stopPlayAudio();
                    btnPlay.setBackgroundResource(R.mipmap.music_main_play);
                    break;
                case 5://重新播放
                    // A player has just started, so the chronometer restarts at zero to show
                    // playback time.
                    if (timer != null) {
                        timer.setBase(SystemClock.elapsedRealtime());
                        timer.start();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onPause() {
        // Leaving the screen stops recording, playback and ticks and resets the dot and play icon.
        super.onPause();
        stopRecordAudio();
        stopPlayAudio();
        stopDian();
        rim.setVisibility(View.VISIBLE);
        btnPlay.setBackgroundResource(R.mipmap.music_main_play);
    }

    //---------------适配器-------------
    class FragAdapter extends FragmentStateAdapter {
        /**
         * Serves pages straight from the given list; the page count follows the list, which
         * initData fills with two fragments.
         */
        List<Fragment> listFrag;

        public FragAdapter(FragmentActivity fragmentActivity, List<Fragment> listtemp) {
            super(fragmentActivity);
            listFrag = listtemp;
        }

        @Override
        public Fragment createFragment(int position) {
            // This returns the instances set in initData, so musicMode and musicLocal are the
            // same fragments shown by the pager.
            return listFrag.get(position);
        }

        @Override
        public int getItemCount() {
            return listFrag.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through resultActivaty, which sets any result and calls finish before the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultActivaty();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void resultActivaty() {
        //保存选中的
        if (mapCheck != mapUserMode) {
            Intent intent = new Intent();
            intent.putExtra("musicAddress", mapCheck.get("musicAddress"));
            // String.valueOf turns a missing duration into the text null rather than a null extra.
            intent.putExtra("duration", String.valueOf(mapCheck.get("duration")));
            intent.putExtra("name", mapCheck.get("name"));
            setResult(RESULT_OK,
                    intent);
        }
        finish();
    }

    // Static, so the 1000 ms throttle is shared by every button and every instance of this
    // activity in the process.
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    public static boolean isFastClick() {
        // Returns true and stores the time only when at least 1000 ms have passed since the last
        // accepted click: taps at 0 and 400 ms give true then false, and one at 1100 ms gives true
        // again.
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentClickTime;
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
