/* Stand-in for the Paper server. */
package org.bukkit;

import java.util.regex.Pattern;

/** Chat colour codes: the section sign followed by one character. */
public enum ChatColor {
    AQUA('b'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e'), RESET('r');

    private static final Pattern CODE = Pattern.compile("\u00a7[0-9a-fk-or]", Pattern.CASE_INSENSITIVE);
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** The text without any colour codes; null stays null. */
    public static String stripColor(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
