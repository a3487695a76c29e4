/* Stand-in for the maker's expression library: which libraries an ExpressionParser may call. */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.util.SuppliersClassesProvider;
import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Config {
    private List<File> externalLibraries = new ArrayList<>();
    private boolean predefinedClasses = true;
    private SupplierInfos supplierInfos;

    public Config withExternalLibraries(Collection<File> externalLibraries) {
        this.externalLibraries = new ArrayList<>(externalLibraries);
        supplierInfos = null;
        return this;
    }

    public Config withPredefinedClasses(boolean predefinedClasses) {
        this.predefinedClasses = predefinedClasses;
        supplierInfos = null;
        return this;
    }

    /**
     * The enabled libraries merged, the embedded one first; read once until the libraries change.
     */
    synchronized SupplierInfos getSupplierInfos() {
        if (supplierInfos == null) {
            SupplierInfos merged = SuppliersClassesProvider.getSupplierInfosEmbedded(predefinedClasses);
            SupplierInfos external = SuppliersClassesProvider.getSupplierInfosForFiles(externalLibraries);
            merged.funcInfos.addAll(external.funcInfos);
            merged.consInfos.addAll(external.consInfos);
            supplierInfos = merged;
        }
        return supplierInfos;
    }
}
