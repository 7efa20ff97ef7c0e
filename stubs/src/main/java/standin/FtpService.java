/*
 * Part of the stand-in controller (a device, not rebuilt): its FTP service, Apache FtpServer
 * embedded, over the same folder tree as its commands.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

/**
 * FTP on port 21 of the controller's address, for the controller's user and password, with the
 * controller's folder as its root.
 */
public class FtpService {
	public static final int PORT = 21;
	FtpServer server;
	UserManager users;

	FtpService(Device device) {
		try {
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(device.ip);
			listener.setPort(PORT);
			factory.addListener("default", listener.createListener());
			PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
			File file = File.createTempFile("standin-ftp", ".properties");
			file.deleteOnExit();
			userFactory.setFile(file);
			userFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
			users = userFactory.createUserManager();
			setUser(device);
			factory.setUserManager(users);
			server = factory.createServer();
			server.start();
		} catch (Exception e) {
			System.out.println("FTP for " + device.name + " on " + device.ip + ":" + PORT + " not started: " + e);
		}
	}

	/** The controller's user and password, as they are now. */
	void setUser(Device device) {
		try {
			BaseUser user = new BaseUser();
			user.setName(device.user);
			user.setPassword(device.password);
			user.setHomeDirectory(device.root.getAbsolutePath());
			List authorities = new ArrayList();
			authorities.add(new WritePermission());
			user.setAuthorities(authorities);
			users.save(user);
		} catch (Exception e) {
			System.out.println("FTP user for " + device.name + ": " + e);
		}
	}

	void stop() {
		if (server != null)
			server.stop();
	}
}
