package renmevan.sketsa.loaders;

import java.awt.EventQueue;
import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;

/**
  * Represents a SVG file in the IDE.
  */
public class SVGDataObject extends MultiDataObject {
    
    /** the underlying object-model */
    protected SVGDocument svgDocument;
    
    /** the DOM listener */
    protected EventListener domListener;
    
    /** the associated editor support */
    protected SVGEditorSupport editorSupport;
    
    /**
      * Constructs a <code>SVGDataObject</code>.
      *
      * @param pf the primary file
      * @param loader associated data loader
      * @throws DataObjectExistsException if the file is already recognized by a data object
      * @throws IOException if an I/O error occurs
      */
    public SVGDataObject(FileObject pf, SVGDataLoader loader)
             throws DataObjectExistsException, IOException {
        super(pf, loader);
        
        // Create and register cookies
        CookieSet cookies = getCookieSet();
        
        // The editor support is created before domListener exists, so nothing here may rely on the
        // DOM listener yet.
        SVGEditorSupport editor = new SVGEditorSupport(this, cookies);
        setEditorSupport(editor);
        
        // Any DOM mutation under the root element marks this object modified, which in turn drives
        // the save cookie through SVGEditorSupport.propertyChange.
        domListener = new EventListener() {
            public void handleEvent(Event evt) {
                // Mutation events can fire on any thread, so the modified flag is always set on
                // the event dispatch thread.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        SVGDataObject.this.setModified(true);
                    }
                });
            }
        };
    }
    
    /**
      * Creates the node delegate for this data object.
      * @return a new {@link SVGDataNode}
      */
    @Override
    protected Node createNodeDelegate() {
        return new SVGDataNode(this);
    }
    
    /**
      * Gets the lookup of this object: its cookie set, which the node delegate shares.
      * @return the cookie set's lookup
      */
    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }
    
    /**
     * Sets the {@link SVGEditorSupport} for this data object.
     */
    void setEditorSupport(SVGEditorSupport editorSupport) {
        CookieSet cookies = getCookieSet();
        // Removes the previous support first so the cookie set never holds two editor supports;
        // passing null just unregisters the current one.
        if (this.editorSupport != null) {
            cookies.remove(this.editorSupport);
        }
        
        this.editorSupport = editorSupport;
        
        if (editorSupport != null) {
            cookies.add(this.editorSupport);
            // Keeps the support's cookie set pointing at this object's set, which matters when a
            // support moves to another data object after Save As.
            this.editorSupport.updateCookieSet(cookies);
        }
    }
    
    /**
     * Gets the {@link SVGEditorSupport} for this data object.
     */
    SVGEditorSupport getEditorSupport() {
        return editorSupport;
    }
    
    /**
      * Sets the <code>SVGDocument</code> for this object.
      * @param doc the document
      */
    public void setSVGDocument(SVGDocument doc) {
        SVGDocument old = svgDocument;
        
        if (old != null) {
            // remove the DOM listener
            removeDOMEventListener((EventTarget)old.getDocumentElement());
            
            // A different document, including null, counts as a change; setting the same document
            // again leaves the modified flag alone.
            if (!old.equals(doc)) {
                // different object, set modified true
                setModified(true);
            }
        }
        
        svgDocument = doc;
        
        if (svgDocument != null) {
            // add DOM listener
            addDOMEventListener((EventTarget)svgDocument.getDocumentElement());
        }
    }
    
    /**
      * Gets the <code>SVGDocument</code> for this object.
      * @return the underlying <code>SVGDocument</code>
      */
    public SVGDocument getSVGDocument() {
        return svgDocument;
    }
    
    /**
      * Disposes this object and frees all the allocated resources.
      * After calling this method it is an error to call any other
      * method on this object.
      */
    @Override
    protected void dispose() {
        // Detaches while domListener is still set; nulling it first would pass null to
        // removeEventListener.
        if (svgDocument != null){
            // remove the DOM listener
            removeDOMEventListener((EventTarget)svgDocument.getDocumentElement());
        }
        
        svgDocument = null;
        domListener = null;
        super.dispose();
    }
    
    private void addDOMEventListener(EventTarget et) {
        // Registered with useCapture false; removal must use the same type and flag or the
        // listener stays attached.
        et.addEventListener("DOMSubtreeModified", domListener, false);
        // Batik fires no DOMSubtreeModified for attribute changes
        et.addEventListener("DOMAttrModified", domListener, false);
    }
    
    private void removeDOMEventListener(EventTarget et) {
        et.removeEventListener("DOMSubtreeModified", domListener, false);
        et.removeEventListener("DOMAttrModified", domListener, false);
    }
}
