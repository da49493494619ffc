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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStorageImplTest {

    private final List<String> events = new ArrayList<>();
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
        assertEquals(Arrays.asList("Log's size is too big"), events);

        // three logs of 9000 chars pass the 16383 limit, so the oldest goes to the file
        for (char c : new char[]{'a', 'b', 'c'}) {
            char[] log = new char[9000];
            Arrays.fill(log, c);
            storage.writeLog(new String(log), writeListener);
        }
        long deadline = System.currentTimeMillis() + 5000;
        while (Collections.frequency(events, "ok") < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        storage.readLog(new ILogStorage.LogReadListener() {
            public void onResponse(List<String> logs) { read.addAll(logs); }
            public void onFailed(String errorInfo) { }
            public void onReading() { }
        });
        String notice = read.get(0);
        String path = notice.split("\n")[2];
        File file = new File(path);
        assertTrue(path, file.getName().startsWith("valretix_temp_logger"));
        String flushed = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(flushed.startsWith("aaaa"));
        assertEquals(3, read.size());
    }
}
