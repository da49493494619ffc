/*
 * Tests LogStorageImpl, which refuses a log that is too big, keeps written logs for readLog and,
 * once the kept text passes its limit, writes the oldest log to a temp file. Writes finish
 * asynchronously and their listener calls come back on the main looper, so each test idles the
 * main looper in a loop until the expected callbacks arrive. The shared writeListener records each
 * callback as a string in events, in the order received.
 */
package com.valretix.ads.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valretix.ads.checker.logger.ILogStorage;
import com.valretix.ads.checker.logger.LogStorageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStorageImplTest {

    /**
     * Holds "writing", "ok" or a failure message for each callback, in order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Receives the logs handed to a read listener.
     */
    private final List<String> read = new ArrayList<>();

    private final ILogStorage.LogWriteListener writeListener = new ILogStorage.LogWriteListener() {
        public void onSuccessFul() { events.add("ok"); }
        public void onWriting() { events.add("writing"); }
        public void onFailed(String message) { events.add(message); }
    };

    @Test
    public void tooBigLogIsRefusedAndFlushNoticeNamesOwnFile() throws Exception {
        LogStorageImpl storage = new LogStorageImpl(RuntimeEnvironment.getApplication());
        char[] big = new char[11000];
        Arrays.fill(big, 'x');
        storage.writeLog(new String(big), writeListener);
        // The refusal is synchronous: its message is already in events before any looper idle,
        // with no "writing" before it.
        assertEquals(Arrays.asList("Log's size is too big"), events);

        // three logs of 9000 chars pass the 16383 limit, so the oldest goes to the file
        for (char c : new char[]{'a', 'b', 'c'}) {
            char[] log = new char[9000];
            Arrays.fill(log, c);
            storage.writeLog(new String(log), writeListener);
        }
        long deadline = System.currentTimeMillis() + 5000;
        // Counts "ok" rather than checking the size, because events already holds the refusal
        // message from the first write.
        while (Collections.frequency(events, "ok") < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        storage.readLog(new ILogStorage.LogReadListener() {
            public void onResponse(List<String> logs) { read.addAll(logs); }
            public void onFailed(String errorInfo) { }
            public void onReading() { }
        });
        // The first read entry is a notice whose third line, index 2 after splitting on newlines,
        // is the path of the file the flush wrote.
        String notice = read.get(0);
        String path = notice.split("\n")[2];
        File file = new File(path);
        assertTrue(path, file.getName().startsWith("valretix_temp_logger"));
        String flushed = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file begins with 'a', so the oldest of the three logs is the one written out.
        assertTrue(flushed.startsWith("aaaa"));
        // The read returns three entries, the first being the flush notice.
        assertEquals(3, read.size());
    }

    @Test
    public void eachWriterHearsItsOwnSuccessAndAReadIsACopy() throws Exception {
        LogStorageImpl storage = new LogStorageImpl(RuntimeEnvironment.getApplication());
        final List<String> second = new ArrayList<>();
        ILogStorage.LogWriteListener secondListener = new ILogStorage.LogWriteListener() {
            public void onSuccessFul() { second.add("ok"); }
            public void onWriting() { }
            public void onFailed(String message) { second.add(message); }
        };
        storage.writeLog("one", writeListener);
        storage.writeLog("two", secondListener);
        waitFor(second);
        // The first writer hears "writing" then "ok", while the second hears only its own "ok", so
        // no listener receives another writer's result.
        assertEquals(Arrays.asList("writing", "ok"), events);
        assertEquals(Arrays.asList("ok"), second);

        final List<List<String>> handed = new ArrayList<>();
        storage.readLog(new ILogStorage.LogReadListener() {
            public void onResponse(List<String> logs) { handed.add(logs); }
            public void onFailed(String errorInfo) { }
            public void onReading() { }
        });
        second.clear();
        storage.writeLog("three", secondListener);
        waitFor(second);
        // The list handed to the read listener still holds only "one" and "two" after "three" is
        // written, so readLog hands out a copy rather than the live list.
        assertEquals(Arrays.asList("one", "two"), handed.get(0));
    }

    @Test
    public void flushFailureIsAnsweredOnTheMainThread() throws Exception {
        LogStorageImpl storage = new LogStorageImpl(RuntimeEnvironment.getApplication());
        // mLogFile is read by reflection to get the path that the flush will write to.
        Field field = LogStorageImpl.class.getDeclaredField("mLogFile");
        field.setAccessible(true);
        File logFile = (File) field.get(storage);
        // a folder where the log file was: the flush can't open it
        assertTrue(logFile.delete() && logFile.mkdir());
        // Records, for each failure, whether onFailed ran on the main looper's thread.
        final List<Boolean> failedOnMain = new ArrayList<>();
        ILogStorage.LogWriteListener listener = new ILogStorage.LogWriteListener() {
            public void onSuccessFul() { }
            public void onWriting() { }
            public void onFailed(String message) { failedOnMain.add(Looper.myLooper() == Looper.getMainLooper()); }
        };
        for (char c : new char[]{'a', 'b', 'c'}) {
            char[] log = new char[9000];
            Arrays.fill(log, c);
            storage.writeLog(new String(log), listener);
        }
        waitFor(failedOnMain);
        // Exactly one failure is reported, and it arrives on the main thread.
        assertEquals(Arrays.asList(true), failedOnMain);
        // Removes the folder made above; File.delete succeeds on a directory only while it is
        // empty.
        logFile.delete();
    }

    /** Runs the main looper until the list has an entry, for at most 5 s. */
    private static void waitFor(List<?> list) throws InterruptedException {
        // Returns silently at the deadline, leaving the assertion that follows to fail.
        long deadline = System.currentTimeMillis() + 5000;
        while (list.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
