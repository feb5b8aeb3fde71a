/*
 * Gives each message key of this package's resource bundle a pair of static accessors. One
 * accessor formats the text at once and returns a String. The other, whose name starts with an
 * underscore, returns a Localizable that formats the text later. Every accessor goes through the
 * one shared holder, which looks a key up only when text is actually needed. Keys with
 * placeholders get Object parameters that are filled by position, arg0 into {0}, arg1 into {1} and
 * so on. Keys without placeholders take no parameters. The class holds no other state, so the
 * accessors can be called in any order.
 */
package io.jenkins.plugins.buildvalue;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;
import org.kohsuke.accmod.Restricted;
import org.kohsuke.accmod.restrictions.NoExternalUse;

/**
 * NoExternalUse keeps the members public so any class in this code base can reach them. The
 * access-modifier checker still flags calls to them from other modules when those modules are
 * built.
 */
@Restricted(NoExternalUse.class)
@SuppressWarnings({ "", "ConfusingArgumentToVarargsMethod", "NullableProblems", "checkstyle:JavadocMethod" })
public class Messages {

    // Every accessor shares this holder, and it is created once when the class loads.
    // ResourceBundleHolder.get finds the bundle from this class's own name and package, and a
    // locale's version is loaded only when it is first needed. Keys are strings looked up only
    // when an accessor runs, so a misspelled or removed key fails at run time, not at compile
    // time.
    private static final ResourceBundleHolder holder =
            ResourceBundleHolder.get(Messages.class);

    // Each plain no-argument accessor looks up its key in the current locale and returns finished
    // text. That String is fixed once returned and does not follow a later change of locale. The
    // method name is the key with its dot turned into an underscore, so chart.stageNote becomes
    // chart_stageNote.
    public static String chart_stageNote() {
        return holder.format("chart.stageNote");
    }

    // Each underscore accessor returns a Localizable that holds the holder and the key rather than
    // text. The lookup waits until the object is turned into a String, so one stored object can
    // render in different languages for different readers. Use this form where a message is kept
    // and shown later, and the plain form where text is needed straight away.
    public static Localizable _chart_stageNote() {
        return new Localizable(holder, "chart.stageNote");
    }

    // Among the host keys only host.live takes an argument. host.uptime and every other host key
    // are returned as fixed text.
    public static String host_uptime() {
        return holder.format("host.uptime");
    }

    public static Localizable _host_uptime() {
        return new Localizable(holder, "host.uptime");
    }

    // Of the col keys, only col.more takes an argument. If a placeholder such as {0} were added to
    // any other col pattern, it would have no value to fill it and would appear literally in the
    // text.
    public static String col_total() {
        return holder.format("col.total");
    }

    public static Localizable _col_total() {
        return new Localizable(holder, "col.total");
    }

    public static String host_resources() {
        return holder.format("host.resources");
    }

    public static Localizable _host_resources() {
        return new Localizable(holder, "host.resources");
    }

    // The state keys, from state.unstable through state.fail, are fixed text, and each is fetched
    // on its own. A further state therefore needs its own key in the bundle and its own pair of
    // accessors here.
    public static String state_unstable() {
        return holder.format("state.unstable");
    }

    public static Localizable _state_unstable() {
        return new Localizable(holder, "state.unstable");
    }

    // No about key takes arguments. about.logo, about.logoCustom, about.logoDefault,
    // about.logoTooBig and about.logoNoRoom are separate entries that only share a prefix. None of
    // them stands in for another if it is missing.
    public static String about_logoCustom() {
        return holder.format("about.logoCustom");
    }

    public static Localizable _about_logoCustom() {
        return new Localizable(holder, "about.logoCustom");
    }

    public static String page_next() {
        return holder.format("page.next");
    }

    public static Localizable _page_next() {
        return new Localizable(holder, "page.next");
    }

    // Every chart key, chart.count included, is argument-free. A chart pattern is therefore
    // returned exactly as the bundle words it for the current locale.
    public static String chart_count() {
        return holder.format("chart.count");
    }

    public static Localizable _chart_count() {
        return new Localizable(holder, "chart.count");
    }

