/* Stand-in for the Paper server. */
package org.bukkit;

/** The menu icons, some plain and interactive blocks to play with, and a few items. */
public enum Material {
    AIR(true), STONE(true), DIRT(true), GRASS_BLOCK(true), OAK_PLANKS(true),
    OAK_DOOR(true), OAK_TRAPDOOR(true), OAK_FENCE_GATE(true), STONE_BUTTON(true), LEVER(true),
    STONE_PRESSURE_PLATE(true), CRAFTING_TABLE(true), FURNACE(true), CHEST(true),
    DIAMOND_PICKAXE(false), IRON_SWORD(false), PAPER(false), STICK(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    /** Whether this material can be placed as a block. */
    public boolean isBlock() {
        return block;
    }
}
