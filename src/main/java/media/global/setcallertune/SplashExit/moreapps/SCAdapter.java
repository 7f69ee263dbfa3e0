/*
 * Fills the exit-list rows with app entries, each showing a title and a logo. A tapped logo's URL
 * goes to the starting activity through SCItemClickListener.
 */
package media.global.setcallertune.SplashExit.moreapps;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import media.global.setcallertune.R;
import media.global.setcallertune.SplashExit.ad_StartingActivity;

public class SCAdapter extends RecyclerView.Adapter<SCAdapter.MyViewHolder> {

    /**
     * Set from the constructor's ad_StartingActivity, which therefore has to implement
     * SCItemClickListener.
     */
    SCItemClickListener scItemClickListener;
    Context context;

    private ArrayList<MoreHolder> list;

    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView ivApp;
        TextView txtName;

        public MyViewHolder(View view) {
            super(view);
            ivApp = view.findViewById(R.id.ivApp);
            txtName = view.findViewById(R.id.txtName);

        }
    }

    /**
     * The same activity serves as the Picasso context and as the click callback.
     */
    public SCAdapter(ad_StartingActivity context, ArrayList<MoreHolder> list) {
        super();
        this.context = context;
        scItemClickListener = context;

        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with attachToRoot false, because RecyclerView attaches the row itself later.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ad_exit_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.txtName.setText(list.get(position).getTitle());
        // Logs the title at error level under tag @@v on every bind, so rebinding while scrolling
        // logs the same entries again.
        Log.e("@@v", "Name=" + list.get(position).getTitle());
        holder.txtName.setSelected(true);

        // The launcher icon stands in until Picasso finishes loading the logo.
        Picasso.with(context).load(list.get(position).getLogo_img()).placeholder(R.mipmap.ic_launcher).into(holder.ivApp);

        // The position captured here is the one given at bind time. The list entry is read only
        // when the logo is tapped.
        holder.ivApp.setOnClickListener(new View.OnClickListener() {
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
