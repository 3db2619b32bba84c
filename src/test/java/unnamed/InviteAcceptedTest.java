package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** An invite that the SMS connection accepts (test tree only): the number is stored and credited. */
public class InviteAcceptedTest {
  /** Test tree only: "sms://" connections that accept every send and keep "address payload" per send. */
  static final class AcceptingSms implements ConnectorDelegate {
    static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public Connection open(final String name) {
      return new MessageConnection() {
        private String payload;

        public Message newMessage(String type) {
          return new TextMessage() {
            public void setPayloadText(String data) {
              payload = data;
            }
          };
        }

        public void send(Message message) {
          sent.add(name + " " + payload);
        }

        public void close() {
        }
      };
    }

    public Connection open(String name, int mode) {
      return open(name);
    }

    public Connection open(String name, int mode, boolean timeouts) {
      return open(name);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
      throw new IOException(name);
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
      throw new IOException(name);
    }

    public InputStream openInputStream(String name) throws IOException {
      throw new IOException(name);
    }

    public OutputStream openOutputStream(String name) throws IOException {
      throw new IOException(name);
    }
  }

  @Test
  public void acceptedInviteStoresTheNumberAndCredits() throws Exception {
    InviteTest.mainMenu();
    ImplFactory.registerGCF("sms", new AcceptingSms());
    SmsPurchaseScreen packs = SmsPurchaseScreen.commit();
    int balance = packs.getBalance();
    int stateSms = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateSms")).intValue();
    int stateMain = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateMain")).intValue();
    Emulator.tap(87, 88); // Get coins
    Emulator.waitFor("the SMS packs", () -> Emulator.inMode("MODE_SHOP") && packs.current == stateMain);
    Emulator.frames(5);
    Emulator.tap(139, 93); // the invite option, after the three packs
    Emulator.tap(87, 164); // Buy
    Emulator.waitFor("the invite screen", () -> packs.current == stateSms);
    Emulator.tap(87, 90); // the number field
    InviteTest.type("+15550002222", true);
    InviteTest.sendAndWaitFor(Resources.sentMessage);
    String link = ConfigFile.loadUtf("sms.ini", ':').getRequired("WAP-Link");
    assertEquals(Collections.singletonList("sms://+15550002222 " + link), AcceptingSms.sent);
    Emulator.tap(87, 128); // OK
    Emulator.waitFor("the number stored", () -> "+15550002222".equals(((String[]) InviteTest.getField(packs, "purchases"))[0]));
    assertEquals(balance + 10, packs.getBalance());
  }
}
