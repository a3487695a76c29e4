/*
 * Tests SourcesEvaluator on source texts: turning a list of texts into expression and result
 * pairs, and the exception raised for each kind of failure. It also checks how an interrupted
 * thread stops an evaluation and what MFileParser.main prints. The last test loads supplier
 * classes from jars in four places: an ext-lib folder, an @include of a path, one of a file URL,
 * and one of an http URL served by a local HttpServer. The jars helper compiles small classes with
 * the system Java compiler and packs each class into its own jar.
 */
package org.fensaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cz.cytefen.http.HttpIOException;
import cz.cytefen.mexpr.exception.ParseExpressionException;
import cz.cytefen.mexpr.exception.run.EvalInterruptedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.fensaren.core.exception.UnableEvaluateException;
import org.fensaren.core.exception.UnableParseException;
import org.fensaren.core.exception.UnableReadFileException;
import org.fensaren.core.util.ExpressionAndResult;
import org.fensaren.sourcefile.InvalidFileException;
import org.fensaren.sourcefile.MFileParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourcesEvaluatorTest {
	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards; it is passed to
	 * each SourcesEvaluator as its folder.
	 */
	@TempDir
	Path dir;

	/**
	 * Evaluates a single text and keeps only the results, so a test can compare them with a plain
	 * list of values.
	 */
	List<Object> results(SourcesEvaluator evaluator, String text) throws Exception {
		return evaluator.evaluateAll(List.of(text)).stream().map(r -> r.result).collect(Collectors.toList());
	}

	@Test
	void evaluateAllGivesEachExpressionWithItsResult() throws Exception {
		// Definitions such as "x: 5" give no entry, and x is used on the first line before it is
		// defined. The indented line continues f's body, ";" splits two expressions, and "#"
		// starts a comment except inside a string. For example 1 / x = 1 / 5 = 0.2 and f(3, 4) =
		// sqrt(9 + 16) = 5.0.
		List<ExpressionAndResult> results = new SourcesEvaluator(dir.toFile()).evaluateAll(List.of(
				"1 / x # x comes later; no split here\nx: 5\nf(a, b): sqrt(a ^ 2 +\n  b ^ 2)\nf(3, 4); \"a;#text\"",
				"-2 ^ 2 + 2 ^ 3 ^ 2 - 1.5E1 * 2 / 3\nmax(PI, 3) - PI"));
		assertEquals(List.of("1 / x", "f(3, 4)", "\"a;#text\"", "-2 ^ 2 + 2 ^ 3 ^ 2 - 1.5E1 * 2 / 3", "max(PI, 3) - PI"),
				results.stream().map(r -> r.expression).toList());
		// Worked: -2 ^ 2 = -4 because power binds tighter than unary minus, and 2 ^ 3 ^ 2 = 2 ^ 9
		// = 512 because power groups to the right. Then 1.5E1 * 2 / 3 = 10, so -4 + 512 - 10 =
		// 498.0, and max(PI, 3) - PI = 0.0.
		assertEquals(List.of(0.2, 5.0, "a;#text", 498.0, 0.0), results.stream().map(r -> r.result).toList());
	}

	@Test
	void aUserFunctionOverridesAPredefinedOne() throws Exception {
		// The user's sqrt(a) = a * 10 is used instead of the predefined square root, so sqrt(2)
		// gives 20.0.
		assertEquals(List.of(20.0), results(new SourcesEvaluator(dir.toFile()), "sqrt(a): a * 10\nsqrt(2)"));
	}

	@Test
	void failuresAreReportedByKind() {
		SourcesEvaluator evaluator = new SourcesEvaluator(dir.toFile());
		// A definition whose left side is not a name, and an unknown directive, are rejected as
		// invalid file structure rather than as expression syntax.
		assertThrows(InvalidFileException.class, () -> evaluator.evaluateAll(List.of("1 + 2: 3")));
		assertThrows(InvalidFileException.class, () -> evaluator.evaluateAll(List.of("@unknown")));
		// Each syntax error comes out as UnableParseException wrapping the expression parser's own
		// exception. The text is the assertion message, so a failing case names itself.
		for (String text : List.of("sqrt(", "1 +* 2", "(1", "1 $ 2")) {
			UnableParseException e = assertThrows(UnableParseException.class, () -> evaluator.evaluateAll(List.of(text)), text);
			assertInstanceOf(ParseExpressionException.class, e.getCause());
		}
		// These texts fail only when evaluated: @wp removes the predefined sqrt, y is never
		// defined, max and f get the wrong number of arguments, and a string is multiplied.
		for (String text : List.of("@wp\nsqrt(4)", "y + 1", "max(1)", "f(x): x\nf(1, 2)", "\"a\" * 2")) {
			assertThrows(UnableEvaluateException.class, () -> evaluator.evaluateAll(List.of(text)), text);
		}
		// A missing include file fails with this exact message before anything is evaluated.
		UnableReadFileException e = assertThrows(UnableReadFileException.class, () -> evaluator.evaluateAll(List.of("@include /no/lib.jar\n1")));
		assertEquals("File '/no/lib.jar' doesn't exist", e.getMessage());
	}

	@Test
	void anInterruptedThreadStopsTheEvaluation() throws Exception {
		// parseAll parses without evaluating, so the interrupt can be set between parsing and
		// evaluate().
		List<ParsedExpression> parsed = new SourcesEvaluator(dir.toFile()).parseAll(List.of("f(x): x + 1\nf(1)"));
		Thread.currentThread().interrupt();
		try {
			assertThrows(EvalInterruptedException.class, () -> parsed.get(0).expressionParser.evaluate());
		} finally {
			// Clears the interrupt flag so that it can't reach later tests run on the same thread.
			Thread.interrupted();
		}
	}

	@Test
	void mainPrintsTheResultsOfItsSample() {
		// Captures System.out; the finally block restores it even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MFileParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Only the tail is checked: after the separator, each line reads "<expression> is
		// <result>", and a string result keeps its quotes.
		assertTrue(printed.toString().endsWith("=====\n\"text;\" is text;\nf(y) is 105.0\n"), printed.toString());
	}

	/** One jar per name, its class supplying nameTwice(a) and the constant NAME, 21. */
	static void jars(Path dir, Path... jars) throws IOException {
		// All the sources compile together into one classes folder. Each class is named after its
		// jar without ".jar", so "Web.jar" holds class Web with webTwice(a) = 2a and WEB = 21.
		Path classes = Files.createDirectories(dir.resolve("classes"));
		List<String> args = new ArrayList<>(List.of("-d", classes.toString()));
		for (Path jar : jars) {
			String name = jar.getFileName().toString().replace(".jar", "");
			Path source = classes.resolve(name + ".java");
			Files.writeString(source, "public class " + name + " { public static double " + name.toLowerCase()
					+ "Twice(double a) { return 2 * a; } public static final double " + name.toUpperCase() + " = 21; }");
			args.add(source.toString());
		}
		// With null streams the compiler uses the defaults and returns 0 on success, so a compile
		// error stops the test here.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		for (Path jar : jars) {
			// The classes have no package, so each class file goes at the jar's root under its
			// simple name.
			String name = jar.getFileName().toString().replace(".jar", ".class");
			// Folders such as app/ext-lib don't exist yet and must be created before the jar is
			// written.
			Files.createDirectories(jar.getParent());
			try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file)) {
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(classes.resolve(name)));
			}
		}
	}

	@Test
	void librariesFromExtLibIncludesAndHttpAreCalledAndListed() throws Exception {
		// Ext.jar is placed in app/ext-lib and is found without an include, because the
		// evaluator's folder is app. The other three jars are reached through @include lines.
		Path web = dir.resolve("served/Web.jar");
		Path path = dir.resolve("inc/Path.jar");
		Path url = dir.resolve("inc/Url.jar");
		jars(dir, dir.resolve("app/ext-lib/Ext.jar"), path, url, web);
		// The handler runs on the server's threads while the test reads the list, hence a
		// thread-safe list.
		List<String> requests = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port on loopback; the real port is read back from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			boolean found = exchange.getRequestURI().getPath().equals("/libs/Web.jar");
			// A length of -1 sends no body, so every path but /libs/Web.jar gets an empty 404.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? Files.size(web) : -1);
			if (found) {
				Files.copy(web, exchange.getResponseBody());
			}
			exchange.close();
		});
		server.start();
		try {
			String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/libs/";
			String text = "@include " + path + "\n@include file://" + url + "\n@include " + base + "Web.jar\n"
					+ "extTwice(1) + EXT + pathTwice(1) + PATH + urlTwice(1) + URL + webTwice(1) + WEB";
			SourcesEvaluator evaluator = new SourcesEvaluator(dir.resolve("app").toFile());
			// Each library adds xTwice(1) = 2 plus its constant 21, that is 23, and four libraries
			// give 92.0.
			assertEquals(List.of(92.0), results(evaluator, text));
			// Besides the jar, the evaluator asks for a "-sources" jar beside it; that request
			// gets a 404 and evaluation still succeeds.
			assertEquals(List.of("/libs/Web.jar", "/libs/Web-sources.jar"), requests);
			// A downloaded jar is kept under app/libcache.
			assertTrue(Files.isRegularFile(dir.resolve("app/libcache/Web.jar")));
			// A new evaluator on the same folder uses the cached jar, so the server gets no new
			// requests.
			assertEquals(List.of(92.0), results(new SourcesEvaluator(dir.resolve("app").toFile()), text));
			assertEquals(2, requests.size());

			List<SuppliersLibrary> libraries = evaluator.extractLibraryInfos(List.of(text));
			// Order: the predefined Basic library first, then the includes in text order, and the
			// ext-lib jars last.
			assertEquals(List.of("Basic", "Path", "Url", "Web", "Ext"), libraries.stream().map(l -> l.name).toList());
			assertEquals("webTwice", libraries.get(3).supplierInfos.funcInfos.get(0).functionName);
			assertEquals("WEB", libraries.get(3).supplierInfos.consInfos.get(0).constantName);
			assertTrue(libraries.get(0).supplierInfos.funcInfos.size() > 20);
			// With @wp the Basic library is still listed, but with no functions.
			assertTrue(evaluator.extractLibraryInfos(List.of("@wp\n" + text)).get(0).supplierInfos.funcInfos.isEmpty());

			// A download answered with 404 becomes UnableReadFileException caused by
			// HttpIOException.
			UnableReadFileException e = assertThrows(UnableReadFileException.class, () -> evaluator.evaluateAll(List.of("@include " + base + "Missing.jar")));
			assertInstanceOf(HttpIOException.class, e.getCause());
		} finally {
			// stop(0) closes the server at once, without waiting for exchanges to finish.
			server.stop(0);
		}
	}
}
