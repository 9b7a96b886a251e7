/*
 * Runs the asset and package factory MBeans inside the test JVM and checks, through the shared
 * ServerFixture's name server, that each factory binds under its name and that a second start
 * still leaves one control thread. It also checks that stop ends that thread and that a restart
 * puts a new object in place of the stale entry. The system properties set before all tests tell
 * the services where the name server is and which local ports to use, so they must be set before
 * any service starts. Binding happens some time after start returns, so lookups are polled rather
 * than made once.
 */
package com.dormebex.acs.jmx;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;

import com.dormebex.acs.ServerFixture;
import com.quaradex.isa.AssetModule.AssetFactory;
import com.quaradex.isa.PackageModule.PackageFactory;

/** The factory services run in this JVM against the fixture's name server. */
class FactoryServiceTest {
    @TempDir
    static Path dir;
    static ServerFixture fx;

    @BeforeAll
    static void start() throws Exception {
        fx = new ServerFixture(dir);
        // The services read the name server address from this property when they start.
        System.setProperty("ORB_INIT_NS_ADDRESS", fx.nameServerAddress);
        // Each factory gets its own free port, so the two services never compete for one.
        System.setProperty("ASSET_LOCAL_PORT", "" + ServerFixture.freePort());
        System.setProperty("PACKAGE_LOCAL_PORT", "" + ServerFixture.freePort());
    }

    @AfterAll
    static void stop() {
        fx.close();
    }

    @Test
    void assetFactoryServiceStartsAndStops() throws Exception {
        AssetFactoryServiceMBean service = new AssetFactoryServiceMBean();
        service.start();
        // The repeated start must not create a second control thread; the count of exactly one
        // below checks this.
        service.start();
        // Polls because the name may not resolve yet when start returns.
        AssetFactory factory = awaitBound(fx::assetFactory);
        assertEquals("AssetFactory", factory.name());
        assertEquals(1, controlThreads("AssetFactoryControl"));
        service.stop();
        // Stop may return before the control thread has ended, so its end is awaited.
        awaitNoControlThread("AssetFactoryControl");
        // started again on the same port, the stopped factory's entry left in place: the new
        // factory takes the name, and it creates assets
        service.start();
        // awaitRebound skips the old entry, which still resolves to the stopped factory, until the
        // new factory replaces it.
        assertEquals("again", awaitRebound(fx::assetFactory, factory).createServant("again").name());
        service.stop();
        awaitNoControlThread("AssetFactoryControl");
        // stopped: an entry removed now is not bound again
        unbind("AssetFactory");
        // The pause gives any leftover rebinding time to happen before NotFound is asserted.
        Thread.sleep(4000);
        assertThrows(NotFound.class, fx::assetFactory);
    }

    @Test
    void packageFactoryServiceStartsUnbindsRebindsAndStops() throws Exception {
        PackageFactoryServiceMBean service = new PackageFactoryServiceMBean();
        // before start both do nothing
        service.unbindPackageFactoryService();
        service.rebindPackageFactoryService();
        service.start();
        PackageFactory factory = awaitBound(fx::packageFactory);
        assertEquals("PackageFactory", factory.name());
        // Unbinding takes effect at once, so no polling is needed before the NotFound check.
        service.unbindPackageFactoryService();
        assertThrows(NotFound.class, fx::packageFactory);
        // Rebinding puts back the same object, not a new one, as the equivalence check shows.
        service.rebindPackageFactoryService();
        assertTrue(fx.packageFactory()._is_equivalent(factory));
        service.stop();
        awaitNoControlThread("PackageFactoryControl");
        // After stop the old reference no longer answers, so any call on it raises a CORBA
        // SystemException.
        assertThrows(SystemException.class, factory::name);
        // started again: the new factory takes the place of the stopped factory's entry
        service.start();
        assertEquals("PackageFactory", awaitRebound(fx::packageFactory, factory).name());
        service.stop();
        awaitNoControlThread("PackageFactoryControl");
    }

    /**
     * Unlike Supplier, this lets a lambda throw checked exceptions such as NotFound, which
     * awaitBound relies on.
     */
    interface Lookup<T> {
        T get() throws Exception;
    }

    /**
     * Returns the first lookup that succeeds and retries only on NotFound, every 100 ms; once the
     * 10 s deadline has passed the last NotFound is rethrown, and any other exception ends the
     * wait at once.
     */
    private static <T> T awaitBound(Lookup<T> lookup) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return lookup.get();
            } catch (NotFound e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Waits until the name holds an object other than the stopped one. */
    private static <T extends org.omg.CORBA.Object> T awaitRebound(Lookup<T> lookup, T stopped) throws Exception {
        // Reuses awaitBound's retry by reporting the stopped object as NotFound.
        return awaitBound(() -> {
            T found = lookup.get();
            if (found._is_equivalent(stopped)) {
                throw new NotFound();
            }
            return found;
        });
    }

    private static void unbind(String name) throws Exception {
        // Removes the entry straight from the Factories.Context naming context, with kind
        // "Factory", as an outside client would.
        NamingContextHelper.narrow(fx.naming().resolve_str("Factories.Context"))
                .unbind(new NameComponent[] { new NameComponent(name, "Factory") });
    }

    /**
     * Counts live threads by the simple name of their runtime class, so control threads are found
     * by class and not by thread name.
     */
    private static long controlThreads(String className) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals(className)).count();
    }

    /**
     * Polls every 100 ms for up to 6 s, then asserts zero, so a thread still alive at the deadline
     * fails the test.
     */
    private static void awaitNoControlThread(String className) throws Exception {
        long end = System.currentTimeMillis() + 6000;
        while (controlThreads(className) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(0, controlThreads(className));
    }
}
