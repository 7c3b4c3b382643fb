/*
 * Payload-free marker event for an unlocked resolve; only its type carries meaning.
 */
package app.event;

public final class ResolveUnlockedEvent {
}
