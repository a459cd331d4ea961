package unnamed;

import java.util.Vector;

public final class ItemList {

    private Vector items = new Vector();

    public ItemList() {
    }

    public ItemList(ItemList other) {
        for (int i = 0; i < other.items.size(); i++) {
            items.addElement(other.items.elementAt(i));
        }
    }

    public final void addItem(PolygonBody item) {
        if (item.listIndex >= 0) {
            return; // already in a list
        }

        // listIndex holds the item's index in its list; a negative value means it is in none.
        item.listIndex = items.size();
        items.addElement(item);
    }
}
