// SKELETON
package hec.data;

public interface IVerticalDatum {
}
