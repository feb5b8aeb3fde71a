/*
 * Turns build samples into one immutable, sorted list of jobs, each with its build count, and
 * serves filtered pages of it for a dropdown. The factory of counts builds per job, then sorts
 * once. page filters by a trimmed, lowercased substring and slices the result into pages. pageOf
 * repeats the same filter and order, so the page it reports is where page shows the job under the
 * default PAGE_SIZE.
 */
package io.jenkins.plugins.buildvalue.logic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The complete job list, built once and queried any number of times.
 */
public final class JobIndex {

    /** Jobs per dropdown page. */
    public static final int PAGE_SIZE = 25;

    private final List<JobPage.Entry> all;

    private JobIndex(List<JobPage.Entry> all) {
        this.all = all;
    }

    /** Builds the index, counting builds per job so every entry can say how much history it has. */
    public static JobIndex of(List<BuildSample> samples) {
        // The int[1] cell lets computeIfAbsent return a mutable counter that is incremented in
        // place. Three samples of a/x give a count of 3. All samples whose job name is empty share
        // one entry keyed by the empty string.
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (BuildSample sample : samples) {
            counts.computeIfAbsent(sample.jobFullName, key -> new int[1])[0]++;
        }
        List<JobPage.Entry> entries = new ArrayList<>(counts.size());
        for (Map.Entry<String, int[]> entry : counts.entrySet()) {
            entries.add(new JobPage.Entry(entry.getKey(), BuildSample.shortName(entry.getKey()), entry.getValue()[0]));
        }
        // Sorts case-insensitively, then breaks ties case-sensitively, so Alpha and alpha always
        // land in the same order, with Alpha first. page and pageOf both depend on this fixed
        // order.
        entries.sort(Comparator.comparing((JobPage.Entry entry) -> entry.fullName.toLowerCase(Locale.ROOT))
                .thenComparing(entry -> entry.fullName));
        return new JobIndex(List.copyOf(entries));
    }

    public List<JobPage.Entry> all() {
        return all;
    }

    public int size() {
        return all.size();
    }

    public boolean contains(String fullName) {
        if (fullName == null || fullName.isEmpty()) {
            return false;
        }
        for (JobPage.Entry entry : all) {
            if (entry.fullName.equals(fullName)) {
                return true;
            }
        }
        return false;
    }

    /** One page of jobs, optionally narrowed by a case-insensitive substring match. */
    public JobPage page(String query, int requestedPage) {
        return page(query, requestedPage, PAGE_SIZE);
    }

    JobPage page(String query, int requestedPage, int size) {
        // A size of zero or less is clamped to 1, which keeps the page count's division from
        // dividing by zero.
        int pageSize = Math.max(1, size);
        String trimmed = query == null ? "" : query.trim();
        String needle = trimmed.toLowerCase(Locale.ROOT);
        List<JobPage.Entry> matched;
        if (needle.isEmpty()) {
            matched = all;
        } else {
            matched = new ArrayList<>();
            for (JobPage.Entry entry : all) {
                if (entry.fullName.toLowerCase(Locale.ROOT).contains(needle)) {
                    matched.add(entry);
                }
            }
        }
        // Ceiling division: 51 matches at 25 per page give (51+24)/25 = 3 pages. Zero matches
        // still report one empty page.
        int pages = Math.max(1, (matched.size() + pageSize - 1) / pageSize);
        // Out-of-range requests are clamped into 1..pages: page 0 becomes 1, and page 7 of 3
        // becomes 3.
        int page = Math.min(Math.max(1, requestedPage), pages);
        int from = Math.min((page - 1) * pageSize, matched.size());
        int to = Math.min(from + pageSize, matched.size());
        // The entries are a subList view over matched. The query is passed back trimmed but not
        // lowercased.
        return new JobPage(matched.subList(from, to), matched.size(), page, pages, pageSize, trimmed);
    }

    /** The page a job lands on under {@code query}. */
    public int pageOf(String fullName, String query) {
        if (fullName == null || fullName.isEmpty()) {
            return 1;
        }
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        int position = 0;
        for (JobPage.Entry entry : all) {
            if (!needle.isEmpty() && !entry.fullName.toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            if (entry.fullName.equals(fullName)) {
                // Position counts only entries that pass the filter, and PAGE_SIZE is fixed here.
                // Position 30 gives 30/25+1 = 2, which matches page(query, n) only with the
                // default size.
                return position / PAGE_SIZE + 1;
            }
            position++;
        }
        // Not found under this filter.
        return 1;
    }
}