    // arg0 is stored inside the Localizable without being formatted. The text shows whatever arg0
    // renders as when the message is finally produced, not what it rendered as when this method
    // ran.
    public static Localizable _heat_withBuilds(final Object arg0) {
        return new Localizable(holder, "heat.withBuilds", arg0);
    }

    // arg0 fills the {0} placeholder of heat.withBuilds. A Number is formatted with digit
    // grouping, so the Integer 1234 reads as 1,234 in an English format locale. The String "1234"
    // is inserted unchanged, and a null argument appears as the word null.
    public static String heat_withBuilds(final Object arg0) {
        return holder.format("heat.withBuilds", arg0);
    }

    public static String empty_none() {
        return holder.format("empty.none");
    }

    public static Localizable _empty_none() {
        return new Localizable(holder, "empty.none");
    }

    public static String h_accounts() {
        return holder.format("h.accounts");
    }

    public static Localizable _h_accounts() {
        return new Localizable(holder, "h.accounts");
    }

    public static String host_pace() {
        return holder.format("host.pace");
    }

    public static Localizable _host_pace() {
        return new Localizable(holder, "host.pace");
    }

    public static String host_perSecond() {
        return holder.format("host.perSecond");
    }

    public static Localizable _host_perSecond() {
        return new Localizable(holder, "host.perSecond");
    }

    public static String kpi_time() {
        return holder.format("kpi.time");
    }

    public static Localizable _kpi_time() {
        return new Localizable(holder, "kpi.time");
    }

    public static String col_when() {
        return holder.format("col.when");
    }

    public static Localizable _col_when() {
        return new Localizable(holder, "col.when");
    }

    // Among the heat keys only heat.withBuilds, heat.cell, heat.cellNone and heat.cellOne take
    // arguments. heat.days and the remaining heat keys are fixed text.
    public static String heat_days() {
        return holder.format("heat.days");
    }

    public static Localizable _heat_days() {
        return new Localizable(holder, "heat.days");
    }

    public static String h_pipes() {
        return holder.format("h.pipes");
    }

    public static Localizable _h_pipes() {
        return new Localizable(holder, "h.pipes");
    }

    public static String col_avg() {
        return holder.format("col.avg");
    }

    public static Localizable _col_avg() {
        return new Localizable(holder, "col.avg");
    }

    public static String host_write() {
        return holder.format("host.write");
    }

    public static Localizable _host_write() {
        return new Localizable(holder, "host.write");
    }

    public static String about_support() {
        return holder.format("about.support");
    }

    public static Localizable _about_support() {
        return new Localizable(holder, "about.support");
    }

    public static String col_fail() {
        return holder.format("col.fail");
    }

    public static Localizable _col_fail() {
        return new Localizable(holder, "col.fail");
    }

    public static String heat_max() {
        return holder.format("heat.max");
    }

    public static Localizable _heat_max() {
        return new Localizable(holder, "heat.max");
    }

    public static String kpi_rate() {
        return holder.format("kpi.rate");
    }

    public static Localizable _kpi_rate() {
        return new Localizable(holder, "kpi.rate");
    }

    // The arguments are positional: arg0 goes to {0} and arg1 to {1} of heat.cell. Passing the two
    // in swapped order swaps them in the text and raises no error.
    public static Localizable _heat_cell(final Object arg0, final Object arg1) {
        return new Localizable(holder, "heat.cell", arg0, arg1);
    }

    // If the pattern names a placeholder beyond the arguments passed, such as {2} here,
    // MessageFormat leaves the literal text {2} in place. Arguments the pattern never names are
    // dropped without notice.
    public static String heat_cell(final Object arg0, final Object arg1) {
        return holder.format("heat.cell", arg0, arg1);
    }

    public static String chart_mtime() {
        return holder.format("chart.mtime");
    }

    public static Localizable _chart_mtime() {
        return new Localizable(holder, "chart.mtime");
    }

    public static String col_duration() {
        return holder.format("col.duration");
    }

    public static Localizable _col_duration() {
        return new Localizable(holder, "col.duration");
    }

    // This key has a capitalised prefix, BuildValueRootAction.DisplayName, unlike the lower-case
    // keys, and both accessor names copy that capitalisation. Renaming the bundle entry without
    // renaming both accessors breaks the lookup at run time.
    public static String BuildValueRootAction_DisplayName() {
        return holder.format("BuildValueRootAction.DisplayName");
    }

