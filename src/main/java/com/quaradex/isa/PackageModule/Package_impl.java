/*
 * Implements a CORBA package servant backed by an asset servant. The ORB constructor resolves an
 * asset factory and creates an asset under the package's name, and most accessors and lifecycle
 * calls then forward to that asset. The product list and directory URL live only in this object,
 * and getProvisioning merges them with the asset's own provisioning into one set of out-holders.
 * provision ingests content through the local content store and always reports the resulting work
 * order to a workflow adaptor. Its failures surface as ProvisioningFailed, and a failed workflow
 * notification after a successful ingest surfaces as UnspecifiedException. The GUI methods look up
 * URLs in text files whose names come from the runtime class name.
 */
package com.quaradex.isa.PackageModule;

import com.dormebex.acs.beans.serviceHandlers.LocalContentStoreHandler;
import com.dormebex.acs.stub.adi.AbstractWorkOrderRequest;
import com.dormebex.acs.stub.adi.IngestWorkOrderRequest;
import com.dormebex.acs.util.WorkflowAdaptor;
import com.quaradex.isa.AssetModule.Asset;
import com.quaradex.isa.AssetModule.AssetData;
import com.quaradex.isa.AssetModule.AssetFactory;
import com.quaradex.isa.AssetModule.AssetFactoryHelper;
import com.quaradex.isa.AssetModule.AssetHelper;
import com.quaradex.isa.AssetModule.AssetHolder;
import com.quaradex.isa.AssetModule.AssetListHolder;
import com.quaradex.isa.AssetModule.AssetWithRelations;
import com.quaradex.isa.AssetModule.ContentNotFound;
import com.quaradex.isa.AssetModule.PlayFailed;
import com.quaradex.isa.AssetModule.StreamFailed;
import com.quaradex.isa.ContentModule.Content;
import com.quaradex.isa.ContentModule.ContentListHolder;
import com.quaradex.isa.MetadataModule.Metadata;
import com.quaradex.isa.MetadataModule.MetadataList;
import com.quaradex.isa.MetadataModule.MetadataListHolder;
import com.quaradex.isa.ProductModule.Product;
import com.quaradex.isa.ProductModule.ProductListHolder;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.AdministrativeStateHolder;
import com.quaradex.isa.ServerModule.CompletionCode;
import com.quaradex.isa.ServerModule.DestroyFailed;
import com.quaradex.isa.ServerModule.InvalidStateChange;
import com.quaradex.isa.ServerModule.NoGuiProvisioned;
import com.quaradex.isa.ServerModule.OperationalState;
import com.quaradex.isa.ServerModule.OperationalStateHolder;
import com.quaradex.isa.ServerModule.OutOfService;
import com.quaradex.isa.ServerModule.ProvisioningFailed;
import com.quaradex.isa.ServerModule.ServantBase_impl;
import com.quaradex.isa.ServerModule.ServantCreateFailed;
import com.quaradex.isa.ServerModule.ServantFactory_;
import com.quaradex.isa.ServerModule.ServantNotFound;
import com.quaradex.isa.ServerModule.ServantNotProvisioned;
import com.quaradex.isa.ServerModule.Unimplemented;
import com.quaradex.isa.ServerModule.UnspecifiedException;
import com.quaradex.isa.SessionModule.InvalidServiceGroup;
import com.quaradex.isa.SessionModule.Session;
import com.quaradex.isa.StreamModule.Stream;

import org.apache.log4j.Logger;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

/**
 * Servant for a package. Asset operations are passed to the Asset servant in base, while the
 * products, directory URL and package factory are held here. The no-argument constructor leaves
 * base null, and every delegating method then throws NullPointerException.
 */
public class Package_impl extends PackagePOA {

    private final Logger log = Logger.getLogger(Package_impl.class);
    /**
     * Only stored and returned through the thePackageFactory accessor pair; no other method reads
     * it.
     */
    private PackageFactory packageFactory = null;
    private ORB orb = null;
    /**
     * Set and returned through aProduct, and copied into the product holder by getProvisioning;
     * the array reference is kept as given rather than copied.
     */
    private Product[] products = null;
    protected AdministrativeState administrativeState = null;
    protected OperationalState operationalState = null;

    // Asset servant to which the asset operations are delegated
    public Asset base = null;
    /**
     * Directory URL, written and read through theDirectoryUrl and reported in getProvisioning's
     * URL holder; provision works from its own contentUrl argument and does not read or change
     * this field.
     */
    public String url = null;
    public String strName = null;

