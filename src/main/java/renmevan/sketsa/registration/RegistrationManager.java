package renmevan.sketsa.registration;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * The registration check. This copy of the program is unregistered: saving shows a reminder and
 * the canvas carries an "unregistered" mark.
 */
public final class RegistrationManager {

    private static final RegistrationManager INSTANCE = new RegistrationManager();
    private final Font font = new Font(Font.SANS_SERIF, Font.BOLD, 24);
    private final String mark = NbBundle.getMessage(RegistrationManager.class, "LBL_Unregistered");

    private RegistrationManager() {
    }

    /**
     * Returns the shared instance.
     * @return the registration manager
     */
    public static RegistrationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the reminder that this copy is unregistered, then returns so the caller goes on.
     * The platform dialog is centred on the main window.
     * @param owner the main window
     */
    public void showReminder(Frame owner) {
        NotifyDescriptor nd = new NotifyDescriptor.Message(
                NbBundle.getMessage(RegistrationManager.class, "MSG_Reminder.Text"),
                NotifyDescriptor.INFORMATION_MESSAGE);
        nd.setTitle(NbBundle.getMessage(RegistrationManager.class, "MSG_Reminder.Title"));
        // notify is modal, so showReminder returns only after the reminder is dismissed.
        DialogDisplayer.getDefault().notify(nd);
    }

    /**
     * Paints the "unregistered" mark in the lower right corner of the component.
     * @param c the component painted, the canvas viewport
     * @param g its graphics
     */
    public void paintUnregisteredImage(Component c, Graphics g) {
        // Draws on a copy of the graphics, disposed in finally, so the hint, composite, font and
        // colour set here never reach the caller's graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // At 40% alpha the drawing underneath stays visible through the mark.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
            g2d.setFont(font);
            g2d.setColor(Color.GRAY);
            FontMetrics fm = g2d.getFontMetrics();
            // A 10 px margin to the right and bottom edges; lifting the baseline by the descent
            // keeps descenders inside it. Example: 400x300 component, text 120 px wide, descent 5
            // gives (270, 285).
            g2d.drawString(mark, c.getWidth() - fm.stringWidth(mark) - 10, c.getHeight() - fm.getDescent() - 10);
        } finally {
            g2d.dispose();
        }
    }
}
