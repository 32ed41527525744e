// SKELETON
package hec.lang;

public class UserId {
}