    public void sendNotifications() {
        log.debug("sendNotifications called. Unimplemented.");
    }

    public void updateTitleMetadata() {
        log.debug("updateTitleMetadata called. Unimplemented.");
    }

    public AssetWithRelations getAssetDetails() {
        log.debug("getAssetDetails called. Unimplemented.");
        return null;
    }

    public Metadata[] getMetadata() {
        log.debug("getMetadata called. Unimplemented.");
        return null;
    }

    public void setAssetGroupID(String groupID, String groupType) {
        log.debug("setAssetGroupID called. Unimplemented.");
    }

    public AssetData getAssetData() {
        log.debug("getAssetData called. Unimplemented.");
        return null;
    }

    public int getN2BBAssetVersion() {
        log.debug("getN2BBAssetVersion called. Unimplemented.");
        return 0;
    }

    public String getAssetGroupID(String grpType) {
        log.debug("getAssetGroupID called. Unimplemented.");
        return null;
    }

    public void reconcileContents() {
        log.debug("reconcileContents called. Unimplemented.");
    }

    public void removeAsset(Asset asset) {
        log.debug("removeAsset called. Unimplemented.");
    }

    public Package_impl() {
    }

    /**
     * Looks up the asset factory at Factories/AssetFactory and creates an asset servant under the
     * same name to back this package. If creation fails, the error is logged and raised as
     * ServantCreateFailed.
     */
    public Package_impl(ORB orb, String strName) throws ServantCreateFailed {
        log.debug("Package_impl called. StrName: " + strName);
        // Naming path of the asset factory, in order from the outer context to the factory entry,
        // passed to ServantBase_impl.getFactoryObject.
        String[] strFullPath = { "Factories", "AssetFactory" };
        org.omg.CORBA.Object factoryObj = ServantBase_impl.getFactoryObject(
                orb, strFullPath);
        AssetFactory assetFactory = AssetFactoryHelper.narrow(factoryObj);
        // Only createServant and the narrow of its result sit inside the try, so an error while
        // looking up or narrowing the factory propagates unwrapped instead of becoming
        // ServantCreateFailed.
        try {
            this.base = AssetHelper.narrow(assetFactory.createServant(strName));
        } catch (Exception ex) {
            log.error("Caught exception narrowing asset factory helpter.", ex);
            throw new ServantCreateFailed(String.valueOf(ex), CompletionCode.cc_No);
        }
        // The ORB is stored only after the backing asset has been created, so a failed
        // construction never reaches this assignment.
        this.orb = orb;
    }

    public PackageFactory thePackageFactory() {
        log.debug("thePackageFactory called.");
        return this.packageFactory;
    }

    public void thePackageFactory(PackageFactory value) {
        log.debug("thePackageFactory called.");
        this.packageFactory = value;
    }

    public Product[] aProduct() {
        log.debug("aProduct called.");
        return this.products;
    }

    public void aProduct(Product[] value) {
        log.debug("aProduct called.");
        this.products = value;
    }

    public AssetFactory theAssetFactory() {
        log.debug("theAssetFactory called.");
        return base.theAssetFactory();
    }

    public void theAssetFactory(AssetFactory value) {
        log.debug("theAssetFactory called.");
        base.theAssetFactory(value);
    }

    public MetadataList theMetadataList() {
        log.debug("theMetadataList called.");
        return base.theMetadataList();
    }

    public void theMetadataList(MetadataList value) {
        log.debug("theMetadataList called.");
        base.theMetadataList(value);
    }

    public Content[] aContent() {
        log.debug("aContent called.");
        return base.aContent();
    }

    public void aContent(Content[] value) {
        log.debug("aContent called.");
        base.aContent(value);
    }

    public Asset[] aChildAsset() {
        log.debug("aChildAsset called.");
        return base.aChildAsset();
    }

    public void aChildAsset(Asset[] value) {
        log.debug("aChildAsset called.");
        base.aChildAsset(value);
    }

    public Asset theParentAsset() {
        log.debug("theParentAsset called.");
        return base.theParentAsset();
    }

    public void theParentAsset(Asset value) {
        log.debug("theParentAsset called.");
        base.theParentAsset(value);
    }

    public Content locateContent(int serviceGroup)
            throws UnspecifiedException,
            InvalidServiceGroup,
            OutOfService,
            ContentNotFound {
        log.debug("locateContent called.");
        return base.locateContent(serviceGroup);
    }

