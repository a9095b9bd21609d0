/*
 * Maps each Path to a java.io.File and carries out the FileSystemProvider operations with java.io
 * and java.nio, turning failures into FileSystemException with an ApplicationCode. The class holds
 * no per-user state, so createWithUser returns the same instance. Reads go through
 * RangeInputStream, which keeps its own position over a RandomAccessFile so that a read stays
 * within a byte range. Deleting is recursive and collects the paths it could not remove; with
 * overwrite, move deletes an existing target first.
 */
package com.qualara.ae.filesystem.localfilesystem.impl;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsInputStream;
import com.qualara.ae.filesystem.FsOutputStream;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link FileSystemProvider} over the local disk. A relative path is taken against the working
 * directory; the scheme of a path is not looked at.
 */
public class LocalFileSystemProvider implements FileSystemProvider {

    @Override
    public FileSystemProvider createWithUser(User user) {
        return this;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    private static File file(Path path) {
        // An empty path stands for the working directory, because new File("") does not resolve to
        // an existing folder.
        return new File(path.asString().isEmpty() ? "." : path.asString());
    }

    @Override
    public boolean exists(Path path) {
        return file(path).exists();
    }

    @Override
    public FileSystemMeta getMetaData(Path path) {
        File f = file(path);
        if (!f.exists()) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, path.asString());
        }
        // Folders report size 0 because File.length() is unspecified for a directory.
        return new FileSystemMeta(path, f.isDirectory(), f.isDirectory() ? 0 : f.length(), f.lastModified());
    }

    @Override
    public List<Path> readFolder(Path path) {
        // list() returns null when the path is missing, is not a folder or cannot be read, so each
        // of these cases gives FOLDER_NOT_FOUND.
        String[] names = file(path).list();
        if (names == null) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_FOLDER_NOT_FOUND, path.asString());
        }
        // File.list gives no order, so the names are sorted to make the listing order stable
        // between calls.
        Arrays.sort(names);
        List<Path> list = new ArrayList<Path>(names.length);
        for (String n : names) {
            // Each entry is a one-part relative path and is not joined to the folder path.
            list.add(new Path().appendPart(n));
        }
        return list;
    }

    @Override
    public void createFolder(Path path, boolean createParents) {
        File f = file(path);
        // An existing folder is kept, so calling this twice succeeds.
        if (f.isDirectory()) {
            return;
        }
        // mkdir and mkdirs also return false when the folder was made in the meantime, so the
        // isDirectory check below tells that case apart from a real failure.
        boolean made = createParents ? f.mkdirs() : f.mkdir();
        if (!made && !f.isDirectory()) {
            // A non-folder already at the path gives FILE_ALREADY_EXISTS; a missing parent without
            // createParents, or a refused creation, gives FOLDER_NOT_FOUND.
            throw new FileSystemException(f.exists() ? ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS
                    : ApplicationCode.FILESYSTEM_FOLDER_NOT_FOUND, path.asString());
        }
    }

    @Override
    public FsOutputStream createFile(Path path, boolean overwrite) {
        File f = file(path);
        // A folder at the path is refused even with overwrite.
        if (f.isDirectory()) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_FOLDER_ALREADY_EXISTS, path.asString());
        }
        if (f.exists() && !overwrite) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS, path.asString());
        }
        // getAbsoluteFile gives a bare name such as a.txt a parent, the working directory; a
        // parent that cannot be made surfaces as the FileOutputStream failure below.
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // FileOutputStream truncates an existing file, which is how overwrite takes effect.
            return new FsOutputStream(new FileOutputStream(f));
        } catch (IOException e) {
            // Every open failure, such as a missing parent or a lack of permission, is reported as
            // FOLDER_NOT_FOUND.
            throw new FileSystemException(ApplicationCode.FILESYSTEM_FOLDER_NOT_FOUND, e, path.asString());
        }
    }

    @Override
    public long createFile(InputStream in, Path path, boolean overwrite) {
        FsOutputStream out;
        try {
            out = createFile(path, overwrite);
        } catch (FileSystemException e) {
            // The stream is also closed on this path, as the interface requires, because
            // copyStream below is not reached.
            IOUtils.close(in);
            throw e;
        }
        return IOUtils.copyStream(in, out, 8192, true);
    }

    @Override
    public FsInputStream readFile(Path path) {
        // Offset 0 with length -1 reads the whole file, and the range check accepts this even for
        // an empty file.
        return readFile(path, 0, -1);
    }

    @Override
    public FsInputStream readFile(Path path, long offset, long length) {
        File f = file(path);
        if (!f.isFile()) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_FILE_NOT_FOUND, path.asString());
        }
        long size = f.length();
        // Offset 0 is accepted for any file; any other offset must lie inside it, and length must
        // be -1 or positive. For example, with size 10, offset 10 fails, while offset 9 with
        // length 1 passes.
        if (offset < 0 || (offset > 0 && offset >= size) || length == 0 || length < -1) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_INVALID_OFFSETS, path.asString(), offset, length);
        }
        // end is inclusive and clamped to the file. With size 10 and offset 4, length 100 gives
        // end 9 and length 3 gives end 6; an empty file with length -1 gives end -1, so the first
        // read returns -1.
        long end = length == -1 ? size - 1 : Math.min(size, offset + length) - 1;
        try {
            // Opened read-only; the stream takes over the RandomAccessFile and closes it in its
            // close method.
            return new RangeInputStream(new RandomAccessFile(f, "r"), offset, end);
        } catch (IOException e) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_FILE_NOT_FOUND, e, path.asString());
        }
    }

    @Override
    public List<Path> delete(Path path) {
        File f = file(path);
        if (!f.exists()) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, path.asString());
        }
        // A missing root is an error, but failures inside the tree are collected rather than
        // thrown.
        List<Path> notDeleted = new ArrayList<Path>();
        delete(f, path, notDeleted);
        return notDeleted;
    }

    private static void delete(File f, Path path, List<Path> notDeleted) {
        // A symbolic link to a folder is not followed: the link itself is deleted, not the files
        // it points to.
        String[] names = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.list() : null;
        if (names != null) {
            for (String n : names) {
                // Children are deleted first because File.delete fails on a non-empty folder; each
                // child's Path extends its parent's, so failures are reported with full paths.
                delete(new File(f, n), path.appendPart(n), notDeleted);
            }
        }
        // A path counts as failed only if it still exists, so an entry that disappeared in the
        // meantime is not reported.
        if (!f.delete() && f.exists()) {
            notDeleted.add(path);
        }
    }

    @Override
    public void move(Path source, Path target, boolean overwrite) {
        File src = file(source);
        File dst = file(target);
        if (!src.exists()) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, source.asString());
        }
        if (dst.exists()) {
            if (!overwrite) {
                throw new FileSystemException(ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS, target.asString());
            }
            // The list of entries this call could not delete is not checked; REPLACE_EXISTING
            // below then replaces a target that is still a file or an empty folder.
            delete(target);
        }
        File parent = dst.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Every move failure, including permission problems, is reported as OBJECT_NOT_FOUND
            // on the source.
            throw new FileSystemException(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, e, source.asString());
        }
    }

    /**
     * Reads the bytes from start to end (inclusive) of a file.
     */
    private static class RangeInputStream extends FsInputStream {
        private final RandomAccessFile raf;
        private final long end;
        /**
         * Position of the next byte to read, tracked here so that the end bound can be checked
         * without asking the file.
         */
        private long pos;
        /**
         * Starts at the beginning of the range, so reset without a prior mark rewinds to the range
         * start.
         */
        private long mark;

        RangeInputStream(RandomAccessFile raf, long start, long end) throws IOException {
            this.raf = raf;
            this.end = end;
            this.pos = start;
            this.mark = start;
            raf.seek(start);
        }

        @Override
        public int read() throws IOException {
            // Past the inclusive end, the stream reports end of data even if the file continues.
            if (pos > end) {
                return -1;
            }
            int b = raf.read();
            // pos moves only when a byte was actually read, so a file that shrank returns -1
            // without advancing.
            if (b >= 0) {
                pos++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // A zero-length request returns 0 before the end check, as the InputStream contract
            // requires.
            if (len == 0) {
                return 0;
            }
            if (pos > end) {
                return -1;
            }
            // Limits the read to the bytes left in the range: with pos 8, end 9 and len 100, at
            // most 2 bytes are read; the cast holds because the minimum is at most len, which is
            // an int.
            int n = raf.read(b, off, (int) Math.min(len, end - pos + 1));
            if (n > 0) {
                pos += n;
            }
            return n;
        }

        @Override
        public int available() {
            // The bytes left in the range, clamped to 0 past the end and to Integer.MAX_VALUE for
            // ranges larger than that.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0, end - pos + 1));
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public synchronized void mark(int limit) {
            // The read limit is ignored because reset seeks the file directly, so any amount that
            // was read can be rewound.
            mark = pos;
        }

        @Override
        public synchronized void reset() throws IOException {
            pos = mark;
            // Seeking keeps the file pointer in step with pos; without it, the next read would
            // continue from the old place.
            raf.seek(pos);
        }

        @Override
        public long getPos() {
            return pos;
        }

        @Override
        public long getEndPos() {
            return end;
        }

        @Override
        public void close() throws IOException {
            raf.close();
        }
    }
}
