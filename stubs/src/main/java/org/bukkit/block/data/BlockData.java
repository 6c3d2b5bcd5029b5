/* Stand-in for the Paper server. */
package org.bukkit.block.data;

import org.bukkit.Material;

/** What a block is; here only its material. */
public class BlockData {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }
}
