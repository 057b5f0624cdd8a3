package ifce.ifceutil;

import ifce.Ifce;

//This is the IFCE APP gloabl data objects


public class IfceUtil 
{
    /**
     * volatile is needed for double-checked locking so no thread sees a partly built instance.
     */
    private static volatile IfceUtil appInfoinstance = null;
    
    // Apps's application version number and release
    private static final String AppVersion = "00.00.00.07";
    private static final String AppRelease = "Beta";
    
    // The one and only instance of the Ifce app
    private Ifce app;

    // Dummy constructor        
    private IfceUtil() {}

    // lazy-loaded singleton instance
    public static IfceUtil getInstance() 
    {
        // The unsynchronized check skips the lock once the instance exists.
        if (appInfoinstance == null) 
        {
            //Using a lock for thread safety.
            synchronized (IfceUtil.class) 
            {
                //check once again if the variable has been initialized.
                if (appInfoinstance == null) 
                {
                    // Initialize this singleton instance and return
                	appInfoinstance = new IfceUtil();
                }
            }
        }
                        
        return appInfoinstance;
    }

    public Ifce getApp()
    {
    	return app;
    }
    
    /**
     * This must be called before the Disable/Enable methods, which use app without a null check.
     */
    public void setApp(Ifce app)
    {
    	this.app = app;
    }
    
    
    // Application version and release
    public static String getAppVersion()
    {
    	return(AppVersion);
    }
    public static String getAppRelease()
    {
    	return(AppRelease);
    }
    
    public void DisableGlobalUserInput()
    {
    	app.DisableUserInput();
    }
    
    public void EnableGlobalUserInput()
    {
    	app.EnableUserInput();
    }

}
