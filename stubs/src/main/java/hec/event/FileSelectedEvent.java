// Stand-in for the maker's UI library: file selected event.
package hec.event;

public class FileSelectedEvent extends java.util.EventObject {
}