    public static Localizable _BuildValueRootAction_DisplayName() {
        return new Localizable(holder, "BuildValueRootAction.DisplayName");
    }

    public static String col_who() {
        return holder.format("col.who");
    }

    public static Localizable _col_who() {
        return new Localizable(holder, "col.who");
    }

    public static Localizable _heat_cellNone(final Object arg0) {
        return new Localizable(holder, "heat.cellNone", arg0);
    }

    // heat.cellNone is a different key from heat.cell and takes one argument where heat.cell takes
    // two. A caller moving between them must change the arguments it passes as well as the method
    // it calls.
    public static String heat_cellNone(final Object arg0) {
        return holder.format("heat.cellNone", arg0);
    }

    public static String col_start() {
        return holder.format("col.start");
    }

    public static Localizable _col_start() {
        return new Localizable(holder, "col.start");
    }

    public static String state_run() {
        return holder.format("state.run");
    }

    public static Localizable _state_run() {
        return new Localizable(holder, "state.run");
    }

    public static String search_placeholder() {
        return holder.format("search.placeholder");
    }

    public static Localizable _search_placeholder() {
        return new Localizable(holder, "search.placeholder");
    }

    public static String col_ok() {
        return holder.format("col.ok");
    }

    public static Localizable _col_ok() {
        return new Localizable(holder, "col.ok");
    }

    public static String chart_stage() {
        return holder.format("chart.stage");
    }

    public static Localizable _chart_stage() {
        return new Localizable(holder, "chart.stage");
    }

    public static String about_logoTooBig() {
        return holder.format("about.logoTooBig");
    }

    public static Localizable _about_logoTooBig() {
        return new Localizable(holder, "about.logoTooBig");
    }

    public static String sign_close() {
        return holder.format("sign.close");
    }

    public static Localizable _sign_close() {
        return new Localizable(holder, "sign.close");
    }

    public static String state_abort() {
        return holder.format("state.abort");
    }

    public static Localizable _state_abort() {
        return new Localizable(holder, "state.abort");
    }

    public static String host_lastBuild() {
        return holder.format("host.lastBuild");
    }

    public static Localizable _host_lastBuild() {
        return new Localizable(holder, "host.lastBuild");
    }

    public static String col_count() {
        return holder.format("col.count");
    }

    public static Localizable _col_count() {
        return new Localizable(holder, "col.count");
    }

    public static String chart_hour() {
        return holder.format("chart.hour");
    }

    public static Localizable _chart_hour() {
        return new Localizable(holder, "chart.hour");
    }

    public static String heat_blank() {
        return holder.format("heat.blank");
    }

    public static Localizable _heat_blank() {
        return new Localizable(holder, "heat.blank");
    }

    public static String chart_rate() {
        return holder.format("chart.rate");
    }

    public static Localizable _chart_rate() {
        return new Localizable(holder, "chart.rate");
    }

    public static String h_ledger() {
        return holder.format("h.ledger");
    }

    public static Localizable _h_ledger() {
        return new Localizable(holder, "h.ledger");
    }

    public static Localizable _kpi_average(final Object arg0) {
        return new Localizable(holder, "kpi.average", arg0);
    }

    // arg0 goes into kpi.average, and MessageFormat chooses how to render it from its type. A
    // String the caller has already formatted keeps the caller's own rounding. A Double goes
    // through the default number format, which keeps at most three fraction digits, so 2.71828
    // becomes 2.718.
    public static String kpi_average(final Object arg0) {
        return holder.format("kpi.average", arg0);
    }

    public static String host_io() {
        return holder.format("host.io");
    }

    public static Localizable _host_io() {
        return new Localizable(holder, "host.io");
    }

    public static String range_all() {
        return holder.format("range.all");
    }

    public static Localizable _range_all() {
        return new Localizable(holder, "range.all");
    }

    public static String nav_jobs() {
        return holder.format("nav.jobs");
    }

    public static Localizable _nav_jobs() {
        return new Localizable(holder, "nav.jobs");
    }

    public static String chart_namesNote() {
        return holder.format("chart.namesNote");
    }

