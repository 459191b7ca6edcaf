/*
 * Drives the MyTCB inbox screens under Robolectric against the stub back office: before each test
 * one user is added to BackOffice.users and her secret and email are written to the "tcb"
 * preferences, and after each test the user list is cleared. Each test first runs openInbox, which
 * goes from Home through the profile to a live Inbox whose controller is kept for later
 * recreation. The tests then page, refresh, open, reply to, write and delete conversations, read
 * rows by binding or scrolling to them, and check toasts, alerts and the profile's unread count.
 * Pull-to-refresh is faked with touch events plus a reflective call to the layout's listener.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackOffice;
import stubserver.StubServer;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private Home home;
    private ActivityController<Inbox> inboxController;

    @Before
    public void signIn() throws Exception {
        TestSupport.useSharedStorage();
        BackOffice.User ana = new BackOffice.User();
        ana.id = 7;
        ana.email = "ana@example.com";
        ana.appSecret = "secret-ana";
        ana.name = "Ana Lopes";
        // Added anew in each test, since resetServer empties the list afterwards; without that the
        // users would pile up across tests.
        BackOffice.users.add(ana);
        // Uses the same secret and email as the back-office user, under the keys app_secret and
        // login_email, so the two sides match.
        RuntimeEnvironment.getApplication().getSharedPreferences("tcb", Context.MODE_PRIVATE).edit()
                .putString("app_secret", ana.appSecret).putString("login_email", ana.email).apply();
    }

    @After
    public void resetServer() {
        BackOffice.users.clear();
    }

    /** Home, MyTCB's profile, then its messages button: the inbox with its first page. */
    private Inbox openInbox() throws Exception {
        home = TestSupport.startHome();
        // Menu index 5 is the MyTCB profile; assertUnread selects the same index to reload the
        // count.
        TestSupport.clickMenu(home, 5);
        TestSupport.waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        home.findViewById(R.id.profile_btn_messages).performClick();
        // Robolectric only records the activity Home started, so the Inbox is built here from a
        // copy of that intent and run through setup; the controller is kept so a test can recreate
        // the list.
        inboxController = Robolectric.buildActivity(Inbox.class, new Intent(shadowOf(home).getNextStartedActivity())).setup();
        Inbox inbox = inboxController.get();
        TestSupport.waitFor(() -> inbox.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return inbox;
    }

    private static RecyclerView list(Inbox inbox) {
        return inbox.findViewById(R.id.inbox_recycler_view);
    }

    /** The subjects of the conversations the list shows, the loading row left out. */
    private static List<String> subjects(Inbox inbox) {
        List<String> subjects = new ArrayList<>();
        RecyclerView list = list(inbox);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 0 is a conversation row; type 1 is the loading row that ends a partial
            // page (see position 5 in the paging test).
            if (list.getAdapter().getItemViewType(i) == 0) {
                // Binds each position into a fresh holder instead of reading laid-out views, so
                // positions scrolled off screen are counted too.
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(row, i);
                subjects.add(((TextView) row.itemView.findViewById(R.id.row_conversation_field_subject)).getText().toString());
            }
        }
        return subjects;
    }

    /**
     * A pull-to-refresh: the finger drags the list down from its top and lets go. The layout then
     * calls its listener when its spinner has been drawn in place, which no screen draws here.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // One timestamp serves all events; the finger goes down at y=10, moves in 30-pixel steps
        // from 30 to 600 (20 moves) and lifts at 600, a 590-pixel drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // A release past the layout's trigger distance leaves it refreshing; a shorter drag would
        // fail here.
        assertTrue(layout.isRefreshing());
        // Reads the private listener field and calls onRefresh directly, standing in for the
        // spinner animation's end.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Returns only once the screen has turned refreshing off, that is once its reload has
        // ended.
        TestSupport.waitFor(() -> !layout.isRefreshing());
    }

    /** The row at that position, bound and laid out. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // Lets layout run so the holder exists; without it findViewHolderForAdapterPosition would
        // return null.
        TestSupport.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the list's conversation at that position: its details screen with its messages. */
    private static InboxDetails open(Inbox inbox, int position) throws Exception {
        row(list(inbox), position).performClick();
        InboxDetails details = TestSupport.follow(inbox);
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return details;
    }

    private static String shownError(Activity activity, int id) {
        TextView error = activity.findViewById(id);
        // Gives null for a GONE or INVISIBLE error view, so tests assert that an error is gone by
        // comparing with null.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private void assertUnread(int count) throws Exception {
        // Reselects the profile so it fetches the count again instead of showing the one loaded
        // earlier.
        home.simulateItemMenuClick(5);
        TestSupport.waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(count + " mensagens novas", text(home, R.id.profile_field_new_messages));
    }

    @Test
    public void listPagesThroughTheConversationsAndRefreshes() throws Exception {
        Inbox inbox = openInbox();
        // The user starts with 7 unread conversations; the other tests count down from this.
        assertEquals("7 mensagens novas", text(home, R.id.profile_field_new_messages));
        RecyclerView list = list(inbox);
        // The first page is five conversations plus the loading row at position 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(5));
        View first = row(list, 0);
        assertEquals("Bem-vindo ao MyTCB", text(first, R.id.row_conversation_field_subject));
        assertEquals("Olá! A sua conta MyTCB está pronta.Por aqui pode falar connosco: escreva-nos uma mensagem e responderemos nesta caixa.",
                text(first, R.id.row_conversation_field_content));

        // Scrolling the loading row into view fetches the next page; 7 items then means all seven
        // conversations and no loading row.
        row(list, 5);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 7);
        TestSupport.idle();
        assertEquals(Arrays.asList("Bem-vindo ao MyTCB", "Novo tarifário", "Horários de Verão", "Autocarros em tempo real",
                "Alertas My Bus", "TCBikes", "Perdidos e achados"), subjects(inbox));

        // Back at the top first, so the drag can start a refresh.
        row(list, 0);
        pull(inbox.findViewById(R.id.swipe_refresh_layout));
        // A refresh drops the second page: again five conversations plus the loading row.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Alertas My Bus", subjects(inbox).get(4));
    }

    @Test
    public void openingAConversationReadsItAndOpensItsAttachment() throws Exception {
        Inbox inbox = openInbox();
        InboxDetails details = open(inbox, 1);
        assertEquals("Novo tarifário", text(details, R.id.inbox_details_field_subject));
        RecyclerView messages = details.findViewById(R.id.inbox_details_recycler_view);
        // One row for the text and one for the attached file, whose name is shown in the date
        // field.
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("O novo tarifário entra em vigor no dia 1 de Março.\nConsulte a tabela de preços em anexo.",
                text(row(messages, 0), R.id.row_message_field_content));
        View attachment = row(messages, 1);
        assertEquals("tabela.pdf", text(attachment, R.id.row_message_field_date));

        attachment.performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://backoffice.transit.example/fares/tabela.pdf", view.getDataString());
        // Fetches the file from the stub server; ISO-8859-1 maps each byte to one char, so the
        // check reads the file's first four bytes.
        assertTrue(new String(new URL(view.getDataString()).openStream().readAllBytes(), "ISO-8859-1").startsWith("%PDF"));
        // Reading this conversation took the count from 7 to 6.
        assertUnread(6);
    }

    @Test
    public void replyToAConversationThenDeleteIt() throws Exception {
        Inbox inbox = openInbox();
        InboxDetails details = open(inbox, 0);
        shadowOf(details).clickMenuItem(R.id.action_reply);
        ReplyMessage reply = TestSupport.follow(details);
        EditText subject = reply.findViewById(R.id.new_message_field_subject);
        assertEquals("Bem-vindo ao MyTCB", subject.getText().toString());
        // A reply keeps the conversation's subject and locks the field.
        assertFalse(subject.isEnabled());

        shadowOf(reply).clickMenuItem(R.id.action_send);
        // Sending with no content is refused and only the content error shows.
        assertEquals("Mensagem: campo obrigatório", shownError(reply, R.id.new_message_error_content));
        ((EditText) reply.findViewById(R.id.new_message_field_content)).setText("Obrigada!");
        TestSupport.takePhoto(reply, R.id.new_message_btn_add_attach);
        shadowOf(reply).clickMenuItem(R.id.action_send);
        // On success the reply screen closes itself.
        TestSupport.waitFor(reply::isFinishing);
        assertEquals("Mensagem enviada com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shownError(reply, R.id.new_message_error_content));

        pull(details.findViewById(R.id.swipe_refresh_layout));
        RecyclerView messages = details.findViewById(R.id.inbox_details_recycler_view);
        // After the refresh: the original message, the reply text and the photo, 3 rows.
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals("Obrigada!", text(row(messages, 1), R.id.row_message_field_content));
        assertTrue(text(row(messages, 2), R.id.row_message_field_date).endsWith(".jpg"));

        shadowOf(details).clickMenuItem(R.id.action_delete);
        TestSupport.waitFor(details::isFinishing);
        assertEquals("Conversa apagada.", ShadowToast.getTextOfLatestToast());
        // The details screen ends with RESULT_OK so the list knows to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The list, made anew meanwhile (a rotation), is the one refreshed.
        inboxController.recreate();
        Inbox again = inboxController.get();
        // Hands the recreated list the OK result as the answer to the request that opened the
        // details.
        shadowOf(again).receiveResult(new Intent(details.getIntent()).setComponent(null), Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> !subjects(again).contains("Bem-vindo ao MyTCB"));
        assertEquals("Novo tarifário", subjects(again).get(0));
        // Opening the welcome conversation read it (7 to 6); replying and deleting leave the count
        // there.
        assertUnread(6);
    }

    @Test
    public void newMessageNeedsSubjectAndContentAndSendsItsPhoto() throws Exception {
        Inbox inbox = openInbox();
        shadowOf(inbox).clickMenuItem(R.id.action_new_message);
        NewMessage message = TestSupport.follow(inbox);
        shadowOf(message).clickMenuItem(R.id.action_send);
        assertEquals("Assunto: campo obrigatório", shownError(message, R.id.new_message_error_subject));
        assertEquals("Mensagem: campo obrigatório", shownError(message, R.id.new_message_error_content));

        ((EditText) message.findViewById(R.id.new_message_field_subject)).setText("Passe escolar");
        shadowOf(message).clickMenuItem(R.id.action_send);
        // With a subject filled in, only the content error remains.
        assertEquals(null, shownError(message, R.id.new_message_error_subject));
        assertEquals("Mensagem: campo obrigatório", shownError(message, R.id.new_message_error_content));

        ((EditText) message.findViewById(R.id.new_message_field_content)).setText("Como peço o passe escolar?");
        TestSupport.takePhoto(message, R.id.new_message_btn_add_attach);
        // The photo shows up as one entry in the attachment grid.
        assertEquals(1, ((GridView) message.findViewById(R.id.new_message_gridView)).getAdapter().getCount());
        shadowOf(message).clickMenuItem(R.id.action_send);
        TestSupport.waitFor(message::isFinishing);
        assertEquals("Mensagem enviada com sucesso.", ShadowToast.getTextOfLatestToast());

        pull(inbox.findViewById(R.id.swipe_refresh_layout));
        // After the refresh the new conversation is the first in the list.
        assertEquals("Passe escolar", subjects(inbox).get(0));
        InboxDetails details = open(inbox, 0);
        RecyclerView messages = details.findViewById(R.id.inbox_details_recycler_view);
        assertEquals("Como peço o passe escolar?", text(row(messages, 0), R.id.row_message_field_content));
        View attachment = row(messages, 1);
        // The photo's name is tcb plus digits plus .jpg.
        assertTrue(text(attachment, R.id.row_message_field_date).matches("tcb\\d+\\.jpg"));
        attachment.performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertTrue(new URL(view.getDataString()).openStream().readAllBytes().length > 0);
        // The user's own new conversation is not counted as unread, so the count stays at 7.
        assertUnread(7);
    }

    @Test
    public void whenTheServerDoesNotAnswerTheScreensSaySoAndStopLoading() throws Exception {
        Inbox inbox = openInbox();
        // The stub server stops answering, so every call below fails.
        StubServer.stop();
        pull(inbox.findViewById(R.id.swipe_refresh_layout));
        assertEquals("Não foi possível obter resposta do servidor.", TestSupport.alert());

        InboxDetails details = open(inbox, 0);
        assertEquals("Não foi possível obter resposta do servidor.", TestSupport.alert());
        // When loading fails, the details list stays empty.
        assertEquals(0, ((RecyclerView) details.findViewById(R.id.inbox_details_recycler_view)).getAdapter().getItemCount());

        shadowOf(inbox).clickMenuItem(R.id.action_new_message);
        NewMessage message = TestSupport.follow(inbox);
        ((EditText) message.findViewById(R.id.new_message_field_subject)).setText("Passe escolar");
        ((EditText) message.findViewById(R.id.new_message_field_content)).setText("Como peço o passe escolar?");
        // Closes the alert left over from opening the details, so the wait below ends only on an
        // alert raised by the send.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(message).clickMenuItem(R.id.action_send);
        TestSupport.waitFor(() -> TestSupport.alert() != null);
        assertEquals("Não foi possível obter resposta do servidor.", TestSupport.alert());
        // A failed send leaves the message screen open with what was typed.
        assertFalse(message.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void dualPaneShowsTheFirstConversationBesideTheList() throws Exception {
        Inbox inbox = openInbox();
        TestSupport.waitFor(() -> "Bem-vindo ao MyTCB".equals(text(inbox, R.id.inbox_details_field_subject)));
        // The pane shows the first conversation's one message.
        TestSupport.waitFor(() -> ((RecyclerView) inbox.findViewById(R.id.inbox_details_recycler_view)).getAdapter().getItemCount() == 1);

        shadowOf(inbox).clickMenuItem(R.id.action_delete);
        TestSupport.waitFor(() -> "Novo tarifário".equals(text(inbox, R.id.inbox_details_field_subject)));
        assertEquals("Novo tarifário", subjects(inbox).get(0));
        // The pane read both conversations it showed, welcome and then Novo tarifário, so 7
        // becomes 5.
        assertUnread(5);
    }
}
