// SKELETON
package hec.util;

public class SimTestConfigFile {
}
