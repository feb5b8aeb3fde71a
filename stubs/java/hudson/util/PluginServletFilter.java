/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson.util;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The filters that plugins add; Jenkins runs them, in order, around every request. */
public final class PluginServletFilter implements Filter {

    private static final List<Filter> FILTERS = new CopyOnWriteArrayList<>();

    public static void addFilter(Filter filter) {
        // Jenkins calls init on a filter added after start; this stub never initializes it.
        FILTERS.add(filter);
    }

    public static boolean hasFilter(Filter filter) {
        return FILTERS.contains(filter);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        new FilterChain() {
            private int next;

            @Override
            public void doFilter(ServletRequest req, ServletResponse res) throws IOException, ServletException {
                if (next < FILTERS.size()) {
                    FILTERS.get(next++).doFilter(req, res, this);
                } else {
                    chain.doFilter(req, res);
                }
            }
        }.doFilter(request, response);
    }
}
