/*
 * A base CORBA servant factory, built on the generated POA skeleton, that keeps a name, an
 * administrative state and an operational state, each set and read through accessor methods. At
 * this level, creating, finding and the GUI requests end in their declared exceptions, and
 * iteration yields null.
 */
package com.quaradex.isa.ServerModule;

import java.util.Vector;

import org.jboss.logging.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

public abstract class ServantFactory_impl extends ServantFactoryPOA
{
    private static final Logger log = Logger.getLogger(ServantFactory_impl.class);
    
    protected String m_strName = null;
    protected AdministrativeState m_AdministrativeState = null;
    protected OperationalState m_OperationalState = null;
    /**
     * Created empty by the constructor, so it is not null after construction.
     */
    protected Vector m_ServantBaseObjectVect = null;

    /**
     * The ORB argument is not stored.
     */
    public ServantFactory_impl(org.omg.CORBA.ORB orb)
    {
        log.debug("Servant Factory Created");
        m_ServantBaseObjectVect = new Vector();
    }

    /**
     * Always throws ServantCreateFailed here.
     */
    public ServantBase createServant() throws ServantCreateFailed
    {
        throw new com.quaradex.isa.ServerModule.ServantCreateFailed();
    }

    /**
     * Returns null, so callers must handle a null servant.
     */
    public ServantBase iterate()
    {
        return null;
    }

    public ServantBase find(String name) throws NameNotFound
    {
        throw new com.quaradex.isa.ServerModule.NameNotFound();
    }
    
    public void removeServant(ServantBase s)
    {
    }
    
    public String name ()
    {
        return m_strName;
    }
    
    public void name(String value)
    {
        m_strName = value;
    }
    
    /**
     * Writes the same field as theAdministrativeState(value), so either setter has the same
     * effect.
     */
    public void setAdminState(AdministrativeState value) 
    {
   		m_AdministrativeState=value;        
    }
    
    public void theAdministrativeState(AdministrativeState value) 
    {
   		m_AdministrativeState=value;        
    }
    
    public AdministrativeState theAdministrativeState()
    {
        return m_AdministrativeState;        
    }
    
    public void theOperationalState(OperationalState value) 
    {
   		m_OperationalState=value;        
    }

    public OperationalState theOperationalState() 
    {
   		return m_OperationalState;        
    }
    
    /**
     * Throws NoGuiProvisioned and leaves the holder's value unchanged, as statusGui does.
     */
    public void provisioningGui(StringHolder strHolder) throws NoGuiProvisioned
    {
        throw new com.quaradex.isa.ServerModule.NoGuiProvisioned();
    }
    
    public void destroy()
    {
        
    }
    
    public void statusGui(StringHolder statusGui) throws NoGuiProvisioned
    {
        throw new com.quaradex.isa.ServerModule.NoGuiProvisioned();
    }

    /**
     * Static, so it reads no factory instance's fields.
     */
    public static void createEventChannel(org.omg.CORBA.ORB orb, String channelName)
    {

    }
}
