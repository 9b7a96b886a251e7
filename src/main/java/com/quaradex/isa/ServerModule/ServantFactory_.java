/*
 * Factory servant that keeps a Hashtable registry of ServantBase references keyed by name, with
 * add, find, remove and paged listing. createServant always throws ServantCreateFailed here.
 * Listing hands back at most how_many servants directly and wraps the whole table in an iterator
 * activated on this factory's own ORB when more remain. A static helper reads the first line of a
 * named file under the working directory's ProvisioningURLs folder.
 */
package com.quaradex.isa.ServerModule;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CosEventChannelAdmin.AlreadyConnected;
import org.omg.CosEventChannelAdmin.EventChannel;

public class ServantFactory_ extends ServantBase_ implements ServantFactoryOperations{
	
	private static final Logger log = Logger.getLogger(ServantBase_.class);
	
	//key: String name ---Servant base
	public Hashtable m_sbaseHashTable = new Hashtable();
	
	// This factory's own ORB; the shared m_orb is the first one of the process, which may be stopped.
	private ORB m_factoryOrb = null;
	
	public ServantFactory_(ORB orb, String strName){
		super(orb, strName);
		// Kept separately so getORB returns the ORB this factory was built with.
		m_factoryOrb = orb;
		log.debug("strName in ServantFactory_="+strName);
		log.debug("Servant Factory Created");
	}
	
	public ORB  getORB()
	{
		return m_factoryOrb;
		 
	}
	@Override
	public ServantBase createServant( String strName ) throws ServantCreateFailed{
		//Virtual function which has to be implemented in derived class
		
		
		throw new ServantCreateFailed();
		
	}
	//The factory object has a registry of all 'servants'
	@Override
	public ServantBase find(String strFullPath) throws NameNotFound{
		
		//look for strFullPath in the Hashtable	
		 final ServantBase s_base =(ServantBase)m_sbaseHashTable.get(strFullPath);
			 
		 // An absent key gives NameNotFound rather than a null reference.
		 if (s_base==null)
			 throw new NameNotFound();
		 else{		
		         log.debug("Servant base "+strFullPath+" found");
		       	 return s_base;
		}
		
	}

	@Override
	public void  removeServant( ServantBase s ){
		// The entry is looked up by the servant's current name, so one added under a different key
		// stays in the table.
		if(m_sbaseHashTable.containsKey(s.name()))
			m_sbaseHashTable.remove(s.name());
	}
	
	@Override
	public String name(){
		return m_strName;
	}
    @Override
	public void  name( String newName ){
		m_strName = newName;
	}
	 
	@Override
	public void setAdminState(AdministrativeState value){
		m_AdministrativeState = value;

	}

    @Override
	public void theAdministrativeState(AdministrativeState value ){
		m_AdministrativeState = value; 
	}
    
    @Override
	public AdministrativeState    theAdministrativeState(){		
		return m_AdministrativeState;
	}
	
    @Override
	public void  theOperationalState( OperationalState state ){		
		m_OperationalState = state;
	}
	
    @Override
	public OperationalState theOperationalState(){
		return m_OperationalState;
		
	}
	
    @Override
	public void  	provisioningGui(StringHolder theHTML) throws NoGuiProvisioned {
		super.provisioningGui(theHTML) ;
		
	}

    @Override
	public void destroy(){
	}

    @Override
	public void statusGui(StringHolder theHTML) throws NoGuiProvisioned{
		super.statusGui(theHTML);
				
	}
    
    @Override
    public void add(String name, ServantBase sb){
        m_sbaseHashTable.put(name, sb);
    }

    @Override
	public void list( int how_many, ServantBaseListHolder ss_list, ServantBaseIteratorHolder  iter ){
		
		int iObjCount = m_sbaseHashTable.size();
		// Size is min(table size, how_many): with 5 entries and how_many 3, three are copied;
		// Hashtable value order is unspecified, so which three is not fixed.
		ServantBase[] sbList =new ServantBase[iObjCount < how_many ? iObjCount : how_many];		
		System.arraycopy(m_sbaseHashTable.values().toArray(), 0, sbList, 0, iObjCount < how_many ? iObjCount : how_many);
				
		// The iterator is made only when entries exceed how_many; otherwise iter is left
		// unchanged. It gets how_many and the whole table, to serve the entries beyond the first
		// batch.
		if( iObjCount > how_many ){
			
			final ServantBaseIterator_impl sbii = new ServantBaseIterator_impl(how_many, m_sbaseHashTable);
			// Activated on this factory's ORB, not the process-wide one.
			iter.value = sbii._this(getORB()); 
		}
		ss_list.value = sbList;
		
	}
	
	 
	public static String getProvisionGUI_URL_Name(String strTxtFileName){
		
		String strLine = null;

		// Path is user.dir plus /ProvisioningURLs/ plus the given name; the reader closes on both
		// exit paths.
		try ( BufferedReader br = new BufferedReader(new FileReader("" + System.getProperties().get("user.dir")+"/ProvisioningURLs/"+strTxtFileName)) ) {
			
			strLine = br.readLine();
		} catch (Exception ex) {
			
			log.error(null,ex);
		}
		
		// Null when the file is empty or cannot be read.
		return strLine;
		
	}
	
	private static EventChannel GetEventChannel(ORB orb, final String name) {
	    final EventChannel e = null;
        log.debug("Inside the EventChannel GetEventChannel");
    return e;
	}
	
	/**
	 * Returns 0 when the connect succeeds and 1 when a supplier is already connected; other
	 * failures are not caught here.
	 */
	public int connectPushConsumer(){
        try {
            getPushConsumer().connect_push_supplier( null );
        } catch ( AlreadyConnected ex ) {
        	log.info(null,ex);
            return 1;
        }
        
        return 0;
    }

}
