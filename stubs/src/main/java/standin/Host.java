// Stand-in server for Quarolix (stubs/), not Paper: loads the plug-in that plugin.yml names, runs its
// scheduler, events and command, and reads console actions from standard input (the README's start).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class Host implements Server, PluginManager, BukkitScheduler, CommandSender {
    /** minecraft:unbreaking and the enchantments of the datapacks the server was started with. */
    public static final Map<NamespacedKey, Enchantment> ENCHANTMENTS = new HashMap<>();
    /** The vanilla tags served, by registry and key. */
    private static final Map<String, Set<Material>> TAGS = Map.of(
            "items minecraft:pickaxes", EnumSet.of(Material.WOODEN_PICKAXE, Material.STONE_PICKAXE, Material.IRON_PICKAXE,
                    Material.GOLDEN_PICKAXE, Material.DIAMOND_PICKAXE, Material.NETHERITE_PICKAXE),
            "blocks minecraft:base_stone_overworld", EnumSet.of(Material.STONE));
    /** Items whose use holds the hand raised until it ends. */
    private static final Set<Material> HOLD_TO_USE = EnumSet.of(Material.BOW, Material.CROSSBOW, Material.TRIDENT,
            Material.SHIELD, Material.POTION, Material.MILK_BUCKET);
    private static Host current;

    public final List<String> lines = new ArrayList<>();
    public final StandinWorld world = new StandinWorld();
    public final StandinPlayer player = new StandinPlayer(this);
    public final JavaPlugin plugin;
    int tick;
    private final boolean echo;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Command command;
    private final String usage;
    private int useFrom = -1;
    private boolean stopped;

    /** Starts the server: the datapacks' enchantments, then the plug-in with its data folder under pluginsDir. */
    public Host(File pluginsDir, boolean echo, File... datapacks) throws IOException, ReflectiveOperationException {
        current = this;
        this.echo = echo;
        Bukkit.setServer(this);
        ENCHANTMENTS.clear();
        enchantment(NamespacedKey.minecraft("unbreaking"));
        for (File pack : datapacks) {
            try (Stream<Path> files = Files.walk(pack.toPath())) {
                files.map(pack.toPath()::relativize).filter(r -> r.getNameCount() == 4 && r.startsWith("data")
                        && r.getName(2).toString().equals("enchantment") && r.toString().endsWith(".json"))
                        .forEach(r -> enchantment(new NamespacedKey(r.getName(1).toString(),
                                r.getFileName().toString().replace(".json", ""))));
            }
        }
        Map<String, Object> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        Map.Entry<?, ?> cmd = ((Map<?, ?>) yml.get("commands")).entrySet().iterator().next();
        command = new Command(cmd.getKey().toString()) {};
        usage = ((Map<?, ?>) cmd.getValue()).get("usage").toString();
        String name = yml.get("name").toString();
        plugin = (JavaPlugin) Class.forName(yml.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsDir, name), new Logger(name, null) {
            @Override public void log(LogRecord r) { say(r.getLevel() + " [" + name + "] " + r.getMessage()); }
        });
        plugin.onEnable();
        say("enabled " + name);
    }

    private static void enchantment(NamespacedKey key) {
        ENCHANTMENTS.put(key, new Enchantment() {
            @Override public NamespacedKey getKey() { return key; }
            @Override public String toString() { return key.toString(); }
        });
    }

    /** Prints a line of what happened, with the tick. */
    public static void say(String message) {
        if (current == null) return;
        String line = "[" + current.tick + "] " + message;
        current.lines.add(line);
        if (current.echo) System.out.println(line);
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public Player getPlayer(java.util.UUID id) { return player.online && player.getUniqueId().equals(id) ? player : null; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return player.online ? List.of(player) : List.of(); }
    @Override public void sendMessage(String message) { say(message); }

    @SuppressWarnings("unchecked")
    @Override public <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey key, Class<T> clazz) {
        Set<Material> members = TAGS.get(registry + " " + key);
        // Only the two tags in TAGS are served, and any other registry and key gives null, whereas
        // Paper serves every vanilla and datapack tag.
        Tag<Material> tag = members == null ? null : members::contains;
        return (Tag<T>) tag;
    }

    /**
     * The plugin argument is ignored, and handlers are kept in the order found with no priority or
     * ignoreCancelled, unlike Paper, which orders handlers by their EventHandler priority.
     */
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods())
            if (m.isAnnotationPresent(EventHandler.class)) {
                m.setAccessible(true);
                handlers.add(Map.entry(listener, m));
            }
    }

    <E extends Event> E call(E event) {
        for (Map.Entry<Listener, Method> h : handlers)
            if (h.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    h.getValue().invoke(h.getKey(), event);
                } catch (InvocationTargetException e) {
                    // A handler's exception reaches the caller of call, stopping the later
                    // handlers, unlike Paper, which logs the exception and passes the event on to
                    // the next handler.
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        return event;
    }

    /**
     * The plugin argument is ignored, and the returned task has nothing to cancel it with, so it
     * stays in tasks and keeps running until the server stops.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(task, period);
        t.next = tick + delay;
        tasks.add(t);
        return t;
    }

    /** One tick: the due scheduler tasks, the held right-click, the player's move. */
    void tick() {
        tick++;
        for (Task t : tasks)
            if (t.next <= tick) {
                t.next = tick + t.period;
                t.run.run();
            }
        if (!player.online) return;
        if (useFrom >= 0 && (tick - useFrom) % 4 == 0) use();
        player.move();
    }

    /** A right-click: the main hand's PlayerInteractEvent, then the off hand's. */
    void use() {
        Location eye = player.getEyeLocation();
        boolean block = world.rayTraceBlocks(eye, eye.getDirection(), 4.5, FluidCollisionMode.NEVER, true) != null;
        for (EquipmentSlot hand : EquipmentSlot.values()) {
            ItemStack item = player.getItem(hand);
            Material m = item.getType();
            PlayerInteractEvent e = call(new PlayerInteractEvent(player,
                    block ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR, m.isAir() ? null : item));
            if (m.isAir() || player.hasCooldown(m)) continue;
            if (e.useItemInHand() == Event.Result.DENY) say(hand + " use of " + m + " denied");
            else if (m.isEdible() || HOLD_TO_USE.contains(m)) {
                player.handRaised = true;
                say(hand + " raised using " + m);
            }
        }
    }

    /** Runs console actions, one a line; false once the server has stopped. */
    public boolean run(String actions) {
        for (String line : actions.split("\n")) {
            if (stopped) return false;
            if (line.isBlank() || line.strip().startsWith("#")) continue;
            String[] head = line.stripLeading().split(" ", 2);
            try {
                action(line.strip().split("\\s+"), head.length > 1 ? head[1] : "");
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                say("error in '" + line.strip() + "': " + e.getMessage());
            }
        }
        return !stopped;
    }

    private void action(String[] a, String rest) {
        StandinPlayer p = player;
        switch (a[0]) {
            case "block" -> world.set(i(a[1]), i(a[2]), i(a[3]), material(a[4]));
            case "fill" -> {
                for (int x = Math.min(i(a[1]), i(a[4])); x <= Math.max(i(a[1]), i(a[4])); x++)
                for (int y = Math.min(i(a[2]), i(a[5])); y <= Math.max(i(a[2]), i(a[5])); y++)
                for (int z = Math.min(i(a[3]), i(a[6])); z <= Math.max(i(a[3]), i(a[6])); z++)
                    world.set(x, y, z, material(a[7]));
            }
            case "player" -> {
                p.x = d(a[1]);
                p.y = d(a[2]);
                p.z = d(a[3]);
                if (a.length > 5) look(a[4], a[5]);
                p.velocity = new org.bukkit.util.Vector();
                p.fallDistance = 0;
                if (!p.online) say(p.getName() + " joins");
                p.online = true;
            }
            case "look" -> look(a[1], a[2]);
            case "hold" -> {
                ItemStack item = new ItemStack(material(a[2]));
                for (String ench : Arrays.copyOfRange(a, 3, a.length)) {
                    String[] kv = ench.split("=");
                    NamespacedKey key = NamespacedKey.fromString(kv[0]);
                    if (!ENCHANTMENTS.containsKey(key)) throw new IllegalArgumentException("no enchantment " + kv[0]);
                    item.addUnsafeEnchantment(ENCHANTMENTS.get(key), i(kv[1]));
                }
                p.setItem(a[1].equals("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND, item);
            }
            case "use" -> {
                if (a.length == 1) use();
                else useFrom = a[1].equals("on") ? tick : -1;
            }
            case "sneak" -> p.sneaking = a[1].equals("on");
            case "eat" -> {
                boolean done = !call(new PlayerItemConsumeEvent(p)).isCancelled();
                p.handRaised &= !done;
                say(done ? "eats" : "eating cancelled");
            }
            case "shoot" -> {
                Projectile arrow = () -> p;
                boolean done = !call(new ProjectileLaunchEvent(arrow)).isCancelled();
                p.handRaised &= !done;
                say(done ? "arrow flies" : "arrow cancelled");
            }
            case "tick" -> {
                for (int n = i(a[1]); n > 0; n--) tick();
            }
            case "status" -> say(String.format("status pos %.3f %.3f %.3f velocity %s ground %b gravity %b fall %.2f"
                    + " health %.1f main %s off %s cooldowns %s", p.x, p.y, p.z, p.velocity, p.onGround, p.gravity,
                    p.fallDistance, p.health, describe(p.getItemInMainHand()), describe(p.getItemInOffHand()), cooldowns()));
            case "cmd" -> {
                String[] w = rest.split(" ");
                if (!w[0].equals(command.getName())) say("Unknown command " + w[0]);
                else if (!plugin.onCommand(this, command, w[0], Arrays.copyOfRange(w, 1, w.length))) say(usage);
            }
            case "tab" -> {
                String[] w = rest.split(" ", -1);
                say("completions " + (w[0].equals(command.getName())
                        ? plugin.onTabComplete(this, command, w[0], Arrays.copyOfRange(w, 1, w.length)) : List.of()));
            }
            case "quit" -> {
                call(new PlayerQuitEvent(p));
                p.online = false;
                say(p.getName() + " quits");
            }
            case "die" -> {
                call(new PlayerDeathEvent(p));
                p.health = 0;
                say(p.getName() + " dies");
            }
            case "stop" -> {
                plugin.onDisable();
                stopped = true;
                say("disabled, stopped");
            }
            default -> throw new IllegalArgumentException("unknown action");
        }
    }

    /** A repeating scheduler task: it runs at tick next, then every period ticks. */
    private static final class Task implements BukkitTask {
        final Runnable run;
        final long period;
        long next;

        Task(Runnable run, long period) {
            this.run = run;
            this.period = period;
        }
    }

    private void look(String yaw, String pitch) {
        player.yaw = Float.parseFloat(yaw);
        player.pitch = Float.parseFloat(pitch);
    }

    private static int i(String s) { return Integer.parseInt(s); }
    private static double d(String s) { return Double.parseDouble(s); }
    private static Material material(String s) { return Material.valueOf(s.toUpperCase()); }

    private static String describe(ItemStack item) {
        int damage = ((org.bukkit.inventory.meta.Damageable) item.getItemMeta()).getDamage();
        return item.getType() + (damage > 0 ? " damage " + damage : "") + (item.getEnchantments().isEmpty() ? "" : " " + item.getEnchantments());
    }

    private String cooldowns() {
        Map<Material, Integer> left = new java.util.EnumMap<>(Material.class);
        player.cooldowns.forEach((m, until) -> { if (until > tick) left.put(m, until - tick); });
        return left.toString();
    }

    /** The console: the plug-in's data folder is target/server/plugins/Quarolix, datapacks are the arguments. */
    public static void main(String[] args) throws Exception {
        File[] packs = Arrays.stream(args.length > 0 ? args : new String[]{"datapack"}).map(File::new).toArray(File[]::new);
        Host host = new Host(new File("target/server/plugins"), true, packs);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) if (!host.run(line)) return;
        host.run("stop");
    }
}
