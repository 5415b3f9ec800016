/*
 * Reads a Student from the fixed file "file.json" with Gson, fills the AcroForm fields of
 * "gplanofstudy.pdf" with that student's name and course grades using PDFBox, and saves the result
 * as "out.pdf". main drives the run and populateAndCopy does the filling. populateAndCopy loads
 * the document into a shared static field that setField, setFieldCheck and printFields all read,
 * so loading has to happen before any of them is called. Known CMPS core courses either check a
 * box or fill a fixed semester and grade slot. Other CMPS courses numbered 500 to 600 fill up to
 * six elective rows, in the order they appear in the grade list.
 */
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckbox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

// Loads a student's grades from JSON, fills them into the plan of study PDF form,
// and writes the result out again.
public class Populater {

  /**
   * Shared by every form helper. It is null until populateAndCopy loads the PDF, and it is closed
   * right after the save.
   */
  private static PDDocument _pdfDocument;
  
  public static void main( String[] args ) {
	  // Arguments are only echoed; the input and output paths stay fixed whatever is passed.
	  for(int i=0;i<args.length; i++)
	  {
		  System.out.println(args[i]);
	  }
	  
	  // Both paths resolve against the working directory.
	  String originalPdf = "gplanofstudy.pdf", targetPdf = "out.pdf";
	  Gson gson = new Gson();
      try {

          // A missing file.json throws FileNotFoundException, an IOException, so the run ends
          // through the catch below.
          BufferedReader br = new BufferedReader(new FileReader("file.json"));

          //convert the json string back to object
          Student student = gson.fromJson(br, Student.class);
          br.close();
          populateAndCopy(originalPdf, targetPdf, student);
      } catch (IOException | COSVisitorException e) {
          e.printStackTrace();
          // A failure exits with a nonzero status, so "Complete" is printed only after a
          // successful save.
          System.exit(-1);
      }
      
    System.out.println("Complete");
    System.exit(0);
  }
  
  private static void populateAndCopy(String originalPdf, String targetPdf, Student student) 
		  throws IOException, COSVisitorException {
	// Now go get the document and fill in the fields.
	_pdfDocument = PDDocument.load(originalPdf);
	// Dumps the form's field tree first, which shows the field names the Text and Check Box
	// mappings below rely on.
	printFields();
	
	if (student.name != null && !student.name.isEmpty())
		setField("Text1", student.name);
	
	//count elective course to add
	int ElectiveCount = 0;
	
	// Entries are processed in list order, and that order decides which elective row each course
	// lands in.
	for(CourseGrade score: student.gradeList)
	{
		// Entries without a department or course number are skipped; other null strings have
		// already been blanked, so setField never receives null.
		if (!verifyData(score)) continue;
		// approved core course
		if (score.department.equals("CMPS"))
		{
			// Each matched case uses continue, so a core course never reaches the elective count;
			// default only leaves the switch. For example, CMPS 500 fills Text4 and Text31 and is
			// not counted as an elective, even though its number is in range.
			switch(score.course_num)
			{
			case "190":
				setFieldCheck("Check Box3");
				continue;
			case "191":
				setFieldCheck("Check Box4");
				continue;
			case "200":
				setFieldCheck("Check Box5");
				continue;
			case "201":
				setFieldCheck("Check Box6");
				continue;
			case "300":
				setFieldCheck("Check Box7");
				continue;
			case "302":
				setFieldCheck("Check Box8");
				continue;
			case "334":
				setFieldCheck("Check Box9");
				continue;
			case "402":
				setFieldCheck("Check Box10");
				continue;
			case "500":
				setField("Text4",score.semester_completed);
				setField("Text31",score.grade);
				continue;
			case "501":
				setField("Text5",score.semester_completed);
				setField("Text32",score.grade);
				continue;
			case "502":
				setField("Text6",score.semester_completed);
				setField("Text33",score.grade);
				continue;
			case "512":
				setField("Text7",score.semester_completed);
				setField("Text34",score.grade);
				continue;
			case "574":
				setField("Text8",score.semester_completed);
				setField("Text35",score.grade);
				continue;
			case "598":
				setField("Text9",score.semester_completed);
				setField("Text36",score.grade);
				continue;
			case "599":
				setField("Text28",score.semester_completed);
				setField("Text43",score.grade);
				continue;
			case "600":
				setField("Text29",score.semester_completed);
				setField("Text44",score.grade);
				continue;
			case "610":
				setField("Text30",score.semester_completed);
				setField("Text45",score.grade);
				continue;
			default:
				break;
			}
				
			// A non-numeric course number throws NumberFormatException here, which the catch in
			// main does not cover.
			int courseNumber = Integer.valueOf(score.course_num);
			//500 level elective course
			if (courseNumber >= 500 && courseNumber <= 600)
			{
				// The count selects the row. The first elective goes to Text10/14/18/37 and the
				// sixth to Text23/25/27/42. A seventh or later elective falls to default and is
				// not written, but the count still grows.
				switch(ElectiveCount) {
					case 0:
						setField("Text10",score.department + " " + score.course_num);
						setField("Text14",score.course_title);
						setField("Text18",score.semester_completed);
						setField("Text37",score.grade);
						break;
					case 1:
						setField("Text11",score.department + " " + score.course_num);
						setField("Text15",score.course_title);
						setField("Text19",score.semester_completed);
						setField("Text38",score.grade);
						break;
					case 2:
						setField("Text12",score.department + " " + score.course_num);
						setField("Text16",score.course_title);
						setField("Text20",score.semester_completed);
						setField("Text39",score.grade);
						break;
					case 3:
						setField("Text13",score.department + " " + score.course_num);
						setField("Text17",score.course_title);
						setField("Text21",score.semester_completed);
						setField("Text40",score.grade);
						break;
					case 4:
						setField("Text22",score.department + " " + score.course_num);
						setField("Text24",score.course_title);
						setField("Text26",score.semester_completed);
						setField("Text41",score.grade);
						break;
					case 5:
						setField("Text23",score.department + " " + score.course_num);
						setField("Text25",score.course_title);
						setField("Text27",score.semester_completed);
						setField("Text42",score.grade);
						break;
					default:
						break;
				}
				++ElectiveCount;
			}
		}
	}
	
	// The save must come before the close; a failure while writing surfaces as
	// COSVisitorException.
	_pdfDocument.save(targetPdf);
	_pdfDocument.close();
  }
  
