/*
 * Shows invitation templates in a paged, pull-to-refresh grid, filtered by a category strip and a
 * pop-up category picker. onCreate reads the "id" extra, and getTypeList fetches the categories,
 * puts an all-templates entry at index 0 and picks the starting index. loadStyle then binds the
 * strip and starts a refresh. Every refresh or load-more goes through the SmartRefreshLayout
 * listeners, which call getModeListAll for index 0 and getModeList otherwise; these share the
 * currentCHeck index into listStyle, the pages counter and listMould. Tapping a template stores it
 * globally and opens InvitationMode.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.TypeModelModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.view.HorizontalListViews;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请柬
 */
public class InvitationList extends Activity implements View.OnClickListener {
    private GridView lv;
    private HorizontalListViews hlv;
    private LinearLayout linear;
    private StyleAdapter styleAdapter;
    private InvitationListAdapter invitationListAdapter;
    /**
     * Templates shown in the grid. A first-page result replaces this list and later pages are
     * appended to it, so the grid adapter built in loadListData must be rebuilt whenever the list
     * object itself changes.
     */
    private List<MouldModel> listMould = new ArrayList<MouldModel>();
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    /**
     * Categories, with the all-templates entry at index 0 once getTypeList succeeds; currentCHeck
     * indexes into this list.
     */
    private List<TypeModelModel> listStyle = new ArrayList<>();
    /**
     * Zero-based page number. Each request asks for 10 rows starting at pages * 10, so page 2
     * starts at row 20.
     */
    private int pages = 0;
    private boolean isLoadMore = false;
    /**
     * Half of the screen width minus 61 dp, in pixels, used as the left offset that centers the
     * selected category in the strip; initView replaces the initial 300.
     */
    private int listLeftWidth = 300;
    /**
     * Index of the selected category in listStyle; 0 means all templates and selects
     * getModeListAll.
     */
    private int currentCHeck = 0;

