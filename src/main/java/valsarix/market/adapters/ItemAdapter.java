/*
 * Binds Item rows into the base adapter and answers the fast scroller's section queries. Sections
 * are runs of equal first letters in list order, recomputed by a full scan on every call. They
 * match alphabetical groups only when the list is sorted by localized name. All positions passed
 * to and from the section methods include the header row.
 */
package valsarix.market.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.R;
import valsarix.market.dao.Category;
import valsarix.market.dao.Item;
import valsarix.market.models.Utils;
import valsarix.market.utils.UiUtils;

/**
 * Rows of items: image, localized name and category. Its sections, for the fast scroller, are the
 * first letters of the localized names.
 */
public class ItemAdapter extends AbstractRecyclerAdapter<Item> implements SectionIndexer {

    /**
     * Built once per adapter from the shared options builder.
     */
    public final DisplayImageOptions imageOptions = UiUtils.ITEM_IMAGE_OPTIONS.build();

    public ItemAdapter(Context context, List<Item> data) {
        super(context, data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.adapter_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, Item item) {
        Holder holder = (Holder) viewHolder;
        holder.name.setText(item.getNameLocale());
        Category category = item.getCategory();
        // The category line is hidden when there is no category or no localized name, and shown
        // again when the row is reused.
        if (category == null || TextUtils.isEmpty(category.getNameLocale())) {
            holder.category.setVisibility(View.GONE);
        } else {
            holder.category.setVisibility(View.VISIBLE);
            holder.category.setText(category.getNameLocale());
        }
        ImageLoader.getInstance().displayImage(Utils.image(item), holder.image, imageOptions);
    }

    private static String sectionOf(Item item) {
        String name = item.getNameLocale();
        // Empty or null names fall into "#"; otherwise the first character is upper-cased in the
        // default locale, so "apple" gives "A".
        return TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase();
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        for (Item item : data) {
            String section = sectionOf(item);
            // Only a change from the previous item starts a section, so the names Apple, Banana,
            // Avocado give A, B, A.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(section)) sections.add(section);
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int index = -1;
        String last = null;
        for (int i = 0; i < data.size(); i++) {
            String section = sectionOf(data.get(i));
            if (!section.equals(last)) {
                last = section;
                // With Apple, Avocado, Banana and a header, section 1 is found at i = 2 and
                // returned as 3.
                if (++index == sectionIndex) return i + getHeaderCount();
            }
        }
        // An index past the last section maps to the last adapter position, or to 0 when the
        // adapter is empty.
        return Math.max(0, getItemCount() - 1);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Clamped into the data, so the header position counts as the first item; with no data the
        // target is -1, the loop is skipped and section 0 is returned.
        int target = Math.min(Math.max(0, position - getHeaderCount()), data.size() - 1);
        int index = -1;
        String last = null;
        for (int i = 0; i <= target; i++) {
            String section = sectionOf(data.get(i));
            if (!section.equals(last)) {
                last = section;
                index++;
            }
        }
        return Math.max(0, index);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;
        public final TextView category;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            category = itemView.findViewById(R.id.category_name);
        }
    }
}
