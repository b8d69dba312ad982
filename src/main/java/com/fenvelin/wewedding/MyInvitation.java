/*
 * Shows the user's invitation cards in a list fetched from /icard/card/v1/get_card_list, and lets
 * the user preview, view visitors, share or delete each card. onStart either shows the login
 * prompt or runs loadData and then getMyInvitation. The fetch callback fills the shared listModel
 * and calls loadData again, which switches between the empty panel and the list and binds a fresh
 * InvationGAdapter. Each row action stores the chosen card in GolbalValue before starting the next
 * screen, so those screens read it from there. Deletion runs through a confirm popup, the
 * possition field and deleMode, and both a successful login and a preview result with code 1
 * trigger a refetch.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.ecard.Login;
import com.fenvelin.ecard.R;
import com.fenvelin.invi.Visitors;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.view.LoadingDialogUtil;
import com.fenvelin.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInvitation extends Fragment implements View.OnClickListener {
	private View view;
	/**
	 * Cards from the last successful fetch, null until one arrives; loadData, the adapter's click
	 * handlers and deleMode all share this one list, and each fetch replaces it outright.
	 */
	private List<MyInviModel> listModel;
	ListView gv;
	InvationGAdapter invationGAdapter;
	double mWidth = 0;
	double mHeight = 0;
	/**
	 * Set by the delete popup's callback to the row index; deleMode's success callback then
	 * removes that index from listModel.
	 */
	private int possition;
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayout,linearLogin;

	/**
	 * Registered as a field initialiser because registerForActivityResult must be called before
	 * the fragment is created; it receives the result of the Login screen opened from onClick. The
	 * list is refetched only for result code 101 with an isLogin extra of true, and any other
	 * result leaves the screen as it is.
	 */
	ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
                if(result.getResultCode()==101 && result.getData()!=null){
                    if (result.getData().getBooleanExtra("isLogin",false)){
                        getMyInvitation();
                    }
                }
            });

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_invitation, container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up and click listeners set on every start, using the view inflated in
		// onCreateView.
		gv = view.findViewById(R.id.gv_my_invitation_invitation);
		linearLayout = view.findViewById(R.id.linear_my_invitation_null);
		linearLogin = view.findViewById(R.id.linear_my_invitation_nologin);
		relativeLayout = view.findViewById(R.id.rela_my_invitation_list);
		view.findViewById(R.id.btn_my_invitation_make).setOnClickListener(this);
		view.findViewById(R.id.btn_my_invitation_makes).setOnClickListener(this);

		// A missing login phone shows only the login prompt and runs no fetch. Otherwise loadData
		// first renders whatever listModel still holds, or the empty panel while it is null, and
		// getMyInvitation then refreshes it.
		if (GolbalValue.getLoginPhone() == null) {
			linearLogin.setVisibility(View.VISIBLE);

		} else {
			loadData();
			getMyInvitation();
		}

		// The membership check depends on userId, not on the phone check above, so it can run even
		// while the login prompt is showing.
		if (GolbalValue.getUserId() != null) {
			getUserMember();
		}
	}


	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 获取我的请柬
	 */
	private void getMyInvitation() {
		// The loading dialog is closed in both callbacks, so it ends whether the request succeeds
		// or fails.
		LoadingDialogUtil.getInstance().showLoadingDialog(getActivity(), "获取我的请柬");
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", GolbalValue.getUserId());
		map.put("app", "card");
		OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/get_card_list",
				map, true, new OkMyHttpCallback() {
					@Override
					public void onSuccess(String jsondata) {
						// The body is parsed as a JSON array of MyInviModel and replaces
						// listModel; the login prompt is then hidden and loadData rebuilds the
						// list.
						listModel = OkHttpManager.mGson.fromJson(jsondata,
								new TypeToken<List<MyInviModel>>() {
								}.getType());

						linearLogin.setVisibility(View.GONE);
						loadData();
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}

					@Override
					public void onFail(int status, String msg) {
						// On failure listModel and the views stay as they were.
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}
				});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// A null or empty list shows the empty panel. Otherwise a new adapter is built on
		// listModel itself, so the adapter holds the same list object that deleMode later shrinks.
		if (listModel != null && listModel.size() > 0) {
			linearLayout.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
			invationGAdapter = new InvationGAdapter(getActivity(), listModel);
			gv.setAdapter(invationGAdapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BaiduMtj.onEventBaidu(getActivity(),
							"invitation_my_preview");
					// The tapped card goes into GolbalValue before the preview starts, with
					// isBuild false and isPre 3. Request code 19 is matched in onActivityResult.
					GolbalValue.setMyInviModel(listModel.get(position));
					startActivityForResult(new Intent(getActivity(),
							InvitationMode.class).putExtra("isBuild", false)
							.putExtra("isPre", 3), 19);
					// SaveEvent receives the page key, the event key, the card's mould id, the
					// card id and 0.
					UpdateImage.SaveEvent(getActivity(), "invitation_my",
							"invitation_my_preview",
							listModel.get(position).getMouldId(),
							listModel.get(position).getId(), 0);
				}
			});
		} else {
			linearLayout.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The first button asks the host to select tab 0, so the cast requires this fragment to be
		// hosted by an InvitationTablayout.
		case R.id.btn_my_invitation_make:
			((InvitationTablayout)getActivity()).setTabFragmentListSelect(0);
			break;
		case R.id.btn_my_invitation_makes:
			// The second button opens Login through launcher, whose callback refetches the list
			// after a successful login.
			launcher.launch(new Intent(getActivity(), Login.class));

			break;
		default:
			break;
		}
	}

	/**
	 * 我的请柬列表适配器
	 */
	class InvationGAdapter extends BaseAdapter {
		/**
		 * The same list object passed in by loadData, which is listModel, so removals made in
		 * deleMode appear after notifyDataSetChanged.
		 */
		List<MyInviModel> liststr;
		LayoutInflater layoutInflater;
		class ViewHolder {
			ImageView imBg;
		}

		Activity mActivity;

		public InvationGAdapter(Activity mContext, List<MyInviModel> liststr) {
			this.liststr = liststr;
			layoutInflater = LayoutInflater.from(mContext);
			mActivity = mContext;
		}

		@Override
		public int getCount() {
			return liststr.size();
		}

		@Override
		public Object getItem(int position) {
			return liststr.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so no state carries
			// over from an earlier row.
			View view = layoutInflater.inflate(R.layout.my_invitation_item,
					null);

			RoundImageView roundImage = view
					.findViewById(R.id.rim_my_invitation_item_one);
			ImageView delImage = view
					.findViewById(R.id.im_myinvitation_item_del);
			LinearLayout shareLayout = view
					.findViewById(R.id.linear_myinvitation_item_share);
			LinearLayout liuLayout = view
					.findViewById(R.id.linear_myinvitation_item_liu);
			LinearLayout liusLayout = view
					.findViewById(R.id.linear_myinvitation_item_lius);

			TextView nameText = view
					.findViewById(R.id.tv_myinvitation_item_name);
			TextView descText = view
					.findViewById(R.id.tv_myinvitation_item_desc);
			TextView liuText = view
					.findViewById(R.id.tv_myinvitation_item_liu);
			TextView visText = view
					.findViewById(R.id.tv_myinvitation_item_vis);
			TextView timeText = view
					.findViewById(R.id.tv_myinvitation_item_time);
			TextView retNumText = view
					.findViewById(R.id.tv_myinvitation_item_ret_num);
			TextView retNumShowText = view
					.findViewById(R.id.tv_myinvitation_item_ret_numshow);
			TextView makesText=view.findViewById(R.id.tv_my_invitation_item_makes);

			ImageView vipImage =  view
					.findViewById(R.id.im_myinvitation_item_vip);

			RelativeLayout retNumView = view
					.findViewById(R.id.rela_myinvitation_item_ret_numview);

			nameText.setText(liststr.get(position).getTitle());
			descText.setText("主人公:" + liststr.get(position).getGroomName()
					+ "和" + liststr.get(position).getBrideName());
			liuText.setText("浏览 " + liststr.get(position).getVisitNum());
			visText.setText("访客 " + liststr.get(position).getVisitorNum());
			retNumShowText.setText("回执 " + liststr.get(position).getGuestNum());
			// The unread-receipt badge is visible only for a positive count; for example, 3 shows
			// "3". A count of zero or less sets "0" and hides the badge with INVISIBLE, so it
			// still takes up its space.
			if (liststr.get(position).getNotReadNum() > 0) {
				retNumText.setText("" + liststr.get(position).getNotReadNum());
				retNumView.setVisibility(View.VISIBLE);
			} else {
				retNumText.setText("" + 0);
				retNumView.setVisibility(View.INVISIBLE);
			}
			timeText.setText("" + liststr.get(position).getUpdateTime());
			// Glide loads the card's first-page image into the round image view and ties the load
			// to mActivity.
			Glide.with(mActivity).load(liststr.get(position).getFirstPage()).into(roundImage);


			// A non-null amount shows the VIP icon, and the makes label appears only when that
			// card is also locked. Rows are inflated fresh each time, so views not changed here
			// keep their layout-defined visibility.
			if (liststr.get(position).getAmount()!=null){
				vipImage.setVisibility(View.VISIBLE);
				if (liststr.get(position).isLock()){
					makesText.setVisibility(View.VISIBLE);
				}
			}


			// Opens the visitor list with num -1. The card reaches that screen through
			// GolbalValue, not through the intent.
			liuLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GolbalValue.setMyInviModel(listModel.get(position));
					BaiduMtj.onEventBaidu(getActivity(), "invitation_my_view");
					startActivity(new Intent().setClass(getActivity(),
							Visitors.class).putExtra("num", -1));

					UpdateImage.SaveEvent(getActivity(), "invitation_my",
							"invitation_my_visitor", listModel.get(position)
									.getMouldId(),
							listModel.get(position).getId(), 0);

				}
			});

			// Works like the browse handler but passes the unread receipt count as num. When that
			// count is above zero it also asks the server to mark the receipts read, without
			// waiting for the reply or refreshing the row.
			liusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GolbalValue.setMyInviModel(listModel.get(position));
					BaiduMtj.onEventBaidu(getActivity(), "invitation_my_view");
					startActivity(new Intent().setClass(getActivity(),
							Visitors.class).putExtra("num",
							liststr.get(position).getNotReadNum()));

					UpdateImage.SaveEvent(getActivity(), "invitation_my",
							"invitation_my_visitor", listModel.get(position)
									.getMouldId(),
							listModel.get(position).getId(), 0);
					if (liststr.get(position).getNotReadNum() > 0) {
						markGuestsRead(liststr.get(position).getId());
					}

				}
			});

			shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A bitmap of the whole window is stored as the share background before the
					// share screen opens, so it captures the list exactly as shown.
					GolbalValue
							.setBitmapShareBg(SceeanUtil
									.viewConversionBitmap(getActivity()
											.getWindow()
											.getDecorView()));
					GolbalValue.setMyInviModel(listModel.get(position));
					startActivity(new Intent().setClass(getActivity(),
							com.fenvelin.invi.InvitationShare.class));

					UpdateImage.SaveEvent(getActivity(), "invitation_my",
							"invitation_my_share", listModel.get(position)
									.getMouldId(),
							listModel.get(position).getId(), 0);

				}
			});

			delImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaiduMtj.onEventBaidu(getActivity(),
							"invitation_my_delete");
					// The popup callback records the row in possition whether or not the user
					// confirms, and only a confirmation starts deleMode.
					PopupWindows.showPopupWindowDel(mActivity, mActivity, mActivity
							.getWindow().getDecorView(),
							new PopupWindows.OnCallBackPopupWindow() {

								@Override
								public void callBack(boolean isOK, String content) {
									possition = position;
									if (isOK)
										deleMode(position);

								}
							});
				}
			});
			return view;
		}
	};

	/**
	 * 更新回执数量
	 * 
	 * @param id
	 *            请柬ID
	 */
	private void markGuestsRead(String id) {
		// Posts the card id to readCardGuest. Both callbacks are empty, so neither outcome changes
		// anything on this screen.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardId", id);
		OkHttpManager.getInstance().HttpRequestUrlPostMate(
				"/icard/card/v1/readCardGuest", params,
				new OkMyHttpCallback() {
					@Override
					public void onSuccess(String jsdata) {
					}

					@Override
					public void onFail(int status, String msg) {
					}
				});
	}

	/**
	 * 删除请柬
	 * @param position
	 */
	private void deleMode(int position) {
		LoadingDialogUtil.getInstance().showLoadingDialog(getActivity(), "正在删除请柬...");
		Map<String, String> maps = new HashMap<>();
		// The id is read from listModel at the position the row was bound with, so the list must
		// be unchanged between binding and confirming.
		maps.put("id", listModel.get(position).getId());
		OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/delete_card", maps,
				false, new OkMyHttpCallback() {
					@Override
					public void onSuccess(String jsdata) {
						// On success the row at possition is removed locally. If rows remain, the
						// adapter is refreshed; if the last card is removed, loadData switches to
						// the empty panel. On failure the list stays as it was.
						listModel.remove(possition);
						if (listModel.size() > 0) {
							invationGAdapter.notifyDataSetChanged();
						} else {
							loadData();
						}
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}

					@Override
					public void onFail(int status, String msg) {
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}
				});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 19, the preview started from a row, combined with result code 1 refetches
		// the list.
		if (resultCode == 1 && requestCode == 19) {
			getMyInvitation();
		}
	}

	/**
	 * 获取用户会员信息，已开通则解锁全部
	 *
	 */
	void getUserMember(){
		Map<String, String> params = new HashMap<>();
		params.put("userId", GolbalValue.getUserId());
		// lockType is sent as the fixed string 1 alongside the user id; the reply is handled as a
		// JSON object or the text null.
		params.put("lockType", "1");
		OkHttpManager.getInstance().HttpRequestUrlPostMate(
				"/icard/user/v1/getUserMember",  params,
				new OkMyHttpCallback() {
					@Override
					public void onSuccess(String jsdata) {
						Log.d("TAG", "onSuccess: "+jsdata);
						// A reply with a non-empty id sets GolbalValue's unlock-all flag to true.
						// A null reply, the text null or a reply without an id leaves the flag
						// unchanged and never sets it back to false. An unparsable body is
						// rethrown from the callback as a RuntimeException.
						if (jsdata != null&&!"null".equals(jsdata)) {
							try {
								JSONObject object=new JSONObject(jsdata);
								if (object.has("id")&&object.getString("id")!=null&&!"".equals(object.getString("id"))) {
									GolbalValue.setIsUnlockAll(true);
								}

							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
						}
					}

					@Override
					public void onFail(int status, String msg) {
						Log.d("TAG", status+"onFail: "+msg);
					}
				});


	}

}