    public static Localizable _chart_namesNote() {
        return new Localizable(holder, "chart.namesNote");
    }

    public static String heat_title() {
        return holder.format("heat.title");
    }

    public static Localizable _heat_title() {
        return new Localizable(holder, "heat.title");
    }

    public static String sign_home() {
        return holder.format("sign.home");
    }

    public static Localizable _sign_home() {
        return new Localizable(holder, "sign.home");
    }

    public static String about_summary() {
        return holder.format("about.summary");
    }

    public static Localizable _about_summary() {
        return new Localizable(holder, "about.summary");
    }

    public static Localizable _page_status(final Object arg0, final Object arg1, final Object arg2) {
        return new Localizable(holder, "page.status", arg0, arg1, arg2);
    }

    // Three arguments fill {0}, {1} and {2} of page.status, in that order. The pattern may use
    // them in any order or repeat one, so a translation can reorder the values without any change
    // to the code.
    public static String page_status(final Object arg0, final Object arg1, final Object arg2) {
        return holder.format("page.status", arg0, arg1, arg2);
    }

    public static Localizable _search_count(final Object arg0, final Object arg1, final Object arg2) {
        return new Localizable(holder, "search.count", arg0, arg1, arg2);
    }

    // search.count and search.countOne take the same three arguments under different keys, so the
    // bundle can word each case differently. The caller picks which one to use; neither accessor
    // chooses between them.
    public static String search_count(final Object arg0, final Object arg1, final Object arg2) {
        return holder.format("search.count", arg0, arg1, arg2);
    }

    public static String host_subtitle() {
        return holder.format("host.subtitle");
    }

    public static Localizable _host_subtitle() {
        return new Localizable(holder, "host.subtitle");
    }

    public static String nav_overview() {
        return holder.format("nav.overview");
    }

    public static Localizable _nav_overview() {
        return new Localizable(holder, "nav.overview");
    }

    public static String host_gpu() {
        return holder.format("host.gpu");
    }

    public static Localizable _host_gpu() {
        return new Localizable(holder, "host.gpu");
    }

    public static String host_users() {
        return holder.format("host.users");
    }

    public static Localizable _host_users() {
        return new Localizable(holder, "host.users");
    }

    public static String search_submit() {
        return holder.format("search.submit");
    }

    public static Localizable _search_submit() {
        return new Localizable(holder, "search.submit");
    }

    public static Localizable _search_countOne(final Object arg0, final Object arg1, final Object arg2) {
        return new Localizable(holder, "search.countOne", arg0, arg1, arg2);
    }

    // This accessor has the same signature as search_count, and only the pattern it looks up
    // differs. A caller choosing between the two can pass identical values to either one.
    public static String search_countOne(final Object arg0, final Object arg1, final Object arg2) {
        return holder.format("search.countOne", arg0, arg1, arg2);
    }

    public static String heat_period() {
        return holder.format("heat.period");
    }

    public static Localizable _heat_period() {
        return new Localizable(holder, "heat.period");
    }

    public static String heat_legendMore() {
        return holder.format("heat.legendMore");
    }

    public static Localizable _heat_legendMore() {
        return new Localizable(holder, "heat.legendMore");
    }

    public static String host_cpu() {
        return holder.format("host.cpu");
    }

    public static Localizable _host_cpu() {
        return new Localizable(holder, "host.cpu");
    }

    public static String chart_trend() {
        return holder.format("chart.trend");
    }

    public static Localizable _chart_trend() {
        return new Localizable(holder, "chart.trend");
    }

    public static String about_restore() {
        return holder.format("about.restore");
    }

    public static Localizable _about_restore() {
        return new Localizable(holder, "about.restore");
    }

    // host.pace1, and host.pace5 below, are keys of their own, separate from host.pace. Each is
    // looked up independently, so one missing entry fails only its own accessors.
    public static String host_pace1() {
        return holder.format("host.pace1");
    }

    public static Localizable _host_pace1() {
        return new Localizable(holder, "host.pace1");
    }

    public static String host_pace5() {
        return holder.format("host.pace5");
    }

    public static Localizable _host_pace5() {
        return new Localizable(holder, "host.pace5");
    }

