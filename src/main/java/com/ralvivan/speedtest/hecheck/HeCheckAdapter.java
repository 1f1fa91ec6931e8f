/*
 * Shows each HeCheckInfoBean as a card of six text fields in a RecyclerView. The list is the
 * activity's own infoList, held by reference, so item count and contents follow whatever the
 * activity adds or clears before calling notifyDataSetChanged. View holders cache the card and its
 * six TextViews, so binding only copies the bean's fields into them.
 */
package com.ralvivan.speedtest.hecheck;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.HeCheckApi;

import java.util.List;

public class HeCheckAdapter extends RecyclerView.Adapter<HeCheckAdapter.HeCheckViewHolder> {
    private List<HeCheckApi.HeCheckInfoBean> infoList;
    /**
     * Not passed in; taken from the first parent seen in onCreateViewHolder and reused for every
     * later inflation.
     */
    private Context context;
    private Activity activity;

    public HeCheckAdapter(List<HeCheckApi.HeCheckInfoBean> eList, Activity activity) {
        this.infoList = eList;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final HeCheckAdapter.HeCheckViewHolder holder, int position) {
        // position comes from RecyclerView and lies within 0 to getItemCount() - 1 of the shared
        // list at bind time.
        HeCheckApi.HeCheckInfoBean e = this.infoList.get(position);
        holder.ponText.setText(e.pon);
        holder.snText.setText(e.sn);
        holder.pwd1Text.setText(e.pwd1);
        holder.loidText.setText(e.loid);
        holder.pwd2Text.setText(e.pwd2);
        holder.opm1Text.setText(e.opm1);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public HeCheckAdapter.HeCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        // attachToRoot is false so RecyclerView adds the item view itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_hecheck_info, parent, false);
        HeCheckAdapter.HeCheckViewHolder holder = new HeCheckAdapter.HeCheckViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * Looks each view up once per inflated item, so onBindViewHolder does no findViewById on each
     * bind.
     */
    static class HeCheckViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView ponText;
        TextView snText;
        TextView pwd1Text;
        TextView loidText;
        TextView pwd2Text;
        TextView opm1Text;

        public HeCheckViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            ponText = (TextView) itemView.findViewById(R.id.tv_pon);
            snText = (TextView) itemView.findViewById(R.id.tv_sn);
            pwd1Text = (TextView) itemView.findViewById(R.id.tv_pwd1);
            loidText = (TextView) itemView.findViewById(R.id.tv_loid);
            pwd2Text = (TextView) itemView.findViewById(R.id.tv_pwd2);
            opm1Text = (TextView) itemView.findViewById(R.id.tv_opm1);
        }
    }
}
