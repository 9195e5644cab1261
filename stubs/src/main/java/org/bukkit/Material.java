// Stand-in for the server API, which no registry here serves.
package org.bukkit;

public enum Material {
    AIR, STONE, ICE, PACKED_ICE, WATER, LAVA, COBWEB, LADDER, VINE,
    BARRIER, SHEARS, ENDER_PEARL, DIAMOND_SWORD, ENDER_EYE, PAPER, BOOK, REDSTONE, COMPASS,
    PLAYER_HEAD, FEATHER, SUGAR, IRON_SWORD, BELL, ARROW;

    /** Whether the block stops a player, as stone and ice do; liquids and climbables do not. */
    public boolean isSolid() {
        return this == STONE || this == ICE || this == PACKED_ICE;
    }
}