    public static String host_total() {
        return holder.format("host.total");
    }

    public static Localizable _host_total() {
        return new Localizable(holder, "host.total");
    }

    public static String host_building() {
        return holder.format("host.building");
    }

    public static Localizable _host_building() {
        return new Localizable(holder, "host.building");
    }

    public static String about_starGo() {
        return holder.format("about.starGo");
    }

    public static Localizable _about_starGo() {
        return new Localizable(holder, "about.starGo");
    }

    public static String host_noneRunning() {
        return holder.format("host.noneRunning");
    }

    public static Localizable _host_noneRunning() {
        return new Localizable(holder, "host.noneRunning");
    }

    public static String note_title() {
        return holder.format("note.title");
    }

    public static Localizable _note_title() {
        return new Localizable(holder, "note.title");
    }

    public static String about_title() {
        return holder.format("about.title");
    }

    public static Localizable _about_title() {
        return new Localizable(holder, "about.title");
    }

    // The digits are part of the key range.90, so the method name carries them as range_90. The
    // accessor gives the number no meaning of its own, and range.7 and range.30 follow the same
    // pattern.
    public static String range_90() {
        return holder.format("range.90");
    }

    public static Localizable _range_90() {
        return new Localizable(holder, "range.90");
    }

    public static String col_abort() {
        return holder.format("col.abort");
    }

    public static Localizable _col_abort() {
        return new Localizable(holder, "col.abort");
    }

    public static String nav_host() {
        return holder.format("nav.host");
    }

    public static Localizable _nav_host() {
        return new Localizable(holder, "nav.host");
    }

    public static String about_star() {
        return holder.format("about.star");
    }

    public static Localizable _about_star() {
        return new Localizable(holder, "about.star");
    }

    public static String about_author() {
        return holder.format("about.author");
    }

    public static Localizable _about_author() {
        return new Localizable(holder, "about.author");
    }

    public static String sign_latest() {
        return holder.format("sign.latest");
    }

    public static Localizable _sign_latest() {
        return new Localizable(holder, "sign.latest");
    }

    public static String host_noUsers() {
        return holder.format("host.noUsers");
    }

    public static Localizable _host_noUsers() {
        return new Localizable(holder, "host.noUsers");
    }

    public static String page_previous() {
        return holder.format("page.previous");
    }

    public static Localizable _page_previous() {
        return new Localizable(holder, "page.previous");
    }

    public static String host_mem() {
        return holder.format("host.mem");
    }

    public static Localizable _host_mem() {
        return new Localizable(holder, "host.mem");
    }

    public static String range_7() {
        return holder.format("range.7");
    }

    public static Localizable _range_7() {
        return new Localizable(holder, "range.7");
    }

    public static String sign_all() {
        return holder.format("sign.all");
    }

    public static Localizable _sign_all() {
        return new Localizable(holder, "sign.all");
    }

    public static String about_logoNoRoom() {
        return holder.format("about.logoNoRoom");
    }

    public static Localizable _about_logoNoRoom() {
        return new Localizable(holder, "about.logoNoRoom");
    }

    public static String search_clear() {
        return holder.format("search.clear");
    }

    public static Localizable _search_clear() {
        return new Localizable(holder, "search.clear");
    }

    public static String kpi_fail() {
        return holder.format("kpi.fail");
    }

    public static Localizable _kpi_fail() {
        return new Localizable(holder, "kpi.fail");
    }

    public static String host_now() {
        return holder.format("host.now");
    }

    public static Localizable _host_now() {
        return new Localizable(holder, "host.now");
    }

    public static String tools_summary() {
        return holder.format("tools.summary");
    }

    public static Localizable _tools_summary() {
        return new Localizable(holder, "tools.summary");
    }

    public static String kpi_ok() {
        return holder.format("kpi.ok");
    }

    public static Localizable _kpi_ok() {
        return new Localizable(holder, "kpi.ok");
    }

    public static String host_read() {
        return holder.format("host.read");
    }

    public static Localizable _host_read() {
        return new Localizable(holder, "host.read");
    }

    public static Localizable _search_none(final Object arg0) {
        return new Localizable(holder, "search.none", arg0);
    }

