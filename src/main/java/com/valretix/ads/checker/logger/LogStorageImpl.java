/*
 * Keeps log strings in memory and moves the oldest into a private file in the app's files
 * directory. writeLog checks each string and queues it together with its listener on two paired
 * deques. A single-thread worker, started by the first write, takes them in order and appends each
 * to an in-memory list. Once the list holds BUFFER_CHAR_MAX characters or more, it writes the
 * oldest entries to the file until the count falls to the threshold. readLog returns a snapshot of
 * the in-memory list only, and destroy stops the worker and deletes the file.
 */
package com.valretix.ads.checker.logger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class LogStorageImpl implements ILogStorage{

    private static final String FILE_NAME = "valretix_temp_logger";

    private static final String FILE_FORMAT = ".txt";

    /**
     * Shared by all instances so each one in the process gets its own numbered file:
     * valretix_temp_logger0.txt, then valretix_temp_logger1.txt.
     */
    private static int sCount = 0;

    private LinkedList<String> buffer;
    private LinkedBlockingDeque<String> logsWaitWrite = new LinkedBlockingDeque<>();

    /**
     * Each queued log's listener, in the same order as logsWaitWrite.
     */
    private LinkedBlockingDeque<LogWriteListener> listenersWaitWrite = new LinkedBlockingDeque<>();

    /**
     * Sum of the lengths of the queued strings added to buffer; the notice inserted at its head is
     * not counted.
     */
    private int bufferCharSize = 0;

    /**
     * True while a worker loop should run; writeLog starts a new worker only while it is false.
     */
    private boolean isWriting;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private File mLogFile;

    private String filePath;

    // 最大缓存字符数
    private static final short BUFFER_CHAR_MAX = 16383;

    // 缓存门限，约为最大值的 2/3
    private static final short BUFFER_CHAR_THRESHOLD = 10922;

    public LogStorageImpl(Context ctx) {
        isWriting = false;
        buffer = new LinkedList<>();

        try {
            filePath = ctx.getFilesDir().getAbsolutePath();
            mLogFile = new File(ctx.getFilesDir(), FILE_NAME + sCount + FILE_FORMAT);
            // A leftover file of the same name is replaced, so each instance starts with an empty
            // file.
            if (mLogFile.exists()) {
                if (!mLogFile.delete()) {
                    throw new IOException("Can't delete file");
                }
            }

            if (!mLogFile.createNewFile()) {
                throw new IOException("Can't crate file");
            }
            mLogFile.deleteOnExit();
            sCount++;
        } catch (IOException e) {
            // If the failure happens before mLogFile is assigned, it stays null and writeLog and
            // readLog then report failure at once.
            e.printStackTrace();
        }
    }

    @Override
    public void writeLog(String s, LogWriteListener listener) {
        if (mLogFile == null) {
            listener.onFailed("File isn't initialize");
            return;
        }

        // Strings of 10922 characters or more are rejected, so every queued entry is shorter than
        // the threshold.
        if (s.length() >= BUFFER_CHAR_THRESHOLD) {
            listener.onFailed("Log's size is too big");
            return;
        }

        listener.onWriting();

        if (!isWriting) {
            // 先置位再启动，否则工作线程可能读到 false 而立即退出
            isWriting = true;
            executor.execute(new LogWriterTask(listener));
        }

        // Every accepted call adds exactly one entry to each deque, keeping strings and listeners
        // paired by position for the worker.
        listenersWaitWrite.add(listener);
        logsWaitWrite.add(s);
    }

    @Override
    public void readLog(LogReadListener listener) {
        if (mLogFile == null) {
            listener.onFailed("File isn't initialize");
            return;
        }

        listener.onReading();
        // Hands over a copy of the in-memory buffer, not the file contents; the worker keeps
        // changing the buffer itself.
        List<String> logs;
        synchronized (buffer) {
            logs = new ArrayList<>(buffer);
        }
        // The snapshot is delivered on the calling thread before readLog returns.
        listener.onResponse(logs);
    }

    @Override
    public void destroy() {
        // Interrupts the worker blocked in take(), so its thread ends.
        executor.shutdownNow();
        isWriting = false;
        buffer.clear();
        buffer = null;
        logsWaitWrite.clear();
        logsWaitWrite = null;


        // The file is removed here rather than left for deleteOnExit.
        if (mLogFile.exists() && !mLogFile.delete()) {
            try {
                throw new IOException("Can't delete file");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    class LogWriterTask implements Runnable {

        private static final int FAILED = 0;

        private static final int SUCCESS = 1;

        private LogWriteListener listener;

        LogWriterTask(LogWriteListener l) {
            listener = l;
        }

        /**
         * Created when the task is constructed, so it is bound to the looper of the thread calling
         * writeLog. Success and failure callbacks arrive there.
         */
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case SUCCESS:
                        ((LogWriteListener) message.obj).onSuccessFul();
                        break;
                    case FAILED:
                        // FAILED uses the task's listener field, which holds the listener of the
                        // last string taken.
                        listener.onFailed((String) message.obj);
                        break;
                }

                return true;
            }
        });


        @Override
        public void run() {
            try {
                // take() blocks while the queue is empty; the loop ends only through an exception
                // that leaves the try block.
                while (isWriting) {
                    String s = logsWaitWrite.take();
                    listener = listenersWaitWrite.take();

                    // readLog copies the buffer under the same lock.
                    synchronized (buffer) {
                        // Example: at 16000 characters a 500-character log is simply appended,
                        // giving 16500. The next log finds 16500 ≥ 16383, so the oldest entries go
                        // to the file until the total is at most 10922, and then it is appended.
                        if (bufferCharSize < BUFFER_CHAR_MAX) {
                            bufferCharSize += s.length();
                            buffer.add(s);
                        } else {

                            // Append mode keeps the entries written by earlier spills.
                            BufferedWriter writer = new BufferedWriter(new FileWriter(mLogFile, true));

                            // 把最旧的日志写入文件，直到缓存降到门限以下
                            while (bufferCharSize > BUFFER_CHAR_THRESHOLD && !buffer.isEmpty()) {
                                String log = buffer.remove(0);
                                bufferCharSize -= log.length();
                                writer.write(log + "\n");
                            }

                            // The notice goes at the head, ahead of the remaining entries, and is
                            // added again on each spill.
                            buffer.add(0, "\n为避免占用内存,清除旧Log，要查看旧日志请查阅本地日志文件：\n" + filePath + "/" + mLogFile.getName()
                                    + "\n为防止隐私泄露，app关闭后将会删除日志文件。\n当前最大缓存:" + BUFFER_CHAR_MAX + "\n当前缓存门限:" + BUFFER_CHAR_THRESHOLD + "\n");

                            writer.flush();
                            writer.close();

                            bufferCharSize += s.length();
                            buffer.add(s);
                        }
                    }
                    // Posted with the listener taken for this string, so each caller gets its own
                    // success callback on the handler's thread.
                    mHandler.obtainMessage(SUCCESS, listener).sendToTarget();
                }
            } catch (IOException e) {
                // The loop ends here; a later writeLog sees isWriting false and starts a new
                // worker for the strings still queued.
                mHandler.obtainMessage(FAILED, e.getMessage()).sendToTarget();
                isWriting = false;
                e.printStackTrace();
            } catch (InterruptedException e) {
                // destroy() 中断等待，无需回调
                isWriting = false;
            }

        }

    }

}
