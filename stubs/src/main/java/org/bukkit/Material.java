// Stand-in for the part of Paper's API that Quarolix calls (stubs/); not Paper.
package org.bukkit;

import java.util.Locale;

/** Blocks with vanilla hardness, items with vanilla max durability. */
public enum Material implements Keyed {
    AIR(0f), STONE(1.5f), DIRT(0.5f), SAND(0.5f), IRON_BLOCK(5f), BEDROCK(-1f),
    WOODEN_PICKAXE(59), STONE_PICKAXE(131), IRON_PICKAXE(250), GOLDEN_PICKAXE(32), DIAMOND_PICKAXE(1561),
    NETHERITE_PICKAXE(2031), BOW(384), CROSSBOW(465), TRIDENT(250), SHIELD(336), POTION(0), MILK_BUCKET(0), BREAD(0);

    private final float hardness;
    private final int durability;
    private final boolean block;

    Material(float hardness) { this.hardness = hardness; this.durability = 0; this.block = true; }
    Material(int durability) { this.hardness = 0; this.durability = durability; this.block = false; }

    /**
     * This stub gives 0 for items, while Bukkit's getHardness rejects a material that is not a
     * block.
     */
    public float getHardness() { return hardness; }
    public short getMaxDurability() { return (short) durability; }
    public boolean isBlock() { return block; }
    public boolean isAir() { return this == AIR; }
    public boolean isItem() { return this != AIR; }
    public boolean isEdible() { return this == BREAD; }
    public boolean isLegacy() { return false; }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
