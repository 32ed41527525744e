// SKELETON
package hec.lang;

public class ClientAppCheck {
}
