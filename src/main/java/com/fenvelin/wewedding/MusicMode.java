/*
 * Shows a row of music categories above a track list, both fetched from the server, and lets the
 * user preview a track or adopt one as the host MusicMan activity's in-use music. Categories load
 * once in onStart, and their success handler installs the tab adapter and calls switchMusic, which
 * loads the tracks for the chosen tab and rebuilds SwithcAdapter. Selection lives in each track
 * map's "isCheck" flag, in palyTempMap and in the host's mapCheck, and each reload re-marks rows
 * from them. The loading dialog stays up until a track-request callback or a failed category
 * request closes it.
 */
package com.fenvelin.wewedding;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.view.HorizontalListView;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicMode extends Fragment implements View.OnClickListener {
	private HorizontalListView hlvMusicType;
	private ListView lvMusic;
	/**
	 * Index into listMusicType of the chosen tab; 0 is the added "all" entry, for which no typeId
	 * is sent.
	 */
	private int musicIntPosstion = 0;

	MusicTypeAdatper musicTypeAdatper;
	SwithcAdapter swithcAdapter;
	private List<Map<String, String>> listMusicType = new ArrayList<Map<String, String>>();

	private List<Map<String, String>> listMusic = new ArrayList<Map<String, String>>();

	private TextView tvName, tvTime;

	View view;

	private MediaPlayer mediaPlayer;

	/**
	 * Set after the first successful track load, so only that load scrolls to the preselected row.
	 */
	private boolean isFirst = false;
	
	/**
	 * imGim and rela both start hidden; rela appears once a track is adopted, and imGim only after
	 * rela is tapped.
	 */
	public ImageView imGim;

	public RelativeLayout rela;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.music_mode, container, false);
		initView();
		return view;
	}
	
	private void initView()
	{
		hlvMusicType = view.findViewById(R.id.hlv_music_mode_musictype);
		lvMusic = view.findViewById(R.id.lv_music_mode_music);
		
		tvName = view.findViewById(R.id.tv_music_mode_play_name);
		tvTime = view.findViewById(R.id.tv_music_mode_play_time);
		
		rela = view.findViewById(R.id.rela_music_mode_showcheck);
		rela.setOnClickListener(this);
		
		imGim = view.findViewById(R.id.gim_music_mode_item);
		
		imGim.setVisibility(View.GONE);
		rela.setVisibility(View.GONE);
		
		
	}


	@Override
	public void onStart() {
		super.onStart();
		// The list starts empty and is replaced on success, so a later start skips the request;
		// after a failure every start retries.
		if (listMusicType == null || listMusicType.size() == 0) {
			LoadingDialogUtil.getInstance().showLoadingDialog(getActivity());
			getMusicType();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null until the first track load succeeds; the redraw shows isCheck changes, such as
		// those from clearCheck, which does not redraw.
		if (swithcAdapter != null) {
			swithcAdapter.notifyDataSetChanged();
		}
		loadCheckMusic();
	}

	/**
	 * Requires the host to be MusicMan and mapCheck to hold a numeric "duration"; a missing value
	 * becomes the text "null" and parseDouble throws.
	 */
	public void loadCheckMusic() {
		Map<String, String> mapCheck = ((MusicMan) getActivity()).mapCheck;
		tvName.setText(mapCheck.get("name"));
		String duration = String.valueOf(mapCheck.get("duration"));
		// The cast binds before the division, so the fraction is dropped first: "125.7" gives 125,
		// minutes 2, seconds 5, shown as "02:05".
		int minutes = (int) Double.parseDouble(duration) / 60;// 转换秒
		int seconds = (int) Double.parseDouble(duration) % 60;
		tvTime.setText((minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds));
	}

	private void getMusicType() {
		HashMap<String, String> maps = new HashMap<String, String>();
		OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/getMusicTypeList", maps, false,
				new OkMyHttpCallback() {
					@Override
					public void onSuccess(String result) {
						// The screen may have been left while the request was pending.
						if (getActivity() == null) return;
						listMusicType = OkHttpManager.mGson.fromJson(result, ArrayList.class);
						Map<String, String> mapAll = new HashMap<>();
						mapAll.put("id", "-1");
						mapAll.put("name", "全部");
						// Index 0 shifts every server category up by one, so switchMusic sends a
						// typeId only for positions of 1 or more.
						listMusicType.add(0, mapAll);
						// Built with the stored position so a tab chosen earlier stays
						// highlighted.
						musicTypeAdatper = new MusicTypeAdatper(listMusicType, getContext(), musicIntPosstion);
						hlvMusicType.setAdapter(musicTypeAdatper);
						hlvMusicType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								musicIntPosstion = position;
								musicTypeAdatper.setCheckPosstion(musicIntPosstion);
								musicTypeAdatper.notifyDataSetChanged();
								LoadingDialogUtil.getInstance().showLoadingDialog(getActivity());
								switchMusic();
							}
						});
						// Loads tracks for the current tab at once; its callbacks close the dialog
						// opened in onStart.
						switchMusic();
					}

					@Override
					public void onFail(int code, String msg) {
						LoadingDialogUtil.getInstance().closeLoadingDialog();
						// The screen may have been left while the request was pending.
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "音乐分类列表请求失败！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void switchMusic() {
		Map<String, String> mapBody = new HashMap<>();
		if (musicIntPosstion >= 1) {
			mapBody.put("typeId", listMusicType.get(musicIntPosstion).get("id"));
		}
		// empty 80dp footer added below the music list
		View view = new View(getActivity());
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				(int) SceeanUtil.getSceeaDptoPx(getActivity(), 80));
		view.setLayoutParams(param);
		OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/get_music_list", mapBody, false,
				new OkMyHttpCallback() {
					@Override
					public void onSuccess(String result) {
						// The screen may have been left while the request was pending.
						if (getActivity() == null) return;
						listMusic = OkHttpManager.mGson.fromJson(result, ArrayList.class);
						// An empty or null body parses to null, shown as an empty list.
						if (listMusic == null) listMusic = new ArrayList<>();
						// Seeded once from the host's in-use track; row taps and rela later
						// overwrite it, so reloads keep the last played track marked.
						if (palyTempMap == null) {
							palyTempMap = ((MusicMan) getActivity()).mapCheck;
						}
						int selPosstion = -1;

						// Both shown means the in-use track was played through rela, so no row is
						// marked.
						if (imGim.getVisibility() == View.VISIBLE && rela.getVisibility() == View.VISIBLE) {
							selPosstion = -1;
						} else {
							for (int i = 0; i < listMusic.size(); i++) {
								// Marks only the first row with the same musicAddress; later
								// duplicates stay unmarked.
								if (listMusic.get(i).get("musicAddress").equals(palyTempMap.get("musicAddress"))) {
									selPosstion = i;
									listMusic.get(i).put("isCheck", "true");
									break;
								}
							}
						}
						String url = ((MusicMan) getActivity()).mapUserMode.get("musicAddress");
						swithcAdapter = new SwithcAdapter(listMusic, getActivity(), url,
								new SwithcAdapter.onItemUserClick() {
									@Override
									public void onItemUserClicks(int posstion, int type) {
										// Type 0 adopts the row in the host and reveals rela;
										// other types are ignored here.
										if (type == 0) {
											ToastUtils.showToast(getActivity(), "使用成功");
											((MusicMan) getActivity()).setMpaCheck(listMusic.get(posstion));
											rela.setVisibility(View.VISIBLE);
										}
									}
								}, false);
						lvMusic.setAdapter(swithcAdapter);
						// A new footer is built on every call, but only the first is attached, so
						// the list keeps one 80dp footer.
						if (lvMusic.getFooterViewsCount() == 0)
							lvMusic.addFooterView(view);
						lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View itemView, final int posstion, long id) {
								// The footer's position equals listMusic.size(), so tapping it
								// does nothing.
								if (posstion == listMusic.size()) {
									return;
								}
								if (!isFastClick()) {
									ToastUtils.showToast(getActivity(), "点击太频繁啦，请歇一下");
									return;
								}
								// Clearing every flag before setting one keeps at most one row
								// marked.
								for (int i = 0; i < listMusic.size(); i++) {
									listMusic.get(i).put("isCheck", "false");
								}
								listMusic.get(posstion).put("isCheck", "true");
								imGim.setVisibility(View.GONE);
								palyTempMap = listMusic.get(posstion);
								swithcAdapter.notifyDataSetChanged();
								((MusicMan) getActivity()).playCheckItemMusic(listMusic.get(posstion).get("musicAddress"),2);
								((MusicMan) getActivity()).cleanPlayGim(2);
							}
						});
						LoadingDialogUtil.getInstance().closeLoadingDialog();
						if (!isFirst) {
							lvMusic.setSelection(selPosstion);
						}
						isFirst = true;
					}

					@Override
					public void onFail(int code, String msg) {
						LoadingDialogUtil.getInstance().closeLoadingDialog();
						// The screen may have been left while the request was pending.
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "当前没有音乐列表！", Toast.LENGTH_SHORT).show();
						if (swithcAdapter != null) {
							// Emptied in place: the adapter and the row taps read this same list.
							listMusic.clear();
							swithcAdapter.notifyDataSetChanged();
						}
					}
				});

	}

	/**
	 * Category tab adapter; after setCheckPosstion a notifyDataSetChanged is needed to redraw.
	 */
	class MusicTypeAdatper extends BaseAdapter {
		private List<Map<String, String>> littstr;
		private Context context;
		private int check;

		public void setCheckPosstion(int check) {
			this.check = check;
		}

		public MusicTypeAdatper(List<Map<String, String>> littstr, Context context, int check) {
			super();
			this.littstr = littstr;
			this.context = context;
			this.check = check;
		}

		@Override
		public int getCount() {
			return littstr.size();
		}

		@Override
		public Object getItem(int position) {
			return littstr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int posstion, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.invitation_mode_music_typeitem, null);
			}
			TextView tvName = view.findViewById(R.id.tv_invitation_mode_music_type_name);
			CardView cardview = view.findViewById(R.id.cardview_music_type_item);
			tvName.setText(littstr.get(posstion).get("name"));
			// Colors are reset before the highlight test because a recycled view may still carry
			// another tab's highlight.
			tvName.setTextColor(0xff05091A);
			cardview.setCardBackgroundColor(0xfffafafa);
			if (check == posstion) {
				tvName.setTextColor(0xffff264A);
				cardview.setCardBackgroundColor(0x10FF264A);
			}
			return view;
		}
	}
	


	/**
	 * Does nothing before the first track load, and never redraws; the change shows on the next
	 * notifyDataSetChanged.
	 */
	public void clearCheck() {
		if (listMusic != null && swithcAdapter != null) {
			for (int i = 0; i < listMusic.size(); i++) {
				listMusic.get(i).put("isCheck", "false");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// rela becomes visible only from the type 0 callback, after swithcAdapter is set, so the
		// adapter is non-null here.
		case R.id.rela_music_mode_showcheck:
			if (!isFastClick()) {
				return;
			}
			imGim.setVisibility(View.VISIBLE);
			for (int i = 0; i < listMusic.size(); i++) {
				listMusic.get(i).put("isCheck", "false");
			}
			Glide.with(getActivity()).load(R.mipmap.music_ico).into(imGim);
			swithcAdapter.notifyDataSetChanged();
			// Plays the host's in-use track and calls checkPlayGim, where a row tap calls
			// cleanPlayGim.
			palyTempMap = ((MusicMan) getActivity()).mapCheck;
			((MusicMan) getActivity()).playCheckItemMusic(palyTempMap.get("musicAddress"),2);
			((MusicMan) getActivity()).checkPlayGim(2);
			break;

		default:
			break;
		}

	}

	/**
	 * Static, so one throttle window is shared by every MusicMode instance and by both click
	 * paths.
	 */
	private static long lastClickTime;

	private static final int MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * Returns true and records the time only when at least 1000 ms have passed since the last
	 * accepted click: clicks at t, t+400 and t+1200 give true, false, true.
	 */
	public static boolean isFastClick() {
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = curClickTime;
			flag = true;
		}
		return flag;
	}
	
	

	/**
	 * Track last played or marked here; null until the first track load copies the host's
	 * mapCheck.
	 */
	private Map<String, String> palyTempMap;
}
