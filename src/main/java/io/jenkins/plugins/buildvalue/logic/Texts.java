package io.jenkins.plugins.buildvalue.logic;

import io.jenkins.plugins.buildvalue.Messages;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.jvnet.localizer.ResourceBundleHolder;
import org.kohsuke.stapler.Stapler;
import org.kohsuke.stapler.StaplerRequest2;

/**
 * Text formatting for the panels: durations, axis labels, escaping, and bilingual-packed
 * strings (English and Chinese joined by {@link #LANG_SPLIT}).
 */
public final class Texts {

  /**
   * These formatters are immutable and shared across threads. They carry no year, so the same date
   * in different years prints alike.
   */
  private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");
  private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("MM-dd HH:mm");

  /** Separates the English and the Chinese half of a bilingual-packed string. */
  static final char LANG_SPLIT = '\u001F';

  private Texts() {}

  /**
   * Whether the request being rendered asked for Chinese. Outside a request (no Stapler request
   * bound) this reports {@code false}.
   */
  static boolean chineseRequest() {
    StaplerRequest2 request = Stapler.getCurrentRequest2();
    return request != null
        && request.getLocale() != null
        && "zh".equals(request.getLocale().getLanguage());
  }

  /** The caption carrying the verdict, localized for the request. */
  public static String stateText(String result) {
    return switch (key(result)) {
      case "RUNNING" -> Messages.state_run();
      case "SUCCESS" -> Messages.state_ok();
      case "FAILURE" -> Messages.state_fail();
      case "UNSTABLE" -> Messages.state_unstable();
      case "ABORTED" -> Messages.state_abort();
      case "NOT_BUILT" -> Messages.state_none();
      default -> "";
    };
  }

  /** The verdict color class. */
  public static String stateClass(String result) {
    return switch (key(result)) {
      case "RUNNING" -> "run";
      case "SUCCESS" -> "ok";
      case "FAILURE" -> "bad";
      case "UNSTABLE" -> "warn";
      case "ABORTED", "NOT_BUILT" -> "stop";
      default -> "muted";
    };
  }

  private static String key(String result) {
    // Names are normalized before matching: " success " becomes "SUCCESS" and "not built" becomes
    // "NOT_BUILT". Null or empty input hits the default branch.
    return result == null || result.isEmpty() ? "" : result.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
  }

  /** One parameterized message from the {@link Messages} bundle. */
  public static String message(String key, Object... arguments) {
    // A blank key returns empty text without touching the bundle.
    if (key == null || key.isBlank()) {
      return "";
    }
    try {
      // MissingResourceException is a RuntimeException, so a missing key lands in the catch below.
      return ResourceBundleHolder.get(Messages.class)
          .format(key, arguments);
    } catch (RuntimeException ex) {
      // A key missing from the bundle degrades to the key itself.
      return key;
    }
  }

  /** Resolves a bilingual-packed string to the request's language. */
  public static String localized(String packed) {
    if (packed == null) {
      return "";
    }
    // Only the first separator splits; any later one stays inside the Chinese half.
    int split = packed.indexOf(LANG_SPLIT);
    if (split < 0) {
      return packed;
    }
    return chineseRequest() ? packed.substring(split + 1) : packed.substring(0, split);
  }

  /** A duration in English only. */
  static String duration(long ms) {
    return duration(ms, false);
  }

  static String durations(long ms) {
    return both(duration(ms, false), duration(ms, true));
  }

  static String duration(long ms, boolean chinese) {
    // Negative durations print as zero.
    if (ms < 0) {
      ms = 0;
    }
    // Milliseconds are truncated and only the two largest units are shown. For example, 3_723_000
    // ms prints "1h 2m", 90_061_000 ms prints "1d 1h", and 59_999 ms prints "59s".
    long total = ms / 1000;
    long days = total / 86_400;
    long hours = total % 86_400 / 3_600;
    long minutes = total % 3_600 / 60;
    long seconds = total % 60;
    if (chinese) {
      if (days > 0) {
        return hours == 0 ? days + " 天" : days + " 天 " + hours + " 小时";
      }
      if (hours > 0) {
        return minutes == 0 ? hours + " 小时" : hours + " 小时 " + minutes + " 分";
      }
      if (minutes > 0) {
        return seconds == 0 ? minutes + " 分" : minutes + " 分 " + seconds + " 秒";
      }
      return seconds + " 秒";
    }
    if (days > 0) {
      return hours == 0 ? days + "d" : days + "d " + hours + "h";
    }
    if (hours > 0) {
      return minutes == 0 ? hours + "h" : hours + "h " + minutes + "m";
    }
    if (minutes > 0) {
      return seconds == 0 ? minutes + "m" : minutes + "m " + seconds + "s";
    }
    return seconds + "s";
  }

