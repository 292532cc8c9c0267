/*
 * Tests ContinueFTP against FtpStandIn over the loopback address. Each test writes a 5000-byte
 * pattern to a local photo.jpg, connects as user "ftp", and compares the upload status and the
 * bytes under server.root. Teardown disconnects before stopping the server.
 */
package com.lanrarel.Net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanrarel.stubs.FtpStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContinueFTPTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpStandIn server;
	private ContinueFTP ftp = new ContinueFTP();
	private byte[] data = new byte[5000];
	private File local;

	@Before
	public void setUp() throws Exception {
		server = new FtpStandIn(tmp.newFolder("ftp"));
		for (int i = 0; i < data.length; i++) {
			// Multiplying by 7 gives a varied byte pattern, so data appended at the wrong offset
			// fails the array comparison.
			data[i] = (byte) (i * 7);
		}
		local = tmp.newFile("photo.jpg");
		Files.write(local.toPath(), data);
		ftp.connect("127.0.0.1", server.port, "ftp", "any");
	}

	@After
	public void tearDown() throws Exception {
		ftp.disconnect();
		server.stop();
	}

	private byte[] remote(String path) throws IOException {
		return Files.readAllBytes(new File(server.root, path).toPath());
	}

	@Test
	public void newFileThenSameFileAgain() throws Exception {
		assertEquals(UploadStatus.Upload_New_File_Success, ftp.upload(local.getPath(), "/a_1.jpg"));
		assertArrayEquals(data, remote("a_1.jpg"));
		// A second upload finds a remote file of equal size and reports File_Exits without
		// sending.
		assertEquals(UploadStatus.File_Exits, ftp.upload(local.getPath(), "/a_1.jpg"));
	}

	@Test
	public void partialRemoteFileIsResumed() throws Exception {
		// The remote file holds the first 1234 bytes, so the resume appends the other 3766 and
		// must produce the full array.
		Files.write(new File(server.root, "a_2.jpg").toPath(), Arrays.copyOf(data, 1234));
		assertEquals(UploadStatus.Upload_From_Break_Success, ftp.upload(local.getPath(), "/a_2.jpg"));
		assertArrayEquals(data, remote("a_2.jpg"));
	}

	@Test
	public void biggerRemoteFileIsReplaced() throws Exception {
		// The 9000-byte remote file is larger than the local 5000, so it is deleted and sent
		// fresh, reported as a new-file success.
		Files.write(new File(server.root, "a_3.jpg").toPath(), new byte[9000]);
		assertEquals(UploadStatus.Upload_New_File_Success, ftp.upload(local.getPath(), "/a_3.jpg"));
		assertArrayEquals(data, remote("a_3.jpg"));
	}

	@Test
	public void foldersOfTheRemotePathAreMade() throws Exception {
		// The folders x and y do not exist yet and are made on the way to the file.
		assertEquals(UploadStatus.Upload_New_File_Success, ftp.upload(local.getPath(), "/x/y/a_4.jpg"));
		assertArrayEquals(data, remote("x/y/a_4.jpg"));
	}

	@Test
	public void refusedLoginAndRefusedConnectionThrow() throws Exception {
		try {
			new ContinueFTP().connect("127.0.0.1", server.port, "someone", "pw");
			fail("login of an unknown user was accepted");
		} catch (IOException expected) {
		}
		// After the server stops, connecting to its port fails, and connect reports that as an
		// IOException.
		server.stop();
		try {
			new ContinueFTP().connect("127.0.0.1", server.port, "ftp", "pw");
			fail("a stopped server accepted a connection");
		} catch (IOException expected) {
		}
	}
}
