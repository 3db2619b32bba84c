/*
 * Stand-in for the Wireless Messaging API (JSR-120, javax.wireless.messaging), which no registry
 * serves: only the members the game calls. A message whose payload is text.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
