// Stand-in for the server API, which no registry here serves.
package org.bukkit.util;

public class Vector {
    private final double y;

    public Vector(double x, double y, double z) {
        this.y = y;
    }

    public double getY() {
        return y;
    }
}
