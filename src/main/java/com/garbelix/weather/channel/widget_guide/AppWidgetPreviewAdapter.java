/*
 * Shows a grid of widget preview cards from a caller-supplied list of WidgetPreview items.
 * onCreateViewHolder inflates one card per row. onBindViewHolder hands the position to the
 * ViewHolder, which reads name, preview image and background image from the list and loads both
 * images through Glide. Any card click goes to a single OnAddWidgetClickListener with no item
 * information.
 */
package com.garbelix.weather.channel.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.base.BaseViewHolder;
import com.utility.DebugLog;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<WidgetPreview> previews;
    private AppWidgetPreviewAdapter.OnAddWidgetClickListener listener;

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreview> previews, OnAddWidgetClickListener listener) {
        this.context = context;
        // The list is kept by reference, so getItemCount and bindPosition always see the caller's
        // current contents.
        this.previews = previews;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // All binding work happens in ViewHolder.bindPosition, which reads the WidgetPreview at
        // this position from the shared list.
        holder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.previews.size();
    }

    public interface OnAddWidgetClickListener {
        void onAddWidgetClick();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;
        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;
        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;
        @BindView(R.id.card_view)
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            // position must be within previews, or get throws.
            WidgetPreview preview = previews.get(position);
            tvWidgetName.setText(preview.name);
            loadImage(context, preview.previewRes, ivWidgetPreview);
            loadImage(context, preview.backgroundRes, ivBackgroundPreview);
            // The click handler is set again on every bind, and every card invokes the same
            // callback regardless of position.
            cardView.setOnClickListener(view -> onCardClick(view));
        }

        private void onCardClick(View view) {
            // With a null listener, card clicks are ignored.
            if (listener != null) {
                listener.onAddWidgetClick();
            }
        }

        @Override
        protected void onBindItem() {
        }
    }

    /**
     * The same resource serves as placeholder and image, so the drawable shows at once while Glide
     * loads it at IMMEDIATE priority. Any exception is logged and swallowed, leaving the ImageView
     * unchanged.
     */
    public void loadImage(Context context, int resId, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(resId)
                    .apply(new RequestOptions().fitCenter().placeholder(resId).priority(Priority.IMMEDIATE))
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