    public void getProvisioning(StringHolder name,
            ProductListHolder theProductListHolder,
            MetadataListHolder theMetadataListHolder,
            ContentListHolder theContentListHolder,
            AssetListHolder theAssetListHolder, AssetHolder theAssetHolder,
            StringHolder theUrl,
            AdministrativeStateHolder theAdministrativeState,
            OperationalStateHolder theOperationalState)
            throws UnspecifiedException,
            ServantNotProvisioned {
        log.debug("getProvisioning called.");
        // Products and URL are written before the asset call, so if base throws
        // ServantNotProvisioned these two holders have already been filled while the others may
        // not have been.
        theProductListHolder.value = this.products;
        theUrl.value = this.url;
        // The remaining holders go to base in the order its signature takes them: metadata,
        // content, parent asset, child asset list, then operational and administrative state.
        base.getAssetProvisioning(name, theMetadataListHolder,
                theContentListHolder, theAssetHolder, theAssetListHolder,
                theOperationalState, theAdministrativeState);
    }

    public void addAsset(Asset asset) {
        log.debug("addAsset called.");
    }

    public void provisionAsset(AdministrativeState theAdministrativeState)
            throws UnspecifiedException, InvalidStateChange,
            ProvisioningFailed {
        log.debug("provisionAsset called.");
        // Provisioning an asset here is just an administrative state change on the backing asset,
        // so an InvalidStateChange raised by base reaches the caller unchanged.
        base.setAdminState(theAdministrativeState);
    }

