// Stand-in for the server API, which no registry here serves.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, JUMP_BOOST
}
