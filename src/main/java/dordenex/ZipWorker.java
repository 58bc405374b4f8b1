package dordenex;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/* This class is where all the work is done */
public final class ZipWorker {
    /* In save mode this is the output zip file and in
     * extract mode, this is the destination */
    private File target;
    private ZipEntry entry;
    private ZipFile zip;
    /* Operating mode: 1 adds files, 2 extracts selected, 4 extracts all */
    private int mode;
    /* The current file to add */
    private volatile File currentFile;

    /* A list of files to add to zip */
    private volatile Vector pending;
    /* Used to prevent duplicate zip entries */
    private Hashtable seen;
    /* True while no output zip is open */
    private boolean finished;
    private FileOutputStream fileOut;
    private ZipOutputStream zipOut;
    /* Callback */
    private ZipPanel panel;

    public ZipWorker(ZipPanel panel) {
        this.panel = panel;
        this.pending = new Vector();
        this.seen = new Hashtable();
        this.finished = true;
    }

    /**
     * Mode 1 drains pending from the head, so files queued while it runs are handled by the same
     * loop. Any mode other than 1, 2 or 4 does nothing.
     */
    public final void runTasks() {
        int i = 0;
        Vector entries = null;

        /*
         * In save mode, you want to add files using the
         * contents of pending FileEntryKey list. And similarly
         * in extract mode, extract all or selected entries.
         */
        if (mode == 1) {
            while (pending.size() >= 1) {
                FileEntryKey fek = (FileEntryKey) pending.get(0);
                this.currentFile = fek.toFile();
                this.entry = fek.toZipEntry();
                addEntry();
                // Removed only after addEntry returns, so a queueFiles call meanwhile still sees
                // the file as pending and skips it.
                pending.remove(fek);
            }
            /* Refresh the table on the EDT */
            EventQueue.invokeLater(new ReloadFilesTask(this));
        }

        else if (mode == 4 || mode == 2) {
            if (mode == 4)
                entries = this.panel.getAllEntries();
            else
                entries = this.panel.getSelectedEntries();

            for (i = 0; i < entries.size(); i++) {
                entry = (ZipEntry) entries.get(i);
                extractEntry();
            }
        }
    }

    private synchronized void extractEntry() {
        InputStream in = null;
        FileOutputStream out = null;
        ByteArrayOutputStream baos = null;
        CheckedInputStream check = null;
        String message = null;

        /* Skip directories - they are created as parents of extracted files */
        if (entry != null && entry.isDirectory())
            return;

        try {
            /* Figure out where to save the file(s) */
            File saveFileAs = null;
            if (target.isFile())
                /* Target is a file: extract beside it */
                saveFileAs =
                    new File(target.getParent() + File.separator + entry.getName());
            else
                /* Target is a folder: extract into it */
                saveFileAs =
                    new File(target.getPath() + File.separator + entry.getName());

            /* The output must stay within the extraction folder */
            File baseDir = target.isFile()
                ? target.getAbsoluteFile().getParentFile()
                : target;
            // Canonical paths resolve names such as "../x", so such entries are rejected before
            // any file or folder is created.
            if (! isWithin(baseDir, saveFileAs))
                throw new IOException("Entry is outside of the target folder: "
                                      + entry.getName());

            /* Create the missing parent folders */
            File outDir;
            if (! entry.isDirectory() &&
                ! (outDir = new File(saveFileAs.getParent())).exists())
                outDir.mkdirs();

            /* Provide status info through callback */
            message = "Extracting file " + entry.getName();
            // getSize returns -1 when the size is not recorded in the zip.
            long fileSize = entry.getSize();
            // A progress of -1 resets the running byte count in ProgressStatus to 0.
            panel.getFrame().updateProgress("Starting ...", fileSize, -1);

            /* Steps: read zip entries and save decompressed content */
            out = new FileOutputStream(saveFileAs);
            in = zip.getInputStream(entry);
            check = new CheckedInputStream(in, new Adler32());
            baos = new ByteArrayOutputStream();

            /* Copy byte by byte through a memory buffer */
            int bt = 0;

            while ((bt = check.read()) > -1) {
                baos.write(bt);

                /* Flush every 1KB and report progress */
                if (baos.size() >= 1024) {
                    baos.writeTo(out);
                    baos.reset();

                    /* Callback & Status */
                    panel.getFrame()
                         .updateProgress(message, fileSize, 1024L);
                }
            }

            // Writes the remaining tail of less than 1 KB.
            baos.writeTo(out);

            out.close();
            check.close();
            in.close();
            panel.getFrame()
                 .updateProgress("Completed", fileSize, baos.size());
        }
        catch (IOException eio) {
            System.err.println(eio);
        }
    }

