/*
 * Turns config into answers about tools and blocks: which items are pickaxes, their hang time and
 * durability drain, enchantment effects, grip multipliers and block hardness. load has to run
 * before the table lookups are used; until then the pickaxe table is empty and fallback is null.
 * Stat values given in seconds are converted to ticks at 20 per second. Enchantments are found by
 * namespaced key in the registry, with the plugin's own ones under the "quarolix" namespace, and an
 * unregistered enchantment counts as level 0.
 */
package net.quarolix.paper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;

/** What counts as a pickaxe, what it can take, and how the tool changes the leap. */
final class Rules {

    private final QuarolixPlugin plugin;

    /** Material -> {hang seconds, durability drain}, from config keys, item tags and the pickaxe tag. */
    private final Map<Material, double[]> pickaxes = new EnumMap<>(Material.class);
    /**
     * Maps a block key to true for "hard" or false for "soft".
     */
    private final Map<String, Boolean> overrides = new HashMap<>();
    /**
     * These stats apply to tag-only pickaxes and to any tool missing from the table. The value is
     * null when the fallback list has fewer than two numbers.
     */
    double[] fallback;

    Rules(QuarolixPlugin plugin) {
        this.plugin = plugin;
    }

    /** Builds the pickaxe table and the block overrides; exact material keys win over tag entries. */
    void load() {
        pickaxes.clear();
        overrides.clear();
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("pickaxes");
        // fallback is read before the material loop because pickaxes found only through the tag
        // use it.
        fallback = pair(sec.getDoubleList("fallback"));
        for (Material m : Material.values()) {
            if (m.isLegacy() || !m.isItem()) continue;
            double[] st = pair(sec.getDoubleList(m.getKey().toString()));
            // Tag keys are tried only when there is no exact key, and the first matching tag in
            // section order wins.
            if (st == null) for (String key : sec.getKeys(false))
                if (key.startsWith("#") && tagHas(key.substring(1), m)) { st = pair(sec.getDoubleList(key)); break; }
            // A material enters the table when config gives it stats or when the vanilla pickaxe
            // tag has it. A tag-only material gets the fallback stats, which may be null.
            if (st != null || Tag.ITEMS_PICKAXES.isTagged(m)) pickaxes.put(m, st != null ? st : fallback);
        }
        ConfigurationSection ov = plugin.getConfig().getConfigurationSection("block_overrides");
        if (ov != null) for (String key : ov.getKeys(false)) {
            String v = ov.getString(key, "");
            if (!v.equals("hard") && !v.equals("soft")) {             // neither value: skip rather than guess
                plugin.getLogger().warning("Ignoring block_overrides." + key + ": must be \"hard\" or \"soft\"");
                continue;
            }
            overrides.put(key, v.equals("hard"));
        }
    }

    /** The first two values of a stat list, or null if it has fewer than two. */
    private static double[] pair(List<Double> l) {
        // Extra values are ignored: [30, 1, 5] gives {30, 1}, while [30] gives null.
        return l.size() < 2 ? null : new double[]{l.get(0), l.get(1)};
    }

    /** Whether the item tag named in config contains the material. */
    private static boolean tagHas(String key, Material m) {
        // A malformed key makes fromString return null, which is treated as the tag not containing
        // the material.
        NamespacedKey k = NamespacedKey.fromString(key);
        Tag<Material> t = k == null ? null : Bukkit.getTag("items", k, Material.class);
        return t != null && t.isTagged(m);
    }

    /** Extra cap height the spring enchantment allows for the tool in hand. */
    int springCapBonus(ItemStack tool) {
        // For example, spring level 2 with a bonus of 1 allows two extra blocks of cap height.
        return enchLevel(tool, "spring") * plugin.getConfig().getInt("enchantments.spring_cap_bonus");
    }

    /** The spring enchantment's multiplier on jump boosts. */
    double spring(ItemStack tool) {
        // Level 2 with a bonus of 0.25 gives 1.5; without the enchantment the multiplier is 1.0.
        return 1.0 + enchLevel(tool, "spring") * plugin.getConfig().getDouble("enchantments.spring_bonus");
    }

    /** Per-block grip multiplier. Entries can be exact keys or block tags ("#tag"); 1.0 otherwise. */
    double gripMult(Block b) {
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("block_grip");
        if (sec == null) return 1.0;
        String id = b.getType().getKey().toString();
        // An exact key wins over tags, and among tag entries the first match in key order is used.
        if (sec.isSet(id)) return sec.getDouble(id);
        for (String key : sec.getKeys(false)) {
            if (!key.startsWith("#")) continue;
            NamespacedKey k = NamespacedKey.fromString(key.substring(1));
            Tag<Material> t = k == null ? null : Bukkit.getTag("blocks", k, Material.class);
            if (t != null && t.isTagged(b.getType())) return sec.getDouble(key);
        }
        return 1.0;
    }

