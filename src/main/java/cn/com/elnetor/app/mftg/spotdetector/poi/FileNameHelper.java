/*
 * Reads, strips and rewrites the leading "N." number prefix of folder names.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import java.io.File;

public class FileNameHelper {
    public static int getExistingNumber(String fileName) {
        try {
            String[] parts = fileName.split("\\.", 2);
            // "12.Rock" gives 12; "Rock" (no dot) and "a.b" (prefix not numeric) give -1.
            return parts.length > 1 ? Integer.parseInt(parts[0]) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static File ensureNumberPrefix(File file, int newNumber) {
        String pureName = getPureName(file.getName());
        String newName = newNumber + "." + pureName;

        if (file.getName().equals(newName))
            return file;

        File newFile = new File(file.getParent(), newName);
        // Renames within the same parent, so "2.Rock" with 5 becomes "5.Rock". If the rename
        // fails, the original file is returned.
        return file.renameTo(newFile) ? newFile : file;
    }

    public static String getPureName(String fileName) {
        // Strips only a leading digits-and-dot prefix: "12.Rock" gives "Rock", and "Rock.1" stays
        // as it is.
        return fileName.replaceFirst("^\\d+\\.", "");
    }
}
