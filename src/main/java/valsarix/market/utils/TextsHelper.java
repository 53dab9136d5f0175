package valsarix.market.utils;

import valsarix.market.App;
import valsarix.market.R;
import valsarix.market.models.Utils;

public class TextsHelper {

    /** 0 is the sell title, any other type the buy title. */
    public static String getOrdersTypeTitle(int type) {
        return App.getContext().getString(type == Utils.SELL_ORDERS_TYPE ? R.string.sell : R.string.buy);
    }
}
