/*
 * Stand-in for the maker's expression library: reads the functions and constants of libraries. Its
 * format is its own: each public class gives its public static methods that take and return double as
 * functions, and its public static final double fields as constants. The embedded library is
 * java.lang.Math read the same way.
 */
package cz.cytefen.mexpr.util;

import cz.cytefen.mexpr.util.classutil.ConstantSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.FunctionalSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SuppliersClassesProvider {

    public static SupplierInfos getSupplierInfosEmbedded(boolean withPredefined) {
        SupplierInfos supplierInfos = new SupplierInfos();
        if (withPredefined) {
            readClass(Math.class, supplierInfos);
        }
        return supplierInfos;
    }

    public static SupplierInfos getSupplierInfosForFiles(List<File> files) {
        SupplierInfos supplierInfos = new SupplierInfos();
        for (File file : files) {
            try (JarFile jarFile = new JarFile(file)) {
                ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, SuppliersClassesProvider.class.getClassLoader());
                for (JarEntry entry : Collections.list(jarFile.entries())) {
                    String name = entry.getName();
                    if (name.endsWith(".class") && !name.contains("$") && !name.endsWith("module-info.class")) {
                        try {
                            readClass(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true, loader), supplierInfos);
                        } catch (ClassNotFoundException | LinkageError e) {
                            // a class that doesn't load supplies nothing
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to read library " + file, e);
            }
        }
        return supplierInfos;
    }

    private static void readClass(Class<?> clazz, SupplierInfos supplierInfos) {
        if (!Modifier.isPublic(clazz.getModifiers())) {
            return;
        }
        for (Method method : clazz.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == double.class
                    && Arrays.stream(method.getParameterTypes()).allMatch(type -> type == double.class)) {
                FunctionalSupplierClassInfo info = supplierInfos.funcInfos.stream()
                        .filter(i -> i.functionName.equals(method.getName())).findFirst().orElse(null);
                if (info == null) {
                    info = new FunctionalSupplierClassInfo();
                    info.functionName = method.getName();
                    info.functionDescription = clazz.getName() + "." + method.getName();
                    supplierInfos.funcInfos.add(info);
                }
                info.methods.add(method);
            }
        }
        for (Field field : clazz.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == double.class) {
                ConstantSupplierClassInfo info = new ConstantSupplierClassInfo();
                info.constantName = field.getName();
                try {
                    info.value = field.getDouble(null);
                } catch (IllegalAccessException e) {
                    continue;
                }
                info.constantDescription = clazz.getName() + "." + field.getName() + " = " + info.value;
                supplierInfos.consInfos.add(info);
            }
        }
    }
}
