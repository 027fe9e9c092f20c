/*
 * FileObserver that watches a directory tree by keeping one DirectoryObserver per directory in a
 * map keyed by path. startWatching walks the tree depth-first and registers every subdirectory it
 * finds. Each child observer adds a watcher for each newly created directory and drops its own
 * watcher when its directory is deleted, then forwards the event. Listeners receive the event code
 * masked to ALL_EVENTS together with the affected file. Every change to the map is synchronized,
 * so the initial walk and event callbacks can update it concurrently.
 */
package com.lorvevik.whatsapp.utils;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {

    private EventListener listener;

    public interface EventListener {
        void onEvent(int event, File file);
    }

    /**
     * Path-to-observer map; every access is synchronized on the map itself.
     */
    private final Map<String, FileObserver> observers = new HashMap<>();

    private String rootPath;
    private int mask;

    public RecursiveFileObserver(String path, int mask, EventListener eventListener) {
        super(path, mask);
        rootPath = path;
        this.mask = mask;
        // CREATE and DELETE_SELF are added even if the caller's mask omits them, because child
        // observers need them to follow directories appearing and disappearing; the listener then
        // receives those events as well.
        this.mask |= CREATE;
        this.mask |= DELETE_SELF;
        this.listener = eventListener;
    }

    public RecursiveFileObserver(String path, EventListener listener) {
        this(path, ALL_EVENTS, listener);
    }

    private void watchDirectory(String directoryPath) {
        synchronized (observers) {
            // Any existing observer for the path is stopped first, so watching a path again never
            // leaves two observers on one directory.
            FileObserver observer = observers.remove(directoryPath);
            if (observer != null) {
                observer.stopWatching();
            }

            observer = new DirectoryObserver(directoryPath, mask);
            observer.startWatching();

            observers.put(directoryPath, observer);
        }
    }

    @Override
    public void startWatching() {
        Stack<String> paths = new Stack<>();
        paths.push(rootPath);

        // An explicit stack replaces recursion, so deep trees cannot exhaust the call stack; the
        // root itself is also watched through a DirectoryObserver.
        while (!paths.empty()) {
            String path = paths.pop();

            watchDirectory(path);

            File root = new File(path);
            File[] files = root.listFiles();
            // listFiles returns null for paths it cannot list; such a path stays watched but is
            // not descended into.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (isWatchableDirectory(file)) {
                    paths.push(file.getAbsolutePath());
                }
            }
        }
    }

    private boolean isWatchableDirectory(File file) {
        // Only directories are queued or watched; plain files are covered by their parent
        // directory's observer.
        return file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..");
    }

    private void unwatchDirectory(String directoryPath) {
        synchronized (observers) {
            FileObserver observer = observers.remove(directoryPath);
            if (observer != null) {
                observer.stopWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (observers) {
            for (FileObserver observer : observers.values()) {
                observer.stopWatching();
            }
            observers.clear();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        File affectedFile;
        // A null path means the event concerns the root itself; any other path is resolved
        // relative to the root.
        if (path == null) {
            affectedFile = new File(rootPath);
        } else {
            affectedFile = new File(rootPath, path);
        }
        notifyListener(event, affectedFile);
    }

    private void notifyListener(int event, File affectedFile) {
        if (listener != null) {
            // Masking with ALL_EVENTS strips flag bits outside the event set, so listeners can
            // compare against the plain event constants.
            listener.onEvent(event & FileObserver.ALL_EVENTS, affectedFile);
        }
    }

    /**
     * Per-directory watcher that resolves names against its own path and updates the outer map
     * before forwarding each event.
     */
    class DirectoryObserver extends FileObserver {

        private String path;

        public DirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            File affectedFile;
            if (path == null) {
                affectedFile = new File(this.path);
            } else {
                affectedFile = new File(this.path, path);
            }

            switch (event & FileObserver.ALL_EVENTS) {
                // The deleted directory's observer is removed from the map and stopped.
                case FileObserver.DELETE_SELF:
                    unwatchDirectory(this.path);
                    break;

                case FileObserver.CREATE:
                    // A newly created subdirectory gets its own observer; new plain files need
                    // nothing more, because this observer already reports them.
                    if (isWatchableDirectory(affectedFile)) {
                        watchDirectory(affectedFile.getAbsolutePath());
                    }
                    break;

                default:
                    break;
            }

            notifyListener(event, affectedFile);
        }
    }
}
