// Stand-in for the maker's UI library: look and feel.
package hec.client;

public class LookAndFeel {
}
