package renmevan.sketsa;

import java.awt.Image;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Application provider.
 * This class is here to ease the changes of introducing new application name
 * or version. This class also provides a way to get application message using
 * NbBundle.getMessage(Application.class)
 * 
 */
public class Application {
    private String name;
    private String fullName;
    private String version;
    private String buildNumber;
    private String iconResource;
    
    private boolean beta = false;
    
    // lazy load
    private Image iconImage;
    
    // singleton
    private static Application instance = new Application();
    
    /** constructor */
    private Application() {
        ResourceBundle bundle = NbBundle.getBundle("renmevan.sketsa.Sketsa");
        
        name = bundle.getString("sketsa.title");
        fullName = bundle.getString("sketsa.title.full");
        version = bundle.getString("sketsa.version");
        buildNumber = bundle.getString("sketsa.buildnumber");
        iconResource = bundle.getString("sketsa.icon");
        // Any version string containing "beta" anywhere (e.g. "4.0 beta 2") marks the build as
        // beta; the match is case-sensitive, so "Beta" does not.
        if (version.indexOf("beta") != -1) beta = true;
        
        bundle = null;
    }
    
    /**
     * Returns the message from the Application.java bundle.
     * 
     * @param resName the resourc name
     * @return the message from the current bundle
     */
    public static String getMessage(String resName) {
        // Looks up the key in the bundle of this class's package, not the Sketsa bundle read by
        // the constructor.
        return NbBundle.getMessage(Application.class, resName);
    }
    
    /**
     * Returns application name.
     * @return the application name
     */
    public static String getName() {
        return instance.name;
    }
    
    /**
     * Returns application full name.
     * @return the application full name
     */
    public static String getFullName() {
        return instance.fullName;
    }
    
    /**
     * Returns application full name and version information.
     * 
     * @return the application full name and version information.
     */
    public static String getFullNameVersion() {
        return instance.fullName + " " + instance.version;
    }
    
    /**
     * Returns application release version.
     * @return the application release version
     */
    public static String getVersion() {
        return instance.version;
    }
    
    /**
     * Returns application build number.
     * @return the application build number
     */
    public static String getBuildNumber() {
        return instance.buildNumber;
    }
    
    /**
     * Determines if this is beta version.
     * @return <code>true</code> if this is beta version otherwise
     * <code>false</code>
     */
    public static boolean isBeta() {
        return instance.beta;
    }
    
    /**
     * Return the application icon image.
     * @return the Image or <code>null</code> if the image can not be loaded.
     */
    public static Image getIconImage() {
        // The image is loaded on first call only and cached; a null result is not cached, so a
        // failed load is retried on every call.
        if (instance.iconImage == null) {
            instance.iconImage = Utilities.loadImage(instance.iconResource);
        }
        return instance.iconImage;
    }
}