    // A single arg0 fills {0} of search.none. MessageFormat treats a single quote as the start of
    // quoted text, so an apostrophe in this pattern must be doubled in the bundle. Otherwise
    // everything after it, the placeholder included, comes out unformatted.
    public static String search_none(final Object arg0) {
        return holder.format("search.none", arg0);
    }

    public static String heat_avg() {
        return holder.format("heat.avg");
    }

    public static Localizable _heat_avg() {
        return new Localizable(holder, "heat.avg");
    }

    public static String tools_statusWhere() {
        return holder.format("tools.statusWhere");
    }

    public static Localizable _tools_statusWhere() {
        return new Localizable(holder, "tools.statusWhere");
    }

    public static String host_title() {
        return holder.format("host.title");
    }

    public static Localizable _host_title() {
        return new Localizable(holder, "host.title");
    }

    public static Localizable _heat_cellOne(final Object arg0) {
        return new Localizable(holder, "heat.cellOne", arg0);
    }

    // heat.cellOne takes only arg0, unlike the two-argument heat.cell. The bundle keeps a separate
    // pattern for it rather than reusing the one for heat.cell.
    public static String heat_cellOne(final Object arg0) {
        return holder.format("heat.cellOne", arg0);
    }

    public static String heat_lastYear() {
        return holder.format("heat.lastYear");
    }

    public static Localizable _heat_lastYear() {
        return new Localizable(holder, "heat.lastYear");
    }

    public static String heat_legendLess() {
        return holder.format("heat.legendLess");
    }

    public static Localizable _heat_legendLess() {
        return new Localizable(holder, "heat.legendLess");
    }

    public static String about_repo() {
        return holder.format("about.repo");
    }

    public static Localizable _about_repo() {
        return new Localizable(holder, "about.repo");
    }

    public static String col_pipeline() {
        return holder.format("col.pipeline");
    }

    public static Localizable _col_pipeline() {
        return new Localizable(holder, "col.pipeline");
    }

    public static String host_disk() {
        return holder.format("host.disk");
    }

    public static Localizable _host_disk() {
        return new Localizable(holder, "host.disk");
    }

    public static Localizable _kpi_accounts(final Object arg0) {
        return new Localizable(holder, "kpi.accounts", arg0);
    }

    // arg0 is inserted at {0} of kpi.accounts. The returned String is final, so text in another
    // locale needs a new call or the Localizable from _kpi_accounts.
    public static String kpi_accounts(final Object arg0) {
        return holder.format("kpi.accounts", arg0);
    }

    public static String col_last() {
        return holder.format("col.last");
    }

    public static Localizable _col_last() {
        return new Localizable(holder, "col.last");
    }

    public static String host_down() {
        return holder.format("host.down");
    }

    public static Localizable _host_down() {
        return new Localizable(holder, "host.down");
    }

    public static String heat_size() {
        return holder.format("heat.size");
    }

    public static Localizable _heat_size() {
        return new Localizable(holder, "heat.size");
    }

    public static String chart_names() {
        return holder.format("chart.names");
    }

    public static Localizable _chart_names() {
        return new Localizable(holder, "chart.names");
    }

    public static String chart_result() {
        return holder.format("chart.result");
    }

    public static Localizable _chart_result() {
        return new Localizable(holder, "chart.result");
    }

    public static Localizable _sign_openBuild(final Object arg0, final Object arg1) {
        return new Localizable(holder, "sign.openBuild", arg0, arg1);
    }

    // arg0 and arg1 fill {0} and {1} of sign.openBuild. A String argument is inserted as it is. A
    // Date with no format type in the pattern is rendered in the short date and time style.
    public static String sign_openBuild(final Object arg0, final Object arg1) {
        return holder.format("sign.openBuild", arg0, arg1);
    }

    public static String host_incoming() {
        return holder.format("host.incoming");
    }

    public static Localizable _host_incoming() {
        return new Localizable(holder, "host.incoming");
    }

    public static String col_cum() {
        return holder.format("col.cum");
    }

    public static Localizable _col_cum() {
        return new Localizable(holder, "col.cum");
    }

    public static String about_version() {
        return holder.format("about.version");
    }

    public static Localizable _about_version() {
        return new Localizable(holder, "about.version");
    }

