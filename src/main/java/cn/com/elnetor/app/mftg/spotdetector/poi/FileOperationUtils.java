/*
 * Moves subfolders on disk so their grouping matches a new tree of level-one and level-two
 * folders. updateFolderStructure first makes a temp directory inside the parent and moves every
 * subfolder of every level-one folder into it. It then moves each subfolder listed in the new tree
 * into its new level-one folder, and last removes the temp holders left empty. Subfolders are
 * found in the temp directory by their old path, so each Folder passed in must still hold its
 * pre-move path. That path is rewritten to the new place after the move.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.util.List;

public class FileOperationUtils {
    private static final String TEMP_DIR_NAME = ".folder_sort_temp";

    /**
     * An empty leftover temp directory is removed first; one still holding folders is kept, so mkdirs reports failure.
     */
    private static boolean createTempDir(File tempDir) {
        if (tempDir.exists())
            deleteTempDir(tempDir);
        return tempDir.mkdirs();
    }
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        // Children are deleted first because File.delete removes only empty directories. The
        // result reports only whether the top directory was deleted.
        return dir.delete();
    }
    // 删除临时目录中已清空的文件夹及临时目录本身，仍有内容的保留
    private static void deleteTempDir(File tempDir) {
        File[] holders = tempDir.listFiles();
        if (holders != null)
            for (File holder : holders)
                holder.delete();
        tempDir.delete();
    }
    // 将所有子文件夹临时移动到临时目录
    private static boolean moveAllSubFoldersToTemp(File parentDir, File tempDir) {
        // 获取所有一级文件夹
        File[] level1Folders = parentDir.listFiles(File::isDirectory);
        // A null listing means parentDir cannot be read, and that aborts the whole update.
        if (level1Folders == null) return false;
        // 遍历一级文件夹
        for (File level1 : level1Folders) {
            // 跳过临时目录本身
            if (level1.getName().equals(TEMP_DIR_NAME))
                continue;
            // 获取二级文件夹
            File[] level2Folders = level1.listFiles(File::isDirectory);
            if (level2Folders == null) continue;
            // 移动二级文件夹到临时目录
            for (File level2 : level2Folders) {
                // Subfolders are kept in the temp directory under a folder named after their
                // level-one folder, so subfolders with the same name map to different targets.
                File target = new File(new File(tempDir, level1.getName()), level2.getName());
                target.getParentFile().mkdirs();
                // Stops at the first failed rename; folders already moved stay in the temp
                // directory.
                if (!level2.renameTo(target)) {
                    LogUtils.eTag("FileOperation", "移动失败: " + level2.getAbsolutePath());
                    return false;
                }
            }
        }
        return true;
    }
    // 根据新结构重建文件夹
    private static boolean rebuildFromNewStructure(List<Folder> newFolders, File tempDir) {
        for (Folder newLevel1 : newFolders) {
            // 创建新的一级文件夹
            File level1Dir = new File(newLevel1.getPath());
            if (!level1Dir.exists()) {
                // Level-one directories are only created when missing; existing ones are not
                // renamed.
                if (!level1Dir.mkdirs()) return false;
            }
            // 遍历新的二级文件夹结构
            for (Folder newLevel2 : newLevel1.getSubFolders()) {
                // 从临时目录找到对应的文件夹
                File oldPath = new File(newLevel2.getPath());
                // The holder is named after the old parent folder, matching
                // moveAllSubFoldersToTemp: old path parent/1.A/x is looked up as
                // parent/.folder_sort_temp/1.A/x.
                File source = new File(new File(tempDir, oldPath.getParentFile().getName()), oldPath.getName());
                File target = new File(level1Dir, source.getName());
                // A subfolder not found in the temp directory is skipped without failing the
                // update.
                if (source.exists()) {
                    // 移动并更新二级文件夹
                    if (!source.renameTo(target)) {
                        LogUtils.eTag("FileOperation", "移动回失败: " + source.getAbsolutePath());
                        return false;
                    }
                    newLevel2.setPath(target.getAbsolutePath());
                }
            }
        }
        return true;
    }
    // 执行文件夹更新操作
    public static boolean updateFolderStructure(List<Folder> newFolders,String parentPath) {
        File parentDir = new File(parentPath);
        File tempDir = new File(parentDir, TEMP_DIR_NAME);
        // The temp cleanup in finally runs after success, after failure and after an exception.
        try {
            // 创建临时目录
            if (!createTempDir(tempDir)) {
                return false;
            }
            // 移动所有二级文件夹到临时目录
            if (!moveAllSubFoldersToTemp(parentDir, tempDir)) {
                return false;
            }
            // 根据新结构重建文件夹
            if (!rebuildFromNewStructure(newFolders, tempDir)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("FileOperation", "更新文件夹结构失败", e);
            return false;
        } finally {
            // 清理临时目录
            deleteTempDir(tempDir);
        }
    }
}
