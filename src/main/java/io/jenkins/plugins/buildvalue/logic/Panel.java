/*
 * Holds two small immutable value types for a metrics panel: a labelled value with a note, and a
 * titled chart whose markup is held as an SVG string. Both replace null arguments with empty
 * strings, so their getters never return null.
 */
package io.jenkins.plugins.buildvalue.logic;

/**
 * Value objects for panel metrics and charts.
 */
public final class Panel {

    private Panel() {}

    public static final class Metric {
        private final String label;
        private final String value;
        private final String note;

        /**
         * The constructor is package-private, so these objects are built only by code in the same
         * package.
         */
        Metric(final String label, final String value, final String note) {
            this.label = label == null ? "" : label;
            this.value = value == null ? "" : value;
            this.note = note == null ? "" : note;
        }
        public String getLabel() { return label; }
        public String getValue() { return value; }
        public String getNote() { return note; }
    }

    public static final class Chart {
        private final String title;
        private final String svg;
        private final String note;

        /**
         * The SVG text is stored as given, with no check that it is well-formed markup.
         */
        Chart(final String title, final String svg, final String note) {
            this.title = title == null ? "" : title;
            this.svg = svg == null ? "" : svg;
            this.note = note == null ? "" : note;
        }
        public String getTitle() { return title; }
        public String getSvg() { return svg; }
        public String getNote() { return note; }
    }
}
