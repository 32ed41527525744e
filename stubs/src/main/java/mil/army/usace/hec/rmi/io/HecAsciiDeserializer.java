// Stand-in for the maker's mil.army.usace.hec.rmi.io.HecAsciiDeserializer (class of its client/server library).
package mil.army.usace.hec.rmi.io;

public class HecAsciiDeserializer
{
}
