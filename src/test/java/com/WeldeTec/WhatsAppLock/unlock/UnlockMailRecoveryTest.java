/*
 * Covers recovery by email against a one-message SMTP server on localhost. The tests choose email
 * recovery in settings, mail a six-digit code from the PIN screen and accept only that code. They
 * also check that a code mailed after its dialog closed is kept, and that a resend is offered when
 * no server answers, with a code older than 31 minutes refused. Mail settings go through system
 * properties that are set before each test and cleared after. AsyncTask work runs on the calling
 * thread by default, so a send completes inside the click that starts it.
 */
package com.WeldeTec.WhatsAppLock.unlock;

import static com.WeldeTec.WhatsAppLock.unlock.UnlockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.SetNumberPIN;
import com.WeldeTec.WhatsAppLock.fragments.SettingFragment;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class UnlockMailRecoveryTest {

    /** An SMTP server on localhost that takes one message and keeps its raw text. */
    static final class Smtp implements AutoCloseable {
        final ServerSocket socket;
        final StringBuilder raw = new StringBuilder();
        final Thread thread;

        Smtp() throws Exception {
            // Port 0 takes any free port, with a backlog of one connection, bound to localhost.
            socket = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
            // Serving runs on its own thread, because the send runs on the test thread and blocks
            // on this socket.
            thread = new Thread(this::serve);
            thread.start();
            // Set only after the socket is bound, so anything that reads the property afterwards
            // reaches this server.
            System.setProperty("mail.smtp.port", String.valueOf(socket.getLocalPort()));
        }

        /**
         * Plays the server side of one SMTP session: a 220 greeting, then 250 for every command
         * except DATA (354) and QUIT (221). In data mode each line is kept in raw until a lone
         * dot, which ends the message and is answered with 250. The loop stops when the client
         * closes the connection and readLine returns null.
         */
        private void serve() {
            try (Socket s = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                out.write("220 localhost\r\n".getBytes());
                boolean data = false;
                for (String line; (line = in.readLine()) != null; ) {
                    String reply = "250 OK";
                    if (data) {
                        data = !line.equals(".");
                        if (data) {
                            raw.append(line).append("\r\n");
                            continue;
                        }
                    } else if (line.toUpperCase().startsWith("DATA")) {
                        data = true;
                        reply = "354 go on";
                    } else if (line.toUpperCase().startsWith("QUIT")) {
                        reply = "221 bye";
                    }
                    out.write((reply + "\r\n").getBytes());
                    out.flush();
                }
            } catch (Exception ignored) {
                // the test sees a missing message
            }
        }

        MimeMessage message() throws Exception {
            // Waits up to 10 s for the session to end. After the join, raw holds the full text,
            // which is then parsed as a MIME message.
            thread.join(10_000);
            return new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(raw.toString().getBytes(StandardCharsets.UTF_8)));
        }

        /** The six-digit code in the mail's text. */
        String code() throws Exception {
            // Parses the message again on each call and takes the first run of six digits; a body
            // holding 123456 gives "123456".
            Matcher m = Pattern.compile("\\d{6}").matcher(message().getContent().toString());
            assertTrue(m.find());
            return m.group();
        }

        @Override
        public void close() throws Exception {
            // Closing the socket also ends a serve thread still waiting in accept, because accept
            // then throws.
            socket.close();
        }
    }

    @Before
    public void mailSettings() {
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.localhost", "localhost");
        // Runs AsyncTask background work at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void clearMailSettings() {
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.localhost");
        System.clearProperty("mail.smtp.port");
        // Removes the executor override set in mailSettings.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void emailSetInSettingsReceivesCodeThatOpensPinReset() throws Exception {
        // Starting point: PIN 1111 with question recovery.
        afterFirstRun("1111", PrefUtils.RECOVERY_QUESTION);
        // Option 1 of the recovery-mode setting opens the address dialog.
        MainActivitys m = pickSetting(R.string.password_rest_mode, 1);
        Dialog d = securityDialog(m);
        // An address without a domain ending is refused with a toast, and recovery mode stays
        // unchanged; the full address below is accepted.
        answer(d, "owner@example");
        assertEquals(m.getString(R.string.emial_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PrefUtils.RECOVERY_QUESTION, PrefUtils.getRecoveryMode(m));
        answer(d, "owner@example.com");
        assertEquals("owner@example.com", PrefUtils.getEmailAddress(m));
        assertEquals(PrefUtils.RECOVERY_EMAIL, PrefUtils.getRecoveryMode(m));
        // Row 3 of the settings list shows the email subtitle straight away.
        assertEquals(m.getString(R.string.secured_with_Email),
                ((SettingFragment) m.getCurrentFragment()).getAdapter().getItemData(3).subTitle);

        try (Smtp smtp = new Smtp()) {
            Number_Activity a = launch(Number_Activity.class);
            idle();
            Toolbar bar = a.findViewById(R.id.toolbar_base);
            // In email mode the mail action is shown in the toolbar, and choosing it sends the
            // code.
            assertTrue(bar.getMenu().findItem(R.id.action_mail).isVisible());
            bar.getMenu().performIdentifierAction(R.id.action_mail, 0);
            Dialog md = securityDialog(a);
            assertEquals("owner@example.com", smtp.message().getRecipients(Message.RecipientType.TO)[0].toString());
            String code = smtp.code();
            // Picks a six-digit code that is sure to differ from the real one.
            answer(md, code.equals("000000") ? "111111" : "000000");
            assertEquals(a.getString(R.string.confirmCode_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            // Only the mailed code opens the screen for setting a new PIN.
            answer(md, code);
            assertEquals(SetNumberPIN.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // another menu item brings no panel back
            a.onOptionsItemSelected(bar.getMenu().findItem(R.id.ab_search));
            // Idling first lets any posted fragment change happen before the check.
            idle();
            assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        }
    }

    @Test
    public void codeMailedAfterThePanelClosedIsKept() throws Exception {
        afterFirstRun("1111", PrefUtils.RECOVERY_EMAIL);
        PrefUtils.saveEmailAddress(RuntimeEnvironment.getApplication(), "owner@example.com");
        // Tasks are collected instead of run, so the mail goes out only after the panel is
        // cancelled.
        List<Runnable> sending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        try (Smtp smtp = new Smtp()) {
            Number_Activity a = launch(Number_Activity.class);
            idle();
            ((Toolbar) a.findViewById(R.id.toolbar_base)).getMenu().performIdentifierAction(R.id.action_security, 0);
            securityDialog(a).findViewById(R.id.cancel).performClick();
            idle();
            // Sending now, after cancel and idle, checks that the late result still stores the
            // code.
            sending.forEach(Runnable::run);
            idle();
            assertEquals(smtp.code(), PrefUtils.getIdentifyingCode(a));
        }
    }

    @Test
    public void unreachableServerOffersResendAndOldCodeIsRefused() throws Exception {
        afterFirstRun("1111", PrefUtils.RECOVERY_EMAIL);
        PrefUtils.saveEmailAddress(RuntimeEnvironment.getApplication(), "owner@example.com");
        // Binds a free port and closes it at once, leaving a port with nothing listening, so the
        // send fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
        closed.close();

        Number_Activity a = launch(Number_Activity.class);
        idle();
        ((Toolbar) a.findViewById(R.id.toolbar_base)).getMenu().performIdentifierAction(R.id.action_security, 0);
        Dialog d = securityDialog(a);
        // A failed send puts the error in the title and turns the confirm button into an enabled
        // resend.
        assertEquals(a.getString(R.string.emial_send_error), text(d, R.id.title));
        Button resend = d.findViewById(R.id.confirm);
        assertEquals(a.getString(R.string.send_emial_again), resend.getText().toString());
        assertTrue(resend.isEnabled());

        try (Smtp smtp = new Smtp()) {
            // The new server set its own port in its constructor, so the resend reaches it.
            resend.performClick();
            idle();
            String code = smtp.code();
            assertNotEquals(a.getString(R.string.emial_send_error), text(d, R.id.title));
            // the code was sent 31 minutes ago (app code reads the real clock)
            long sent = defaults().getLong("pref_identifying_time_out", 0);
            // Moves the stored send time 31 minutes back, so a time t becomes t minus 1,860,000
            // ms, and the correct code is then refused.
            defaults().edit().putLong("pref_identifying_time_out", sent - Duration.ofMinutes(31).toMillis()).commit();
            answer(d, code);
            assertEquals(a.getString(R.string.confirmCode_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
