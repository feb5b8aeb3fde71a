package io.jenkins.plugins.buildvalue;

import hudson.init.InitMilestone;
import hudson.init.Initializer;
import hudson.util.PluginServletFilter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Serves requests in the language chosen by the user.
 *
 * <p>The choice is carried by a {@value #COOKIE} cookie. When it names a known
 * language, the request is wrapped so that its locale is that language; absent or
 * unknown cookies pass straight through, leaving the request's own locale.</p>
 *
 * <p>Registration is an {@code @Initializer} that adds the filter only if it is not
 * already in {@link PluginServletFilter}'s list.</p>
 */
public final class LanguageFilter implements Filter {

    /** Name of the cookie holding the chosen language tag. */
    static final String COOKIE = "bv-lang";

    /**
     * One shared instance lets hasFilter find the same object, so install never adds it twice.
     */
    private static final LanguageFilter INSTANCE = new LanguageFilter();

    /**
     * Registration waits until extensions are augmented.
     */
    @Initializer(after = InitMilestone.EXTENSIONS_AUGMENTED)
    public static void install() throws ServletException {
        if (!PluginServletFilter.hasFilter(INSTANCE)) PluginServletFilter.addFilter(INSTANCE);
    }

    @Override
    public void init(FilterConfig config) {
        // Not used — {@link #install} registers this filter.
    }

    @Override
    public void destroy() {
        // Nothing to release.
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Non-HTTP requests pass through unchanged.
        if (request instanceof HttpServletRequest http) {
            Locale locale = localeOf(cookie(http));
            if (locale != null) {
                // The return keeps the chain from running a second time with the unwrapped
                // request.
                chain.doFilter(new Localized(http, locale), response);
                return;
            }
        }
        chain.doFilter(request, response);
    }

    /**
     * Maps a language tag to its locale; {@code null} for a missing, empty or unknown
     * tag.
     */
    static Locale localeOf(String tag) {
        if (tag == null || tag.isEmpty()) return null;
        // Matching is exact and case-sensitive with underscore tags: "zh" means Simplified
        // Chinese, while "zh-CN" or "EN" fall through to null.
        return switch (tag) {
            case "en" -> Locale.ENGLISH;
            case "zh_CN" -> Locale.SIMPLIFIED_CHINESE;
            case "zh_TW" -> Locale.TRADITIONAL_CHINESE;
            case "zh" -> Locale.SIMPLIFIED_CHINESE;
            case "ja" -> Locale.JAPANESE;
            case "ko" -> Locale.KOREAN;
            case "es" -> Locale.of("es");
            case "de" -> Locale.GERMAN;
            case "fr" -> Locale.FRENCH;
            case "it" -> Locale.ITALIAN;
            case "pt_BR" -> Locale.of("pt", "BR");
            case "ru" -> Locale.of("ru");
            case "nl" -> Locale.of("nl");
            case "pl" -> Locale.of("pl");
            case "tr" -> Locale.of("tr");
            default -> null;
        };
    }

    /**
     * The {@value #COOKIE} value, or {@code null} when the cookie is absent. The value
     * is only ever used after {@link #localeOf} checks it against the fixed table.
     */
    private static String cookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) return null;
        for (Cookie cookie : cookies) {
            // If several cookies share the name, the first one wins.
            if (COOKIE.equals(cookie.getName())) return cookie.getValue();
        }
        return null;
    }

    /** Answers {@code getLocale} and {@code getLocales} with the chosen locale only. */
    private static final class Localized extends HttpServletRequestWrapper {
        private final Locale locale;

        Localized(HttpServletRequest request, Locale locale) {
            super(request);
            this.locale = locale;
        }

        @Override
        public Locale getLocale() {
            return locale;
        }

        @Override
        public Enumeration<Locale> getLocales() {
            // Only the chosen locale is reported, so the browser's Accept-Language fallbacks are
            // hidden.
            return Collections.enumeration(List.of(locale));
        }
    }
}
