/*
 * Binds each part of a set to a row with an ImageSubView and a name. The part's image goes into
 * the main image view through Utils.image with the item options. item.getSubIcon() goes into the
 * smaller overlay view with the default options.
 */
package valsarix.market.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import valsarix.market.R;
import valsarix.market.dao.Item;
import valsarix.market.models.Utils;
import valsarix.market.utils.UiUtils;
import valsarix.market.views.ImageSubView;

/**
 * The strip of a set's parts: each part's image with its sub-icon, and its localized name.
 */
public class SubIconAdapter extends AbstractRecyclerAdapter<Item> {

    /**
     * Built once and shared by every row's main image.
     */
    public final DisplayImageOptions imageOptions = UiUtils.ITEM_IMAGE_OPTIONS.build();

    public SubIconAdapter(Context context, List<Item> data) {
        super(context, data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.adapter_sub_icon, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, Item item) {
        Holder holder = (Holder) viewHolder;
        // Items are dereferenced directly, so the list must not contain null.
        holder.name.setText(item.getNameLocale());
        ImageLoader.getInstance().displayImage(Utils.image(item), holder.image.getImageView(), imageOptions);
        // Two independent loads: each view shows its own image, and they may finish in either
        // order.
        ImageLoader.getInstance().displayImage(item.getSubIcon(), holder.image.getSubImageView(), UiUtils.DEF_IMAGE_OPTIONS);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageSubView image;
        public final TextView name;

        /**
         * Expects R.id.image in the layout to be an ImageSubView.
         */
        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
