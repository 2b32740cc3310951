package com.cisco.thirdwave.conductor.clientSDK;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Test helper: starts, once per test JVM, Debian's prosody with stubs/prosody/prosody.cfg.lua
 * (c2s on 127.0.0.1:15222, domain cdt.test, pubsub on pubsub.cdt.test, fresh data under
 * target/prosody) and dnsmasq with stubs/dns/dnsmasq.conf (the SRV records, on 127.0.3.53,
 * where the pom's -Ddns.server points dnsjava). Both stop when the JVM exits.
 * Users alice (pubsub owner) and bob exist with the password {@link #PASSWORD}; addUser adds more.
 */
public class ProsodyServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 15222;
	public static final String DOMAIN = "cdt.test";
	public static final String PUBSUB = "pubsub.cdt.test";
	public static final String PASSWORD = "secret";

	private static final List<Process> processes = Collections.synchronizedList(new ArrayList<Process>());
	private static final File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
	private static final File run = new File(base, "target/prosody");

	/** Once per JVM, also when several class loaders (Robolectric's) load this class. */
	public static synchronized void start() throws Exception {
		// A system property rather than a static field: each class loader has its own statics, but
		// all of them share the JVM's properties.
		if (System.getProperty("prosody.started") != null) {
			return;
		}
		// Set before anything starts, so after a failed start later calls return at once instead
		// of trying again.
		System.setProperty("prosody.started", run.getPath());
		if (run.exists()) {
			// Reverse path order puts every child before its parent, so each directory is already
			// empty when it is deleted.
			Files.walk(run.toPath()).map(p -> p.toFile()).sorted((a, b) -> b.getPath().compareTo(a.getPath())).forEach(File::delete);
		}
		new File(run, "data").mkdirs();
		// All processes are destroyed first and then waited for, at most 5 s each, so they go down
		// in parallel.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (Process p : processes) {
				p.destroy();
			}
			for (Process p : processes) {
				try {
					p.waitFor(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}));
		// a server left by an earlier run that is still going down
		for (int i = 0; i < 50 && listening(); i++) {
			Thread.sleep(100);
		}
		processes.add(exec("dns.out", "dnsmasq", "--conf-file=" + new File(base, "stubs/dns/dnsmasq.conf"),
				"--keep-in-foreground", "--pid-file=", "--log-facility=-"));
		// Users are registered with prosodyctl on the same config and data directory before the
		// server itself runs.
		addUser("alice", PASSWORD);
		addUser("bob", PASSWORD);
		Process prosody = exec("prosody.out", "prosody", "--config", config(), "-F");
		processes.add(prosody);
		// Polls for up to 10 s (100 × 100 ms) and gives up early if prosody exits.
		for (int i = 0; i < 100 && prosody.isAlive(); i++) {
			if (listening()) {
				return;
			}
			Thread.sleep(100);
		}
		// Reached when prosody exits, or when 10 s pass without the port answering.
		throw new IllegalStateException("prosody did not start, see " + new File(run, "prosody.out"));
	}

	public static void addUser(String user, String password) throws Exception {
		Process p = exec("prosodyctl.out", "prosodyctl", "--config", config(), "register", user, DOMAIN, password);
		// waitFor blocks until prosodyctl exits; any nonzero exit code counts as failure.
		if (p.waitFor() != 0) {
			throw new IllegalStateException("prosodyctl register " + user + " failed");
		}
	}

	/** A plain Smack connection, logged in, for the other side of a test. */
	public static XMPPConnection connect(String user, String resource) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(HOST, PORT, DOMAIN));
		c.connect();
		c.login(user, PASSWORD, resource);
		return c;
	}

	/** Waits up to 5 s for what a test expects from the server; returns whether it came. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Polls 50 times at 100 ms. The check after the loop gives the answer, including when the
		// condition came true on the last wait.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	private static boolean listening() {
		// Only a TCP connect to the c2s port; a port taken by anything else also counts as
		// listening.
		try (Socket s = new Socket(HOST, PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String config() {
		return new File(base, "stubs/prosody/prosody.cfg.lua").getPath();
	}

	private static Process exec(String out, String... command) throws Exception {
		// appendTo makes repeated commands, such as each register, add to one log instead of
		// overwriting it.
		ProcessBuilder pb = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(run, out)));
		// Every command gets the same run and stubs directories through these variables.
		pb.environment().put("PROSODY_RUN", run.getPath());
		pb.environment().put("PROSODY_STUBS", new File(base, "stubs/prosody").getPath());
		return pb.start();
	}
}
