/* Stand-in for the maker's expression library: a library constant. */
package cz.cytefen.mexpr.util.classutil;

public class ConstantSupplierClassInfo implements Comparable<ConstantSupplierClassInfo> {
    public String constantName;
    public String constantDescription;
    public Double value;

    @Override
    public int compareTo(ConstantSupplierClassInfo o) {
        return constantName.compareTo(o.constantName);
    }
}
