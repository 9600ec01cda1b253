/*
 * A docked window that shows a TextStyleProperties panel and points it at the vector canvas of
 * whichever SVG editor is current. The constructor subscribes to SVGEditorCookie in the global
 * action context, and each change runs editorCookieLookupListenerResultChanged. That method takes
 * the first cookie and adopts its UndoRedo and canvas, or clears both once the remembered editor
 * is closed. One instance is shared: getDefault creates it lazily, findInstance prefers the copy
 * the window system holds, and deserialization resolves back to getDefault.
 */
package renmevan.sketsa.windows.textstyle;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.openide.ErrorManager;
import org.openide.awt.UndoRedo;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * A Window for Text Style properties
 */
public final class TextStyleTopComponent extends TopComponent
{
    /**
     * Lazily created singleton; only getDefault assigns it, under the class lock.
     */
    private static TextStyleTopComponent instance;
    private static final String PREFERRED_ID = "TextStyleTopComponent";
    private Lookup.Result result = null;
    private LookupListener editorCookieLookupListener = null;
    private UndoRedo undoRedo;
    /**
     * Editor currently bound to the panel, kept while focus moves to windows without a cookie.
     */
    private SVGEditorCookie editorCookie;
    private TextStyleProperties textStylePane;
    
    private TextStyleTopComponent()
    {
        initComponents();
        setName(NbBundle.getMessage(TextStyleTopComponent.class, "CTL_TextStyleTopComponent"));
        setToolTipText(NbBundle.getMessage(TextStyleTopComponent.class, "HINT_TextStyleTopComponent"));
        // Must run before the listener wiring, because the immediate call below uses
        // textStylePane.
        initCustomComponents();
        
        editorCookieLookupListener = new LookupListener()
        {
            @Override
            public void resultChanged(LookupEvent lookupEvent)
            {
                editorCookieLookupListenerResultChanged(lookupEvent);
            }
        };
        
        // Kept in a field so the result and its listener stay reachable as long as this window
        // lives.
        result = Utilities.actionsGlobalContext().lookupResult(SVGEditorCookie.class);
        result.addLookupListener(editorCookieLookupListener);
        // The listener only hears later changes: picks up the editor active or shown now.
        editorCookieLookupListenerResultChanged(new LookupEvent(result));
    }
    
    private void initComponents()
    {
        setLayout(new java.awt.BorderLayout());
    }
    
    /** Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized TextStyleTopComponent getDefault()
    {
        if (instance == null)
        {
            instance = new TextStyleTopComponent();
        }
        return instance;
    }
    
    /** Obtain the TextStyle instance. Never call {@link #getDefault} directly!
     */
    public static synchronized TextStyleTopComponent findInstance()
    {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null)
        {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find TextStyle component. It will not be located properly in the window system.");
            // Not registered in the window system, so the lazily created singleton is returned
            // instead.
            return getDefault();
        }
        if (win instanceof TextStyleTopComponent)
        {
            return (TextStyleTopComponent)win;
        }
        // Another component claims this ID, so the singleton is returned rather than that one.
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }
    
    @Override
    public int getPersistenceType()
    {
        // The window state is stored even when closed, which relies on writeReplace below.
        return TopComponent.PERSISTENCE_ALWAYS;
    }
    
    /** replaces this in object stream */
    @Override
    public Object writeReplace()
    {
        // Stored as a helper whose readResolve returns the singleton, so restoring never creates a
        // second window.
        return new ResolvableHelper();
    }
    
    @Override
    protected String preferredID()
    {
        return PREFERRED_ID;
    }
    
    final static class ResolvableHelper implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        public Object readResolve()
        {
            return TextStyleTopComponent.getDefault();
        }
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public UndoRedo getUndoRedo()
    {
        // Null until an editor cookie has been seen, or after that editor is closed; the inherited
        // UndoRedo is used meanwhile.
        if (undoRedo == null)
        {
            return super.getUndoRedo();
        }
        else
        {
            return undoRedo;
        }
    }
    
    private void initCustomComponents()
    {
        textStylePane = new TextStyleProperties();
        add(BorderLayout.CENTER, textStylePane);
    }
    
    private void editorCookieLookupListenerResultChanged(LookupEvent lookupEvent)
    {
        Lookup.Result r = (Lookup.Result) lookupEvent.getSource();
        Collection c = r.allInstances();
        // Empty context with nothing remembered, for example when this window opens first, falls
        // back to the editor the canvas window reports as shown.
        if (c.isEmpty() && (editorCookie == null) && (CanvasTopComponent.findShownEditorCookie() != null))
        {
            c = Collections.singleton(CanvasTopComponent.findShownEditorCookie());
        }
        if (!c.isEmpty())
        {
            // Only the first cookie is used if the context holds several.
            editorCookie = (SVGEditorCookie) c.iterator().next();
            undoRedo = editorCookie.getUndoRedo();
            textStylePane.setVectorCanvas(editorCookie.getVectorCanvas());
        }
        else
        {
            // An empty context alone, such as focus moving into this panel, keeps the binding; it
            // is dropped only when the remembered editor is no longer open.
            if ((editorCookie != null) && !(editorCookie.isOpened()))
            {
                undoRedo = null;
                editorCookie = null;
                textStylePane.setVectorCanvas(null);
            }
        }
    }
}
