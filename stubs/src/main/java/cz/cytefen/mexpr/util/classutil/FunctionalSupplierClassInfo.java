/* Stand-in for the maker's expression library: a library function, one method per number of arguments. */
package cz.cytefen.mexpr.util.classutil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FunctionalSupplierClassInfo implements Comparable<FunctionalSupplierClassInfo> {
    public String functionName;
    public String returnType = "double";
    public String functionDescription;
    public List<Method> methods = new ArrayList<>();

    public String getSyntaxesString() {
        return methods.stream().map(m -> functionName + "(" + String.join(", ", Collections.nCopies(m.getParameterCount(), "double")) + ")").collect(Collectors.joining("; "));
    }

    @Override
    public int compareTo(FunctionalSupplierClassInfo o) {
        return functionName.compareTo(o.functionName);
    }
}
