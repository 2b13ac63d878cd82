/*
 * Receives the new total of selected items, not the change; VideoAdapter calls it after every
 * toggle, select-all and clear.
 */
package unnamed;

/**
 * Told by the grid adapters how many items are selected after each change.
 */
public interface SelectionListener {

	void onSelectionChanged(int count);
}
