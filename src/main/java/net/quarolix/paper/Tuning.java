/*
 * Holds the fixed climbing constants. ASSIST_TICKS is the countdown Launch stores, which gives 25
 * pushes before the entry is removed.
 */
package net.quarolix.paper;

/** Fixed tuning constants. */
final class Tuning {
    static final double SOFT_MAX = 0.50;
    static final double SOFT_MIN = 0.30;
    static final double SOFT_SCALE = 0.13;
    static final double H_DAMP = 0.50;
    static final double HARD_BASE = 0.90;
    static final double HARD_SCALE = 0.03;
    static final double HARD_MIN = 0.55;
    static final double HARD_MAX = 0.90;
    static final double HANG_LOCK = 0.08;
    static final int MANTLE_REGRAB = 20;
    /** Ticks of horizontal carry toward the wall after a launch. */
    static final int ASSIST_TICKS = 26;

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private Tuning() {
    }
}
