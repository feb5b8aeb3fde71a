/*
 * Serves the dashboard under "build-stats" and hands the page views one StatsView per request.
 * That view is built from the collected build samples, or from the development export when none
 * are found, and is cached in a request attribute. Page and JobView are child model objects that
 * Stapler reaches through getComputer, getAbout and getJob. The action looks for them among the
 * request's ancestors to know the current page and job scope. The URL builders carry the q, p,
 * period and days parameters forward so links keep the current filter. Two POST endpoints return
 * live machine and activity JSON.
 */
package io.jenkins.plugins.buildvalue;

import hudson.Extension;
import hudson.Plugin;
import hudson.Util;
import hudson.model.ModelObject;
import hudson.model.RootAction;

import io.jenkins.plugins.buildvalue.logic.BuildSample;
import io.jenkins.plugins.buildvalue.logic.MachineMetrics;
import io.jenkins.plugins.buildvalue.logic.StatsView;
import io.jenkins.plugins.buildvalue.logic.Texts;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jenkins.model.Jenkins;

import org.kohsuke.stapler.HttpResponse;
import org.kohsuke.stapler.Stapler;
import org.kohsuke.stapler.StaplerRequest2;
import org.kohsuke.stapler.StaplerResponse2;
import org.kohsuke.stapler.verb.POST;

@Extension
public class BuildValueRootAction implements RootAction {

    /**
     * This request attribute lets every template call in one request reuse the view computed by
     * the first call.
     */
    private static final String CACHE = "build-stats-view";
    private static final String COMPUTER = "computer";
    private static final String ABOUT = "about";

    @Override
    public String getIconFileName() {
        return "symbol-analytics plugin-ionicons-api";
    }

    @Override
    public String getDisplayName() {
        return Messages.BuildValueRootAction_DisplayName();
    }

    @Override
    public boolean isPrimaryAction() {
        return true;
    }

    @Override
    public String getUrlName() {
        return "build-stats";
    }

    public StatsView getView() {
        // The permission check runs before the cache lookup, so even a cached view is only
        // returned to readers.
        Jenkins.get().checkPermission(Jenkins.READ);
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        if (request != null) {
            Object cached = request.getAttribute(CACHE);
            if (cached instanceof StatsView view) {
                return view;
            }
        }
        int days = days(request);
        // This default is used when no configuration extension is registered, and it matches the
        // configuration's own default.
        int minutesPerFailure = 15;
        BuildValueConfiguration configured = BuildValueConfiguration.get();
        if (configured != null) {
            minutesPerFailure = configured.getMinutesPerFailure();
        }
        long now = System.currentTimeMillis();
        List<BuildSample> samples = BuildValueCollector.collect(now, days);
        String notice = null;
        // The development export is consulted only when nothing real was collected.
        if (samples.isEmpty()) {
            // Dev-only exported samples; always empty unless hudson.Main.development
            List<BuildSample> dev = DevFeed.samples();
            if (!dev.isEmpty()) {
                samples = dev;
                // Starting from Long.MIN_VALUE lets the loop take the newest start. For example,
                // samples starting at 1000 and 5000 set now to 5000.
                now = Long.MIN_VALUE;
                for (BuildSample sample : dev) {
                    // With exported samples, now moves to the newest sample start so old exports
                    // still fall inside the range.
                    now = Math.max(now, sample.startMs);
                }
                notice = "Build records exported for local development.";
            }
        }
        // Inside a job or folder path the view is scoped to that full name; otherwise an empty
        // scope is passed.
        JobView scope = request == null ? null : request.findAncestorObject(JobView.class);
        StatsView view = StatsView.of(
                samples,
                now,
                days,
                ZoneId.systemDefault(),
                minutesPerFailure,
                notice,
                scope == null ? "" : scope.getFullName(),
                parameter(request, "q"),
                pageNumber(request),
                parameter(request, "period"));
        if (request != null) {
            request.setAttribute(CACHE, view);
        }
        return view;
    }

