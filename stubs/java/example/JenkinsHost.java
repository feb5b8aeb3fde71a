/*
 * The example in stubs/: it plays Jenkins's part for Build Stats on the stand-in Jenkins, with the
 * jobs and builds of a sample file, and serves requests given on the command line.
 */
package example;

import hudson.model.Cause;
import hudson.model.Job;
import hudson.model.Result;
import hudson.triggers.SCMTrigger;
import hudson.triggers.TimerTrigger;

import io.jenkins.plugins.buildvalue.BuildValueRootAction;
import io.jenkins.plugins.buildvalue.HomeSignDecorator;
import io.jenkins.plugins.buildvalue.logic.Dashboard;
import io.jenkins.plugins.buildvalue.logic.Heatmap;
import io.jenkins.plugins.buildvalue.logic.JobPage;
import io.jenkins.plugins.buildvalue.logic.Panel;
import io.jenkins.plugins.buildvalue.logic.StatsView;
import io.jenkins.plugins.buildvalue.logic.StatusSign;

import jakarta.servlet.http.Cookie;

import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import jenkins.model.Jenkins;

import org.jenkinsci.plugins.workflow.job.WorkflowRun;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class JenkinsHost {

    private final Jenkins jenkins;
    private final Map<String, Authentication> sessions = new HashMap<>();

    /** Starts Jenkins on home with this plugin's extensions, as Jenkins does when it loads the plugin. */
    public JenkinsHost(Path home) throws Exception {
        jenkins = new Jenkins(home);
        jenkins.loadPlugins();
    }

    public Jenkins jenkins() {
        return jenkins;
    }

    /**
     * Adds the jobs and builds of the tab-separated lines, in the format the plugin's exported
     * samples use: "B job number display start elapsed queue result trigger [actor]" starts a build,
     * "S name duration status" adds a stage to it. Times move by shift milliseconds.
     */
    public void load(List<String> lines, long shift) {
        WorkflowRun run = null;
        for (String line : lines) {
            String[] field = line.split("\t", -1);
            if ("B".equals(field[0]) && field.length >= 9) {
                Job<?, ?> job = jenkins.getJob(field[1]) instanceof Job<?, ?> known ? known : jenkins.add(new Job<>(field[1]));
                long start = Long.parseLong(field[4]) + shift;
                run = new WorkflowRun(job, Integer.parseInt(field[2]), start - Long.parseLong(field[6]));
                run.setDisplayName(field[3]);
                run.start(start);
                if (!"RUNNING".equals(field[7])) {
                    run.finish(Result.fromString(field[7]), Long.parseLong(field[5]));
                }
                String actor = field.length > 9 ? field[9] : "";
                switch (field[8]) {
                    case "manual" -> run.getCauses().add(new Cause.UserIdCause(actor));
                    case "scm" -> run.getCauses().add(new SCMTrigger.SCMTriggerCause());
                    case "timer" -> run.getCauses().add(new TimerTrigger.TimerTriggerCause());
                    case "upstream" -> run.getCauses().add(new Cause.UpstreamCause());
                    default -> { }
                }
                ((Job) job).addBuild(run);
            } else if ("S".equals(field[0]) && run != null && field.length >= 4) {
                run.addStage(field[1], Long.parseLong(field[2]), field[3]);
            }
        }
    }

    /**
     * Serves "[user@]METHOD path?query [bv-lang]" and renders what it lands on through view. A user
     * signs in on first use; "user@logout" signs that user out.
     */
    public MockHttpServletResponse serve(String spec, Consumer<Object> view) throws Exception {
        String[] words = spec.split(" ");
        String user = null;
        String method = words[0];
        int at = method.indexOf('@');
        if (at >= 0) {
            user = method.substring(0, at);
            method = method.substring(at + 1);
        }
        SecurityContextHolder.clearContext();
        if (user != null && sessions.containsKey(user)) {
            SecurityContextHolder.getContext().setAuthentication(sessions.get(user));
        } else if (user != null) {
            sessions.put(user, jenkins.logIn(user));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        if ("logout".equals(method)) {
            sessions.remove(user);
            jenkins.logOut();
            return response;
        }
        String[] target = words[1].split("\\?", 2);
        MockHttpServletRequest request = new MockHttpServletRequest(method, target[0]);
        if (target.length > 1) {
            request.setQueryString(target[1]);
            for (String pair : target[1].split("&")) {
                String[] parameter = pair.split("=", 2);
                request.addParameter(URLDecoder.decode(parameter[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(parameter.length > 1 ? parameter[1] : "", StandardCharsets.UTF_8));
            }
        }
        if (words.length > 2) {
            request.setCookies(new Cookie("bv-lang", words[2]));
        }
        jenkins.serve(request, response, view);
        return response;
    }

    /** Usage: JenkinsHost BUILDS.tsv OUTPUT-FOLDER REQUEST... ("sleep N" pauses N seconds). */
    public static void main(String[] args) throws Exception {
        Path out = Files.createDirectories(Path.of(args[1]));
        JenkinsHost host = new JenkinsHost(Files.createDirectories(out.resolve("jenkins-home")));
        List<String> lines = Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8);
        // The builds move so that the newest one started an hour ago, and the ranges keep them.
        long newest = lines.stream().filter(line -> line.startsWith("B\t"))
                .mapToLong(line -> Long.parseLong(line.split("\t")[4])).max().orElse(0);
        host.load(lines, newest == 0 ? 0 : System.currentTimeMillis() - 3_600_000L - newest);
        PrintStream o = System.out;
        int[] charts = {0};
        for (int i = 2; i < args.length; i++) {
            o.println("== " + args[i]);
            if (args[i].startsWith("sleep ")) {
                Thread.sleep(Long.parseLong(args[i].substring(6)) * 1000);
                continue;
            }
            MockHttpServletResponse response = host.serve(args[i], node -> render(host, node, out, charts, o));
            if (response.getStatus() != 200 || !response.getContentAsString().isEmpty()) {
                o.println(response.getStatus() + " " + response.getContentAsString());
            }
        }
    }

    /** Prints what the view of node reads. */
    private static void render(JenkinsHost host, Object node, Path out, int[] charts, PrintStream o) {
        BuildValueRootAction root = host.jenkins.getExtensionList(BuildValueRootAction.class).get(0);
        if (node != root && !(node instanceof BuildValueRootAction.Page) && !(node instanceof BuildValueRootAction.JobView)) {
            for (HomeSignDecorator decorator : host.jenkins.getExtensionList(HomeSignDecorator.class)) {
                o.println("sign: " + signLine(decorator.getSign()));
            }
        } else if ("about".equals(root.getPage())) {
            o.println("version " + root.getPluginVersionName() + " build " + root.getPluginVersionBuild()
                    + ", language " + root.getCurrentLanguageCode());
        } else if ("computer".equals(root.getPage())) {
            o.println(root.msg("host.title") + ": machine metrics " + (root.isMachineSupported() ? "offered" : "not offered"));
        } else {
            StatsView view = root.getView();
            Dashboard dashboard = view.getDashboard();
            o.println(view.isJobSelected() ? "job " + view.getSelectedName() : root.text(dashboard.headline));
            if (dashboard.banner != null) {
                o.println(dashboard.banner);
            }
            for (Panel.Metric metric : view.getMetrics()) {
                o.println("  " + metric.getLabel() + ": " + metric.getValue() + "  " + metric.getNote());
            }
            for (Panel.Chart chart : view.getCharts()) {
                Path file = out.resolve("chart-" + ++charts[0] + ".svg");
                try {
                    Files.writeString(file, chart.getSvg(), StandardCharsets.UTF_8);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                o.println("  chart " + chart.getTitle() + " -> " + file);
            }
            JobPage page = view.getJobPage();
            o.println("  " + root.msg3("page.status", page.getFirstShown(), page.getLastShown(), page.getMatches()));
            for (JobPage.Entry entry : page.getEntries()) {
                o.println("    " + entry.getFullName() + " (" + entry.getBuilds() + ") " + root.jobUrl(entry.getFullName()));
            }
            Heatmap.Grid heat = view.getHeat();
            o.println("  " + root.msg("heat.title") + " " + heat.getPeriod().getId() + ": " + heat.getTotal() + " builds, "
                    + root.msg1("heat.withBuilds", heat.getWithBuilds()) + ", " + root.msg("heat.avg") + " " + heat.weekdayAverage());
            if (view.isJobSelected()) {
                for (Dashboard.BuildRow row : view.getSelected().getRecent()) {
                    o.println("  " + row.getLabel() + " " + row.getResult() + " " + row.getWhen() + " " + row.getActor());
                }
                for (Dashboard.PersonRow person : view.getSelected().getPeople()) {
                    o.println("  " + person.getName() + ": " + person.getBuilds() + " builds, " + person.getSuccessRate());
                }
            }
            o.println("  sign: " + signLine(view.getSign()));
        }
    }

    private static String signLine(StatusSign sign) {
        return sign.present()
                ? sign.stateText() + " " + sign.buildLinkLabel() + " " + sign.buildUrl + " " + sign.localizedImage()
                : "none";
    }
}