  /** Packs both languages; the English text alone when the Chinese one is missing or the same. */
  static String both(String en, String zh) {
    String english = en == null ? "" : en;
    // When both texts are equal the result is left unpacked, so localized() returns it unchanged.
    if (zh == null || zh.isEmpty() || zh.equals(english)) {
      return english;
    }
    return english + LANG_SPLIT + zh;
  }

  static String chinese(String packed) {
    if (packed == null) {
      return "";
    }
    int split = packed.indexOf(LANG_SPLIT);
    // Unlike english(), an unpacked string yields an empty Chinese half.
    return split < 0 ? "" : packed.substring(split + 1);
  }

  static String english(String packed) {
    if (packed == null) {
      return "";
    }
    int split = packed.indexOf(LANG_SPLIT);
    return split < 0 ? packed : packed.substring(0, split);
  }

  /** {@code data-en} + {@code data-zh} attribute pair (leading space inserted), empty if unsplit. */
  static String bilingualAttrs(String packed) {
    if (packed == null) {
      return "";
    }
    int split = packed.indexOf(LANG_SPLIT);
    if (split < 0) {
      return "";
    }
    // Both halves are escaped because they are placed inside double-quoted attributes.
    return " data-en=\"" + escape(packed.substring(0, split))
        + "\" data-zh=\"" + escape(packed.substring(split + 1)) + "\"";
  }

  /** e.g. 842 of 1000 prints as {@code 84.2%}; a non-positive denominator prints as a dash. */
  static String percent(int part, int total) {
    if (total <= 0) {
      return "—";
    }
    // Locale.ROOT keeps the decimal point as a dot. A part larger than the total prints above
    // 100%.
    return String.format(Locale.ROOT, "%.1f%%", 100.0 * part / total);
  }

  static String points(double pp) {
    // The sign is dropped, so the caller must show the direction itself.
    return String.format(Locale.ROOT, "%.1f", Math.abs(pp));
  }

  /** Minimal HTML escaping for text placed between tags and in attributes. */
  static String escape(String raw) {
    if (raw == null || raw.isEmpty()) {
      return "";
    }
    StringBuilder out = new StringBuilder(raw.length() + 8);
    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      // Both quote characters are escaped, so the output can sit in single- or double-quoted
      // attributes.
      switch (c) {
        case '&' -> out.append("&amp;");
        case '<' -> out.append("&lt;");
        case '>' -> out.append("&gt;");
        case '"' -> out.append("&quot;");
        case '\'' -> out.append("&#39;");
        default -> out.append(c);
      }
    }
    return out.toString();
  }

  static String resultLabel(String result) {
    // Matching is exact and unnormalized, and any unrecognized name, RUNNING included, prints as
    // "Running". A null result throws NullPointerException from the switch.
    return switch (result) {
      case "SUCCESS" -> "Success";
      case "FAILURE" -> "Failure";
      case "UNSTABLE" -> "Unstable";
      case "ABORTED" -> "Aborted";
      case "NOT_BUILT" -> "Not built";
      default -> "Running";
    };
  }

  /** Outcome color class. */
  static String resultClass(String result) {
    return switch (result) {
      case "SUCCESS" -> "is-ok";
      case "FAILURE" -> "is-bad";
      case "UNSTABLE" -> "is-warn";
      case "ABORTED", "NOT_BUILT" -> "is-muted";
      default -> "is-run";
    };
  }

  static String triggerLabel(String trigger) {
    // A null trigger throws NullPointerException from the switch.
    return switch (trigger) {
      case "timer" -> "Timer";
      case "scm" -> "Commit";
      case "manual" -> "Manual";
      case "upstream" -> "Upstream";
      default -> "Other";
    };
  }

  /** {@code MM-dd} in the view zone. */
  static String day(long epochMs, ZoneId zone) {
    // The zone decides which calendar day a build near midnight falls on.
    return DAY.format(Instant.ofEpochMilli(epochMs).atZone(zone));
  }

  /** {@code MM-dd HH:mm} in the view zone. */
  static String when(long epochMs, ZoneId zone) {
    return WHEN.format(Instant.ofEpochMilli(epochMs).atZone(zone));
  }

  static String day(LocalDate date) {
    return DAY.format(date);
  }

  /** Ellipsis-clips long labels so axes stay legible. */
  static String clip(String text, int max) {
    if (text == null) {
      return "";
    }
    if (text.length() <= max) {
      return text;
    }
    // The result keeps max characters: "pipeline-main" with max 8 becomes "pipelin…". When max is
    // 1 or less, one character plus the ellipsis is still kept.
    return text.substring(0, Math.max(1, max - 1)) + "…";
  }

  /** Formats an axis number without trailing {@code .0}s. */
  static String num(double value) {
    // Values within 0.05 of a whole number print as that integer: 2.96 prints "3", while 2.94
    // prints "2.9".
    if (Math.abs(value - Math.rint(value)) < 0.05) {
      return Long.toString(Math.round(value));
    }
    return String.format(Locale.ROOT, "%.1f", value);
  }

}
