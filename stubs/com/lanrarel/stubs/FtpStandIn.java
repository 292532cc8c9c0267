/*
 * Stand-in for the photo site's FTP upload server, which can't be had here: Apache FtpServer on
 * a free port of 127.0.0.1 over one folder. It lets in the user "ftp" as an anonymous upload
 * account, whatever password comes, and no one else.
 */
package com.lanrarel.stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Arrays;

public class FtpStandIn implements UserManager {
	public static final String USER = "ftp";

	public final File root;
	public final int port;
	private final FtpServer server;

	public FtpStandIn(File root) throws FtpException {
		this.root = root;
		root.mkdirs();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		Listener listener = listenerFactory.createListener();
		serverFactory.addListener("default", listener);
		serverFactory.setUserManager(this);
		server = serverFactory.createServer();
		server.start();
		port = listener.getPort();
	}

	public void stop() {
		server.stop();
	}

	@Override
	public User getUserByName(String name) {
		if (!USER.equals(name)) {
			return null;
		}
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
		return user;
	}

	@Override
	public User authenticate(Authentication authentication) throws AuthenticationFailedException {
		if (authentication instanceof UsernamePasswordAuthentication
				&& USER.equals(((UsernamePasswordAuthentication) authentication).getUsername())) {
			return getUserByName(USER);
		}
		throw new AuthenticationFailedException("only " + USER + " may upload");
	}

	@Override
	public String[] getAllUserNames() {
		return new String[] { USER };
	}

	@Override
	public void delete(String name) {
	}

	@Override
	public void save(User user) {
	}

	@Override
	public boolean doesExist(String name) {
		return USER.equals(name);
	}

	@Override
	public String getAdminName() {
		return USER;
	}

	@Override
	public boolean isAdmin(String name) {
		return false;
	}
}
