// Stand-in for the server API, which no registry here serves.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * A point in the one world of the stand-in server.
 */
public class Location {
    private double x;
    private double y;
    private double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Location clone() {
        return new Location(x, y, z);
    }

    public Location subtract(double x, double y, double z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    public double getY() {
        return y;
    }

    public double distance(Location o) {
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    /** The block that holds this point. */
    public Block getBlock() {
        return () -> Bukkit.server.blockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
