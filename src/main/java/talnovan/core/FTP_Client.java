package talnovan.core;

import java.io.FileInputStream;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FTP_Client 
{	
	public static void main(String[] args)
	{
		Logger logger = FTP_Gateway.logger;
		try 
		{			
			PropertyConfigurator.configure("config/log4j.properties");
			Properties properties = new Properties();
			properties.load(new FileInputStream("config/server.properties"));
	
			final String host = properties.getProperty("server-ip", "127.0.0.1");
			final int port = Integer.valueOf(properties.getProperty("ftpclient-port", "1099"));
			final String service = properties.getProperty("ftpclient-service", "elc_ftpclient");
			
			// Must be set before the export at the next line, so the remote reference carries this
			// address.
			System.setProperty("java.rmi.server.hostname", host);
			final FTPClientInterface client = new FTPClientImpl(properties.getProperty("ftpclient-folder", "."));
			LocateRegistry.createRegistry(port);
			Naming.rebind("//" + host + ":" + port + "/" + service, client);
			logger.info("Start completed");
		}
		catch(Exception e) {
			logger.error(e);
		}
	}
}
