/*
 * Keeps only the latest search text handed over by refresh, for getText to return; no search work
 * is done.
 */
package valsarix.market.decorators;

public class TextSearchDecorator extends BaseSearchDecorator<String> {

    public String searchText;

    public String getText() {
        return searchText;
    }

    @Override
    public String startSearch(String newText) {
        searchText = newText;
        return null;
    }

}
