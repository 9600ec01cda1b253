package renmevan.sketsa.loaders;

import java.io.File;
import java.net.URL;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.URLMapper;

/**
 * Test support: maps file URLs to file objects of a local file system, as the platform's master
 * file system does in the application, so that FileUtil.toFileObject works in plain JUnit.
 */
public class LocalFiles extends URLMapper {

    private final LocalFileSystem fs = new LocalFileSystem();

    /** Creates the mapper over the whole disk. */
    public LocalFiles() throws Exception {
        // Rooted at "/" so that every absolute path on the disk becomes a resource of this file
        // system.
        fs.setRootDirectory(new File("/"));
    }

    @Override
    public URL getURL(FileObject fo, int type) {
        // Null means this mapper gives no URL, so the lookup falls through to the other registered
        // mappers.
        return null;
    }

    @Override
    public FileObject[] getFileObjects(URL url) {
        if (!"file".equals(url.getProtocol())) {
            return null;
        }
        try {
            // Refreshing picks up files created after the mapper was made, such as a test's
            // temporary files.
            fs.refresh(false);
            // Resource names are relative to the root, so the leading slash is dropped:
            // "/tmp/a.svg" becomes "tmp/a.svg".
            FileObject fo = fs.findResource(new File(url.toURI()).getPath().substring(1));
            return fo == null ? null : new FileObject[] {fo};
        } catch (Exception ex) {
            // Any failure is reported as no mapping, never as an exception.
            return null;
        }
    }
}
