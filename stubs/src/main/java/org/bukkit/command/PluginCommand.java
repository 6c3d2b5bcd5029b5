/* Stand-in for the Paper server. */
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** A command declared in a plug-in's plugin.yml, run by its executor. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(JavaPlugin owner) {
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> out = completer == null ? null : completer.onTabComplete(sender, this, label, args);
        // A null from the completer, or no completer, gives an empty list here, whereas Paper
        // falls back to completing online player names.
        return out == null ? Collections.emptyList() : out;
    }
}
