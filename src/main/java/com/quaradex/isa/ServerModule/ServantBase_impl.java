/*
 * Abstract CORBA servant base that stores a name plus administrative and operational state, and
 * answers both GUI requests by throwing NoGuiProvisioned. Its static helpers start an ORB, fetch
 * the root NameService context and build a chain of nested naming contexts from a string path.
 * Every entry but the last becomes a context with kind "Context", and the last is bound or
 * resolved with kind "Factory". Failures in these helpers are logged and surface to callers as
 * null returns rather than exceptions.
 */
package com.quaradex.isa.ServerModule;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public abstract class ServantBase_impl extends  ServantBasePOA {
	
	private static final Logger log = Logger.getLogger(ServantBase_impl.class);
	    
    protected AdministrativeState mAdministrativeState;
    protected OperationalState mOperationalState;
    protected String mStrName;//object/servant name
    
    public ServantBase_impl(){
    	
    }
  
    @Override
    public String name(){
    	return mStrName;
    }

	public void name(String value) {
		log.debug("Name is : " + value );
		mStrName = value;
	}
 
    public void setAdminState(AdministrativeState value){
        mAdministrativeState = value;
    }
    
    public void theAdministrativeState( AdministrativeState value ) {
        mAdministrativeState = value;
    }

    public AdministrativeState theAdministrativeState() {
        return mAdministrativeState;
    }

    public void theOperationalState( OperationalState value ) {
        mOperationalState = value;
    }

    public OperationalState theOperationalState() {
        return mOperationalState;
    }

    @Override
    public void provisioningGui( StringHolder strHolder ) throws NoGuiProvisioned {
        throw new NoGuiProvisioned();
    }

    
    public void destroy() {
    	
    }
    
    
    @Override
    public void statusGui( StringHolder statusGui ) throws NoGuiProvisioned {
        throw new NoGuiProvisioned();
    }

    /**
     * Resolves "NameService" and then narrows it; if either step fails, the error is logged and
     * ctx stays null, so callers must check for null.
     */
    public static NamingContextExt getNamingContext(final ORB orb ) {    
    	 org.omg.CORBA.Object namingObj  = null; 
         NamingContextExt ctx = null;
         log.debug("Trying to get the Naming context");
    	
    	try {
            namingObj = orb.resolve_initial_references("NameService");
        }
        catch (Exception ex) {
        	log.error("Can not find the naming service." ,ex);   
        }
        // Execution goes on to the narrow below even when the reference is null.
        if (namingObj == null) {
        	log.error("The Naming Service Object is null");         
        }

        try {
            ctx = NamingContextExtHelper.narrow(namingObj);
            if ( ctx == null ) {
                log.error("The Naming Context Object is null . This object does not implement a NamingContext");
            }
            else {
            	log.debug("Naming Context Acquired....");
            }
        }
        catch (Exception e) {
        	log.error("Attempt to narrow naming object failed." ,e);
        }
        return ctx;
	}
 
    
    
    /**
     * For {"myGlobalContext","TR","CLLI"}, contexts myGlobalContext and myGlobalContext/TR are
     * ensured, then CLLI with kind "Factory" is resolved in TR; null comes back if a context is
     * missing or the resolve fails.
     */
    public static org.omg.CORBA.Object getFactoryObject(ORB orb, final String[] strFullPath) {
       	
		org.omg.CORBA.Object objReturned = null;
    	
        final NamingContextExt ctx = createNamingContext(orb, strFullPath,(strFullPath.length - 1));
		
		try { 
            final NameComponent strNamePath[] = {new NameComponent(strFullPath[strFullPath.length - 1], "Factory")};
            
            objReturned = (ctx == null) ? null :ctx.resolve(strNamePath);
       
            
        } catch( Exception ex ) {
        	log.error(String.format("get %s object error", strFullPath[1]), ex);
        }
		
		return objReturned;
	}

    
    /**
     * Same path rule as getFactoryObject, but uses rebind, so an existing binding under the final
     * name is replaced rather than rejected.
     */
    public static void setFactoryObject(ORB orb, final String[] strFullPath, org.omg.CORBA.Object obj) {
       
		final NamingContextExt ctx = createNamingContext(orb, strFullPath, (strFullPath.length-1));
		
		try { 
            final NameComponent strNamePath[] = {new NameComponent(strFullPath[strFullPath.length - 1], "Factory")};
            
            if(ctx != null )
            	ctx.rebind(strNamePath, obj);
                            
        } catch( Exception ex ) {
        	log.error(String.format("bind %s to name context error", strFullPath[1]), ex);
        }
	}
 
    /**
     * Returns the context named by the first iLen path entries, creating it if absent; the path
     * needs at least two entries because the debug line reads index 1.
     */
    public static synchronized NamingContextExt createNamingContext(ORB orb, final String[] strContextFullPath, final int iLen) {
    	
        log.debug("Processing NameComponent - " + strContextFullPath[1]);
        // Recursion first ensures every shorter prefix exists, so each parent context is present
        // before its child is bound; with iLen 3 it builds length 1, then length 2, then resolves
        // length 3.
        for(int iCnt=1; iCnt < iLen; iCnt++) {
        	createNamingContext(orb, strContextFullPath, iCnt);
        }//strContextFullPath /myGlobalContext/TR/CLLI
        
        final NamingContextExt ctx = getNamingContext(orb);
        org.omg.CORBA.Object namingCtx = null;
                
        if ( ctx == null )  return null;
               
        // The resolve is relative to the root context, so the name holds every level from index 0
        // up to iLen-1, each with kind "Context".
        final NameComponent strCxtNamePath[] = new NameComponent[iLen];
        
        for(int iCnt=0; iCnt < iLen; iCnt++) {
        	strCxtNamePath[iCnt] = new NameComponent(strContextFullPath[iCnt],"Context");
        }
           
        try {
        	namingCtx = ctx.resolve(strCxtNamePath);
        }
        catch (NotFound ex) {
            // Context at this level of the path doesnt exist.
            // Create a new naming context.
            
            try {
            	log.debug("NameComponent not found " + strContextFullPath[1]);
            	// If another process binds the same context first, the bind fails and the error is
            	// logged, leaving namingCtx null.
            	ctx.bind_new_context(strCxtNamePath);
            	namingCtx = ctx.resolve(strCxtNamePath);
            	
            } catch(Exception already) {
            	log.error(null,already);
            }
        }
        catch (Exception ex) {
        	log.error(null,ex);
        }
        // Yields null when the resolve or the create failed.
        return NamingContextExtHelper.narrow(namingCtx);    
    }

    public static ORB orbMain(final String[] args) {
    	
        // Uses JVM system properties as the ORB configuration.
        return orbMain(args, System.getProperties());
    }
	

    public static ORB orbMain(final String[] args, Properties props) {
    	log.debug("Inside orb_main ");
       
        ORB orb = null;
       
        try {
            // On failure the error is logged and null is returned.
            orb = ORB.init( args, props );
                
            if ( orb == null ) {
                log.error("orb is null");
            }
        }
        catch ( Exception ex ) {
        	log.error(null,ex);
        }
        
        return orb;
    }

}
