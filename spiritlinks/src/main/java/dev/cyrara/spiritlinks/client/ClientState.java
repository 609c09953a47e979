package dev.cyrara.spiritlinks.client;

/**
 * Lightweight client-side state for GUI/render logic.
 */
public final class ClientState {
    private ClientState() {}

    // Whether the local player is currently considered a ghost.
    public static boolean isGhost = false;
    public static void setGhost(boolean ghost) { isGhost = ghost; }

    // Latest death point to render
    public static boolean hasDeathPoint = false;
    public static String deathDim = "minecraft:overworld";
    public static double deathX = 0.0D, deathY = 0.0D, deathZ = 0.0D;
    public static long deathMillis = 0L; // when the point was set
    public static long deathTime = 0L; // ms timestamp when the point was last set

    /**
     * Setting a point also makes the player a ghost: SLClientEvents derives ghost state from
     * hasDeathPoint on the next client tick, and the HUD, vignette and breadcrumbs all require it.
     */
    public static void setDeathPoint(String dim, double x, double y, double z, long millis) {
        hasDeathPoint = true;
        deathDim = dim;
        deathX = x; deathY = y; deathZ = z;
        deathMillis = millis;
        deathTime = millis; // store the same timestamp in both fields
    }

    /**
     * Dimension and coordinates keep their old values, so readers must check hasDeathPoint before
     * using them.
     */
    public static void clearDeathPoint() { hasDeathPoint = false; deathMillis = 0L; deathTime = 0L; }

    // Healer target used for breadcrumb guidance
    public static boolean hasHealerTarget = false;
    public static String healerDim = "minecraft:overworld";
    public static double healerX = 0.0D, healerY = 0.0D, healerZ = 0.0D;

    /**
     * Dimension and coordinates are written even when has is false; clearHealerTarget only drops
     * the flag.
     */
    public static void setHealerTarget(boolean has, String dim, double x, double y, double z) {
        hasHealerTarget = has;
        healerDim = dim;
        healerX = x; healerY = y; healerZ = z;
    }

    public static void clearHealerTarget() { hasHealerTarget = false; }

    public static void clearAll() {
        isGhost = false;
        clearDeathPoint();
        clearHealerTarget();
    }
}
