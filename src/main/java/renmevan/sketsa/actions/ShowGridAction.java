/*
 * A checkbox-style action that keeps its on/off state and the current editor canvas's grid
 * visibility in step in both directions. A listener on the global action context tracks the SVG
 * editor cookie present there. A newly found editor makes the action copy that canvas's grid
 * state. Losing the cookie clears the state only once that editor is closed. Changes to
 * booleanState, from the user or from that sync, are pushed to the canvas, and equality checks
 * stop the two from echoing each other.
 */
package renmevan.sketsa.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.actions.BooleanStateAction;

public class ShowGridAction extends BooleanStateAction implements PropertyChangeListener {
    
    private Lookup context;
    /**
     * Live lookup result for SVGEditorCookie, read again each time the listener fires.
     */
    private Lookup.Result result ;
    private LookupListener editorCookieLookupListener = null;
    /**
     * Editor the state follows; null when none is tracked, which also disables the action.
     */
    private SVGEditorCookie editorCookie;
    
    public ShowGridAction() {
        this(Utilities.actionsGlobalContext());
    }
    
    private ShowGridAction(Lookup context) {
        // The state is set to false before this action listens to itself, so that first setting
        // pushes nothing to a canvas.
        super.initialize();
        this.setBooleanState(false);
        this.context = context;
        this.addPropertyChangeListener(this);
        editorCookieLookupListener = new LookupListener() {
            public void resultChanged(LookupEvent lookupEvent) {
                editorCookieLookupListenerResultChanged(lookupEvent);
            }
        };
        result = context.lookupResult(SVGEditorCookie.class);
        result.addLookupListener(editorCookieLookupListener);
        // Called once directly so state and enabled flag match an editor already present at
        // construction.
        editorCookieLookupListenerResultChanged(null);
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        // Only booleanState changes are acted on; other property changes of this action are
        // ignored.
        if (!evt.getPropertyName().equals("booleanState")) return; // NOI18N
        if (editorCookie == null) return;
        VectorCanvas canvas = editorCookie.getVectorCanvas();
        // The comparison keeps a state that was just copied from the canvas from being written
        // back to it.
        if (this.getBooleanState() != canvas.isGridVisible()) {
            canvas.setGridVisible(getBooleanState());
        }
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(ShowRulerAction.class, "CTL_ShowGridAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    private void editorCookieLookupListenerResultChanged(LookupEvent ev) {
        Collection c = result.allInstances();
        if (!c.isEmpty()) {
            // When several cookies are present, only the first instance is followed.
            editorCookie = (SVGEditorCookie)c.iterator().next();
            VectorCanvas canvas = editorCookie.getVectorCanvas();
            
            if (this.getBooleanState() != canvas.isGridVisible()) {
                // This fires propertyChange, whose check then finds the canvas already matching.
                setBooleanState(canvas.isGridVisible());
            }
        } else {
            // only reset when editor cookie is closed
            if (editorCookie != null && !editorCookie.isOpened()) {
                editorCookie = null;
                this.setBooleanState(false);
            }
        }
        // Enabled exactly when an editor is tracked.
        setEnabled(editorCookie != null);
    }
}
