/*
 * Binds a list of TypeModelModel entries to a RecyclerView of named cards, highlights the entry at
 * currentCHeck and reports taps to an optional listener. The highlight index is set only in the
 * constructor, so moving the highlight means building a new adapter. The listener can be set at
 * any time through setOnItemClickListener and receives the tapped view and its bound position.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.ecard.R;
import com.fenvelin.modle.TypeModelModel;

import java.util.List;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<TypeModelModel> listStyle;
    /**
     * Index of the highlighted row. A value outside 0 to size minus 1 highlights no row.
     */
    private int currentCHeck;
    public RecyclerAdapter(Activity activity,List<TypeModelModel> listStyle,int currentCHeck) {
        this.activity=activity;
        this.listStyle=listStyle;
        this.currentCHeck=currentCHeck;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.invitation_list_styleitem, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof  MyViewHolder){
            MyViewHolder myViewHolder=(MyViewHolder)holder;
            myViewHolder.tvname.setText(listStyle.get(position).name);
            // The matching row gets the pink card background and red text, and every other row
            // gets the grey background and dark text. Both branches set both colours because a
            // recycled holder keeps whatever colours it was last given.
            if (position==currentCHeck){
                myViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFF4F6"));
                myViewHolder.tvname.setTextColor(Color.parseColor("#FF405F"));
            }else {
                myViewHolder.cardView.setCardBackgroundColor(Color.parseColor("#F3F4F6"));
                myViewHolder.tvname.setTextColor(Color.parseColor("#05091A"));
            }

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while no listener is set. The position passed on is the one
                    // captured when the row was bound.
                    if (mListener!=null){
                        mListener.onItemClick(view,position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return listStyle.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        public TextView tvname;
        public CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView=itemView.findViewById(R.id.cardv_invitation_list_styleitem_name);
            tvname=itemView.findViewById(R.id.tv_invitation_list_styleitem_name);
            this.itemView=itemView;
        }
    }
    public interface onItemClickListener{
        void onItemClick(View view,int postion);
    }
    private onItemClickListener mListener;
    public void setOnItemClickListener(onItemClickListener mListener) {
        this.mListener = mListener;
    }

}