    /**
     * The file name comes from the runtime class name cut at its last underscore. For example,
     * com.quaradex.isa.PackageModule.Package_impl gives
     * com.quaradex.isa.PackageModule.PackageProvisioningURL.txt.
     */
    public void provisioningGui(StringHolder strHolder)
            throws NoGuiProvisioned {
        log.debug("provisioningGui called.");
        String strName = this.getClass().getName();
        // A class name without an underscore gives -1 here, and substring then throws
        // StringIndexOutOfBoundsException. A subclass is named by its own runtime class, not
        // Package_impl.
        int iIdx = strName.lastIndexOf("_");
        String strTxtFileName = strName.substring(0, iIdx)
                + "ProvisioningURL.txt";

        // The derived file name, not a URL, is handed to ServantFactory_, which returns the GUI
        // URL placed in the holder.
        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    public void statusGui(StringHolder strHolder) throws NoGuiProvisioned {
        log.debug("statusGui called.");
        String strName = this.getClass().getName();
        int iIdx = strName.lastIndexOf("_");
        // Same derivation as provisioningGui with a different suffix; for example,
        // com.quaradex.isa.PackageModule.Package_impl gives
        // com.quaradex.isa.PackageModule.PackageStatusURL.txt.
        String strTxtFileName = strName.substring(0, iIdx) + "StatusURL.txt";

        strHolder.value = ServantFactory_.getProvisionGUI_URL_Name(strTxtFileName);
    }

    public void destroy() throws UnspecifiedException, DestroyFailed {
        log.debug("destroy called.");
        // The package has no cleanup of its own, so only the backing asset is destroyed and the
        // products and URL stay in this object.
        base.destroy();
    }

    public String name() {
        log.debug("name called.");
        // The name is whatever the asset servant reports, which the ORB constructor created under
        // the same strName.
        return base.name();
    }

    public AdministrativeState getAdminState() throws UnspecifiedException {
        log.debug("getAdminState called.");
        return base.getAdminState();
    }

    public void setAdminState(AdministrativeState st)
            throws UnspecifiedException, InvalidStateChange {
        log.debug("setAdminState called.");
        base.setAdminState(st);
    }

    public void getCreateTime(LongHolder longHolder)
            throws UnspecifiedException, Unimplemented {
        log.debug("getCreateTime called.");
        // The asset fills the caller's holder directly, and Unimplemented from the asset passes
        // through.
        base.getCreateTime(longHolder);
    }

    public void getLastModifiedTime(LongHolder longHolder)
            throws UnspecifiedException, Unimplemented {
        log.debug("getLastModifiedTime called.");
        base.getLastModifiedTime(longHolder);
    }

    public OperationalState getOpState() throws UnspecifiedException {
        log.debug("getOpState called.");
        return base.getOpState();
    }

    public void getAssetProvisioning(StringHolder name,
            MetadataListHolder theMetadataList,
            ContentListHolder contentListHolder, AssetHolder theParentAsset,
            AssetListHolder aChildAssetList,
            OperationalStateHolder theOperationalState,
            AdministrativeStateHolder theAdministrativeState)
            throws UnspecifiedException, ServantNotProvisioned {
        log.debug("getAssetProvisioning called.");
        // Same asset provisioning that getProvisioning uses, but without the package's products
        // and URL.
        base.getAssetProvisioning(name, theMetadataList, contentListHolder,
                theParentAsset, aChildAssetList, theOperationalState,
                theAdministrativeState);
    }

    public void logPurchase(String purchaseKey, String purchaseValue)
            throws ServantNotFound, UnspecifiedException, Unimplemented,
            OutOfService {
        log.debug("logPurchase called.");
        throw new Unimplemented("", "", CompletionCode.cc_No);
    }

    public Stream play(Session session, int option) throws ServantNotFound,
            StreamFailed, PlayFailed, UnspecifiedException, OutOfService {
        log.debug("play called.");
        throw new PlayFailed("", "", CompletionCode.cc_No);

    }

    public Content[] returnContents() throws UnspecifiedException {
        log.debug("returnContents called.");
        // Reads the asset's contents on each call; nothing is cached here.
        return base.returnContents();
    }

    public void theDirectoryUrl(String directoryUrl) {
        log.debug("theDirectoryUrl called.");
        this.url = directoryUrl;
    }

    public String theDirectoryUrl() {
        log.debug("theDirectoryUrl called.");
        return this.url;
    }

    /**
     * Runs the package work order and then notifies the workflow system. Any exception thrown
     * inside the try block, including the ProvisioningFailed for an empty URL, is caught, sent to
     * the workflow system as a failed work order and rethrown as a new ProvisioningFailed that
     * carries only its message.
     */
    public void provision(AdministrativeState theAdministrativeState,
            String contentUrl) throws ProvisioningFailed, UnspecifiedException {
        log.debug("provision started for " + contentUrl);
        // Starts as null so the catch block can always build its own failure request, whether the
        // error came before or during provisionPackage.
        AbstractWorkOrderRequest workOrderRequest = null;
        try {
            // The null or empty URL check throws inside the try on purpose, so even this case is
            // reported to the workflow system. For example, contentUrl "" throws
            // ProvisioningFailed, the catch wraps it in an IngestWorkOrderRequest for "", notifies
            // the workflow, and rethrows a new ProvisioningFailed with the same message.
            if (contentUrl == null || contentUrl.length() == 0) {
                String errString = "provision envoked with invalid content URL. Provisioning failed.";
                log.error(errString);
                throw new ProvisioningFailed(errString, CompletionCode.cc_No);
            }

            // The content store comes from the handler's getInstance() and is not held by this
            // object.
            LocalContentStoreHandler contentStore = LocalContentStoreHandler
                    .getInstance();

            // A returned request may still describe a failure; success is judged after the
            // workflow has been notified.
            workOrderRequest = contentStore.provisionPackage("package",
                    contentUrl);

        } catch (Exception e) {
            // Any partial request is replaced by one built from the URL and the caught exception.
            // The boolean result of the following notification is not checked on this path.
            workOrderRequest = new IngestWorkOrderRequest(contentUrl, e);
            log.error(
                    "Caught exception during provisiong process for content: "
                            + contentUrl, e);
            new WorkflowAdaptor().notifyWorkFlow(workOrderRequest);
            // Only the message survives, and it can be null if the caught exception had none. The
            // cause is kept in the log and in the work order request.
            throw new ProvisioningFailed(e.getMessage(), CompletionCode.cc_No);
        }
        // The workflow is notified before success is checked, so it hears about every request
        // returned by provisionPackage, whether it succeeded or not. Exceptions thrown after this
        // point are outside the try and are not reported a second time.
        WorkflowAdaptor wfAdapter = new WorkflowAdaptor();
        boolean result = wfAdapter.notifyWorkFlow(workOrderRequest);
        // A successful ingest still fails the call with UnspecifiedException when notifyWorkFlow
        // returns false, so callers can see a completed ingest reported as an error.
        if (workOrderRequest != null && workOrderRequest.succeeded()) {
            if (result == false) {
                throw new UnspecifiedException(
                        "Failed to notify WorkFlow System after provision is completed",
                        CompletionCode.cc_No);
            }
            log.debug("provision completed for " + contentUrl);
            return;
        }
        // Reached when provisionPackage returned null or a request whose succeeded() is false; a
        // null request produces a null message in both the log and the exception.
        log.error("Provision process failed for content: "
                + contentUrl
                + ". Error: "
                + (workOrderRequest != null ? workOrderRequest.getMessage()
                        : null));
        throw new ProvisioningFailed(workOrderRequest != null ? workOrderRequest
                .getMessage() : null, CompletionCode.cc_No);
    }
}
