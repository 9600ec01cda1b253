package renmevan.sketsa;

import java.awt.Image;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * This class provides information about the application
 */
public class Application {
    private String name;
    private String fullName;
    private String version;
    private String buildNumber;
    private String iconResource;
    private boolean beta = false;
    
    private Image iconImage;

    /**
     * Eager singleton: the bundle is read once when the class loads, so a missing key fails class
     * initialization and every static getter with it.
     */
    private static Application instance = new Application();

    /**
     * Default constructor
     */
    private Application() {
        ResourceBundle bundle = NbBundle.getBundle("renmevan.sketsa.Sketsa");
        
        name = bundle.getString("sketsa.title");
        fullName = bundle.getString("sketsa.title.full");
        version = bundle.getString("sketsa.version");
        buildNumber = bundle.getString("sketsa.buildnumber");
        iconResource = bundle.getString("sketsa.icon");

        // The match is case-sensitive and anywhere in the string: a version containing "beta" sets
        // the flag, but one containing "Beta" does not.
        if (version.indexOf("beta") != -1) {
            beta = true;
        }
        
        bundle = null;
    }
    
    /**
     * Returns the message corresponding to resName in this package's bundle
     */
     public static String getMessage(String resName) {
         return NbBundle.getMessage(Application.class, resName);
     }

    /**
     * Returns application name
     * @return application name
     */
    public static String getName() {
        return instance.name;
    }

    /**
     * Returns application full name (slightly includes description)
     * @return application full name
     */
    public static String getFullName() {
        return instance.fullName;
    }

    /**
     * Returns application full name with version
     * @return application full name with version
     */
    public static String getFullNameVersion() {
        return instance.fullName + " " + instance.version;
    }
    
    /**
     * Returns application version
     * @return application version
     */
    public static String getVersion() {
        return instance.version;
    }

    /**
     * Returns application build number
     * @return application build number
     */
    public static String getBuildNumber() {
        return instance.buildNumber;
    }
    
    /**
     * Returns beta flag state
     * @return beta flag state
     */
    public static boolean isBeta() {
        return instance.beta;
    }
    
    /**
     * Returns application icon
     * @return application icon Image
     */
    public static Image getIconImage() {
        // The icon is loaded on the first call and then cached. Later calls return the same Image
        // even if the icon resource changes.
        if (instance.iconImage == null) {
            instance.iconImage = Utilities.loadImage(instance.iconResource);
        }
        return instance.iconImage;
    }
}
