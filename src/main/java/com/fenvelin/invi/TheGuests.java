/*
 * Lists the guests of the invitation card held in GolbalValue, with totals shown above, fetching
 * twenty rows at a time. onStart resets to page 1 and fires a count request and a list request.
 * The list response goes into listtemp, which the adapter reads directly, and loadData builds or
 * refreshes the RecyclerView. isAutoLoadMore gates paging: a full page sets it false, and the next
 * idle scroll sets it true, bumps page and requests the next twenty rows.
 */
package com.fenvelin.invi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.GuestsModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.LoadMoreWrapper;
import com.fenvelin.view.LoadingDialogUtil;
import com.fenvelin.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TheGuests extends Fragment {

    View view;
    RecyclerView recy;
    /**
     * false means the last page was full and another may exist; true blocks further requests, both
     * while one is in flight and after a short page ends the list.
     */
    private boolean isAutoLoadMore = true;
    /**
     * Starts at 1; getGuests turns it into a row offset.
     */
    private int page = 1;
    private VisitorsAdapter visitorsAdapter;
    private LoadMoreWrapper loadMoreWrapper;
    private MyInviModel myInviModel;
    private TextView tvLiu,tvUser;
    /**
     * VisitorsAdapter keeps this same list, so appending here and then notifying the wrapper is
     * enough to show new rows.
     */
    private List<GuestsModel> listtemp = new ArrayList<>();
    LinearLayout linearNull, linearHead;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invitation_gestor, container, false);
        initView();
        return view;
    }

    private void initView() {
        // The card id from this model is sent with both requests, so the model must be set before
        // the fragment starts.
        myInviModel = GolbalValue.getMyInviModel();
        linearNull = view.findViewById(R.id.linear_invitation_getsts_null);
        linearHead = view.findViewById(R.id.linear_invitation_getsts_num);
        tvLiu = view.findViewById(R.id.tv_invitation_guester_allsee);
        tvUser=view.findViewById(R.id.tv_invitation_guester_allvisitor);
        recy = view.findViewById(R.id.recy_invitation_gests);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recy.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires whenever scrolling comes to rest while another page may exist. Setting the
                // flag before the request stops later idle events from asking for the same page
                // twice.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isAutoLoadMore) {
                    page++;
                    isAutoLoadMore = true;
                    getGuests();
                    // loadMoreWrapper is non-null here, because isAutoLoadMore only becomes false
                    // in a list response that then calls loadData.
                    loadMoreWrapper.setLoadState(1);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, so counts and the first
        // page are fetched again every time.
        page = 1;
        isAutoLoadMore = true;
        // Both requests start together; only getGuests closes this dialog, on success or failure.
        LoadingDialogUtil.getInstance().showLoadingDialog(getActivity(), "获取数据中...");
        getGuestNum();
        getGuests();

    }

    private void getGuestNum() {

        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("cardId", myInviModel.getId());
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/getGuestCount", stringMap, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String msg) {
                // Gson reads JSON numbers in an untyped map as Double, so 12 arrives as "12.0",
                // and removing ".0" shows "12".
                Map map = OkHttpManager.mGson.fromJson(msg, HashMap.class);
                if (map != null) {
                    if (map.get("sumNum") != null) {

                        tvLiu.setText(("" + map.get("sumNum").toString()).replace(".0", ""));

                    }
                    if (map.get("sumUserNum") != null) {
                        tvUser.setText(("" + map.get("sumUserNum").toString()).replace(".0", ""));
                    }


                }

            }

            @Override
            public void onFail(int error_no, String msg) {

            }
        });
    }

    private void getGuests() {


        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("cardId", myInviModel.getId());
        // The offset comes from the page number: page 3 sends start 40 with rows 20, which asks
        // for rows 40 to 59.
        stringMap.put("start", "" + (page - 1) * 20);
        stringMap.put("rows", "" + 20);
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/getGuestList", stringMap, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String msg) {
                List<GuestsModel> list = OkHttpManager.mGson.fromJson(msg, new TypeToken<List<GuestsModel>>() {
                }.getType());
                // A first-page response replaces the old rows, which is how the reset in onStart
                // clears the list; later pages append.
                if (page == 1) {
                    listtemp.clear();
                }
                listtemp.addAll(list);
                // A response of 20 or more rows re-arms paging. Fewer rows leave isAutoLoadMore
                // true, so no further page is requested, and put the wrapper in state 3.
                if (list.size() >= 20) {
                    isAutoLoadMore = false;
                    // On the first load the wrapper does not exist yet; loadData then creates it
                    // and itself sets state 3 for a short first page.
                    if (loadMoreWrapper != null) {
                        loadMoreWrapper.setLoadState(1);
                    }
                } else {

                    if (loadMoreWrapper != null) {
                        loadMoreWrapper.setLoadState(3);

                    }
                }
                loadData();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void onFail(int error_no, String msg) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();

            }
        });
    }

    /**
     * The adapter and wrapper, both backed by the shared listtemp, are built once per view; later
     * loads just notify the existing wrapper.
     */
    private void loadData() {
        // The adapter is also rebuilt when the RecyclerView has no adapter, for example a new view
        // from onCreateView while the old wrapper field survives.
        if (loadMoreWrapper == null || recy.getAdapter() == null) {
            visitorsAdapter = new VisitorsAdapter(listtemp);
            loadMoreWrapper = new LoadMoreWrapper(visitorsAdapter);
            recy.setAdapter(loadMoreWrapper);
        } else {
            loadMoreWrapper.notifyDataSetChanged();
        }
        if (page == 1 && listtemp.size() < 20) {
            loadMoreWrapper.setLoadState(3);
        }
        // An empty result replaces both the list and the totals header with the empty placeholder.
        if (listtemp.size() == 0) {
            linearNull.setVisibility(View.VISIBLE);
            recy.setVisibility(View.GONE);
            linearHead.setVisibility(View.GONE);
        }
    }

    class VisitorsAdapter extends RecyclerView.Adapter<VisitorsAdapter.ViewHolder> {
        private List<GuestsModel> mDatas;

        public VisitorsAdapter(List<GuestsModel> mDatas) {
            this.mDatas = mDatas;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_visitors_item, parent, false);
            return new TheGuests.VisitorsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row shows the guest name, the creation time and the attendee count followed by
            // a fixed suffix; the image view is always hidden.
            holder.tvName.setText(mDatas.get(position).getName());
            holder.tvDesc.setText(mDatas.get(position).getCreateTime());
            holder.tvNumShow.setText(mDatas.get(position).getUserNum() + "人出席");
            holder.im.setVisibility(View.GONE);


        }

        @Override
        public int getItemCount() {
            // Reads the size of the shared listtemp, so the count changes as soon as getGuests
            // appends.
            return mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName, tvDesc, tvNumShow;
            public RoundImageView im;

            public ViewHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tv_invitation_visitors_item_name);
                tvDesc = view.findViewById(R.id.tv_invitation_visitors_item_time);
                tvNumShow = view.findViewById(R.id.tv_invitation_visitors_item_num);
                im = view.findViewById(R.id.im_invitation_visitors_item);
            }
        }
    }
}
