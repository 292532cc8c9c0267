/*
 * Uploads a local file over FTP and picks up where an earlier upload stopped. connect must run
 * first: it logs in and puts the one shared FTPClient into passive, binary mode. upload splits the
 * remote path into folders and a name, and createDirectory walks into those folders, so the later
 * list, delete and store calls use only the bare name. The remote size then decides the outcome:
 * equal means done, smaller means append the missing tail, and larger means delete the remote file
 * and send the whole file again.
 */
package com.lanrarel.Net;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FTP upload that resumes a partial remote file from its size.
 */
public class ContinueFTP {
	private FTPClient mftpClient = new FTPClient();

	/**
	 * Throws when the host is unknown, the connection is refused or the login is rejected.
	 */
	public void connect(String host, int port, String user, String password) throws IOException {
		mftpClient.connect(host, port);
		// connect itself does not check the greeting code, so a refusing server is caught here and
		// the socket is closed before throwing.
		if (!FTPReply.isPositiveCompletion(mftpClient.getReplyCode())) {
			disconnect();
			throw new IOException("FTP server refused the connection");
		}
		if (!mftpClient.login(user, password)) {
			disconnect();
			throw new IOException("FTP login rejected");
		}
		mftpClient.enterLocalPassiveMode();
		// Binary type sends the bytes unchanged, so the remote size can be compared byte for byte
		// with the local length, and the resume decision depends on that comparison.
		mftpClient.setFileType(FTP.BINARY_FILE_TYPE);
	}

	public UploadStatus upload(String localPath, String remotePath) throws IOException {
		String remoteName = remotePath;
		// For "/x/y/a_4.jpg" the last slash is at index 4, so the name is "a_4.jpg" and the folder
		// path is "/x/y/". A path with no slash keeps the current working directory.
		int slash = remotePath.lastIndexOf('/');
		if (slash >= 0) {
			remoteName = remotePath.substring(slash + 1);
			if (createDirectory(remotePath.substring(0, slash + 1)) == UploadStatus.Create_Directory_Fail) {
				return UploadStatus.Create_Directory_Fail;
			}
		}
		File local = new File(localPath);
		// A bare name works here only because createDirectory has already changed into the target
		// folder.
		FTPFile[] files = mftpClient.listFiles(remoteName);
		// An empty listing, or a match that is a directory, falls through to a fresh upload from
		// offset 0.
		if (files.length == 1 && files[0].isFile()) {
			long remoteSize = files[0].getSize();
			if (remoteSize == local.length()) {
				return UploadStatus.File_Exits;
			}
			// Example: the remote file holds 1234 of 5000 bytes, so 1234 bytes are skipped and the
			// last 3766 are appended.
			if (remoteSize < local.length()) {
				return uploadFile(remoteName, local, remoteSize) ? UploadStatus.Upload_From_Break_Success
						: UploadStatus.Upload_From_Break_Failed;
			}
			// A remote file larger than the local one is removed first; if that delete fails,
			// nothing is sent.
			if (!mftpClient.deleteFile(remoteName)) {
				return UploadStatus.Delete_Remote_Faild;
			}
		}
		return uploadFile(remoteName, local, 0) ? UploadStatus.Upload_New_File_Success
				: UploadStatus.Upload_New_File_Failed;
	}

	/** Enters each folder of the path from the root, making those that are missing. */
	private UploadStatus createDirectory(String remoteDir) throws IOException {
		// An absolute path starts from the root, while a relative one starts from the current
		// directory.
		if (remoteDir.startsWith("/") && !mftpClient.changeWorkingDirectory("/")) {
			return UploadStatus.Create_Directory_Fail;
		}
		// A leading slash or a double slash yields empty segments, which are skipped. split drops
		// trailing empty strings, so "/x/y/" gives "", "x", "y".
		for (String dir : remoteDir.split("/")) {
			if (dir.length() == 0 || mftpClient.changeWorkingDirectory(dir)) {
				continue;
			}
			// The client changes into each new folder right after making it, so the next segment
			// is created inside that folder.
			if (!mftpClient.makeDirectory(dir) || !mftpClient.changeWorkingDirectory(dir)) {
				return UploadStatus.Create_Directory_Fail;
			}
		}
		return UploadStatus.Create_Directory_Success;
	}

	/** Sends the local file from the given offset, appending to what the remote file holds. */
	private boolean uploadFile(String remoteName, File local, long offset) throws IOException {
		InputStream in = new FileInputStream(local);
		try {
			if (offset > 0) {
				// The stream skips the bytes the server already holds, so only the tail goes to
				// appendFile.
				in.skip(offset);
				return mftpClient.appendFile(remoteName, in);
			}
			return mftpClient.storeFile(remoteName, in);
		} finally {
			// The stream is closed in finally, so the local file is released even when the
			// transfer throws.
			in.close();
		}
	}

	public void disconnect() throws IOException {
		// The isConnected check lets this be called after a failed connect, or twice, without a
		// call on a closed client.
		if (mftpClient.isConnected()) {
			mftpClient.disconnect();
		}
	}
}
