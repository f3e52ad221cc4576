/*
 * Click handler for one row of an UpgradeListAdapter. It carries the row's position and item,
 * fixed when the listener was created. On a click it informs the adapter's selection callback,
 * records the selection, and redraws the list.
 */
package app.upgrade;

import android.view.View;

import com.brinovio.canblu.view.pages.service.UserDataItem;


public final class UpgradeItemClickListener implements View.OnClickListener {

    public final UpgradeListAdapter adapter;
    public final int position;
    public final UserDataItem item;

    @Override
    public void onClick(View view) {
        UpgradeListAdapter adapter = this.adapter;
        int position = this.position;
        UserDataItem item = this.item;

        // Without a callback, the selection is left unchanged, but the list is still redrawn.
        ItemSelectedCallback callback = adapter.getItemSelectedCallback();
        if (callback != null) {
            callback.onItemClick(position, item);
            int itemCount = adapter.getItems().size();
            // Guards a stale position. For example, with 3 items a listener made for position 3
            // calls the callback but does not change the selection.
            if (itemCount > position) {
                adapter.setSelectedPosition(position);
            }
        }
        // Redraws every row so the previous selection's highlight is cleared as well.
        adapter.notifyDataSetChanged();
    }

    public UpgradeItemClickListener(UpgradeListAdapter adapter, int position, UserDataItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }
}
