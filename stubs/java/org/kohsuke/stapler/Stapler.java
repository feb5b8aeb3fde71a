/* Stand-in for Stapler, the web framework of Jenkins, in stubs/: only the members Build Stats calls. */
package org.kohsuke.stapler;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.jvnet.localizer.LocaleProvider;
import org.kohsuke.stapler.verb.POST;

/** Maps a URL onto the object tree, one path segment a step, as Jenkins' web framework does. */
public final class Stapler {

    private static final ThreadLocal<StaplerRequest2> CURRENT = new ThreadLocal<>();

    static {
        // Bundle texts follow the language of the request being served.
        LocaleProvider.setProvider(new LocaleProvider() {
            @Override
            public Locale get() {
                StaplerRequest2 request = CURRENT.get();
                return request == null ? Locale.getDefault() : request.getLocale();
            }
        });
    }

    private Stapler() {
    }

    public static StaplerRequest2 getCurrentRequest2() {
        return CURRENT.get();
    }

    /**
     * Walks the request's path from root: each segment is a getter of that name, a getter of that
     * name taking the next segment, or getDynamic; the last may be a do-method. The object reached
     * is rendered through view; a do-method's HttpResponse writes the response instead.
     */
    public static void serve(Object root, HttpServletRequest request, HttpServletResponse response, Consumer<Object> view)
            throws IOException, ServletException {
        Request req = new Request(request);
        Response rsp = new Response(response);
        CURRENT.set(req);
        try {
            String path = request.getRequestURI().substring(request.getContextPath().length());
            List<String> tokens = new ArrayList<>();
            for (String token : path.split("/")) {
                if (!token.isEmpty()) {
                    tokens.add(URLDecoder.decode(token.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            Object node = root;
            req.ancestors.add(node);
            for (int i = 0; i < tokens.size(); i++) {
                String name = Character.toUpperCase(tokens.get(i).charAt(0)) + tokens.get(i).substring(1);
                Method action = i == tokens.size() - 1 ? method(node, "do" + name, 0) : null;
                if (action != null) {
                    if (action.isAnnotationPresent(POST.class) && !"POST".equals(request.getMethod())) {
                        rsp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                        return;
                    }
                    Object answer = action.invoke(node);
                    if (answer instanceof HttpResponse http) {
                        http.generateResponse(req, rsp, node);
                    }
                    return;
                }
                Method getter = method(node, "get" + name, 0);
                Method named = method(node, "get" + name, 1);
                Method dynamic = method(node, "getDynamic", 1);
                if (getter != null) {
                    node = getter.invoke(node);
                } else if (named != null && i + 1 < tokens.size()) {
                    node = named.invoke(node, tokens.get(++i));
                } else {
                    node = dynamic == null ? null : dynamic.invoke(node, tokens.get(i));
                }
                if (node == null) {
                    rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                req.ancestors.add(node);
            }
            Method fallback = method(node, "getStaplerFallback", 0);
            if (fallback != null) {
                req.ancestors.add(fallback.invoke(node));
            }
            view.accept(node);
        } catch (IllegalAccessException e) {
            throw new ServletException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new ServletException(e.getCause());
        } finally {
            CURRENT.remove();
        }
    }

    private static Method method(Object node, String name, int arguments) {
        for (Method method : node.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arguments
                    && (arguments == 0 || method.getParameterTypes()[0] == String.class)) {
                return method;
            }
        }
        return null;
    }

    private static final class Request extends HttpServletRequestWrapper implements StaplerRequest2 {
        private final List<Object> ancestors = new ArrayList<>();

        Request(HttpServletRequest request) {
            super(request);
        }

        @Override
        public <T> T findAncestorObject(Class<T> type) {
            for (int i = ancestors.size() - 1; i >= 0; i--) {
                if (type.isInstance(ancestors.get(i))) {
                    return type.cast(ancestors.get(i));
                }
            }
            return null;
        }
    }

    private static final class Response extends HttpServletResponseWrapper implements StaplerResponse2 {
        Response(HttpServletResponse response) {
            super(response);
        }
    }
}
