package org.pentaho.cubewizard;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Answering modal dialogs opened by the code under test (UI thread, inside the workbench). */
public class Dialogs {
    static Throwable failure;   // thrown by an answer; InWorkbench reports it as the test's failure

    /** Call before the code that opens the dialog: the next new visible Shell is passed to {@code answer}. */
    public static void whenShellOpens(Consumer<Shell> answer) {
        Display display = Display.getCurrent();
        // Shells already open are recorded now, so the dialog opened later by the code under test
        // is the only one that counts as new.
        List<Shell> before = Arrays.asList(display.getShells());
        // The poll runs on the UI thread, so it only fires while the code under test spins the
        // event loop, as a modal dialog's own loop does.
        display.timerExec(50, new Runnable() {
            // 200 tries at 50 ms each is about 10 s; after that the answer is never run.
            int tries = 200;   // 10 s
            @Override public void run() {
                for (Shell s : display.getShells()) {
                    if (s.isVisible() && !before.contains(s)) {
                        // An answer that throws closes the dialog so the blocked test code can
                        // return; the throwable is kept for InWorkbench to report.
                        try { answer.accept(s); } catch (Throwable t) { failure = t; s.close(); }
                        return;
                    }
                }
                if (--tries > 0) display.timerExec(50, this);
            }
        });
    }

    /** First control of the given type below root that matches, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> filter) {
        for (Control c : root.getChildren()) {
            // Depth first: a match inside an earlier child's subtree wins over a later sibling.
            if (type.isInstance(c) && filter.test((T) c)) return (T) c;
            if (c instanceof Composite) {
                T t = find((Composite) c, type, filter);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Presses the button with this label, e.g. IDialogConstants.OK_LABEL. */
    public static void press(Shell shell, String label) {
        Button b = find(shell, Button.class, x -> label.equals(x.getText()));
        if (b == null) throw new AssertionError("no button '" + label + "' in dialog '" + shell.getText() + "'");
        // Sends the Selection event straight to the button's listeners instead of simulating a
        // mouse click.
        b.notifyListeners(SWT.Selection, new Event());
    }
}
