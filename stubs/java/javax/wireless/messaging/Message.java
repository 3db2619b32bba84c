/*
 * Stand-in for the Wireless Messaging API (JSR-120, javax.wireless.messaging), which no registry
 * serves: only the members the game calls. A message that a MessageConnection creates and sends.
 */
package javax.wireless.messaging;

public interface Message {
}
