package unnamed;

import java.util.Vector;

public final class ItemList {

    private Vector items = new Vector();

    public ItemList() {
    }

    public ItemList(ItemList it) {
        for (int i = 0; i < it.items.size(); i++) {
            items.addElement(it.items.elementAt(i));
        }
    }

    public final void addItem(PolygonBody item) {
        if (item.lastHit >= 0) {
            return; // already in a list
        }

        // lastHit holds the item's index in its list; a negative value means it is in none.
        item.lastHit = items.size();
        items.addElement(item);
    }
}
