/*
 * Feeds build samples from a tab-separated export when Jenkins runs in development mode, and picks
 * a status sign from them. samples() checks the development property and locates the export, first
 * in the working directory, then beside the Jenkins home. The cached parse is reused until the
 * file's modification time changes. read() walks "B" build lines, each followed by its "S" stage
 * lines. sample() turns each build into a BuildSample whose links are prefixed by an optional host
 * read from a file beside the export.
 */
package io.jenkins.plugins.buildvalue;

import hudson.Util;

import io.jenkins.plugins.buildvalue.logic.BuildSample;
import io.jenkins.plugins.buildvalue.logic.StageSample;
import io.jenkins.plugins.buildvalue.logic.StatusSign;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

final class DevFeed {

    /**
     * The cache fields are only touched inside the synchronized samples(), which guards them
     * across request threads.
     */
    private static List<BuildSample> cached = List.of();

    /**
     * -1 can never equal a real modification time here, so the first call always parses the file.
     */
    private static long cachedStamp = -1;

    private DevFeed() {
    }

    static synchronized List<BuildSample> samples() {
        // The property must be set to "true" (ignoring case); any other value keeps this feed
        // empty.
        if (!Boolean.getBoolean("hudson.Main.development")) {
            return List.of();
        }
        Path file = file();
        if (file == null) {
            return List.of();
        }
        try {
            long stamp = Files.getLastModifiedTime(file).toMillis();
            // Any change of timestamp triggers a reread, including a move to an older time.
            if (stamp != cachedStamp) {
                cached = read(file);
                cachedStamp = stamp;
            }
            return cached;
        } catch (IOException unreadable) {
            // A read failure returns an empty list but leaves the previous cache and stamp
            // unchanged.
            return List.of();
        }
    }

    static StatusSign sign() {
        BuildSample running = null;
        BuildSample recent = null;
        for (BuildSample sample : samples()) {
            // A running build is preferred over the most recent one. With ">=", a tie on start
            // time goes to the sample later in the file.
            if (sample.running() && (running == null || sample.startMs >= running.startMs)) {
                running = sample;
            }
            if (recent == null || sample.startMs >= recent.startMs) {
                recent = sample;
            }
        }
        BuildSample chosen = running != null ? running : recent;
        return chosen == null
                ? StatusSign.none()
                : StatusSign.of(chosen.result, chosen.jobFullName, chosen.number, chosen.buildUrl);
    }

    private static Path file() {
        // The working directory's own export comes first
        Path direct = Path.of("preview", "out", "samples-159.tsv");
        if (Files.isRegularFile(direct)) return direct;
        // The system property takes precedence over the environment variable of the same name.
        String home = System.getProperty("JENKINS_HOME");
        if (home == null || home.isBlank()) {
            home = System.getenv("JENKINS_HOME");
        }
        // Otherwise look beside the Jenkins home
        if (home != null && !home.isBlank()) {
            Path parent = Path.of(home).getParent();
            // A home at a filesystem root has no parent, so nothing can lie beside it.
            if (parent == null) {
                return null;
            }
            Path beside = parent.resolve(Path.of("preview", "out", "samples-159.tsv"));
            return Files.isRegularFile(beside) ? beside : null;
        }
        return null;
    }

    // Host prefix for the build links, read from dev-host.txt beside the samples without
    // trailing slashes; "" when there is none.
    private static String host() {
        Path samples = file();
        if (samples == null) return "";
        Path marker = samples.resolveSibling("dev-host.txt");
        if (!Files.isRegularFile(marker)) return "";
        try {
            String host = Files.readString(marker, StandardCharsets.UTF_8).trim();
            while (host.endsWith("/")) host = host.substring(0, host.length() - 1);
            return host;
        } catch (IOException unreadable) {
            return "";
        }
    }

    private static List<BuildSample> read(Path file) throws IOException {
        List<BuildSample> samples = new ArrayList<>();
        String jobFullName = "";
        String displayName = "";
        int number = 0;
        long startMs = 0;
        long elapsedMs = 0;
        long queueMs = 0;
        String result = "SUCCESS";
        String trigger = "other";
        String actor = "";
        List<StageSample> stages = new ArrayList<>();
        boolean open = false;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            // The -1 limit keeps trailing empty fields. A line ending in a tab therefore still
            // counts that empty column toward the field checks below.
            String[] field = line.split("\t", -1);
            try {
                // A build line needs at least nine fields; shorter ones are ignored. A new build
                // line first flushes the build that was open before it.
                if ("B".equals(field[0]) && field.length >= 9) {
                    if (open) {
                        samples.add(sample(jobFullName, displayName, number, startMs, elapsedMs, queueMs, result, trigger, actor, stages));
                    }
                    jobFullName = field[1];
                    number = Integer.parseInt(field[2]);
                    displayName = field[3];
                    startMs = Long.parseLong(field[4]);
                    elapsedMs = Long.parseLong(field[5]);
                    queueMs = Long.parseLong(field[6]);
                    result = field[7];
                    trigger = field[8];
                    // The actor field is optional
                    actor = field.length > 9 ? field[9] : "";
                    stages = new ArrayList<>();
                    open = true;
                } else if ("S".equals(field[0]) && open && field.length >= 4) {
                    stages.add(new StageSample(field[1], Long.parseLong(field[2]), field[3]));
                }
            } catch (NumberFormatException unreadable) {
                // A line whose number does not read is skipped; after a build line, so are its stages.
                if ("B".equals(field[0])) open = false;
            }
        }
        // The last build has no following build line to flush it, so it is added here.
        if (open) {
            samples.add(sample(jobFullName, displayName, number, startMs, elapsedMs, queueMs, result, trigger, actor, stages));
        }
        return List.copyOf(samples);
    }

    private static BuildSample sample(String job, String display, int number, long startMs, long elapsedMs, long queueMs,
                                      String result, String trigger, String actor, List<StageSample> stages) {
        // Each folder of the job name becomes its own encoded job/ segment, as in Jenkins, prefixed
        // by the optional dev host.
        String jobUrl = host() + "/job/" + Arrays.stream(job.split("/")).map(Util::rawEncode).collect(Collectors.joining("/job/")) + "/";
        // For job "f/a b" and number 7 with no host file, the job link is "/job/f/job/a%20b/" and
        // the build link is "/job/f/job/a%20b/7/".
        return new BuildSample(
                job,
                jobUrl,
                jobUrl + number + "/",
                display,
                number,
                startMs,
                elapsedMs,
                queueMs,
                result,
                trigger,
                actor,
                stages);
    }
}
