package net.bratavex.paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Splits breaking, placing, combat and interacting into roles. When a session
 * starts, every player picks their role from a menu and is blocked from the
 * actions of the other roles.
 */
public class BcipPlugin extends JavaPlugin implements Listener, TabCompleter {

    /** Roles **/

    public enum Role {
        BREAK("Break Blocks"),
        PLACE("Place Blocks"),
        COMBAT("Combat"),
        INTERACT("Interact");

        public final String label;

        Role(String label) {
            this.label = label;
        }

        /**
         * Accepts the enum name or the label, ignoring case, so "interact", "BREAK" and "Place
         * Blocks" all resolve. Returns null for null or unknown text.
         */
        static Role parse(String s) {
            if (s == null) return null;
            for (Role r : values()) {
                if (r.name().equalsIgnoreCase(s)) return r;
                if (r.label.equalsIgnoreCase(s)) return r;
            }
            return null;
        }
    }

    /** The block itself and its six neighbours. After a blocked break or place these
     *  are all resent to the client, so it doesn't keep showing blocks that aren't there. */

    private static final BlockFace[] AROUND = {
            BlockFace.SELF, BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
            BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    private static final String PREFIX = ChatColor.GOLD + "[BCIP] " + ChatColor.RESET;
    /** Title of the role picker. */
    private static final String MENU_TITLE = ChatColor.GOLD + "BCIP — Pick your role";

    /*
    * State
    *
    * One shared state across the whole server, not per world.
    * */

    private final Map<UUID, Role>       roles     = new HashMap<>(); // Assigned role
    private final Map<UUID, Set<Role>>  pending   = new HashMap<>(); // Roles they still have to pick from
    private final Set<UUID>             bypass    = new HashSet<>(); // Bypass

    /** When each player was last warned, so warnings are throttled. **/
    private final Map<UUID, Long>       lastWarn  = new HashMap<>();


    /** How many players the running session hands out roles for. */
    private int sessionSize = 0;
    private boolean sessionActive = false;
    private boolean locked = false;

    /** Players whose menu is being opened or closed by the plugin, so onClose doesn't treat it like a player walking away. **/
    private final Set<UUID> closingOnPurpose = new HashSet<>();

    /*
        Lifecycle
     */

    @Override
    public void onEnable() {
        saveDefaultConfig();
        locked = getConfig().getBoolean("locked", false);

        Bukkit.getPluginManager().registerEvents(this, this);

        if (getCommand("bcip") != null) {
            getCommand("bcip").setExecutor(this);
            getCommand("bcip").setTabCompleter(this);
        }
    }

    @Override
    public void onDisable() {
        // The lock is written back on disable so it is kept across restarts.
        getConfig().set("locked", locked);
        saveConfig();

        // Close any picker that is still open
        for (UUID id : new ArrayList<>(pending.keySet())) {
            // Players who have gone offline are skipped.
            Player p = Bukkit.getPlayer(id);
            if (p != null) forceClose(p);
        }
    }

    /*
        Role sizing
     */

    /**
     * Smallest session size that includes this role.
     */
    private static int minPlayersFor(Role role) {
        // Gives 2 for BREAK and PLACE, 3 for COMBAT and 4 for INTERACT.
        for (int n = 2; n <= 4; n++) {
            if (rolesFor(n).contains(role)) return n;
        }
        return 4;
    }

    /**
     * The roles a session for this many players is actually playing with.
     */
    private static Set<Role> rolesFor(int players) {
        // 0 or 1 gives no roles. Any other value not listed, including 4 and above, gives all
        // four.
        switch (players) {
            case 0:
            case 1:  return EnumSet.noneOf(Role.class);
            case 2:  return EnumSet.of(Role.PLACE, Role.BREAK);
            case 3:  return EnumSet.of(Role.PLACE, Role.BREAK, Role.COMBAT);
            default: return EnumSet.allOf(Role.class);
        }
    }

    /**
     * Roles on the session that nobody's taken yet.
     */
    private Set<Role> freeRoles() {
        // rolesFor always returns an EnumSet, so copyOf also works when it is empty.
        Set<Role> free = EnumSet.copyOf(rolesFor(sessionSize));
        free.removeAll(roles.values());
        return free;
    }

    /*
        Session
     */

    private void startSession(CommandSender who, int size, String broadcast) {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());

        // 0 or less means everyone online. Larger values are capped at four below.
        if (size <= 0) size = online.size();

        if (size < 2 || online.size() < 2) {
            if (who != null)
                msg(who, ChatColor.RED + "Need at least 2 players online to start.");
            return;
        }

        sessionActive = true;
        sessionSize = Math.min(size, 4);
        roles.clear();
        pending.clear();

        Set<Role> start = rolesFor(sessionSize);
        broadcast(ChatColor.YELLOW + broadcast + " — " + ChatColor.WHITE
                + online.size() + ChatColor.YELLOW + " players, pick your role!");

        // Every online player gets their own offer before any menu opens.
        for (Player p : online) {
            pending.put(p.getUniqueId(), EnumSet.copyOf(start));
        }
        for (Player p : online) {
            openMenu(p);
        }
    }

