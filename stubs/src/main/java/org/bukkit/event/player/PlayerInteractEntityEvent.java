/* Stand-in for the Paper server. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A player right-clicks an entity; only the player is kept. */
public class PlayerInteractEntityEvent extends Event implements Cancellable {
    private final Player player;
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public PlayerInteractEntityEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
