/* Stand-in for the Paper server: hosts one plug-in and plays typed lines as its players and console. */
package net.bratavex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small server: loads a plug-in by its plugin.yml, keeps the online players and one world,
 * and plays typed lines (see the README), printing what everyone is sent.
 */
public class StandInServer {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final World world = new World();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("console", message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean isOp() { return true; }
    };
    private final PrintStream out;
    private final StringBuilder printed = new StringBuilder();
    private final JavaPlugin plugin;

    /**
     * Loads the plug-in jar or classes folder by its plugin.yml and enables it, with its data folder
     * at plugins/NAME in the server folder. What is printed also goes to out, unless it is null.
     */
    public StandInServer(File pluginFile, File serverFolder, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new FileNotFoundException("No plugin.yml in " + pluginFile);
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(new File(serverFolder, "plugins/" + description.getName()), description, loader);
        plugin.setEnabled(true);
        print("server", "enabled " + description.getName() + " " + description.getVersion());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Prints a line for whoever got it, colour codes stripped. */
    public void print(String who, String text) {
        String line = "[" + who + "] " + ChatColor.stripColor(text);
        printed.append(line).append('\n');
        if (out != null) out.println(line);
    }

    /** Plays one typed line, then lets one tick pass; returns what was printed meanwhile. */
    public String play(String line) {
        printed.setLength(0);
        String[] w = line.trim().split(" +");
        if (line.startsWith("/")) command(console, line.substring(1));
        else if (w[0].equals("join")) join(w[1], w.length > 2 && w[2].equals("op"));
        else if (w[0].equals("quit")) quit(player(w[1]));
        else if (w[0].equals("wait")) for (int i = 1; i < Integer.parseInt(w[1]); i++) scheduler.tick();
        else if (w[0].equals("stop")) stop();
        else act(player(w[0]), w, line.stripLeading().substring(w[0].length()).stripLeading());
        scheduler.tick();
        return printed.toString();
    }

    /** Disables the plug-in and drops its tasks. */
    public void stop() {
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
        print("server", "stopped");
    }

    private void join(String name, boolean op) {
        if (Bukkit.getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player p = new Player(name, op, world);
        players.put(name.toLowerCase(Locale.ROOT), p);
        print("server", name + " joined" + (op ? " as operator" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName().toLowerCase(Locale.ROOT));
        print("server", p.getName() + " left");
    }

    private void act(Player p, String[] w, String rest) {
        if (rest.startsWith("/")) {
            command(p, rest.substring(1));
            return;
        }
        switch (w[1]) {
            case "tab" -> {
                String[] parts = rest.substring("tab /".length()).split(" ", -1);
                PluginCommand c = plugin.getCommand(parts[0]);
                List<String> options = c == null ? List.of() : c.tabComplete(p, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                print(p.getName(), "tab: " + String.join(", ", options));
            }
            case "click" -> {
                InventoryClickEvent e = new InventoryClickEvent(p, menu(p), Integer.parseInt(w[2]));
                pluginManager.callEvent(e);
                report(p, "click " + w[2], e);
            }
            case "drag" -> {
                InventoryDragEvent e = new InventoryDragEvent(menu(p));
                pluginManager.callEvent(e);
                report(p, "drag", e);
            }
            case "close" -> p.closeInventory();
            case "break" -> {
                Block b = block(w, 2);
                // Mining starts with a left click; a cancelled click stops it before the break.
                PlayerInteractEvent click = new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, null, b);
                pluginManager.callEvent(click);
                BlockBreakEvent e = new BlockBreakEvent(b, p);
                if (click.isCancelled()) e.setCancelled(true);
                else pluginManager.callEvent(e);
                report(p, "break " + rest.substring(6) + " " + b.getType(), e);
                if (!e.isCancelled()) b.setType(Material.AIR);
            }
            case "place" -> {
                Block b = block(w, 3);
                BlockFace face = w.length > 6 ? BlockFace.valueOf(w[6].toUpperCase(Locale.ROOT)) : BlockFace.DOWN;
                BlockPlaceEvent e = new BlockPlaceEvent(b, b.getRelative(face), p);
                pluginManager.callEvent(e);
                if (!e.isCancelled() && e.canBuild()) b.setType(material(w[2]));
                else e.setCancelled(true);
                report(p, "place " + rest.substring(6), e);
            }
            case "use" -> {
                if (w.length == 3) {
                    player(w[2]);
                    // The target is only checked to be online, and the event is built with the
                    // acting player alone, while Paper's event also names the entity that was
                    // right-clicked.
                    PlayerInteractEntityEvent e = new PlayerInteractEntityEvent(p);
                    pluginManager.callEvent(e);
                    report(p, "use " + w[2], e);
                    return;
                }
                Block b = block(w, 2);
                ItemStack item = w.length > 5 ? new ItemStack(material(w[5])) : null;
                PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, item, b);
                pluginManager.callEvent(e);
                report(p, "use " + rest.substring(4) + " on " + b.getType(), e);
            }
            case "hit" -> {
                player(w[2]);
                // Here too the hit player is only looked up. The event holds just the attacker,
                // whereas Paper's damage event also carries the damaged entity, cause and amount.
                EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(p);
                pluginManager.callEvent(e);
                report(p, "hit " + w[2], e);
            }
            default -> throw new IllegalArgumentException("Unknown line: " + String.join(" ", w));
        }
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.split(" ");
        PluginCommand c = plugin.getCommand(parts[0]);
        if (c == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void report(Player p, String what, Cancellable e) {
        print(p.getName(), what + (e.isCancelled() ? ": cancelled" : ": went through"));
    }

    private Player player(String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static Inventory menu(Player p) {
        if (p.getOpenInventory() == null) throw new IllegalStateException(p.getName() + " has no menu open");
        return p.getOpenInventory();
    }

    private Block block(String[] w, int at) {
        return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }

    /** Loads the plug-in named on the command line and plays standard input until stop or its end. */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java -jar paper-standin-1.0.jar <plugin jar or classes folder> [server folder]");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(args[0]), new File(args.length > 1 ? args[1] : "."), out);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (echo) out.println("> " + line);
            try {
                server.play(line);
                if (line.trim().equals("stop")) return;
            } catch (RuntimeException e) {
                out.println("[server] cannot do that: " + e.getMessage());
            }
        }
        server.stop();
    }
}
