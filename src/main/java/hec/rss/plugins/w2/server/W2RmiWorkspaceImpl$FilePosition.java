/*
 * Pairs a split W2 input file name with its 1-based mapping position, printed as name:position.
 */
package hec.rss.plugins.w2.server;

class FilePosition
{
	private String fileName;
	int position;
	public FilePosition(String name, int pos)
	{
		fileName = name;
		position = pos;
	}
	
	@Override
	public String toString()
	{
		return new StringBuffer().append(fileName).append(":").append(position).toString();
	}

}
