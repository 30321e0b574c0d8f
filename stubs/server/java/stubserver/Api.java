/*
 * Stand-in for the app's backend actions (https://streaming.example/api/<action>/format/json):
 * each action reads its form params and the in-memory state of Backend, changes that state where
 * the action does, and answers the fields the app reads (flagStatus, msg, error, subscribed,
 * freeStreams and the action's own keys; ids as strings).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static stubserver.Backend.array;
import static stubserver.Backend.s;

/**
 * Answers the app's backend actions against the in-memory tables of a Backend. call stores the
 * request's params and uploaded parts in fields and resolves the session user from the token
 * unless the action is open; dispatch then routes the action name to an inline case or a helper
 * method. Those cases read and change table rows (JsonObjects held by db) in place and build
 * replies from ok or fail plus view builders, which shape rows into the field names the app reads.
 * Request state (p, files, me) lives in instance fields that are overwritten on every call, and
 * helpers and views read me directly, so calls on one instance must not overlap. Lists are cut to
 * the request's offset and limit by page.
 */
final class Api {

    private static final String HOST = "https://streaming.example/";
    /**
     * Reply text used when a dispatched action throws a RuntimeException.
     */
    private static final String SOMETHING_WRONG = "Oops! We're sorry, but something went wrong. Please try again later!";
    /** Actions answered without a session. */
    private static final Set<String> OPEN = Set.of("loginGuest", "logInMobile", "loginFb", "signUp", "isUserExists", "forgotPassword");
    /** Actions a guest session may not use. */
    private static final Set<String> MEMBERS = Set.of("rateContent", "repostContent", "process_following", "createNewPlaylist", "addToPlaylist",
            "removeFromPlaylist", "delete", "postComment", "deleteComment", "dedicate", "sendMessage", "editSettings", "changePassword",
            "profilePic", "subscribe", "inviteFriend", "userCreditsLogs", "referafriend", "aryRegister", "findFriends");
    /**
     * Request types that stand for a content row; canon replaces any of them with the row's stored
     * type, so "movie" or "trailer" sent for a video row is recorded as "video".
     */
    private static final Set<String> CONTENT_TYPES = Set.of("song", "video", "album", "ringtone", "movie", "episode", "trailer", "movie_video");

    private final Backend db;
    /**
     * Form params of the current call; p(key) reads them with "" for a missing key.
     */
    private Map<String, String> p;
    /**
     * Multipart parts of the current call, read only by profilePic.
     */
    private Map<String, Backend.Part> files;
    /**
     * The session user of the current call, or null for an open action until a sign-in action sets
     * it; views use it for isAlreadyFollowed, hisOwn, liked and isopen.
     */
    private JsonObject me;

    Api(Backend db) {
        this.db = db;
    }

    JsonObject call(String action, Map<String, String> params, Map<String, Backend.Part> parts) {
        p = params;
        files = parts;
        // Reset first so that an open action never sees the user of the previous call in its
        // views.
        me = null;
        // Open actions skip the token check entirely; every other action fails with SESSION
        // TIMEOUT when the token is empty, unknown, expired or belongs to a blocked user.
        if (!OPEN.contains(action)) {
            me = userByToken(p("token"));
            if (me == null) {
                return fail("SESSION TIMEOUT");
            }
            if (guest(me) && MEMBERS.contains(action)) {
                return fail("Guest cannot access this. Please sign in.");
            }
        }
        JsonObject out;
        // Any RuntimeException from an action becomes the generic failure reply; rows the action
        // already changed stay changed, since tables are edited in place.
        try {
            out = dispatch(action);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = fail(SOMETHING_WRONG);
        }
        // me is also set by the sign-in actions, so their replies carry subscribed and freeStreams
        // too, even though those actions are open.
        if (me != null) {
            out.addProperty("subscribed", s(me, "subscribed"));
            out.addProperty("freeStreams", s(db.config, "freeStreams"));
        }
        return out;
    }

