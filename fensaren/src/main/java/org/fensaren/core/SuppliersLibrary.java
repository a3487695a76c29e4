/*
 * One library's name and supplier info, marked either embedded or backed by an external jar.
 */
package org.fensaren.core;

import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.io.File;

public class SuppliersLibrary {
    public String name;
    public SupplierInfos supplierInfos;
    public boolean embedded;
    public File externalFile;
}
