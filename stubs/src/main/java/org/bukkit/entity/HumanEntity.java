/* Stand-in for the Paper server. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** A named entity that can have one inventory open. */
public class HumanEntity extends Entity {
    private final String name;
    private Inventory open;

    public HumanEntity(String name, UUID id, World world) {
        super(id, world);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The inventory this entity has open, or null. */
    public Inventory getOpenInventory() {
        return open;
    }

    /** Opens the inventory, closing an open one first (with its close event). */
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
        Bukkit.getServer().print(name, "menu open: " + inventory);
    }

    /** Closes the open inventory, if any, and fires InventoryCloseEvent for it. */
    public void closeInventory() {
        if (open == null) return;
        Inventory closed = open;
        open = null;
        Bukkit.getServer().print(name, "menu closed");
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
    }
}
