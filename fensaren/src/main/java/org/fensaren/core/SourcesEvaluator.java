/*
 * Turns source text into evaluated expression results and describes the supplier libraries that
 * text can use. Sources are joined and handed to MFileParser, whose includes are resolved to local
 * jar files and merged with jars from the ext-lib folder. Includes given as http or https URLs are
 * downloaded into a libcache folder under the base directory. parseAll pushes those libraries and
 * the predefined-classes flag into one shared Config, then builds an ExpressionParser for each
 * expression, and evaluateAllParsed runs them in order. extractLibraryInfos lists the embedded
 * library plus one entry per jar, caching supplier info between calls. The two synchronized
 * methods share the Config, the last-seen settings and the caches.
 */
package org.fensaren.core;

import cz.cytefen.file.PathUtil;
import cz.cytefen.http.HttpIOException;
import cz.cytefen.mexpr.Config;
import cz.cytefen.mexpr.ExpressionParser;
import cz.cytefen.mexpr.exception.ParseExpressionException;
import cz.cytefen.mexpr.exception.run.EvaluateException;
import cz.cytefen.mexpr.util.SuppliersClassesProvider;
import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.fensaren.core.exception.UnableEvaluateException;
import org.fensaren.core.exception.UnableParseException;
import org.fensaren.core.exception.UnableReadFileException;
import org.fensaren.core.util.Download;
import org.fensaren.core.util.ExpressionAndResult;
import org.fensaren.core.util.LibraryInfoCache;
import org.fensaren.sourcefile.MFileParser;
import org.fensaren.util.PathsUtil;

public class SourcesEvaluator {
    /**
     * Subfolder of the base directory where downloaded include jars are stored and looked up by
     * file name.
     */
    private static final String LIBCACHE_DIR = "libcache";
    /**
     * Downloads go through a proxy only when both this host and the port are set.
     */
    private String proxyHost;
    private Integer proxyPort;
    private File baseDirectory;
    /**
     * Folder under the base directory whose .jar files are added to every library set; null turns
     * this off.
     */
    private String extLibDir = "ext-lib";
    /**
     * Shared across calls; parseAll changes it only when the library set or the predefined flag
     * differs from the last call, so parsers built in one call get the same settings.
     */
    private Config config = new Config();
    /**
     * Libraries last pushed into config. It starts empty, so a first call that finds no libraries
     * makes no withExternalLibraries call at all.
     */
    private Collection<File> lastLibraries = new ArrayList<>();
    /**
     * Last predefined-off flag pushed into config. It starts false, so config is only touched once
     * a source turns predefined classes off, or back on afterwards.
     */
    private boolean lastWithoutPredefined;
    /**
     * Embedded supplier info, cached once per predefined setting and filled lazily by
     * extractLibraryInfos.
     */
    private SupplierInfos supplierInfosEmbeddedPredCache;
    private SupplierInfos supplierInfosEmbeddedWithoutPredCache;
    /**
     * Supplier info per jar, reused while the jar's length and modification time stay the same.
     */
    private Map<File, LibraryInfoCache> libsCaches = new HashMap<>();
    
