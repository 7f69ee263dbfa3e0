/*
 * Binds a list of app entries into rows that each show a title and a logo. Tapping a logo hands
 * that entry's URL to the hosting close screen through SCItemClickListener.
 */
package media.global.setcallertune.SplashExit.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import media.global.setcallertune.R;
import media.global.setcallertune.SplashExit.ad_CloseActivity;

public class CloseListAdapter extends RecyclerView.Adapter<CloseListAdapter.MyViewHolder> {

    /**
     * Taken from the constructor's activity, so the hosting activity receives each logo tap.
     */
    SCItemClickListener scItemClickListener;
    Context context;

    /**
     * Held by reference, not copied, and both binding and getItemCount read it directly.
     */
    private ArrayList<MoreHolder> list;

    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView ivimg;
        TextView tvname;

        public MyViewHolder(View view) {
            super(view);
            ivimg = view.findViewById(R.id.ivimg);
            tvname = view.findViewById(R.id.tvname);

        }
    }

    /**
     * The one activity serves as the Picasso context and as the click listener, so
     * ad_CloseActivity has to implement SCItemClickListener.
     */
    public CloseListAdapter(ad_CloseActivity context, ArrayList<MoreHolder> list) {
        super();
        this.context = context;
        scItemClickListener = context;

        this.list = list;
    }

    @Override
    public CloseListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ad_view_listitem, parent, false);

        return new CloseListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CloseListAdapter.MyViewHolder holder, final int position) {

        holder.tvname.setText(list.get(position).getTitle());
        // Puts the title in the selected state, which a TextView needs for marquee scrolling when
        // its layout asks for it.
        holder.tvname.setSelected(true);
        // The launcher icon shows until the logo image loads.
        Picasso.with(context).load(list.get(position).getLogo_img()).placeholder(R.mipmap.ic_launcher).into(holder.ivimg);

        // Only the logo responds to taps, not the title. The handler looks up the entry at the
        // bound position at the moment of the tap.
        holder.ivimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scItemClickListener.onSCItemClick(list.get(position).getUrl());
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
