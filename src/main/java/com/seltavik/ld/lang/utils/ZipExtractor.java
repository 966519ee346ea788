/*
 * Streams a zip from the given InputStream to disk. extract() derives a folder name from
 * assetName, then walks the entries in archive order: it creates directories for directory entries
 * and copies each file entry's bytes through one shared buffer. The ZipInputStream, and with it
 * the input stream, is closed when extraction ends, whether it succeeds or throws.
 */
package com.seltavik.ld.lang.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a package: every entry lands under destDir + the zip's name without its extension, so
 * "pkg.zip" extracted into "R/" gives "R/pkg/...". destDir must end with a separator.
 */
public class ZipExtractor {

    private final InputStream inputStream;
    private final String destDir;
    private final String assetName;

    public ZipExtractor(InputStream inputStream, String destDir, String assetName) {
        this.inputStream = inputStream;
        this.destDir = destDir;
        this.assetName = assetName;
    }

    public void extract() throws IOException {
        // Only the last dot is cut, so "a.b.zip" gives "a.b"; a name without a dot is used whole.
        String folderName = assetName.contains(".") ? assetName.substring(0, assetName.lastIndexOf('.')) : assetName;
        File folder = new File(destDir + folderName);
        ZipInputStream zip = new ZipInputStream(inputStream);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are made here too, because a file entry may come before its
                // folder's entry, or have none at all.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                int length;
                // zip.read returns -1 at the end of the current entry, not of the whole archive,
                // so this loop copies exactly one file.
                while ((length = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.close();
            }
        } finally {
            zip.close();
        }
    }
}
