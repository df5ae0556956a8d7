/*
 * Packs files and directory trees into a zip archive, and unpacks archives into a target
 * directory, either whole or only the entries whose names contain a given substring. Zipping walks
 * each input recursively through addToZip and writes every regular file as an entry named by its
 * path relative to the input's parent. Directories add no entries of their own. Both extract
 * methods resolve each entry against the target and reject any that escape it through
 * checkInsideTarget. They then create missing parent directories and overwrite existing files. All
 * copying goes through 1 MiB buffers.
 */
package com.seltavio.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Throws unless the canonical form of file lies under the canonical baseDir. The separator is
     * appended so that a sibling such as /data/outside is not taken as inside /data/out. Example:
     * target /data/out and entry ../evil.txt give /data/out/../evil.txt, whose canonical form
     * /data/evil.txt fails the prefix test.
     */
    private static void checkInsideTarget(File file, String baseDir) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Zip entry is outside of the target dir: " + file.getPath());
        }
    }

    /**
     * 将文件添加到zip
     */
    private static void addToZip(File file,ZipOutputStream zos,String dir) throws IOException {
        // Entry names use forward slashes and nest the parent's name: dir "" with a.txt gives
        // a.txt, and dir docs gives docs/a.txt.
        String entryName = dir + (dir.trim().length() == 0 ? "" : "/") + file.getName();
        if (!file.isDirectory()) {
            int size = 0x100000;
            byte[] buffer = new byte[size];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file),size);
            try {
                zos.putNextEntry(new ZipEntry(entryName));
                int length = 0;
                while((length = bis.read(buffer)) != -1) {
                    zos.write(buffer,0,length);
                }
            } finally {
                bis.close();
            }
            zos.flush();
            zos.closeEntry();

        } else {
            // Directories get no entry of their own, so an empty directory leaves nothing in the
            // archive; children recurse with this directory's entry name as their prefix.
            File[] files = file.listFiles();
            for (File f : files) {
                addToZip(f, zos,entryName);
            }
        }
    }

    /**
     * 压缩文件
     *
     * @param files   要压缩的文件们
     * @param zipfile zip目标文件路径
     * @throws IOException
     */
    public static void zipFiles(Collection<File> files, File zipfile)
            throws IOException {
        int size = 0x100000;
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile),size));
        try {
            // Each given file or directory lands at the archive root; two inputs with the same
            // name make ZipOutputStream reject the duplicate entry with a ZipException.
            for (File file : files) {
                addToZip(file, zos,"");
            }
        } finally {
            zos.close();
        }
    }

    /**
     * 解压文件
     *
     * @throws IOException
     */
    public static void extractZip(File zipFile,String target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        int size = 0x100000;
        byte[] buffer = new byte[size];
        int len = 0;

        File targetDirectory = new File(target);
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        String baseDir = target + File.separator;

        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                String outPath = (target + File.separator + entry.getName());
                File file = new File(outPath);
                // The check runs before the directory branch, so directory entries that escape the
                // target are rejected too; an escaping entry aborts extraction, and entries
                // already written stay in place.
                checkInsideTarget(file, baseDir);
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                in = zip.getInputStream(entry);

                // Parents are created here because an archive need not list directory entries
                // before the files inside them.
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }

                // FileOutputStream truncates any existing file, so extracted content replaces what
                // was there.
                out = new FileOutputStream(file);
                try {
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * 解压文件（只解压Name中包含characters的文件）
     *
     * @throws IOException
     */
    public static ArrayList<File> extractMatching(File zipFile,String target,String characters) throws IOException {
        ArrayList<File> result = new ArrayList<>();
        InputStream in = null;
        OutputStream out = null;
        int size = 0x100000;
        byte[] buffer = new byte[size];
        int len = 0;

        File targetDirectory = new File(target);
        if(!targetDirectory.exists()){
            targetDirectory.mkdir();
        }
        String baseDir = target + File.separator;

        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Substring match against the full entry path, so a matching name in any folder
                // counts; an empty characters matches every entry.
                if(entry.getName().contains(characters)){
                    String outPath = (target + File.separator + entry.getName());
                    File file = new File(outPath);
                    checkInsideTarget(file, baseDir);
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    in = zip.getInputStream(entry);

                    if (!file.exists()) {
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        file.createNewFile();
                    }

                    out = new FileOutputStream(file);
                    try {
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    // Only written files are collected, in archive order; matched directory
                    // entries are created but not returned.
                    result.add(file);
                }
            }
        } finally {
            zip.close();
        }
        return result;
    }
}
