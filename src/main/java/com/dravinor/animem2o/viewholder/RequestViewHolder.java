package com.dravinor.animem2o.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;

/**
 * Holds the views of one request row (item_reuqest): the title, the row container that gets the
 * background colour, and the queue marker and status view of which one is shown.
 */
public class RequestViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public View container;
    public View queueView;
    public View statusView;

    public RequestViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.request_title);
        container = itemView.findViewById(R.id.request_container);
        queueView = itemView.findViewById(R.id.request_queue);
        statusView = itemView.findViewById(R.id.request_status);
    }

    public View getContainer() {
        return container;
    }

    public View getQueueView() {
        return queueView;
    }

    public View getStatusView() {
        return statusView;
    }
}
