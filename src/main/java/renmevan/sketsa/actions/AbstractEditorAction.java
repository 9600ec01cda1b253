package renmevan.sketsa.actions;

import java.util.Collection;

import renmevan.sketsa.cookies.SVGEditorCookie;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.actions.CallableSystemAction;

/**
 * Abstract class for all editor action that require SVGEditorCookie
 * this abstract class listen and try to determine whatever there is 
 * SVGEditorCookie, if there is the object
 * an editorCookie will set to SVGEditorCookie, otherwise will return
 * null. All action that use SVGEditorCookie MUST extends to 
 * this abstract class.
 */
public abstract class AbstractEditorAction extends CallableSystemAction {
    protected Lookup context;
    protected Lookup.Result result;
    protected LookupListener editorCookieLookupListener;
    protected SVGEditorCookie editorCookie;
   
    /**
     * Default constructor
     */
    public AbstractEditorAction() {
        this(Utilities.actionsGlobalContext());
    }
    
    /**
     * Construct this Action using the specified Lookup Context
     * @param context the Lookup Context
     */
    public AbstractEditorAction(Lookup context) {
        super();
        this.context = context;
        editorCookieLookupListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent lookupEvent) {
                editorCookieLookupListenerResultChanged(lookupEvent);
            }
        };
        
        // Kept in a field so the result, and the listener attached to it, stays reachable for as
        // long as the action exists.
        result = context.lookupResult(SVGEditorCookie.class);
        result.addLookupListener(editorCookieLookupListener);
        
        // Runs the handler once at construction so the enabled state matches the current context
        // before any change event. The event is null here, so the handler must not use it.
        editorCookieLookupListenerResultChanged(null);
    }
    
    /**
     * Find out the SVGEditorCookie instance
     * @param evt the LookupEvent
     */
    protected void editorCookieLookupListenerResultChanged(LookupEvent evt) {
        // When several cookies are present, the first one in iteration order wins.
        Collection c = result.allInstances();
        
        if (!c.isEmpty()) {
            editorCookie = (SVGEditorCookie) c.iterator().next();
        } else {
            // keep the last one while it is still opened
            if (editorCookie != null && !editorCookie.isOpened()) {
                editorCookie = null;
            }
        }

        // Enabled exactly when a cookie is held. Subclasses still null-check editorCookie because
        // performAction can be invoked directly.
        setEnabled(editorCookie != null); 
   }
    
    /**
     * Returns the help context.
     */
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Determine if the action should perform under EDT or not.
     * We set to false. All action that do not require EDT
     * should override this method otherwise will be executed
     * in EDT.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
    
}
