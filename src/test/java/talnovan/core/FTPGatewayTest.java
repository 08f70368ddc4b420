/*
 * Integration tests covering folder listing, remote deletion, downloads and stopping, and local
 * deletion. An embedded Apache FtpServer with one user serves a temporary home folder. The gateway
 * is used both through a direct RMI lookup on port 2099 and through ContentCore. Downloads run
 * asynchronously, so results are polled with await.
 */
package talnovan.core;

import static org.junit.Assert.*;

import com.lordetor.adcenter.upload.util.ContentCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Both programs started through their mains, against an embedded FTP server on loopback.
public class FTPGatewayTest
{
	/**
	 * Class rule: one temporary folder serves all tests and is removed after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static File home;
	private static int ftpPort;
	private static FTPGatewayInterface gateway;
	private static ContentCore core;
	private static FtpStatistics statistics;

	@BeforeClass
	public static void start() throws Exception
	{
		home = folder.newFolder("home");
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the actual port is read back after start.
		listener.setPort(0);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("adcenter");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Caps downloads at 1000000 bytes per second (0 leaves uploads unlimited). The
		// 2000000-byte file in stopsRunningTransfer therefore takes about two seconds, leaving
		// time to stop it.
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(1000000, 0)));
		serverFactory.getUserManager().save(user);
		DefaultFtpServer server = (DefaultFtpServer) serverFactory.createServer();
		server.start();
		// Used to check that connections are closed again.
		statistics = server.getServerContext().getFtpStatistics();
		ftpPort = serverFactory.getListener("default").getPort();

		// Both mains return after binding, leaving their RMI objects exported in this JVM.
		FTP_Client.main(new String[0]);
		FTP_Gateway.main(new String[0]);
		// Port and name must match the gateway's configuration.
		gateway = (FTPGatewayInterface) Naming.lookup("rmi://localhost:2099/elc_ftpgateway");
		core = new ContentCore("localhost", 2099, "elc_ftpgateway");
	}

	private static File remote(String name, String text) throws Exception
	{
		File file = new File(home, name);
		// Creates folders named in the path, such as "list".
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private static FTPServerStruct server(String password, String remote_file)
	{
		return new FTPServerStruct("127.0.0.1", ftpPort, "adcenter", password, remote_file);
	}

	private static void await(Callable<Boolean> condition) throws Exception
	{
		// Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
		// fails the test.
		for(int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	private static String xml(String src_file, String local_file)
	{
		// Request XML in the form ContentCore.download reads, with the test user's credentials and
		// a timeout of 10.
		return "<transfer><server_ftp>127.0.0.1</server_ftp><server_port>" + ftpPort + "</server_port>"
				+ "<serveruserftp>adcenter</serveruserftp><serverpassftp>secret</serverpassftp>"
				+ "<src_file>" + src_file + "</src_file><desc_host>localhost</desc_host>"
				+ "<local_file>" + local_file + "</local_file><timeout>10</timeout></transfer>";
	}

	@Test
	public void gatewayIsBound() throws Exception
	{
		assertTrue(Arrays.asList(LocateRegistry.getRegistry(2099).list()).contains("elc_ftpgateway"));
	}

	@Test
	public void listsFolder() throws Exception
	{
		remote("list/a.txt", "abc");
		new File(home, "list/sub").mkdir();
		FileStruct[] files = gateway.getFileList(server("secret", "/list"));
		assertEquals(2, files.length);
		Arrays.sort(files, (x, y) -> x.getName().compareTo(y.getName()));
		assertEquals("a.txt", files[0].getName());
		assertEquals(0, files[0].getType());
		assertEquals(3, files[0].getSize());
		assertEquals("sub", files[1].getName());
		assertEquals(1, files[1].getType());
		assertNull(gateway.getFileList(server("wrong", "/list")));
	}

	@Test
	public void deletesRemoteFile() throws Exception
	{
		File file = remote("delete.txt", "x");
		int connections = statistics.getCurrentConnectionNumber();
		assertTrue(gateway.deleteFile(server("secret", "/delete.txt")));
		assertFalse(file.exists());
		assertFalse(gateway.deleteFile(server("secret", "/delete.txt")));
		// Waits until the server's connection count falls back to its starting value, showing
		// deleteFile closed its connections.
		await(() -> statistics.getCurrentConnectionNumber() <= connections);
	}

	@Test
	public void downloadsThroughAgent() throws Exception
	{
		byte[] content = new byte[200000];
		// Fixed seed, so the content is the same on every run.
		new java.util.Random(1).nextBytes(content);
		Files.write(new File(home, "movie.mp4").toPath(), content);
		File local = new File("target", "movie.mp4");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Stdout is captured around the call to check that the password is never printed.
		System.setOut(new PrintStream(printed));
		UUID id = core.download(xml("/movie.mp4", local.getPath()));
		System.setOut(stdout);
		assertFalse(printed.toString().contains("secret"));
		await(() -> gateway.getStatus(id) == FTPServerStruct.STATUS_COMPLETED);
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
		assertEquals(content.length, core.fileSize(id));
		assertEquals(content.length, core.transfered(id));

		// Fails before any byte arrives, so the agent reports STATUS_NONE.
		UUID missing = core.download(xml("/missing.mp4", "target/missing.mp4"));
		Thread.sleep(1000);
		assertEquals(FTPServerStruct.STATUS_NONE, gateway.getStatus(missing));

		// A socket that never replies: the connect waits for a greeting, so the status stays
		// transferring. Closing the socket makes it fail with no bytes, giving NONE.
		ServerSocket silent = new ServerSocket(0);
		UUID waiting = gateway.download(new FTPServerStruct("127.0.0.1", silent.getLocalPort(), "adcenter", "secret", "/movie.mp4"), "localhost", "target/waiting.mp4", 10);
		Thread.sleep(500);
		assertEquals(FTPServerStruct.STATUS_TRANSFERING, gateway.getStatus(waiting));
		silent.close();
		await(() -> gateway.getStatus(waiting) == FTPServerStruct.STATUS_NONE);

		File outside = new File(folder.getRoot(), "outside.mp4");
		// A local path outside the agent's folder is refused with null, and nothing is written.
		assertNull(core.download(xml("/movie.mp4", outside.getPath())));
		assertFalse(outside.exists());
	}

	@Test
	public void removesAfterDownload() throws Exception
	{
		File file = remote("once.txt", "once");
		FTPServerStruct src = server("secret", "/once.txt");
		src.remove_after_download = true;
		File local = new File("target", "once.txt");
		UUID id = gateway.download(src, "localhost", local.getPath(), 10);
		// Waits for both conditions, because the remote delete only follows completion.
		await(() -> gateway.getStatus(id) == FTPServerStruct.STATUS_COMPLETED && !file.exists());
		assertEquals("once", new String(Files.readAllBytes(local.toPath())));
	}

	@Test
	public void stopsRunningTransfer() throws Exception
	{
		Files.write(new File(home, "stop.bin").toPath(), new byte[2000000]);
		// Looked up directly on 1099 to read the status the gateway no longer reports after the
		// stop.
		FTPClientInterface agent = (FTPClientInterface) Naming.lookup("rmi://localhost:1099/elc_ftpclient");
		UUID id = gateway.download(server("secret", "/stop.bin"), "localhost", "target/stop.bin", 10);
		await(() -> gateway.transfered(id) > 0);
		assertTrue(gateway.StopUrl(id));
		await(() -> agent.getStatus(id) == FTPServerStruct.STATUS_NOT_COMPLETED);
		assertTrue(agent.transfered(id) < 2000000);
		// After a stop, the gateway reports the id as unknown with zero counts.
		assertEquals(FTPServerStruct.STATUS_NOT_EXIST, gateway.getStatus(id));
		assertEquals(0, gateway.transfered(id));
		assertEquals(0, gateway.fileSize(id));
		assertFalse(gateway.StopUrl(UUID.randomUUID()));
	}

	@Test
	public void deletesFileOnAgentHost() throws Exception
	{
		File file = new File("target", "agent.txt");
		file.createNewFile();
		assertTrue(core.deleteFile("localhost", file.getPath()));
		assertFalse(file.exists());
		// The second delete fails because the file is already gone. A file outside the agent's
		// folder is refused and kept.
		assertFalse(core.deleteFile("localhost", file.getPath()));
		File outside = folder.newFile("outside.txt");
		assertFalse(core.deleteFile("localhost", outside.getPath()));
		assertTrue(outside.exists());
	}
}
