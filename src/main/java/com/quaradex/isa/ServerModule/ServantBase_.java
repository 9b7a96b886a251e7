/*
 * Base servant that keeps a CORBA object's name, administrative and operational states and
 * timestamps, and pushes event names to an event channel. The ORB, root POA and push consumer are
 * static, so every instance shares them: the first constructor call given an ORB fixes the ORB and
 * POA, and any instance's setPushConsumer changes where all instances send. send works only after
 * both an ORB and a consumer are set. The static destroy deactivates any servant in its default
 * POA; the iterator servant uses it. provision, the instance destroy and both GUI calls always
 * throw.
 */
package com.quaradex.isa.ServerModule;

import java.net.InetAddress;

import org.jboss.logging.Logger;
import org.omg.CORBA.Any;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.Disconnected;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

public class ServantBase_ implements ServantBaseOperations 
{
  private final Logger log = Logger.getLogger(ServantBase_.class);

	public String m_strName = null;
	public AdministrativeState m_AdministrativeState = null;
	public OperationalState m_OperationalState = null;
	public long m_lastModifiedTm = 0;
	public long m_createdTm = 0;
	public static ORB m_orb = null;
	
	/**
	 * Static, so replacing it through one instance redirects send for all instances.
	 */
	private static ProxyPushConsumer m_PushConsumer = null;
	private String[] m_strFullPath;
	static private POA m_poa = null;

	/**
	 * Counts constructed instances; each instance copies the incremented value into m_iIdx, so the
	 * first instance gets 1.
	 */
	private static int m_iCnt = 0;
	private int m_iIdx = 0;
	


	public ServantBase_() 
	{
		init();
		
		m_iIdx = ++m_iCnt;
		log.debug("Servant Base Created : " + m_iIdx + " times");
	}

	public ServantBase_(ORB orb, String strName)
	{
		init();

		m_iIdx = ++m_iCnt;
		log.debug("Servant Base Created : " + m_iIdx + " times");
		
		// With a null or blank name, the third instance becomes "Object_3_on_" plus the local host
		// address plus "_for_". If the host lookup fails, the name stays "Un_Named_Object" from
		// init.
		if (strName == null ||strName.trim().equals("")) 
		{
			try 
			{
				m_strName = "Object_" + m_iIdx + "_on_" + InetAddress.getLocalHost().getHostAddress() + "_for_";
			} 
			catch (Exception ex) 
			{
				log.error(null, ex);
			}
		} 
		else
		{
			m_strName = strName;
		}
			// Only the first ORB passed is kept; later ones are ignored.
			if (m_orb == null) {
				m_orb = orb;
			}
			// The root POA is resolved once and then reused; if that fails it stays null.
			if (m_poa == null) {
				try 
				{
					m_poa = POAHelper.narrow(
							m_orb.resolve_initial_references("RootPOA"));

				} 
				catch (Exception ex) 
				{
					log.error(null, ex);
				}
			}
	}

	private void init() 
	{
		m_AdministrativeState = AdministrativeState.as_Unprovisioned;
		m_OperationalState = OperationalState.os_Created;
		m_strName = "Un_Named_Object";
	}


	/**
	 * Deactivates the servant's object id in the POA it was activated in. Any POA exception
	 * becomes a RuntimeException with no message.
	 */
	public static void destroy(Servant servant)
	{
		try 
		{
		  // Uses the servant's own default POA, not the shared m_poa, so the servant must be
		  // active there.
		  POA poa = servant._default_POA();
		  byte[] oid = poa.servant_to_id(servant);
		  poa.deactivate_object(oid);
		} catch (WrongPolicy ex)
		{
		  throw new RuntimeException();
		} catch (ServantNotActive ex)
		{
		  throw new RuntimeException();
		} catch (ObjectNotActive ex)
		{
		  throw new RuntimeException();
		}
	}

	public String name() 
	{
		return m_strName;
	}

	public void provisioningGui(StringHolder strHolder)
				throws NoGuiProvisioned 
	{
		throw new NoGuiProvisioned();
	}

	public void destroy()
	{
		throw new RuntimeException("Not Implemetnted");
	}

	public void provision() 
	{
		throw new RuntimeException("Not Implemetnted");
	}


	public void statusGui(StringHolder statusGui) 
											throws NoGuiProvisioned
	{
		throw new NoGuiProvisioned();
	}

	public void setPushConsumer(ProxyPushConsumer pc) 
	{
		m_PushConsumer = pc;
	}

	public ProxyPushConsumer getPushConsumer() 
	{
		return m_PushConsumer;
	}

	/**
	 * Pushes the given event name to the push consumer.
	 *@param strEventName event name to push.
	 *@return 0 on success, 1 if the push failed.
	 */
	public synchronized int send(String strEventName) 
	{
		// Needs m_orb from the ORB constructor and a consumer from setPushConsumer; if either is
		// null, a NullPointerException escapes instead of returning 1.
		Any any = m_orb.create_any();
		any.insert_string(strEventName);
		try 
		{
			m_PushConsumer.push(any);
			return 0;
		} 
		catch (Disconnected ex) 
		{
			log.info(null, ex);
		} 
		catch (SystemException ex) 
		{
			log.info(null, ex);
		}

		// Reached only when the push threw Disconnected or a CORBA SystemException, both logged at
		// info level.
		return 1;
	}




	public void setFullPath(String[] strFullPath) 
	{
		m_strFullPath = strFullPath;
	}

	public String[]  getFullPath() 
	{
		return m_strFullPath;
	}



	/**
	*@param st new administrative state.
	*/
	public void setAdminState( AdministrativeState st)  
								throws UnspecifiedException
	{
		m_AdministrativeState = st;
	}


	public AdministrativeState getAdminState()  
								throws UnspecifiedException
	{
		return m_AdministrativeState;
	}


	/**
	*@param longHolder.
	*/
	public void  getCreateTime( LongHolder  longHolder) 
								throws UnspecifiedException, Unimplemented {
		// Nothing in this class assigns the time fields, so callers see 0 unless the public fields
		// were set from outside.
		longHolder.value = m_createdTm;

	}


	/**
	*@param longHolder.
	*/
	public void  getLastModifiedTime( LongHolder  longHolder) 
								throws UnspecifiedException,Unimplemented {
		longHolder.value = m_lastModifiedTm;

	}


	public OperationalState getOpState()  throws UnspecifiedException 
	{
		return  m_OperationalState;
	}


	
}