  /**
   * Mutates the passed object in place, replacing null title, grade and semester with empty
   * strings.
   */
  private static boolean verifyData(CourseGrade score)
  {
	  if (score == null) return false;
	  if (score.department == null) return false;
	  if (score.course_num == null) return false;
	  if (score.course_title == null) score.course_title = "";
	  if (score.grade == null) score.grade = "";
	  if (score.semester_completed == null) score.semester_completed = "";
	  
	  return true;
  }
  

  /**
   * This will check a checkbox field.
   * 
   * @param name The name of the checkbox field in the PDF
   * 
   */
  public static void setFieldCheck(String name) throws IOException
  {
	PDDocumentCatalog docCatalog = _pdfDocument.getDocumentCatalog();
	PDAcroForm acroForm = docCatalog.getAcroForm();
	// A missing name is only reported on stderr, so a renamed form field stays empty without
	// stopping the run. The cast requires the named field to be a checkbox.
	PDField field = acroForm.getField( name );
	if( field != null )
	{
		((PDCheckbox)field).check();
	}
	else
	{
		System.err.println( "No field found with name:" + name );
	}
  }
  
  public static void setField( String name, String value ) throws IOException
  {
	PDDocumentCatalog docCatalog = _pdfDocument.getDocumentCatalog();
	PDAcroForm acroForm = docCatalog.getAcroForm();
	PDField field = acroForm.getField( name );
	if( field != null )
	{
		field.setValue( value );
	}
	else
	{
		System.err.println( "No field found with name:" + name );
	}
  }
  
  
  public static void printFields( ) throws IOException
  {
    PDDocumentCatalog docCatalog = _pdfDocument.getDocumentCatalog();
    PDAcroForm acroForm = docCatalog.getAcroForm();
    // These are the raw List and Iterator types; each element is cast to PDField below.
    List fields = acroForm.getFields();
    Iterator fieldsIter = fields.iterator();
    System.out.println(fields.size() + " top-level fields were found on the form");
    
    while( fieldsIter.hasNext())
    {
      PDField field = (PDField)fieldsIter.next();
      // The field's own name is passed as the parent, so processField does not append it a second
      // time at the top level.
      processField( field, "|--", field.getPartialName() );
    }
    
  }
  
  /**
   * Recurses through the kids, adding "|  " to the indent at each level. A top-level field "A"
   * with a leaf kid "b" prints "|--A" and then "|  |--A.b,  type=" followed by the kid's class
   * name. Kids that are not PDField objects are skipped.
   */
  private static void processField( PDField field, String sLevel, String sParent ) throws IOException
  {
    List kids = field.getKids();
    if( kids != null )
    {
      Iterator kidsIter = kids.iterator();
      if( !sParent.equals( field.getPartialName() ) )
      {
        sParent = sParent + "." + field.getPartialName();
      }
      System.out.println( sLevel + sParent );
      
      while( kidsIter.hasNext() )
      {
        Object pdfObj = kidsIter.next();
        if( pdfObj instanceof PDField )
        {
          PDField kid = (PDField)pdfObj;
          processField( kid, "|  " + sLevel, sParent );
        }
      }
    }
    else
    {
      String outputString = sLevel + sParent + "." + field.getPartialName() + ",  type=" + field.getClass().getName();
      System.out.println(outputString);
    }
    
  }
  
  
}
