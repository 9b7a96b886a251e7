/*
 * Starts the ADI server in a separate process through ServerFixture and drives its package and
 * asset factories from the client ORB in this JVM. The factory references are resolved once before
 * all tests, so all tests share one server and its stored servants, and each test picks its own
 * names to stay apart. Covered are rebinding after an unbind, shutdown without a name server, and
 * create, find, remove and list with iterators. Also covered are attributes forwarded from a
 * Package to its backing Asset, and GUI URLs read from files.
 */
package com.quaradex.isa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;

import com.dormebex.acs.ServerFixture;
import com.quaradex.isa.AssetModule.*;
import com.quaradex.isa.ContentModule.Content;
import com.quaradex.isa.ContentModule.ContentListHolder;
import com.quaradex.isa.ContentModule.ContentPOA;
import com.quaradex.isa.MetadataModule.MetadataList;
import com.quaradex.isa.MetadataModule.MetadataListHolder;
import com.quaradex.isa.MetadataModule.MetadataListPOA;
import com.quaradex.isa.PackageModule.Package;
import com.quaradex.isa.PackageModule.PackageFactory;
import com.quaradex.isa.PackageModule.PackageHelper;
import com.quaradex.isa.ServerModule.*;

/** ADIMain in its own process, called by a client ORB over CORBA. */
class FactoriesOverCorbaTest {
    @TempDir
    static Path dir;
    static ServerFixture fx;
    static PackageFactory pf;
    static AssetFactory af;

    @BeforeAll
    static void start() throws Exception {
        fx = new ServerFixture(dir);
        fx.startAdiServer();
        // The lookups run straight after the server start with no retry.
        pf = fx.packageFactory();
        af = fx.assetFactory();
    }

    @AfterAll
    static void stop() {
        fx.close();
    }

    @Test
    void startsFactoriesMonitorAndDispatcherAndBindsFactoriesAgainAfterRemoval() throws Exception {
        // Waits for both log lines, so the monitor and dispatcher are running before any binding
        // is removed.
        fx.waitForLog("Live thread count", "Dispatcher started");
        NamingContextExt ns = fx.naming();
        for (String f : new String[] { "AssetFactory", "PackageFactory" }) {
            String path = "Factories.Context/" + f + ".Factory";
            // The original reference is kept so the restored entry can be compared with it.
            org.omg.CORBA.Object bound = ns.resolve_str(path);
            assertEquals(f, ServantBaseHelper.narrow(bound).name());
            // The entry is removed from outside the server, which must notice and restore it.
            NamingContextHelper.narrow(ns.resolve_str("Factories.Context"))
                    .unbind(new NameComponent[] { new NameComponent(f, "Factory") });
            assertThrows(NotFound.class, () -> ns.resolve_str(path));
            // Polls every 100 ms for up to 4 s.
            long end = System.currentTimeMillis() + 4000;
            org.omg.CORBA.Object again = null;
            while (again == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                try {
                    again = ns.resolve_str(path);
                } catch (NotFound e) {
                    // not yet bound again
                }
            }
            assertNotNull(again, f + " not bound again within 4 s");
            // The restored entry is the same object as before, not a new factory.
            assertTrue(again._is_equivalent(bound));
        }
    }

    @Test
    void withoutNameServerAddressTheFactoriesEndAndSaySo(@TempDir Path other) throws Exception {
        // A second fixture in its own temp dir; try-with-resources closes it even if an assertion
        // fails.
        try (ServerFixture bare = new ServerFixture(other)) {
            // Started with an empty list and waiting for the log line saying package factory
            // startup is deferred.
            Process p = bare.startAdiServer(List.of(),
                    "Local NameServer CORBALOC not configured. PackageFactory startup deferred.");
            // the factory threads end, and no other thread keeps the process
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            // An exit value of zero means the process ended normally once the factory threads had
            // finished.
            assertEquals(0, p.exitValue());
            // No binding was ever reported in the log.
            assertFalse(bare.log().contains("Bound"));
        }
    }

    @Test
    void packageFactoryCreatesFindsAndRemovesPackages() throws Exception {
        // createServant returns a ServantBase, which is narrowed to Package.
        Package p = PackageHelper.narrow(pf.createServant("pkg"));
        assertEquals("pkg", p.name());
        // Creating a package also creates an asset of the same name, a separate object that backs
        // it.
        Asset backing = AssetHelper.narrow(af.find("pkg"));
        assertEquals("pkg", backing.name());
        assertFalse(backing._is_equivalent(p));
        // Creating the same name again returns the existing package rather than a new one, unlike
        // the asset factory.
        assertTrue(pf.createServant("pkg")._is_equivalent(p));
        assertTrue(pf.find("pkg")._is_equivalent(p));
        assertThrows(NameNotFound.class, () -> pf.find("unknown"));
        // After removal the name is unknown to find.
        pf.removeServant(p);
        assertThrows(NameNotFound.class, () -> pf.find("pkg"));
    }

