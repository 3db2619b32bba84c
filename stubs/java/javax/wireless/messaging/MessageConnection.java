/*
 * Stand-in for the Wireless Messaging API (JSR-120, javax.wireless.messaging), which no registry
 * serves: only the members the game calls. The connection that Connector.open("sms://...")
 * returns; the host's one is org.microemu.cldc.sms.Connection in this folder.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
