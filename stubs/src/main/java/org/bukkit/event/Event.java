package org.bukkit.event;

/** Stand-in of a server event; each keeps the cancel flag that the cancellable ones use. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
