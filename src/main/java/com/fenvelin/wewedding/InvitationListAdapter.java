/*
 * Binds MouldModel templates to grid cells, each half of widthWin wide with a 169:266
 * width-to-height ratio. getView reuses recycled rows through ViewHolder, loads the cover image
 * with Glide, and fills in the title, picture count, a length label and the badges from the
 * template at that position. The list is held by reference, so appending to it and calling
 * notifyDataSetChanged shows the new rows.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.publics.GolbalValue;

import java.util.List;

class InvitationListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<MouldModel> liststr;
    /**
     * Width in pixels shared by two columns; each cell gets half.
     */
    private double widthWin;
    private Context mContext;

    public InvitationListAdapter(List<MouldModel> liststr, Activity context, double widthWin) {
        this.liststr = liststr;
        this.layoutInflater = LayoutInflater.from(context);
        this.widthWin = widthWin;
        this.mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.invitation_home_items, null, false);
            holder.linearAll = convertView.findViewById(R.id.linear_invitation_home_item_allbg);
            holder.imbg = convertView.findViewById(R.id.im_invitation_home_item_image);
            holder.tvTitle = convertView.findViewById(R.id.tv_invitation_home_item_title);
            holder.tvDesc = convertView.findViewById(R.id.tv_invitation_home_item_desc);
            holder.tvPage = convertView.findViewById(R.id.tv_invitation_home_item_page);
            holder.imVip = convertView.findViewById(R.id.im_invitation_home_item_vipv);
            holder.imVips = convertView.findViewById(R.id.im_invitation_home_item_vips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: a widthWin of 972 gives cells 486 px wide and 486 / 169 * 266 = 764.9,
        // truncated to 764 px high.
        int itemHeight = (int) (widthWin / 2 / 169 * 266);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) widthWin / 2, itemHeight);
        holder.linearAll.setLayoutParams(layoutParams);

        Glide.with(mContext).load(liststr.get(position).getPageAddress()).into(holder.imbg);
        holder.tvTitle.setText(liststr.get(position).getTitle());
        holder.tvDesc.setText(liststr.get(position).getPicNum() + "图");
        // Up to 3 pages is labeled a poster, 4 to 10 a short page, and over 10 a long page.
        holder.tvPage.setText(liststr.get(position).getPageNum() <= 3 ? "海报"
                : (liststr.get(position).getPageNum() > 10 ? "长页" : "短页"));

        // A null amount shows neither badge, and a non-numeric one is dropped by the catch. An
        // amount below the configured threshold shows imVips; otherwise imVip is shown. Both are
        // hidden first because rows are recycled.
        holder.imVip.setVisibility(View.GONE);
        holder.imVips.setVisibility(View.GONE);
        if (liststr.get(position).getAmount() != null) {
            try {
                int amount = Integer.parseInt(liststr.get(position).getAmount());
                int amountConfig = GolbalValue.getMouldAmountConfig();
                if (amount < amountConfig) {
                    holder.imVips.setVisibility(View.VISIBLE);
                } else {
                    holder.imVip.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

        }
        return convertView;
    }

    /**
     * Caches the cell's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout linearAll;
        ImageView imbg;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvPage;
        ImageView imVip;
        ImageView imVips;
    }

}
