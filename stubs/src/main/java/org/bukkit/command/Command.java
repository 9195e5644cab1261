// Stand-in for the server API, which no registry here serves.
package org.bukkit.command;

/**
 * A command named in plugin.yml.
 */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
