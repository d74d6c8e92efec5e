/*
 * Runs JUnit test classes inside a booted Equinox framework while the workbench is running. The
 * outer runner is created by JUnit and boots OSGi once per JVM, guarded by the static host bundle.
 * It then loads the nested Ui runner and the test class through that bundle and forwards the
 * description, run and filter calls to Ui. Ui waits until a workbench window is active, then wraps
 * each test method so it runs on the display thread while the JUnit thread waits on a future with
 * a timeout. A failure recorded by a Dialogs answer is reported ahead of the test's own exception.
 */
package org.pentaho.cubewizard;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.manipulation.Filterable;
import org.junit.runner.manipulation.NoTestsRemainException;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.osgi.framework.Bundle;

/**
 * {@code @RunWith(InWorkbench.class)}: boots Equinox once per JVM (bundles of target/configuration/config.ini,
 * org.pentaho.cubewizard from target/classes, target/test-classes as its fragment), runs the application (the workbench) on
 * thread "UI", and runs the test class as loaded by the program's bundle, each test method on the UI thread.
 * This outer class lives in surefire's class loader and must not touch SWT/Eclipse classes; the nested
 * {@link Ui} runner is loaded through the bundle and does the work inside OSGi.
 */
public class InWorkbench extends Runner implements Filterable {
    /**
     * Set only when boot finds the bundle and shared by every test class in the JVM, so the
     * framework and the UI thread start once.
     */
    private static Bundle host;
    /**
     * Typed as Runner because the Ui class comes from the bundle's class loader, not from this
     * one.
     */
    private final Runner delegate;

    public InWorkbench(Class<?> testClass) throws Exception {
        Bundle b = boot();
        // Ui and the test class are both loaded by name through the bundle, so they see the
        // bundle's SWT, JFace and program classes rather than surefire's copies of the test class.
        delegate = (Runner) b.loadClass(InWorkbench.class.getName() + "$Ui").getConstructor(Class.class)
                .newInstance(b.loadClass(testClass.getName()));
    }
    @Override public Description getDescription() { return delegate.getDescription(); }
    @Override public void run(RunNotifier notifier) { delegate.run(notifier); }
    /**
     * The cast holds because Ui extends BlockJUnit4ClassRunner, which is Filterable; a filter that
     * removes every method throws NoTestsRemainException through here.
     */
    @Override public void filter(Filter f) throws NoTestsRemainException { ((Filterable) delegate).filter(f); }

    /**
     * The synchronized modifier together with the null check means concurrent first constructions
     * share a single boot.
     */
    private static synchronized Bundle boot() throws Exception {
        if (host != null) return host;
        Properties ini = new Properties();
        // The relative paths resolve against the working directory, so tests must run from the
        // directory that holds target/.
        try (Reader r = new FileReader("target/configuration/config.ini")) { ini.load(r); }
        Map<String, String> p = new HashMap<>();
        // Properties.load keeps trailing spaces on values, and trimming keeps them out of the
        // bundle references built below.
        ini.forEach((k, v) -> p.put((String) k, ((String) v).trim()));
        // If config.ini has no osgi.bundles entry, get returns null and this throws
        // NullPointerException; if the jar entry is absent, replace leaves the list unchanged.
        p.put("osgi.bundles", p.get("osgi.bundles").replace("reference:file:org.pentaho.cubewizard.jar",
                "reference:" + new File("target/classes").toURI() + ",reference:" + new File("target/test-classes").toURI()));
        p.put("osgi.syspath", new File("target/plugins").getAbsolutePath());
        p.put("osgi.configuration.area", new File("target/test-config").getAbsolutePath());
        p.put("osgi.instance.area", new File("target/test-ws").getAbsolutePath());
        // Classes in these packages load from the parent loader, so code inside bundles uses the
        // same JUnit and Hamcrest classes as surefire's runner.
        p.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*");   // surefire's JUnit in every bundle
        p.put("osgi.parentClassloader", "app");
        EclipseStarter.setInitialProperties(p);
        Bundle[] bundles = EclipseStarter.startup(new String[0], null).getBundles();
        // EclipseStarter.run runs the configured application and blocks while the workbench lives,
        // so it gets its own thread; errors are only printed, and Ui's 60-second wait then fails.
        Thread ui = new Thread(() -> {
            try { EclipseStarter.run(null); } catch (Throwable t) { t.printStackTrace(); }   // eclipse.application
        }, "UI");
        // A daemon thread lets the JVM exit when surefire is done, even though the workbench loop
        // never returns.
        ui.setDaemon(true);
        ui.start();
        return host = Stream.of(bundles).filter(b -> "org.pentaho.cubewizard".equals(b.getSymbolicName())).findFirst().orElseThrow();
    }

    /** Inside OSGi: waits for the workbench window, then runs each test method (+ @Before/@After) on the UI thread. */
    public static class Ui extends BlockJUnit4ClassRunner {
        public Ui(Class<?> testClass) throws Exception {
            super(testClass);
            // Polls every 50 ms for at most 60 s; the window check runs through syncExec because
            // workbench windows are read on the display thread.
            long end = System.currentTimeMillis() + 60_000;
            // A one-element array lets the lambda running on the display thread set the flag this
            // thread reads.
            boolean[] open = {false};
            while (!open[0]) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("workbench window did not open");
                Thread.sleep(50);
                if (PlatformUI.isWorkbenchRunning())
                    PlatformUI.getWorkbench().getDisplay().syncExec(() ->
                            open[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
            }
        }

        @Override protected Statement methodBlock(FrameworkMethod method) {
            // The block from super already includes @Before, @After and rules, so those also run
            // on the UI thread.
            Statement test = super.methodBlock(method);
            return new Statement() {
                @Override public void evaluate() throws Throwable {
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    CompletableFuture<Void> done = new CompletableFuture<>();
                    // Cleared before each test so that a failure recorded during an earlier test
                    // is not blamed on this one.
                    Dialogs.failure = null;
                    // asyncExec rather than syncExec lets this thread stop waiting after the
                    // timeout while the display thread sits in a modal loop.
                    display.asyncExec(() -> {
                        try { test.evaluate(); done.complete(null); } catch (Throwable t) { done.completeExceptionally(t); }
                    });
                    try {
                        // The timeout is in seconds: the system property inworkbench.timeout, or
                        // 60 when it is unset.
                        done.get(Integer.getInteger("inworkbench.timeout", 60), TimeUnit.SECONDS);
                    } catch (ExecutionException e) {
                        throw Dialogs.failure != null ? Dialogs.failure : e.getCause();
                    } catch (TimeoutException e) {   // typically a modal dialog nobody answered: close it, fail the test
                        // Closing every shell except the first workbench window's lets a blocked
                        // modal loop return, which frees the UI thread for the next test.
                        display.syncExec(() -> {
                            Shell main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
                            for (Shell s : display.getShells()) if (s != main) s.close();
                        });
                        throw new AssertionError(method.getName() + " timed out; closed the shells left open", e);
                    }
                    // Covers an answer that failed while the test still completed normally, for
                    // example after the answer closed the dialog.
                    if (Dialogs.failure != null) throw Dialogs.failure;
                }
            };
        }
    }
}