    /* Provide status info on EDT and add a zip entry */
    private synchronized void addEntry() {
        // Nothing is added until a target is set.
        if (this.target == null) return;

        try {
            /* Add the new entry to the table on the EDT */
            EventQueue.invokeLater(new EntryUpdateTask(this));

            /* Callback & Status */
            String message = "Adding " + entry.getName();
            long fileSize = currentFile.length();
            panel.getFrame()
                 .updateProgress("Starting ...", fileSize, -1);

            zipOut.putNextEntry(entry);
            FileInputStream in = new FileInputStream(currentFile);
            /* Read at most 1KB at a time */
            byte[] buffer = new byte[(int) (fileSize > 1024 ? 1024 : fileSize)];
            int bytes = 0;

            while ((bytes = in.read(buffer, 0, buffer.length)) > 0) {
                zipOut.write(buffer, 0, bytes);

                /* Status */
                panel.getFrame()
                     .updateProgress(message, fileSize, bytes);

                // The next buffer is sized to available(); once that is 0, read returns 0 and the
                // loop ends.
                buffer = new byte[
                    (int) (in.available() > 1024 ? 1024 : in.available())];
            }

            in.close();
            zipOut.closeEntry();
            
            /* Update the table on the EDT */
            EventQueue.invokeLater(new FileListLoader(this));

            /* Augment status */
            panel.getFrame()
                 .updateProgress("Completed", fileSize, buffer.length);
        }
        catch (FileNotFoundException efn) {
            System.err.println("read1: " + efn);
        }
        catch (IOException eio) {
            System.err.println("read2: " + eio);
        }
    }

    // Accessor and mutators

    public final void setTarget(File t) {
        this.target = t;
    }
    public final ZipEntry getEntry() {
        return this.entry;
    }
    public final void setZip(ZipFile zip) {
        this.zip = zip;
    }
    public final void setMode(int m) {
        this.mode = m;
    }
    /**
     * Records the root path so hasEntry refuses it later. Folder contents are named by their path
     * from the folder's own name on: "/home/a/docs/x/y.txt" under "docs" becomes "docs/x/y.txt".
     * Empty folders add nothing.
     */
    public final void queueFiles(File f) {
        String root = f.getName();
        String rootPath = f.getPath();
        FileEntryKey fek = null;
        seen.put(rootPath, rootPath);

        /* Single file to add to zip */
        if (f.isFile()) {
            fek = new FileEntryKey(rootPath, f.getName());
            if (! pending.contains(fek))
                pending.add(fek);
        }

        /* This is a folder and we need to walk the complete
         * sub-tree and queue individual files for addition */
        else {
            Vector v = new Vector();
            addFilesRecursively(v, f.listFiles());
            for (int i = 0; i < v.size(); i++) {
                File tf = (File) v.get(i);
                fek = new FileEntryKey(tf.getPath(),
                          tf.getPath().substring(rootPath.length() - root.length()));
                if (pending.contains(fek)) continue;
                pending.add(fek);
            }
        }
    }
    public final void openOutput() {
        try {
            this.fileOut = new FileOutputStream(this.target);
            this.zipOut = new ZipOutputStream(new CheckedOutputStream(fileOut, new Adler32()));
            // Marks an output zip as open once it is made; closeStreams sets this back.
            this.finished = false;
        }
        catch (FileNotFoundException efn) {
            System.err.println(efn);
        }
        catch (IOException eio) {
            System.err.println(eio);
        }
    }
    /* Whether the path was already queued.
     * Note - The seen hashtable is cleared by closeStreams()
     */
    public final boolean hasEntry(String key) {
        return seen.containsKey(key);
    }
    public final boolean isFinished() {
        return this.finished;
    }
    /**
     * zipOut is closed before fileOut because closing a ZipOutputStream writes the end of the
     * archive. Clearing seen lets the same paths be queued for a new archive.
     */
    public final void closeStreams() {
        try {
            if (this.zipOut != null) {
                zipOut.close();
                this.zipOut = null;
            }
            if (this.fileOut != null) {
                fileOut.close();
                this.fileOut = null;
            }
        }
        catch (IOException eio) {
            System.err.println(eio);
        }
        seen.clear();
        this.finished = true;
    }

    // private helper method ////

    /* A helper method that walks the directory tree and
     * adds all files within tree */
    private void addFilesRecursively(Vector files, File[] dirlist) {
        // Depth first. Entries that are neither files nor directories are skipped, and so is a
        // folder that cannot be listed.
        if (dirlist == null) return;
        for (int i = 0; i < dirlist.length; i++)
            if (dirlist[i].isFile())
                files.add(dirlist[i]);
            else if (dirlist[i].isDirectory())
                addFilesRecursively(files, dirlist[i].listFiles());
    }

    /* Whether file resolves to a location inside base */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so base "/out/data" does not accept "/out/database/x". The
        // base itself never counts as within.
        String prefix = basePath.endsWith(File.separator)
            ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /* Lets the EDT tasks reach the panel */
    static ZipPanel getPanel(ZipWorker worker) {
        return worker.panel;
    }
}
