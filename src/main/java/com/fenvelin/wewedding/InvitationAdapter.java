/*
 * Feeds a list view with one row per template followed by two trailing rows. Template rows show a
 * preview image loaded with Glide, the title, the picture count, a page-type label and one of two
 * badges chosen by price. The first trailing row is a static layout. Showing the second trailing
 * row calls the OnRightScroll callback, throttled to once per two seconds through the shared
 * Handler.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.publics.GolbalValue;

import java.util.List;

public class InvitationAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<MouldModel> liststr;
    private OnRightScroll onScroll;
    private Context mContext;
    private Handler mHandler;
    /**
     * Set while a callback is pending; a delayed task on mHandler clears it 2000 ms later.
     */
    private boolean isGoList=false;

    public InvitationAdapter(List<MouldModel> liststr, Activity mContext, Handler mHandler,OnRightScroll onScroll) {
        this.liststr = liststr;
        layoutInflater = LayoutInflater.from(mContext);
        this.mContext=mContext;
        this.mHandler=mHandler;
        this.onScroll=onScroll;
    }

    @Override
    public int getCount() {
        // Two extra positions follow the templates: index size() shows the "more" layout and
        // size()+1 the second trailing layout. With 5 templates, positions 0–4 are templates and 5
        // and 6 are the trailing rows.
        return liststr.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return liststr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A fresh row is inflated on every call; convertView is not reused.
        if (liststr.size() - 1 >= position) {
            ViewHolder holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.invitation_home_item, null, false);
            holder.imbg = view.findViewById(R.id.im_invitation_home_item_image);
            holder.tvTitle = view.findViewById(R.id.tv_invitation_home_item_title);
            holder.tvDesc = view.findViewById(R.id.tv_invitation_home_item_desc);
            holder.tvPage = view.findViewById(R.id.tv_invitation_home_item_page);
            holder.imVip = view.findViewById(R.id.im_invitation_home_item_vipv);
            holder.imVips = view.findViewById(R.id.im_invitation_home_item_vips);
            view.setTag(holder);

            Glide.with(mContext).load(liststr.get(position).getPageAddress()).into(holder.imbg);
            holder.tvTitle.setText(liststr.get(position).getTitle());
            holder.tvDesc.setText(liststr.get(position).getPicNum() + "图");
            // Page count maps to a label: 3 or fewer gives 海报, more than 10 gives 长页, and 4
            // through 10 gives 短页.
            holder.tvPage.setText(liststr.get(position).getPageNum() <= 3 ? "海报" : liststr.get(position).getPageNum() > 10 ? "长页" : "短页");
            if (liststr.get(position).getAmount() != null) {
                try {
                    // The amount is parsed as an integer and compared with the configured
                    // threshold: below it shows imVip, at or above it shows imVips. A null or
                    // non-numeric amount leaves both badges as the layout set them.
                    if (Integer.parseInt(liststr.get(position).getAmount()) < GolbalValue.getMouldAmountConfig()) {
                        holder.imVip.setVisibility(View.VISIBLE);
                    } else {
                        holder.imVips.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                }
            }
        } else if (liststr.size() == position) {
            view = layoutInflater.inflate(R.layout.invitation_home_item_more, null, false);
         } else {
            view = layoutInflater.inflate(R.layout.invitation_home_item_mores, null, false);
            // Renders of the last row within 2 seconds of a callback are ignored, so repeated
            // layout passes don't fire onRightScroll again. mHandler must be non-null here;
            // onScroll may be null.
            if(!isGoList) {
                isGoList=true;
                if(onScroll!=null)onScroll.onRightScroll();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isGoList=false;
                    }
                }, 2000);
            }
        }

        return view;
    }

    class ViewHolder {
        ImageView imbg, imVip, imVips;
        TextView tvTitle, tvDesc, tvPage;
    }

    // 定义接口
    public interface OnRightScroll{
        /**
         * Called when the second trailing row is displayed.
         */
        void onRightScroll();
    }
}
