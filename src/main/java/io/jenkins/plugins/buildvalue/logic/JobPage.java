/*
 * Holds one immutable page of job-picker results: the job rows shown, the total match count, the
 * page number and page count, the page size and the query string. The constructor copies the rows
 * and works out the 1-based positions of the first and last shown rows from the page number and
 * size.
 */
package io.jenkins.plugins.buildvalue.logic;

import java.util.List;

/**
 * One page of the job picker; the picker renders entirely from this object.
 * Entries carry {@code fullName} + {@code builds}.
 */
public final class JobPage {

    /** One rendered job row. */
    public static final class Entry {
        public final String fullName;
        public final String shortName;
        public final int builds;

        public Entry(final String fullName, final String shortName, final int builds) {
            // Null names become empty strings, so a row never hands null to whatever renders it.
            this.fullName = fullName == null ? "" : fullName;
            this.shortName = shortName == null ? "" : shortName;
            this.builds = builds;
        }
        public String getFullName() { return fullName; }
        public String getShortName() { return shortName; }
        public int getBuilds() { return builds; }
    }

    public final List<Entry> entries;
    public final int matches;
    public final int page;
    public final int pages;
    public final int firstShown;
    public final int lastShown;
    public final int size;
    public final String query;

    /**
     * The constructor is package-private, so the caller supplies page, pages and size as
     * already-computed values; nothing here checks that they agree with each other.
     */
    JobPage(final List<Entry> entries, final int matches, final int page,
            final int pages, final int size, final String query) {
        // List.copyOf gives an unmodifiable list, so later changes to the caller's list do not
        // reach this page; it throws on null entries.
        this.entries = List.copyOf(entries);
        this.matches = matches;
        this.page = page;
        this.pages = pages;
        this.size = size;
        this.query = query == null ? "" : query;
        // Row positions are 1-based. For example, page 3 with size 20 and 5 entries gives
        // firstShown (3-1)*20+1 = 41 and lastShown 41+5-1 = 45; an empty page sets both to 0.
        this.firstShown = entries.isEmpty() ? 0 : (page - 1) * size + 1;
        this.lastShown = entries.isEmpty() ? 0 : firstShown + entries.size() - 1;
    }

    public boolean hasPrevious() {
        return page > 1;
    }

    public boolean hasNext() {
        return page < pages;
    }

    public boolean isNoMatches() {
        return entries.isEmpty();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getMatches() {
        return matches;
    }

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getFirstShown() {
        return firstShown;
    }

    public int getLastShown() {
        return lastShown;
    }

    public String getQuery() {
        return query;
    }
}
