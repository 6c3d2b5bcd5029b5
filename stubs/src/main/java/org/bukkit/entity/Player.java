/* Stand-in for the Paper server. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

/** A player; what they are sent is printed by the server. */
public class Player extends HumanEntity implements CommandSender {
    private final boolean op;

    /** The id is the one an offline-mode server gives the name, so it stays across rejoins. */
    public Player(String name, boolean op, World world) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), world);
        this.op = op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print(getName(), message);
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }

    /** Shows the client this block at the location. */
    public void sendBlockChange(Location loc, BlockData data) {
        Bukkit.getServer().print(getName(), "block " + loc.getBlockX() + " " + loc.getBlockY() + " "
                + loc.getBlockZ() + " resent: " + data.getMaterial());
    }

    public void updateInventory() {
        Bukkit.getServer().print(getName(), "inventory resent");
    }
}