    /**
     * Posts the delayed strip scrolling of showStyleDialog and loadStyle on the thread that
     * created the activity.
     */
    public Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_list);
        initView();
        // A missing extra falls back to "0", which leaves the all-templates entry selected unless
        // a fetched category has that id.
        String type = getIntent().getStringExtra("id");
        getTypeList(type == null ? "0" : type);
    }

    private void initView() {
        findViewById(R.id.linear_invitation_list_showdailog).setOnClickListener(this);
        findViewById(R.id.btn_invitation_list_ret).setOnClickListener(this);
        lv = findViewById(R.id.lv_invaation_list);
        hlv = findViewById(R.id.hlv_invitation_list_style);
        smartRefreshLayout = findViewById(R.id.xref_invaation_list);
        recyclerView = findViewById(R.id.rcv_invitation_list_style);
        linear = findViewById(R.id.linear_invitation_home_styledialog);
        linear.setOnClickListener(this);
        // Example: a 1080 px wide screen at density 3 gives 61 dp = 183 px, so (1080 - 183) / 2 =
        // 448.
        listLeftWidth = (getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels - dp2Pix(this, 61)) / 2;


        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from the first page, and that page's result replaces
                // listMould instead of being appended.
                pages = 0;
                if (currentCHeck == 0) {
                    getModeListAll();
                } else {
                    getModeList();
                }
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request so the callback can tell a next page from a refresh;
                // onFail steps it back.
                pages++;
                if (currentCHeck == 0) {
                    getModeListAll();
                } else {
                    getModeList();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_invitation_list_ret) {
            finish();
        } else if (id == R.id.linear_invitation_home_styledialog) {
            // Hides the category overlay without changing the selection.
            linear.setVisibility(View.GONE);
        } else if (id == R.id.linear_invitation_list_showdailog) {//显示分类弹窗
            showStyleDialog();
        }
    }

    /**
     * Builds a fresh picker adapter over listStyle, starting at the current index, each time the
     * overlay opens, and lays the items out in wrapping rows. Picking an item updates currentCHeck
     * and the strip highlight at once. 250 ms later the strip is scrolled, the overlay is hidden,
     * and autoRefresh starts a refresh that loads the new category.
     */
    void showStyleDialog() {
        recyclerAdapter = new RecyclerAdapter(this, listStyle, currentCHeck);//创建adapter
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);//创建FlexboxLayoutManager
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);//设置主轴排列方式
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);//设置是否换行
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);//设置项目内容的排列
        recyclerView.setLayoutManager(flexboxLayoutManager);//设置recycleview的布局方式
        recyclerView.setAdapter(recyclerAdapter);//设置adapter
        linear.setVisibility(View.VISIBLE);
        recyclerAdapter.setOnItemClickListener((view, position) -> {
            currentCHeck = position;
            hlv.setSelection(currentCHeck);
            styleAdapter.notifyDataSetChanged();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Indices 0 and 1 snap the strip to its start. Later ones place the middle of
                    // the selected item at listLeftWidth, e.g. 448 - 200 / 2 = 348 px from the
                    // left for a 200 px wide item.
                    if (currentCHeck >= 2) {// 滚动剧中
                        int halfWidth = hlv.getSelectedView().getWidth() / 2;
                        hlv.setSelectionFromLeft(position, listLeftWidth - halfWidth);
                    } else {
                        hlv.setSelectionFromLeft(0, 0);
                    }
                    linear.setVisibility(View.GONE);
                    smartRefreshLayout.autoRefresh();
                }
            }, 250);
        });
    }

    /**
     * Feeds category names to the strip. It inflates a new row on every call and colors the row
     * whose position equals the activity's currentCHeck, so calling notifyDataSetChanged after
     * that index changes is what moves the highlight.
     */
    class StyleAdapter extends BaseAdapter {
        private Activity activity;
        private List<TypeModelModel> listStyle;

        public StyleAdapter(Activity activity, List<TypeModelModel> listStyle) {
            this.activity = activity;
            this.listStyle = listStyle;
        }

        @Override
        public int getCount() {
            return listStyle.size();
        }

        @Override
        public Object getItem(int position) {
            return listStyle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(activity).inflate(R.layout.invitation_list_styleitem, viewGroup, false);
            TextView tv = view.findViewById(R.id.tv_invitation_list_styleitem_name);
            CardView cardv = view.findViewById(R.id.cardv_invitation_list_styleitem_name);
            tv.setText(listStyle.get(position).name);
            if (position == currentCHeck) {
                cardv.setCardBackgroundColor(Color.parseColor("#FFF4F6"));
                tv.setTextColor(Color.parseColor("#FF405F"));
            } else {
                cardv.setCardBackgroundColor(Color.parseColor("#F3F4F6"));
                tv.setTextColor(Color.parseColor("#05091A"));
            }
            return view;
        }
    }

    /**
     * Fetches the category list with no parameters and selects the entry whose id equals type. The
     * index is set to i + 1 because the all-templates entry is inserted at 0 afterwards. With
     * duplicate ids the last match wins, and with no match currentCHeck keeps its value. The strip
     * is built on the first success and only notified after that.
     */
    void getTypeList(String type) {
        Map<String, String> params = new HashMap<String, String>();
        OkHttpManager.getInstance().HttpRequestUrlPost("/icard/card/v2/get_mould_type_list", params, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                Type listType = new TypeToken<List<TypeModelModel>>() {
                }.getType();
                List<TypeModelModel> listModel = OkHttpManager.mGson.fromJson(response, listType);
                for (int i = 0; i < listModel.size(); i++) {
                    if (listModel.get(i).id.equals(type)) {
                        currentCHeck = i + 1;
                    }
                }
                listStyle = listModel;
                TypeModelModel modelMode = new TypeModelModel();
                modelMode.id = "0";
                modelMode.name = "全部";
                listStyle.add(0, modelMode);
                if (styleAdapter == null) {
                    loadStyle();
                } else {
                    styleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Both branches close the loading dialog; only code 301 also shows a failure
                // toast.
                if (code == 301) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(InvitationList.this, "获取模板分类失败");
                } else {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            }
        });
    }

    /**
     * Loads one page of 10 templates for the selected category's id by POST. A first-page success
     * replaces listMould, ends the refresh and rebuilds the grid adapter. A later page is
     * appended, ends the load-more, and only notifies the existing adapter, which holds the same
     * list object.
     */
    private void getModeList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mouldType", "BILL");
        params.put("mouldTypeId", listStyle.get(currentCHeck).id);
        params.put("start", pages * 10 + "");
        params.put("rows", "10");
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v7/get_mould_list", params, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                Type listType = new TypeToken<List<MouldModel>>() {
                }.getType();
                List<MouldModel> listModel = OkHttpManager.mGson.fromJson(response, listType);
                if (pages == 0) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    listMould = listModel;
                    smartRefreshLayout.finishRefresh(true);
                } else {
                    listMould.addAll(listModel);
                    smartRefreshLayout.finishLoadMore(true);
                }
                if (invitationListAdapter == null || pages == 0) {
                    loadListData();
                } else {
                    invitationListAdapter.notifyDataSetChanged();
                }

                // A full page means more may follow. After page 1 (pages = 1), a list of 20 keeps
                // load-more on, while a list of 15 marks no more data.
                if (listMould.size() == pages * 10 + 10) {
                    isLoadMore = false;
                    smartRefreshLayout.setNoMoreData(false);
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Ends whichever spinner started this request; a failed next page is asked for
                // again on the next load more.
                if (pages == 0) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                    pages--;
                }
            }
        });
    }
    /**
     * Uses the same paging and result handling as getModeList, but for the all-templates entry: it
     * sends no category id and makes a GET request.
     */
    private void getModeListAll() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mouldType", "BILL");
        params.put("start", pages * 10 + "");
        params.put("rows", "10");
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v4/get_mould_list", params,true, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                Type listType = new TypeToken<List<MouldModel>>() {
                }.getType();
                List<MouldModel> listModel = OkHttpManager.mGson.fromJson(response, listType);
                if (pages == 0) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    listMould = listModel;
                    smartRefreshLayout.finishRefresh(true);
                } else {
                    listMould.addAll(listModel);
                    smartRefreshLayout.finishLoadMore(true);
                }
                if (invitationListAdapter == null || pages == 0) {
                    loadListData();
                } else {
                    invitationListAdapter.notifyDataSetChanged();
                }

                if (listMould.size() == pages * 10 + 10) {
                    isLoadMore = false;
                    smartRefreshLayout.setNoMoreData(false);
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Rolls back pages after a failed next page, as getModeList does.
                if (pages == 0) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                    pages--;
                }
            }
        });
    }
    /**
     * Binds the category strip to listStyle and starts the first template load through
     * autoRefresh. It then scrolls to the starting index twice: at once, and again 250 ms later
     * with centering that reads the selected view's width.
     */
    private void loadStyle() {
        styleAdapter = new StyleAdapter(this, listStyle);
        hlv.setAdapter(styleAdapter);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Does the same selection and centering as the picker, but immediately, then
                // refreshes for the new category.
                currentCHeck = position;
                hlv.setSelection(currentCHeck);
                styleAdapter.notifyDataSetChanged();
                if (currentCHeck >= 2) {// 滚动剧中
                    int halfWidth = hlv.getSelectedView().getWidth() / 2;
                    hlv.setSelectionFromLeft(position, listLeftWidth - halfWidth);
                } else {
                    hlv.setSelectionFromLeft(0, 0);
                }
                smartRefreshLayout.autoRefresh();
            }

        });
        smartRefreshLayout.autoRefresh();
        hlv.setSelectionFromLeft(currentCHeck, 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hlv.setSelection(currentCHeck);
                if (currentCHeck >= 2) {// 滚动剧中
                    int halfWidth = hlv.getSelectedView().getWidth() / 2;
                    hlv.setSelectionFromLeft(currentCHeck, listLeftWidth - halfWidth);
                } else {
                    hlv.setSelectionFromLeft(0, 0);
                }
            }
        }, 250);
    }

    /**
     * Creates a new grid adapter over the current listMould object and passes it the screen width
     * minus 36 dp, which the adapter splits into two columns. Example: 1080 px at density 3 gives
     * 1080 - 108 = 972.
     */
    private void loadListData() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        invitationListAdapter = new InvitationListAdapter(listMould, this, dm.widthPixels - dm.density * 36);
        lv.setAdapter(invitationListAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The guard skips positions outside listMould. The chosen template reaches
                // InvitationMode through GolbalValue; the intent carries only isBuild and isPre,
                // and request code 10 tags the result. Both analytics events are logged per tap.
                if (position < listMould.size()) {
                    BaiduMtj.onEventBaidu(InvitationList.this, "invitation_Card");
                    GolbalValue.setMouldModel(listMould.get(position));
                    startActivityForResult(new Intent(InvitationList.this, InvitationMode.class).putExtra("isBuild", false).putExtra("isPre", 1), 10);
                    UpdateImage.SaveEvent(InvitationList.this, "invitation_model", "invitation_model_preview", listMould.get(position).getId(), null, 0);
                }
            }
        });
    }
    /**
     * Converts dp to pixels, rounded to the nearest pixel: 61 dp at density 2.75 gives 167.75 +
     * 0.5 = 168.25, so 168. If reading the density throws, the unscaled dp value is returned.
     */
    private int dp2Pix(Context context, float dp) {
        try {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dp * density + 0.5F);
        } catch (Exception e) {
            return (int) dp;
        }
    }
}
