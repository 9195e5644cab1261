// Stand-in for the server API, which no registry here serves.
package org.bukkit.entity;

public interface Projectile extends Entity {
}
