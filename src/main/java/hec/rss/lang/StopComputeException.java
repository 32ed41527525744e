package hec.rss.lang;

/**
 * Raised by a state variable's script to halt the compute; the message tells why.
 */
public class StopComputeException extends RuntimeException
{
	public StopComputeException(String message)
	{
		super(message);
	}
}
