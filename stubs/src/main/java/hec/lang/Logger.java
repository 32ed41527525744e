// SKELETON
package hec.lang;

public class Logger {
}
