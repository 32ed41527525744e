package hec.rss.plugins.w2.model;

/**
 * This class maps a w2 output file to a PriroVan name.
 */
public class W2OutputConnection implements Cloneable
{
	private String userName; // w2 user name
	private String w2File; // w2 output file name (ex: LP1.opt)
	private String priroVanName;
	
	/**
	 * The parameters come in a different order from the fields: file, PriroVan name, then user name.
	 */
	public W2OutputConnection(String w2FileName, String priroVanModelName, String w2UserName)
	{
		this.userName=w2UserName;
		this.w2File=w2FileName;
		this.priroVanName=priroVanModelName;
	}

	/**
	 * Return the w2 output parameter name.
	 * @return the w2 output parameter name.
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Set the w2 output parameter name.
	 * @param userName
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Return the data source W2 file name.
	 * @return the data source W2 file name.
	 */
	public String getW2File()
	{
		return w2File;
	}

	/**
	 * Set the data source W2 file name.
	 * @param w2FileName The name of the w2 file.
	 */
	public void setW2File(String w2FileName)
	{
		this.w2File = w2FileName;
	}
	
	/**
	 * return the priroVan name.
	 * @return the priroVan name that is mapped to a W2 output result parameter.
	 */
	public String getPriroVanName()
	{
		return priroVanName;
	}

	/**
	 * Set the priroVan name.
	 * @param sim
	 */
	public void setPriroVanName(String sim)
	{
		this.priroVanName=sim;
	}

	/*
	 * Return a copy of this object.
	 */
	public W2OutputConnection clone()
	{
		W2OutputConnection conn=null;
		try
		{
			// Because the class implements Cloneable, the catch does not run. All fields are
			// strings, so the copy shares nothing mutable.
			conn=(W2OutputConnection)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			System.out.println("W2OutputConnection:CloneNotSupportedException "+e);
			return null;
		}

		return conn;
	}
}
