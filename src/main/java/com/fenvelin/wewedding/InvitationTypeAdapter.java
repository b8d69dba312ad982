/*
 * Binds a vertical list where each row is one invitation category, showing its title, a horizontal
 * list of its templates and a "more" link. Each category's InvitationAdapter is built once and
 * cached on its TypeModelModel, so recycled rows reuse it. A horizontal scroll records the
 * category id in GolbalValue, and the right-scroll callback opens InvitationList only when that id
 * matches its own category, clearing it first so one scroll opens the list at most once. Tapping a
 * template stores it in GolbalValue and opens InvitationMode for result with request code 10.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvelin.ecard.R;
import com.fenvelin.modle.TypeModelModel;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.view.HorizontalListView;

import java.util.List;

class InvitationTypeAdapter extends BaseAdapter {
    /**
     * Category list shared with the caller; each element also holds the cached child adapter for
     * its row.
     */
    private List<TypeModelModel> listStr;
    private Activity activity;
    /**
     * Passed through to every InvitationAdapter this class creates.
     */
    private Handler mHandler;

    public InvitationTypeAdapter(List<TypeModelModel> listStr, Activity activity, Handler mHandler){
        this.listStr=listStr;
        this.activity=activity;
        this.mHandler=mHandler;
    }

    @Override
    public int getCount() {
        return listStr.size();
    }

    @Override
    public Object getItem(int position) {
        return listStr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderType holder = null;
        // Standard view-holder reuse: lookups run only when a row is first inflated, and recycled
        // rows read their holder from the tag.
        if (convertView == null) {
            holder = new ViewHolderType();
            convertView = LayoutInflater.from(activity).inflate(R.layout.invitation_home_typeitem,
                    null,false);
            holder.hlv=convertView.findViewById(R.id.hlv_invitation_home_type);
            holder.tvMore=convertView.findViewById(R.id.linear_invitation_home_type_more);
            holder.tvTitle=convertView.findViewById(R.id.tv_invitation_home_type_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderType) convertView.getTag();
        }
        holder.tvTitle.setText(listStr.get(position).name);
        // Builds the child adapter only on first bind of this category; later binds, including
        // into recycled rows, reuse the cached one.
        if(listStr.get(position).invitationAdapter==null) {
            InvitationAdapter adapter= new InvitationAdapter(listStr.get(position).mouldVOS,
                    activity,mHandler, new InvitationAdapter.OnRightScroll() {
                @Override
                public void onRightScroll() {
                    // Opens the list only if the last scroll was recorded for this same category;
                    // clearing the flag first keeps repeated right-scroll callbacks from launching
                    // the screen again.
                    if(GolbalValue.isIsHomeScroll()!=null&&GolbalValue.isIsHomeScroll().equals(listStr.get(position).id)){
                        GolbalValue.setIsHomeScroll(null);
                        UpdateImage.SaveEvent(activity,"invitation_more",
                                "invitation_more_slide",listStr.get(position).id,null,0);
                        activity.startActivity(new Intent(activity,InvitationList.class)
                                .putExtra("id",listStr.get(position).id));
                    }
                }
            });
            listStr.get(position).invitationAdapter=adapter;
        }
        // Set on every bind because a recycled row may still show another category's templates.
        holder.hlv.setAdapter(listStr.get(position).invitationAdapter);
        // Listeners are replaced on each bind so they capture the current position and not that of
        // the row's earlier category.
        holder.hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // Bounds check against the live list guards against the data shrinking after this
                // listener was attached.
                if(position<listStr.size()&& itemPosition<listStr.get(position).mouldVOS.size()) {
                    BaiduMtj.onEventBaidu(activity,"invitation_Card");
                    //跳转请柬详情全屏方式
                    GolbalValue.setMouldModel(listStr.get(position).mouldVOS.get(itemPosition));
                    activity.startActivityForResult(new Intent(activity, InvitationMode.class).putExtra("isBuild", false)
                            .putExtra("isPre", 1),10);

                    UpdateImage.SaveEvent(activity,"invitation_model",
                            "invitation_model_preview",listStr.get(position).mouldVOS.get(itemPosition).getId(),null,0);
                }
            }
        });
        holder.hlv.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AdapterView<?> viewGroup, int scrollState) {
                // Any scroll state change marks this category as the one being scrolled, enabling
                // the right-scroll launch check above.
                GolbalValue.setIsHomeScroll(listStr.get(position).id);
            }

            @Override
            public void onScroll(AdapterView<?> viewGroup, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转更多界面
                UpdateImage.SaveEvent(activity,"invitation_more","invitation_more_click",listStr.get(position).id,null,0);
                // Same destination as the right-scroll path, but opened on every click without the
                // scroll-flag check.
                activity.startActivity(new Intent(activity,InvitationList.class)
                        .putExtra("id",listStr.get(position).id));
            }
        });
        return convertView;
    }

    class ViewHolderType{
        TextView tvTitle;
        LinearLayout tvMore;
        HorizontalListView hlv;
    }
}
