package com.quaradex.isa.ServerModule;

import java.util.Hashtable;
import java.util.Vector;

import org.jboss.logging.Logger;
import org.omg.CORBA.BAD_PARAM;

/**
*	ISA Servant Iterator
*/
final class ServantBaseIterator_impl	extends ServantBaseIteratorPOA  
{
  /**
   * Walks a snapshot of the servants taken when it was built; later changes to the Hashtable are
   * not seen.
   */
  private static final Logger log = Logger.getLogger(ServantBaseIterator_impl.class);
	private Vector m_Servants;
	private int m_iIdx;

	/**
	 * The order follows the Hashtable's values(), so it is not defined.
	 */
	ServantBaseIterator_impl(int iStartIdx, Hashtable hash) 
	{
		m_iIdx = iStartIdx;
		m_Servants = new Vector(hash.values());
	}

	/**
	*	 Remember this code  level synchronization.
	*/
	public synchronized boolean next_one(ServantBaseHolder sbh) 
	{
		if (m_iIdx < m_Servants.size())
		{
			sbh.value = (ServantBase) m_Servants.get(m_iIdx++);
			return true;
		}
		sbh.value =null;
		return false;
	}

	/**
	*	 Remember this code  level synchronization.
	*/
	public synchronized boolean next_n(int how_many, ServantBaseListHolder sblh)
	{
		if (how_many == 0) 
		{
			throw new BAD_PARAM();
		}

		int len = m_Servants.size();
		// Takes at most what is left after the cursor, for example size 10, cursor 7, how_many 5
		// gives 3.
		int num = (len - m_iIdx) < how_many ? (len - m_iIdx) : how_many;
		sblh.value = new ServantBase[num];
		Object[] temp =  m_Servants.subList(m_iIdx, m_iIdx+num).toArray();
		System.arraycopy(temp, 0, sblh.value, 0, num);

		m_iIdx+=num;
		// Returns false only when the cursor was already at the end, and in that case hands back
		// an empty array.
		return num == 0 ? false : true;
	}


	/**
	*	 Remember this code  level synchronization.
	*/
	public synchronized void destroy()
	{
			// Deactivates this iterator in the root POA it was activated in.
			ServantBase_.destroy(this);
	}
	
	/**
	 * 	Returns up to maximum_number ServantBase objects in this set, 
	 * 	starting from start, in the given holder.
	 * 	If maximum_number is zero or start is too large, a BAD_PARAM is thrown.
	 */
	public boolean get_n(int start,
			    int maximum_number,
			    ServantBaseListHolder servantBaseListHolder) 
	{
		if (maximum_number == 0) 
		{
			throw new BAD_PARAM();
		}

		int len = m_Servants.size();

		if (start > len)
		{
			throw new BAD_PARAM();
		}
		
		int num = (len - start) < maximum_number ? (len - start) : maximum_number;
		servantBaseListHolder.value = new ServantBase[num];
		Object[] temp =  m_Servants.subList(start, start+num).toArray();
		System.arraycopy(temp, 0, servantBaseListHolder.value, 0, num);
		return true;
	}
}