    private void stopSession(CommandSender who) {
        if (!sessionActive) {
            if (who != null) msg(who, ChatColor.RED + "No session is running.");
            return;
        }

        endSession();
        broadcast(ChatColor.YELLOW + "Session ended. Everyone is free again.");
    }

    /** Clears the round and shuts any pickers a player was holding. Doesn't broadcast anything, callers do that part. **/
    private void endSession() {
        // Only clears state and closes menus. The lock is left unchanged.
        sessionActive = false;
        sessionSize = 0;
        roles.clear();

        for (UUID id : new ArrayList<>(pending.keySet())) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) forceClose(p);
        }

        pending.clear();
    }

    /*
        Menu
     */

    /** Opens the role picker for a player. Does nothing if there's nothing to pick. */
    private void openMenu(Player p) {
        Set<Role> offer = pending.get(p.getUniqueId());
        if (offer == null || offer.isEmpty()) return;

        // The holder is needed to create the inventory, so its inventory field is set afterwards.
        BcipHolder holder = new BcipHolder();
        Inventory inv = Bukkit.createInventory(holder, 9, MENU_TITLE);
        holder.inventory = inv;

        // Every other slot: four roles start at slot 1, fewer at slot 2.
        int slot = offer.size() >= 4 ? 1 : 2;
        for (Role r : offer) {
            ItemStack item = new ItemStack(iconFor(r));
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + r.label);
                meta.setLore(Collections.singletonList(ChatColor.GRAY + "Click to take this role"));
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
            slot += 2;
        }

        // Flag it so onClose doesn't think they walked away
        UUID id = p.getUniqueId();
        // Opening a new inventory over an open menu fires a close event for the old one, so the
        // flag must be set before openInventory. It is only removed here if this call added it, so
        // a flag still held by forceClose until the next tick is not cleared early.
        boolean added = closingOnPurpose.add(id);
        try {
            p.openInventory(inv);
        } finally {
            if (added) closingOnPurpose.remove(id);
        }
    }

    /** Pushes a fresh menu to everyone still waiting to finish picking after offers change underneath them. **/
    private void refreshMenus() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (pending.containsKey(p.getUniqueId())) {
                openMenu(p);
            }
        }
    }

    /** Closes their inventory and clears the flag a tick later, so the
     *  close event is ignored */
    private void forceClose(Player p) {
        // The flag stays set until the scheduled task runs on the next tick, so the close event
        // from closeInventory and any close arriving shortly after it are both ignored.
        UUID id = p.getUniqueId();
        closingOnPurpose.add(id);
        p.closeInventory();
        // sync only schedules while the plugin is enabled. Otherwise the flag is removed right
        // away so it can't be left set.
        if (!sync(() -> closingOnPurpose.remove(id))) {
            // plugin is disabled, nothing was scheduled
            closingOnPurpose.remove(id);
        }
    }

    /**
     * Schedules on the next tick only if the plugin can still do it. Returns
     * false when it can't.
     */
    private boolean sync(Runnable r) {
        if (!isEnabled()) return false;
        Bukkit.getScheduler().runTask(this, r);
        return true;
    }

    /** Like sync, but with a one tick delay. */
    private boolean nextTick(Runnable r) {
        if (!isEnabled()) return false;
        Bukkit.getScheduler().runTaskLater(this, r, 1L);
        return true;
    }

    private Material iconFor(Role r) {
        switch (r) {
            case BREAK:    return Material.DIAMOND_PICKAXE;
            case PLACE:    return Material.GRASS_BLOCK;
            case COMBAT:   return Material.IRON_SWORD;
            case INTERACT: return Material.OAK_DOOR;
            default:       return Material.PAPER;
        }
    }

    /*
     * Events
     */

    /* Identifies the menu by holder type */
    static class BcipHolder implements InventoryHolder {
        /**
         * The menu is recognised by this holder type, not by its title.
         */
        private Inventory inventory;
        @Override public Inventory getInventory() { return inventory; }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof BcipHolder)) return;
        // Cancelled before any other check, so nothing can be taken out of the menu.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        ItemStack item = e.getCurrentItem();
        if (item == null || !item.hasItemMeta() || item.getItemMeta() == null) return;

        // The role is read back from the display name
        Role picked = Role.parse(ChatColor.stripColor(item.getItemMeta().getDisplayName()));
        // Picking closes or reopens the menu, which must not happen inside the click event itself.
        if (picked != null) sync(() -> pickRole(p, picked));
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Dragging across the menu is cancelled as well, since clicks alone don't cover it.
        if (e.getInventory().getHolder() instanceof BcipHolder) e.setCancelled(true);
    }

    /**
     * Ignores closes the plugin caused itself (reopening the menu or forceClose). Without this,
     * replacing one open menu with another would count as the player leaving and schedule an extra
     * reopen.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof BcipHolder)) return;
        if (!(e.getPlayer() instanceof Player)) return;
        Player p = (Player) e.getPlayer();
        UUID id = p.getUniqueId();

        // Close we asked for. The pick or reopen already settled, nothing more to do.
        if (closingOnPurpose.contains(id)) return;

        // Nothing left to pick.
        Set<Role> offer = pending.get(id);
        if (offer == null || offer.isEmpty()) return;

        // They hit Escape or walked away, so reopen it a tick later
        p.sendMessage(PREFIX + ChatColor.RED + "You have to pick a role first.");
        // The reopen is not done inside the close event but delayed one tick. It is skipped if the
        // player left or their offer was removed in the meantime.
        nextTick(() -> {
            if (p.isOnline() && pending.containsKey(id)) openMenu(p);
        });
    }

    /**
     * Works for both the menu click and /bcip pick, and only accepts roles still in this player's
     * own offer.
     */
    private void pickRole(Player p, Role picked) {
        UUID id = p.getUniqueId();
        Set<Role> offer = pending.get(id);

        // Not on their menu, e.g. a stale click
        if (offer == null || !offer.contains(picked)) return;

        // A role can only be shared once every role in play is taken. Until then a taken pick is
        // refused and removed from this player's offer.
        if (roles.containsValue(picked) && !freeRoles().isEmpty()) {
            // Already taken while other roles are still free: drop it from their menu
            p.sendMessage(PREFIX + ChatColor.RED + "Someone already took " + picked.label + ".");
            offer.remove(picked);
            openMenu(p);
            return;
        }

        // roles is updated before freeRoles is checked below, so the check already counts this
        // pick.
        roles.put(id, picked);
        pending.remove(id);
        forceClose(p);

        broadcast(ChatColor.AQUA + p.getName() + ChatColor.YELLOW + " chose: "
                + ChatColor.WHITE + picked.label);

        // While other roles are still free, nobody else can take this one.
        if (!freeRoles().isEmpty()) {
            for (Set<Role> s : pending.values()) {
                s.remove(picked);
            }
        }

        // Anyone still looking needs to see that change.
        refreshMenus();
    }

    /*
        Joins / Quits
     */

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        if (!sessionActive) {
            if (locked && !p.isOp()) {
                p.sendMessage(PREFIX + ChatColor.RED
                        + "The server is locked until an admin runs /bcip start.");
            }
            return;
        }

        // Someone came to play late. Grow the session, up to four.
        int fit = Math.min(4, Bukkit.getOnlinePlayers().size());
        if (fit > sessionSize) sessionSize = fit;

        Set<Role> offer = freeRoles();
        if (offer.isEmpty()) {
            // Nothing free, so they get the whole round and share a role.
            offer = EnumSet.copyOf(rolesFor(sessionSize));
            p.sendMessage(PREFIX + ChatColor.YELLOW
                    + "All roles are taken — pick one to share.");
        }

        pending.put(p.getUniqueId(), offer);

        // Opened on the next tick.
        sync(() -> { if (p.isOnline()) openMenu(p); });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // All per-player state is dropped, including bypass, so bypass does not survive a rejoin.
        UUID id = e.getPlayer().getUniqueId();
        roles.remove(id);
        pending.remove(id);
        bypass.remove(id);
        lastWarn.remove(id);
        closingOnPurpose.remove(id);

        if (!sessionActive) return;

        // Let Bukkit finish taking them off the list before counting.
        sync(() -> {
            // The session may have been stopped between the quit and this task.
            if (!sessionActive) return;
            int remaining = Bukkit.getOnlinePlayers().size();

            if (remaining < 2) {
                endSession();
                broadcast(ChatColor.YELLOW + "Not enough players left — session paused.");
                return;
            }

            // Start over with everyone who's left
            startSession(null, remaining, "A player left, picking roles again");
        });
    }

    /*
        Blocking
     */

    /**
     * Is this player blocked from a role right now? If yes, tell them why (throttled).
     */
    private boolean denied(Player p, Role action) {
        if (bypass.contains(p.getUniqueId())) return false;

        // Nothing has started. Pre-game lock if on.
        if (!sessionActive) {
            if (locked && !p.isOp()) {
                warn(p, ChatColor.RED + "The server is locked until an admin runs /bcip start.");
                return true;
            }
            return false;
        }

        // This role isn't part of the session at all.
        if (!rolesFor(sessionSize).contains(action)) return false;

        // They hold it.
        if (action.equals(roles.get(p.getUniqueId()))) return false;

        // Not their role.
        warn(p, ChatColor.RED + "You don't have the " + action.label + " role.");
        return true;
    }

    /** Message them, but only once every 1.5s. **/
    private void warn(Player p, String text) {
        long now = System.currentTimeMillis();
        Long last = lastWarn.get(p.getUniqueId());
        // The first warning always goes out. lastWarn only changes when a message is actually
        // sent, so repeated blocked actions don't keep pushing the 1500 ms window forward.
        if (last != null && now - last < 1500) return;

        lastWarn.put(p.getUniqueId(), now);
        p.sendMessage(PREFIX + text);
    }

    /**
     * After a blocked action the client may show blocks that aren't there.
     * This resends the real blocks: the one clicked and its six neighbours.
     */
    private void resync(Player p, Block b) {
        // Runs one tick later, after the cancelled event has been fully handled. Only positions in
        // the player's current world are sent. updateInventory also resends the held items.
        if (b == null) return;

        sync(() -> {
            if (!p.isOnline()) return;
            for (BlockFace f : AROUND) {
                Block at = b.getRelative(f);
                Location loc = at.getLocation();
                if (loc.getWorld() != null && loc.getWorld().equals(p.getWorld())) {
                    p.sendBlockChange(loc, at.getBlockData());
                }
            }
            p.updateInventory();
        });
    }

    /**
     * HIGHEST runs after most other listeners, and ignoreCancelled skips events that another
     * plugin has already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        if (!denied(e.getPlayer(), Role.BREAK)) return;
        e.setCancelled(true);
        resync(e.getPlayer(), e.getBlock());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        if (!denied(e.getPlayer(), Role.PLACE)) return;
        e.setCancelled(true);
        e.setBuild(false);
        resync(e.getPlayer(), e.getBlock());
        // Both the new block position and the block it was placed against are resent, which is up
        // to 14 positions in total.
        resync(e.getPlayer(), e.getBlockAgainst());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCombat(EntityDamageByEntityEvent e) {
        // Attacking only — they can still take a hit.
        if (!(e.getDamager() instanceof Player)) return;
        // Only a player as the direct damager is checked. Players can still be damaged whatever
        // their role.
        if (!denied((Player) e.getDamager(), Role.COMBAT)) return;
        e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent e) {
        Block b = e.getClickedBlock();
        if (b == null) return;

        // A block you interact with: it's the role check that decides. A left click starts mining
        // it, which is left to the Break role.
        if (isInteractive(b.getType()) && !e.getAction().name().equals("LEFT_CLICK_BLOCK")) {
            if (!denied(e.getPlayer(), Role.INTERACT)) return;
            e.setCancelled(true);
            resync(e.getPlayer(), b);
            return;
        }

        // Not an interactive block, but you're right-clicking it with a block to place.
        ItemStack hand = e.getItem();
        // The action is compared by its enum name.
        if (hand != null && hand.getType().isBlock()
                && e.getAction().name().equals("RIGHT_CLICK_BLOCK")
                && denied(e.getPlayer(), Role.PLACE)) {
            e.setCancelled(true);
            resync(e.getPlayer(), b);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent e) {
        // Any right click on an entity counts as interacting
        if (!denied(e.getPlayer(), Role.INTERACT)) return;
        e.setCancelled(true);
    }

    /** Doors, levers, buttons, work blocks, storage. Matched by name, so every
     *  variant ending in the same suffix is covered. */
    private static boolean isInteractive(Material m) {
        // Matching by name suffix covers every wood and metal variant, for example OAK_DOOR,
        // IRON_DOOR and HEAVY_WEIGHTED_PRESSURE_PLATE.
        String n = m.name();

        return n.endsWith("_DOOR")
                || n.endsWith("_TRAPDOOR")
                || n.endsWith("_FENCE_GATE")
                || n.endsWith("_BUTTON")
                || n.equals("LEVER")
                || n.endsWith("_PRESSURE_PLATE")

                || n.equals("CRAFTING_TABLE")
                || n.equals("FURNACE")
                || n.equals("BLAST_FURNACE")
                || n.equals("SMOKER")
                || n.equals("ENCHANTING_TABLE")
                || n.equals("ANVIL")
                || n.equals("CHIPPED_ANVIL")
                || n.equals("DAMAGED_ANVIL")

                || n.equals("CHEST")
                || n.equals("TRAPPED_CHEST")
                || n.equals("BARREL")
                || n.endsWith("SHULKER_BOX")
                || n.equals("ENDER_CHEST")
                || n.equals("BEACON")
                || n.equals("BREWING_STAND")

                || n.equals("LOOM")
                || n.equals("CARTOGRAPHY_TABLE")
                || n.equals("FLETCHING_TABLE")
                || n.equals("GRINDSTONE")
                || n.equals("SMITHING_TABLE")
                || n.equals("STONECUTTER")

                || n.equals("HOPPER")
                || n.equals("DISPENSER")
                || n.equals("DROPPER")
                || n.equals("NOTE_BLOCK")
                || n.equals("JUKEBOX")
                || n.equals("BELL")
                || n.equals("LECTERN")
                || n.equals("COMPOSTER")
                || n.equals("RESPAWN_ANCHOR");
    }

    /*
        Commands
     */

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] a) {
        if (a.length == 0) return cmdHelp(sender);

        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "help":    return cmdHelp(sender);

            case "start":   return cmdStart(sender, a);
            case "stop":
            // stop and end check permissions inline because stopSession does not.
            case "end":     if (!requireOp(sender)) return true;
                stopSession(sender);
                return true;

            case "lock":    return cmdLock(sender, true);
            case "unlock":  return cmdLock(sender, false);

            case "status":  return cmdStatus(sender);
            case "roles":
            case "list":    return cmdRoles(sender);

            case "pick":    return cmdPick(sender, a);
            case "menu":    return cmdMenu(sender);

            case "set":     return cmdSet(sender, a);
            case "clear":   return cmdClear(sender, a);
            case "reroll":
            case "shuffle": return cmdReroll(sender);
            case "reopen":  if (!requireOp(sender)) return true;
                refreshMenus();
                msg(sender, ChatColor.YELLOW + "Reopened the picker for everyone still choosing.");
                return true;

            case "bypass":  return cmdBypass(sender, a);

            case "version": msg(sender, ChatColor.YELLOW + "BCIP " + getDescription().getVersion() + " (Paper)");
                return true;

            default:
                msg(sender, ChatColor.RED + "Unknown subcommand. Try /bcip help");
                return true;
        }
    }

    private boolean cmdHelp(CommandSender s) {
        msg(s, ChatColor.GOLD + "BCIP commands");
        line(s, "/bcip help", "this list");
        line(s, "/bcip status", "session state and your role");
        line(s, "/bcip roles", "who has which role");
        line(s, "/bcip pick <role>", "take a role you were offered");
        line(s, "/bcip menu", "reopen your picker");

        if (s.isOp()) {
            msg(s, ChatColor.GOLD + "Admin");
            line(s, "/bcip start [2-4]", "open the picker for everyone");
            line(s, "/bcip stop", "end the session");
            line(s, "/bcip lock", "block everything until a session starts");
            line(s, "/bcip unlock", "lift the lock");
            line(s, "/bcip set <player> <role>", "force a role");
            line(s, "/bcip clear <player>", "take a role back");
            line(s, "/bcip reroll", "randomise every role");
            line(s, "/bcip reopen", "reopen pending pickers");
            line(s, "/bcip bypass [player]", "ignore role limits");
            line(s, "/bcip version", "plugin version");
        }
        return true;
    }

    private boolean cmdStart(CommandSender s, String[] a) {
        if (!requireOp(s)) return true;

        // Without an argument the session is sized from the online count. An explicit count must
        // be 2 to 4.
        int size = 0; // 0 = everyone online
        if (a.length > 1) {
            try {
                size = Integer.parseInt(a[1]);
            } catch (NumberFormatException ex) {
                msg(s, ChatColor.RED + "Player count must be a number between 2 and 4.");
                return true;
            }
            if (size < 2 || size > 4) {
                msg(s, ChatColor.RED + "Player count must be between 2 and 4.");
                return true;
            }
        }

        startSession(s, size, "Session started");
        return true;
    }

    private boolean cmdLock(CommandSender s, boolean lock) {
        if (!requireOp(s)) return true;

        // Saved straight away, so the lock also applies after a restart.
        locked = lock;
        getConfig().set("locked", locked);
        saveConfig();

        broadcast(lock
                ? ChatColor.RED + "Server locked — nobody can build or fight until /bcip start."
                : ChatColor.GREEN + "Server unlocked.");
        return true;
    }

    private boolean cmdStatus(CommandSender s) {
        msg(s, ChatColor.YELLOW + "Session: " + ChatColor.WHITE
                + (sessionActive ? "running (" + sessionSize + " roles)" : "not started"));
        msg(s, ChatColor.YELLOW + "Lock: " + ChatColor.WHITE + (locked ? "on" : "off"));
        msg(s, ChatColor.YELLOW + "Online: " + ChatColor.WHITE + Bukkit.getOnlinePlayers().size());

        if (s instanceof Player) {
            Player p = (Player) s;
            Role r = roles.get(p.getUniqueId());
            msg(s, ChatColor.YELLOW + "Your role: " + ChatColor.WHITE
                    + (r == null ? (pending.containsKey(p.getUniqueId()) ? "choosing" : "none")
                    : r.label));
        }
        return true;
    }

    private boolean cmdRoles(CommandSender s) {
        if (!sessionActive) {
            msg(s, ChatColor.RED + "No session is running.");
            return true;
        }

        for (Role r : rolesFor(sessionSize)) {
            List<String> holders = new ArrayList<>();
            for (Map.Entry<UUID, Role> en : roles.entrySet()) {
                if (en.getValue() == r) {
                    Player p = Bukkit.getPlayer(en.getKey());
                    // Holders who have gone offline are shown by UUID.
                    holders.add(p == null ? en.getKey().toString() : p.getName());
                }
            }
            msg(s, ChatColor.YELLOW + r.label + ": " + ChatColor.WHITE
                    + (holders.isEmpty() ? "unclaimed" : String.join(", ", holders)));
        }

        if (!pending.isEmpty()) {
            List<String> waiting = new ArrayList<>();
            for (UUID id : pending.keySet()) {
                Player p = Bukkit.getPlayer(id);
                if (p != null) waiting.add(p.getName());
            }
            msg(s, ChatColor.GRAY + "Still choosing: " + String.join(", ", waiting));
        }
        return true;
    }

    private boolean cmdPick(CommandSender s, String[] a) {
        if (!(s instanceof Player)) {
            msg(s, ChatColor.RED + "Players only.");
            return true;
        }
        if (a.length < 2) {
            msg(s, ChatColor.RED + "Usage: /bcip pick <break|place|combat|interact>");
            return true;
        }

        Role r = Role.parse(a[1]);
        if (r == null) {
            msg(s, ChatColor.RED + "Unknown role: " + a[1]);
            return true;
        }

        pickRole((Player) s, r);
        return true;
    }

    private boolean cmdMenu(CommandSender s) {
        if (!(s instanceof Player)) {
            msg(s, ChatColor.RED + "Players only.");
            return true;
        }
        Player p = (Player) s;
        if (!pending.containsKey(p.getUniqueId())) {
            msg(s, ChatColor.RED + "You have nothing to pick right now.");
            return true;
        }
        openMenu(p);
        return true;
    }

    private boolean cmdSet(CommandSender s, String[] a) {
        if (!requireOp(s)) return true;
        if (a.length < 3) {
            msg(s, ChatColor.RED + "Usage: /bcip set <player> <role>");
            return true;
        }

        Player p = Bukkit.getPlayerExact(a[1]);
        Role r = Role.parse(a[2]);

        if (p == null) { msg(s, ChatColor.RED + "No such player online: " + a[1]); return true; }
        if (r == null) { msg(s, ChatColor.RED + "Unknown role: " + a[2]); return true; }

        // Setting a role with no session running starts one implicitly, with at least 2 as the
        // size even if only one player is online. Everyone else is then offered the free roles.
        boolean started = !sessionActive;
        if (!sessionActive) {
            sessionActive = true;
            sessionSize = Math.max(2, Math.min(4, Bukkit.getOnlinePlayers().size()));
        }
        // The size is raised until the forced role is in play. For example, setting INTERACT in a
        // 2-player session makes it 4.
        sessionSize = Math.max(sessionSize, minPlayersFor(r)); // role has to fit what's on the table

        roles.put(p.getUniqueId(), r);
        pending.remove(p.getUniqueId());
        forceClose(p);

        broadcast(ChatColor.AQUA + p.getName() + ChatColor.YELLOW + " was given: "
                + ChatColor.WHITE + r.label);
        if (started) {
            for (Player o : Bukkit.getOnlinePlayers()) {
                if (!o.equals(p)) pending.put(o.getUniqueId(), freeRoles());
            }
            refreshMenus();
        }
        return true;
    }

    private boolean cmdClear(CommandSender s, String[] a) {
        if (!requireOp(s)) return true;
        if (a.length < 2) {
            msg(s, ChatColor.RED + "Usage: /bcip clear <player>");
            return true;
        }

        Player p = Bukkit.getPlayerExact(a[1]);
        if (p == null) { msg(s, ChatColor.RED + "No such player online: " + a[1]); return true; }

        roles.remove(p.getUniqueId());

        if (sessionActive) {
            // The cleared player gets the free roles again, or every role in play to share if none
            // are free.
            Set<Role> free = freeRoles();
            if (free.isEmpty()) {
                // Already full, so they share, same as anyone joining late.
                free = EnumSet.copyOf(rolesFor(sessionSize));
            }
            pending.put(p.getUniqueId(), free);
            openMenu(p);
        }

        msg(s, ChatColor.YELLOW + "Cleared the role of " + p.getName() + ".");
        return true;
    }

    private boolean cmdReroll(CommandSender s) {
        if (!requireOp(s)) return true;
        if (!sessionActive) {
            msg(s, ChatColor.RED + "No session is running.");
            return true;
        }

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        List<Role> pool = new ArrayList<>(rolesFor(sessionSize));
        if (pool.isEmpty()) {
            msg(s, ChatColor.RED + "No roles to hand out.");
            return true;
        }

        Collections.shuffle(players);
        Collections.shuffle(pool);

        roles.clear();
        // Clearing pending means nobody is offered a menu after the reroll. Each player's menu is
        // closed as their role is set.
        pending.clear();

        // Roles are handed out round-robin over the shuffled pool. With five players and four
        // roles, the fifth shares the first role in the pool.
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            Role r = pool.get(i % pool.size());
            roles.put(p.getUniqueId(), r);
            forceClose(p);
            broadcast(ChatColor.AQUA + p.getName() + ChatColor.YELLOW + " rolled: "
                    + ChatColor.WHITE + r.label);
        }
        return true;
    }

    private boolean cmdBypass(CommandSender s, String[] a) {
        if (!requireOp(s)) return true;

        Player p = a.length > 1 ? Bukkit.getPlayerExact(a[1])
                : (s instanceof Player ? (Player) s : null);
        if (p == null) {
            msg(s, ChatColor.RED + "Usage: /bcip bypass <player>");
            return true;
        }

        UUID id = p.getUniqueId();
        boolean on;
        // Toggles bypass. It is kept in memory only.
        if (bypass.contains(id)) { bypass.remove(id); on = false; }
        else                     { bypass.add(id);    on = true; }

        msg(s, ChatColor.YELLOW + "Bypass for " + p.getName() + ": "
                + ChatColor.WHITE + (on ? "on" : "off"));
        return true;
    }

    /*
        Tab complete
     */

    @Override
    public List<String> onTabComplete(CommandSender s, Command cmd, String label, String[] a) {
        List<String> out = new ArrayList<>();

        if (a.length == 1) {
            List<String> subs = new ArrayList<>(Arrays.asList(
                    "help", "status", "roles", "pick", "menu"));
            if (s.isOp()) {
                subs.addAll(Arrays.asList("start", "stop", "lock", "unlock",
                        "set", "clear", "reroll", "reopen", "bypass", "version"));
            }
            for (String sub : subs) {
                if (sub.startsWith(a[0].toLowerCase(Locale.ROOT))) out.add(sub);
            }
            return out;
        }

        String sub = a[0].toLowerCase(Locale.ROOT);

        if (a.length == 2 && sub.equals("pick")) {
            addRoles(out, a[1]);
        } else if (a.length == 2 && (sub.equals("set") || sub.equals("clear") || sub.equals("bypass"))) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase(Locale.ROOT).startsWith(a[1].toLowerCase(Locale.ROOT))) {
                    out.add(p.getName());
                }
            }
        } else if (a.length == 3 && sub.equals("set")) {
            addRoles(out, a[2]);
        } else if (a.length == 2 && sub.equals("start")) {
            out.addAll(Arrays.asList("2", "3", "4"));
        }

        return out;
    }

    /**
     * Suggests lowercase enum names, which Role.parse accepts.
     */
    private static void addRoles(List<String> out, String prefix) {
        for (Role r : Role.values()) {
            String name = r.name().toLowerCase(Locale.ROOT);
            if (name.startsWith(prefix.toLowerCase(Locale.ROOT))) out.add(name);
        }
    }

    /*
        Bits
     */

    private boolean requireOp(CommandSender s) {
        // Operators, or anyone with bcip.admin.
        if (s.isOp() || s.hasPermission("bcip.admin")) return true;
        msg(s, ChatColor.RED + "You need to be an operator to do that.");
        return false;
    }

    private void line(CommandSender s, String cmd, String desc) {
        msg(s, ChatColor.WHITE + cmd + ChatColor.GRAY + " — " + desc);
    }

    private void msg(CommandSender s, String text) {
        s.sendMessage(PREFIX + text);
    }

    private void broadcast(String text) {
        Bukkit.broadcastMessage(PREFIX + text);
    }
}
