package com.zalvevel.realmadridnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvevel.realmadridnews.standin.StandInSites;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Test helpers: the stand-in sites, and waiting on the main looper for the app's answers. */
final class Sites {
    private Sites() {
    }

    /** Starts the stand-in sites (once per JVM) and serves the sample data. */
    static void start() throws Exception {
        StandInSites.start();
        StandInSites.useData(StandInSites.DEFAULT_DATA);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall time; each round runs 20 ms of looper time, then sleeps 20
        // ms so work on other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked first, so one met in the last round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Serves a changed copy of the sample data from now on; returns the copy's folder. */
    static Path useDataCopy() throws IOException {
        Path copy = Files.createTempDirectory("standin-data");
        try (Stream<Path> paths = Files.walk(StandInSites.DEFAULT_DATA)) {
            // Files.walk lists a folder before its contents, so directories exist before files are
            // copied in.
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path target = copy.resolve(StandInSites.DEFAULT_DATA.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target);
                }
            }
        }
        StandInSites.useData(copy);
        return copy;
    }
}
