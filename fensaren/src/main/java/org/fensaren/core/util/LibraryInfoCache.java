/*
 * Cached supplier info for one jar, with the length and modification time it was read at.
 */
package org.fensaren.core.util;

import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.io.File;

public class LibraryInfoCache {
    public Long fileLenght;
    public Long fileLastModified;
    public File file;
    public SupplierInfos supplierInfos;
}
