// Stands in for the Bukkit API: only what the plugin calls and the host needs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player chats; the message goes to everyone unless a handler cancels it. */
public class AsyncPlayerChatEvent extends PlayerEvent {

	private final String message;
	private boolean cancelled;

	public AsyncPlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