    /**
     * Routes on the exact action name; a name with no case gets a failure naming it. Each case
     * builds and returns a new reply object.
     */
    private JsonObject dispatch(String action) {
        switch (action) {
            // ---- sign in and account ----
            case "loginGuest": return loginGuest();
            case "logInMobile": return logInMobile();
            case "loginFb": return loginSocial();
            case "signUp": return signUp();
            case "isUserExists": return isUserExists();
            case "forgotPassword": return forgotPassword();
            case "logout":
                // release 0 comes from the app closing its home screen: the saved user stays signed in
                if ("1".equals(p("release"))) {
                    // Removes every token row equal to the one sent; other sessions of the same
                    // user stay valid.
                    db.t("tokens").removeIf(t -> s(t, "token").equals(p("token")));
                }
                return ok("Logged out");
            case "getUserData": {
                // self echoes the caller's existing token instead of issuing a new one.
                JsonObject out = self(me, p("token"));
                out.addProperty("app_info", s(db.config, "app_info"));
                return out;
            }
            case "appVersion":
                // upsert keeps a single app_versions row per user and overwrites its version on
                // each call.
                upsert("app_versions", "appVersion", p("appVersion"));
                return ok("Saved");
            case "storeGcmId":
                // An empty userid passes; a non-empty one must be the session user's id.
                if (!p("userid").isEmpty() && !p("userid").equals(id(me))) {
                    return fail("This device is registered to another user");
                }
                // upsert returns the user's one gcm_ids row, so the id and os are both replaced on
                // every call.
                upsert("gcm_ids", "gcm_id", p("gcm_id")).addProperty("os", p("os"));
                return ok("Registered");
            case "setNotificationStatus": {
                // Only the recipient may mark a notification; status_type is stored unchanged as
                // its read value.
                JsonObject n = db.find("notifications", "id", p("message_id"));
                if (n == null || !s(n, "to").equals(id(me))) {
                    return fail("No such notification");
                }
                n.addProperty("read", p("status_type"));
                return ok("Status saved");
            }
            case "setUserLocation":
                // Stored as the raw strings sent; nearby later parses them with Double.parseDouble
                // and skips users whose latitude is empty.
                me.addProperty("latitude", p("lat"));
                me.addProperty("longitude", p("lon"));
                return ok("Location saved");
            case "editSettings": return editSettings();
            // The old password is compared as plain text. out starts as ok with flagStatus "1";
            // both error branches fall through and overwrite it with "0", while success returns
            // early.
            case "changePassword": {
                JsonObject out = ok("");
                if (!s(me, "password").equals(p("old_pass"))) {
                    out.addProperty("error", "Wrong current password");
                } else if (p("new_pass").length() < 6) {
                    out.addProperty("error", "The new password must have at least 6 characters");
                } else {
                    me.addProperty("password", p("new_pass"));
                    out.addProperty("error", "");
                    out.addProperty("msg", "Password changed");
                    return out;
                }
                out.addProperty("flagStatus", "0");
                return out;
            }
            case "profilePic": return profilePic();
            case "subscribe": {
                // No payment server answers here: the charge never goes through, so the
                // subscription stays off.
                if (!p("type").matches("daily_subscription|weekly_subscription")) {
                    return fail("Unknown subscription");
                }
                // Each attempt leaves a subscriptions row marked unpaid, and the reply is a
                // failure even for a known type.
                JsonObject attempt = record("subscriptions", "type", p("type"));
                attempt.addProperty("status", "unpaid");
                return fail("Your payment could not be completed, so the subscription was not started.");
            }
            // ---- home and browsing ----
            case "discoverPage": return discover();
            case "indexGalleries": return list("galleries", db.t("galleries"));
            case "events": {
                String artist = p("artist_id");
                // An empty artist_id lists the events of every page; start_date is compared as a
                // string, so the stored form must sort in date order.
                return list("events", page(db.t("events").stream().filter(e -> artist.isEmpty() || s(e, "fanpage").equals(artist))
                        .sorted(Comparator.comparing(e -> s(e, "start_date"))).map(this::event)));
            }
            case "getTopSearches":
                // Most counted searches first; only their text goes out, as a JSON array of
                // strings.
                return put(ok(""), "top_searches", strings(page(db.t("top_searches").stream()
                        .sorted(Comparator.comparingInt((JsonObject x) -> num(x, "count")).reversed()).map(x -> s(x, "text")))));
            case "search": return search();
            // Any contentTpe that starts with "video" lists videos and anything else lists songs;
            // order is passed to contentList unchanged.
            case "getContent": return list("collection", page(contentList(p("contentTpe").startsWith("video") ? "video" : "song", p("order"))));
            case "topCharts": return list("collection", page(chart(p("type"))));
            // "trending" is served by the weekly chart; any other type goes to chart as given,
            // where a window other than weekly, monthly or alltime counts plays over 36500 days.
            case "trendingOrDiscover": return list("collection", page(chart("trending".equals(p("type")) ? "weekly" : p("type"))));
            case "getSpecificContent": {
                JsonObject c = content(p("type_id"));
                if (c == null) {
                    return fail("This content is no longer available");
                }
                // An album's songs (a page of them when asked) come inside its content_info entry.
                JsonObject info = contentView(c);
                Stream<JsonObject> songs = "album".equals(s(c, "type"))
                        ? db.t("content").stream().filter(x -> "song".equals(s(x, "type")) && s(x, "album_id").equals(id(c))).map(this::contentView) : Stream.empty();
                // Album songs are paged only when the request has a limit param; otherwise every
                // song of the album is returned.
                return list("content_info", List.of(put(info, "songs", array(p.containsKey("limit") ? page(songs) : songs.collect(Collectors.toList())))));
            }
            case "radioStations": return list("radio_stations", page(db.t("radio").stream().map(this::radio)));
            // Featured audio playlists only, not paged.
            case "radioPlaylists": return list("playlists", db.t("playlists").stream().filter(x -> "1".equals(s(x, "featured")) && "Audio".equals(s(x, "playType"))).map(this::playlistView).collect(Collectors.toList()));
            case "allPlaylists": {
                // Sorting on featured as a string and reversing puts "1" rows before "0" rows.
                // Example of the ad slot below: a page of 10 playlists becomes 11 rows with the ad
                // at index 2; a page of 1 gets the ad at index 1, its end.
                List<JsonObject> l = page(db.t("playlists").stream().sorted(Comparator.comparing((JsonObject x) -> s(x, "featured")).reversed()).map(this::playlistView));
                if (!l.isEmpty()) { // each page carries one native ad slot as its third row, which the app fills from its ad network
                    JsonObject ad = new JsonObject();
                    ad.addProperty("isAd", 1);
                    l.add(Math.min(2, l.size()), ad);
                }
                return list("playlists", l);
            }
            case "chanlTvMov": {
                // Each of the three lists is paged separately with the same offset and limit.
                JsonObject out = list("channel", page(pages("channel").map(this::pageUser)));
                put(out, "movies", array(page(pages("movies").map(this::pageUser))));
                return put(out, "tv_series", array(page(pages("tv_series").map(this::pageUser))));
            }
            case "fanpage": {
                JsonObject f = db.find("fanpages", "id", p("fanpageid"));
                if (f == null) {
                    return fail("This page is no longer available");
                }
                JsonObject out = list("fanpageInfo", List.of(fanpageView(f)));
                // At most 20 followers, newest follows first, leaving out follows whose user row
                // is gone.
                return put(out, "followers", array(followers("fanpage", id(f)).limit(20).map(this::userView).collect(Collectors.toList())));
            }
            case "fanpageContent": {
                // The kind comes from the content_type prefix and defaults to song.
                String kind = p("content_type").startsWith("video") ? "video" : p("content_type").startsWith("album") ? "album" : "song";
                Stream<JsonObject> items = db.t("content").stream().filter(c -> s(c, "fanpage").equals(p("fanpageid")) && kind.equals(s(c, "type")));
                // "top" orders by popularity (views plus ten per like); any other order is newest
                // date_added first.
                items = "top".equals(p("order")) ? items.sorted(Comparator.comparingInt(this::popularity).reversed())
                        : items.sorted(Comparator.comparing((JsonObject c) -> s(c, "date_added")).reversed());
                return list("collection", page(items.map(this::contentView)));
            }
            case "season": {
                JsonObject se = db.find("seasons", "se_id", p("seasonid"));
                if (se == null) {
                    return fail("This season is no longer available");
                }
                JsonObject out = put(ok(""), "season", seasonView(se));
                // staff_pick holds the three most viewed episodes of the season's page, across all
                // its seasons.
                return list(out, "staff_pick", db.t("content").stream().filter(c -> "episode".equals(s(c, "video_type")) && s(c, "fanpage").equals(s(se, "fanpage")))
                        .sorted(Comparator.comparingInt((JsonObject c) -> num(c, "views")).reversed()).limit(3).map(this::contentView).collect(Collectors.toList()));
            }
            case "users": {
                boolean member = "member".equals(p("usertype"));
                // The list key depends on the kind: "members" for usertype member, "artists" for
                // anything else.
                return list(member ? "members" : "artists", page(people().filter(u -> member ? "member".equals(s(u, "role")) : "artist".equals(s(u, "role"))).map(this::userView)));
            }
            case "decodeLink": return decodeLink();
            // ---- likes, reposts, follows, credits ----
            case "rateContent": return rate();
            case "repostContent": {
                // Reposting is a toggle: a second call removes the repost. Only the add path
                // records an activity and notifies the owner.
                String type = canon(p("type"), p("type_id"));
                if (!exists(type, p("type_id"))) {
                    return fail("This content is no longer available");
                }
                JsonObject r = relation("reposts", type, p("type_id"));
                if (r == null) {
                    record("reposts", "type", type).addProperty("id", p("type_id"));
                    activity(type, "repost", p("type_id"));
                    notify(ownerOf(type, p("type_id")), "repost", type, p("type_id"));
                } else {
                    db.t("reposts").remove(r);
                }
                // reposted follows contentView's inverted convention: "0" after adding a repost,
                // "1" after removing one.
                return put(ok(r == null ? "Reposted" : "Repost removed"), "reposted", r == null ? "0" : "1");
            }
            case "process_following": return follow();
            case "userCreditsLogs": return credits();
            case "incrementContent": {
                JsonObject c = content(p("content_id"));
                if (c == null) {
                    return fail("This content is no longer available");
                }
                // num reads a missing or non-numeric count as 0, so such a value restarts at 1.
                // Every call also adds a plays row, which charts, recentPlayed, userView and
                // lastActive count.
                c.addProperty("views", String.valueOf(num(c, "views") + 1));
                record("plays", "type", s(c, "type")).addProperty("id", id(c));
                if ("video".equals(s(c, "type"))) {
                    activity("video", "watchedvideo", id(c));
                }
                return put(ok(""), "views", s(c, "views"));
            }
            // ---- playlists ----
            case "getPlaylists": {
                JsonObject out = ok("");
                // For the session user, a non-guest, each list starts with the built-in liked
                // playlist of that kind.
                put(out, "audio", array(userPlaylists(id(me), "Audio")));
                return put(out, "video", array(userPlaylists(id(me), "Video")));
            }
            case "getPlaylistsUser": {
                // Lists another user's playlists; the liked playlist appears only when userid is
                // the session user.
                JsonObject out = list("audioplaylists", page(userPlaylists(p("userid"), "Audio").stream()));
                return put(out, "videoplaylists", array(page(userPlaylists(p("userid"), "Video").stream())));
            }
            case "createNewPlaylist": {
                // Any type starting with "video", in any case, makes a Video playlist; everything
                // else is Audio.
                String type = p("type").toLowerCase().startsWith("video") ? "Video" : "Audio";
                String title = p("title").trim();
                if (title.isEmpty()) {
                    return fail("Please give the playlist a name");
                }
                // A duplicate means the same owner, the same kind and the same title ignoring
                // case, so an audio and a video playlist may share a name.
                if (db.t("playlists").stream().anyMatch(x -> s(x, "owner").equals(id(me)) && s(x, "title").equalsIgnoreCase(title) && s(x, "playType").equals(type))) {
                    return fail("You already have a playlist called '" + title + "'");
                }
                JsonObject pl = new JsonObject();
                pl.addProperty("id", db.nextId("playlists", "id"));
                pl.addProperty("owner", id(me));
                pl.addProperty("featured", "0");
                pl.addProperty("title", title);
                pl.addProperty("playType", type);
                pl.addProperty("description", "");
                pl.addProperty("cover", HOST + "thumbs/playlist-" + s(pl, "id") + ".png");
                pl.add("items", new JsonArray());
                pl.addProperty("date", Backend.date(System.currentTimeMillis()));
                db.t("playlists").add(pl);
                activity("playlist", "create", s(pl, "id"));
                return list(ok("Playlist created"), "playlist_data", List.of(playlistView(pl)));
            }
            case "addToPlaylist": {
                JsonObject pl = db.find("playlists", "id", p("playlistid"));
                JsonObject c = content(p("songid"));
                // The built-in liked playlist has no playlists row, so it is handled before the
                // ownership check. With an unknown songid it falls through and fails there.
                if (p("playlistid").startsWith("like_my_playlist") && c != null) {
                    // The built-in playlist holds what the user liked: adding to it is a like.
                    if (relation("likes", s(c, "type"), id(c)) != null) {
                        return fail("Already Added");
                    }
                    record("likes", "type", s(c, "type")).addProperty("id", id(c));
                    return ok("Added to your likes");
                }
                if (pl == null || !s(pl, "owner").equals(id(me))) {
                    return fail("You can only add to your own playlists");
                }
                // mediaKind gives "Video" for video rows and "Audio" for all others, and it must
                // equal the playlist's playType.
                if (c == null || !mediaKind(c).equals(s(pl, "playType"))) {
                    return fail("This content can't go in an " + s(pl, "playType").toLowerCase() + " playlist");
                }
                JsonArray items = pl.getAsJsonArray("items");
                // Items hold content ids as JSON strings, so the match compares string values.
                if (items.contains(new JsonPrimitive(id(c)))) {
                    return fail("Already Added");
                }
                items.add(id(c));
                return ok("Added to " + s(pl, "title"));
            }
            case "removeFromPlaylist": {
                // Removing from the built-in liked playlist deletes the like row itself.
                if (p("playlistid").startsWith("like_my_playlist")) {
                    JsonObject c = content(p("song_id"));
                    JsonObject like = c == null ? null : relation("likes", s(c, "type"), id(c));
                    if (like == null) {
                        return fail("This content is not in the playlist");
                    }
                    db.t("likes").remove(like);
                    return ok("Content deleted from the Playlist");
                }
                JsonObject pl = db.find("playlists", "id", p("playlistid"));
                if (pl == null || !s(pl, "owner").equals(id(me))) {
                    return fail("You can only change your own playlists");
                }
                // JsonArray.remove reports whether an equal element was found and removes only the
                // first one.
                return pl.getAsJsonArray("items").remove(new JsonPrimitive(p("song_id"))) ? ok("Content deleted from the Playlist") : fail("This content is not in the playlist");
            }
            case "delete":
                // A conversation is not deleted for both sides: each visible message just gets the
                // caller's id in its deleted_by list, and n counts those messages.
                if ("conversation".equals(p("item_type"))) {
                    int n = 0;
                    for (JsonObject m : conversation(p("to_id"))) {
                        deletedBy(m).add(id(me));
                        n++;
                    }
                    return n > 0 ? ok("Conversation deleted") : fail("No conversation to delete");
                } else {
                    // Any item_type other than conversation is treated as a playlist id.
                    JsonObject pl = db.find("playlists", "id", p("item_id"));
                    if (pl == null || !s(pl, "owner").equals(id(me))) {
                        return fail("You can only delete your own playlists");
                    }
                    db.t("playlists").remove(pl);
                    return ok("Playlist deleted");
                }
            case "getPlaylistData": {
                JsonObject info;
                List<JsonObject> items;
                // "like_my_playlist_video..." also starts with "like_my_playlist", so the inner
                // check picks the kind. The user id after the prefix is ignored: this branch
                // always shows the session user's likes.
                if (p("playlistid").startsWith("like_my_playlist")) {
                    String kind = p("playlistid").startsWith("like_my_playlist_video") ? "Video" : "Audio";
                    info = likedPlaylist(id(me), kind);
                    items = likedContent(id(me), kind);
                } else {
                    JsonObject pl = db.find("playlists", "id", p("playlistid"));
                    if (pl == null) {
                        return fail("This playlist is no longer available");
                    }
                    info = playlistView(pl);
                    items = new ArrayList<>();
                    // Ids of content that no longer exists are skipped, so songsCount in
                    // playlistView can be larger than this list.
                    for (JsonElement e : pl.getAsJsonArray("items")) {
                        if (content(e.getAsString()) != null) {
                            items.add(content(e.getAsString()));
                        }
                    }
                }
                return list(list("playlistInfo", List.of(info)), "playlistSongs", page(items.stream().map(this::contentView)));
            }
            // ---- comments and likers ----
            case "getComments": {
                String type = canon(p("type"), p("type_id"));
                // reversed() applies to the whole comparator, so both date and the numeric id
                // tie-break go newest first.
                return list("comments", page(db.t("comments").stream().filter(c -> s(c, "type").equals(type) && s(c, "type_id").equals(p("type_id")))
                        .sorted(Comparator.comparing((JsonObject c) -> s(c, "date")).thenComparing(c -> num(c, "id")).reversed()).map(this::commentView)));
            }
            case "postComment": {
                String type = canon(p("type"), p("type_id"));
                // A blank comment is rejected before the target is looked up; the stored text is
                // trimmed.
                if (p("comment").trim().isEmpty()) {
                    return fail("Please write a comment first");
                }
                if (!exists(type, p("type_id"))) {
                    return fail("This content is no longer available");
                }
                JsonObject c = record("comments", "type", type);
                c.addProperty("id", db.nextId("comments", "id"));
                c.addProperty("type_id", p("type_id"));
                c.addProperty("comment", p("comment").trim());
                notify(ownerOf(type, p("type_id")), "comment", type, p("type_id"));
                return put(ok("Comment posted"), "comment", commentView(c));
            }
            case "deleteComment": {
                JsonObject c = db.find("comments", "id", p("comment_id"));
                // The comment's author or the owner of the item it is on may delete it; likes on
                // the comment are removed along with it.
                if (c == null || !(s(c, "user").equals(id(me)) || ownerOf(s(c, "type"), s(c, "type_id")).equals(id(me)))) {
                    return fail("You can only delete your own comments");
                }
                db.t("comments").remove(c);
                db.t("likes").removeIf(l -> "comment".equals(s(l, "type")) && s(l, "id").equals(id(c)));
                return ok("Comment deleted");
            }
            case "likersList": {
                String type = canon(p("content_type"), p("content_id"));
                // Newest likes first; likes whose user row is gone are dropped.
                return list("likers", page(db.t("likes").stream().filter(l -> s(l, "type").equals(type) && s(l, "id").equals(p("content_id")))
                        .sorted(Comparator.comparing((JsonObject l) -> s(l, "date")).reversed()).map(l -> user(s(l, "user"))).filter(u -> u != null).map(this::userView)));
            }
            // ---- people ----
            case "profile": {
                JsonObject u = user(p("userid"));
                // Blocked users' profiles are hidden from everyone.
                if (u == null || "1".equals(s(u, "blocked"))) {
                    return fail("This profile is not available");
                }
                // Only a signed-in non-guest viewing someone else counts. The old row for this
                // viewer is removed first, so each viewer keeps a single row dated at the latest
                // visit.
                if (!id(u).equals(id(me)) && !guest(me)) {
                    db.t("profile_views").removeIf(v -> s(v, "user").equals(id(u)) && s(v, "viewer").equals(id(me)));
                    record("profile_views", "viewer", id(me)).addProperty("user", id(u));
                }
                JsonObject view = userView(u);
                // email is added here, and in findFriends, but userView itself never includes it.
                view.addProperty("email", s(u, "email"));
                return put(ok(""), "profile_data", view);
            }
            case "followers":
                // Any type other than "fanpage" lists a profile's followers.
                return list("followers", page(followers("fanpage".equals(p("type")) ? "fanpage" : "profile", p("id")).map(this::userView)));
            case "imfollowing": {
                // Lists what the user in the id param follows, not necessarily the session user:
                // followed pages and followed profiles, each paged separately.
                JsonObject out = list("fanpage_followers", page(db.t("follows").stream().filter(f -> s(f, "user").equals(p("id")) && "fanpage".equals(s(f, "kind")))
                        .map(f -> db.find("fanpages", "id", s(f, "target"))).filter(f -> f != null).map(this::pageUser)));
                return list(out, "followersppl", page(db.t("follows").stream().filter(f -> s(f, "user").equals(p("id")) && "profile".equals(s(f, "kind")))
                        .map(f -> user(s(f, "target"))).filter(u -> u != null).map(this::userView)));
            }
            case "whoViewedProfile":
                // Newest views first, one row per viewer (see profile).
                return list("profileViewers", page(db.t("profile_views").stream().filter(v -> s(v, "user").equals(id(me)))
                        .sorted(Comparator.comparing((JsonObject v) -> s(v, "date")).reversed()).map(v -> user(s(v, "viewer"))).filter(u -> u != null).map(this::userView)));
            case "recentPlayed": {
                // Plays are walked newest first and the LinkedHashSet keeps each content id only
                // at its first, newest position. Example: plays A (day 3), B (day 2), A (day 1)
                // give the order A, B.
                Set<String> seen = new LinkedHashSet<>();
                db.t("plays").stream().filter(x -> s(x, "user").equals(p("userid"))).sorted(Comparator.comparing((JsonObject x) -> s(x, "date")).reversed())
                        .forEach(x -> seen.add(s(x, "id")));
                return list("recentPlayed", page(seen.stream().map(this::content).filter(c -> c != null).map(this::contentView)));
            }
            case "reposts":
                // An empty type lists every repost of the user; otherwise only reposts of that
                // type.
                return list("collection", page(db.t("reposts").stream().filter(r -> s(r, "user").equals(p("userid")) && (p("type").isEmpty() || s(r, "type").equals(p("type"))))
                        .sorted(Comparator.comparing((JsonObject r) -> s(r, "date")).reversed()).map(r -> content(s(r, "id"))).filter(c -> c != null).map(this::contentView)));
            case "dedications":
                return list("dedicated_content", page(db.t("dedications").stream().filter(d -> s(d, "to").equals(p("userid"))
                        && (p("dedication_type").isEmpty() || s(d, "content_type").equals(p("dedication_type"))))
                        .sorted(Comparator.comparing((JsonObject d) -> s(d, "date")).reversed()).filter(d -> content(s(d, "content_id")) != null).map(this::dedicationView)));
            case "dedicate": return dedicate();
            case "dedicationsSearch":
                // Members other than the caller whose full name contains every word of the search,
                // ignoring case.
                return list("dedications_members", page(people().filter(u -> "member".equals(s(u, "role")) && !id(u).equals(id(me))
                        && matches(p("search"), s(u, "first_name") + " " + s(u, "last_name"))).map(this::userView)));
            case "activities": {
                JsonObject u = user(p("userid"));
                if (u == null) {
                    return fail("This profile is not available");
                }
                // Entries whose actor or item no longer exists come back null from feedItem and
                // are dropped.
                JsonObject out = list("activities", page(db.t("activities").stream().filter(a -> s(a, "user").equals(id(u)))
                        .sorted(Comparator.comparing((JsonObject a) -> s(a, "date")).reversed()).map(this::feedItem).filter(a -> a != null)));
                JsonObject who = new JsonObject();
                who.addProperty("first_name", s(u, "first_name"));
                who.addProperty("last_name", s(u, "last_name"));
                return put(out, "profileUser", who);
            }
            case "newsFeed": {
                // The feed covers followed profiles plus the user's own activity; followed pages
                // are not included.
                Set<String> circle = db.t("follows").stream().filter(f -> s(f, "user").equals(id(me)) && "profile".equals(s(f, "kind")))
                        .map(f -> s(f, "target")).collect(Collectors.toCollection(LinkedHashSet::new));
                circle.add(id(me));
                List<JsonObject> feed = db.t("activities").stream().filter(a -> circle.contains(s(a, "user")))
                        .sorted(Comparator.comparing((JsonObject a) -> s(a, "date")).reversed()).map(this::feedItem).filter(a -> a != null).collect(Collectors.toList());
                List<JsonObject> shown = page(feed.stream());
                // An empty page is a failure, including a page past the end of a non-empty feed.
                if (shown.isEmpty()) {
                    return fail("No news found");
                }
                JsonObject out = list("newsfeed", shown);
                // offset returned is where the next page starts. Example: offset 10 with 7 entries
                // shown gives 17.
                out.addProperty("offset", offset() + shown.size());
                return out;
            }
            case "notifications":
                // The id param must be the session user's id.
                if (!p("id").equals(id(me))) {
                    return fail("You can only see your own notifications");
                }
                // Notifications whose sender row is gone are skipped.
                return list("notifications", page(db.t("notifications").stream().filter(n -> s(n, "to").equals(id(me)) && user(s(n, "from")) != null)
                        .sorted(Comparator.comparing((JsonObject n) -> s(n, "date")).reversed()).map(this::notificationView)));
            case "messages": {
                JsonObject out = list("f_threads", page(threads()));
                return out;
            }
            case "viewConversation": {
                JsonObject other = user(p("to_id"));
                if (other == null) {
                    return fail("This conversation is not available");
                }
                List<JsonObject> all = conversation(id(other));
                // Pages count back from the newest message while keeping the slice oldest first.
                // Example with 25 messages and limit 10: offset 0 gives end 25 and start 15, the
                // last ten; offset 20 gives end 5 and start 0; an offset of 25 or more gives an
                // empty list.
                int end = Math.max(0, all.size() - offset()), start = Math.max(0, end - limit());
                JsonArray msgs = new JsonArray();
                for (JsonObject m : all.subList(start, end)) {
                    JsonObject from = user(s(m, "from"));
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id(m));
                    o.addProperty("from_id", s(m, "from"));
                    o.addProperty("to_id", s(m, "to"));
                    o.addProperty("message", s(m, "text"));
                    o.addProperty("sent", s(m, "sent"));
                    o.addProperty("user_name", (s(from, "first_name") + " " + s(from, "last_name")).trim());
                    msgs.add(o);
                    // Only the incoming messages on the page shown are marked read.
                    if (s(m, "to").equals(id(me))) {
                        m.addProperty("read", "1");
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("user_id", id(other));
                info.addProperty("userid", id(other));
                info.addProperty("first_name", s(other, "first_name"));
                info.addProperty("last_name", s(other, "last_name"));
                info.addProperty("profile_pic", s(other, "profile_pic"));
                return put(put(ok(""), "messages", msgs), "t_userinfo", info);
            }
            case "sendMessage": return sendMessage();
            case "nearbyFriends": return put(ok(""), "nearby_people", array(page(nearby(p("lat"), p("lon")).stream())));
            case "findFriends": return findFriends();
            case "inviteFriend": {
                List<String> sent = new ArrayList<>();
                for (String email : emails()) {
                    // A loose shape check of one "@" and a dot after it. Addresses are stored
                    // lowercased but echoed as typed, and repeats each get their own row.
                    if (email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        record("invitations", "email", email.toLowerCase());
                        sent.add(email);
                    }
                }
                return sent.isEmpty() ? fail("There is no one to invite: that is not an email address.")
                        : ok("Invitation sent to " + String.join(", ", sent));
            }
            case "referafriend": {
                // One referral row per user; its code, the first 8 characters of a random UUID, is
                // made once and reused.
                JsonObject ref = db.find("referrals", "user", id(me));
                if (ref == null) {
                    ref = record("referrals", "code", UUID.randomUUID().toString().substring(0, 8));
                }
                return put(ok(""), "referral_link", HOST + "refer/" + s(ref, "code"));
            }
            case "checkUsersExistence": {
                JsonArray found = new JsonArray();
                for (String email : emails()) {
                    if (!email.isEmpty() && userBy(email) != null) {
                        found.add(email);
                    }
                }
                return put(ok(""), "emails", found);
            }
            // ---- purchases and rewards ----
            case "purchasedContent": {
                // Movies are video purchases whose content is a movie; they go out as their page
                // in pageUser form.
                List<JsonObject> bought = db.t("purchases").stream().filter(x -> s(x, "user").equals(id(me))).collect(Collectors.toList());
                JsonObject out = list("songs", page(bought.stream().filter(x -> "song".equals(s(x, "type"))).map(x -> content(s(x, "id"))).filter(c -> c != null).map(this::contentView)));
                list(out, "albums", page(bought.stream().filter(x -> "album".equals(s(x, "type"))).map(x -> content(s(x, "id"))).filter(c -> c != null).map(this::contentView)));
                return list(out, "movies", page(bought.stream().filter(x -> "video".equals(s(x, "type"))).map(x -> content(s(x, "id")))
                        .filter(c -> c != null && "movie".equals(s(c, "video_type"))).map(c -> pageUser(db.find("fanpages", "id", s(c, "fanpage"))))));
            }
            case "aryGold": {
                JsonObject reg = db.find("ary", "user", id(me));
                JsonObject out = ok("");
                out.addProperty("gold_text", reg == null ? "Register with the rewards programme to turn your credits into gold."
                        : "You have " + s(me, "credits") + " gold from your credits.");
                // Gold equals credits one for one; without a registration total_gold is JSON null.
                out.add("total_gold", reg == null ? null : new JsonPrimitive(s(me, "credits")));
                return out;
            }
            case "aryInfo": return put(ok(""), "info", aryInfo());
            case "aryRegister": {
                if (db.find("ary", "user", id(me)) != null) {
                    return put(fail("You are already registered"), "info", aryInfo());
                }
                // Fields are checked in this order and only the first blank one is named, with
                // underscores turned to spaces, e.g. "cell_no" gives "Please fill in cell no".
                String missing = Stream.of("cell_no", "city", "cnic", "name", "address", "email").filter(k -> p(k).trim().isEmpty()).findFirst().orElse(null);
                if (missing != null) {
                    return fail("Please fill in " + missing.replace("_", " "));
                }
                // Non-digits are stripped before counting, so "12345-1234567-1" passes with 13
                // digits and is stored as digits only.
                if (!p("cnic").replaceAll("\\D", "").matches("\\d{13}")) {
                    return fail("The CNIC must have 13 digits");
                }
                JsonObject reg = record("ary", "name", p("name").trim());
                for (String k : new String[]{"cell_no", "city", "address", "email"}) {
                    reg.addProperty(k, p(k).trim());
                }
                reg.addProperty("cnic", p("cnic").replaceAll("\\D", ""));
                return put(ok("You are registered. Your credits now count as gold."), "info", aryInfo());
            }
            default:
                return fail("Unknown action " + action);
        }
    }

    // region ---- sign in ----

    private JsonObject loginGuest() {
        // A guest with the same non-empty udid is reused; an empty udid always makes a new guest
        // row. Every call issues a new token, and older tokens stay valid until they expire.
        JsonObject guest = db.t("users").stream().filter(u -> "guest".equals(s(u, "role")) && !p("udid").isEmpty() && s(u, "udid").equals(p("udid"))).findFirst().orElse(null);
        if (guest == null) {
            guest = newUser("guest", "Guest", "");
            guest.addProperty("udid", p("udid"));
        }
        me = guest;
        return self(guest, issueToken(guest));
    }

    private JsonObject logInMobile() {
        JsonObject u = userBy(p("username"));
        // An account with an empty stored password never signs in here, even when the password
        // sent is also empty.
        if (u == null || !s(u, "password").equals(p("password")) || s(u, "password").isEmpty()) {
            return fail("Invalid username or password");
        }
        if ("1".equals(s(u, "blocked"))) {
            // The app takes this exact text as the blocked-account signal, with flagStatus 1.
            return put(ok(""), "error", "Account Deactivated. Kindly create your profile");
        }
        me = u;
        return self(u, issueToken(u));
    }

    /** loginFb: the Facebook, Google or Twitter id (else the email) names the account. */
    private JsonObject loginSocial() {
        // The id family is chosen by which id param is present, fb_id first, then g_id, else
        // twitter. The social token must only be non-empty; it is not checked further.
        String[] keys = p.containsKey("fb_id") ? new String[]{"fb_id", "fb_token"} : p.containsKey("g_id") ? new String[]{"g_id", "g_token"} : new String[]{"twitter_id", "twitter_token"};
        if (p(keys[0]).isEmpty() || p(keys[1]).isEmpty()) {
            return fail("Information missing");
        }
        JsonObject u = db.find("users", keys[0], p(keys[0]));
        // When no account has that social id, social_email may find one; the id is then stored on
        // it, so the next sign-in finds the account by id.
        if (u == null && !p("social_email").isEmpty()) {
            u = userBy(p("social_email"));
        }
        if (u == null) {
            return fail("Not Found");
        }
        if ("1".equals(s(u, "blocked"))) {
            return fail("Account Blocked");
        }
        u.addProperty(keys[0], p(keys[0]));
        me = u;
        return self(u, issueToken(u));
    }

    private JsonObject signUp() {
        String type = p("signup_type");
        // A mobile number is taken, as digits only, only for signup_type "number".
        String email = p("email").trim().toLowerCase(), number = "number".equals(type) ? digits(p("number")) : "";
        if (p("first_name").trim().isEmpty()) {
            return fail("Please enter your name");
        }
        // Email and number clashes are checked before their format, and for every signup type.
        if (!email.isEmpty() && userBy(email) != null) {
            return fail("An account with " + email + " already exists. Please log in.");
        }
        if (!number.isEmpty() && userBy(number) != null) {
            return fail("An account with this mobile number already exists. Please log in.");
        }
        // Password length is enforced only for number and email sign-ups.
        if (("number".equals(type) || "email".equals(type)) && p("password").length() < 6) {
            return fail("The password must have at least 6 characters");
        }
        // && binds tighter than ||, so each type is checked only against its own rule: fewer than
        // 10 digits for number, no "@" for email.
        if ("number".equals(type) && number.length() < 10 || "email".equals(type) && !email.contains("@")) {
            return fail("Please enter a valid " + ("number".equals(type) ? "mobile number" : "email address"));
        }
        String[] social = {"facebook", "fb_id", "fb_token", "google", "g_id", "g_token", "twitter", "twitter_id", "twitter_token"};
        // social holds triples of type name, id param and token param, hence the stride of 3.
        for (int i = 0; i < social.length; i += 3) {
            if (social[i].equals(type) && (p(social[i + 1]).isEmpty() || p(social[i + 2]).isEmpty())) {
                return fail("Information missing");
            }
            if (social[i].equals(type) && db.find("users", social[i + 1], p(social[i + 1])) != null) {
                return fail("This " + social[i] + " account is already registered. Please log in.");
            }
        }
        boolean artist = "artist".equals(p("usertype"));
        JsonObject u = newUser(artist ? "artist" : "member", p("first_name").trim(), p("last_name").trim());
        // A stored email must contain "@"; otherwise it is left empty.
        u.addProperty("email", email.contains("@") ? email : "");
        u.addProperty("mobile", number);
        u.addProperty("password", p("password"));
        u.addProperty("artistBio", p("artistbio"));
        u.addProperty("signup_type", type);
        for (String k : new String[]{"fb_id", "g_id", "twitter_id"}) {
            if (!p(k).isEmpty()) {
                u.addProperty(k, p(k));
            }
        }
        // Only a picture value starting with "http" is kept; otherwise newUser's default picture
        // stays.
        if (p("profile_pic").startsWith("http")) {
            u.addProperty("profile_pic", p("profile_pic"));
        }
        // Artists get a fanpage of page_type artist, which ownPage finds; its title falls back to
        // artistbandname when fanpage_title is blank.
        if (artist) {
            JsonObject f = new JsonObject();
            f.addProperty("id", db.nextId("fanpages", "id"));
            f.addProperty("owner", id(u));
            f.addProperty("page_type", "artist");
            f.addProperty("title", p("fanpage_title").trim().isEmpty() ? p("artistbandname").trim() : p("fanpage_title").trim());
            f.addProperty("bio", p("artistbio"));
            f.addProperty("cover", HOST + "thumbs/default-cover.png");
            f.addProperty("tags", "");
            db.t("fanpages").add(f);
        }
        me = u;
        JsonObject out = self(u, issueToken(u));
        out.addProperty("welcome_text", "Welcome to Garrorio, " + s(u, "first_name") + "!");
        return out;
    }

    private JsonObject isUserExists() {
        String value = p("user_exist_value").trim();
        // A blank value is a failure with flagStatus "0", distinct from the "2" sent for an
        // existing account.
        if (value.isEmpty()) {
            return fail("Please enter your email or mobile number");
        }
        JsonObject u = userBy(value);
        if (u == null) {
            // Not finding the account is the success case here.
            return ok("Not registered yet");
        }
        JsonObject out = fail("1".equals(s(u, "blocked")) ? "This account has been deactivated." : "An account with " + value + " already exists. Please log in.");
        out.addProperty("flagStatus", "2");
        return out;
    }

    private JsonObject forgotPassword() {
        String value = p("forgot_pass_email").trim();
        JsonObject u = userBy(value);
        // Guest rows cannot reset a password.
        if (u == null || "guest".equals(s(u, "role"))) {
            return fail("No account is registered with " + value);
        }
        // Input containing "@" is treated as an email, anything else as a mobile number, and that
        // choice picks the reply text.
        boolean byMail = value.contains("@");
        // Each user keeps one reset row; every request replaces its channel, code and date.
        JsonObject reset = db.find("password_resets", "user", id(u));
        if (reset == null) {
            reset = new JsonObject();
            reset.addProperty("user", id(u));
            db.t("password_resets").add(reset);
        }
        reset.addProperty("via", byMail ? "email" : "sms");
        reset.addProperty("code", UUID.randomUUID().toString().substring(0, 6));
        reset.addProperty("date", Backend.date(System.currentTimeMillis()));
        return ok(byMail ? "A link to reset your password has been sent to " + s(u, "email") : "A code to reset your password has been sent by SMS to " + value);
    }

    private JsonObject newUser(String role, String first, String last) {
        JsonObject u = new JsonObject();
        // Every field is stored as a string, and the row is added to users before it is returned.
        u.addProperty("userid", db.nextId("users", "userid"));
        u.addProperty("first_name", first);
        u.addProperty("last_name", last);
        u.addProperty("email", "");
        u.addProperty("mobile", "");
        u.addProperty("password", "");
        u.addProperty("role", role);
        u.addProperty("status", "");
        u.addProperty("country", "");
        u.addProperty("artistBio", "");
        u.addProperty("profile_pic", HOST + "thumbs/default-profile.png");
        u.addProperty("credits", "0");
        u.addProperty("subscribed", "0");
        u.addProperty("gcm_push", "1");
        u.addProperty("locate", "0");
        u.addProperty("email_settings", "enable");
        u.addProperty("message_settings", "everyone");
        u.addProperty("latitude", "");
        u.addProperty("longitude", "");
        u.addProperty("date", Backend.date(System.currentTimeMillis()));
        db.t("users").add(u);
        return u;
    }

    private String issueToken(JsonObject u) {
        JsonObject t = new JsonObject();
        t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("userid", id(u));
        // 3600000 ms is one hour. Example: token_hours 24 puts expires 86400000 ms after now, as a
        // Backend.date string.
        t.addProperty("expires", Backend.date(System.currentTimeMillis() + 3600000L * db.config.get("token_hours").getAsLong()));
        db.t("tokens").add(t);
        return s(t, "token");
    }

    JsonObject userByToken(String token) {
        JsonObject t = db.find("tokens", "token", token);
        // expires and now are compared as Backend.date strings, and a token at or past its expiry
        // is refused. A blocked user's tokens stop working at once.
        if (t == null || token.isEmpty() || s(t, "expires").compareTo(Backend.date(System.currentTimeMillis())) <= 0) {
            return null;
        }
        JsonObject u = user(s(t, "userid"));
        return u == null || "1".equals(s(u, "blocked")) ? null : u;
    }

    /** An email (any case) or a mobile number (local 0300... or international 92300... form) identifies a user. */
    private JsonObject userBy(String login) {
        // Mobile numbers are compared without their country or trunk prefix. Example:
        // "0300-1234567" gives digits "03001234567" and then "3001234567"; "+92 300 1234567" gives
        // "923001234567" and then the same. "0092" is tried before "92", and "92" before "0".
        String value = login.trim(), number = digits(value).replaceFirst("^(0092|92|0)", "");
        if (value.isEmpty()) {
            return null;
        }
        for (JsonObject u : db.t("users")) {
            // A value with "@" matches emails ignoring case; otherwise an empty digit string never
            // matches, so rows with no mobile are not found.
            if (value.contains("@") ? s(u, "email").equalsIgnoreCase(value) : !number.isEmpty() && digits(s(u, "mobile")).replaceFirst("^(0092|92|0)", "").equals(number)) {
                return u;
            }
        }
        return null;
    }

    // endregion
    // region ---- actions with more steps ----

    private JsonObject editSettings() {
        // The fanpage branch edits only a page the session user owns.
        if ("fanpage".equals(p("type"))) {
            JsonObject f = db.find("fanpages", "id", p("fanpageid"));
            if (f == null || !s(f, "owner").equals(id(me))) {
                return fail("Wrong page: you can only edit your own page");
            }
            if (p("fanpage_title").trim().isEmpty()) {
                return fail("Wrong information: the page needs a title");
            }
            f.addProperty("title", p("fanpage_title").trim());
            f.addProperty("bio", p("fanpage_bio").trim());
            f.addProperty("tags", p("tags").trim());
            return ok("Your information's saved successfully!");
        }
        if (p("first_name").trim().isEmpty()) {
            return fail("Wrong information: the first name can't be empty");
        }
        // Each pattern ends in an empty alternative, so an absent setting passes here and is then
        // skipped in the loop below.
        if (!p("message_settings").matches("everyone|profile_followings|no_one|") || !p("email_settings").matches("enable|disable|")) {
            return fail("Wrong information: unknown setting");
        }
        // Computed before the overwrite so the update can be compared with the old status.
        boolean statusChanged = !s(me, "status").equals(p("bio_status").trim());
        me.addProperty("first_name", p("first_name").trim());
        me.addProperty("last_name", p("last_name").trim());
        me.addProperty("status", p("bio_status").trim());
        me.addProperty("artistBio", p("about").trim());
        me.addProperty("country", p("country").trim());
        for (String k : new String[]{"gcm_push", "locate", "message_settings", "email_settings"}) {
            if (!p(k).isEmpty()) {
                me.addProperty(k, p(k));
            }
        }
        // A status activity is logged only when the status changed to a non-empty value.
        if (statusChanged && !s(me, "status").isEmpty()) {
            activity("status", "update", id(me));
        }
        return ok("Your information's saved successfully!");
    }

    /** Multipart upload: stores the image and points the profile picture (or a page cover) at it. */
    private JsonObject profilePic() {
        Backend.Part file = files.get("profile_pic");
        if (file == null || file.data.length == 0) {
            return fail("Please choose a picture to upload");
        }
        JsonObject target = me;
        String key = "profile_pic";
        // type "cover" changes the cover of a page the session user owns instead of the profile
        // picture.
        if ("cover".equals(p("type"))) {
            target = db.find("fanpages", "id", p("fanpageid"));
            key = "cover";
            if (target == null || !s(target, "owner").equals(id(me))) {
                return fail("You can only change your own page");
            }
        }
        // The random suffix gives every upload a new name and url; earlier files stay in
        // db.uploads.
        String name = (key.equals("cover") ? "cover-" + id(target) : "user-" + id(me)) + "-" + UUID.randomUUID().toString().substring(0, 8) + ".png";
        db.uploads.put(name, file.data);
        target.addProperty(key, HOST + "uploads/" + name);
        if (key.equals("profile_pic")) {
            activity("profile_pic", "update", id(me));
        }
        return put(ok("Uploaded Successfully"), "picUrl", HOST + "uploads/" + name);
    }

    private JsonObject rate() {
        String type = canon(p("type"), p("type_id")), id = p("type_id");
        if (!exists(type, id)) {
            return fail("This content is no longer available");
        }
        // Any rating other than "unlike", ignoring case, counts as a like, including an empty
        // rating.
        boolean like = !"unlike".equalsIgnoreCase(p("rating"));
        JsonObject l = relation("likes", type, id);
        // Repeating a like or an unlike changes nothing, but the reply still reports the action
        // and the current count.
        if (like && l == null) {
            record("likes", "type", type).addProperty("id", id);
            // Likes on comments notify the comment's author but add no activity.
            if (!"comment".equals(type)) {
                activity(type, "like", id);
            }
            notify(ownerOf(type, id), "like", type, id);
        } else if (!like && l != null) {
            db.t("likes").remove(l);
        }
        JsonObject out = ok(like ? "You liked " + titleOf(type, id) : "You unliked " + titleOf(type, id));
        out.addProperty("like", like ? "1" : "0");
        return put(out, "likes", String.valueOf(likes(type, id)));
    }

    private JsonObject follow() {
        // Any f_type other than "fanpage" follows a profile.
        boolean page = "fanpage".equals(p("f_type"));
        String target = p("a_id");
        JsonObject f = page ? db.find("fanpages", "id", target) : user(target);
        if (f == null) {
            return fail(page ? "This page is no longer available" : "This profile is not available");
        }
        // A page counts as your own when you own it; a profile when its id is yours.
        if (page ? s(f, "owner").equals(id(me)) : target.equals(id(me))) {
            return fail(page ? "You can't follow your Own Page." : "You can't follow your Own Profile.");
        }
        JsonObject existing = db.t("follows").stream().filter(x -> s(x, "user").equals(id(me)) && s(x, "kind").equals(page ? "fanpage" : "profile")
                && s(x, "target").equals(target)).findFirst().orElse(null);
        if ("unfollow".equals(p("p_type"))) {
            if (existing == null) {
                return fail("You are not following this " + (page ? "page" : "profile"));
            }
            db.t("follows").remove(existing);
            // followersCount is recounted after the change and counts only follows whose user row
            // still exists.
            return put(ok("Unfollowed"), "followersCount", String.valueOf(followers(page ? "fanpage" : "profile", target).count()));
        }
        if (existing != null) {
            return fail("You already follow this " + (page ? "page" : "profile"));
        }
        JsonObject x = record("follows", "kind", page ? "fanpage" : "profile");
        x.addProperty("target", target);
        activity(page ? "fanpage" : "profile", "follow", target);
        // A page follow notifies the page's owner; a profile follow notifies that user.
        notify(page ? s(f, "owner") : target, "follow", page ? "fanpage" : "profile", target);
        return put(ok("Following"), "followersCount", String.valueOf(followers(page ? "fanpage" : "profile", target).count()));
    }

    /** Awards the credits the config names for an action, once per item unless repeatable. */
    private JsonObject credits() {
        String type = p("type"), typeId = p("type_id");
        // The amount for each action type comes from the config's credits map; a type missing from
        // it earns nothing.
        JsonElement amount = db.config.getAsJsonObject("credits").get(type);
        if (amount == null) {
            return put(fail("No credits for this action"), "credits", s(me, "credits"));
        }
        boolean repeatable = db.config.getAsJsonArray("repeatable_credits").contains(new JsonPrimitive(type));
        // Unless the type is listed as repeatable, credits are paid once per user, type and
        // type_id.
        if (!repeatable && db.t("credits_log").stream().anyMatch(c -> s(c, "user").equals(id(me)) && s(c, "type").equals(type) && s(c, "type_id").equals(typeId))) {
            return put(fail("Credits were already awarded for this"), "credits", s(me, "credits"));
        }
        JsonObject log = record("credits_log", "type", type);
        log.addProperty("type_id", typeId);
        log.addProperty("title", p("title"));
        log.addProperty("credits", amount.getAsString());
        // Credits are stored as a string. Example: "5" plus an amount of 3 gives "8".
        me.addProperty("credits", String.valueOf(num(me, "credits") + amount.getAsInt()));
        return put(ok("You earned " + amount.getAsString() + " credit" + (amount.getAsInt() == 1 ? "" : "s") + "!"), "credits", s(me, "credits"));
    }

    private JsonObject dedicate() {
        JsonObject to = user(p("to_id"));
        JsonObject c = content(p("content_id"));
        // Guests and blocked users cannot receive dedications.
        if (to == null || guest(to) || "1".equals(s(to, "blocked"))) {
            return fail("This member is not available");
        }
        if (id(to).equals(id(me))) {
            return fail("You can't dedicate to yourself");
        }
        if (c == null) {
            return fail("This content is no longer available");
        }
        // The same sender may dedicate a given item to a given member only once.
        if (db.t("dedications").stream().anyMatch(d -> s(d, "from").equals(id(me)) && s(d, "to").equals(id(to)) && s(d, "content_id").equals(id(c)))) {
            return fail("You have already dedicated '" + s(c, "title") + "' to " + s(to, "first_name"));
        }
        JsonObject d = record("dedications", "to", id(to));
        // record stamps the sender as user; dedications use from and to instead, so that key is
        // dropped.
        d.remove("user");
        d.addProperty("id", db.nextId("dedications", "id"));
        d.addProperty("from", id(me));
        d.addProperty("content_id", id(c));
        d.addProperty("content_type", s(c, "type"));
        activity(s(c, "type"), "dedicate", id(c));
        notify(id(to), "dedicate", s(c, "type"), id(c));
        return ok("'" + s(c, "title") + "' is dedicated to " + s(to, "first_name") + " " + s(to, "last_name"));
    }

    private JsonObject sendMessage() {
        JsonObject out = new JsonObject();
        JsonObject to = user(p("to_id"));
        // The first reason that applies wins, in this order: recipient unusable, yourself, empty
        // text, recipient accepts none, recipient accepts only people they follow. For
        // profile_followings the recipient must follow the sender.
        String error = to == null || guest(to) || "1".equals(s(to, "blocked")) ? "This member is not available"
                : id(to).equals(id(me)) ? "You can't message yourself"
                : p("message_text").trim().isEmpty() ? "Please write a message first"
                : "no_one".equals(s(to, "message_settings")) ? s(to, "first_name") + " does not accept messages"
                : "profile_followings".equals(s(to, "message_settings")) && !follows(id(to), "profile", id(me)) ? s(to, "first_name") + " only accepts messages from people they follow"
                : "";
        // Built by hand rather than with ok or fail, but with the same three fields.
        out.addProperty("flagStatus", error.isEmpty() ? "1" : "0");
        out.addProperty("msg", error.isEmpty() ? "Success" : "");
        out.addProperty("error", error);
        if (error.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("id", db.nextId("messages", "id"));
            m.addProperty("from", id(me));
            m.addProperty("to", id(to));
            m.addProperty("text", p("message_text").trim());
            m.addProperty("sent", Backend.date(System.currentTimeMillis()));
            db.t("messages").add(m);
            notify(id(to), "message", "message", id(m));
        }
        return out;
    }

    private JsonObject search() {
        String q = p("search").trim();
        // Only the first page of an "all" search with text is counted. The count is kept under the
        // spelling first searched, matched ignoring case.
        if (!q.isEmpty() && offset() == 0 && "all".equals(p("type"))) {
            JsonObject top = db.t("top_searches").stream().filter(x -> s(x, "text").equalsIgnoreCase(q)).findFirst().orElse(null);
            if (top == null) {
                top = new JsonObject();
                top.addProperty("text", q);
                db.t("top_searches").add(top);
            }
            top.addProperty("count", String.valueOf(num(top, "count") + 1));
        }
        String[][] sections = {{"songs", "songsCount"}, {"artists", "artistsCount"}, {"movies", "moviesCount"}, {"series", "seriesCount"},
                {"albums", "albumsCount"}, {"playlists", "playlistsCount"}, {"members", "membersCount"}, {"videos", "videosCount"}};
        // A single type returns one paged "collection"; "all" returns every section, each with its
        // full match count and one page of matches.
        if (!"all".equals(p("type"))) {
            List<JsonObject> found = found(p("type"), q);
            return put(put(ok(""), "type", p("type")), "collection", array(page(found.stream())));
        }
        JsonObject out = ok("");
        for (String[] sec : sections) {
            List<JsonObject> found = found(sec[0], q);
            out.addProperty(sec[1], String.valueOf(found.size()));
            out.add(sec[0], array(page(found.stream())));
        }
        return out;
    }

    private List<JsonObject> found(String type, String q) {
        Stream<JsonObject> out;
        switch (type) {
            case "songs": case "videos": case "albums": case "ringtones": {
                // The row type is the plural section name minus its last letter: "songs" gives
                // "song", "ringtones" gives "ringtone".
                String kind = type.substring(0, type.length() - 1);
                out = db.t("content").stream().filter(c -> kind.equals(s(c, "type")) && matches(q, s(c, "title"), pageTitle(c), s(c, "genre"))).map(this::contentView);
                break;
            }
            case "artists":
                // Only artists who have their own page are found, by page title or by name.
                out = people().filter(u -> "artist".equals(s(u, "role")) && ownPage(u) != null && matches(q, s(ownPage(u), "title"), s(u, "first_name") + " " + s(u, "last_name"))).map(this::userView);
                break;
            case "members":
                out = people().filter(u -> "member".equals(s(u, "role")) && matches(q, s(u, "first_name") + " " + s(u, "last_name"))).map(this::userView);
                break;
            case "movies": case "series":
                // "movies" and "series" search pages of type movies and tv_series by title and
                // tags.
                out = pages(type.equals("movies") ? "movies" : "tv_series").filter(f -> matches(q, s(f, "title"), s(f, "tags"))).map(this::pageUser);
                break;
            case "playlists":
                out = db.t("playlists").stream().filter(x -> matches(q, s(x, "title"), s(x, "description"))).map(this::playlistView);
                break;
            default:
                out = Stream.empty();
        }
        return out.collect(Collectors.toList());
    }

    private JsonObject discover() {
        JsonObject out = ok("");
        out.addProperty("interstitial_ads", db.config.get("interstitial_ads").getAsInt());
        // Each section is built only when the request names its limit param; n turns a non-numeric
        // limit into 10 and a negative one into 0.
        if (p.containsKey("limit_playlists")) {
            list(out, "playlists", db.t("playlists").stream().filter(x -> "1".equals(s(x, "featured"))).limit(n("limit_playlists")).map(this::playlistView).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_newarrival")) {
            list(out, "new_arrivals", contentList("song", "recent").limit(n("limit_newarrival")).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_tophits")) {
            list(out, "topHits", contentList("song", "top").limit(n("limit_tophits")).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_videos")) {
            list(out, "videos", contentList("video", "recent").filter(c -> "video".equals(s(c, "video_type"))).limit(n("limit_videos")).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_movies")) {
            list(out, "movies", pages("movies").limit(n("limit_movies")).map(this::pageUser).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_tvseries")) {
            list(out, "tv_series", pages("tv_series").limit(n("limit_tvseries")).map(this::pageUser).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_artists")) {
            list(out, "artists", people().filter(u -> "artist".equals(s(u, "role")) && ownPage(u) != null)
                    .sorted(Comparator.comparingLong((JsonObject u) -> followers("fanpage", id(ownPage(u))).count()).reversed()).limit(n("limit_artists")).map(this::userView).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_activemem")) {
            // Members are ranked by the newest date of their plays, likes, activities or comments,
            // falling back to their sign-up date.
            list(out, "active_members", people().filter(u -> "member".equals(s(u, "role")))
                    .sorted(Comparator.comparing(this::lastActive).reversed()).limit(n("limit_activemem")).map(this::userView).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_blog")) {
            list(out, "blogs", db.t("blogs").stream().sorted(Comparator.comparing((JsonObject b) -> s(b, "post_date")).reversed()).limit(n("limit_blog")).collect(Collectors.toList()));
        }
        if (p.containsKey("nearbyFriends_limit")) {
            list(out, "nearby_people", nearby(p("lat"), p("lon")).stream().limit(n("nearbyFriends_limit")).collect(Collectors.toList()));
        }
        if (p.containsKey("limit_messages")) {
            list(out, "messages", threads().limit(n("limit_messages")).collect(Collectors.toList()));
        }
        return out;
    }

    private JsonObject findFriends() {
        JsonArray friends = new JsonArray(), others = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        // ids is comma-separated; each id is trimmed, and one repeated ignoring case is handled
        // once.
        for (String raw : p("ids").split(",")) {
            String idv = raw.trim();
            if (idv.isEmpty() || !seen.add(idv.toLowerCase())) {
                continue;
            }
            // Facebook ids are matched against fb_id; all other types go through userBy as emails
            // or mobile numbers.
            JsonObject u = "facebook".equals(p("type")) ? db.find("users", "fb_id", idv) : userBy(idv);
            // Found users other than the caller, guests and blocked users become friends. Unknown
            // ids, outside Facebook, become invite entries; all remaining ids are dropped.
            if (u != null && !id(u).equals(id(me)) && !guest(u) && !"1".equals(s(u, "blocked"))) {
                JsonObject view = userView(u);
                view.addProperty("email", s(u, "email"));
                friends.add(view);
            } else if (u == null && !"facebook".equals(p("type"))) {
                JsonObject stranger = new JsonObject();
                stranger.addProperty("email", idv.contains("@") ? idv : digits(idv));
                stranger.addProperty("first_name", "");
                stranger.addProperty("last_name", "");
                stranger.addProperty("profile_pic", HOST + "thumbs/default-profile.png");
                stranger.addProperty("invite_message", s(me, "first_name") + " invites you to Garrorio: " + HOST);
                stranger.addProperty("type", "member");
                stranger.addProperty("isAlreadyFollowed", "0");
                stranger.addProperty("hisOwn", "0");
                others.add(stranger);
            }
        }
        return put(put(ok(""), "friends", friends), "not_friends", others);
    }

    private JsonObject decodeLink() {
        String link = p("link");
        int at = link.indexOf("streaming.example/");
        // The part after the host is split on "/", "?" and "#". Example: "song/42?x=1" gives
        // ["song", "42", "x=1"], so the area is "song" and the id "42".
        String[] seg = at < 0 ? new String[0] : link.substring(at + "streaming.example/".length()).split("[/?#]");
        // Without at least two segments area and id stay empty, which ends in the default failure.
        String area = seg.length > 1 ? seg[0] : "", id = seg.length > 1 ? seg[1] : "";
        JsonObject item = new JsonObject();
        switch (area) {
            case "profile":
                // In every checked case a missing target clears area, which turns the reply into a
                // failure with an empty content_info.
                if (user(id) == null) {
                    area = "";
                }
                item.addProperty("userid", id);
                break;
            case "album":
                if (content(id) == null) {
                    area = "";
                }
                item.addProperty("album_id", id);
                break;
            case "season":
                if (db.find("seasons", "se_id", id) == null) {
                    area = "";
                }
                item.addProperty("season_id", id);
                break;
            case "fanpage": {
                JsonObject f = db.find("fanpages", "id", id);
                if (f == null) {
                    area = "";
                }
                item.addProperty("fan_page_id", id);
                item.addProperty("page_type", s(f, "page_type"));
                break;
            }
            case "playlist": {
                JsonObject pl = db.find("playlists", "id", id);
                if (pl == null) {
                    area = "";
                } else {
                    item = playlistView(pl);
                }
                break;
            }
            case "song":
            case "video":
                if (content(id) == null) {
                    area = "";
                } else {
                    item = contentView(content(id));
                }
                break;
            // Referral codes are passed on without any lookup.
            case "refer":
                item.addProperty("referral_code", id);
                break;
            case "blog": {
                JsonObject b = db.find("blogs", "ID", id);
                if (b == null) {
                    area = "";
                }
                item.addProperty("blog", s(b, "post_link"));
                break;
            }
            default:
                area = "";
        }
        JsonObject out = area.isEmpty() ? fail("This link can't be opened") : ok("");
        out.addProperty("content_area", area);
        return list(out, "content_info", area.isEmpty() ? List.of() : List.of(item));
    }

    // endregion
    // region ---- views (what the app's models read) ----

    private JsonObject self(JsonObject u, String token) {
        // The user view plus the account's own fields and the token, used for sign-in and
        // getUserData replies.
        JsonObject o = userView(u);
        o.addProperty("flagStatus", "1");
        o.addProperty("msg", "");
        o.addProperty("token", token);
        for (String k : new String[]{"email", "mobile", "credits", "subscribed", "gcm_push", "locate", "email_settings", "message_settings", "fb_id"}) {
            o.addProperty(k, s(u, k));
        }
        return o;
    }

    /** A user as the User model reads it; artists and channels carry their page. */
    private JsonObject userView(JsonObject u) {
        JsonObject o = new JsonObject();
        String uid = id(u);
        JsonObject page = ownPage(u);
        String name = (s(u, "first_name") + " " + s(u, "last_name")).trim();
        o.addProperty("userid", uid);
        o.addProperty("id", uid);
        for (String k : new String[]{"first_name", "last_name", "profile_pic", "role", "status", "country", "artistBio", "latitude", "longitude"}) {
            o.addProperty(k, s(u, k));
        }
        // type is the user's role only when an own page exists; anyone else appears as "member".
        o.addProperty("type", page != null ? s(u, "role") : "member");
        o.addProperty("fanpageid", s(page, "id"));
        o.addProperty("fan_page_id", s(page, "id"));
        o.addProperty("fanpagetitle", page != null ? s(page, "title") : name);
        o.addProperty("UserTitle", page != null ? s(page, "title") : name);
        o.addProperty("cover", page != null ? s(page, "cover") : s(u, "profile_pic"));
        // Artists and channels count the followers of their page; everyone else counts profile
        // followers.
        long count = page != null ? followers("fanpage", s(page, "id")).count() : followers("profile", uid).count();
        o.addProperty("followersCount", String.valueOf(count));
        // Follows are checked against the page when there is one, else the profile; with no
        // session both flags are "0".
        o.addProperty("isAlreadyFollowed", me != null && follows(id(me), page != null ? "fanpage" : "profile", page != null ? s(page, "id") : uid) ? "1" : "0");
        o.addProperty("hisOwn", me != null && uid.equals(id(me)) ? "1" : "0");
        // Title of the content of the user's newest song play, or empty when there is none.
        JsonObject last = db.t("plays").stream().filter(x -> s(x, "user").equals(uid) && "song".equals(s(x, "type")))
                .max(Comparator.comparing((JsonObject x) -> s(x, "date"))).map(x -> content(s(x, "id"))).orElse(null);
        o.addProperty("recentPlayed", s(last, "title"));
        long plays = db.t("plays").stream().filter(x -> s(x, "user").equals(uid)).count();
        // Example: 3 followers and 12 plays of any type give "3 Followers | 12 Plays".
        o.addProperty("followersAndPlays", count + " Followers | " + plays + " Plays");
        return o;
    }

    /** A page (movie, series, channel, artist) in the User/Movies shape the lists read. */
    private JsonObject pageUser(JsonObject f) {
        // Puts a page in user form: userid is the owner, id the page, first_name the title and the
        // cover also stands as profile_pic.
        JsonObject o = new JsonObject();
        o.addProperty("userid", s(f, "owner"));
        o.addProperty("id", id(f));
        o.addProperty("first_name", s(f, "title"));
        o.addProperty("last_name", "");
        o.addProperty("fanpageid", id(f));
        o.addProperty("fan_page_id", id(f));
        o.addProperty("fanpagetitle", s(f, "title"));
        o.addProperty("UserTitle", s(f, "title"));
        o.addProperty("cover", s(f, "cover"));
        o.addProperty("profile_pic", s(f, "cover"));
        o.addProperty("type", s(f, "page_type"));
        o.addProperty("status", s(f, "bio"));
        o.addProperty("artistBio", s(f, "bio"));
        o.addProperty("followersCount", String.valueOf(followers("fanpage", id(f)).count()));
        o.addProperty("isAlreadyFollowed", me != null && follows(id(me), "fanpage", id(f)) ? "1" : "0");
        o.addProperty("hisOwn", me != null && s(f, "owner").equals(id(me)) ? "1" : "0");
        return o;
    }

    private JsonObject contentView(JsonObject c) {
        JsonObject o = new JsonObject();
        String cid = id(c), type = s(c, "type");
        JsonObject page = db.find("fanpages", "id", s(c, "fanpage"));
        // Videos stream as .mp4; every other type, albums included, as .mp3.
        String media = HOST + "media/" + cid + ("video".equals(type) ? ".mp4" : ".mp3");
        o.addProperty("id", cid);
        o.addProperty("type", type);
        for (String k : new String[]{"video_type", "title", "thumbnail", "length", "views", "isopen", "price", "album_id", "season_id", "release_date", "date_added", "embeded_code"}) {
            o.addProperty(k, s(c, k));
        }
        if (me != null && purchased(me, c)) {
            // isopen tells the app whether the item is unlocked for this user (ContentUtils.unlockContent).
            o.addProperty("isopen", "1");
        }
        o.addProperty("cover", s(c, "thumbnail"));
        o.addProperty("artist", s(page, "title"));
        o.addProperty("artist_name", s(page, "title"));
        o.addProperty("fanpagetitle", s(page, "title"));
        o.addProperty("page_type", s(page, "page_type"));
        o.addProperty("artistBio", s(page, "bio"));
        o.addProperty("userId", s(page, "id"));
        o.addProperty("userid", s(page, "owner"));
        o.addProperty("primary_genre", s(c, "genre"));
        o.addProperty("description", s(c, "description").isEmpty() ? s(c, "title") + " by " + s(page, "title") : s(c, "description"));
        o.addProperty("linkUrl", media);
        o.addProperty("streamLink", media);
        // The content id in Base64. Example: id "12" gives "MTI=".
        o.addProperty("downloadUrl", HOST + "mobile/download/" + Base64.getEncoder().encodeToString(cid.getBytes(StandardCharsets.UTF_8)));
        o.addProperty("shareUrl", link(type, cid));
        o.addProperty("deepLink", "android-app://com.garrorio.android/https/" + link(type, cid).substring(8));
        o.addProperty("song_id", "song".equals(type) ? cid : "");
        o.addProperty("video_id", "video".equals(type) ? cid : "");
        o.addProperty("likes", String.valueOf(likes(type, cid)));
        o.addProperty("liked", liked(type, cid) ? "1" : "0");
        // the app's convention: "0" for content the member has reposted, "1" for content he has not
        o.addProperty("reposted", me != null && relation("reposts", type, cid) != null ? "0" : "1");
        // Counts comments stored under the content's own type, which canon ensures when they are
        // posted.
        o.addProperty("comments_count", String.valueOf(db.t("comments").stream().filter(x -> s(x, "type").equals(type) && s(x, "type_id").equals(cid)).count()));
        o.addProperty("isPurchased", me != null && purchased(me, c) ? "1" : "0");
        if ("album".equals(type)) {
            o.addProperty("songsCount", String.valueOf(db.t("content").stream().filter(x -> "song".equals(s(x, "type")) && s(x, "album_id").equals(cid)).count()));
        }
        return o;
    }

    private JsonObject playlistView(JsonObject pl) {
        JsonObject o = new JsonObject();
        String pid = id(pl);
        o.addProperty("id", pid);
        for (String k : new String[]{"title", "playType", "cover", "description"}) {
            o.addProperty(k, s(pl, k));
        }
        // Counts stored ids, including ones whose content no longer exists.
        o.addProperty("songsCount", String.valueOf(pl.getAsJsonArray("items").size()));
        o.addProperty("user_id", s(pl, "owner"));
        o.addProperty("likes", String.valueOf(likes("playlist", pid)));
        o.addProperty("liked", liked("playlist", pid) ? "1" : "0");
        o.addProperty("shareUrl", link("playlist", pid));
        o.addProperty("deepLink", "android-app://com.garrorio.android/https/" + link("playlist", pid).substring(8));
        // "1" on real playlists and "0" on the built-in liked one.
        o.addProperty("operations", "1");
        return o;
    }

    /** The built-in playlist of what a user liked; its id starts with like_my_playlist. */
    private JsonObject likedPlaylist(String uid, String kind) {
        JsonObject o = new JsonObject();
        // The uid suffix only labels the id; getPlaylistData always reads the session user's likes
        // for such an id.
        o.addProperty("id", ("Video".equals(kind) ? "like_my_playlist_video_" : "like_my_playlist_") + uid);
        o.addProperty("title", "Video".equals(kind) ? "Liked Videos" : "Liked Songs");
        o.addProperty("playType", kind);
        o.addProperty("cover", HOST + "thumbs/liked-" + kind.toLowerCase() + ".png");
        o.addProperty("description", "");
        o.addProperty("songsCount", String.valueOf(likedContent(uid, kind).size()));
        o.addProperty("user_id", uid);
        o.addProperty("likes", "0");
        o.addProperty("liked", "0");
        o.addProperty("shareUrl", "");
        o.addProperty("operations", "0");
        return o;
    }

    private List<JsonObject> userPlaylists(String uid, String kind) {
        List<JsonObject> out = new ArrayList<>();
        // Only the session user, when not a guest, sees their own liked playlist.
        if (me != null && uid.equals(id(me)) && !guest(me)) {
            out.add(likedPlaylist(uid, kind));
        }
        db.t("playlists").stream().filter(x -> s(x, "owner").equals(uid) && kind.equals(s(x, "playType"))).map(this::playlistView).forEach(out::add);
        return out;
    }

    private List<JsonObject> likedContent(String uid, String kind) {
        // Newest likes first; only likes on content types count, albums are left out, and
        // mediaKind splits videos from audio.
        return db.t("likes").stream().filter(l -> s(l, "user").equals(uid)).sorted(Comparator.comparing((JsonObject l) -> s(l, "date")).reversed())
                .map(l -> CONTENT_TYPES.contains(s(l, "type")) ? content(s(l, "id")) : null)
                .filter(c -> c != null && !"album".equals(s(c, "type")) && mediaKind(c).equals(kind)).collect(Collectors.toList());
    }

    private JsonObject fanpageView(JsonObject f) {
        JsonObject o = pageUser(f);
        String fid = id(f), kind = s(f, "page_type");
        o.addProperty("title", s(f, "title"));
        o.addProperty("alias", link("fanpage", fid));
        o.addProperty("deepLink", "android-app://com.garrorio.android/https/" + link("fanpage", fid).substring(8));
        o.addProperty("bio", s(f, "bio"));
        o.addProperty("tags", s(f, "tags"));
        o.addProperty("page_type", kind);
        // Movie pages are rated through their main_video row as "video", series pages as
        // "tvseries" under the page id, and all other pages as "fanpage".
        String rateType = "movies".equals(kind) ? "video" : "tv_series".equals(kind) ? "tvseries" : "fanpage";
        String rateId = "movies".equals(kind) ? s(f, "main_video") : fid;
        o.addProperty("forRateId", rateId);
        o.addProperty("likes", String.valueOf(likes(rateType, rateId)));
        o.addProperty("liked", liked(rateType, rateId) ? "1" : "0");
        o.addProperty("commentsCount", String.valueOf(db.t("comments").stream().filter(c -> "fanpage".equals(s(c, "type")) && s(c, "type_id").equals(fid)).count()));
        o.addProperty("fanpageFollowersCount", s(o, "followersCount"));
        // The page's content, newest first, so recentSongs is its five newest songs.
        List<JsonObject> own = db.t("content").stream().filter(c -> s(c, "fanpage").equals(fid)).sorted(Comparator.comparing((JsonObject c) -> s(c, "date_added")).reversed())
                .collect(Collectors.toList());
        o.addProperty("songsplays", String.valueOf(own.stream().filter(c -> "song".equals(s(c, "type"))).mapToInt(c -> num(c, "views")).sum()));
        o.addProperty("videosplays", String.valueOf(own.stream().filter(c -> "video".equals(s(c, "type"))).mapToInt(c -> num(c, "views")).sum()));
        list(o, "recentSongs", own.stream().filter(c -> "song".equals(s(c, "type"))).limit(5).map(this::contentView).collect(Collectors.toList()));
        list(o, "artistSongs", own.stream().filter(c -> "song".equals(s(c, "type"))).map(this::contentView).collect(Collectors.toList()));
        list(o, "artistVideos", own.stream().filter(c -> "video".equals(s(c, "type"))).map(this::contentView).collect(Collectors.toList()));
        list(o, "artistAlbums", own.stream().filter(c -> "album".equals(s(c, "type"))).map(this::contentView).collect(Collectors.toList()));
        list(o, "artistEvents", db.t("events").stream().filter(e -> s(e, "fanpage").equals(fid)).map(this::event).collect(Collectors.toList()));
        list(o, "followers", followers("fanpage", fid).limit(10).map(this::userView).collect(Collectors.toList()));
        if ("channel".equals(kind)) {
            // For a channel, lists the pages whose channel field names it, in a tvseries item
            // shape.
            list(o, "chennalTvSeries", db.t("fanpages").stream().filter(x -> s(x, "channel").equals(fid)).map(x -> {
                JsonObject c = new JsonObject();
                c.addProperty("id", id(x));
                c.addProperty("type", "tvseries");
                c.addProperty("title", s(x, "title"));
                c.addProperty("fanpagetitle", s(x, "title"));
                c.addProperty("sub_fanpageid", id(x));
                c.addProperty("sub_cover", s(x, "cover"));
                c.addProperty("thumbnail", s(x, "cover"));
                c.addProperty("cover", s(x, "cover"));
                return c;
            }).collect(Collectors.toList()));
        }
        if ("tv_series".equals(kind)) {
            list(o, "seasons", db.t("seasons").stream().filter(se -> s(se, "fanpage").equals(fid)).map(this::seasonView).collect(Collectors.toList()));
            // series_data and movie_data are copied from the page row as stored, or JSON null when
            // the row has none.
            o.add("series_data", f.get("series_data"));
        }
        if ("movies".equals(kind)) {
            o.add("movie_data", f.get("movie_data"));
        }
        return o;
    }

    private JsonObject seasonView(JsonObject se) {
        JsonObject o = new JsonObject();
        String sid = s(se, "se_id");
        for (String k : new String[]{"se_id", "se_title", "se_description", "se_cast", "se_date_added", "cover"}) {
            o.addProperty(k, s(se, k));
        }
        o.addProperty("likes", String.valueOf(likes("season", sid)));
        o.addProperty("isliked", liked("season", sid) ? "1" : "0");
        o.addProperty("commentsCount", String.valueOf(db.t("comments").stream().filter(c -> "season".equals(s(c, "type")) && s(c, "type_id").equals(sid)).count()));
        o.addProperty("shareUrl", link("season", sid));
        o.addProperty("deepLink", "android-app://com.garrorio.android/https/" + link("season", sid).substring(8));
        JsonObject page = db.find("fanpages", "id", s(se, "fanpage"));
        // series_data comes from the season's page, or an empty object when that page is gone.
        o.add("series_data", page == null ? new JsonObject() : page.get("series_data"));
        return list(o, "artistVideos", db.t("content").stream().filter(c -> s(c, "season_id").equals(sid)).map(this::contentView).collect(Collectors.toList()));
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject o = new JsonObject();
        JsonObject u = user(s(c, "user"));
        o.addProperty("id", id(c));
        o.addProperty("comment", s(c, "comment"));
        // Sent as relative time text from ago, not as the stored date.
        o.addProperty("date", ago(s(c, "date")));
        o.addProperty("user_id", s(c, "user"));
        o.addProperty("first_name", s(u, "first_name"));
        o.addProperty("last_name", s(u, "last_name"));
        o.addProperty("profile_pic", s(u, "profile_pic"));
        o.addProperty("likes", String.valueOf(likes("comment", id(c))));
        o.addProperty("liked", liked("comment", id(c)) ? "1" : "0");
        return o;
    }

    private JsonObject event(JsonObject e) {
        // A copy, so adding the link and shortening start_date to its first 10 characters never
        // changes the stored row.
        JsonObject o = e.deepCopy();
        o.addProperty("link", HOST + "event/" + id(e));
        o.addProperty("start_date", s(e, "start_date").length() >= 10 ? s(e, "start_date").substring(0, 10) : s(e, "start_date"));
        return o;
    }

    private JsonObject radio(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "frequency", "thumbnail"}) {
            o.addProperty(k, s(r, k));
        }
        o.addProperty("streamlink", HOST + "media/radio-" + id(r) + ".mp3");
        o.addProperty("isopen", "1");
        o.addProperty("linkUrl", HOST + "radio/" + id(r));
        return o;
    }

    private JsonObject notificationView(JsonObject n) {
        JsonObject from = user(s(n, "from"));
        // A sender who owns a page is shown as that page, with the page id and title.
        JsonObject page = ownPage(from);
        String type = s(n, "type"), sub = s(n, "sub_type");
        JsonObject o = new JsonObject();
        o.addProperty("id", id(n));
        o.addProperty("userid", page != null ? id(page) : id(from));
        o.addProperty("notification_type", page != null ? "fanpage" : "profile");
        o.addProperty("user_notifier", page != null ? s(page, "title") : (s(from, "first_name") + " " + s(from, "last_name")).trim());
        o.addProperty("profile_pic", s(from, "profile_pic"));
        o.addProperty("sub_type", sub);
        o.addProperty("type", "fanpage".equals(type) ? "page" : type);
        // The fragment begins with a space; an unknown sub_type gives itself followed by a space.
        o.addProperty("message", " " + ("like".equals(sub) ? "liked your " : "follow".equals(sub) ? "started following your "
                : "comment".equals(sub) ? "commented on your " : "repost".equals(sub) ? "reposted your " : "dedicate".equals(sub) ? "dedicated a "
                : "message".equals(sub) ? "sent you a " : sub + " "));
        JsonObject content = new JsonObject();
        content.addProperty("id", s(n, "type_id"));
        content.addProperty("type", type);
        content.addProperty("title", titleOf(type, s(n, "type_id")));
        o.add("content", content);
        o.addProperty("time_ago", ago(s(n, "date")));
        // A notification about a comment links to the item that was commented on, not to the
        // comment.
        JsonObject comment = "comment".equals(type) ? db.find("comments", "id", s(n, "type_id")) : null;
        o.addProperty("notf_url", "message".equals(type) || "profile".equals(type) ? link("profile", id(from))
                : comment != null ? link(s(comment, "type"), s(comment, "type_id")) : link(type, s(n, "type_id")));
        o.addProperty("read", s(n, "read"));
        return o;
    }

    /** One feed entry (NewsFeed): who did what to which item; null once the item is gone. */
    private JsonObject feedItem(JsonObject a) {
        JsonObject u = user(s(a, "user"));
        String type = s(a, "type"), tid = s(a, "type_id");
        JsonObject info;
        // Content, playlist and fanpage activities describe their item; any other type, such as
        // profile or status, takes type_id as a user id.
        if (CONTENT_TYPES.contains(type)) {
            info = content(tid) == null ? null : contentView(content(tid));
        } else if ("playlist".equals(type)) {
            JsonObject pl = db.find("playlists", "id", tid);
            info = pl == null ? null : playlistView(pl);
        } else if ("fanpage".equals(type)) {
            JsonObject f = db.find("fanpages", "id", tid);
            info = f == null ? null : pageUser(f);
            if (info != null) {
                info.addProperty("title", s(f, "title"));
                info.addProperty("thumbnail", s(f, "cover"));
                info.addProperty("description", s(f, "bio"));
            }
        } else {
            JsonObject who = user(tid);
            info = who == null ? null : userView(who);
            if (info != null) {
                info.addProperty("title", (s(who, "first_name") + " " + s(who, "last_name")).trim());
                info.addProperty("thumbnail", s(who, "profile_pic"));
                info.addProperty("description", s(who, "status"));
            }
        }
        // null when the actor or the item is gone; callers filter these out.
        if (u == null || info == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id(a));
        o.addProperty("type", type);
        o.addProperty("sub_type", s(a, "sub_type"));
        o.addProperty("type_id", tid);
        o.addProperty("userid", id(u));
        o.addProperty("first_name", s(u, "first_name"));
        o.addProperty("last_name", s(u, "last_name"));
        o.addProperty("profile_pic", s(u, "profile_pic"));
        // The first 10 characters of the stored date, beside the relative time in "time".
        o.addProperty("date", s(a, "date").substring(0, 10));
        o.addProperty("time", ago(s(a, "date")));
        o.addProperty("title", s(info, "title"));
        o.addProperty("downloadUrl", s(info, "downloadUrl"));
        // Only albums carry songsCount in contentView; everything else reports "0".
        o.addProperty("songsCount", s(info, "songsCount").isEmpty() ? "0" : s(info, "songsCount"));
        o.add("content_info", info);
        o.add("userInfo", userView(u));
        return o;
    }

    private JsonObject dedicationView(JsonObject d) {
        // The content view with id kept as the content id and userInfo describing the sender; the
        // dedication's own id goes in userInfo.id.
        JsonObject o = contentView(content(s(d, "content_id")));
        JsonObject from = user(s(d, "from"));
        o.addProperty("id", s(d, "content_id"));
        JsonObject info = new JsonObject();
        info.addProperty("id", id(d));
        info.addProperty("userid", s(d, "from"));
        info.addProperty("first_name", s(from, "first_name"));
        info.addProperty("last_name", s(from, "last_name"));
        info.addProperty("profile_pic", s(from, "profile_pic"));
        o.add("userInfo", info);
        o.addProperty("date", ago(s(d, "date")));
        return o;
    }

    /** Conversations of the signed-in user, newest first (Messages.Threads). */
    private Stream<JsonObject> threads() {
        // Messages are walked newest first, and each other party is recorded once at their first
        // sight, so threads come ordered by their latest message.
        List<String> order = new ArrayList<>();
        db.t("messages").stream().filter(m -> (s(m, "from").equals(id(me)) || s(m, "to").equals(id(me))) && !deletedBy(m).contains(new JsonPrimitive(id(me))))
                .sorted(Comparator.comparing((JsonObject m) -> s(m, "sent")).thenComparing(m -> num(m, "id")).reversed())
                .forEach(m -> {
                    String other = s(m, "from").equals(id(me)) ? s(m, "to") : s(m, "from");
                    if (!order.contains(other)) {
                        order.add(other);
                    }
                });
        // Threads with users whose row is gone are skipped.
        return order.stream().filter(o -> user(o) != null).map(other -> {
            List<JsonObject> talk = conversation(other);
            JsonObject u = user(other);
            JsonObject o = new JsonObject();
            o.addProperty("t_userid", other);
            // conversation is oldest first, so its last element is the newest message.
            o.addProperty("last_message", s(talk.get(talk.size() - 1), "text"));
            // Unread counts only incoming messages not yet marked read.
            o.addProperty("unread", String.valueOf(talk.stream().filter(m -> s(m, "to").equals(id(me)) && !"1".equals(s(m, "read"))).count()));
            JsonObject info = new JsonObject();
            info.addProperty("userid", other);
            info.addProperty("user_id", other);
            info.addProperty("first_name", s(u, "first_name"));
            info.addProperty("last_name", s(u, "last_name"));
            info.addProperty("profile_pic", s(u, "profile_pic"));
            o.add("t_userinfo", info);
            return o;
        });
    }

    /** Messages between the signed-in user and another, oldest first, minus those the user deleted. */
    private List<JsonObject> conversation(String other) {
        // Ties on sent are broken by the numeric message id.
        return db.t("messages").stream().filter(m -> (s(m, "from").equals(id(me)) && s(m, "to").equals(other) || s(m, "to").equals(id(me)) && s(m, "from").equals(other))
                && !deletedBy(m).contains(new JsonPrimitive(id(me)))).sorted(Comparator.comparing((JsonObject m) -> s(m, "sent")).thenComparing(m -> num(m, "id")))
                .collect(Collectors.toList());
    }

    private static JsonArray deletedBy(JsonObject m) {
        // Creates the list on first access, so even a read adds an empty deleted_by array to the
        // row.
        if (!m.has("deleted_by")) {
            m.add("deleted_by", new JsonArray());
        }
        return m.getAsJsonArray("deleted_by");
    }

    private List<JsonObject> nearby(String lat, String lon) {
        double la, lo;
        try {
            // A missing or non-numeric position gives an empty list instead of an error.
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return List.of();
        }
        List<JsonObject> out = new ArrayList<>();
        // Only users who enabled locate and have a stored latitude are included, never the caller.
        people().filter(u -> "1".equals(s(u, "locate")) && !s(u, "latitude").isEmpty() && !id(u).equals(id(me))).forEach(u -> {
            double km = distance(la, lo, Double.parseDouble(s(u, "latitude")), Double.parseDouble(s(u, "longitude")));
            JsonObject v = userView(u);
            // Locale.ROOT keeps a dot as the decimal mark whatever the default locale is.
            v.addProperty("distance", String.format(java.util.Locale.ROOT, "%.1f", km));
            // km is kept only for sorting nearest first and is removed before the list is
            // returned.
            v.addProperty("km", km);
            out.add(v);
        });
        out.sort(Comparator.comparingDouble(v -> v.get("km").getAsDouble()));
        out.forEach(v -> v.remove("km"));
        return out;
    }

    private static double distance(double la1, double lo1, double la2, double lo2) {
        double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        // Haversine distance on a sphere of radius 6371 km. Example: one degree of latitude apart
        // gives about 111.2 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private JsonObject aryInfo() {
        JsonObject reg = db.find("ary", "user", id(me));
        JsonObject info = new JsonObject();
        // Without a registration the user's own mobile, name and email are shown, and
        // response_code is "404" instead of "200".
        info.addProperty("cell_no", reg != null ? s(reg, "cell_no") : s(me, "mobile"));
        info.addProperty("city", s(reg, "city"));
        info.addProperty("cnic", s(reg, "cnic"));
        info.addProperty("name", reg != null ? s(reg, "name") : (s(me, "first_name") + " " + s(me, "last_name")).trim());
        info.addProperty("address", s(reg, "address"));
        info.addProperty("email", reg != null ? s(reg, "email") : s(me, "email"));
        info.addProperty("response_code", reg != null ? "200" : "404");
        return info;
    }

    // endregion
    // region ---- lists and rankings ----

    /** Songs or videos in an order: recent, top, suggested (from followed pages and liked genres first). */
    private Stream<JsonObject> contentList(String kind, String order) {
        Stream<JsonObject> items = db.t("content").stream().filter(c -> kind.equals(s(c, "type")));
        if ("top".equals(order)) {
            items = items.sorted(Comparator.comparingInt(this::popularity).reversed());
        } else if ("suggested".equals(order)) {
            // Suggestions score 2 for a followed page plus 1 for a genre among the user's liked
            // content, so a followed page in another genre (2) ranks above an unfollowed page in a
            // liked genre (1). Ties go by popularity, and items already liked are left out.
            Set<String> genres = likedContent(id(me), "video".equals(kind) ? "Video" : "Audio").stream().map(c -> s(c, "genre")).collect(Collectors.toSet());
            items = items.filter(c -> !liked(kind, id(c))).sorted(Comparator.comparingInt((JsonObject c) -> (follows(id(me), "fanpage", s(c, "fanpage")) ? 2 : 0)
                    + (genres.contains(s(c, "genre")) ? 1 : 0)).thenComparingInt(this::popularity).reversed());
        } else {
            // Any other order, including "recent", is newest date_added first.
            items = items.sorted(Comparator.comparing((JsonObject c) -> s(c, "date_added")).reversed());
        }
        return items.map(this::contentView);
    }

    /** Songs ranked by plays in the window (weekly, monthly; alltime counts views), then by likes. */
    private Stream<JsonObject> chart(String window) {
        // The window sets the cutoff: 7 days for weekly, 30 for monthly, 36500 for anything else.
        // alltime ranks by the views field instead of counting play rows.
        long since = System.currentTimeMillis() - ("weekly".equals(window) ? 7L : "monthly".equals(window) ? 30L : 36500L) * 86400000L;
        String from = Backend.date(since);
        // Ties fall back to likes, then views, all highest first.
        return db.t("content").stream().filter(c -> "song".equals(s(c, "type")))
                .sorted(Comparator.comparingLong((JsonObject c) -> "alltime".equals(window) ? num(c, "views")
                        : db.t("plays").stream().filter(x -> s(x, "id").equals(id(c)) && s(x, "date").compareTo(from) >= 0).count())
                        .thenComparingLong(c -> likes("song", id(c))).thenComparingInt(c -> num(c, "views")).reversed())
                .map(this::contentView);
    }

    private int popularity(JsonObject c) {
        // Views plus ten per like. Example: 40 views and 3 likes give 70.
        return num(c, "views") + 10 * (int) likes(s(c, "type"), id(c));
    }

    private String lastActive(JsonObject u) {
        // The newest date among the user's plays, likes, activities and comments, compared as
        // strings; the sign-up date when there are none.
        return Stream.of("plays", "likes", "activities", "comments").flatMap(t -> db.t(t).stream()).filter(x -> s(x, "user").equals(id(u)))
                .map(x -> s(x, "date")).max(String::compareTo).orElse(s(u, "date"));
    }

    private Stream<JsonObject> people() {
        // Guests and blocked users are left out of every people list.
        return db.t("users").stream().filter(u -> !guest(u) && !"1".equals(s(u, "blocked")));
    }

    private Stream<JsonObject> pages(String kind) {
        return db.t("fanpages").stream().filter(f -> kind.equals(s(f, "page_type")));
    }

    private Stream<JsonObject> followers(String kind, String target) {
        // Newest follows first; follows whose user row is gone are dropped.
        return db.t("follows").stream().filter(f -> s(f, "kind").equals(kind) && s(f, "target").equals(target))
                .sorted(Comparator.comparing((JsonObject f) -> s(f, "date")).reversed()).map(f -> user(s(f, "user"))).filter(u -> u != null);
    }

    // endregion
    // region ---- state helpers ----

    JsonObject content(String id) {
        return db.find("content", "id", id);
    }

    private JsonObject user(String id) {
        return db.find("users", "userid", id);
    }

    private JsonObject ownPage(JsonObject u) {
        // Only artist and channel users have a page, and its page_type must equal their role.
        if (u == null || !s(u, "role").matches("artist|channel")) {
            return null;
        }
        return db.t("fanpages").stream().filter(f -> s(f, "owner").equals(id(u)) && s(f, "page_type").equals(s(u, "role"))).findFirst().orElse(null);
    }

    boolean canDownload(JsonObject u, JsonObject c) {
        // Open content, a purchase of the item or of its album, or an active subscription each
        // allow a download.
        return "1".equals(s(c, "isopen")) || purchased(u, c) || "1".equals(s(u, "subscribed"));
    }

    private boolean purchased(JsonObject u, JsonObject c) {
        // Buying an album counts for each of its songs: a purchase of type album whose id equals
        // the item's album_id.
        return db.t("purchases").stream().anyMatch(x -> s(x, "user").equals(id(u)) && (s(x, "id").equals(id(c)) || s(x, "id").equals(s(c, "album_id")) && "album".equals(s(x, "type"))));
    }

    private boolean follows(String user, String kind, String target) {
        return db.t("follows").stream().anyMatch(f -> s(f, "user").equals(user) && s(f, "kind").equals(kind) && s(f, "target").equals(target));
    }

    private long likes(String type, String id) {
        return db.t("likes").stream().filter(l -> s(l, "type").equals(type) && s(l, "id").equals(id)).count();
    }

    private boolean liked(String type, String id) {
        // Without a session nothing counts as liked.
        return me != null && relation("likes", type, id) != null;
    }

    /** The signed-in user's row in likes or reposts for an item. */
    private JsonObject relation(String table, String type, String id) {
        return db.t(table).stream().filter(l -> s(l, "user").equals(id(me)) && s(l, "type").equals(type) && s(l, "id").equals(id)).findFirst().orElse(null);
    }

    /** A content item is rated and commented under its own type, whatever type the client sent. */
    private String canon(String type, String id) {
        JsonObject c = content(id);
        return c != null && CONTENT_TYPES.contains(type) ? s(c, "type") : type;
    }

    private boolean exists(String type, String id) {
        // Anything with a non-empty title exists; comments are also found by their row.
        return !titleOf(type, id).isEmpty() || "comment".equals(type) && db.find("comments", "id", id) != null;
    }

    private String titleOf(String type, String id) {
        if (CONTENT_TYPES.contains(type)) {
            return s(content(id), "title");
        }
        switch (type) {
            case "playlist": return s(db.find("playlists", "id", id), "title");
            case "comment": return s(db.find("comments", "id", id), "comment");
            case "season": return s(db.find("seasons", "se_id", id), "se_title");
            case "fanpage": case "tvseries": return s(db.find("fanpages", "id", id), "title");
            // Profile, status and profile_pic items are users, titled by their full name.
            case "profile": case "status": case "profile_pic": return (s(user(id), "first_name") + " " + s(user(id), "last_name")).trim();
            default: return "";
        }
    }

    private String ownerOf(String type, String id) {
        if (CONTENT_TYPES.contains(type)) {
            return s(db.find("fanpages", "id", s(content(id), "fanpage")), "owner");
        }
        switch (type) {
            case "playlist": return s(db.find("playlists", "id", id), "owner");
            case "comment": return s(db.find("comments", "id", id), "user");
            case "season": return s(db.find("fanpages", "id", s(db.find("seasons", "se_id", id), "fanpage")), "owner");
            case "fanpage": case "tvseries": return s(db.find("fanpages", "id", id), "owner");
            // For profile-like types the id is the user, so the id itself is the owner; notify
            // then checks that such a user exists.
            default: return id;
        }
    }

    private String pageTitle(JsonObject c) {
        return s(db.find("fanpages", "id", s(c, "fanpage")), "title");
    }

    private static String mediaKind(JsonObject c) {
        return "video".equals(s(c, "type")) ? "Video" : "Audio";
    }

    /** A new row in a table, stamped with the signed-in user and now. */
    private JsonObject record(String table, String key, String value) {
        JsonObject o = new JsonObject();
        // Stamps user and date; dedications and notifications remove user afterwards because they
        // use from and to.
        o.addProperty("user", id(me));
        o.addProperty(key, value);
        o.addProperty("date", Backend.date(System.currentTimeMillis()));
        db.t(table).add(o);
        return o;
    }

    /** The signed-in user's one row in a table, created or updated. */
    private JsonObject upsert(String table, String key, String value) {
        JsonObject o = db.find(table, "user", id(me));
        if (o == null) {
            o = record(table, key, value);
        }
        // Needed for an existing row; for a new one record has already set the same value.
        o.addProperty(key, value);
        return o;
    }

    private void activity(String type, String sub, String typeId) {
        JsonObject a = record("activities", "type", type);
        a.addProperty("id", db.nextId("activities", "id"));
        a.addProperty("sub_type", sub);
        a.addProperty("type_id", typeId);
    }

    private void notify(String to, String sub, String type, String typeId) {
        // Nobody is notified of their own actions, or when the owner is empty or unknown.
        if (to.isEmpty() || to.equals(id(me)) || user(to) == null) {
            return;
        }
        JsonObject n = record("notifications", "to", to);
        n.remove("user");
        n.addProperty("id", db.nextId("notifications", "id"));
        n.addProperty("from", id(me));
        n.addProperty("sub_type", sub);
        n.addProperty("type", type);
        n.addProperty("type_id", typeId);
        n.addProperty("read", "0");
    }

    private static String link(String type, String id) {
        // Content types collapse to the album, song or video areas, so a "movie" links under
        // video; "tvseries" links under fanpage.
        String area = CONTENT_TYPES.contains(type) ? ("album".equals(type) ? "album" : "song".equals(type) ? "song" : "video")
                : "tvseries".equals(type) ? "fanpage" : type;
        return HOST + area + "/" + id;
    }

    private static String ago(String date) {
        // Future dates count as 0 seconds and so show "just now".
        long s = Math.max(0, (System.currentTimeMillis() - Backend.millis(date)) / 1000);
        // Units are tried from the largest down, with a month taken as 30 days and a year as 365.
        // Example: 7200 s gives "2 hours ago", 90 s gives "1 minute ago", and under 60 s gives
        // "just now".
        long[] sizes = {31536000, 2592000, 86400, 3600, 60};
        String[] names = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++) {
            if (s >= sizes[i]) {
                long n = s / sizes[i];
                return n + " " + names[i] + (n == 1 ? "" : "s") + " ago";
            }
        }
        return "just now";
    }

    private static boolean matches(String q, String... fields) {
        String all = String.join(" ", fields).toLowerCase();
        // Every word of q must occur inside the joined fields, ignoring case. An empty q splits
        // into one empty word, which every text contains, so it matches everything.
        for (String word : q.toLowerCase().split("\\s+")) {
            if (!all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String digits(String v) {
        return v.replaceAll("\\D+", "");
    }

    private static String id(JsonObject o) {
        // userid wins over id and id over ID, so any row that has a userid field is identified by
        // it.
        String id = s(o, "userid");
        if (!id.isEmpty()) {
            return id;
        }
        id = s(o, "id");
        return id.isEmpty() ? s(o, "ID") : id;
    }

    private static boolean guest(JsonObject u) {
        return "guest".equals(s(u, "role"));
    }

    private static int num(JsonObject o, String key) {
        try {
            // 0 for a missing or non-integer value.
            return Integer.parseInt(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String p(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** The "emails" parameter: one address, or the app's list as it prints it, [a@x.example, b@y.example]. */
    private String[] emails() {
        return p("emails").split("[\\[\\],;\\s]+");
    }

    private int n(String key) {
        try {
            // Negative numbers become 0; a missing or non-numeric value becomes 10.
            return Math.max(0, Integer.parseInt(p(key)));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    private int limit() {
        // 10 rows unless the request sets limit.
        return p.containsKey("limit") ? n("limit") : 10;
    }

    private int offset() {
        return p.containsKey("offset") ? n("offset") : 0;
    }

    /** The slice the request's limit and offset ask for. */
    private <T> List<T> page(Stream<T> items) {
        // Skips offset rows, then keeps up to limit rows. Example: offset 20 with limit 10 returns
        // rows 20 to 29.
        return items.skip(offset()).limit(limit()).collect(Collectors.toList());
    }

    private static JsonArray strings(List<?> items) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(String.valueOf(x)));
        return a;
    }

    /**
     * Success shape: flagStatus "1", the message, and an empty error.
     */
    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("flagStatus", "1");
        o.addProperty("msg", msg);
        o.addProperty("error", "");
        return o;
    }

    /**
     * Failure shape: flagStatus "0", an empty msg, and the error text.
     */
    private static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("flagStatus", "0");
        o.addProperty("msg", "");
        o.addProperty("error", error);
        return o;
    }

    private static JsonObject put(JsonObject o, String key, String value) {
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject put(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    /**
     * A success reply holding the items as a JSON array under key.
     */
    private static JsonObject list(String key, List<JsonObject> items) {
        return list(ok(""), key, items);
    }

    private static JsonObject list(JsonObject o, String key, List<JsonObject> items) {
        o.add(key, array(items));
        return o;
    }

    // endregion
}
