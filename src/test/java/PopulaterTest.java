/*
 * Each test writes a student record as JSON, launches Populater in a separate JVM, and then checks
 * three things: its exit code, its merged console text, and the AcroForm it saved. The run method
 * fills the shared exit, output and out fields, so each test reads them only after calling it. The
 * @After method closes any loaded PDF.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckbox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs Populater as a user does, in a folder holding the template and a file.json, and reads out.pdf back.
public class PopulaterTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * These are set by run. The document in out stays open so that field values can still be read
	 * from it, and close releases it.
	 */
	private int exit;
	private String output;
	private PDDocument out;

	@After
	public void close() throws Exception {
		// This is null when run loaded nothing, for example when Populater wrote no out.pdf.
		if (out != null) out.close();
	}

	private PDAcroForm run(String json) throws Exception {
		// The template is read from the test JVM's working directory. Files.copy throws if the
		// target already exists, so each run needs an empty folder.
		Files.copy(Paths.get("gplanofstudy.pdf"), dir.getRoot().toPath().resolve("gplanofstudy.pdf"));
		// The helpers write single quotes, and this turns each one into a double quote. A null
		// json leaves no file.json at all.
		if (json != null) Files.write(dir.getRoot().toPath().resolve("file.json"), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		// The child process uses this same java binary and classpath, so Populater and PDFBox
		// resolve as they do in the tests.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "Populater")
				.directory(dir.getRoot()).redirectErrorStream(true).start();
		// The merged stdout and stderr are read fully before waitFor, so the child cannot block on
		// a full pipe, and exception names end up in output.
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		exit = p.waitFor();
		File pdf = new File(dir.getRoot(), "out.pdf");
		if (!pdf.exists()) return null;
		out = PDDocument.load(pdf);
		return out.getDocumentCatalog().getAcroForm();
	}

	/**
	 * For example, student("A") gives {'name':'A','sId':'C001','gradeList':[]}.
	 */
	private static String student(String name, String... courses) {
		return "{'name':'" + name + "','sId':'C001','gradeList':[" + String.join(",", courses) + "]}";
	}

	/**
	 * The course title is "T" plus the number, so course 520 gets T520.
	 */
	private static String course(String dept, String num, String grade) {
		return "{'department':'" + dept + "','course_num':'" + num + "','course_title':'T" + num
				+ "','grade':'" + grade + "','semester_completed':'Fall 2020'}";
	}

	private static String value(PDAcroForm form, String name) throws Exception {
		return form.getField(name).getValue();
	}

	private static boolean checked(PDAcroForm form, String name) throws Exception {
		// The cast throws if the named field is not a checkbox.
		return ((PDCheckbox) form.getField(name)).isChecked();
	}

	@Test
	public void fillsThePlanOfStudy() throws Exception {
		PDAcroForm form = run(student("Ada Lovelace", course("CMPS", "190", "A"), course("CMPS", "334", "B"),
				course("CMPS", "512", "A"), course("CMPS", "520", "B"), course("CMPS", "530", "A")));
		// Passing output as the message shows the child's console when the exit code is wrong.
		assertEquals(output, 0, exit);
		assertTrue(output.contains("Complete"));
		assertEquals("Ada Lovelace", value(form, "Text1"));
		assertTrue(checked(form, "Check Box3"));
		assertTrue(checked(form, "Check Box9"));
		assertFalse(checked(form, "Check Box4"));
		assertEquals("Fall 2020", value(form, "Text7"));
		assertEquals("A", value(form, "Text34"));
		assertEquals("CMPS 520", value(form, "Text10"));
		assertEquals("T520", value(form, "Text14"));
		assertEquals("B", value(form, "Text37"));
		assertEquals("CMPS 530", value(form, "Text11"));
		assertEquals("A", value(form, "Text38"));
	}

	@Test
	public void listsTheTemplateFields() throws Exception {
		run(student("A"));
		assertEquals(output, 0, exit);
		assertTrue(output.contains("51 top-level fields were found on the form"));
		assertTrue(output.contains("|--Check Box7.Check Box7,  type=org.apache.pdfbox.pdmodel.interactive.form.PDCheckbox\n"));
		assertTrue(output.contains("|--Text42.Text42,  type=org.apache.pdfbox.pdmodel.interactive.form.PDTextbox\n"));
		// Splitting on a newline followed by "|--" gives one piece more than there are listed
		// fields, so subtracting one counts 51.
		assertEquals(51, output.split("\n\\|--", -1).length - 1);
	}

	@Test
	public void sevenElectivesFillTheSixRowsInListOrder() throws Exception {
		String[] list = new String[7];
		// This builds course numbers 551 through 557.
		for (int i = 0; i < list.length; i++) list[i] = course("CMPS", "" + (551 + i), "A");
		PDAcroForm form = run(student("A", list));
		assertEquals(output, 0, exit);
		String[] rows = {"Text10", "Text11", "Text12", "Text13", "Text22", "Text23"};
		for (int i = 0; i < rows.length; i++) assertEquals("CMPS " + (551 + i), value(form, rows[i]));
		assertEquals("T556", value(form, "Text25"));
		assertEquals("A", value(form, "Text42"));
		// String.valueOf tolerates fields whose value is null, and the seventh course, 557, must
		// appear nowhere.
		for (Object field : form.getFields()) assertFalse(String.valueOf(((PDField) field).getValue()).contains("557"));
	}

	@Test
	public void skipsIncompleteAndOtherCoursesAndBlanksMissingValues() throws Exception {
		PDAcroForm form = run(student("", "{'course_num':'190'}", "{'department':'CMPS'}",
				course("MATH", "520", "A"), course("MATH", "191", "A"), course("CMPS", "450", "A"),
				course("CMPS", "601", "A"), "{'department':'CMPS','course_num':'501'}",
				"{'department':'CMPS','course_num':'540','semester_completed':'Spring 2021'}"));
		assertEquals(output, 0, exit);
		// An empty name leaves Text1 null, while a missing grade or title is written as "".
		assertNull(value(form, "Text1"));
		for (int box = 3; box <= 10; box++) assertFalse(checked(form, "Check Box" + box));
		assertEquals("", value(form, "Text5"));
		assertEquals("", value(form, "Text32"));
		assertEquals("CMPS 540", value(form, "Text10"));
		assertEquals("", value(form, "Text14"));
		assertEquals("", value(form, "Text37"));
		assertNull(value(form, "Text11"));
	}

	@Test
	public void failuresExitNonzeroWithoutOutput() throws Exception {
		assertNull(run(null));
		assertNotEquals(0, exit);
		// Recreating the folder empties it, so the copy of the template in run succeeds again.
		dir.delete();
		dir.create();
		// "5x0" cannot be parsed as a number, so Populater is expected to fail.
		assertNull(run(student("A", course("CMPS", "190", "A"), course("CMPS", "5x0", "A"))));
		assertNotEquals(0, exit);
		assertTrue(output, output.contains("NumberFormatException"));
	}
}
