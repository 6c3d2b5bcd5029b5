/* Stand-in for the Paper server. */
package org.bukkit.inventory;

/** A chest-like menu: a title and slots of items. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** The title and each filled slot, as the server prints a menu. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(title);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) out.append(" | ").append(i).append(' ').append(items[i]);
        }
        return out.toString();
    }
}
