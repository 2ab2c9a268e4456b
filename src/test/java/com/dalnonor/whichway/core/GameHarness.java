/*
 * Runs a real Lwjgl3Application on a background thread and drives it from the JUnit thread: get
 * and run post work to the render thread and wait for its result, frames and waitFor poll until
 * the game has moved on, and xdotool sends real input to the window found by its title.
 * Preferences go under target/test-prefs so tests can delete them, and log collects every
 * Gdx.app.log line. start must come first, as game and the Gdx statics are set only then.
 */
package com.dalnonor.whichway.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dalnonor.whichway.desktop.DesktopListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the game in a window on the test's display, on its own thread, and plays it with real
 * clicks and swipes from xdotool.
 */
final class GameHarness {
    private static final String TITLE = "WhichWayTest";
    static final File PREFS = new File("target/test-prefs").getAbsoluteFile();
    /**
     * Copy-on-write, as lines are added on the render thread while the test thread reads and
     * clears the list.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();
    static WhichWay game;
    private static Thread thread;
    
    static void start() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(TITLE);
        config.setWindowedMode(540, 960);
        config.setPreferencesConfig(PREFS.getPath() + "/", Files.FileType.Absolute);
        game = new WhichWay(new DesktopListener());
        // The application's constructor runs the main loop and returns only on exit, so it gets
        // its own thread, which stop joins.
        thread = new Thread(() -> new Lwjgl3Application(game, config));
        thread.start();
        // create sets the first screen, so this waits until the menu exists.
        waitFor(() -> game.getScreen() != null);
        // The logger is swapped only after create, so lines logged during create are not
        // collected.
        run(() -> Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                log.add(tag + ": " + message);
            }
        }));
        // A few frames so the menu is up and takes clicks.
        frames(5);
    }
    
    static void stop() throws InterruptedException {
        run(() -> Gdx.app.exit());
        // Waits at most ten seconds for the loop to end.
        thread.join(10000);
    }
    
    static <T> T get(Callable<T> call) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Runs on the render thread before a later frame, where Gdx and the game's objects may be
        // touched; any throw is carried back to the caller.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // After 60 seconds, or on a throw from the call, the test fails with an
            // AssertionError.
            return result.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
    
    static void run(Runnable runnable) {
        get(() -> {
            runnable.run();
            return null;
        });
    }
    
    static void frames(int count) {
        // Counts from the id at call time: from id 100, frames(5) returns once the id is 105 or
        // more.
        long end = get(() -> Gdx.graphics.getFrameId()) + count;
        waitFor(() -> get(() -> Gdx.graphics.getFrameId()) >= end);
    }
    
    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds, then fails with "timed out"; a condition that
        // throws ends the wait at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
    
    private static void xdotool(String... actions) {
        String[] command = new String[4 + actions.length];
        // search --name finds the window by title, and "%1" in the actions names its first match.
        System.arraycopy(new String[] {"xdotool", "search", "--name", TITLE}, 0, command, 0, 4);
        System.arraycopy(actions, 0, command, 4, actions.length);
        try {
            // The test fails unless xdotool exits with 0; its output goes to the test's console.
            assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Three frames let the game handle the input before the caller checks state.
        frames(3);
    }
    
    /**
     * A click at window coordinates, y down from the top.
     */
    static void click(float x, float y) {
        // --window %1 makes the point relative to the game window, so (520, 20) is near its top
        // right corner.
        xdotool("mousemove", "--window", "%1", "" + (int) x, "" + (int) y, "click", "1");
    }
    
    /**
     * A swipe across the board's middle, U, D, L or R, then waits until the character rests.
     */
    static void swipe(char direction) {
        // A 200-pixel drag through the centre (270, 480): 'U' goes from (270, 580) to (270, 380),
        // far above the detector's 20-pixel tap limit.
        int dx = direction == 'L' ? -100 : direction == 'R' ? 100 : 0;
        int dy = direction == 'U' ? -100 : direction == 'D' ? 100 : 0;
        xdotool("mousemove", "--window", "%1", "" + (270 - dx), "" + (480 - dy), "mousedown", "1",
            "mousemove", "--window", "%1", "" + (270 + dx), "" + (480 + dy), "mouseup", "1");
        // Reads the editor of the screen on show, so a swipe needs a GameScreen up; a blocked
        // swipe never starts moving, so the wait ends at once.
        waitFor(() -> get(() -> !editor().getCharacter().getMoving()));
    }
    
    static void play(String moves) {
        for (char move : moves.toCharArray()) {
            swipe(move);
        }
    }
    
    /**
     * A field of the screen on show, such as GameScreen's editor or currentLevel.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(String name) {
        try {
            // getDeclaredField looks only at the screen's own class, so a field declared in a
            // superclass is not found.
            Field field = game.getScreen().getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(game.getScreen());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
    
    static LevelEditor editor() {
        return field("editor");
    }
    
    /**
     * Clicks child n of the menu's or end panel's table once it has come to rest.
     */
    static void clickButton(int n) {
        // Waits for a Stage to hold the input with no actions left on its root, so positions read
        // below have settled.
        waitFor(() -> get(() -> Gdx.input.getInputProcessor() instanceof Stage
            && ((Stage) Gdx.input.getInputProcessor()).getRoot().getActions().size == 0));
        Vector2 centre = get(() -> {
            // Takes the stage's first actor as a Group whose children are the buttons, as
            // MainScreen's table is, with play at 0 and sound at 1.
            Actor button = ((Group) ((Stage) Gdx.input.getInputProcessor()).getActors().first()).getChildren().get(n);
            // The button's centre in screen coordinates, y down, which click takes as window
            // coordinates.
            return button.localToScreenCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        });
        click(centre.x, centre.y);
    }
    
    /**
     * Clicks child n as above and waits for the screen it opens.
     */
    static void clickAndLeave(int n) {
        // Read before the click, so the wait ends on any new screen, even a new instance of the
        // same class.
        Object screen = game.getScreen();
        clickButton(n);
        waitFor(() -> game.getScreen() != screen);
        frames(3);
    }
}
