/*
 * Serves the package factory over CORBA and passes naming, the servant registry, removal, listing,
 * destruction, state and timestamps to the ServantFactory_ held in base. createServant builds and
 * activates a Package_impl, then looks up the requested name in the registry. If an entry already
 * exists, that entry is returned and the new servant is destroyed; otherwise the new reference is
 * added under that name. provisioningGui and statusGui build a text file name from the runtime
 * class name. base must be set before any delegating call.
 */
package com.quaradex.isa.PackageModule;

import com.quaradex.isa.AssetModule.Asset;
import com.quaradex.isa.AssetModule.AssetData;
import com.quaradex.isa.AssetModule.AssetDataSummary;
import com.quaradex.isa.AssetModule.AssetWithRelations;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.CompletionCode;
import com.quaradex.isa.ServerModule.DestroyFailed;
import com.quaradex.isa.ServerModule.DuplicateServant;
import com.quaradex.isa.ServerModule.NameNotFound;
import com.quaradex.isa.ServerModule.NoGuiProvisioned;
import com.quaradex.isa.ServerModule.OperationalState;
import com.quaradex.isa.ServerModule.OutOfService;
import com.quaradex.isa.ServerModule.ServantBase;
import com.quaradex.isa.ServerModule.ServantBaseIteratorHolder;
import com.quaradex.isa.ServerModule.ServantBaseListHolder;
import com.quaradex.isa.ServerModule.ServantCreateFailed;
import com.quaradex.isa.ServerModule.ServantBase_;
import com.quaradex.isa.ServerModule.ServantFactory_;
import com.quaradex.isa.ServerModule.ServantNotFound;
import com.quaradex.isa.ServerModule.UnspecifiedException;

import org.jboss.logging.Logger;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

public class PackageFactory_impl extends PackageFactoryPOA
{
    public static final boolean CREATESERVANT_THROWS_DUPLICATE = false;
    private final Logger log = Logger.getLogger(PackageFactory_impl.class);
    /**
     * Registry and state holder for this factory; left null by the no-argument constructor, so it
     * must be assigned before use.
     */
    public ServantFactory_ base = null;

    public Asset findAsset(String providerID, String assetID) {
        return null;
    }

    public void listPartialExportDetails(PackagePartialExportDataListHolder partialExportDataList){

    }

    public PackagePropagationData[] getPackagePropagationHistoryDetails(String providerID, String assetID){
        return null;
    }

    public AssetData[] listAssetDetails() {
        return null;
    }

    public void listPackageDetails(PackageDataListHolder packageDataList){

    }

    public PackagePropagationData[] listPackagePropagationHistory(){
        return null;
    }

    public AssetWithRelations getAssetDetails(String assetName) {
        return null;
    }

    public PackageFactory_impl() {}

    /**
     * A failure to build the ServantFactory_ is logged and rethrown, so no factory is made with a
     * null base.
     */
    public PackageFactory_impl(ORB orb, String strName) {
        try {
            base = new ServantFactory_(orb, strName);
        } catch (Exception ex) {
            log.error(null, ex);
            throw new RuntimeException(ex);
        }
    }

    public ServantBase createServant(String name) throws ServantCreateFailed, DuplicateServant {
        // The requested name is logged before any servant is built, so failed creations also leave
        // a trace.
        log.debug("Inside createServant - name = " + name);
        // The servant is built from the factory's ORB, so it shares that ORB with the registry's
        // other entries.
        Package_impl package_impl = new Package_impl(base.getORB(), name);
        // A Package servant is built and activated before the duplicate check; when an existing
        // servant is returned, the new one is deactivated again.
        Package package_ = package_impl._this(base.getORB());
        if (package_ == null) {
            // A null activation result is reported with completion code cc_No before the registry
            // is consulted.
            throw new ServantCreateFailed("", CompletionCode.cc_No);
        }

        // an existing servant with this name is returned instead of the new one
        try {
            // The key is the name passed in, so two createServant("p1") calls both return the
            // reference registered by the first call.
            ServantBase foundServant = base.find(name);
            ServantBase_.destroy(package_impl);
            return foundServant;
        } catch (NameNotFound ignore) {
            // Registration happens only on NameNotFound, so the catch branch is the normal path
            // for a new name.
            base.add(name,package_);
        }

        return package_;
    }

    /**
     * A name that is not registered is logged and raised as NameNotFound.
     */
    public ServantBase find(String name) throws UnspecifiedException, NameNotFound {
        log.debug("Attempt to find on name [" + name + "]");
        try {
            // Same registry that createServant fills, keyed by the requested names.
            return base.find(name);
        } catch (NameNotFound e) {
            log.error("Failed to find servant:" + name, e);
            throw e;
        }
    }

    public void removeServant(ServantBase servantBase) throws ServantNotFound, UnspecifiedException, DestroyFailed, OutOfService {
        // Removal, with its ServantNotFound and DestroyFailed cases, is left entirely to the base.
        base.removeServant(servantBase);
    }

    public Package[] aPackage() {
        return null;
    }

    public void aPackage(Package[] packages) {

    }

    public ServantBase iterate() {
        return null;
    }

    public Asset[] anAsset() {
        return null;
    }

    public void anAsset(Asset asset[]) {

    }

    /**
     * With this class the file looked up is
     * com.quaradex.isa.PackageModule.PackageFactoryProvisioningURL.txt, the name up to the last
     * underscore plus the suffix.
     */
    public void provisioningGui(StringHolder strHolder) throws NoGuiProvisioned {
        String strName = getClass().getName();
        int iIdx = strName.lastIndexOf("_");
        // The cut falls just before _impl, so only the suffix is appended to the remaining class
        // name.
        String strTxtFileName = strName.substring(0, iIdx) + "ProvisioningURL.txt";
        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    /**
     * Same naming rule, giving com.quaradex.isa.PackageModule.PackageFactoryStatusURL.txt.
     */
    public void statusGui(StringHolder strHolder) throws NoGuiProvisioned {
        String strName = getClass().getName();
        int iIdx = strName.lastIndexOf("_");
        String strTxtFileName = strName.substring(0, iIdx) + "StatusURL.txt";
        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    public void destroy() {
        // Destroys the base factory, which holds the registry of created packages.
        base.destroy();
    }

    public String name() {
        return base.name();
    }

    public AdministrativeState getAdminState() throws com.quaradex.isa.ServerModule.UnspecifiedException {
        // State and timestamp calls report the factory's own base, not any package it created.
        return base.getAdminState();
    }

    public void setAdminState(AdministrativeState state) throws com.quaradex.isa.ServerModule.UnspecifiedException {
        base.setAdminState(state);
    }

    public void getCreateTime(LongHolder longHolder) throws com.quaradex.isa.ServerModule.UnspecifiedException, com.quaradex.isa.ServerModule.Unimplemented {
        base.getCreateTime(longHolder);
    }

    public void getLastModifiedTime(LongHolder longHolder) throws com.quaradex.isa.ServerModule.UnspecifiedException, com.quaradex.isa.ServerModule.Unimplemented {
        base.getLastModifiedTime(longHolder);
    }

    public OperationalState getOpState() throws com.quaradex.isa.ServerModule.UnspecifiedException {
        return base.getOpState();
    }
    
    public void list(int iCount, ServantBaseListHolder sblh, ServantBaseIteratorHolder sbih) {
        // Fills both holders from the registry that createServant populates.
        base.list(iCount, sblh, sbih);
    }

	public AssetDataSummary[] listAssetDataSummary() throws UnspecifiedException {
		return null;
	}

}