    /** Which page is being rendered. One action backs every page, so the pages are not separate model objects. */
    public String getPage() {
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        // The nearest Page in the routed path names the page. The root and job views have no Page
        // ancestor, so they count as "overview".
        Page page = request == null ? null : request.findAncestorObject(Page.class);
        return page == null ? "overview" : page.name;
    }

    public Page getComputer() {
        // Returning null leaves Stapler no child to route to, so the computer page only exists
        // where machine metrics are offered.
        return MachineMetrics.offered() ? new Page(this, COMPUTER) : null;
    }

    public Page getAbout() {
        return new Page(this, ABOUT);
    }

    public JobView getJob(String fullName) {
        return new JobView(this, fullName);
    }

    public boolean isMachineSupported() {
        return MachineMetrics.offered();
    }

    /** Resolves a packed text in the viewer's language. */
    public String text(String packed) {
        return Texts.localized(packed);
    }

    public String stateText(String result) {
        return Texts.stateText(result);
    }

    public String stateClass(String result) {
        return Texts.stateClass(result);
    }

    public String msg(String key) {
        return Texts.message(key);
    }

    /** Whether the viewer reads Chinese. */
    public boolean isChinese() {
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        return request != null && request.getLocale() != null && "zh".equals(request.getLocale().getLanguage());
    }

    /**
     * The viewer's language as one of the supported language codes; Chinese and Brazilian
     * Portuguese keep their country, anything unknown falls back to "en".
     */
    public String getCurrentLanguageCode() {
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        if (request == null || request.getLocale() == null) return "en";
        Locale locale = request.getLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Only Taiwan maps to traditional Chinese. Any other Chinese locale, such as zh_HK, maps
        // to zh_CN. Portuguese outside Brazil falls through to "en".
        if ("zh".equals(language)) return "TW".equals(country) ? "zh_TW" : "zh_CN";
        if ("pt".equals(language) && "BR".equals(country)) return "pt_BR";
        return switch (language) {
            case "ja" -> "ja";
            case "ko" -> "ko";
            case "de" -> "de";
            case "fr" -> "fr";
            case "it" -> "it";
            case "es" -> "es";
            case "ru" -> "ru";
            case "nl" -> "nl";
            case "pl" -> "pl";
            case "tr" -> "tr";
            default -> "en";
        };
    }

    /** Bundle string for a key. */
    public String label(String key) {
        return Texts.message(key);
    }

    /** One-argument bundle formatting. */
    public String msg1(String key, Object arg) {
        return Texts.message(key, arg);
    }

    public String msg2(String key, Object a, Object b) {
        return Texts.message(key, a, b);
    }

    public String msg3(String key, Object a, Object b, Object c) {
        return Texts.message(key, a, b, c);
    }

