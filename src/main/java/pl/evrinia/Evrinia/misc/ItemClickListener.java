/*
 * Callback that receives the item behind a clicked row.
 */
package pl.evrinia.Evrinia.misc;

public interface ItemClickListener<T> {

    void onItemClicked(T item);

}
