// Stand-in for the server API, which no registry here serves.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Holds only a few of Bukkit's Player methods.
 */
public interface Player extends HumanEntity, CommandSender {
    String getName();

    UUID getUniqueId();

    boolean isFlying();

    Vector getVelocity();

    boolean isSprinting();

    boolean hasPotionEffect(PotionEffectType type);

    boolean teleport(Location location);

    boolean teleport(Entity destination);

    void kickPlayer(String message);
}
