/* Stand-in for the Paper server. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;

/** Something with an identity in a world. */
public class Entity {
    private final UUID id;
    private final World world;

    public Entity(UUID id, World world) {
        this.id = id;
        this.world = world;
    }

    public UUID getUniqueId() {
        return id;
    }

    public World getWorld() {
        return world;
    }
}
