package renmevan.sketsa.loaders;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.NbBundle;

/**
 * Recognizes SVG files (<code>.svg</code> and the gzip compressed <code>.svgz</code>)
 * and represents each one with a {@link SVGDataObject}.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_SVGDataLoader",
        mimeType = SVGDataLoader.REQUIRED_MIME, extension = {"svg", "svgz"})
public class SVGDataLoader extends UniFileLoader {
    
    /** the MIME type of SVG files */
    public static final String REQUIRED_MIME = "image/svg+xml";
    
    /** Creates a new instance of SVGDataLoader */
    public SVGDataLoader() {
        // Names the class of the data objects this loader makes; createMultiObject returns an
        // SVGDataObject, so the two stay in step.
        super("renmevan.sketsa.loaders.SVGDataObject");
    }
    
    @Override
    protected void initialize() {
        super.initialize();
        // The MIME type alone is not enough: the extensions below are added as well.
        getExtensions().addMimeType(REQUIRED_MIME);
        // the extensions too, so files of a memory file system (new documents) are claimed
        getExtensions().addExtension("svg");
        getExtensions().addExtension("svgz");
    }
    
    @Override
    protected MultiDataObject createMultiObject(FileObject primaryFile) throws IOException {
        return new SVGDataObject(primaryFile, this);
    }
    
    @Override
    protected String defaultDisplayName() {
        return NbBundle.getMessage(SVGDataLoader.class, "LBL_SVGDataLoader");
    }
    
    @Override
    protected String actionsContext() {
        // Built from REQUIRED_MIME, so the folder of context menu actions follows any change to
        // the MIME type.
        return "Loaders/" + REQUIRED_MIME + "/Actions/";
    }
}
