/* Stand-in for the Paper server. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/** A flat world: stone at y 0 and below, air above, until blocks are broken or placed. */
public class World {
    private final Map<String, Block> blocks = new HashMap<>();

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + " " + y + " " + z,
                k -> new Block(this, x, y, z, y <= 0 ? Material.STONE : Material.AIR));
    }
}
