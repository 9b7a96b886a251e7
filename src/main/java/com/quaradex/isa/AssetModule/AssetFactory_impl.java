/*
 * Serves the asset factory over CORBA and hands naming, the servant registry, listing,
 * administrative and operational state and timestamps to the ServantFactory_ held in m_base.
 * createServant builds an Asset_impl on the factory's ORB, activates it with _this, registers the
 * reference under the servant's own name, and returns it. find and list then read that same
 * registry. provisioningGui and statusGui build a text file name from the runtime class name and
 * ask ServantFactory_ for the URL. m_base must be set, by the two-argument constructor or by
 * direct assignment, before any delegating method runs.
 */
package com.quaradex.isa.AssetModule;

import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.CompletionCode;
import com.quaradex.isa.ServerModule.NameNotFound;
import com.quaradex.isa.ServerModule.NoGuiProvisioned;
import com.quaradex.isa.ServerModule.OperationalState;
import com.quaradex.isa.ServerModule.ServantBase;
import com.quaradex.isa.ServerModule.ServantBaseIteratorHolder;
import com.quaradex.isa.ServerModule.ServantBaseListHolder;
import com.quaradex.isa.ServerModule.ServantCreateFailed;
import com.quaradex.isa.ServerModule.ServantFactory_;
import com.quaradex.isa.ServerModule.UnspecifiedException;

import org.jboss.logging.Logger;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

public class AssetFactory_impl extends AssetFactoryPOA
{
    private final Logger log = Logger.getLogger(Asset_impl.class);
    /**
     * Backing factory that holds this factory's name and state and the registry of created assets;
     * every delegating method dereferences it.
     */
    public ServantFactory_ m_base = null;

    public AssetData[] listAssetDetails()
    {
        log.debug("listAssetDetails() not implemented.");
        return null;
    }

    public Asset findAsset(String providerID, String assetID)
    {
        log.debug("findAsset() not implemented.");
        return null;
    }

    public AssetWithRelations getAssetDetails(String assetName)
    {
        log.debug("getAssetDetails() not implemented.");
        return null;
    }

    /**
     * Leaves m_base null, so a caller must assign m_base before calling createServant, find, list,
     * name or any state method.
     */
    public AssetFactory_impl() {}
    
    /**
     * If building the ServantFactory_ throws, the error is logged and rethrown, so no factory is
     * made with a null m_base.
     */
    public AssetFactory_impl(ORB orb, String strName)
    {
        try
        {
            m_base = new ServantFactory_(orb, strName);
        }
        catch(Exception ex)
        {
            log.error(null, ex);
            throw new RuntimeException(ex);
        }
    }

    public ServantBase createServant(String strName) throws ServantCreateFailed
    {
        // Asset_impl replaces a null or blank name with a generated one, which is why registration
        // below uses asset_impl.name() and not strName.
        Asset_impl asset_impl = new Asset_impl(m_base.getORB(), strName);
        Asset asset_ = asset_impl._this(m_base.getORB());
        if (asset_ == null)
        {
            // A null reference from activation is reported as ServantCreateFailed with completion
            // code cc_No, and nothing is registered.
            throw new ServantCreateFailed("", CompletionCode.cc_No);
        }
        // Keyed by the servant's resolved name, so find(asset_impl.name()) returns this same
        // reference afterwards.
        m_base.add(asset_impl.name(), asset_);
        return asset_;
    }

    public ServantBase find(String name) throws NameNotFound
    {
        // Searches only the registry that createServant fills.
        return m_base.find(name);
    }

    public void list(int iCount, ServantBaseListHolder sblh, ServantBaseIteratorHolder sbih)
    {
        // Both holders are filled by the base factory from the same registry.
        m_base.list(iCount, sblh, sbih);
    }

    public void removeServant(ServantBase servant)
    {
        log.debug("removeServant() not implemented.");
    }

    public String name()
    {
        return m_base.name();
    }

    /**
     * The text file name is the class name cut at its last underscore, so AssetFactory_impl looks
     * up com.quaradex.isa.AssetModule.AssetFactoryProvisioningURL.txt.
     */
    public void provisioningGui(StringHolder strHolder) throws NoGuiProvisioned
    {
        String strName = getClass().getName();
        // Only the last underscore counts, so a package part containing an underscore does not
        // affect the cut.
        int iIdx = strName.lastIndexOf("_");
        String strTxtFileName = strName.substring(0, iIdx) + "ProvisioningURL.txt";
        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    public void destroy()
    {
        log.debug("destroy() not implemented.");
    }

    /**
     * Same rule as provisioningGui with a StatusURL.txt suffix, giving
     * com.quaradex.isa.AssetModule.AssetFactoryStatusURL.txt.
     */
    public void statusGui(StringHolder strHolder) throws NoGuiProvisioned
    {
        String strName = getClass().getName();
        int iIdx = strName.lastIndexOf("_");
        String strTxtFileName = strName.substring(0, iIdx) + "StatusURL.txt";
        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    public Asset[] anAsset()
    {
        return null;
    }

    public void anAsset(Asset asset[])
    {
        log.debug("anAsset() not implemented.");
    }

    public AdministrativeState getAdminState() throws com.quaradex.isa.ServerModule.UnspecifiedException
    {
        // State and timestamp calls report the ServantFactory_ itself, not any asset it created.
        return m_base.getAdminState();
    }

    public void setAdminState(AdministrativeState state) throws com.quaradex.isa.ServerModule.UnspecifiedException
    {
        m_base.setAdminState(state);
    }

    public void getCreateTime(LongHolder longHolder) throws com.quaradex.isa.ServerModule.UnspecifiedException, com.quaradex.isa.ServerModule.Unimplemented
    {
        m_base.getCreateTime(longHolder);
    }

    public void getLastModifiedTime(LongHolder longHolder) throws com.quaradex.isa.ServerModule.UnspecifiedException, com.quaradex.isa.ServerModule.Unimplemented
    {
        m_base.getLastModifiedTime(longHolder);
    }

    public OperationalState getOpState() throws com.quaradex.isa.ServerModule.UnspecifiedException
    {
        return m_base.getOpState();
    }

    public AssetDataSummary[] listAssetDataSummary() throws UnspecifiedException {

        return null;
    }

}
