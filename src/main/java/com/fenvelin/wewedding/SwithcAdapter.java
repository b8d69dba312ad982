/*
 * Builds the rows of a music list from string maps. getView inflates each row and shows its name,
 * a mm:ss duration and an upload-type label, and it marks the entry whose "musicAddress" equals
 * nowAddress. An entry whose "isCheck" is "true" shows an animated icon and the use button, and
 * isBuildItem also reveals the delete and build buttons and the type label. Button taps go to the
 * onItemUserClick callback with the row position and an action code, so the owner decides what
 * each action does.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvelin.ecard.R;

import java.util.List;
import java.util.Map;

public class SwithcAdapter extends BaseAdapter {
    List<Map<String,String>> liststr = null;
    Activity activity =null;
    /**
     * Optional. Each click listener checks it for null before calling, so a null callback makes
     * the buttons do nothing.
     */
    onItemUserClick onItemUserClick =null;
    String nowAddress;
    boolean isBuildItem;
    public  SwithcAdapter(List<Map<String,String>> liststr,Activity activity,String nowAddress,onItemUserClick onItemUserClick ,boolean isBuildItem){
        this.liststr =liststr;
        this.activity =activity;
        this.onItemUserClick = onItemUserClick;
        this.nowAddress =nowAddress;

        this.isBuildItem = isBuildItem;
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
        // The list index doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }


    //定义回调函数接口
    public interface onItemUserClick{
        /**
         * type is 0 for the use button, 1 for delete and 2 for build, as set by the listeners in
         * getView.
         */
        public void onItemUserClicks(int position,int type);
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // The passed-in view is overwritten, so every call inflates a new row and builds a new
        // holder rather than reusing a recycled one.
        view= LayoutInflater.from(activity).inflate(R.layout.invitation_mode_music_item, null);
        holder.rimBg = view.findViewById(R.id.im_invitation_mode_music_itembg);
        holder.imPlay = view.findViewById(R.id.im_invitation_mode_music_itemplay);
        holder.imGif = view.findViewById(R.id.gim_invitation_mode_music_item);
        holder.tvName = view.findViewById(R.id.tv_invitation_mode_music_itemtitle);
        holder.tvdesc = view.findViewById(R.id.tv_invitation_mode_music_itemtime);
        holder.tvUser = view.findViewById(R.id.tv_invitation_mode_music_itemusering);
        holder.btnUser = view.findViewById(R.id.btn_invitation_mode_music_itemuser);
        holder.tvType = view.findViewById(R.id.tv_invitation_mode_music_type);
        holder.btnDel = view.findViewById(R.id.btn_invitataion_mode_music_itemdel);
        holder.btnBuild = view.findViewById(R.id.btn_invitataion_mode_music_itembuild);
        view.setTag(holder);
        holder.tvName.setText(liststr.get(position).get("name"));
        // All optional widgets are first reset to the unchecked state, so the branches below only
        // need to switch things on.
        holder.imGif.setVisibility(View.GONE);
        holder.imPlay.setVisibility(View.VISIBLE);
        holder.tvdesc.setVisibility(View.VISIBLE);
        holder.tvUser.setVisibility(View.GONE);
        holder.tvType.setVisibility(View.GONE);
        holder.btnDel.setVisibility(View.GONE);
        holder.btnBuild.setVisibility(View.GONE);
        holder.btnUser.setVisibility(View.GONE);

         if(liststr.get(position).get("duration")!=null){
            String duration = String.valueOf((liststr.get(position).get("duration")));
            // The cast applies to the parsed value before dividing, so "125.7" becomes 125, giving
            // 2 minutes and 5 seconds, shown as "02:05". A non-numeric value makes parseDouble
            // throw NumberFormatException.
            int minutes = (int) Double.parseDouble(duration) / 60;
            int seconds = (int) Double.parseDouble(duration) % 60;

            // Values under 10 get a leading zero, and minutes above 99 print with three or more
            // digits.
            holder.tvdesc.setText((minutes > 9 ? minutes : ("0" + minutes)) + ":" + (seconds > 9 ? seconds : ("0" + seconds)));
        }else{
            holder.tvdesc.setText("00:00");
        }
        // Only the exact string "true" marks the row as checked. The checked row swaps the play
        // icon and duration for the animated icon and the use button.
        if(liststr.get(position).get("isCheck")!=null&&"true".equals(liststr.get(position).get("isCheck"))){
            Glide.with(activity).load(R.mipmap.music_ico).into(holder.imGif);
            holder.imGif.setVisibility(View.VISIBLE);
            holder.imPlay.setVisibility(View.GONE);
            holder.tvdesc.setVisibility(View.GONE);
            holder.btnUser.setVisibility(View.VISIBLE);
            if(isBuildItem){
                holder.btnDel.setVisibility(View.VISIBLE);
                holder.btnBuild.setVisibility(View.VISIBLE);
            }
        }
        // "true" and "false" pick the two fixed labels, and a missing or other value leaves the
        // label empty.
        if(liststr.get(position).get("isPc")!=null&& "true".equals(String.valueOf(liststr.get(position).get("isPc")))){
            holder.tvType.setText("电脑上传");
        }else if(liststr.get(position).get("isPc")!=null&& "false".equals(String.valueOf(liststr.get(position).get("isPc")))) {
            holder.tvType.setText("录音上传");
        }else{
            holder.tvType.setText("");
        }
        // Outside build mode the label stays hidden, whatever text it holds.
        if(isBuildItem){
            holder.tvType.setVisibility(View.VISIBLE);
        }
        // Each row must carry "musicAddress". The row whose address equals nowAddress shows the
        // in-use label.
        if(liststr.get(position).get("musicAddress").equals(nowAddress)){
            holder.tvUser.setVisibility(View.VISIBLE);
        }
        // position is final, so each listener reports the row it was created for.
        holder.btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SwithcAdapter.this.onItemUserClick!=null){
                    SwithcAdapter.this.onItemUserClick.onItemUserClicks(position,0);
                }
            }
        });
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SwithcAdapter.this.onItemUserClick!=null){
                   SwithcAdapter.this.onItemUserClick.onItemUserClicks(position,1);
                }
            }
        });
        holder.btnBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SwithcAdapter.this.onItemUserClick!=null){
                    SwithcAdapter.this.onItemUserClick.onItemUserClicks(position,2);
                }
            }
        });

        return view;
    }


    /**
     * Holds the row's widgets. getView stores it as the view tag but never reads it back.
     */
    class ViewHolder{
        ImageView imGif;//状态图片
        ImageView imPlay;
        ImageView rimBg;
        //展示音乐播放长度
        TextView tvName, tvdesc,tvUser,tvType;
        Button btnUser,btnDel,btnBuild;//设为当前背景音乐
    }
}
