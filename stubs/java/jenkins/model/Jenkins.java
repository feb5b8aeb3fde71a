/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package jenkins.model;

import hudson.Extension;
import hudson.ExtensionList;
import hudson.Plugin;
import hudson.PluginWrapper;
import hudson.init.Initializer;
import hudson.model.Item;
import hudson.model.Job;
import hudson.model.RootAction;
import hudson.model.View;
import hudson.security.Permission;
import hudson.util.PluginServletFilter;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.jar.Manifest;

import jenkins.security.SecurityListener;
import jenkins.util.HttpServletFilter;

import net.java.sezpoz.Index;
import net.java.sezpoz.IndexItem;

import org.kohsuke.stapler.Stapler;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

/** The one Jenkins instance: its home, jobs, extensions, plugins and who may do what. */
public class Jenkins {

    public static final Permission READ = new Permission("Overall/Read");
    public static final Permission ADMINISTER = new Permission("Overall/Administer");

    private static final Set<Permission> DEFAULT_GRANT = Set.of(READ, Item.READ);
    private static final Authentication ANONYMOUS = new AnonymousAuthenticationToken(
            "anonymous", "anonymous", List.of(new SimpleGrantedAuthority("anonymous")));
    private static volatile Jenkins instance;

    private final Path rootDir;
    private final View primaryView = new View();
    private final List<Job<?, ?>> jobs = new CopyOnWriteArrayList<>();
    private final List<Object> extensions = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, Set<Permission>> grants = new HashMap<>();

    /** Starts Jenkins on rootDir; it becomes the instance that get() returns. */
    public Jenkins(Path rootDir) {
        this.rootDir = rootDir;
        instance = this;
    }

    public static Jenkins get() {
        Jenkins jenkins = instance;
        if (jenkins == null) {
            throw new IllegalStateException("Jenkins has not been started");
        }
        return jenkins;
    }

    public Path getRootDir() {
        return rootDir;
    }

    public void addExtension(Object extension) {
        extensions.add(extension);
    }

    public <T> ExtensionList<T> getExtensionList(Class<T> type) {
        return select(extensions, type, new ExtensionList<>());
    }

    /** Adds the objects of that type, in order, to into. */
    private static <T, L extends List<T>> L select(List<?> objects, Class<T> type, L into) {
        for (Object object : objects) {
            if (type.isInstance(object)) {
                into.add(type.cast(object));
            }
        }
        return into;
    }

    /**
     * Loads every plugin whose manifest, with a Short-Name, is on the class path, creates the
     * extensions of their index and runs the static initializers of the classes their index lists.
     */
    public void loadPlugins() throws IOException, ReflectiveOperationException {
        ClassLoader loader = getClass().getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                PluginWrapper wrapper = new PluginWrapper(new Manifest(in));
                if (wrapper.getShortName() != null) {
                    plugins.put(wrapper.getShortName(), new Plugin(wrapper));
                }
            }
        }
        for (IndexItem<Extension, Object> item : Index.load(Extension.class, Object.class, loader)) {
            addExtension(item.instance());
        }
        Set<String> initializers = new LinkedHashSet<>();
        for (URL url : Collections.list(loader.getResources("META-INF/annotations/hudson.init.Initializer"))) {
            try (InputStream in = url.openStream()) {
                new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().map(String::trim)
                        .filter(name -> !name.isEmpty()).forEach(initializers::add);
            }
        }
        for (String name : initializers) {
            for (Method method : Class.forName(name, true, loader).getDeclaredMethods()) {
                if (method.isAnnotationPresent(Initializer.class) && Modifier.isStatic(method.getModifiers())) {
                    method.invoke(null);
                }
            }
        }
    }

    public Plugin getPlugin(String shortName) {
        return plugins.get(shortName);
    }

    public <J extends Job<?, ?>> J add(J job) {
        jobs.add(job);
        return job;
    }

    /** Every item of that type, in folders too. */
    public <T> List<T> getAllItems(Class<T> type) {
        return select(jobs, type, new ArrayList<>());
    }

    public View getPrimaryView() {
        return primaryView;
    }

    /** The home page shows the primary view. */
    public View getStaplerFallback() {
        return primaryView;
    }

    /** The root action of that URL name, for URLs like /build-stats/. */
    public RootAction getDynamic(String token) {
        for (RootAction action : getExtensionList(RootAction.class)) {
            if (token.equals(action.getUrlName())) {
                return action;
            }
        }
        return null;
    }

    /** The job, or the folder, of that name, for URLs like /job/a/job/b/. */
    public Object getJob(String fullName) {
        for (Job<?, ?> job : jobs) {
            if (job.getFullName().equals(fullName)) {
                return job;
            }
        }
        for (Job<?, ?> job : jobs) {
            if (job.getFullName().startsWith(fullName + "/")) {
                return new Folder(fullName);
            }
        }
        return null;
    }

    /** A folder that holds jobs. */
    public static final class Folder {
        private final String fullName;

        Folder(String fullName) {
            this.fullName = fullName;
        }

        public Object getJob(String name) {
            return get().getJob(fullName + "/" + name);
        }
    }

    /** Gives user these permissions instead of the default overall and item read. */
    public void grant(String user, Permission... permissions) {
        grants.put(user, Set.of(permissions));
    }

    public boolean hasPermission(Permission permission) {
        Set<Permission> held = grants.getOrDefault(getAuthentication2().getName(), DEFAULT_GRANT);
        return held.contains(ADMINISTER) || held.contains(permission);
    }

    public void checkPermission(Permission permission) {
        if (!hasPermission(permission)) {
            throw new AccessDeniedException(getAuthentication2().getName() + " is missing the " + permission + " permission");
        }
    }

    /** Who this thread acts for; anonymous when nobody is signed in. */
    public static Authentication getAuthentication2() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication == null ? ANONYMOUS : authentication;
    }

    /** Signs user in on this thread, as the login form does, and tells every SecurityListener. */
    public Authentication logIn(String user) {
        UserDetails details = User.withUsername(user).password("").authorities("authenticated").build();
        Authentication authentication = UsernamePasswordAuthenticationToken.authenticated(details, null, details.getAuthorities());
        SecurityContextHolder.getContext().setAuthentication(authentication);
        SecurityListener.fireAuthenticated2(details);
        SecurityListener.fireLoggedIn(user);
        return authentication;
    }

    /** Signs the current user out and tells every SecurityListener. */
    public void logOut() {
        String user = getAuthentication2().getName();
        SecurityContextHolder.clearContext();
        SecurityListener.fireLoggedOut(user);
    }

    /**
     * Serves one request as the servlet container does: the plugins' filters, then every
     * HttpServletFilter extension, then Stapler, which renders the object the URL lands on through view.
     */
    public void serve(HttpServletRequest request, HttpServletResponse response, Consumer<Object> view)
            throws IOException, ServletException {
        new PluginServletFilter().doFilter(request, response, (req, res) -> {
            for (HttpServletFilter filter : getExtensionList(HttpServletFilter.class)) {
                if (filter.handle((HttpServletRequest) req, (HttpServletResponse) res)) {
                    return;
                }
            }
            Stapler.serve(this, (HttpServletRequest) req, (HttpServletResponse) res, view);
        });
    }
}
