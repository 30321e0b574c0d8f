/*
 * Edits the Backend's tables directly, as a member on another device would, and returns a Runnable
 * that reverts the edit. Both methods lock the Backend instance while they edit, and lock it again
 * inside the returned task, so their changes don't interleave with other code that locks it.
 * signUp clones member "3" under new identity fields. deleteConversation marks the messages
 * between two members as deleted for one of them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Tests only: what a member does on the running stand-in server from another device. */
public final class OtherDevice {
    private OtherDevice() {
    }

    /** A member with this id signs up; the returned task removes the member again. */
    public static Runnable signUp(String id, String firstName, String lastName, String status) {
        Backend backend = Backend.get();
        JsonObject member;
        synchronized (backend) {
            // deepCopy leaves member "3" itself unchanged while the copy gets the new fields.
            member = backend.find("users", "userid", "3").deepCopy();
            member.addProperty("userid", id);
            member.addProperty("first_name", firstName);
            member.addProperty("last_name", lastName);
            member.addProperty("email", firstName.toLowerCase() + "@example.com");
            // For id "77" the mobile becomes "9230000077".
            member.addProperty("mobile", "92300000" + id);
            member.addProperty("status", status);
            backend.t("users").add(member);
        }
        return () -> {
            synchronized (backend) {
                backend.t("users").remove(member);
            }
        };
    }

    /** Deletes the member's conversation with another member; the returned task undoes it. */
    public static Runnable deleteConversation(String user, String other) {
        Backend backend = Backend.get();
        JsonPrimitive me = new JsonPrimitive(user);
        List<JsonArray> marked = new ArrayList<>();
        synchronized (backend) {
            for (JsonObject m : backend.t("messages")) {
                String from = m.get("from").getAsString(), to = m.get("to").getAsString();
                if (user.equals(from) && other.equals(to) || user.equals(to) && other.equals(from)) {
                    if (!m.has("deleted_by")) {
                        m.add("deleted_by", new JsonArray());
                    }
                    // Only the arrays that this call added the user to are kept, so the undo
                    // leaves deletions that existed before untouched.
                    if (!m.getAsJsonArray("deleted_by").contains(me)) {
                        m.getAsJsonArray("deleted_by").add(me);
                        marked.add(m.getAsJsonArray("deleted_by"));
                    }
                }
            }
        }
        return () -> {
            synchronized (backend) {
                marked.forEach(d -> d.remove(me));
            }
        };
    }
}
