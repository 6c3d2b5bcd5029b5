/* Stand-in for the Paper server. */
package org.bukkit.event;

/** Something that happened on the server, handed to the listeners. */
public abstract class Event {
}
