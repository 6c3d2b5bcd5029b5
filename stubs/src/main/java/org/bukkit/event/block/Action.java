/* Stand-in for the Paper server. */
package org.bukkit.event.block;

/** How a player interacted. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
