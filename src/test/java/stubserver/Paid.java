package stubserver;

import com.google.gson.JsonObject;

/**
 * Tests only: gives a member, on the running stand-in server, a purchase that no payment here can
 * make (billing always answers unpaid).
 */
public final class Paid {
    private Paid() {
    }

    public static void purchase(String user, String type, String id) {
        Backend backend = Backend.get();
        synchronized (backend) {
            JsonObject p = new JsonObject();
            p.addProperty("user", user);
            p.addProperty("type", type);
            p.addProperty("id", id);
            p.addProperty("date", Backend.date(System.currentTimeMillis()));
            backend.t("purchases").add(p);
        }
    }
}
