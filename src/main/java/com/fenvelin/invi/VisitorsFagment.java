/*
 * Shows the visitors of the invitation held in GolbalValue, with a header of title, visit counts
 * and a checkbox that toggles the card's visitor setting on the server. onStart resets paging and
 * calls getContent, which asks for one 20-row page; its callback merges the rows into listtemp,
 * and loadData binds or refreshes the list. A scroll listener requests the next page when the last
 * item is fully visible, guarded by isAutoLoadMore. The checkbox listener and updateVistorState
 * share isCheckTrue so that a reverted check is not sent again.
 */
package com.fenvelin.invi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.VisitorModel;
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

public class VisitorsFagment extends Fragment{
    private CardView cardTj;
    private TextView tvTitle,tvSee,tvVis,tvName;
    private CheckBox cbBox;
    private RecyclerView recyclerView;
    /**
     * Read from GolbalValue in initView; getContent and updateVistorState take its id, so it must
     * be set before the view is created.
     */
    private MyInviModel myInvitation;
    private LoadMoreWrapper loadMoreWrapper;
    private VisitorsAdapter visitorsAdapter;
    /**
     * When false, the next checkbox change is swallowed and the flag is reset; updateVistorState
     * clears it before reverting the box on failure.
     */
    private boolean isCheckTrue = true;
    private LinearLayout linearNull;
    /**
     * True blocks scroll paging, either while a request is in flight or after a short last page;
     * only a full 20-row response sets it false.
     */
    private boolean isAutoLoadMore = true;//加载开关
    private View view;
    /**
     * 1-based page index; getContent turns it into a row offset.
     */
    private int page=1;
    /**
     * Passed by reference to VisitorsAdapter, so addAll and clear here change the adapter's data
     * directly.
     */
    private List<VisitorModel> listtemp = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invitation_visitors_fragment,container,false);
        initView();
        return view;
    }

    /**
     * Runs each time the fragment returns to the foreground, so it fetches the first page again
     * behind a loading dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Reset before fetching, so the page-1 response replaces the list instead of appending to
        // it.
        page = 1;
        isAutoLoadMore = true;
        LoadingDialogUtil.getInstance().showLoadingDialog(getActivity(),"获取数据中...");
        getContent();
    }

    private void getContent() {
        Map<String, String> map = new HashMap();
        map.put("cardId", myInvitation.getId());
        // Row offset from the page, e.g. page 3 gives start 40 with rows 20.
        map.put("start", ""+(page-1)*20);
        map.put("rows", "20");
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/getVisitorList", map, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                List<VisitorModel> list = OkHttpManager.mGson.fromJson(response,
                        new TypeToken<List<VisitorModel>>(){}.getType());
                // Only page 1 clears; later pages append after the rows already shown.
                if (page==1) listtemp.clear();
                listtemp.addAll(list);
                // A full page of 20 means more may exist, so scroll paging is re-enabled; a
                // shorter page leaves isAutoLoadMore true, which ends paging.
                if (list.size() >= 20) {
                    isAutoLoadMore = false;
                    // Null on the very first response, because loadData builds the wrapper only
                    // after this.
                    if (loadMoreWrapper != null)
                        loadMoreWrapper.setLoadState(1);
                } else {
                    if (loadMoreWrapper != null)
                        loadMoreWrapper.setLoadState(3);
                }
                loadData();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
            @Override
            public void onFail(int code, String message) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                // A failed next page is asked for again at the next scroll to the end.
                if (page > 1) {
                    page--;
                    isAutoLoadMore = false;
                }
            }
        });
    }

    /**
     * Builds the adapter and wrapper around listtemp once per view; later calls just notify the
     * existing wrapper.
     */
    private void loadData() {
        // Also rebuilt when the RecyclerView has no adapter, as happens after a new view is
        // inflated while the old wrapper field is still set.
        if (loadMoreWrapper == null || recyclerView.getAdapter() == null) {
            visitorsAdapter = new VisitorsAdapter(listtemp);
            loadMoreWrapper = new LoadMoreWrapper(visitorsAdapter);
            recyclerView.setAdapter(loadMoreWrapper);
        } else {
            loadMoreWrapper.notifyDataSetChanged();
        }
        // An empty first result hides the header card and the list and shows the empty layout
        // instead.
        if (listtemp.size() == 0){
            cardTj.setVisibility(View.GONE);
            linearNull.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Sets the end state for a short first page, covering the first load where onSuccess ran
        // before the wrapper existed.
        if (page == 1 && listtemp.size() < 20) {
            loadMoreWrapper.setLoadState(3);
        }
    }

    private void initView() {
        myInvitation = GolbalValue.getMyInviModel();
        tvName = view.findViewById(R.id.tv_invitation_vistor_modename);
        cardTj = view.findViewById(R.id.card_invitation_visitors_tj);
        linearNull = view.findViewById(R.id.linear_invitation_visitors_null);
        recyclerView = view.findViewById(R.id.recy_invitation_visitors);
        final LinearLayoutManager linRecy = new LinearLayoutManager(getActivity());
        linRecy.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linRecy);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Reached the last item while more pages may exist and none is loading: request the next page
                if(!isAutoLoadMore && linRecy.findLastCompletelyVisibleItemPosition()==linRecy.getItemCount()-1){
                        // The page is advanced before the request and isAutoLoadMore set right
                        // after, so further scroll events do nothing until onSuccess or onFail
                        // clears the flag.
                        page++;
                        getContent();
                        isAutoLoadMore = true;
                    loadMoreWrapper.setLoadState(1);
                }
            }
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });
        tvTitle = view.findViewById(R.id.tv_invitation_visitors_title);
        tvSee = view.findViewById(R.id.tv_invitation_visitors_allsee);
        tvVis = view.findViewById(R.id.tv_invitation_visitors_allvisitor);

        // Without a share title, the title is built from the groom and bride names joined by "&".
        if (myInvitation.getShareTitle() == null){
            tvTitle.setText(myInvitation.getGroomName()+"&"+myInvitation.getBrideName()+"的婚礼邀请");
        }else{
            tvTitle.setText(myInvitation.getShareTitle());
        }
        tvSee.setText(""+myInvitation.getVisitNum());
        tvVis.setText(""+myInvitation.getVisitorNum());
        cbBox = view.findViewById(R.id.cb_invitation_visitors_check);
        // Set before the listener is attached, so the initial state does not trigger a server
        // update.
        if (myInvitation.isVisitor()){
            cbBox.setChecked(true);
        }else{
            cbBox.setChecked(false);
        }
        cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isCheckTrue){
                    updateVistorState(isChecked);
                }else{
                    isCheckTrue = true;
                }

            }
        });
        tvName.setText(myInvitation.getTitle());
    }

    /**
     * Sends the new visitor flag; success changes nothing further, while failure restores the
     * previous check state and shows a toast.
     */
    private void updateVistorState(final boolean isVisitor){
        Map<String, String> map = new HashMap<>();
        map.put("id", myInvitation.getId());
        map.put("isVisitor",isVisitor?"true":"false");
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/updateCardVisitor", map, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFail(int code, String message) {
                isCheckTrue = false;
                // This setChecked fires the listener again; isCheckTrue being false makes it only
                // reset the flag instead of sending another request.
                cbBox.setChecked(!isVisitor);
                Toast.makeText(getActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds one row per VisitorModel in the shared list; its item count is the list size, with no
     * extra rows of its own.
     */
    class VisitorsAdapter extends RecyclerView.Adapter<VisitorsAdapter.ViewHolder> {
        private List<VisitorModel> mDatas;
        public VisitorsAdapter(List<VisitorModel> mDatas) {
            this.mDatas = mDatas;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_visitors_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tvName.setText(mDatas.get(position).getName());
            holder.tvDesc.setText(mDatas.get(position).getCreateTime());
            holder.tvNumShow.setText("查看了 "+mDatas.get(position).getLookNum()+" 次");
            // Loads the avatar through Glide, tied to the fragment's activity.
            Glide.with(getActivity()).load(mDatas.get(position).getAvator()).into(holder.im);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName,tvDesc,tvNumShow;
            public RoundImageView im;

            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_invitation_visitors_item_name);
                tvDesc = itemView.findViewById(R.id.tv_invitation_visitors_item_time);
                tvNumShow = itemView.findViewById(R.id.tv_invitation_visitors_item_num);
                im = itemView.findViewById(R.id.im_invitation_visitors_item);
            }
        }
    }
}
