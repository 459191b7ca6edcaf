package stubserver;

import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BackOffice.User;

/**
 * The back office's inbox calls for the signed-in user: the conversation list in pages, a
 * conversation's messages (which marks it read), send, reply, add an attachment, delete. Each
 * user's inbox starts with the company's messages in stubs/data/messages.json. Attachments sent
 * by the app are kept here and served back under /attachments/.
 */
class Messages {
    static final int PAGE_SIZE = 5;
    static final String HOST = "https://backoffice.transit.example";
    /** Attachments by path. */
    static final Map<String, byte[]> attachments = new ConcurrentHashMap<>();
    /** Each user's conversations, the latest active first. */
    private static final Map<User, List<Conversation>> inboxes = new WeakHashMap<>();
    private static int lastId;

    /** Its messages are in the reply's form: {content, date, in, attachments: [{url, name}]}. */
    private static class Conversation {
        int id = ++lastId;
        String subject;
        boolean read;
        final List<JSONObject> messages = new ArrayList<>();
    }

    /** The reply to an inbox call, or null when the call is none of these. */
    static JSONObject answer(String call, Map<String, String> form) throws Exception {
        if (!call.startsWith("messages_")) {
            return null;
        }
        synchronized (BackOffice.users) {
            User user = BackOffice.session(form);
            if (user == null) {
                return new JSONObject(BackOffice.error(1, "password", "A sessão terminou."));
            }
            List<Conversation> inbox = inbox(user);
            if (call.equals("messages_list")) {
                return list(inbox, Integer.parseInt(form.getOrDefault("page", "1")));
            } else if (call.equals("messages_send")) {
                return send(inbox, form);
            }
            Conversation conversation = null;
            for (Conversation c : inbox) {
                if (String.valueOf(c.id).equals(form.get("msg_id"))) {
                    conversation = c;
                }
            }
            if (conversation == null) {
                return new JSONObject(BackOffice.error(3, "msg_id", "A conversa não existe."));
            }
            switch (call) {
                case "messages_conversation":
                    conversation.read = true;
                    JSONArray messages = new JSONArray();
                    for (JSONObject message : conversation.messages) {
                        messages.put(new JSONObject(message.toString()).put("subject", conversation.subject));
                    }
                    return ok(new JSONObject().put("conversation", messages));
                case "messages_reply":
                    return reply(inbox, conversation, form);
                case "messages_add_attach":
                    return addAttachment(conversation, form);
                case "messages_delete_conversation":
                    inbox.remove(conversation);
                    for (JSONObject message : conversation.messages) {
                        JSONArray attached = message.getJSONArray("attachments");
                        for (int i = 0; i < attached.length(); i++) {
                            attachments.remove(attached.getJSONObject(i).getString("url").replace(HOST, ""));
                        }
                    }
                    return ok(new JSONObject());
                default:
                    return null;
            }
        }
    }

    /** The user's unread conversations, the profile's new_msgs. */
    static int unread(User user) throws Exception {
        synchronized (BackOffice.users) {
            int unread = 0;
            for (Conversation conversation : inbox(user)) {
                unread += conversation.read ? 0 : 1;
            }
            return unread;
        }
    }

    /** Page n (from 1) of PAGE_SIZE conversations; state_id 1 unread, 2 read. */
    private static JSONObject list(List<Conversation> inbox, int page) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(inbox.size(), page * PAGE_SIZE); i++) {
            Conversation conversation = inbox.get(i);
            JSONObject last = conversation.messages.get(conversation.messages.size() - 1);
            boolean attached = false;
            for (JSONObject message : conversation.messages) {
                attached |= message.getJSONArray("attachments").length() > 0;
            }
            data.put(new JSONObject().put("id", conversation.id).put("subject", conversation.subject)
                    .put("content", last.getString("content")).put("date", last.getString("date"))
                    .put("state_id", conversation.read ? 2 : 1).put("has_attchs", attached));
        }
        int lastPage = Math.max(1, (inbox.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return ok(new JSONObject().put("current_page", page).put("last_page", lastPage).put("data", data));
    }

    /** A new conversation from the user; subject and content are required (code 2). */
    private static JSONObject send(List<Conversation> inbox, Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "subject", "content");
        if (invalid.length() > 0) {
            return new JSONObject().put("hasError", 2).put("validationErrors", invalid);
        }
        Conversation conversation = new Conversation();
        conversation.subject = form.get("subject");
        conversation.read = true;
        conversation.messages.add(message(form.get("content"), LocalDateTime.now(), false));
        inbox.add(0, conversation);
        return ok(new JSONObject().put("msg_id", conversation.id));
    }

    /** The user's message at the end of the conversation, which goes to the top of the list. */
    private static JSONObject reply(List<Conversation> inbox, Conversation conversation, Map<String, String> form) throws Exception {
        JSONObject invalid = required(form, "content");
        if (invalid.length() > 0) {
            return new JSONObject().put("hasError", 2).put("validationErrors", invalid);
        }
        conversation.messages.add(message(form.get("content"), LocalDateTime.now(), false));
        inbox.remove(conversation);
        inbox.add(0, conversation);
        return ok(new JSONObject());
    }

    /** Keeps the decoded image and lists it on the user's last message of the conversation. */
    private static JSONObject addAttachment(Conversation conversation, Map<String, String> form) throws Exception {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(form.getOrDefault("attach64", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return new JSONObject(BackOffice.error(2, "attach64", "O anexo não é válido."));
        }
        JSONObject target = conversation.messages.get(conversation.messages.size() - 1);
        for (JSONObject message : conversation.messages) {
            target = message.getBoolean("in") ? target : message;
        }
        String path = "/attachments/" + conversation.id + "-" + UUID.randomUUID() + ".jpg";
        attachments.put(path, image);
        target.getJSONArray("attachments").put(new JSONObject().put("url", HOST + path)
                .put("name", form.getOrDefault("filename", "") + ".jpg"));
        return ok(new JSONObject());
    }

    private static List<Conversation> inbox(User user) throws Exception {
        List<Conversation> inbox = inboxes.get(user);
        if (inbox == null) {
            inbox = new ArrayList<>();
            JSONArray company = new JSONArray(BackOffice.read(Paths.get("data", "messages.json")));
            for (int i = 0; i < company.length(); i++) {
                JSONObject item = company.getJSONObject(i);
                Conversation conversation = new Conversation();
                conversation.subject = item.getString("subject");
                JSONObject message = message(item.getString("content"), LocalDateTime.now().minusDays(item.getInt("days_ago")), true);
                JSONArray attached = item.optJSONArray("attachments");
                for (int j = 0; attached != null && j < attached.length(); j++) {
                    message.getJSONArray("attachments").put(new JSONObject().put("name", attached.getJSONObject(j).getString("name"))
                            .put("url", HOST + "/" + attached.getJSONObject(j).getString("page")));
                }
                conversation.messages.add(message);
                inbox.add(conversation);
            }
            inboxes.put(user, inbox);
        }
        return inbox;
    }

    private static JSONObject message(String content, LocalDateTime date, boolean in) throws Exception {
        return new JSONObject().put("content", content).put("date", date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                .put("in", in).put("attachments", new JSONArray());
    }

    private static JSONObject required(Map<String, String> form, String... fields) throws Exception {
        JSONObject invalid = new JSONObject();
        for (String field : fields) {
            if (form.getOrDefault(field, "").trim().isEmpty()) {
                invalid.put(field, new JSONArray().put("Campo obrigatório."));
            }
        }
        return invalid;
    }

    private static JSONObject ok(Object results) throws Exception {
        return new JSONObject().put("hasError", 0).put("results", results);
    }
}
