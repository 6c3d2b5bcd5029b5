/* Stand-in for the Paper server. */
package org.bukkit.event.block;

/** How a player interacted. */
public enum Action {
    RIGHT_CLICK_BLOCK
}
