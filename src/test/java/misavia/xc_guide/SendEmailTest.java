/*
 * Each test starts a fresh GreenMail SMTP server with one account on a free loopback port, then
 * calls send_email with that login and port. It checks the returned status string and the messages
 * the server stored, and the server is stopped after every test. Success and failure alike come
 * back as text, not as exceptions.
 */
package misavia.xc_guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** send_email_smtp against an in-process GreenMail SMTP server on 127.0.0.1 (plain JUnit 4, no Android). */
public class SendEmailTest {

    /**
     * These credentials are registered with GreenMail in startServer and passed unchanged by send.
     */
    private static final String HOST = "127.0.0.1";
    private static final String LOGIN = "pilot@localhost";
    private static final String PASSWORD = "secret";

    private GreenMail greenMail;
    private String port;

    /**
     * Binding port 0 lets the OS choose a free port. The socket closes on return, so GreenMail can
     * bind it, or, in errorsAreReturnedAsText, it stays closed.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void startServer() throws IOException {
        greenMail = new GreenMail(new ServerSetup(freePort(), HOST, ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser(LOGIN, LOGIN, PASSWORD);
        greenMail.start();
        // send_email takes the port as a String.
        port = String.valueOf(greenMail.getSmtp().getPort());
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    private String send(String from, String to) {
        return send_email_smtp.send_email(LOGIN, PASSWORD, HOST, from, to, "XC task", "Take off at 12:00", port);
    }

    @Test
    public void messageToTwoRecipientsArrivesWithSubjectTextAndSender() throws Exception {
        // The comma-separated To list reaches both mailboxes, so the server stores one copy per
        // recipient, and each copy lists both addresses.
        String to = "anna@localhost, ben@localhost";
        assertEquals("email sent to: " + to, send("guide@localhost", to));

        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        for (MimeMessage m : received) {
            assertEquals("XC task", m.getSubject());
            assertEquals("Take off at 12:00", GreenMailUtil.getBody(m).trim());
            assertArrayEquals(new Address[] {new InternetAddress("guide@localhost")}, m.getFrom());
            assertArrayEquals(new Address[] {new InternetAddress("anna@localhost"), new InternetAddress("ben@localhost")},
                    m.getRecipients(Message.RecipientType.TO));
        }
        assertEquals(2, greenMail.getReceivedMessagesForDomain("localhost").length);
    }

    @Test
    public void emptySenderFallsBackToLoginName() throws Exception {
        // With an empty sender, the From header falls back to the login.
        assertEquals("email sent to: anna@localhost", send("", "anna@localhost"));

        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertArrayEquals(new Address[] {new InternetAddress(LOGIN)}, m.getFrom());
    }

    @Test
    public void errorsAreReturnedAsText() throws Exception {
        // "<<bad" cannot be parsed as an address, so a MessagingException message comes back
        // before anything is sent.
        String malformed = send("guide@localhost", "anna@localhost, <<bad");
        assertTrue(malformed, malformed.startsWith("send_email_smtp MessagingException: "));

        // A fresh free port has no listener, so the connection fails inside Transport.send.
        String noServer = send_email_smtp.send_email(LOGIN, PASSWORD, HOST, "guide@localhost", "anna@localhost",
                "XC task", "Take off at 12:00", String.valueOf(freePort()));
        assertTrue(noServer, noServer.startsWith("send_email_smtp Transport.send Exception: "));

        // Neither failure delivered any message.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
