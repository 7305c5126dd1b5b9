/*
 * Receives a clicked list item together with its position.
 */
package unnamed;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