    /** Hold distance for hanging: 1.5 climbing steps when climbing is enabled, at least 0.16. */
    double hangHold() {
        FileConfiguration c = plugin.getConfig();
        // For example, a climbing speed of 0.2 gives 0.3. With climbing disabled the result is the
        // floor of 0.16.
        return Math.max(0.16, c.getBoolean("climbing.enabled")
                ? c.getDouble("climbing.speed") * 1.5 : 0);
    }

    /** Whether the item is in the pickaxe table. */
    boolean isPickaxe(ItemStack it) {
        return it != null && pickaxes.containsKey(it.getType());
    }

    /** True when dual grip is enabled and both hands hold pickaxes. */
    boolean dualActive(Player p) {
        PlayerInventory inv = p.getInventory();
        return plugin.getConfig().getBoolean("dual_grip_enabled")
                && isPickaxe(inv.getItemInMainHand()) && isPickaxe(inv.getItemInOffHand());
    }

    /** The main hand's pickaxe, else the off hand's, or null. */
    ItemStack heldPickaxe(Player p) {
        PlayerInventory inv = p.getInventory();
        if (isPickaxe(inv.getItemInMainHand())) return inv.getItemInMainHand();
        return isPickaxe(inv.getItemInOffHand()) ? inv.getItemInOffHand() : null;
    }

    /** The hand whose durability pays: the main hand when it holds a pickaxe, else the off hand. */
    EquipmentSlot slotOf(Player p) {
        // This falls to OFF_HAND even when neither hand holds a pickaxe.
        return isPickaxe(p.getInventory().getItemInMainHand()) ? EquipmentSlot.HAND : EquipmentSlot.OFF_HAND;
    }

    /** Damage the tool in that hand; on destroy, clear the slot and signal so. True if the tool survived. */
    boolean damage(Player p, EquipmentSlot slot, int amount) {
        ItemStack it = p.getInventory().getItem(slot);
        // Items that are not damageable or have no max durability count as surviving and are left
        // unchanged.
        if (!(it.getItemMeta() instanceof Damageable d) || it.getType().getMaxDurability() <= 0) return true;
        int unb = enchLevel(it, "minecraft", "unbreaking");
        int dmg = 0;
        // With unbreaking, each point of damage lands only when the random roll is below
        // 1/(level+1). At level 3 that is 25%, so an amount of 4 averages 1 point.
        for (int i = 0; i < amount; i++) if (unb == 0 || Math.random() < 1.0 / (unb + 1)) dmg++;
        if (dmg == 0) return true;
        d.setDamage(d.getDamage() + dmg);
        // Once damage reaches max durability, the slot is cleared and the meta is never written
        // back.
        if (d.getDamage() >= it.getType().getMaxDurability()) {
            p.getInventory().setItem(slot, null);
            plugin.effects.snd(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
            return false;
        }
        // The meta is written back so the added damage stays on the item.
        it.setItemMeta(d);
        return true;
    }

    /** Pays the tool's durability drain; false once the tool is gone. */
    boolean drain(Player p, EquipmentSlot slot, ItemStack tool) {
        // The drain value is truncated to an int. Zero or less means no durability is taken.
        int rate = (int) stats(tool)[1];
        return rate <= 0 || damage(p, slot, rate);
    }

    double[] stats(ItemStack tool) {
        // A material missing from the table gets the fallback stats.
        return pickaxes.getOrDefault(tool.getType(), fallback);
    }

    /** The level of a quarolix enchantment on a tool. */
    int enchLevel(ItemStack it, String name) {
        return enchLevel(it, "quarolix", name);
    }

    /** The level of an enchantment in any namespace; 0 if it isn't registered. */
    static int enchLevel(ItemStack it, String ns, String name) {
        Enchantment e = Registry.ENCHANTMENT.get(new NamespacedKey(ns, name));
        return e == null ? 0 : it.getEnchantmentLevel(e);
    }

    /** Hang length in ticks for a tool, enchantments included. */
    int hangTicks(ItemStack tool) {
        int base = (int) (stats(tool)[0] * 20);
        int bonus = (int) (plugin.getConfig().getDouble("enchantments.grip_bonus") * 20);
        // For example, 3.0 s gives 60 ticks and a 0.5 s grip bonus gives 10 per level, so level 2
        // totals 80 ticks.
        return base + enchLevel(tool, "grip") * bonus;
    }

    /** Whether this block counts as hard: config override, else cling_everything or needing the right tool. */
    boolean isHard(Block b) {
        // The override is checked first, so a "soft" entry beats both cling_everything and the
        // correct-tool check.
        Boolean o = overrides.isEmpty() ? null : overrides.get(b.getType().getKey().toString());
        if (o != null) return o;
        return plugin.getConfig().getBoolean("cling_everything") || b.getBlockData().requiresCorrectToolForDrops();
    }
}