    public static String col_period() {
        return holder.format("col.period");
    }

    public static Localizable _col_period() {
        return new Localizable(holder, "col.period");
    }

    public static String about_language() {
        return holder.format("about.language");
    }

    public static Localizable _about_language() {
        return new Localizable(holder, "about.language");
    }

    public static String h_recent() {
        return holder.format("h.recent");
    }

    public static Localizable _h_recent() {
        return new Localizable(holder, "h.recent");
    }

    public static String range_30() {
        return holder.format("range.30");
    }

    public static Localizable _range_30() {
        return new Localizable(holder, "range.30");
    }

    public static String heat_s() {
        return holder.format("heat.s");
    }

    public static Localizable _heat_s() {
        return new Localizable(holder, "heat.s");
    }

    public static String empty_builds() {
        return holder.format("empty.builds");
    }

    public static Localizable _empty_builds() {
        return new Localizable(holder, "empty.builds");
    }

    public static String empty_window() {
        return holder.format("empty.window");
    }

    public static Localizable _empty_window() {
        return new Localizable(holder, "empty.window");
    }

    public static String chart_hours() {
        return holder.format("chart.hours");
    }

    public static Localizable _chart_hours() {
        return new Localizable(holder, "chart.hours");
    }

    public static String state_ok() {
        return holder.format("state.ok");
    }

    public static Localizable _state_ok() {
        return new Localizable(holder, "state.ok");
    }

    public static String host_cores() {
        return holder.format("host.cores");
    }

    public static Localizable _host_cores() {
        return new Localizable(holder, "host.cores");
    }

    public static String host_outgoing() {
        return holder.format("host.outgoing");
    }

    public static Localizable _host_outgoing() {
        return new Localizable(holder, "host.outgoing");
    }

    public static String col_account() {
        return holder.format("col.account");
    }

    public static Localizable _col_account() {
        return new Localizable(holder, "col.account");
    }

    public static String state_none() {
        return holder.format("state.none");
    }

    public static Localizable _state_none() {
        return new Localizable(holder, "state.none");
    }

    public static String chart_failStage() {
        return holder.format("chart.failStage");
    }

    public static Localizable _chart_failStage() {
        return new Localizable(holder, "chart.failStage");
    }

    public static String col_build() {
        return holder.format("col.build");
    }

    public static Localizable _col_build() {
        return new Localizable(holder, "col.build");
    }

    public static String chart_trigger() {
        return holder.format("chart.trigger");
    }

    public static Localizable _chart_trigger() {
        return new Localizable(holder, "chart.trigger");
    }

    public static Localizable _page_position(final Object arg0, final Object arg1) {
        return new Localizable(holder, "page.position", arg0, arg1);
    }

    // Two values fill {0} and {1} of page.position. With the Integers 3 and 12 and a pattern that
    // uses both, the text contains 3 and 12 in the pattern's order. Values of 1000 or more gain
    // grouping separators.
    public static String page_position(final Object arg0, final Object arg1) {
        return holder.format("page.position", arg0, arg1);
    }

    public static String tools_status() {
        return holder.format("tools.status");
    }

    public static Localizable _tools_status() {
        return new Localizable(holder, "tools.status");
    }

    public static String host_unsupported() {
        return holder.format("host.unsupported");
    }

    public static Localizable _host_unsupported() {
        return new Localizable(holder, "host.unsupported");
    }

    public static String heat_m() {
        return holder.format("heat.m");
    }

    public static Localizable _heat_m() {
        return new Localizable(holder, "heat.m");
    }

    public static String heat_l() {
        return holder.format("heat.l");
    }

    public static Localizable _heat_l() {
        return new Localizable(holder, "heat.l");
    }

    public static String chart_split() {
        return holder.format("chart.split");
    }

    public static Localizable _chart_split() {
        return new Localizable(holder, "chart.split");
    }

    public static String host_up() {
        return holder.format("host.up");
    }

    public static Localizable _host_up() {
        return new Localizable(holder, "host.up");
    }

    public static String chart_stageTime() {
        return holder.format("chart.stageTime");
    }

    public static Localizable _chart_stageTime() {
        return new Localizable(holder, "chart.stageTime");
    }

