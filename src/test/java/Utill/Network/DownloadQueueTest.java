/*
 * Covers the download layer. BrandDownlaodManager keeps a list of queued URLs and a URL-to-item
 * map, and tracks the id of the started item. DownloadFileTask fetches a movie file and reports
 * its end or error, and BrandDownloadTask.UnZipFile unpacks a card archive. Tests that fetch start
 * the host's server with AppHost.startVendor and use until to wait for callbacks that arrive
 * later. Calls records the callbacks in the order they arrive so the sequence can be compared.
 */
package Utill.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.AppHost.until;

import Utill.Tools.FileManager;

import fg.com.como.activityeng.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    /**
     * Each item gets its id, its URL and a folder named after the id. The queue test never
     * downloads, so that folder is never written.
     */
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
    public void queueAddsOnceAndRemoves() {
        BrandDownlaodManager manager = new BrandDownlaodManager();
        BrandDownlaodManager.DownloadItem a = item(0, "https://h/a.zip");
        // A second item for the same URL is not added: the list keeps three URLs in add order, and
        // the map still holds the first item.
        manager.addDownload(a);
        manager.addDownload(item(5, "https://h/a.zip"));
        manager.addDownload(item(1, "https://h/b.zip"));
        manager.addDownload(item(2, "https://h/c.zip"));
        assertEquals(3, manager.getDownloadList().size());
        assertSame("the first item of a URL is kept", a, manager.getDownLoadMap().get("https://h/a.zip"));

        // RemoveItem drops the URL from both the list and the map, and leaves the other URLs in
        // order.
        manager.RemoveItem(manager.getDownLoadMap().get("https://h/b.zip"));
        assertEquals(List.of("https://h/a.zip", "https://h/c.zip"), manager.getDownloadList());
        assertFalse(manager.getDownLoadMap().containsKey("https://h/b.zip"));
    }

    @Test
    public void theStartedItemLeavesTheQueueOnErrorOrCompletionAndNextStartsTheHead() throws Exception {
        AppHost.startVendor();
        BrandDownlaodManager manager = new BrandDownlaodManager();
        Calls calls = new Calls();
        manager.setBrandDownloadTaskListner(calls);
        // The head is only queued. The StartDownload calls below run items that never enter the
        // queue, and cDownId follows the started item's id.
        String head = "https://cdn.appvendor.example/contents/missing.zip";
        manager.addDownload(item(3, head));

        manager.StartDownload(item(4, "https://cdn.appvendor.example/contents/missing2.zip"));
        assertEquals(4, manager.getcDownId());
        // The missing file ends in the first recorded callback, an error.
        until(() -> calls.calls.size() == 1);
        // FileManager must be set up before getInteractionDir gives the card folder.
        FileManager.instance().init(Robolectric.buildActivity(MainActivity.class).create().get());
        String folder = FileManager.getInteractionDir("activity1") + "/";
        File part = new File(folder, "activity1.zip");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), new byte[16]);
        BrandDownlaodManager.DownloadItem card = new BrandDownlaodManager.DownloadItem();
        card.setData(5, "https://cdn.appvendor.example/contents/activity1.zip", folder);
        // The real archive replaces that file and unpacks, so this run reports complete and leaves
        // index.html in the folder.
        manager.StartDownload(card);
        until(() -> calls.calls.size() == 2);
        // A movie is no zip, so unpacking fails and this run reports an error.
        manager.StartDownload(item(6, "https://cdn.appvendor.example/movies/movie1.mp4"));
        until(() -> calls.calls.size() == 3);
        assertEquals("a part left on disk is replaced; a file that is no zip fails", List.of("error", "complete", "error"), calls.calls);
        // The started items were never queued, so only the head URL is left.
        assertEquals(List.of(head), manager.getDownloadList());
        assertTrue(new File(folder, "index.html").isFile());

        // NextItemDwonload starts the queue's head: its id becomes current and the manager is
        // downloading. Its missing URL then fails, and the item leaves both the list and the map.
        manager.NextItemDwonload();
        assertEquals(3, manager.getcDownId());
        assertTrue(manager.isDownloading());
        until(() -> calls.calls.size() == 4);
        assertTrue(manager.getDownloadList().isEmpty());
        assertTrue(manager.getDownLoadMap().isEmpty());
    }

    @Test
    public void movieDownloadReportsItsEndOrItsError() throws Exception {
        AppHost.startVendor();
        List<String> events = new ArrayList<>();
        // The second server does not answer, so there is no length header.
        for (String url : new String[]{"https://cdn.appvendor.example/movies/movie3.mp4", "https://127.0.0.1:1/movie3.mp4"}) {
            // Each URL gets its own temp folder, so the length reported at the end belongs to that
            // run alone.
            File file = Files.createTempDirectory("movie").resolve("movie3.mp4").toFile();
            DownloadFileTask task = new DownloadFileTask(url, file);
            task.setDownloadListener(new DownloadFileTask.DownloadListener() {
                @Override
                public void onDownloading(double current, double total) {
                }

                @Override
                public void onDwonloadEnd() {
                    events.add("end " + file.length());
                }

                @Override
                public void onDwonloadError(DownloadFileTask task) {
                    events.add("error");
                }

                @Override
                public void onVideoStart(DownloadFileTask task) {
                }
            });
            task.execute();
            // count is fixed before waiting, so each pass waits for exactly one new event.
            int count = events.size() + 1;
            until(() -> events.size() == count);
        }
        long size = new File(System.getProperty("vendor.root"), "files/movies/movie3.mp4").length();
        // The served movie ends with its full length on disk, and the unreachable one reports an
        // error.
        assertEquals(List.of("end " + size, "error"), events);
    }

    @Test
    public void unzipRefusesEntriesOutsideItsFolderAndSkipsMacOsFolders() throws Exception {
        File root = Files.createTempDirectory("unzip").toFile();
        File zip = new File(root, "card.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive holds one entry that climbs out of the target folder, one under __MACOSX
            // and one ordinary page.
            for (String name : new String[]{"../evil.txt", "__MACOSX/._index.html", "page/index.html"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File folder = new File(root, "card");

        // Unpacking still succeeds: only page/index.html is written, nothing lands beside the
        // archive, no __MACOSX folder is made and the archive is deleted.
        assertTrue(new BrandDownloadTask().UnZipFile(zip.getPath(), folder.getPath()));

        assertTrue(new File(folder, "page/index.html").isFile());
        assertFalse(new File(root, "evil.txt").exists());
        assertFalse(new File(folder, "__MACOSX").exists());
        assertFalse("the zip is removed", zip.exists());
    }
}
