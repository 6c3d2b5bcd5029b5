/* Stand-in for the Paper server. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A player places a block against another; cancelled or not buildable, nothing is placed. */
public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;
    private final Block against;
    private final Player player;
    /**
     * This always starts true here, whereas Paper's constructor takes canBuild from the server's
     * own placement checks.
     */
    private boolean build = true;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public BlockPlaceEvent(Block placed, Block against, Player player) {
        this.placed = placed;
        this.against = against;
        this.player = player;
    }

    public Block getBlock() {
        return placed;
    }

    public Block getBlockAgainst() {
        return against;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean canBuild() {
        return build;
    }

    public void setBuild(boolean build) {
        this.build = build;
    }
}
