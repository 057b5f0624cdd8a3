package exception;

/**
 * Raised when a board cannot be reached through the native library, for example when it is not
 * attached any more.
 */
public class IFCEException extends Exception
{
	public IFCEException(String Message)
	{
		super(Message);
	}

	public static void LogStackTrace(Exception e)
	{
		e.printStackTrace();
	}
}
