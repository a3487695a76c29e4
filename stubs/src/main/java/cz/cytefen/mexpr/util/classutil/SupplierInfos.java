/* Stand-in for the maker's expression library: the functions and constants of a library. */
package cz.cytefen.mexpr.util.classutil;

import java.util.ArrayList;
import java.util.List;

public class SupplierInfos {
    public List<FunctionalSupplierClassInfo> funcInfos = new ArrayList<>();
    public List<ConstantSupplierClassInfo> consInfos = new ArrayList<>();
}
