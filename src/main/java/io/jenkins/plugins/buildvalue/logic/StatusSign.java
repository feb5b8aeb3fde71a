package io.jenkins.plugins.buildvalue.logic;

import io.jenkins.plugins.buildvalue.Messages;

/**
 * The Dashboard's status mark - which sign the page wears, and which build it points at.
 *
 * <p>Each sign jokes about the latest result: one while the build runs, one when it succeeded,
 * one when it failed or is unstable, and one when it was aborted or not built.
 */
public final class StatusSign {

  /** The sign, as an image file name; empty means "draw no sign". */
  public final String image;
  /** The sign's caption, for screen readers and for people without the images. */
  public final String alt;
  /** The Job's full name; empty when the sign was not derived from a concrete build. */
  public final String jobFullName;
  /** The build's number; 0 when there is no build to link to. */
  public final int number;
  /** Jenkins' result name, or {@code RUNNING}; empty when no build is known. */
  public final String result;
  /** Whether the sign comes from an in-flight build. */
  public final boolean live;
  /** The build's URL; empty when unknown. */
  public final String buildUrl;

  /**
   * The constructor is private and every caller passes literal image and alt strings, so these two
   * are never null.
   */
  private StatusSign(String image, String alt, String jobFullName, int number, String result,
      boolean live, String buildUrl) {
    this.image = image;
    this.alt = alt;
    // Null text fields become empty strings, so the getters never return null.
    this.jobFullName = jobFullName == null ? "" : jobFullName;
    this.number = number;
    this.result = result == null ? "" : result;
    this.live = live;
    this.buildUrl = buildUrl == null ? "" : buildUrl;
  }

  /** No build to point at: the page simply has no sign. */
  public static StatusSign none() {
    // An empty image is what present() reads as "no sign".
    return new StatusSign("", "", "", 0, "", false, "");
  }

  /**
   * The sign that tracks a build's result, without a build URL.
   *
   * @param result Jenkins' result name for the build, or {@code RUNNING} for one in flight
   * @param jobFullName the build's Job
   * @param number the build's number (0 when unknown)
   */
  public static StatusSign of(String result, String jobFullName, int number) {
    return of(result, jobFullName, number, "");
  }

  /**
   * The sign that tracks a build's result.
   *
   * @param result Jenkins' result name for the build, or {@code RUNNING} for one in flight
   * @param jobFullName the build's Job
   * @param number the build's number (0 when unknown)
   * @param buildUrl the build's URL
   */
  public static StatusSign of(String result, String jobFullName, int number, String buildUrl) {
    // Only exact upper-case result names match here. A lower-case or padded name falls through to
    // none(), even though stateText and stateClass would accept it.
    boolean live = "RUNNING".equals(result);
    String image;
    String alt;
    if (live) {
      image = "hybrid-zaiganle.jpg";
      alt = "ON IT!";
    } else if ("SUCCESS".equals(result)) {
      image = "hybrid-ganwanle.jpg";
      alt = "ALL DONE!";
    } else if ("FAILURE".equals(result) || "UNSTABLE".equals(result)) {
      image = "hybrid-ganbuwan.jpg";
      alt = "NEVER-ENDING WORK";
    } else if ("ABORTED".equals(result) || "NOT_BUILT".equals(result)) {
      image = "hybrid-buganle.jpg";
      alt = "I QUIT!";
    } else {
      // No usable result (yet): not a verdict worth drawing.
      return none();
    }
    return new StatusSign(image, alt, jobFullName, number, result, live, buildUrl);
  }

  /**
   * Presence depends on the image alone, not on whether a Job or number is known.
   */
  public boolean present() {
    return !image.isEmpty();
  }

  /**
   * The image file for the request language: the plain file for Chinese requests, otherwise
   * the "-en" variant.
   */
  public String localizedImage() {
    if (image.isEmpty()) {
      return "";
    }
    if (Texts.chineseRequest()) {
      return image;
    }
    // Only the last dot counts: "hybrid-ganwanle.jpg" becomes "hybrid-ganwanle-en.jpg", and a name
    // without a dot just gets "-en" appended.
    int dot = image.lastIndexOf('.');
    return dot < 0 ? image + "-en" : image.substring(0, dot) + "-en" + image.substring(dot);
  }

  /** The caption carrying the verdict, localized for the request. */
  public String stateText() {
    return Texts.stateText(result);
  }

  /** The panel's kicker line, localized for the request. */
  public String kicker() {
    return Messages.sign_latest();
  }

  /** The link label for the build the sign points at, localized for the request. */
  public String buildLinkLabel() {
    return Messages.sign_openBuild(buildLabel(), jobFullName);
  }

  /** The verdict color class ({@code ok} / {@code bad} / {@code warn} / {@code stop} / {@code run} / {@code muted}). */
  public String stateClass() {
    return Texts.stateClass(result);
  }

  /** The Job's short name. */
  public String shortName() {
    return BuildSample.shortName(jobFullName);
  }

  /**
   * With no build this prints "#0".
   */
  public String buildLabel() {
    return "#" + number;
  }

  public String getImage() {
    return image;
  }

  public String getAlt() {
    return alt;
  }

  public String getJobFullName() {
    return jobFullName;
  }

  public int getNumber() {
    return number;
  }

  public String getResult() {
    return result;
  }

  public boolean isLive() {
    return live;
  }

  public String getBuildUrl() {
    return buildUrl;
  }
}
