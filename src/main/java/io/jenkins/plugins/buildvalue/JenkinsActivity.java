/*
 * Keeps signed-in users and recent downloads in static concurrent collections and renders them as
 * a hand-built JSON string, together with builds found by scanning every job the current user may
 * read. login, logout and noteDownload write the shared collections from any thread, while json
 * reads them and drops expired downloads as it goes. Nothing is persisted, so a restart begins
 * empty.
 */
package io.jenkins.plugins.buildvalue;

import hudson.model.Cause;
import hudson.model.Item;
import hudson.model.Job;
import hudson.model.Run;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import jenkins.model.Jenkins;

/**
 * Lightweight in-memory activity feed: who is logged in, builds in progress, and
 * recent downloads.
 *
 * <p>Nothing is persisted — a restart simply starts empty.</p>
 */
public final class JenkinsActivity {

    /** How long a noted download stays in the feed. */
    private static final long DOWNLOAD_WINDOW_MS = 20_000;

    /**
     * Maps user name to sign-in time; putIfAbsent in login keeps the first time, so repeated
     * authentications do not reset the "since" value.
     */
    private static final Map<String, Long> USERS = new ConcurrentHashMap<>();
    /**
     * The newest download sits at the head: addFirst together with the removeLast loop bounds the
     * deque to 40 entries.
     */
    private static final ConcurrentLinkedDeque<Download> DOWNLOADS = new ConcurrentLinkedDeque<>();

    private JenkinsActivity() {
    }

    /** Remember who signed in and when. */
    public static void login(String user) {
        // usable rejects null, blank, "anonymous" and "SYSTEM", so those never appear in the users
        // list.
        if (usable(user)) USERS.putIfAbsent(user, System.currentTimeMillis());
    }

    /** Forget a signed-out user. */
    public static void logout(String user) {
        if (user != null) USERS.remove(user);
    }

    /** Remember a recent download, keeping at most 40. */
    public static void noteDownload(String user, String path) {
        if (!usable(user) || path == null || path.isBlank()) return;
        DOWNLOADS.addFirst(new Download(user, path, System.currentTimeMillis()));
        while (DOWNLOADS.size() > 40) DOWNLOADS.removeLast();
    }

    /** Current activity snapshot, as a JSON object. */
    public static String json() {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder(512);
        sb.append("{\"ok\":true,\"preview\":false");
        sb.append(",\"uptime\":").append(q(ago(ManagementFactory.getRuntimeMXBean().getUptime())));

        // -1 means no readable job has a build yet, and lastRun then carries only an empty ago
        // field.
        long latestEnd = -1;
        String latestJob = "";
        int latestNumber = 0;
        boolean latestBuilding = false;

        sb.append(",\"users\":[");
        boolean first = true;
        for (Map.Entry<String, Long> e : USERS.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append("{\"name\":").append(q(e.getKey()))
                    .append(",\"since\":").append(q(ago(now - e.getValue()))).append('}');
        }

        sb.append("],\"builds\":[");
        first = true;
        Jenkins jenkins = Jenkins.get();
        for (Job<?, ?> job : jenkins.getAllItems(Job.class)) {
            if (!job.hasPermission(Item.READ)) continue;
            Run<?, ?> last = job.getLastBuild();
            if (last == null) continue;
            // A running build counts as ending now, so it wins the latest comparison; a finished
            // one ends at start plus duration, with a negative duration clamped to zero, e.g.
            // start 1000 and duration 500 give 1500.
            long end = last.isBuilding() ? now : last.getStartTimeInMillis() + Math.max(0, last.getDuration());
            // Because of >=, on an equal end time the job met later in iteration wins.
            if (end >= latestEnd) {
                latestEnd = end;
                latestJob = job.getFullDisplayName();
                latestNumber = last.getNumber();
                latestBuilding = last.isBuilding();
            }
            // Only running builds are listed, but every readable last build has already competed
            // for lastRun.
            if (!last.isBuilding()) continue;
            if (!first) sb.append(',');
            first = false;
            sb.append("{\"job\":").append(q(job.getFullDisplayName()))
                    .append(",\"number\":").append(last.getNumber())
                    .append(",\"user\":").append(q(actor(last))).append('}');
        }

        sb.append("],\"downloads\":[");
        first = true;
        Iterator<Download> it = DOWNLOADS.iterator();
        while (it.hasNext()) {
            Download d = it.next();
            long age = now - d.at;
            // Expiry happens only here, so stale entries stay until json is called; a download
            // 25000 ms old exceeds the 20000 ms window and is removed from the deque.
            if (age > DOWNLOAD_WINDOW_MS) {
                it.remove();
                continue;
            }
            if (!first) sb.append(',');
            first = false;
            sb.append("{\"user\":").append(q(d.user))
                    .append(",\"path\":").append(q(d.path))
                    .append(",\"ago\":").append(q(ago(age))).append('}');
        }
        sb.append("]");

        sb.append(",\"lastRun\":{");
        if (latestEnd < 0) {
            sb.append("\"ago\":\"\"");
        } else {
            sb.append("\"job\":").append(q(latestJob))
                    .append(",\"number\":").append(latestNumber)
                    .append(",\"building\":").append(latestBuilding)
                    .append(",\"ago\":").append(q(ago(Math.max(0, now - latestEnd))));
        }
        sb.append("}}");
        return sb.toString();
    }

    /** Who triggered the build, named by user id. */
    private static String actor(Run<?, ?> run) {
        for (Cause cause : run.getCauses()) {
            // The first user cause with an id wins; builds with no such cause, such as timer or
            // upstream triggers, report "—".
            if (cause instanceof Cause.UserIdCause c && c.getUserId() != null) return c.getUserId();
        }
        return "—";
    }

    private static boolean usable(String user) {
        return user != null && !user.isBlank()
                && !"anonymous".equals(user) && !"SYSTEM".equals(user);
    }

    /** Compact relative time: {@code 42s}, {@code 7m}. */
    private static String ago(long ms) {
        // Integer division truncates and negatives clamp to zero: 59999 ms gives 59s, 119999 ms
        // gives 1m, and an hour shows as 60m.
        long s = Math.max(0, ms / 1000);
        if (s < 60) return s + "s";
        return (s / 60) + "m";
    }

    /** A JSON string literal; quotes and backslashes escaped, line breaks turned into spaces. */
    private static String q(String s) {
        if (s == null) return "\"\"";
        StringBuilder b = new StringBuilder(s.length() + 2);
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // Escaping quotes and backslashes keeps a name or path from ending the JSON string
                // early.
                case '"', '\\' -> b.append('\\').append(c);
                case '\n', '\r' -> b.append(' ');
                default -> b.append(c);
            }
        }
        b.append('"');
        return b.toString();
    }

    private record Download(String user, String path, long at) {
    }
}