    public SourcesEvaluator(File baseDirectory) {
        this.baseDirectory = baseDirectory;
    }
    
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }
    
    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }
    
    public void setExtLibDir(String extLibDir) {
        this.extLibDir = extLibDir;
    }

    /**
     * Parses everything first, so a parse error stops the run before any expression is evaluated.
     */
    public List<ExpressionAndResult> evaluateAll(List<String> sources) throws UnableReadFileException, UnableParseException, UnableEvaluateException {
        return evaluateAllParsed(parseAll(sources));
    }
    
    /**
     * Evaluates in list order and stops at the first failure, wrapping it with the failing
     * expression text; results computed before it are not returned.
     */
    public List<ExpressionAndResult> evaluateAllParsed(List<ParsedExpression> parses) throws UnableReadFileException, UnableParseException, UnableEvaluateException {
        List<ExpressionAndResult> resultObjects = new ArrayList<>();
        for (ParsedExpression parsedExpression : parses) {
            try {
                resultObjects.add(new ExpressionAndResult(parsedExpression.expression, parsedExpression.expressionParser.evaluate()));
            } catch (EvaluateException e) {
                throw new UnableEvaluateException("Unable to evaluate expression '" + parsedExpression.expression + "'", e);
            }
        }
        return resultObjects;
    }

    /**
     * Config must hold the libraries and the predefined flag before the ExpressionParsers are
     * built with it, which is why both updates come first. The defs map from the sources is passed
     * to every parser.
     */
    public synchronized List<ParsedExpression> parseAll(List<String> sources) throws UnableReadFileException, UnableParseException {        
        MFileParser mFileParser = createMFileParser(sources);
        
        Collection<File> libraries = getIncludingLibraries(mFileParser.getIncludes());
        // Include libraries come first, then ext-lib jars.
        libraries.addAll(getExtLibDirLibraries());

        // Compared without regard to order, so listing the same jars in another order does not
        // reconfigure.
        if (!libsEqual(libraries, lastLibraries)) {
            config.withExternalLibraries(libraries);
            lastLibraries = libraries;
        }

        if (mFileParser.isWithoutPredefined() != lastWithoutPredefined) {
            config.withPredefinedClasses(!mFileParser.isWithoutPredefined());
            lastWithoutPredefined = mFileParser.isWithoutPredefined();
        }
                
        List<String> expressions = mFileParser.getExpressions();
        Map<String, Object> defsMap = mFileParser.getDefsMap();

        List<ParsedExpression> resultObjects = new ArrayList<>();
        // The first expression that fails to parse aborts the whole call with an
        // UnableParseException naming it.
        for (String expression : expressions) {
            try {
                ExpressionParser expressionParser = new ExpressionParser(expression, defsMap, config);
                resultObjects.add(new ParsedExpression(expression, expressionParser));
            } catch (ParseExpressionException e) {
                throw new UnableParseException("Unable to parse expression '" + expression + "'", e);
            }
        }
        return resultObjects;
    }
    
    /**
     * True when sizes match and every file of the first is in the second, so [a.jar, b.jar] equals
     * [b.jar, a.jar] but not [a.jar, c.jar].
     */
    private static boolean libsEqual(Collection<File> libraries1, Collection<File> libraries2) {
        if (libraries1.size() != libraries2.size()) {
            return false;
        }
        for (File file1 : libraries1) {
            if (!libraries2.contains(file1)) {
                return false;
            }
        }
        return true;
    }

    private Collection<File> getExtLibDirLibraries() {
        List<File> files = new ArrayList<>();
        // A null ext-lib setting or a folder that is not a directory yields an empty list.
        if (extLibDir == null) {
            return files;
        }
        File libDir = new File(baseDirectory, extLibDir);
        if (libDir.isDirectory()) {
            // Only entries whose names end in .jar are taken; subfolders are not searched.
            File[] jars = libDir.listFiles(new FileFilter() {                
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".jar");
                }
            });
            files = Arrays.asList(jars);
        }
        return files;
    }

    private Collection<File> getIncludingLibraries(List<String> includes) throws UnableReadFileException {
        String libcacheDir = Paths.get(baseDirectory.toString(), LIBCACHE_DIR).toString();
        // Created up front so downloads have a target folder.
        new File(libcacheDir).mkdirs();
        List<File> files = new ArrayList<>();
        for (String url : includes) {
            String protocol = PathsUtil.getProtocol(url);
            // Any protocol starting with file falls through to the local branch below.
            if (protocol != null && !protocol.startsWith("file")) {
                if ("http".equals(protocol) || "https".equals(protocol)) {
                    String name = PathUtil.getLastPartFromPath(url);
                    Path path = Paths.get(baseDirectory.toString(), LIBCACHE_DIR, name);
                    // A cached file with the same name is reused without network access, so a
                    // changed remote jar is not fetched again.
                    if (Files.isRegularFile(path)) {
                        files.add(path.toFile());
                    } else {
                        try {
                            Download.download(url, libcacheDir, proxyHost, proxyPort);
                            files.add(path.toFile());
                            // A companion sources jar is fetched on a best-effort basis; any
                            // failure there is ignored and does not affect the main jar.
                            String sourceUrl = toSourceUrl(url);
                            try {
                                Download.download(sourceUrl, libcacheDir, proxyHost, proxyPort);
                            } catch (Exception e) {
                                // error while downloading source lib is non critical
                            }
                        } catch (HttpIOException | IOException e) {
                            throw new UnableReadFileException("Unable to download " + url, e);
                        }
                    }
                } else {
                    throw new UnableReadFileException("Unknown protocol " + protocol + " for include " + url);
                }
            } else {
                if (protocol != null && protocol.startsWith("file")) {
                    url = url.substring("file://".length());
                }
                File file = new File(url);
                if (!file.exists()) {
                    throw new UnableReadFileException("File '" + file + "' doesn't exist");
                }
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Inserts -sources between the name and suffix parts returned by PathUtil. For a jar whose
     * name splits into lib-1.10 and .jar, the result is the same folder plus lib-1.10-sources.jar.
     */
    private static String toSourceUrl(String url) {
        String[] nameAndSuffixOrEmpty = PathUtil.getNameAndSuffixOrEmpty(url);
        String name = nameAndSuffixOrEmpty[0] + "-sources" + nameAndSuffixOrEmpty[1];
        String pathWithoutFilename = PathUtil.getPathWithoutFilename(url);
        return pathWithoutFilename + "/" + name;
    }

    private MFileParser createMFileParser(List<String> sources) throws UnableReadFileException {
        // Sources are joined with newlines into one text, so MFileParser sees the includes and
        // defs of all of them together.
        String content = sources.stream().collect(Collectors.joining("\n"));        
        return new MFileParser(content);
    }
    
    /**
     * Reports the embedded Basic library first, then one entry per include or ext-lib jar, in the
     * same order parseAll uses. It resolves and may download includes, but does not change config.
     */
    public synchronized List<SuppliersLibrary> extractLibraryInfos(List<String> sources) throws UnableReadFileException {
        MFileParser mFileParser = createMFileParser(sources);
        
        Collection<File> libraries = getIncludingLibraries(mFileParser.getIncludes());
        libraries.addAll(getExtLibDirLibraries());
        List<SuppliersLibrary> infos = new ArrayList<>();
                
        SupplierInfos supplierInfosEmbedded = null;
        // The embedded info depends on the predefined setting, so each variant has its own cache
        // and is built at most once per evaluator.
        if (mFileParser.isWithoutPredefined()) {
            if (supplierInfosEmbeddedWithoutPredCache == null) {
                supplierInfosEmbedded = SuppliersClassesProvider.getSupplierInfosEmbedded(false);
                supplierInfosEmbeddedWithoutPredCache = supplierInfosEmbedded;
            } else {
                supplierInfosEmbedded = supplierInfosEmbeddedWithoutPredCache;
            }
        } else {
            if (supplierInfosEmbeddedPredCache == null) {
                supplierInfosEmbedded = SuppliersClassesProvider.getSupplierInfosEmbedded(true);
                supplierInfosEmbeddedPredCache = supplierInfosEmbedded;
            } else {
                supplierInfosEmbedded = supplierInfosEmbeddedPredCache;
            }
        }
        
        SuppliersLibrary infoEmb = new SuppliersLibrary();
        infoEmb.embedded = true;
        infoEmb.name = "Basic";
        infoEmb.supplierInfos = supplierInfosEmbedded;
        infos.add(infoEmb);
                
        for (File file : libraries) {
            LibraryInfoCache libraryInfoCache = libsCaches.get(file);
            // A cached entry is dropped when the jar's length or modification time differs; it is
            // then rebuilt and replaces the old map entry.
            if (libraryInfoCache != null && (file.length() != libraryInfoCache.fileLenght || file.lastModified() != libraryInfoCache.fileLastModified)) {
                libraryInfoCache = null; // file changed
            }
            
            SupplierInfos supplierInfos;
            
            if (libraryInfoCache == null) {
                // Each jar is scanned on its own so that its supplier info can be cached per file.
                supplierInfos = SuppliersClassesProvider.getSupplierInfosForFiles(List.of(file));
                libraryInfoCache = new LibraryInfoCache();
                libraryInfoCache.fileLenght = file.length();
                libraryInfoCache.fileLastModified = file.lastModified();
                libraryInfoCache.file = file;
                libraryInfoCache.supplierInfos = supplierInfos;
                libsCaches.put(file, libraryInfoCache);
            } else {
                supplierInfos = libraryInfoCache.supplierInfos;
            }
            SuppliersLibrary info = new SuppliersLibrary();
            info.embedded = false;
            // The display name is the file name without its suffix part, so a file split into
            // lib-1.10 and .jar is shown as lib-1.10.
            String path = PathUtil.getLastPartFromPath(file.toString());
            String[] nameAndSuffix = PathUtil.getNameAndSuffixOrEmpty(path);
            info.name = nameAndSuffix[0];
            info.supplierInfos = supplierInfos;
            info.externalFile = file;
            infos.add(info);
        }
        return infos;
    }    
}
