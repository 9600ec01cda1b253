package renmevan.sketsa.loaders;

import java.awt.EventQueue;
import java.awt.Frame;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

import renmevan.sketsa.Application;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.RevertCookie;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.cookies.SaveAsCookie;
import renmevan.sketsa.io.DefaultFileFilter;
import renmevan.sketsa.io.SVGWriter;
import renmevan.sketsa.options.MRUFilesOptions;
import renmevan.sketsa.registration.RegistrationManager;
import renmevan.sketsa.util.IOUtilities;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.UndoRedo;
import org.openide.cookies.CloseCookie;
import org.openide.cookies.EditCookie;
import org.openide.cookies.OpenCookie;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.SaveAsCapable;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.Cancellable;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.svg.SVGDocument;

/**
  * Support for SVG file editing.
  *
  */
public class SVGEditorSupport implements OpenCookie, EditCookie, CloseCookie,
        SVGEditorCookie, SaveAsCapable, SaveAsCookie, PropertyChangeListener {
    
    protected CookieSet cookies;
    protected SVGDataObject dataObject;
    protected CanvasTopComponent editorTC;
    
    /**
     * Saving touches Swing and may show dialogs, so it runs on the event dispatch thread. Called
     * from elsewhere it only schedules the save and returns at once, and failures appear in an
     * error dialog instead of being thrown.
     */
    private final SaveCookie saveCookie = new SaveCookie() {
        public void save() throws IOException {
            if (EventQueue.isDispatchThread()) {
                saveDocument();
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            saveDocument();
                        } catch (Exception ex) {
                            NotifyDescriptor nd =
                                    new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                            DialogDisplayer.getDefault().notify(nd);
                        }
                    }
                });
            }
        }
    };
    
    private final RevertCookie revertCookie = new RevertCookie(){
        public void revert(){
            revertDocument();
        }
    };
    
    /**
     * Creates a new <code>SVGEditorSupport</code> for the specified 
     * <code>SVGDataObject</code>
     * @param dataObject  the SVGDataObject to edit
     */
    public SVGEditorSupport(SVGDataObject dataObject, CookieSet cookies) {
        this.dataObject = dataObject;
        this.cookies = cookies;
    }
    
    /**
      * Gets the vectorCanvas.
      */
    public VectorCanvas getVectorCanvas() {
        if (editorTC == null) return null;
        return editorTC.getVectorCanvas();
    }
    
    /**
      * Gets the <code>CanvasTopComponent</code>.
      * @return the <code>CanvasTopComponent</code>, or null if not opened yet.
      */
    public CanvasTopComponent getVectorCanvasTopComponent() {
        if (editorTC == null) return null;
        return editorTC;
    }
    
    /**
      * Gets the representation of stack of user operations.
      * @return undo/redo stack of document, or null if the canvas is not opened.
      */
    public UndoRedo getUndoRedo() {
        if (editorTC == null) return null;
        return editorTC.getUndoRedo();
    }
    
    /**
      * Checks whether the editor is opened.
      * @return true if the editor is opened, otherwise false.
      */
    public boolean isOpened() {
        if (editorTC == null) return false;
        return editorTC.isOpened();
    }
    
    /**
      * Gets the associated <code>SVGDataObject</code>.
      */
    public SVGDataObject getSVGDataObject() {
        // Returns the top component's data object, not the dataObject field, and null until the
        // editor has been created.
        if (editorTC == null) return null;
        return editorTC.getSVGDataObject();
    }
    
    /**
      * Performs "Save As" operation on the <code>SVGDocument</code>.
      * The current <code>VectorCanvas</code> will shows this document.
      *
      * @throws IOException If the document cannot be saved.
      */
    public void saveAs() throws IOException {
        saveDocumentAs();
    }
    
    /**
      * Performs "Save As" operation on the <code>SVGDocument</code>.
      *
      * @param path The full path of the file.
      * @param compress To create compressed or uncompressed document.
      * @throws IOException If the document cannot be saved.
      */
    public void saveAs(String path, boolean compress) throws IOException {
        saveDocument(path, compress);
    }
    
    /**
      * Saves the document in the specified folder with the specified
      * <var>filename</var>.
      *
      * @param folder the folder in which to save the document.
      * @param fileName the name of the file.
      */
    public void saveAs(FileObject folder, String fileName) throws IOException {
        
        File file = FileUtil.toFile(folder);
        boolean compress = false;
        String path = null;
        
        // Any name ending in "svgz" is gzip-compressed, even without a dot before it.
        if (fileName.toLowerCase().endsWith("svgz")) {
            compress = true;
        }
        
        // Throws NullPointerException when the folder has no java.io.File behind it, because
        // FileUtil.toFile then returns null.
        path = file.toString() + File.separator + fileName;
        
        saveDocument(path, compress);
    }
    
    /**
      * Opens the document and shows it on <code>CanvasTopComponent</code>.
      */
    public void open() {
        // A second open only brings the existing editor to the front and never loads again.
        if (editorTC != null) {
            editorTC.requestActive();
            return;
        }
        // set the Property Kit
        dataObject.addPropertyChangeListener(this);
        // Do the loading in background
        Runnable runnable = new DocumentLoader();
        // Parsing can be slow, so it runs on the request processor. DocumentLoader then moves to
        // the event dispatch thread for the Swing work.
        RequestProcessor.getDefault().post(runnable);
    }
    
    /**
      * Opens and retrieve the <code>SVGDocument</code> since
      * <code>SVGDocument</code> is editable
      */
    public void edit() {
        open();
    }
    
    /** 
      * Revert the <code>SVGDocument</code>. 
      * The current <code>VectorCanvas</code> will shows this document.
      * Any modification to the <code>SVGDocument</code> document will be lost.
      */
    public void revertDocument() {
        Object[] args = { messageToolTip() };
        String msg = MessageFormat.format(
            NbBundle.getMessage(SVGEditorSupport.class, "MSG_ConfirmRevert.Text"),
            args);
        Object choice = DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(
            msg,
            NbBundle.getMessage(SVGEditorSupport.class, "MSG_ConfirmRevert.Title"), 
            NotifyDescriptor.YES_NO_OPTION,
            NotifyDescriptor.QUESTION_MESSAGE));
        
        // Closing the dialog counts as "no", so only an explicit yes discards the edits.
        if (choice != NotifyDescriptor.YES_OPTION) return;
        
        // revert=true forces a re-parse from the file and reuses the existing top component
        // instead of creating a new one.
        DocumentLoader loader = new DocumentLoader(true);
        RequestProcessor.getDefault().post(loader);
    }
    
    /**
      * Creates a new <code>CanvasTopComponent</code> that will be the view.
      * @return the created editor <code>CanvasTopComponent</code>
      */
    protected TopComponent createTopComponent() {
        editorTC = new CanvasTopComponent();
        // Sets editorTC as a side effect, which getVectorCanvas, isOpened and the other accessors
        // depend on.
        editorTC.setIcon(dataObject.getNodeDelegate().getIcon(BeanInfo.ICON_COLOR_16x16));
        updateName(editorTC);
        return editorTC;
    }
    
    /** Message displayed during opening the file.
      * @return message name
      */
    protected String messageOpening() {
        return NbBundle.getMessage(
                DataObject.class,
                "CTL_ObjectOpen",
                dataObject.getPrimaryEntry().getFile().getNameExt(),
                FileUtil.getFileDisplayName(dataObject.getPrimaryEntry().getFile()));
    }
    
    /** Message displayed after opening the file.
      * @return message name
      */
    protected String messageOpened() {
        return NbBundle.getMessage(
                DataObject.class,
                "CTL_ObjectOpened",
                dataObject.getPrimaryEntry().getFile().getNameExt(),
                FileUtil.getFileDisplayName(dataObject.getPrimaryEntry().getFile()));
    }

    /**
      * Message displayed during saving the file.
      * @return message name
      */
    protected String messageSave() {
        return NbBundle.getMessage(
                DataObject.class,
                "MSG_SaveFile",
                dataObject.getPrimaryEntry().getFile().getNameExt());
    }
    
    /**
      * Message name displayed on the title.
      * @return message name
      */
    protected String messageName() {
        // An invalid object, for example after close or Save As, gets an empty title instead of a
        // lookup on a dead node.
        if (!dataObject.isValid()) {
            // state is invalid
            return ""; //NOI18N
        }
   
        return addFlagsToName(dataObject.getNodeDelegate().getDisplayName());
    }
    
    /**
     * Adds the modified and read-only flags to the document name.
     */
    private String addFlagsToName(String name) {
        
        // Selects the LAB_EditorName message variant: 0 read-only, 1 modified, 2 read-only and
        // modified, 3 plain.
        int version = 3;        
        // open regular
        if (dataObject.isModified()) {
            // modified state
            if (!dataObject.getPrimaryFile().canWrite())
                version = 2; // read only & modified
            else
                version = 1; // normal modified
        } else {
            // no modifications
            if (!dataObject.getPrimaryEntry().getFile().canWrite())
                version = 0; // read only
        }
        
        return NbBundle.getMessage(DataObject.class, "LAB_EditorName",
                                   new Integer(version), name);
    }
    
    /**
      * Message tooltip displayed on tab item.
      * @return message name
      */
    protected String messageToolTip() {
        SVGDocument doc = dataObject.getSVGDocument();
        
        if (doc == null){ 
            return FileUtil.getFileDisplayName(dataObject.getPrimaryEntry().getFile());
        }
        
        String path = doc.getDocumentURI();
        
        if (path == null) {
            return FileUtil.getFileDisplayName(dataObject.getPrimaryEntry().getFile());
        }
        
        // A URI that is not a file URI is shown as is, because the exception leaves path
        // unchanged.
        try {
            URI uri = new URI(path);
            File f = new File(uri);
            
            path = f.toString();
        } catch (Exception ex) {
            // do nothing
        }
        
        return path;
    }
    
    /**
      * Property kit to respond the property change
      *
      * @param evt The <code>PropertyChangeEvent</code> representing the change
      */
    public void propertyChange(PropertyChangeEvent evt) {
        // PROP_MODIFIED from the data object decides whether the save cookie is offered. Every
        // other property still refreshes the title.
        if (evt.getSource().equals(dataObject) &&
            DataObject.PROP_MODIFIED.equals(evt.getPropertyName())) {
            if (dataObject.isModified()) {
                addSaveCookie();
            } else {
                removeSaveCookie();
            }
        }
        // Throws NullPointerException if an event arrives before the top component exists, because
        // updateName dereferences it.
        updateName(editorTC);
    }
    
    /**
      * Updates name for specified top component.
      * @param component The TopComponent to update
      */
    protected void updateName(TopComponent component) {
        String name = messageName();
        component.setDisplayName(name);
        component.setName(name);
        component.setToolTipText(messageToolTip());
    }
    
    /**
      * Invoked when save action is pressed.  The document will be saved.
      * If <code>SVGDocument</code> URI is not set (null) then
      * the <i>Save As</i> Dialog appears requesting for
      * the file and location to save.
      *
      * @exception IOException If any I/O errors occur
      */
    protected void saveDocument() throws IOException {
        // Throws NullPointerException if no document is loaded yet.
        String uriString = dataObject.getSVGDocument().getDocumentURI();
        
        if (uriString != null) {           
            // save it                       
            String path = null;
            
            try {
                
                URI uri = new URI(uriString);
                File f = new File(uri);
                
                path = f.toString();
            } catch (URISyntaxException ex) {
                // The cause is dropped; callers see only this fixed message.
                throw new IOException("URISyntaxException");
            }

            boolean compress = false;
            
            // Compression follows the file extension, so "a.SVGZ" is also gzipped.
            if (path.toLowerCase().endsWith(".svgz")) {
                compress = true;
            }
            
            // show regristation reminder window if need so
            Frame mainWindow = WindowManager.getDefault().getMainWindow();
            // The reminder may show a dialog before writing, which is one reason this must run on
            // the event dispatch thread.
            RegistrationManager.getInstance().showReminder(mainWindow);
            saveDocument(path, compress);
        } else {
            // save as
            saveDocumentAs();
        }
    }
    
    /**
      * Invoked when save as action is performed. The document will
      * be saved to the location specified by the user on the
      * <i>Save As</i> Dialog and the file will be loaded to
      * become the active <code>SVGDocument</code>
      *
      * @exception IOException If any I/O errors occur
      */
    protected void saveDocumentAs() throws IOException {
        
        // show regristation reminder window if need so
        Frame mainWindow = WindowManager.getDefault().getMainWindow();
        RegistrationManager.getInstance().showReminder(mainWindow);
        JFileChooser fc = IOUtilities.getFileChooser();
        DefaultFileFilter svgFilter = new DefaultFileFilter();
        svgFilter.addExtension("svg");
        svgFilter.setDescription("SVG");
        DefaultFileFilter svgzFilter = new DefaultFileFilter();
        svgzFilter.addExtension("svgz");
        svgzFilter.setDescription("SVG Compressed");
        
        fc.addChoosableFileFilter(svgFilter);
        fc.addChoosableFileFilter(svgzFilter);
        fc.setFileFilter(svgFilter);
        
        // Cancelling the dialog returns without saving and without any error.
        int choice = fc.showSaveDialog(WindowManager.getDefault().getMainWindow());
        
        if ( choice != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        File file = fc.getSelectedFile();
        // Records the chosen location, using the name before any extension is appended.
        IOUtilities.setUserDir(file);
        
        String path = file.toString();
        String lowerPath = path.toLowerCase();
        
        // The chosen filter forces its extension. For example "pic" with the svgz filter becomes
        // "pic.svgz", and "pic.svg" with the svgz filter becomes "pic.svg.svgz".
        if (fc.getFileFilter() == svgFilter) {
            
            if (lowerPath.endsWith(".svg") == false) {
                path += ".svg";
            }
        } else if (fc.getFileFilter() == svgzFilter) {
            
            if (lowerPath.endsWith(".svgz") == false) {
                path += ".svgz";
            }
        } else {
            // no file filter, rely on file extension
            if (lowerPath.endsWith(".svg") == false &&
                lowerPath.endsWith(".svgz") == false) {
                path += ".svg";
            }
        }
        
        boolean compress = false;
        
        if (path.toLowerCase().endsWith(".svgz")) {
            compress = true;
        }
        
        // The document is written before any switch to the new data object, so a failed write
        // leaves the old object untouched.
        saveDocument(path, compress);
        
        // open the saved document
        SVGDataObject oldDataObject = dataObject;
        // The in-memory document is carried over so the canvas keeps its state without parsing the
        // saved file again.
        SVGDocument doc = dataObject.getSVGDocument();
        // Uses path, the file just written, with any ".svg" or ".svgz" suffix added above.
        DataObject dob = DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(new File(path))));
        
        if (dob != null) {
            // clean up
            oldDataObject.setSVGDocument(null);
            oldDataObject.setEditorSupport(null);
            oldDataObject.removePropertyChangeListener(this);
            try {
                // A veto is ignored and disposal goes ahead anyway.
                oldDataObject.setValid(false);
            } catch (PropertyVetoException ex) {
                // do nothing
            }
            oldDataObject.dispose();
            dataObject = (SVGDataObject)dob;
            // set back all references and listener

            dataObject.setEditorSupport(this);
            dataObject.addPropertyChangeListener(this);
            // Attaches the DOM listener on the new object. Because the new object had no document,
            // this does not mark it modified.
            dataObject.setSVGDocument(doc);
            
            addRevertCookie();
             // Put necessary data into the editor component
            editorTC.setSVGDataObject(dataObject);
            // set the nodes activated
            editorTC.setActivatedNodes(new Node[]{dataObject.getNodeDelegate()});
            // also update the name
            updateName(editorTC);
        }
    }
    
    /**
      * Save the document to the specified path.
      *
      * @exception IOException If any I/O errors occur
      */
    protected void saveDocument(String path, boolean compress) throws IOException {
        SVGDocument doc = dataObject.getSVGDocument();
        
        if (doc == null || path == null) {
            throw new IOException("unable to save, doc or filename is null");
        }
        
        OutputStream outputStream = null;
        
        try {
            // FileOutputStream truncates an existing file right away, so a failed write leaves it
            // partly written.
            outputStream = new FileOutputStream(path);
            
            if (compress) {
                GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
                // Only the outermost stream is closed in finally. That closes the GZIP stream too,
                // which writes its trailer.
                outputStream = gzip;
            }
            
            OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");
            BufferedWriter writer = new BufferedWriter(out);
            SVGWriter.write(doc, writer);
            // Only flushes; the finally block does the close that completes the gzip data.
            writer.flush();
            
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        
        File newFile = new File(path);
        // Stored as a file: URI because saveDocument() and messageToolTip() turn it back into a
        // path with new File(URI).
        String uri = newFile.toURI().toString();
        
        doc.setDocumentURI(uri);
        // Clearing modified fires PROP_MODIFIED, and propertyChange then removes the save cookie.
        dataObject.setModified(false);
        // update the editor
        updateName(editorTC);
        // add this filename to the most recently file
        MRUFilesOptions opts = MRUFilesOptions.getInstance();
        opts.addFile(newFile.getAbsolutePath());
    }
    
    void updateCookieSet(CookieSet cookies) {
        this.cookies = cookies;
    }
    
    protected void addSaveCookie() {
        // Checks through the data object so a save cookie is never added twice.
        if (dataObject.getCookie(SaveCookie.class) == null) {
            cookies.add(saveCookie);
            // Marks the object modified. When reached from propertyChange the object is already
            // modified, so this makes no further change.
            dataObject.setModified(true);
        }
    }
    
    protected void removeSaveCookie() {
        // Check whether saveCookie has been added
        // Remove saveCookie
        Node.Cookie cookie = dataObject.getCookie(SaveCookie.class);
        // Removes only this instance, never a SaveCookie that some other party registered.
        if (cookie != null && cookie.equals(saveCookie)) {
            cookies.remove(saveCookie);
            dataObject.setModified(false);
        }
    }
    
    protected void addRevertCookie() {
        // Add  revertCookie
        if (dataObject.getCookie(RevertCookie.class) == null) {
            cookies.add(revertCookie);
        }
    }
    
    protected void removeRevertCookie() {
        // Check whether revertCookie has been added
        // Remove revertCookie
        Node.Cookie cookie = dataObject.getCookie(RevertCookie.class);
        if (cookie != null && cookie.equals(revertCookie)) {
            cookies.remove(revertCookie);
        }
    }
    
    /**
      * Decides whether the editor can be closed, and displays appropriate
      * dialogs if needed. If the dataObject has been modified, it will ask for save.
      * @return whether the editor can be closed.
      */
    protected boolean canClose() {
        if (dataObject.isModified()) {
            Object choice = DialogDisplayer.getDefault().notify(
                    new NotifyDescriptor.Confirmation(
                    messageSave(),
                    NbBundle.getMessage(SVGEditorSupport.class, "MSG_ConfirmSave.Title"),
                    NotifyDescriptor.YES_NO_CANCEL_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE));
            // Both cancel and closing the dialog keep the editor open; "no" closes and discards
            // the changes.
            if (choice == NotifyDescriptor.CANCEL_OPTION || choice == NotifyDescriptor.CLOSED_OPTION) {
                return false;
            }
            if (choice == NotifyDescriptor.YES_OPTION) {
                
                try {
                    saveDocument();
                    if (dataObject.isModified()) {
                        return false;
                    }
                } catch (IOException ex) {
                    NotifyDescriptor nd =
                            new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                    
                    // A failed save keeps the editor open so the changes are not lost.
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
      * Closes the associated SVGDataObject that is currently being opened
      */
    public boolean close() {
        
        boolean closed = canClose();
        
        if (closed) {
            removeRevertCookie();
            try {
                // A veto from a listener cancels the close, but the revert cookie has already been
                // removed.
                dataObject.setValid(false);
            } catch (PropertyVetoException e) {
                closed = false;
            }
        }
        return closed;
    }
    
    
    /**
     * Class DocumentLoader
     */
    public class DocumentLoader implements Runnable, Cancellable {
        
        private ProgressHandle handle;
        /**
         * Cancel is allowed only while parsing. Once the editor is being built on the event
         * dispatch thread it is refused.
         */
        private boolean canCancel = true;
        private boolean revert = false;
        /**
         * True only when this run parsed the file, which is when the revert cookie is offered.
         */
        private boolean revertable = false;
        
        public DocumentLoader() {
            this(false);
        }
        
        public DocumentLoader(boolean revert) {
            this.revert = revert;
        }
        
        public void run(){
            boolean exceptionOccur = false;
            handle = ProgressHandleFactory.createHandle(NbBundle.getMessage(SVGEditorSupport.class,
                    "MSG_LoadingDocument.Text"), this);
            handle.start();
            try {
                revertable = false;
                canCancel = true;
                SVGDocument doc = dataObject.getSVGDocument();
                
                // A document that is already loaded is reused unless this is a revert.
                if (doc == null || revert) {
                    doc = openDocument();
                    revertable = true;
                }
                
                canCancel = false;
                openEditor(doc);
            } catch (OutOfMemoryError ex) {
                String msg = Application.getMessage("MSG_OutOfMemoryError.Text");
                NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                exceptionOccur = true;
                // and then finally will close the handle and also clean up
            } catch (Exception ex) {
                NotifyDescriptor nd =
                        new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                exceptionOccur = true;
            } finally {
                // On success, openEditor finishes the handle. On failure it is finished here, on
                // the event dispatch thread.
                if (exceptionOccur) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            canCancel = true;
                            if (handle != null) {
                                handle.finish();
                            }
                            handle = null;
                        }
                    });
                }
            }
        }
        
        public boolean cancel() {
            return canCancel;
        }
        
        public SVGDocument openDocument()throws IOException{
                
            String uri = null;
            File file  = null;
            // check if we have already the SVGDocument
            SVGDocument existingDoc = dataObject.getSVGDocument();

            // The first load reads the primary file and records it in the recently-used list. A
            // revert re-reads the document's current URI, which after Save As is the new file.
            if (existingDoc == null) {
                // must load it
                file = FileUtil.toFile(dataObject.getPrimaryEntry().getFile());
                file = FileUtil.normalizeFile(file);
                uri = file.toURI().toString();
                
                // add this filename to the opened most recently used
                MRUFilesOptions opts = MRUFilesOptions.getInstance();
                opts.addFile(file.getAbsolutePath());
            } else {
                // use the existing document URI
                uri = existingDoc.getDocumentURI();
            }

            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
            handle.progress("Parsing ...");
            SVGDocument doc = factory.createSVGDocument(uri);
            // set every attribute of the root element again with its own value
            Element svgRoot = doc.getDocumentElement();
            NamedNodeMap attrMap = svgRoot.getAttributes();

            // Rewrites each root attribute with its own value, which goes through the DOM mutation
            // path for each one.
            for (int i=0; i < attrMap.getLength(); i++) {
                Attr attr = (Attr)attrMap.item(i);
                attr.setValue(attr.getValue());
            }
           
            // default the baseProfile to "full" when it is not specified
            Attr attr = svgRoot.getAttributeNodeNS(null, "baseProfile");
            
            // Adds baseProfile="full" when missing. This changes the document that will later be
            // saved.
            if (attr == null) {
                svgRoot.setAttributeNS(null, "baseProfile", "full");
            }
           
            canCancel = false;
            return doc;
        }
        
        public void openEditor(final SVGDocument doc){
            EventQueue.invokeLater(
                new Runnable(){
                    public void run(){
                        try{
                            openEditorImpl();
                        } finally {
                            canCancel = true;
                            if (handle != null) {
                                handle.finish();
                            }
                            handle = null;
                        }
                    }
                    
                    public void openEditorImpl(){
                        handle.progress("Rendering ...");

                        // Deliberately shadows the field; createTopComponent() sets the field
                        // itself.
                        CanvasTopComponent editorTC = null;

                        if (revert == false) {
                            // create a new top component
                            editorTC = (CanvasTopComponent)createTopComponent();
                            // Put necessary data into the editor component
                            editorTC.setSVGDataObject(dataObject);
                            // set the document to the VectorCanvas
                            editorTC.getVectorCanvas().setSVGDocument(doc);
                            // open the component
                            editorTC.open();
                            // wait until the component is opened
                            synchronized (editorTC) {
                                while (!EventQueue.isDispatchThread() && editorTC.isOpened() != true) {
                                    try {
                                        editorTC.wait(200);
                                    } catch (InterruptedException ex) {
                                        // do nothing
                                    }
                                }
                            }
                            // set the nodes activated
                            editorTC.setActivatedNodes(new Node[]{dataObject.getNodeDelegate()});

                            if (revertable) {addRevertCookie();}

                        } else {

                            // A revert reuses the component that is already open; the field must
                            // not be null here.
                            editorTC = SVGEditorSupport.this.editorTC;
                            // dont create new top component,
                            // just need to reset the VectorCanvas
                            editorTC.getVectorCanvas().setSVGDocument(doc);
                            // the document is not modified anymore
                            dataObject.setModified(false);
                        }
                        
                        if (editorTC != null) {
                            // request focus on the component
                            // this will request active this top component
                            editorTC.requestActive();
                        } else {
                            throw new RuntimeException("CanvasTopComponent is null");
                        }
                    }
                }
            );
        }
    } // end DocumentLoader

}