    /**
     * The installed version string, or "" when it can not be read.
     */
    public String getPluginVersion() {
        try {
            // The plugin is looked up by its short name. A missing plugin or wrapper, or any
            // runtime failure, yields "".
            Plugin plugin = Jenkins.get().getPlugin("build-stats");
            if (plugin == null || plugin.getWrapper() == null) {
                return "";
            }
            String version = plugin.getWrapper().getVersion();
            return version == null ? "" : version;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Splits "name (build)" into {"name", "build"}; a version without that suffix keeps an
     * empty build part.
     */
    static String[] versionLines(String version) {
        if (version == null || version.isEmpty()) {
            return new String[] {"", ""};
        }
        // The last " (" is used, so "1.2 (x) (y)" splits into "1.2 (x)" and "y". For "1.2 (abc)",
        // open is 3, which gives "1.2" and "abc". An open of 0 fails the check, so a version that
        // starts with " (" stays whole.
        int open = version.lastIndexOf(" (");
        if (open > 0 && version.endsWith(")")) {
            return new String[] {version.substring(0, open), version.substring(open + 2, version.length() - 1)};
        }
        return new String[] {version, ""};
    }

    public String getPluginVersionName() {
        return versionLines(getPluginVersion())[0];
    }

    public String getPluginVersionBuild() {
        return versionLines(getPluginVersion())[1];
    }

    /** The requested period, or null when none is given. */
    public String getPeriodParameter() {
        String period = parameter(Stapler.getCurrentRequest2(), "period");
        // The parameter helper already turns a missing parameter into "", and an empty value is
        // reported as null too.
        return period.isEmpty() ? null : period;
    }

    public String getOverviewUrl() {
        return contextPath() + "/" + getUrlName() + "/";
    }

    public String getComputerUrl() {
        return getOverviewUrl() + "computer/";
    }

    public String getAboutUrl() {
        return getOverviewUrl() + "about/";
    }

    /** Job full names join with "job/" segments the way Jenkins' own item URLs do. */
    String jobPath(String fullName) {
        // Empty segments from leading or doubled slashes are skipped. For example, "a/b c" becomes
        // overview + "job/a/job/b%20c/".
        StringBuilder path = new StringBuilder(getOverviewUrl());
        for (String segment : fullName.split("/")) {
            if (!segment.isEmpty()) {
                path.append("job/").append(Util.rawEncode(segment)).append('/');
            }
        }
        return path.toString();
    }

    /**
     * The page the user is on, where a fresh request belongs.
     */
    private String currentPath() {
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        // A job scope wins over any Page. Other pages become overview + name + "/", for example
        // ".../build-stats/about/".
        JobView job = request == null ? null : request.findAncestorObject(JobView.class);
        if (job != null) {
            return jobPath(job.getFullName());
        }
        String page = getPage();
        return "overview".equals(page) ? getOverviewUrl() : getOverviewUrl() + page + "/";
    }

    public String getSearchAction() {
        return currentPath();
    }

    public String jobUrl(String fullName) {
        // Job links keep the current page number and filters. Only rangeUrl and getClearSearchUrl
        // reset the page to 1.
        return withQuery(jobPath(fullName), currentQuery(), currentPage(), currentPeriod(), currentDays());
    }

    public String pagerUrl(int page) {
        return withQuery(currentPath(), currentQuery(), page, currentPeriod(), currentDays());
    }

    public String getClearSearchUrl() {
        return withQuery(currentPath(), "", 1, currentPeriod(), currentDays());
    }

    /** Changing the range returns to page one. */
    public String rangeUrl(int days) {
        return withQuery(currentPath(), currentQuery(), 1, currentPeriod(), days);
    }

    public String periodUrl(String period) {
        return withQuery(currentPath(), currentQuery(), currentPage(), period, currentDays());
    }

    private static String withQuery(String path, String query, int page, String period, int days) {
        List<String> parts = new ArrayList<>(4);
        if (query != null && !query.isEmpty()) parts.add("q=" + encode(query));
        // Page 0 (none given) and page 1 are both left out of the link. For example,
        // withQuery("/x/", "a b", 2, "", 30) gives "/x/?q=a+b&p=2&days=30".
        if (page > 1) parts.add("p=" + page);
        if (period != null && !period.isEmpty()) parts.add("period=" + encode(period));
        // Range survives every same-page movement
        if (days > 0) parts.add("days=" + days);
        return parts.isEmpty() ? path : path + "?" + String.join("&", parts);
    }

    private int currentDays() {
        return days(Stapler.getCurrentRequest2());
    }

    private String currentQuery() {
        return parameter(Stapler.getCurrentRequest2(), "q");
    }

    private String currentPeriod() {
        return parameter(Stapler.getCurrentRequest2(), "period");
    }

    private int currentPage() {
        return pageNumber(Stapler.getCurrentRequest2());
    }

    /**
     * Live machine metrics as JSON, or a "not supported" answer where they are not offered.
     */
    @POST
    public HttpResponse doMachine() {
        // Both live endpoints are POST-only and require read permission, like the page itself.
        Jenkins.get().checkPermission(Jenkins.READ);
        if (!MachineMetrics.offered()) {
            // An unsupported host still gets a JSON answer, so the client can tell "not supported"
            // apart from an error.
            return json("{\"ok\":false,\"supported\":false}");
        }
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        // The pace value is passed on only when a request is present, and it is passed even if
        // empty or absent.
        if (request != null) MachineMetrics.pace(request.getParameter("pace"));
        return json(MachineMetrics.json());
    }

    /**
     * Live Jenkins activity as JSON.
     */
    @POST
    public HttpResponse doActivity() {
        Jenkins.get().checkPermission(Jenkins.READ);
        return json(JenkinsActivity.json());
    }

    private static HttpResponse json(String body) {
        // A null body is sent as an empty JSON object, so the client always receives parseable
        // JSON.
        String payload = body == null ? "{}" : body;
        return new HttpResponse() {
            @Override
            public void generateResponse(StaplerRequest2 request, StaplerResponse2 response, Object node) throws IOException {
                response.setContentType("application/json;charset=UTF-8");
                response.getWriter().write(payload);
            }
        };
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always supported by Java, so this catch only satisfies the checked
            // exception.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException impossible) {
            return "";
        }
    }

    private static String parameter(StaplerRequest2 request, String name) {
        if (request == null) {
            return "";
        }
        String value = request.getParameter(name);
        return value == null ? "" : value;
    }

    private static int pageNumber(StaplerRequest2 request) {
        // An empty or absent "p" returns 0, meaning no page was asked for. This is how withQuery
        // later tells it apart from an explicit page.
        String raw = parameter(request, "p");
        if (raw.isEmpty()) {
            return 0;
        }
        try {
            // Values are clamped into 1..250000, so "0" and "-3" give 1 and "999999" gives 250000.
            // Text that does not parse, such as "x" or a number too large for an int, gives 1.
            return Math.max(1, Math.min(250_000, Integer.parseInt(raw)));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    private static int days(StaplerRequest2 request) {
        if (request == null) {
            return 0;
        }
        String raw = request.getParameter("days");
        // Only the offered ranges pass, so "14" or a missing value gives 0. Because of this, the
        // parseInt below can never throw.
        if (!"7".equals(raw) && !"30".equals(raw) && !"90".equals(raw) && !"0".equals(raw)) {
            return 0;
        }
        return Integer.parseInt(raw);
    }

    private static String contextPath() {
        StaplerRequest2 request = Stapler.getCurrentRequest2();
        return request == null || request.getContextPath() == null ? "" : request.getContextPath();
    }

    /**
     * This model object backs the computer and about pages. Its name drives getPage, and it
     * chooses the navigation label: "nav.host" for computer, "nav.about" for anything else.
     */
    public static final class Page implements ModelObject {

        private final BuildValueRootAction root;
        final String name;

        Page(BuildValueRootAction root, String name) {
            this.root = root;
            this.name = name;
        }

        public BuildValueRootAction getRoot() {
            return root;
        }

        @Override
        public String getDisplayName() {
            return Texts.message(COMPUTER.equals(name) ? "nav.host" : "nav.about");
        }
    }

    /**
     * A job or folder being viewed. Stapler routes each nested name through getJob, so every
     * level of the path is its own model object.
     */
    public static final class JobView implements ModelObject {

        private final BuildValueRootAction root;
        private final String fullName;

        JobView(BuildValueRootAction root, String fullName) {
            this.root = root;
            this.fullName = fullName;
        }

        public BuildValueRootAction getRoot() {
            return root;
        }

        public String getFullName() {
            return fullName;
        }

        /**
         * Each nested URL segment appends one level, so getJob("a").getJob("b") has the full name
         * "a/b".
         */
        public JobView getJob(String name) {
            return new JobView(root, fullName + "/" + name);
        }

        @Override
        public String getDisplayName() {
            return BuildSample.shortName(fullName);
        }
    }

}
