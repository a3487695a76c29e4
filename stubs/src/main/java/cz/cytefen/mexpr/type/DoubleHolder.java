/* Stand-in for the maker's expression library: a mutable double, the variable a graph runs over. */
package cz.cytefen.mexpr.type;

public class DoubleHolder {
    public double value;
}
