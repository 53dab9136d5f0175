/*
 * Generic callback that an adapter invokes with the data object behind a tapped view.
 */
package valsarix.market.adapters;

/**
 * Tells which row's object was tapped.
 */
public interface OnViewClickListener<T> {
    void onClick(T item);
}
