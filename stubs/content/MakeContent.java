/*
 * Remakes the app's encrypted content from the readable sources in this folder, with the key of
 * the native library (src/main/cpp/encript-lib.c). Run from the project root after a build:
 *   java -cp target/classes -Djava.library.path=target/native stubs/content/MakeContent.java
 * - mainList.json, subseletlist.json -> src/main/assets/en_*.json (FileManager's format: zero-padded
 *   to a multiple of 32 bytes, AES/CBC/NoPadding, Base64 without line breaks)
 * - activity1/ -> stubs/vendor/files/contents/activity1.zip and activity2.zip (a zip sized to a
 *   multiple of 16 by its comment, then AES/CBC/NoPadding, as BrandDownloadTask reads a .zip URL)
 * - media/movieN.mp4 -> stubs/vendor/files/movies/movieN.mp4 (a "free" box pads the MP4 to a
 *   multiple of 16, then AES/CBC/NoPadding, as EncryptedFileDataSource reads it)
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MakeContent {
    static byte[] aes(byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Utill.Tools.EncriptKey.getAeskey().getBytes(), "AES"),
                new IvParameterSpec(Utill.Tools.EncriptKey.getIv().getBytes()));
        return cipher.doFinal(plain);
    }

    static byte[] zip(Path dir, String comment) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (Path p : Files.walk(dir).filter(Files::isRegularFile).sorted().toArray(Path[]::new)) {
                ZipEntry entry = new ZipEntry(dir.relativize(p).toString().replace(File.separatorChar, '/'));
                entry.setTime(0);
                zos.putNextEntry(entry);
                zos.write(Files.readAllBytes(p));
                zos.closeEntry();
            }
            zos.setComment(comment);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Path src = Path.of("stubs/content"), assets = Path.of("src/main/assets"), files = Path.of("stubs/vendor/files");
        for (String list : new String[]{"mainList.json", "subseletlist.json"}) {
            byte[] plain = Files.readAllBytes(src.resolve(list));
            byte[] padded = Arrays.copyOf(plain, (plain.length + 31) / 32 * 32);
            Files.write(assets.resolve("en_" + list), Base64.getEncoder().encode(aes(padded)));
        }
        Files.createDirectories(files.resolve("contents"));
        int length = zip(src.resolve("activity1"), "").length;
        byte[] zip = zip(src.resolve("activity1"), " ".repeat((16 - length % 16) % 16));
        Files.write(files.resolve("contents/activity1.zip"), aes(zip));
        Files.write(files.resolve("contents/activity2.zip"), aes(zip));
        Files.createDirectories(files.resolve("movies"));
        for (int i = 1; i <= 3; i++) {
            byte[] mp4 = Files.readAllBytes(src.resolve("media/movie" + i + ".mp4"));
            int pad = (16 - mp4.length % 16) % 16;
            if (pad > 0 && pad < 8) pad += 16;
            byte[] padded = Arrays.copyOf(mp4, mp4.length + pad);
            if (pad > 0) {
                int at = mp4.length;
                padded[at] = (byte) (pad >>> 24); padded[at + 1] = (byte) (pad >>> 16);
                padded[at + 2] = (byte) (pad >>> 8); padded[at + 3] = (byte) pad;
                System.arraycopy("free".getBytes(), 0, padded, at + 4, 4);
            }
            Files.write(files.resolve("movies/movie" + i + ".mp4"), aes(padded));
        }
    }
}
