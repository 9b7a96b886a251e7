/*
 * Implements one asset servant whose name, administrative and operational state, timestamps and
 * destruction all go to a private ServantBase_. Alongside that it keeps its own metadata list,
 * content array, child asset list and parent reference, all plain fields read and written by the
 * attribute accessors. The constructor numbers each instance from a static counter, generates a
 * name when none is given, and on first use resolves the asset factory at the naming path
 * Factories/AssetFactory into a static field shared by every instance. getAssetProvisioning
 * gathers all of these fields into the caller's holders in one call, and locateContent and
 * returnContents read the content array that aContent sets.
 */
package com.quaradex.isa.AssetModule;

import com.quaradex.isa.ContentModule.Content;
import com.quaradex.isa.ContentModule.ContentListHolder;
import com.quaradex.isa.MetadataModule.Metadata;
import com.quaradex.isa.MetadataModule.MetadataList;
import com.quaradex.isa.MetadataModule.MetadataListHolder;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.AdministrativeStateHolder;
import com.quaradex.isa.ServerModule.InvalidStateChange;
import com.quaradex.isa.ServerModule.NoGuiProvisioned;
import com.quaradex.isa.ServerModule.OperationalState;
import com.quaradex.isa.ServerModule.OperationalStateHolder;
import com.quaradex.isa.ServerModule.OutOfService;
import com.quaradex.isa.ServerModule.ProvisioningFailed;
import com.quaradex.isa.ServerModule.ServantBase_;
import com.quaradex.isa.ServerModule.ServantBase_impl;
import com.quaradex.isa.ServerModule.ServantFactory_;
import com.quaradex.isa.ServerModule.ServantNotFound;
import com.quaradex.isa.ServerModule.ServantNotProvisioned;
import com.quaradex.isa.ServerModule.Unimplemented;
import com.quaradex.isa.ServerModule.UnspecifiedException;
import com.quaradex.isa.SessionModule.Session;
import com.quaradex.isa.StreamModule.Stream;

import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.logging.Logger;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

public class Asset_impl extends AssetPOA
{
    private final Logger log = Logger.getLogger(Asset_impl.class);
    /**
     * Shared by all instances: the first constructor that finds it null resolves it, and
     * theAssetFactory(value) overwrites it for every asset at once.
     */
    public static AssetFactory m_AssetFactory = null;


    /**
     * Created in the constructor; each delegating method relies on it being non-null.
     */
    private ServantBase_	m_base = null;
    public MetadataList		m_MetadataList = null;
    /**
     * Starts as an empty array, so returnContents yields length zero and locateContent throws
     * ContentNotFound until aContent sets real content.
     */
    public Content[]		m_Content = new Content[0];
    /**
     * Created lazily by addAsset or aChildAsset(Asset[]); while it is null, aChildAsset() reports
     * no children.
     */
    public Vector m_Assets = null;
    public Asset		m_ParentAsset = null;
    /**
     * Shared counter that numbers assets in creation order; it is updated atomically.
     */
    private static final AtomicInteger m_iCnt = new AtomicInteger();
    /**
     * This instance's creation number, used only when a name must be generated.
     */
    private int	m_iIdx = 0;

    public Metadata[] getMetadata() {
        log.debug("getMetadata() not implemented.");
        return null;
    }

    public AssetWithRelations getAssetDetails() {
        log.debug("getAssetDetails() not implemented.");
        return null;
    }

    public void setAssetGroupID(String groupId, String groupType) {
        log.debug("setAssetGroupId() not implemented.");
    }

    public int getN2BBAssetVersion() {
        log.debug("getN2BBAssetVersion() not implemented.");
        return 0;
    }

    public AssetData getAssetData() {
        log.debug("getAssetData() not implemented.");
        return null;
    }

    public String getAssetGroupID(String grpType) {
        log.debug("getAssetGroupID() not implemented.");
        return null;
    }

    public void removeAsset(Asset asset) {
        log.debug("removeAsset() not implemented.");
    }

    public Asset_impl(ORB orb, String strName)
    {

        // incrementAndGet gives 1 to the first asset, so the third asset built without a name is
        // called Asset_3_on_ followed by the local host address.
        m_iIdx = m_iCnt.incrementAndGet();

        // Null, empty and whitespace-only names all get a generated name; a non-blank name is kept
        // exactly as given, without trimming.
        if ((strName == null) || (strName.trim().equals("")))
        {
            try
            {
                strName = "Asset_" + m_iIdx + "_on_" + InetAddress.getLocalHost().getHostAddress();
            }
            catch(Exception ex)
            {
                // If the local address cannot be read, the error is only logged and strName stays
                // null or blank when passed to ServantBase_.
                log.error(null, ex);
            }
        }
        m_base = new ServantBase_(orb, strName);

        // The lookup runs only while the static field is null, so once a reference is stored,
        // later assets reuse it without another lookup.
        if (m_AssetFactory == null)
        {
            String[] strFullPath = { "Factories", "AssetFactory" };
            org.omg.CORBA.Object factoryObj = ServantBase_impl.getFactoryObject(orb, strFullPath);
            m_AssetFactory = AssetFactoryHelper.narrow(factoryObj);
        }
        log.debug("Asset Created with name : " + strName);
    }

