/*
 * Opens the app's launcher intent and follows every in-app activity it starts. Each turn advances
 * the main looper by 50 ms and, once no start is pending, builds a snapshot from the current
 * activity, its last fragment and the topmost showing dialog. A snapshot that stays unchanged for
 * 800 ms is printed and drawn to a numbered PNG. The run ends when a printed snapshot has held for
 * SETTLE_MS or the activity is finishing, or after MAX_MS in all. Intents for other packages are
 * only printed.
 */
package nl.bririlio.fashionchick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.activity.AppRun;
import standin.StandInServer;

/**
 * The README's start command (not part of the test run): starts the stand-in server, starts the
 * app's launcher activity as the host does and drives it through start-up to the main screen. For
 * each screen it prints the visible texts, top to bottom, and saves a screenshot in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * SETTLE_MS is how long a printed screen must stay unchanged before the run ends; MAX_MS caps
     * the whole run.
     */
    private static final long SETTLE_MS = 3000, MAX_MS = 90000;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = null;
        File dir = new File("target/screens");
        dir.mkdirs();
        // Removes screenshots from earlier runs so numbering starts again at 01.
        for (File old : dir.listFiles()) old.delete();
        String shown = "";
        boolean printed = false;
        int screens = 0;
        // stable is when the current snapshot first appeared; end is fixed at start plus MAX_MS.
        long stable = System.currentTimeMillis(), end = stable + MAX_MS;
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                // An intent with no component, or one aimed at another package, is printed and not
                // opened; the current activity stays.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("-> opens outside the app: " + next);
                } else {
                    // The controller returned becomes the activity that is watched from now on.
                    current = AppRun.openNext(current, next);
                }
            }
            // 50 ms of looper time plus 30 ms of real time per turn, so work off the main thread,
            // such as server answers, can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
            next = shadowOf(app).getNextStartedActivity();
            // No snapshot while no activity exists or another start is pending; the next turn
            // opens that start first.
            if (current == null || next != null) continue;
            View screen = current.get().getWindow().getDecorView();
            Dialog dialog = topDialog();
            View top = dialog != null ? dialog.getWindow().getDecorView() : null;
            // The name is the activity class, then "-" and the last fragment class, then "+" and
            // the dialog class when a dialog shows.
            String name = current.get().getClass().getSimpleName() + page(current.get()) + (dialog != null ? "+" + dialog.getClass().getSimpleName() : "");
            String texts = texts(screen) + (top != null ? texts(top) : "");
            long now = System.currentTimeMillis();
            // Any change resets the stable time and allows printing again.
            if (!(name + texts).equals(shown)) {
                shown = name + texts;
                stable = now;
                printed = false;
            } else if (!printed && now - stable > 800) {
                File png = new File(dir, String.format("%02d-%s.png", ++screens, name));
                System.out.println("== " + name + " (" + png + ")");
                System.out.print(texts);
                save(screen, top, png);
                printed = true;
            } else if (printed && (now - stable > SETTLE_MS || current.get().isFinishing())) {
                break;
            }
        }
    }

    /** The page a fragment activity shows last added, as "-Name". */
    private static String page(Activity activity) {
        // Non-fragment activities add no page part.
        if (!(activity instanceof FragmentActivity)) return "";
        List<Fragment> pages = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return pages.isEmpty() ? "" : "-" + pages.get(pages.size() - 1).getClass().getSimpleName();
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest and returns the newest dialog still showing, skipping
        // dismissed ones.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** The visible texts of a window, top to bottom (then left to right), one a line. */
    private static String texts(View root) {
        List<int[]> at = new ArrayList<>();
        List<String> found = new ArrayList<>();
        collect(root, at, found);
        // Sorts indexes rather than the lists, so each position stays paired with its text.
        Integer[] order = new Integer[found.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // Orders by y, then x. A text at (300, 50) comes before one at (10, 200), and at equal y,
        // x = 10 comes before x = 300.
        java.util.Arrays.sort(order, (a, b) -> at.get(a)[1] != at.get(b)[1] ? at.get(a)[1] - at.get(b)[1] : at.get(a)[0] - at.get(b)[0]);
        StringBuilder out = new StringBuilder();
        // Line breaks inside a text become spaces, so each text takes exactly one indented line.
        for (Integer i : order) out.append("  ").append(found.get(i).replace('\n', ' ')).append('\n');
        return out.toString();
    }

    private static void collect(View view, List<int[]> at, List<String> found) {
        // A hidden or zero-size view ends the walk for its whole subtree, so texts inside it are
        // never collected.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return;
        // Text is trimmed, and blank text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            int[] xy = new int[2];
            view.getLocationOnScreen(xy);
            at.add(xy);
            found.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), at, found);
        }
    }

    private static void save(View screen, View dialog, File png) throws Exception {
        // Each side is at least 1 because Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Centres the dialog over the screen. For example, a screen 1080 wide and a dialog 800
            // wide give an x offset of 140.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
