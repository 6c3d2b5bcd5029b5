/* Stand-in for the Paper server. */
package org.bukkit.inventory;

/** What an inventory belongs to. */
public interface InventoryHolder {
    Inventory getInventory();
}
