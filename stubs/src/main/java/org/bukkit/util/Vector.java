// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/** Mutable like Paper's: add, multiply, normalize and setY change this vector and return it. */
public class Vector implements Cloneable {
    private double x, y, z;

    public Vector() {}

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public Vector normalize() { return multiply(1 / Math.sqrt(lengthSquared())); }
    public Location toLocation(World world) { return new Location(world, x, y, z); }

    @Override
    public Vector clone() { return new Vector(x, y, z); }

    @Override
    public String toString() { return String.format("%.3f %.3f %.3f", x, y, z); }
}
