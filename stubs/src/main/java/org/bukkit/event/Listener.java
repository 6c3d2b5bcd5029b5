/* Stand-in for the Paper server. */
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
