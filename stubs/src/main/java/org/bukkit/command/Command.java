/* Stand-in for the Paper server. */
package org.bukkit.command;

/** A command that senders can type. */
public abstract class Command {
}
