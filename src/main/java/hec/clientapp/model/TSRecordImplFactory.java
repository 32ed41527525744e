package hec.clientapp.model;

/**
 * Makes the time-series records of data sets, of the class the program registers (e.g. the
 * reservoir program's own record class); TSRecordImpl until one is registered.
 */
public class TSRecordImplFactory
{
	private static String _tsRecordClass = TSRecordImpl.class.getName();

	public static void setTSRecordClass(String className)
	{
		_tsRecordClass = className;
	}

	public static String getTSRecordClass()
	{
		return _tsRecordClass;
	}

	/** A record of the registered class (or className when given) for a data set. */
	public static TSRecordImpl createTSRecord(String className, TSDataSet dataSet, int index)
	{
		String cls = className == null || className.isEmpty() ? _tsRecordClass : className;
		try
		{
			return (TSRecordImpl) Class.forName(cls).getConstructor(TSDataSet.class, Integer.class).newInstance(dataSet,
					Integer.valueOf(index));
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			System.out.println("TSRecordImplFactory: can't create " + cls + ", using TSRecordImpl: " + e);
			return new TSRecordImpl(dataSet, index);
		}
	}

	public static TSRecordImpl createTSRecord(TSDataSet dataSet, int index)
	{
		return createTSRecord(null, dataSet, index);
	}
}
