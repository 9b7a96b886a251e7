package com.dormebex.acs;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import com.quaradex.isa.AssetModule.AssetFactory;
import com.quaradex.isa.AssetModule.AssetFactoryHelper;
import com.quaradex.isa.PackageModule.PackageFactory;
import com.quaradex.isa.PackageModule.PackageFactoryHelper;

/**
 * Starts JacORB's name server and, on request, the ADI server (ADIMain) as processes of their
 * own in a fresh folder, on free loopback ports, and gives a client ORB that calls them.
 */
public class ServerFixture implements AutoCloseable {
    public final Path dir;
    public final String nameServerAddress;
    private final List<Process> processes = new ArrayList<>();
    private ORB orb;

    public ServerFixture(Path dir) throws Exception {
        this.dir = dir;
        int port = freePort();
        nameServerAddress = "corbaloc::localhost:" + port + "/StandardNS/NameServer-POA/_root";
        Files.createDirectories(dir.resolve("ns"));
        start("ns.log", List.of("-DOAPort=" + port, "-Djacorb.implname=StandardNS",
                "-Djacorb.naming.db_dir=" + dir.resolve("ns"), "org.jacorb.naming.NameServer"));
        waitForPort(port);
    }

    /** Starts ADIMain with the given system properties (each "-Dname=value") and waits for both factories. */
    public Process startAdiServer(List<String> properties) throws Exception {
        return startAdiServer(properties, "Bound AssetFactory", "Bound PackageFactory");
    }

    /** Starts ADIMain with the given system properties and waits for the given log texts. */
    public Process startAdiServer(List<String> properties, String... waitFor) throws Exception {
        List<String> args = new ArrayList<>(properties);
        args.add("-DASSET_LOCAL_PORT=" + freePort());
        args.add("-DPACKAGE_LOCAL_PORT=" + freePort());
        args.add("com.dormebex.acs.main.ADIMain");
        Process p = start("adi.log", args);
        waitForLog(waitFor);
        return p;
    }

    /** The usual start: name server address, settings file and workflow messages file in the folder. */
    public Process startAdiServer() throws Exception {
        return startAdiServer(List.of("-DORB_INIT_NS_ADDRESS=" + nameServerAddress,
                "-Dneptune.settings=" + dir.resolve("settings.json"),
                "-Dworkflow.messages=" + dir.resolve("workflow.txt")));
    }

    private Process start(String log, List<String> args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-DOAIAddr=127.0.0.1");
        cmd.addAll(args);
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(log).toFile()).start();
        processes.add(p);
        return p;
    }

    public String log() throws IOException {
        return Files.readString(dir.resolve("adi.log"), StandardCharsets.UTF_8);
    }

    public void waitForLog(String... texts) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            String log = Files.exists(dir.resolve("adi.log")) ? log() : "";
            boolean all = true;
            for (String text : texts) {
                all &= log.contains(text);
            }
            if (all) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("log lacks " + String.join(", ", texts) + ":\n" + log());
    }

    /** A client ORB with an active root POA, for servants that the client hands in. */
    public ORB orb() throws Exception {
        if (orb == null) {
            Properties props = new Properties();
            props.put("OAIAddr", "127.0.0.1");
            orb = ORB.init(new String[] { "-ORBInitRef", "NameService=" + nameServerAddress }, props);
            rootPOA().the_POAManager().activate();
        }
        return orb;
    }

    public POA rootPOA() throws Exception {
        return POAHelper.narrow(orb().resolve_initial_references("RootPOA"));
    }

    public NamingContextExt naming() throws Exception {
        return NamingContextExtHelper.narrow(orb().resolve_initial_references("NameService"));
    }

    public PackageFactory packageFactory() throws Exception {
        return PackageFactoryHelper.narrow(naming().resolve_str("Factories.Context/PackageFactory.Factory"));
    }

    public AssetFactory assetFactory() throws Exception {
        return AssetFactoryHelper.narrow(naming().resolve_str("Factories.Context/AssetFactory.Factory"));
    }

    @Override
    public void close() {
        if (orb != null) {
            orb.shutdown(false);
        }
        for (Process p : processes) {
            p.destroyForcibly();
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void waitForPort(int port) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
