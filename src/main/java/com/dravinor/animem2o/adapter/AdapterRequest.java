/*
 * Lists request posts as rows, each showing its title on alternating background colours. Depending
 * on the post's type, a row shows either a queue view or a status view. The two colours are static
 * fields shared by every instance. onCreateViewHolder resolves them from resources the first time,
 * and onBindViewHolder reads them afterwards, since RecyclerView creates a holder before binding
 * it.
 */
package com.dravinor.animem2o.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.model.ModelRequest;
import com.dravinor.animem2o.viewholder.RequestViewHolder;

import java.util.List;

public class AdapterRequest extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ModelRequest.Response> requests;
    /**
     * A value of 0 is read as "not yet loaded". A colour whose int value is 0 would therefore be
     * looked up again on each create.
     */
    public static int evenRowColor;
    public static int oddRowColor;

    public AdapterRequest(List<ModelRequest.Response> responses) {
        this.requests = responses;
    }

    @Override
    public int getItemCount() {
        return this.requests != null ? this.requests.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        var holder = (RequestViewHolder) viewHolder;
        holder.title.setText(requests.get(position).getPost().getTitle());
        // Rows 0, 2, 4 and so on take the even colour, and rows 1, 3, 5 the odd one.
        if (position % 2 == 0) {
            holder.getContainer().setBackgroundColor(evenRowColor);
        } else {
            holder.getContainer().setBackgroundColor(oddRowColor);
        }
        // Only the exact string "queue" shows the queue view. Any other type shows the status view
        // instead.
        if (requests.get(position).getPost().getType().equals("queue")) {
            holder.getQueueView().setVisibility(View.VISIBLE);
            holder.getStatusView().setVisibility(View.GONE);
        } else {
            holder.getQueueView().setVisibility(View.GONE);
            holder.getStatusView().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reuqest, parent, false);
        var holder = new RequestViewHolder(view);
        // the row colours are loaded once and shared by all instances
        if (evenRowColor == 0) {
            // getColor(int) resolves the colour from resources without taking a theme.
            evenRowColor = parent.getContext().getResources().getColor(R.color.request_background_v1);
        }
        if (oddRowColor == 0) {
            oddRowColor = parent.getContext().getResources().getColor(R.color.request_background_v2);
        }
        return holder;
    }
}
