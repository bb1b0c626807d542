/*
 * Keeps each document's content as one file in a data folder, with the file name made from the id.
 * Both store and load build the path with makePath and then call checkInDataFolder, so an id whose
 * path resolves outside the folder gets an IOException before any file is opened.
 */
package com.zenvatra.ordi.sar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Simple file store for serialized document content, one file per document id.
 * No house keeping is done, so the files have to be cleaned up elsewhere.
 *
 */
public class FileContentStorage implements DocumentContentStorage {
    static Logger log = Logger.getLogger(FileContentStorage.class);

    /**
     * Prefix of every path; makePath adds a backslash and then the rewritten id.
     */
    String dataFolder;

    public FileContentStorage(String dataFolder) {
        this.dataFolder = dataFolder;
    }

    String makePath(String id) {
        return dataFolder + "\\" + id.replace(':', '.').replace('/', '_');
    }

    private void checkInDataFolder(String id, String path) throws IOException {
        // makePath("x") names a file directly inside dataFolder, so its canonical parent is the
        // data folder itself, resolved the same way as the target path.
        File base = new File(makePath("x")).getAbsoluteFile().getParentFile().getCanonicalFile();
        File dir = new File(path).getCanonicalFile().getParentFile();
        // Climbs from the target's directory toward the root: reaching base means the file is in
        // the data folder or below it, and reaching null means it is not.
        while (dir != null && !dir.equals(base)) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IOException(String.format("Document id maps outside the data folder: %s", id));
        }
    }

    @Override
    public void store(String id, String content) throws IOException {
        String path = makePath(id);
        log.debug(String.format("store: %s -> %s", id, path));
        checkInDataFolder(id, path);
        FileOutputStream fos = new FileOutputStream(path);
        try {
            // Uses the platform default charset, which load also uses when it rebuilds the string.
            byte [] data = content.getBytes();
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    @Override
    public String load(String id) throws IOException {
        String path = makePath(id);
        log.debug(String.format("load: %s -> %s", id, path));
        checkInDataFolder(id, path);

        FileInputStream fis = new FileInputStream(path);
        byte [] bytes;
        try {
            bytes = new byte[fis.available()];
            fis.read(bytes);
        } finally {
            fis.close();
        }
        return new String(bytes);
    }
}
