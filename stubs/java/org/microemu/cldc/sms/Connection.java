/*
 * Stand-in for the Wireless Messaging API (JSR-120) on the host: the "sms://" connection.
 * MicroEmulator's Connector.open takes the scheme before the first ':' and loads the class
 * org.microemu.cldc.<scheme>.Connection; a class that implements ConnectionImplementation is
 * opened through openConnection. This one opens, creates text messages and refuses every send
 * with an IOException, so no purchase or invite is ever paid for.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		throw new IOException("SMS sending refused");
	}

	public void close() throws IOException {
	}

	private static final class Text implements TextMessage {
		private String payload = null;

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
