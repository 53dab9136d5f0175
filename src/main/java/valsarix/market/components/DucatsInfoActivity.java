/*
 * Shows one ducat statistic on its own screen. It reads the DucatStat and a platinum price from
 * the launching intent, and fills the header with the item's name and image only when the
 * catalogue item is known. The value rows are filled in every case.
 */
package valsarix.market.components;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import valsarix.market.ActionHelper;
import valsarix.market.R;
import valsarix.market.dao.DucatStat;
import valsarix.market.models.Utils;
import valsarix.market.utils.UiUtils;

/**
 * One row of the ducats list: the DucatStat under OBJECT and the platinum price under ADDITIONAL_DATA.
 */
public class DucatsInfoActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ducats_info);

        DucatStat stat = getIntent().getParcelableExtra(ActionHelper.OBJECT_KEY);
        // A missing extra yields 0 rather than failing, so the platinum row and the values built
        // from it fall back to zero.
        double price = getIntent().getDoubleExtra(ActionHelper.ADDITIONAL_DATA_KEY, 0);

        // The item is known only when the catalogue holds it.
        if (stat.item != null) {
            // The screen title and the name row both use the localized name, so an unknown item
            // leaves the title and name as the layout defines them.
            setTitleText(stat.item.getNameLocale());
            ((TextView) findViewById(R.id.name)).setText(stat.item.getNameLocale());
            // Options are built afresh from the shared builder on every call, so this screen never
            // changes the shared builder's result.
            ImageLoader.getInstance().displayImage(Utils.image(stat.item), (ImageView) findViewById(R.id.image), UiUtils.ITEM_IMAGE_OPTIONS.build());
            // The header becomes clickable only inside this branch, so for an unknown item a tap
            // on it does nothing instead of opening an info screen for a null item.
            findViewById(R.id.header_block).setOnClickListener(v -> ActionHelper.startInfoActivity(this, stat.item));
        }
        ((TextView) findViewById(R.id.ducats)).setText(getString(R.string.ducats_info_ducats, stat.ducats));
        ((TextView) findViewById(R.id.platinum)).setText(getString(R.string.ducats_info_platinum, UiUtils.PRICE_PRECISION.format(price)));
        ((TextView) findViewById(R.id.ducats_per_platinum)).setText(getString(R.string.ducats_info_per_platinum, UiUtils.PRICE_PRECISION.format(stat.ducPerPla)));
        ((TextView) findViewById(R.id.volume)).setText(getString(R.string.ducats_info_volume, stat.volume));
        ((TextView) findViewById(R.id.change_day)).setText(getString(R.string.ducats_info_change_day, stat.positionChangeDay));
        ((TextView) findViewById(R.id.change_week)).setText(getString(R.string.ducats_info_change_week, stat.positionChangeWeek));
    }
}