    @Test
    void packageFactoryListsWithIterator() throws Exception {
        // Other tests add packages to the same server, so the total is only known to be at least
        // three.
        for (int i = 0; i < 3; i++) {
            pf.createServant("listed" + i);
        }
        ServantBaseListHolder all = new ServantBaseListHolder();
        ServantBaseIteratorHolder none = new ServantBaseIteratorHolder();
        // A limit of 1000 covers every package, so the whole list comes back and no iterator is
        // returned.
        pf.list(1000, all, none);
        assertNull(none.value);
        int total = all.value.length;
        assertTrue(total >= 3);

        ServantBaseListHolder first = new ServantBaseListHolder();
        ServantBaseIteratorHolder it = new ServantBaseIteratorHolder();
        // With a limit of one, the first servant comes in the list and the rest through the
        // iterator.
        pf.list(1, first, it);
        ServantBaseHolder one = new ServantBaseHolder();
        ServantBaseListHolder rest = new ServantBaseListHolder();
        assertEquals(1, first.value.length);
        assertTrue(it.value.next_one(one));
        assertTrue(it.value.next_n(1000, rest));
        // With n packages, one came in the first list and one from next_one, so next_n returns the
        // other n − 2.
        assertEquals(total - 2, rest.value.length);
        Set<String> names = names(rest.value);
        names.add(first.value[0].name());
        names.add(one.value.name());
        // Together the three parts cover the same names as the full list.
        assertEquals(names(all.value), names);
        // get_n reads from a start index and ignores the cursor that next_n has already moved to
        // the end: from index 1 it returns n − 1 entries.
        assertTrue(it.value.get_n(1, 1000, rest));
        assertEquals(total - 1, rest.value.length);

        // past the end
        assertFalse(it.value.next_one(one));
        assertNull(one.value);
        assertFalse(it.value.next_n(5, rest));
        assertEquals(0, rest.value.length);
        // A start index beyond the end and a count of zero both raise BAD_PARAM.
        assertThrows(BAD_PARAM.class, () -> it.value.get_n(total + 1, 1, rest));
        assertThrows(BAD_PARAM.class, () -> it.value.next_n(0, rest));
    }

    @Test
    void assetFactoryCreatesFindsAndLists() throws Exception {
        Asset a = AssetHelper.narrow(af.createServant("asset"));
        assertEquals("asset", a.name());
        assertTrue(af.find("asset")._is_equivalent(a));
        assertThrows(NameNotFound.class, () -> af.find("unknown"));
        // a repeated name gives a new Asset, which replaces the stored one
        Asset again = AssetHelper.narrow(af.createServant("asset"));
        assertFalse(again._is_equivalent(a));
        assertTrue(af.find("asset")._is_equivalent(again));
        // An empty name is replaced by a generated one that starts with Asset_.
        String blank = af.createServant("").name();
        assertTrue(blank.startsWith("Asset_"), blank);

        ServantBaseListHolder l = new ServantBaseListHolder();
        ServantBaseIteratorHolder it = new ServantBaseIteratorHolder();
        // At least two assets exist, so a limit of one leaves the rest to a non-null iterator.
        af.list(1, l, it);
        assertEquals(1, l.value.length);
        assertNotNull(it.value);
        // The holders are reused, and this call overwrites the list in l.
        af.list(1000, l, it);
        assertTrue(names(l.value).containsAll(Set.of("asset", blank)));
    }

