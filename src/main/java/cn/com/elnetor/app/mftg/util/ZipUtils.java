/*
 * Extracts a zip archive into a directory, recursing into any extracted .zip entry, and returns
 * true only when the whole pass ran without an exception.
 */
package cn.com.elnetor.app.mftg.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static boolean unzip(String zipFile, String destDirectory) throws IOException {
        boolean isSuc = false;
        FileInputStream fis = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
            // The trailing separator makes the prefix test exact: with destination /data/out, an
            // entry resolving to /data/out2/x fails it and is skipped.
            String destPath = new File(destDirectory).getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[2048];
            while ((entry = zis.getNextEntry()) != null) {
                // The doubled slash is harmless because File normalizes repeated separators.
                File entryFile = new File(destDirectory + "//" + entry.getName());
                // skip entries that would land outside the destination directory
                if (!entryFile.getCanonicalPath().startsWith(destPath)) {
                    zis.closeEntry();
                    continue;
                }
                File dir = new File(entryFile.getParentFile().getPath());
                if (entry.isDirectory()) {
                    if (!entryFile.exists()) {
                        entryFile.mkdirs();
                    }
                    zis.closeEntry();
                } else {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    fos = new FileOutputStream(entryFile);
                    String entryName = entryFile.getAbsolutePath();
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    zis.closeEntry();
                    // nested archives are extracted next to themselves
                    if (entryName.endsWith(".zip")) {
                        // A nested lib/a.zip is unpacked into lib/a; its own result is ignored and
                        // the .zip file itself is kept.
                        unzip(entryName, entryName.substring(0, entryName.lastIndexOf(".zip")));
                    }
                }
            }
            // Exceptions inside the loop are printed and turn into false, but a failure while
            // closing in finally still throws IOException to the caller.
            isSuc = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (zis != null) {
                zis.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return isSuc;
    }

}
