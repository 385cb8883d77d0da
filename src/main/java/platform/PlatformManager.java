/*
 * Chooses a Platform implementation once, in the static initializer, and runs external commands.
 * The name comes from a system property, else from PLATFORM_NAME in /etc/os-release with quotes
 * trimmed and lower-cased, else a default. Known short names map to class names, and any other
 * name is used as a class name itself. exec2 runs a command only while the notarget property is
 * unset, collects stdout lines into output and reports success as exit status zero.
 */
package platform;

import util.log.Log;
import net.pelraro.StringUtil;
import text.QuoteTrimmer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

public abstract class PlatformManager
{
	private static final String osName = System.getProperty("os.name").toLowerCase();
	private static final Platform platform;
	private static boolean targetsEnabled;
	private static boolean gnuClasspath;

	static
	{
		targetsEnabled = (System.getProperty("jalrerio.notarget") == null);
		osName.indexOf("linux");
		platform = createPlatform();
		gnuClasspath = (System.getProperty("gnu.classpath.home.url") != null);
		if (platform != null)
		{
			System.getProperty("jalrerio.serial0", platform.serial0());
			System.getProperty("jalrerio.serial1", platform.serial1());
			System.getProperty("jalrerio.deploy", targetsEnabled? platform.deployPath(): ".");
			System.getProperty("jalrerio.config", targetsEnabled? platform.configPath(): ".");
		}
	}

	private static Platform createPlatform()
	{
		String platformName;
		String className;
		Platform platformImpl;

		if ((platformName = System.getProperty("jalrerio.platform")) == null)
		{
			Properties props;

			StringUtil.loadProperties(props = new Properties(), new File("/etc/os-release"));
			if ((platformName = QuoteTrimmer.trim(props.getProperty("PLATFORM_NAME"), "\"'")) != null)
				platformName = platformName.toLowerCase();
			else
				platformName = "hc3";
		}

		if ("hc3".equals(platformName))
			className = "com.jalrerio.hc.sys.hc3.HC3Platform";
		else if ("rc2".equals(platformName))
			className = "com.jalrerio.hc.sys.rc2.RC2Platform";
		else if ("rc1".equals(platformName))
			className = "com.jalrerio.hc.sys.rc1.RC1Platform";
		else if ("ser1".equals(platformName) ||
			 "mini2440".equals(platformName))
			className = "com.jalrerio.hc.sys.mini2440.Mini2440Platform";
		else if ("null".equals(platformName))
			className = "com.jalrerio.hc.sys.debug.NullPlatform";
		else
			className = platformName;
		// The class is loaded by reflection and must have a no-argument constructor; a failing
		// load, constructor or cast is logged and leaves the platform null.
		try
		{
			platformImpl = (Platform)Class.forName(className).newInstance();
		}
		catch(Exception e)
		{
			Log.error("Cannot create Platform implementation: " + e);
			platformImpl = null;
		}
		return platformImpl;
	}

	/**
	 * Returns false without running anything when targets are disabled; an exception from starting
	 * or reading the process is logged and also turns into false.
	 */
	public static boolean exec2(String cmdline, Vector output)
	{
		if (!targetsEnabled)
			return false;
		try
		{
			Process process;

			process = Runtime.getRuntime().exec(cmdline);
			return runProcess(process, output);
		}
		catch(Exception e)
		{
			Log.error("Error running '" + cmdline + "': " + e);
			return false;
		}
	}

	/**
	 * Reads stdout line by line until the stream ends and only then waits for the exit code, while
	 * stderr is drained on its own thread. An interrupt during the wait restores the thread's
	 * interrupt flag and returns false.
	 */
	private static boolean runProcess(Process process, Vector output) throws java.io.IOException
	{
		BufferedReader in = null;
		boolean success;
		String line;

		success = false;
		try
		{
			// stderr is drained aside, so that a child writing much to it does not block
			final InputStream err = process.getErrorStream();
			new Thread(() -> { try { err.transferTo(OutputStream.nullOutputStream()); } catch(IOException e) {} }).start();
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while((line = in.readLine()) != null)
			{
				if (output != null)
					output.addElement(line);
			}
			// Closing here and clearing in lets the finally block skip a second close after the
			// normal path.
			in.close();
			in = null;
			if (process.waitFor() == 0)
				success = true;
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e) {}
			}
			// Under GNU Classpath the process's input and error streams are also closed
			// explicitly.
			if (gnuClasspath)
			{
				try
				{
					process.getOutputStream().close();
				}
				catch(IOException e) {}
				try
				{
					process.getErrorStream().close();
				}
				catch(IOException e) {}
			}
		}
		return success;
	}
}
