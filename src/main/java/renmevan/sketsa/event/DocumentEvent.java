package renmevan.sketsa.event;

import java.util.EventObject;

import org.w3c.dom.svg.SVGDocument;

/**
 * The class for DocumentEvent.
 */
public class DocumentEvent extends EventObject {
    
    /** Type is document opened */
    public static final int DOCUMENT_OPENED = 1;
    
    /** Type is document closed */
    public static final int DOCUMENT_CLOSED = 2;
    
    /** Type is document saved */
    public static final int DOCUMENT_SAVED = 3;
    
    /** Type is document selected/activated */
    public static final int DOCUMENT_ACTIVATED = 4;
    
    /** Type is document modified */
    public static final int DOCUMENT_MODIFIED = 5;
    
    /** Type is document being replaced */
    public static final int DOCUMENT_REPLACED = 6;
    
    /**
     * One of the DOCUMENT_* constants; the constructor stores any int without checking it against
     * them.
     */
    private int type;
    private SVGDocument svgDocument;
    private String name;
    /**
     * Stays null unless the six-argument constructor is used, as for a DOCUMENT_REPLACED event.
     */
    private SVGDocument replacedDocument;
    private String replacedName;
    
    /**
     * Constructs a new <tt>DocumentEvent</tt>
     * @param type - the event type
     * @param svgDoc - the current <tt>SVGDocument</tt> or the current
     *        <tt>SVGDocument</tt> being replaced by the replaced document
     * @param name - the current document name or the current document name
     *        being replaced by another document
     */
    public DocumentEvent(Object source, int type, SVGDocument svgDoc, String name) {
        // Leaves the replacement document and its name null, so getReplacedSVGDocument and
        // getReplacedDocumentName return null for events built here.
        this(source, type, svgDoc, name, null, null);
    }
    
    /**
     * Constructs a new <tt>DocumentEvent</tt> which represents the event
     * when a <tt>currentDoc</tt> is about to be replaced by other <tt>SVGDocument</tt>
     * @param type - the event type
     * @param currentDoc - the current <tt>SVGDocument</tt>
     * @param currentDocName - the current name of the <tt>SVGDocument</tt>
     * @param replacedDoc - the <tt>SVGDocument</tt> which will replace the 
     *        <tt>currentDoc</tt>
     * @param replacedDocName - the name of the <tt>SVGDocument</tt> which
     *        will replace the <tt>currentDoc</tt>
     */
    public DocumentEvent(Object source, 
            int type, 
            SVGDocument currentDoc, String currentDocName, 
            SVGDocument replacedDoc, String replacedDocName) {
        // EventObject rejects a null source with IllegalArgumentException, so every event needs a
        // non-null source.
        super(source);
        this.type = type;
        this.svgDocument = currentDoc;
        this.name = currentDocName;
        this.replacedDocument = replacedDoc;
        this.replacedName = replacedDocName;
    }
    
    /**
     * Returns the type of the event of this <tt>DocumentEvent</tt>
     * @return int - the type of the event
     */
    public int getType() {
        return type;
    }
    
    /**
     * Returns the current name associated with the current 
     * <tt>SVGDocument</tt> with this <tt>DocumentEvent</tt>
     * @return String - the name of the current <tt>SVGDocument</tt>
     */
    public String getDocumentName() {
        return name;
    }
    
    /**
     * Returns the current <tt>SVGDocument</tt> associated with this
     * <tt>DocumentEvent</tt> being created
     * @return SVGDocument - the current <tt>SVGDocument</tt>
     */
    public SVGDocument getSVGDocument() {
        return svgDocument;
    }
    
    /**
     * Returns the name of the <tt>SVGDocument</tt> which will replace the
     * current <tt>SVGDocument</tt>
     * @return String
     */
    public String getReplacedDocumentName() {
        return replacedName;
    }
    
    /**
     * Returns the <tt>SVGDocument</tt> which will replace the current
     * <tt>SVGDocument</tt>
     * @return SVGDocument
     */
    public SVGDocument getReplacedSVGDocument() {
        // Null for every event built with the four-argument constructor.
        return replacedDocument;
    }
}
