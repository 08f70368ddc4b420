/*
 * Starts the gateway process. It configures log4j, loads config/server.properties, creates
 * FTPGatewayImpl, starts an RMI registry on the configured port, and binds the gateway under the
 * configured service name. The static logger and properties are read by FTPGatewayImpl, so they
 * must be loaded before it is constructed.
 */
package talnovan.core;

import java.io.FileInputStream;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FTP_Gateway 
{	
	public static Logger logger = Logger.getRootLogger();
	public static Properties properties = new Properties();
	
	public static void main(String[] args)
	{
		try 
		{			
			PropertyConfigurator.configure("config/log4j.properties");
			properties.load(new FileInputStream("config/server.properties"));
	
			final String host = properties.getProperty("server-ip", "127.0.0.1");
			final int port = Integer.valueOf(properties.getProperty("server-port", "2099"));
			final String service = properties.getProperty("server-service", "elc_ftpgateway");
			
			// Set before the gateway object is exported, so its remote stubs carry this host
			// instead of an address the runtime picks.
			System.setProperty("java.rmi.server.hostname", host);
			final FTPGatewayInterface gateway = new FTPGatewayImpl();
			LocateRegistry.createRegistry(port);
			Naming.rebind("//" + host + ":" + port + "/" + service, gateway);
			logger.info("Start completed");
		}
		catch(Exception e) {
			// Any startup failure, such as a missing config file or a port already in use, is only
			// logged.
			logger.error(e);
		}
	}
}
