package Utill.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.AppHost.until;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private static BrandDownlaodManager.DownloadItem item(int id, String url) {
        BrandDownlaodManager.DownloadItem item = new BrandDownlaodManager.DownloadItem();
        item.setData(id, url, "/tmp/queue-test/" + id + "/");
        return item;
    }

    /** Records the calls a listener gets. */
    private static class Calls implements BrandDownloadTask.BrandDownloadListner {
        final List<String> calls = new ArrayList<>();

        @Override
        public void DownloadEorror() {
            calls.add("error");
        }

        @Override
        public void DownladComplete() {
            calls.add("complete");
        }

        @Override
        public void onProgressUpdate(int num, int type) {
        }
    }

    @Test
    public void queueAddsOnceRemovesAndDropsTheHeadOnErrorOrCompletion() {
        BrandDownlaodManager manager = new BrandDownlaodManager();
        Calls calls = new Calls();
        manager.setBrandDownloadTaskListner(calls);
        BrandDownlaodManager.DownloadItem a = item(0, "https://h/a.zip");
        manager.addDownload(a);
        manager.addDownload(item(5, "https://h/a.zip"));
        manager.addDownload(item(1, "https://h/b.zip"));
        manager.addDownload(item(2, "https://h/c.zip"));
        assertEquals(3, manager.getDownloadList().size());
        assertSame("the first item of a URL is kept", a, manager.getDownLoadMap().get("https://h/a.zip"));

        manager.RemoveItem(manager.getDownLoadMap().get("https://h/b.zip"));
        assertEquals(List.of("https://h/a.zip", "https://h/c.zip"), manager.getDownloadList());
        assertFalse(manager.getDownLoadMap().containsKey("https://h/b.zip"));

        manager.DownloadEorror();
        assertEquals(List.of("https://h/c.zip"), manager.getDownloadList());
        manager.DownladComplete();
        assertTrue(manager.getDownloadList().isEmpty());
        assertTrue(manager.getDownLoadMap().isEmpty());
        assertEquals(List.of("error", "complete"), calls.calls);
    }

    @Test
    public void nextStartsTheHeadAndAFailedDownloadReportsTheError() throws Exception {
        AppHost.startVendor();
        BrandDownlaodManager manager = new BrandDownlaodManager();
        Calls calls = new Calls();
        manager.setBrandDownloadTaskListner(calls);
        manager.addDownload(item(3, "https://cdn.appvendor.example/contents/missing.zip"));
        manager.addDownload(item(4, "https://cdn.appvendor.example/contents/activity1.zip"));

        manager.NextItemDwonload();
        assertEquals(3, manager.getcDownId());
        assertTrue(manager.isDownloading());
        until(() -> !calls.calls.isEmpty());

        assertEquals(List.of("error"), calls.calls);
        assertEquals(List.of("https://cdn.appvendor.example/contents/activity1.zip"), manager.getDownloadList());
    }

    @Test
    public void unzipRefusesEntriesOutsideItsFolderAndSkipsMacOsFolders() throws Exception {
        File root = Files.createTempDirectory("unzip").toFile();
        File zip = new File(root, "card.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"../evil.txt", "__MACOSX/._index.html", "page/index.html"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File folder = new File(root, "card");

        assertTrue(new BrandDownloadTask().UnZipFile(zip.getPath(), folder.getPath()));

        assertTrue(new File(folder, "page/index.html").isFile());
        assertFalse(new File(root, "evil.txt").exists());
        assertFalse(new File(folder, "__MACOSX").exists());
        assertFalse("the zip is removed", zip.exists());
    }
}
