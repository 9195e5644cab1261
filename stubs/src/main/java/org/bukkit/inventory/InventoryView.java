// Stand-in for the server API, which no registry here serves.
package org.bukkit.inventory;

public interface InventoryView {
    String getTitle();
}
