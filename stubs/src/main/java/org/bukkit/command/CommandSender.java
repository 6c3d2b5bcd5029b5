/* Stand-in for the Paper server. */
package org.bukkit.command;

/** A player or the console. */
public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean isOp();

    /** Permissions no plug-in grants default to operators. */
    default boolean hasPermission(String name) {
        return isOp();
    }
}