    @Test
    void packageAttributesGoThroughItsAsset() throws Exception {
        Package p = PackageHelper.narrow(pf.createServant("attrs"));
        // The backing asset created along with the package is found under the same name.
        Asset a = AssetHelper.narrow(af.find("attrs"));
        p.theDirectoryUrl("file:///tmp/attrs/");
        assertEquals("file:///tmp/attrs/", p.theDirectoryUrl());
        // A new package starts unprovisioned and in the created operational state.
        assertEquals(AdministrativeState.as_Unprovisioned, p.getAdminState());
        p.setAdminState(AdministrativeState.as_Provisioned);
        // The state set on the package shows on its asset, so the package passes attributes
        // through to it.
        assertEquals(AdministrativeState.as_Provisioned, a.getAdminState());
        assertEquals(AdministrativeState.as_Provisioned, p.getAdminState());
        assertEquals(OperationalState.os_Created, p.getOpState());
        // Only checks that the call succeeds; the time itself is not compared.
        p.getCreateTime(new LongHolder());
        assertEquals(0, p.aContent().length);
        // With no content, index 0 is not found.
        assertThrows(ContentNotFound.class, () -> p.locateContent(0));
        StringHolder name = new StringHolder();
        MetadataListHolder mh = new MetadataListHolder();
        ContentListHolder ch = new ContentListHolder();
        AssetHolder parent = new AssetHolder();
        AssetListHolder children = new AssetListHolder();
        OperationalStateHolder os = new OperationalStateHolder();
        AdministrativeStateHolder as = new AdministrativeStateHolder();
        // Every out parameter needs its holder; with nothing set yet, the content list is empty.
        p.getAssetProvisioning(name, mh, ch, parent, children, os, as);
        assertEquals(0, ch.value.length);

        // Anonymous POA subclasses give plain object references to store; their operations are
        // never called.
        Content c1 = new ContentPOA() {}._this(fx.orb());
        Content c2 = new ContentPOA() {}._this(fx.orb());
        MetadataList m = new MetadataListPOA() {}._this(fx.orb());
        Asset child = AssetHelper.narrow(af.createServant("child"));
        p.aContent(new Content[] { c1, c2 });
        p.aChildAsset(new Asset[] { child });
        p.theParentAsset(child);
        p.theMetadataList(m);
        // Values set through the package are read back both from the asset and from the package.
        assertTrue(a.aContent()[1]._is_equivalent(c2));
        assertTrue(p.aContent()[0]._is_equivalent(c1));
        assertTrue(p.locateContent(0)._is_equivalent(c1));
        assertEquals(2, p.returnContents().length);
        assertTrue(a.aChildAsset()[0]._is_equivalent(child));
        assertTrue(p.aChildAsset()[0]._is_equivalent(child));
        assertTrue(a.theParentAsset()._is_equivalent(child));
        assertTrue(p.theParentAsset()._is_equivalent(child));
        assertTrue(a.theMetadataList()._is_equivalent(m));
        assertTrue(p.theMetadataList()._is_equivalent(m));
        assertTrue(p.theAssetFactory()._is_equivalent(af));
        // unchecked_narrow skips the remote type check, so the package factory can be stored as
        // the asset's factory, and the asset returns exactly what was stored.
        p.theAssetFactory(AssetFactoryHelper.unchecked_narrow(pf));
        assertTrue(a.theAssetFactory()._is_equivalent(pf));
        // The real asset factory is put back.
        p.theAssetFactory(af);
        assertTrue(a.theAssetFactory()._is_equivalent(af));

        // The provisioning call now reflects every value set above.
        p.getAssetProvisioning(name, mh, ch, parent, children, os, as);
        assertEquals("attrs", name.value);
        assertTrue(mh.value._is_equivalent(m));
        assertTrue(ch.value[1]._is_equivalent(c2));
        assertTrue(parent.value._is_equivalent(child));
        assertTrue(children.value[0]._is_equivalent(child));
        assertEquals(OperationalState.os_Created, os.value);
        assertEquals(AdministrativeState.as_Provisioned, as.value);
    }

    @Test
    void guisAnswerTheFirstLineOfTheirFiles() throws Exception {
        Package p = PackageHelper.narrow(pf.createServant("gui"));
        // Files go in ProvisioningURLs under the fixture's dir, named by the full interface name
        // plus ProvisioningURL.txt or StatusURL.txt.
        Path urls = Files.createDirectories(fx.dir.resolve("ProvisioningURLs"));
        Map<String, ServantBase> servants = Map.of("PackageModule.Package", p, "AssetModule.Asset",
                af.find("gui"), "PackageModule.PackageFactory", pf, "AssetModule.AssetFactory", af);
        for (Map.Entry<String, ServantBase> s : servants.entrySet()) {
            String type = "com.quaradex.isa." + s.getKey();
            // Only the first line is expected back; the extra line after it must be ignored.
            Files.writeString(urls.resolve(type + "ProvisioningURL.txt"), "http://localhost/p/" + type + "\nmore\n");
            Files.writeString(urls.resolve(type + "StatusURL.txt"), "http://localhost/s/" + type + "\n");
            StringHolder h = new StringHolder();
            // One holder serves both calls, each of which overwrites its value.
            s.getValue().provisioningGui(h);
            assertEquals("http://localhost/p/" + type, h.value);
            s.getValue().statusGui(h);
            assertEquals("http://localhost/s/" + type, h.value);
        }
    }

    /**
     * Names go into a set, so the comparisons ignore order and duplicates.
     */
    private static Set<String> names(ServantBase[] servants) {
        Set<String> names = new HashSet<>();
        for (ServantBase s : servants) {
            names.add(s.name());
        }
        return names;
    }
}
