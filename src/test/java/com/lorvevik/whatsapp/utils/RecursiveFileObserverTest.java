package com.lorvevik.whatsapp.utils;

import android.os.FileObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecursiveFileObserverTest {

    @Rule
    public TemporaryFolder tree = new TemporaryFolder();

    @Test
    public void reportsFilesCreatedInExistingAndNewSubfolders() throws Exception {
        File existing = tree.newFolder("existing");
        final BlockingQueue<File> created = new LinkedBlockingQueue<>();
        RecursiveFileObserver observer = new RecursiveFileObserver(tree.getRoot().getPath(),
                FileObserver.CREATE, (event, file) -> {
                    if (event == FileObserver.CREATE) {
                        created.add(file);
                    }
                });
        observer.startWatching();

        File first = new File(existing, "first.txt");
        assertTrue(first.createNewFile());
        assertEquals(first, created.poll(10, TimeUnit.SECONDS));

        File added = new File(tree.getRoot(), "added");
        assertTrue(added.mkdir());
        assertEquals(added, created.poll(10, TimeUnit.SECONDS));
        File second = new File(added, "second.txt");
        assertTrue(second.createNewFile());
        assertEquals(second, created.poll(10, TimeUnit.SECONDS));
        observer.stopWatching();
    }
}