    /**
     * serviceGroup is not used; the first content entry is always returned, and a null or empty
     * content array raises ContentNotFound.
     */
    public Content locateContent(int serviceGroup) throws ContentNotFound {
        // Goes through returnContents, so it sees the same array that aContent stores.
        Content[] contents = returnContents(); //get all contents in the asset
        if (contents == null || contents.length == 0)
        {
            throw new ContentNotFound();
        }
        return (contents[0]);
    }

    public void addAsset(Asset asset)
    {
        if (m_Assets == null)
        {
            m_Assets = new Vector();
        }
        // No duplicate check: adding the same asset twice makes it appear twice in aChildAsset().
        m_Assets.add(asset);
    }

    public void provisionAsset(AdministrativeState theAdministrativeState) throws UnspecifiedException,	InvalidStateChange, ProvisioningFailed
    {
        // Provisioning consists only of passing the requested state to the base.
        m_base.setAdminState(theAdministrativeState);
    }

    public void provisioningGui(StringHolder strHolder) throws NoGuiProvisioned
    {
        // For this class the cut gives com.quaradex.isa.AssetModule.AssetProvisioningURL.txt.
        String strName = getClass().getName();
        int iIdx = strName.lastIndexOf("_");
        String strTxtFileName = strName.substring(0, iIdx) + "ProvisioningURL.txt";
        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    public void statusGui(StringHolder strHolder) throws NoGuiProvisioned
    {
        String strName = getClass().getName();
        int iIdx = strName.lastIndexOf("_");
        // Same rule, giving com.quaradex.isa.AssetModule.AssetStatusURL.txt.
        String strTxtFileName = strName.substring(0, iIdx) + "StatusURL.txt";
        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    public void destroy()
    {
        // Only the base is destroyed; children, contents, metadata and the parent link remain in
        // the fields.
        m_base.destroy();
    }

    public String name()
    {
        return m_base.name();
    }

    public AdministrativeState getAdminState() throws com.quaradex.isa.ServerModule.UnspecifiedException
    {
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

    /**
     * Fills every holder from this asset's own fields; the child list has the form that
     * aChildAsset() gives.
     */
    public void getAssetProvisioning(StringHolder name, MetadataListHolder theMetadataList, ContentListHolder contentListHolder, AssetHolder theParentAsset, AssetListHolder aChildAssetList, OperationalStateHolder theOperationalState, AdministrativeStateHolder theAdministrativeState) throws UnspecifiedException,ServantNotProvisioned
    {
        // The name comes from the base, so a generated name shows up here as well.
        name.value = name();
        // Metadata may be null if theMetadataList was never set.
        theMetadataList.value = m_MetadataList;
        contentListHolder.value = m_Content;
        aChildAssetList.value = aChildAsset();
        theParentAsset.value = m_ParentAsset;
        // Both state values are read from the base at call time rather than from a cached copy.
        theOperationalState.value = m_base.getOpState();
        theAdministrativeState.value = m_base.getAdminState();
    }

    public void logPurchase(String purchaseId, String purchaseInfo) throws ServantNotFound, UnspecifiedException,	Unimplemented, OutOfService
    {
        throw new Unimplemented();
    }

    public Stream play(Session session, int option) throws ServantNotFound, StreamFailed,PlayFailed, 	UnspecifiedException, OutOfService
    {
        throw new PlayFailed();
    }

    public Content[] returnContents()
    {
        return m_Content;
    }

    /**
     * With no children an empty array is returned.
     */
    public Asset[] aChildAsset()
    {
        int iLen = 0;
        if (m_Assets != null)
        {
            iLen = m_Assets.size();
        }
        else
        {
            iLen = 0;
        }
        Asset[] assets = null;
        if (iLen == 0)
        {
            assets = new Asset[0];
        }
        else
        {
            assets = new Asset[iLen];
            // toArray fills the exact-size array, so the caller gets a fresh array and changing it
            // leaves the stored children unchanged.
            m_Assets.toArray(assets);
        }
        return assets;
    }

    /**
     * The given array replaces the stored children.
     */
    public void aChildAsset(Asset value[])
    {
        // A null array fails here with NullPointerException before the stored list is touched.
        int iLen = value.length;
        if (m_Assets == null)
        {
            m_Assets = new Vector();
        }
        // Clearing first makes this a replacement and not an append; adding at index iCnt keeps
        // the array's order.
        m_Assets.clear();
        for (int iCnt = 0; iCnt < iLen; iCnt++)
        {
            m_Assets.add(iCnt, value[iCnt]);
        }
    }

    public void theParentAsset(Asset value)
    {
        m_ParentAsset = value;
    }

    public Asset theParentAsset()
    {
        return m_ParentAsset;
    }

    public void aContent(Content[] contents)
    {
        // Stored by reference, so later changes the caller makes to the array show through
        // returnContents and locateContent.
        m_Content = contents;
    }

    public Content[] aContent() {
        return m_Content;
    }

    public AssetFactory theAssetFactory()
    {
        return m_AssetFactory;
    }

    public void theAssetFactory(AssetFactory value)
    {
        // Writes the static field, changing the factory that every Asset_impl reports.
        m_AssetFactory = value;
    }

    public MetadataList theMetadataList()
    {
        return m_MetadataList;
    }

    public void theMetadataList(MetadataList value)
    {
        m_MetadataList = value;
    }

}
