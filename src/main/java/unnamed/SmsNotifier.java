/*
 * Sends one text message with a configured payload, trying two address forms in turn. The first
 * form that works moves to the front of the order, so later sends try it first. save and load keep
 * that order in a data stream. configure must run before send.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsNotifier {
	private static String[] addresses = { "", "" };
	private static int[] addressOrder = { 0, 1 };
	private static String payloadText = null;

	/**
	 * Configures the SMS settings.
	 */
	public static void configure(String addressText, String messageText) {
		addresses[0] = "sms://" + addressText;
		// The second form is the same address with port 0 appended.
		addresses[1] = "sms://" + addressText + ":" + "0";
		payloadText = messageText;
	}

	/**
	 * Sends an SMS message.
	 */
	public static boolean send() {
		boolean result = false;
		MessageConnection connection = null;

		for (int i = 0; i < addresses.length; i++) {
			try {
				TextMessage textMessage;
				connection = (MessageConnection) Connector.open(addresses[addressOrder[i]]);
				textMessage = (TextMessage) connection.newMessage("text");
				textMessage.setPayloadText(payloadText);
				connection.send((Message) textMessage);

				// The working index is swapped to the front after an earlier attempt failed. For
				// example, the order {0, 1} becomes {1, 0} when the second form succeeds.
				if (i > 0) {
					int temp = addressOrder[0];
					addressOrder[0] = addressOrder[i];
					addressOrder[i] = temp;
				}

				result = true;
				break;
			} catch (Exception e) {
				// Try the next address
			} finally {
				// The connection is closed and released after every attempt, whether it succeeded
				// or failed. Errors during close are ignored.
				if (connection != null) {
					try {
						((Connection) connection).close();
					} catch (Exception e) {

					}
				}

				connection = null;
				System.gc();
			}
		}

		return result;
	}

	/**
	 * Saves the SMS settings.
	 */
	public static void save(DataOutputStream output) throws IOException {
		for (int i = 0; i < addressOrder.length; i++) {
			output.writeInt(addressOrder[i]);
		}
	}

	/**
	 * Loads the SMS settings.
	 */
	public static void load(DataInputStream input) throws IOException {
		for (int i = 0; i < addressOrder.length; i++) {
			// Reads the two ints in the same order save wrote them.
			addressOrder[i] = input.readInt();
		}
	}
}