    public static String nav_about() {
        return holder.format("nav.about");
    }

    public static Localizable _nav_about() {
        return new Localizable(holder, "nav.about");
    }

    public static String kpi_failTime() {
        return holder.format("kpi.failTime");
    }

    public static Localizable _kpi_failTime() {
        return new Localizable(holder, "kpi.failTime");
    }

    public static String host_offline() {
        return holder.format("host.offline");
    }

    public static Localizable _host_offline() {
        return new Localizable(holder, "host.offline");
    }

    public static String about_info() {
        return holder.format("about.info");
    }

    public static Localizable _about_info() {
        return new Localizable(holder, "about.info");
    }

    public static String sign_dock() {
        return holder.format("sign.dock");
    }

    public static Localizable _sign_dock() {
        return new Localizable(holder, "sign.dock");
    }

    public static String about_logo() {
        return holder.format("about.logo");
    }

    public static Localizable _about_logo() {
        return new Localizable(holder, "about.logo");
    }

    public static String about_upload() {
        return holder.format("about.upload");
    }

    public static Localizable _about_upload() {
        return new Localizable(holder, "about.upload");
    }

    public static String tools_range() {
        return holder.format("tools.range");
    }

    public static Localizable _tools_range() {
        return new Localizable(holder, "tools.range");
    }

    public static String col_jobs() {
        return holder.format("col.jobs");
    }

    public static Localizable _col_jobs() {
        return new Localizable(holder, "col.jobs");
    }

    public static String col_cumOk() {
        return holder.format("col.cumOk");
    }

    public static Localizable _col_cumOk() {
        return new Localizable(holder, "col.cumOk");
    }

    public static Localizable _col_more(final Object arg0) {
        return new Localizable(holder, "col.more", arg0);
    }

    // col.more is the only col key that takes an argument, and arg0 fills its {0} placeholder.
    public static String col_more(final Object arg0) {
        return holder.format("col.more", arg0);
    }

    public static String state_fail() {
        return holder.format("state.fail");
    }

    public static Localizable _state_fail() {
        return new Localizable(holder, "state.fail");
    }

    public static String host_downloads() {
        return holder.format("host.downloads");
    }

    public static Localizable _host_downloads() {
        return new Localizable(holder, "host.downloads");
    }

    public static String col_result() {
        return holder.format("col.result");
    }

    public static Localizable _col_result() {
        return new Localizable(holder, "col.result");
    }

    public static String about_view() {
        return holder.format("about.view");
    }

    public static Localizable _about_view() {
        return new Localizable(holder, "about.view");
    }

    // Here the Localizable accessor comes before its String twin, as it does for a few other
    // pairs. Position in the class has no effect, since both simply use the key kpi.count.
    public static Localizable _kpi_count() {
        return new Localizable(holder, "kpi.count");
    }

    public static String kpi_count() {
        return holder.format("kpi.count");
    }

    public static String host_usage() {
        return holder.format("host.usage");
    }

    public static Localizable _host_usage() {
        return new Localizable(holder, "host.usage");
    }

    public static String host_noDownloads() {
        return holder.format("host.noDownloads");
    }

    public static Localizable _host_noDownloads() {
        return new Localizable(holder, "host.noDownloads");
    }

    public static String col_cumBad() {
        return holder.format("col.cumBad");
    }

    public static Localizable _col_cumBad() {
        return new Localizable(holder, "col.cumBad");
    }

    public static Localizable _host_live(final Object arg0) {
        return new Localizable(holder, "host.live", arg0);
    }

    // arg0 fills {0} of host.live. A Number here is grouped like any other Number argument, and a
    // null shows as the word null.
    public static String host_live(final Object arg0) {
        return holder.format("host.live", arg0);
    }

    public static String about_logoDefault() {
        return holder.format("about.logoDefault");
    }

    public static Localizable _about_logoDefault() {
        return new Localizable(holder, "about.logoDefault");
    }

    // h.trends shares its prefix with h.accounts, h.pipes, h.ledger and h.recent. The prefix is
    // just part of the key string and links nothing at run time.
    public static String h_trends() {
        return holder.format("h.trends");
    }

    public static Localizable _h_trends() {
        return new Localizable(holder, "h.trends");
    }
}
